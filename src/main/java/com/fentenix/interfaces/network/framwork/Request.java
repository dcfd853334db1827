/*
 * Base for request builders that turn a header, a subclass body and credentials into the HTTP
 * payload. execute writes the header, lets buildBody add the body, lets addAuth attach an Auth
 * object, then either encrypts the JSON text with the cryptor or wraps it in plain form under the
 * key data. Subclasses implement buildBody and may override addAuth to change how credentials are
 * chosen.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.utils.Config;
import com.fentenix.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求抽象类.
 */
public abstract class  Request {
    private final String TAG = Request.class.getSimpleName();

    protected ABSHeader header = new ABSHeader();
    protected static int FLAG_HEADER = 1;//报文头
    protected static int FLAG_BODY = 2;//body
    protected static int FLAG_AUTH = 4;

    /**
     * Chosen once per request object from Config.usePlainText; null selects the unencrypted branch
     * of execute.
     */
    protected Cryptor cryptor = Config.usePlainText ? null : new ABSCryptor();
    protected String bodyKey = "Body";
    protected String authKey = "Auth";

    /**
     * 构建请求的body体。
     *
     * @param jsonObj
     */
    protected abstract JSONObject buildBody(JSONObject jsonObj);

    /**
     * Picks credentials from the cached current account. A non-empty login token wins and sends
     * Token and UserID. Otherwise a non-empty voucher sends LoginType 2 with the name and voucher
     * as password, and with neither the request sends LoginType 100. A null account gives an empty
     * token and voucher, so bean is dereferenced only when it is non-null.
     */
    protected JSONObject addAuth(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return null;
        }
        AccountBean bean = AccountCacheHelper.getInstance().getCurAccount();
        String voucher = (bean == null ? "" : bean.getVoucher());
        String token = (bean == null ? "" : bean.getLoginToken());
        JSONObject tokenObj = new JSONObject();
        if(TextUtils.isEmpty(token)){
            if(TextUtils.isEmpty(voucher)) { //首次登录
                tokenObj.put("LoginType",100);//登陆类型 100=首次登录
            }else{
                tokenObj.put("LoginType",2);//登陆类型
                tokenObj.put("LoginName", bean.getLoginName()); //用户名
                tokenObj.put("PassWord", bean.getVoucher());
            }
        }else{ //用户账户
            tokenObj.put("Token", token); //访问token
            tokenObj.put("UserID", bean.getUserID());
        }
        jsonObj.put("Auth", tokenObj);
        return jsonObj;
    }

    /**
     * Kept in the header, whose writeTo sends it only when non-empty.
     */
    public void setToken(String token) {
        header.TokenID = token;
    }

    /**
     * 生成HTTP请求的报文体。
     *
     * @return String
     */
    public String execute() {
        try {
            JSONObject myobj = new JSONObject();
            myobj = header.writeTo(myobj);
            myobj = buildBody(myobj);
            // The header keys go in first, then the body, then Auth, and only after that is the
            // object turned into text.
            String sendData = addAuth(myobj).toString();
            // 报文含登录凭证，只记录长度
            Logger.debug("请求数据长度:" + sendData.length());
            if (myobj == null || myobj.length() <= 0 || sendData == null
                    || sendData.length() <= 0){
                return null;
            }
            String ret = null;
            if (cryptor != null) {
                // The encryptor's map supplies AES_DATA, which becomes data, and RSA_DATA, which
                // is appended after the protocol version and public key number to form encryptkey.
                Map<String, String> map = cryptor.encrypt(sendData);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", map.get("AES_DATA"));
                jsonObject.put("encryptkey", RSAConfig.instance().getProtocolVer() +
                        RSAConfig.instance().getPublicKeyNum(5)+map.get("RSA_DATA"));
                ret = jsonObject.toString();
            }else{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", sendData);
                ret = jsonObject.toString();
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public ABSHeader getmHeader() {
        return header;
    }
}
