/*
 * Static entry points for unbinding a bank card: each creates a fresh request with the given
 * Context and listener and sends it at once, and the result arrives through that listener. The two
 * verification paths share requestVerification: the SMS path passes the code and auth token with a
 * null password, and the password path does the reverse.
 */
package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.request2.BfbSmsListener;
import com.baidu.android.pay.request2.BfbSmsRequest;
import com.baidu.android.pay.request2.ResultListener;
import com.baidu.android.pay.request2.SimpleResultRequest;

/**
 * 解绑银行卡的统一接口
 */
public class UnBindCardUtil {

    /**
     * 解绑验证(by短信)
     */
    public static void startUnBindBySmsCode(Context context, String scData, String smsCode,
            String authToken, ResultListener rl) {
        new SimpleResultRequest(context, rl).requestVerification(scData, smsCode, authToken, null);
    }

    /**
     * 解绑验证(by密码)
     */
    public static void startUnBindByPWD(Context context, String scDataStr, String pwdEnc,
            ResultListener resultListener) {
        new SimpleResultRequest(context, resultListener).requestVerification(scDataStr, null, null,
                pwdEnc);
    }

    /**
     * 解绑卡时获取短信验证码
     */
    public static void getBfbSmsCode(Context context, String scData, String authToken,
            BfbSmsListener bfl) {
        new BfbSmsRequest(context, bfl).request(scData, authToken);
    }

}
