/*
 * Builds the begin-session request for a card payment. The body carries the CP order, an optional
 * config version and the terminal fields. Auth always uses the cached voucher or the first-login
 * type, never a login token.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;

import org.json.JSONException;
import org.json.JSONObject;

// 开始会话请求
public class BegSessionCardPayReq extends Request {

    private final String TAG = BegSessionCardPayReq.class.getSimpleName();

    String cpOrder;
    String cfgVersion = null;

    /**
     * Static, so every instance writes the same terminal schema object into its body.
     */
    static TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();

    public BegSessionCardPayReq(String cpOrder, String CfgVersion) {
        super();
        this.cpOrder = cpOrder;
        // An empty version leaves the field null, which makes buildBody omit CfgVersion.
        if (!TextUtils.isEmpty(CfgVersion)) {
            this.cfgVersion = CfgVersion;
        }
    }

    @Override
    protected final JSONObject buildBody(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        JSONObject body = new JSONObject();
        try {
            body.put("CPOrder", cpOrder);
            if (!TextUtils.isEmpty(cfgVersion)) {
                body.put("CfgVersion", cfgVersion);
            }

            // Terminal fields go into the same body object next to CPOrder; a JSONException here
            // is printed and the header is returned without Body.
            body = terminalInfo.writeTo(body);
            jsonObj.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    protected final JSONObject addAuth(JSONObject jsonObj) throws JSONException {
        // Ignores any login token: a non-empty voucher gives LoginType 2 with name and password,
        // anything else gives LoginType 100.
        AccountBean bean = AccountCacheHelper.getInstance().getCurAccount();
        String voucher = (bean == null ? "" : bean.getVoucher());
        JSONObject tokenObj = new JSONObject();
        if (!TextUtils.isEmpty(voucher)) {
            tokenObj.put("LoginType", 2);//登陆类型
            tokenObj.put("LoginName", bean.getLoginName()); //用户名
            tokenObj.put("PassWord", voucher);
            jsonObj.put("Auth", tokenObj);
        } else {
            tokenObj.put("LoginType", 100);
            jsonObj.put("Auth", tokenObj);
        }
        return jsonObj;
    }
}
