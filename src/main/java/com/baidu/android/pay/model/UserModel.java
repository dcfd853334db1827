package com.baidu.android.pay.model;

import android.text.TextUtils;

import com.baidu.android.pay.SafePay;

import java.io.Serializable;

/**
 * The paying user as the order answer describes it. The server sends the identity number and the
 * mobile number encrypted with the request's key; decrypt() turns them into plain text.
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String display_name;

    public String true_name;

    public String certificate_code;

    public String mobile;

    /** "1" when the user has set a payment password. */
    public String has_mobile_pwd;

    /**
     * Only the exact text "1" counts; null, "0" or anything else means no password.
     */
    public boolean hasMobilePwd() {
        return "1".equals(has_mobile_pwd);
    }

    /**
     * Empty or null fields are left as they are and never passed to SafePay. The fields are
     * overwritten in place, so a second call would pass plain text to decrypt again.
     */
    public void decrypt() {
        if (!TextUtils.isEmpty(certificate_code)) {
            certificate_code = SafePay.getInstance().decrypt(certificate_code);
        }
        if (!TextUtils.isEmpty(mobile)) {
            mobile = SafePay.getInstance().decrypt(mobile);
        }
    }
}
