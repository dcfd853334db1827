/*
 * Holds one login's name, voucher, token, user id, login time and two expiry values, and converts
 * them to and from a JSON object that uses the server's key names. Most string setters ignore null
 * or empty input, so a partial update keeps the stored values, while the expiry setters and the
 * login time setter store whatever they get.
 */
package com.fentenix.interfaces.authentactor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBean {
    private static final String TAG = AccountBean.class.getSimpleName();

    private Context context;
    /** 登录类型 */
    private int loginType = 100;

    private String loginName = "";
    private String voucher = "";
    private String loginToken = "";
    private String userID = "";
    private String loginTime = "";
    private long voExpire = 0;
    private long tExpire = 0;

    boolean checked = false;
    /** Read by AccountCacheHelper: a bean whose data changed through an error clears the cache. */
    boolean dataChanged = false;


    public AccountBean(Context context) {
        this.context = context;
    }

    /**
     * Each key is copied only when it is present and not JSON null, so absent keys keep their
     * current values and null data leaves the bean unchanged. A key with the wrong type throws
     * partway through: for {"username":"a","VoExpire":"x"}, loginName becomes a, then getLong
     * throws and the later fields stay untouched.
     */
    public void parseJson(JSONObject data) throws JSONException {

        if (data != null) {
            if (!data.isNull("username"))
                loginName = data.getString("username");
            if (!data.isNull("userdc"))
                voucher = data.getString("userdc");
            if (!data.isNull("timemillions"))
                loginTime = data.getString("timemillions");
            if (!data.isNull("LoginToken"))
                loginToken = data.getString("LoginToken");
            if (!data.isNull("VoExpire"))
                voExpire = data.getLong("VoExpire");
            if (!data.isNull("TExpire"))
                tExpire = data.getLong("TExpire");
            if (!data.isNull("UserID"))
                userID = data.getString("UserID");
        }
    }

    /**
     * Writes only non-empty strings and non-zero expiries, so a default bean yields an empty
     * object; for these fields it uses the same keys parseJson reads.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();

        if (!TextUtils.isEmpty(loginName)) {
            data.put("username", loginName);
        }
        if (!TextUtils.isEmpty(voucher)) {
            data.put("userdc", voucher);
        }
        if (!TextUtils.isEmpty(loginTime)) {
            data.put("timemillions", loginTime);
        }
        if (voExpire != 0) {
            data.put("VoExpire", voExpire);
        }
        if (tExpire != 0) {
            data.put("TExpire", tExpire);
        }
        if (!TextUtils.isEmpty(userID)) {
            data.put("UserID", userID);
        }
        return data;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        if (!TextUtils.isEmpty(loginName))
            this.loginName = loginName;
    }

    public String getVoucher() {
        return voucher;
    }

    /**
     * A null or empty value is ignored and the previous voucher is kept.
     */
    public void setVoucher(String voucher) {
        if (!TextUtils.isEmpty(voucher))
            this.voucher = voucher;
    }

    /** Drops the saved login (the DC), which setVoucher cannot, as it ignores null. */
    public void clearVoucher() {
        this.voucher = "";
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        if (!TextUtils.isEmpty(loginToken))
            this.loginToken = loginToken;
    }
    

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        if (!TextUtils.isEmpty(userID))
            this.userID = userID;
    }

    public long getVoExpire() {
        return voExpire;
    }

    /**
     * Any value is stored, but 0 is the unset value that toJson leaves out.
     */
    public void setVoExpire(long voExpire) {
        this.voExpire = voExpire;
    }

    public long gettExpire() {
        return tExpire;
    }

    public void settExpire(long tExpire) {
        this.tExpire = tExpire;
    }

    public String getLoginTime() {
        return loginTime;
    }

    /**
     * Unlike the other string setters, this one stores any value, including null or empty.
     */
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
