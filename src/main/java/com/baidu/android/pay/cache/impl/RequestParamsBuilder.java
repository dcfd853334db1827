/*
 * Adds request parameters before a cached resource request is sent. onLoaded copies any post
 * parameters into request.extras. When the request needs auth, it then appends fixed client
 * fields, device identifiers, a user agent and an encrypted login token, plus an MD5 signature
 * over all of them on forced refreshes. Device ids fall back to empty strings, and a missing or
 * invalid IMEI is replaced by a generated one stored in preferences, so it stays the same across
 * calls.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.RequestBuilder;
import com.baidu.android.pay.cache.ResourceListener;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 给客户端请求加上相应的参数
 *
 */
public class RequestParamsBuilder implements RequestBuilder, ResourceListener{

    @Override
    public void onLoaded(Context context, ResRequest request) {
        prepareRequest(context, request);
    }
    

    private static void prepareRequest(Context context, ResRequest request) {
       
        if (request.extras == null)
            request.extras = new ArrayList<NameValuePair>();
        
        // Post parameters go in first, so the signature later covers them too.
        if (request.postParams != null) 
            request.extras.addAll(request.postParams);
      
        if (request.authLevel > 0) 
            addParams(context, request, request.extras);
    }

    private static void addParams(Context context, ResRequest request, List<NameValuePair> params) {
        
        params.add(new BasicNameValuePair("api_key", "1"));
        params.add(new BasicNameValuePair("from", "JT"));
        params.add(new BasicNameValuePair("fromat", "JSON"));

        // encode 1 selects gbk; any other value, or a null request, selects utf-8.
        if (request != null && request.encode == 1)
            params.add(new BasicNameValuePair("_ie", "gbk"));
        else
            params.add(new BasicNameValuePair("_ie", "utf-8"));
        
        params.add(new BasicNameValuePair("imei", getImei(context)));
        params.add(new BasicNameValuePair("imsi", getSubscriberId(context)));
        params.add(new BasicNameValuePair("mac", getMacAddress(context)));
        params.add(new BasicNameValuePair("ua", getUserAgent(context)));
        
        String token = getAccountToken(context);
        // With no login token, atbc is sent empty and no key is added.
        if (!TextUtils.isEmpty(token)) {
            String key = SafePay.getInstance().getpw();
            boolean hasKey = false;
            // A key already in the list, for example from the post parameters, is kept and no
            // second one is added.
            for (NameValuePair param : params)
                if ("key".equals(param.getName())) {
                    hasKey = true; break;
                }
            
            if (!hasKey)
                params.add(new BasicNameValuePair("key", key));
            
            String atbc = SafePay.getInstance().encrypt(token);
            params.add(new BasicNameValuePair("atbc", atbc));
        } else {
            params.add(new BasicNameValuePair("atbc", ""));
        }
        
        if (request != null && request.useCache)
            params.add(new BasicNameValuePair("needCompress", "1"));
        else
            params.add(new BasicNameValuePair("needCompress", "0"));

        // The signature is added last, so it covers every parameter above but not itself.
        if (request != null && request.forceRefresh) {
            params.add(new BasicNameValuePair("sign", buildSignature(params)));
        }

    }
    
    // 获取登陆状态
    private static String getAccountToken(Context context) {

        // Example: token type 1 with value v and a non-empty getBfbToken value t gives
        // "access_token=v;token=t"; a type other than 0 or 1 adds nothing, and with no bfb token
        // either the result is empty.
        StringBuffer tokenBuffer = new StringBuffer();

        Account account = Account.getInstance(context);
        if (account.getTokenType() == 0)
            tokenBuffer.append("BDUSS=" + account.getTokenValue());
        else if (account.getTokenType() == 1)
            tokenBuffer.append("access_token=" + account.getTokenValue());

        String bfbToken = Account.getInstance(context).getBfbToken();
        String tk = ";token=";
        if (!TextUtils.isEmpty(bfbToken))
            tokenBuffer.append(tk + Account.getInstance(context).getBfbToken());

        return tokenBuffer.toString();
    }
    
