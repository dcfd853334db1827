/*
 * Decodes one encrypted server reply. ABSCryptor decrypts it, the text before the first '#' is
 * checked against the Digest of the text after it, and the verified payload is parsed as JSON. A
 * reply whose Body carries a public key updates the stored key instead of being returned.
 */
package com.fentenix.interfaces.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.device.AppContext;
import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.utils.Digest;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ABSAesParaser implements IABSParaser {
    private final String tag = ABSAesParaser.class.getSimpleName();

    @Override
    public JSONObject paraser(String resp) throws JSONException {
        JSONObject json = null;
        String unencrypt;
        int delimitLen = 0;

        //看r是否有公钥，有的话替换本地公钥
        unencrypt = new ABSCryptor().decrypt(resp);

        Logger.d("解密后的返回值：" + unencrypt.toString());

        //首先校验签名
        delimitLen = unencrypt.indexOf('#', 0);
        String payload = unencrypt.substring(delimitLen + 1);
        String sign = unencrypt.substring(0, delimitLen);
        if (sign.equalsIgnoreCase(Digest.digest(payload))) {
            JSONObject jo = new JSONObject(payload);
            if (jo.has("Body")) {
                JSONObject body = jo.getJSONObject("Body");
                // A Body with a new public key is saved together with its number in the RSA key
                // file, and the method returns null. HttpReqTask treats that null as a reason to
                // send the request again.
                if (body.has(RSAConfig.PUBLIC_KEY_abs)) {
                    String key_abs = (String) body.get(RSAConfig.PUBLIC_KEY_abs);
                    String num = (String) body.get(RSAConfig.PUBLIC_KEY_NUM);
                    SharedPreferences.Editor et = AppContext.getContext()
                            .getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE,
                                    Context.MODE_PRIVATE).edit();
                    et.putString(RSAConfig.PUBLIC_KEY_abs, key_abs);
                    et.putString(RSAConfig.PUBLIC_KEY_NUM, num);
                    et.commit();
                } else {
                    json = jo;
                }
            } else {
                json = jo;
            }
        } else {
            // A signature mismatch returns an error object with RetCode 1002 instead of throwing,
            // so the caller passes it on as an ordinary response.
            json = new JSONObject();
            json.put("RetCode", 1002);
            json.put("ErrMsg", "消息签名验证错误");
        }
        return json;
    }
}
