/*
 * Runs one-click payment requests off the main thread and delivers a decoded JSON result or an
 * error to a ResponseCallback. Each sendRequest wraps its request in RequestParams2 and starts a
 * RequestTask. The task checks connectivity first, then posts through HttpConnection with the
 * "oneclickpay" action and unpacks the reply in doInBackground; onPostExecute then routes the
 * result or the error to the callback. The singleton holds a connection mode shared by all tasks:
 * it starts at NeverTry and is fixed to Direct or ViaProxy by the first request that gets a reply.
 */
package com.fentenix.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.fentenix.SdkCore;
import com.fentenix.core.ContextHolder;
import com.fentenix.core.NetworkChecker;
import com.fentenix.net.HttpConnection;
import com.fentenix.net.ResponseCallback;
import com.fentenix.protocol.CommonParams;
import com.fentenix.protocol.request.CardInfoRequest;
import com.fentenix.protocol.request.ElementRequest;
import com.fentenix.protocol.request.OneClickRequestC;
import com.fentenix.protocol.request.PayRequest;
import com.fentenix.channel.conn.proxy.ConnMode;
import com.fentenix.channel.conn.proxy.ProxyAddress;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.utils.AesCipher;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Digest;
import com.fentenix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickPay 
{
    private static final String TAG = OneClickPay.class.getSimpleName();
    /**
     * Moves only from NeverTry to Direct or ViaProxy; nothing sets it back, so a later failure on
     * the chosen route does not trigger a new probe. It is written from background threads without
     * synchronization.
     */
    private ConnMode mode = ConnMode.NeverTry;
	private static OneClickPay instance = new OneClickPay();
	/**
	 * Stamped at the start of each doInBackground; because it is shared, overlapping tasks
	 * overwrite one another's start time.
	 */
	public long lastRequestTime;
	
	private OneClickPay(){};
	
	public synchronized static OneClickPay getInstance(){

		return instance;
	}
	
	
    /**
     * All three overloads behave the same way; their request types are accepted where a PayRequest
     * is expected, and each call starts its own AsyncTask.
     */
    public final void sendRequest(ElementRequest request,ResponseCallback onCallback) {
        RequestParams2 params = new RequestParams2("oneclickpay", request,
                onCallback);
        RequestTask mTask = new RequestTask(params);
        mTask.execute();
    }
    
    public final void sendRequest(CardInfoRequest request,ResponseCallback onCallback) {
        RequestParams2 params = new RequestParams2("oneclickpay", request,
                onCallback);
        RequestTask mTask = new RequestTask(params);
        mTask.execute();
    }
    
    public final void sendRequest(OneClickRequestC request,ResponseCallback onCallback) {
        RequestParams2 params = new RequestParams2("oneclickpay", request,
                onCallback);
        RequestTask mTask = new RequestTask(params);
        mTask.execute();
    }

    /**
     * Carries data between the task's phases: doInBackground fills result or error, and
     * onPostExecute reads them on the main thread.
     */
    static final class RequestParams2 {
        public String action;
        public PayRequest request;
        public JSONObject result; // 接口返回数据 转json
        public JSONObject error; // 发生错误 接收返回错误数据 json
        public ResponseCallback callback;
        public int flags = 0;

        public RequestParams2(String action, PayRequest request,
                ResponseCallback callback) {
            super();
            this.action = action;
            this.request = request;
            this.callback = callback;
        }
    }
    
    
    final class RequestTask extends AsyncTask<Void, Void, Void> {

        private RequestParams2 params;
        /**
         * Computed on the main thread in onPreExecute. When it is false, doInBackground returns at
         * once, leaving result and error null, so the callback receives the RetCode -1 JSON.
         */
        private boolean connected = false;

        public RequestTask(RequestParams2 params) {
            this.params = params;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            connected = DeviceInfo.isNetworkConnected(SdkCore.getInstance().getContext());
        }

        @Override
        protected final Void doInBackground(Void... args) {
            if (!connected)
                return null;
            String responseEnc = null;
            try {
                HttpConnection connection = new HttpConnection();
                String dataEnc = params.request.getRequestData();
                JSONObject json;
                lastRequestTime = System.currentTimeMillis();
                
                // First request: try direct; a non-null reply fixes Direct. Otherwise, if a proxy
                // is available, retry through ProxyAddress.DEFAULT, and a reply fixes ViaProxy. If
                // both fail, mode stays NeverTry and the next request probes again.
                switch (mode) 
                {
                case NeverTry:

                    responseEnc = connection.post(
                            params.action,
                            dataEnc,
                            null);
                    if (responseEnc != null) {
                        mode = ConnMode.Direct;
                    } else if (NetworkChecker.instance.isProxyAvailable()) {
                        responseEnc = connection.post(
                                params.action, dataEnc,
                                ProxyAddress.DEFAULT);
                        if (responseEnc != null) {
                            mode = ConnMode.ViaProxy;
                        }
                    }
                    break;
                case Direct:

                    responseEnc = connection.post(params.action,
                            dataEnc, null);
                    break;
                case ViaProxy:

                    responseEnc = connection.post(
                            params.action, dataEnc,
                            ProxyAddress.DEFAULT);
                    break;
                }
                // A reply takes one of three shapes: "data" holds an encrypted payload; "RetCode"
                // without "data" (such as HttpConnection's -1 or -2 JSON) is passed through as the
                // error; anything else leaves both fields null.
                if (!TextUtils.isEmpty(responseEnc)) {
                		Logger.debug("doInBackground()有响应数据,http resp="+responseEnc);
                		json = new JSONObject(responseEnc);
                		if(json.has("data"))
                		{
                            //密文
                            String encryptedData = (String) json.get("data");
                            //base64 解码
                            byte[] byteOfData=Base64.decode(encryptedData, Base64.NO_WRAP);
                    		//解密
                            byte[] decrypt = AesCipher.decrypt(byteOfData, AesCipher.generateRandomKey().getBytes());
                            String decryptData = new String(decrypt);
                            
                            // The plaintext is "<md5>#<json>", split at the first '#':
                            // "ab12#{...}" gives md5 "ab12" and resp "{...}". With no '#',
                            // substring(0, -1) throws, and the outer catch reports RetCode -1.
                            String md5 = decryptData.substring(0,decryptData.indexOf('#',0));
                            String resp = decryptData.substring(decryptData.indexOf('#',0)+1);
                            if(md5.equalsIgnoreCase(Digest.md5(resp))){
                                Logger.debug("resp:"+"src"+resp);
                                JSONObject jt = new JSONObject(resp);
                                // 返回公钥时保存
                                if(jt.has("Body") && jt.getJSONObject("Body").has(RSAConfig.PUBLIC_KEY_abs)){
                                    JSONObject body=jt.getJSONObject("Body");
                                    json=body;
                                    String abs = (String) json.get(RSAConfig.PUBLIC_KEY_abs);
                                    String modulus = (String) json.get(RSAConfig.PUBLIC_KEY_NUM);

                                    SharedPreferences.Editor editor = ContextHolder.getContext().getSharedPreferences(
                                            RSAConfig.PUBLIC_KEY_FILE,
                                            Activity.MODE_PRIVATE).edit();
                                    editor.putString(RSAConfig.PUBLIC_KEY_abs, abs);
                                    editor.putString(RSAConfig.PUBLIC_KEY_NUM, modulus);
                                    editor.commit();
                                }else{

                                    try {
                                        json = jt;
                                        // Type or lookup failures in this block are swallowed, so
                                        // the verified reply is still stored as the result below.
                                        if (json.has(CommonParams.RET_CODE_KEY)
                                                && json.has(CommonParams.ERR_MSG_KEY)) {
                                            Integer result = (Integer) json
                                                    .get(CommonParams.RET_CODE_KEY);
                                            Integer msg = (Integer) json
                                                    .get(CommonParams.ERR_MSG_KEY);
                                            if (msg != null && result != null) {
                                                int endTime = msg.intValue();
                                                if (result.intValue() == 0) {
                                                    Map<String, String> eventMap = new HashMap<String, String>();
                                                    eventMap.put("msg", endTime+"");
                                                    eventMap.put("code",
                                                        (System.currentTimeMillis() - lastRequestTime)
                                                            + "");
                                                }
                                            }
                                        }
                                    } catch (JSONException | ClassCastException e) {
                                    }
                                    // Every verified non-key reply becomes the result whatever its
                                    // RetCode, so server-reported failures reach onPostExeute
                                    // rather than onError.
                                    params.result = jt;
                                }
                            }else{
                                // Digest mismatch gives RetCode 102; like buildErrorJson, this
                                // uses the key "ErrorMsg", while HttpConnection's error JSON uses
                                // "ErrMsg".
                                JSONObject errorJson = new JSONObject();
                                errorJson.put("RetCode", 102);
                                errorJson.put("ErrorMsg", "消息签名验证错误");
                                params.error = errorJson;
                            }
                		}else if(json.has("RetCode")){
                            Logger.debug("resp:"+"src"+json.toString());
                		    params.error = json;
                		}
                }else{
                    Logger.error("doInBackground() --- no response!!");
                    params.result = null;
                    JSONObject params_resp = buildErrorJson();
                    params.error = params_resp;
                	
                }
            } catch (Exception e) {
                // Any exception here, including JSON parsing, decryption, casts or network code,
                // becomes RetCode -1 with an empty message.
                params.result = null;
                JSONObject params_resp = buildErrorJson();
                params.error = params_resp;
            }

            return null;
        }

        private JSONObject buildErrorJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("RetCode", -1);
                json.put("ErrorMsg", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.debug("netConnect = " + connected);
            // With no callback, the outcome is dropped without any log.
            if (params == null || params.callback == null)
                return;
            if (params.result != null) {
                // If onPostExeute throws, the exception is only printed, and onError is not called
                // as a fallback.
                try {
                    params.callback.onPostExeute(params.result);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params.error != null) {
                params.callback.onError(params.error);
                return;
            } else {
                // Reached when the device was offline, after a public-key reply, or when the reply
                // had neither "data" nor "RetCode".
                params.result = null;
                JSONObject json = buildErrorJson();
                params.callback.onError(json);
            }
        }
    }
    
}