    // 获取相应的User-Agent
    private static String getUserAgent(Context context) {
        String versionName = "";
        String versionCode = "";
        
        // The version fields stay empty if package info can't be read.
        try {
         
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    versionName = info.versionName;
                    versionCode = String.valueOf(info.versionCode);
                }
            }
        } catch (Exception e) {
            if (versionName == null) versionName = "";
        }
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        // Fields are joined by underscores: fixed client prefix, screen width, height,
        // model-device, SDK, release, versionName, versionCode.
        final StringBuilder b = new StringBuilder();
        
        b.append("BaiduWallet-1.0.2.9-Android-common");
        b.append('_');
        b.append(dm.widthPixels);
        b.append('_');
        b.append(dm.heightPixels);
        b.append('_');
        // Spaces and underscores become hyphens, so the underscore-separated field count stays
        // fixed; model "X 1_a" with device "d" gives "X-1-a-d".
        b.append((Build.MODEL + '-' + Build.DEVICE).replace(' ', '-').replace('_', '-'));
        b.append('_');
        b.append(Build.VERSION.SDK);
        b.append('_');
        b.append(Build.VERSION.RELEASE);
        b.append('_');
        b.append(versionName);
        b.append('_');
        b.append(versionCode);
        
        return b.toString();
    }
    
    // 获取imsi，取不到时返回空串
    private static String getSubscriberId(Context context) {

        String imsi = "";

        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        if (tm == null)
            return imsi;

        imsi = tm.getSubscriberId();
        if (TextUtils.isEmpty(imsi))
            imsi = "";

        return imsi;
    }
    
    // 加上硬件地址
    public static String getMacAddress(Context context) {

        try {

            // Any exception, as well as a missing WifiManager, yields an empty string.
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiMgr == null)
                return "";

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            return wifiInfo.getMacAddress();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Each pair becomes "name=value" with its raw, unencoded value.
     */
    private static String buildSignature(List<NameValuePair> params) {
        List signParams = new ArrayList();
        for (NameValuePair param : params) {
            signParams.add(param.getName() + "=" + param.getValue());
        }
        return md5Sign(signParams);
    }

    private static String md5Sign(List paramList) {
        // Example: "b=2" and "a=1" become "a=1&b=2&key=" before hashing.
        Collections.sort(paramList, new StringOrderComparator());
        StringBuffer sb = new StringBuffer();
        for (Object str : paramList) {
            sb.append((String) str).append("&");
        }
        sb.append("key=");
        // The text ends with a literal "key=" with no value; the hex digest is then URL-encoded.
        return URLEncoder.encode(MD5.md5Hex(sb.toString()));
    }

    /**
     * Uses the generated id when there is no telephony service, or when the device id is null,
     * shorter than 2 characters, or one repeated character such as "000000000000000".
     */
    public static final String getImei(Context context) {

        String imei;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            imei = generateImei(context);
        } else {

            imei = tm.getDeviceId();
            if (imei == null || imei.length() < 2)
            {
                imei = generateImei(context);

            } else {

                // 所有字符都相同时视为无效的imei
                boolean allSameChar = true;
                char c = imei.charAt(0);
                int len = imei.length();
                for (int i = 1; i < len; i++) {
                    if (c != imei.charAt(i)) {
                        allSameChar = false;
                        break;
                    }
                }
                if (allSameChar) {
                    imei = generateImei(context);
                }
            }

        }

        return imei;
    }

    private static final String generateImei(Context context) {

        // read local
        String imei = PreferencesManager.getPreferencesManager(context).getString("imei");

        // Only the first call builds and saves an id; later calls return the saved one.
        if (TextUtils.isEmpty(imei)) {

            StringBuffer imieSb = new StringBuffer();
            imieSb.append("BAIDU");

            long dv = System.currentTimeMillis();

            String uniqueNumberHex = Long.toHexString(dv).toUpperCase();
            int unLen = uniqueNumberHex.length();

            Random rnd = null;
            // Pads the hex timestamp to at least 7 characters with digits; '0' | n for n from 0 to
            // 9 gives '0' to '9' because '0' is 0x30.
            if (unLen < 7) {
                rnd = new Random(dv);

                while (unLen < 7) {

                    uniqueNumberHex = uniqueNumberHex + (char) ('0' | (rnd.nextInt(10)));

                    unLen++;
                }
            }

            unLen = uniqueNumberHex.length();
            // Appends the last six hex characters in reverse: for "18F3A2B4C5D" that is "D5C4B2",
            // giving 11 characters after the five-character prefix.
            for (int i = unLen - 1; i >= unLen - 6; i--)
                imieSb.append(uniqueNumberHex.charAt(i));

            unLen = imieSb.length();
            // Fills up to 15 characters with random digits from a Random seeded with the same
            // timestamp; in the example above, four digits are added.
            if (unLen < 15) {
                if (rnd == null) {
                    rnd = new Random(dv);
                }

                for (int i = unLen; i < 15; i++) {

                    char a = (char) ('0' | (rnd.nextInt(10)));
                    imieSb.append(a);
                }
            }

            PreferencesManager.getPreferencesManager(context).putString("imei", imieSb.toString());

            return imieSb.toString();

        } else {

            return imei;

        }

    }

    

}
