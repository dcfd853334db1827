/*
 * Static entry point for a host app: init stores the screen orientation, app id and application
 * context and starts statistics, and startPay then hands an order id to SDKMain. State lives in
 * public static fields shared across calls, so startPay refuses to run until init has set mAppID.
 * Only one payment runs at a time: mPayResultCallback is set when a payment starts and cleared
 * when the wrapped callback fires or when setup throws IllegalArgumentException. Result and error
 * codes are public int constants.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.AppContext;
import com.fentenix.stats.trace.StatManager;
import com.fentenix.report.AppInfo;
import com.fentenix.report.Header2;
import com.fentenix.report.UserInfo;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.AcidReader;
import com.fentenix.utils.Logger;
import com.fentenix.utils.AnalyticsSession;

public class FenteNix {
    /**
     * Orientation values accepted by init; anything above PORTRAIT is rejected there.
     */
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_ERROR = 3;
    public static final int PAY_SMSING = 8888;

    public static final int PAY_FAIL_DEFAULT = 999;
    public static final int PAY_ERROR_110 = 1010;
    public static final int PAY_ERROR_206 = 2020;
    public static final int PAY_ERROR_500 = 4210;
    public static final int PAY_ERROR_501 = 4230;
    public static final int PAY_ERROR_502 = 4230;
    public static final int PAY_ERROR_503 = 4240;
    public static final int PAY_ERROR_504 = 4240;
    public static final int PAY_ERROR_505 = 4240;
    public static final int PAY_ERROR_506 = 4240;
    public static final int PAY_ERROR_507 = 4100;
    public static final int PAY_ERROR_508 = 4112;
    public static final int PAY_ERROR_511 = 509;
    public static final int PAY_ERROR_515 = 4101;
    public static final int PAY_ERROR_516 = 4111;
    public static final int PAY_ERROR_518 = 4102;
    /**
     * Defaults to PORTRAIT until init stores the caller's value.
     */
    public static int mScreenType = 1;
    public static String mAppID = "";
    public static String mCpOrderID = "";
    /**
     * Non-null while a payment is in progress; startPay treats it as the busy flag.
     */
    public static IPayResultCallback mPayResultCallback = null;
    public static Activity mActivity = null;
    public static SDKMain mSDKMain = null;

    /**
     * Gathers the PAY_ERROR_* values in one array; values can repeat because several constants
     * share a number, such as 4230 twice and 4240 four times.
     */
    public static final int ERROR_TO_CP[] = {
            PAY_ERROR_110, PAY_ERROR_206, PAY_ERROR_500, PAY_ERROR_501, PAY_ERROR_502, PAY_ERROR_503, PAY_ERROR_504,
            PAY_ERROR_505, PAY_ERROR_506, PAY_ERROR_507, PAY_ERROR_508, 511, PAY_ERROR_515, PAY_ERROR_516, PAY_ERROR_518
    };

    /**
     * Builds the statistics header from the SDK version constants, the AcidReader value, the app
     * id and the fixed device type "phone", then app name, package, version code and first-install
     * time. StatManager.init runs before the session opens and the init event is logged, and
     * StatManager.start comes last.
     */
    public static void initStat(Activity activity, String appId, int screenType) {
        Header2 header = new Header2(ABSHeader.Version, ABSHeader.Version_SDK, AcidReader.getAcid(activity), appId, "phone");
        PackageManager packageManager = activity.getPackageManager();
        AppInfo appInfo = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // firstInstallTime exists from API level 9, so SDK_INT > 8 guards the read; older
            // systems get an empty string.
            String firstTime = Build.VERSION.SDK_INT > 8 ? packageInfo.firstInstallTime + "" : "";
            appInfo = new AppInfo(info.name, info.packageName, packageInfo.versionCode + "", firstTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure appInfo stays null and is passed to StatManager.init as null.
            Logger.error("statistics package name not found");
        }
        UserInfo userInfo = new UserInfo("N/A", "N/A", "N/A", "N/A", "N/A", "N/A");
        StatManager.init(activity, header, appInfo, userInfo);
        AnalyticsSession.startSession();
        AnalyticsSession.logEvent("init", null);
        StatManager.start();
    }

    public static String getAcid() {
        // An empty value or "999" returns a fixed message string instead of the raw value.
        String acid = DeviceInfo.getAcid();
        if (TextUtils.isEmpty(acid) || acid.equals("999"))
            return "您还没有打标";
        return acid;
    }

    /**
     * init
     *
     * @param activity    调用初始化的activity
     * @param screentType 屏幕方向，LANDSCAPE 或 PORTRAIT
     * @param appId       分配给应用的id
     */
    public static void init(Activity activity, int screentType, String appId) {
        try {
            // The orientation is saved under mark_landscape before validation, so a value the
            // check below rejects is still written; commit writes synchronously.
            final SharedPreferences spf = activity.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = spf.edit();
            editor.putInt("mark_landscape", screentType);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("screenType saved to sharedPrefences failed");
        }

        Logger.info("开始调用应用init接口!!");
        // Only values above PORTRAIT (1) fail here: screentType 2 shows the toast and returns with
        // mAppID and mScreenType unchanged.
        if (TextUtils.isEmpty(appId) || (screentType > PORTRAIT)) {
            Toast toast = Toast.makeText(activity, "please sure appId is not empty or param screenType is 0 or 1", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        mAppID = appId;
        mScreenType = screentType;
        // AppContext receives the application context rather than the activity before the app id
        // is copied into it.
        AppContext.getInstance().init(activity.getApplicationContext());
        AppContext.getInstance().appId = mAppID;
        initStat(activity, appId, screentType);
    }

    /**
     * 发起支付
     *
     * @param activity       Activity响应支付响应的activity
     * @param cpOrderId      cp订单号
     * @param callback       回调地址
     */
    public static void startPay(final Activity activity, String cpOrderId,
                                final IPayResultCallback callback) {
        // Checks run in order: init done, activity present, callback present, order id not blank,
        // then no payment already running.
        if (TextUtils.isEmpty(mAppID)) {
            Toast.makeText(activity, "请先执行init方法", Toast.LENGTH_SHORT).show();
            Logger.debug("appid is null ");
            return;
        }
        if (activity == null) {
            Logger.debug("startPay -- activity is null ");
            return;
        }
        if (callback == null) {
            Toast.makeText(activity, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
            Logger.debug("startPay 回调地址不能为空");
            return;
        }
        if (AmountFormatter.isBlank(cpOrderId)) {
            Toast.makeText(activity, "startPay -- params is null ", Toast.LENGTH_SHORT).show();
            Logger.debug("startPay paramUrl 参数不能为空");
            return;
        }
        Logger.debug("CpOrder :" + cpOrderId);
        // A second call while a payment is running only logs and returns; its callback is never
        // invoked.
        if (mPayResultCallback != null) {
            Logger.debug("请勿重复提交");
            return;
        }
        try {
            Logger.info("开始提交");
            // The callback, order id and activity of this payment are kept in static fields for
            // later reads.
            FenteNix.mPayResultCallback = callback;
            FenteNix.mCpOrderID = cpOrderId;
            FenteNix.mActivity = activity;
            // SDKMain is obtained with the stored screen type and given the order id both as pay
            // info and, with the app id, in init before the pay flow starts.
            mSDKMain = SDKMain.getInstance(activity, mScreenType);
            mSDKMain.setStrPayInfo(cpOrderId);
            mSDKMain.init(mAppID, cpOrderId);
            AnalyticsSession.startPaySession();

            // The wrapper registered with CallbackUtil forwards the result to the caller and then
            // clears mPayResultCallback, which lets the next startPay through.
            CallbackUtil.setCallback(new IPayResultCallback() {
                public void onPayResult(int resultCode, String signValue, String resultInfo) {
                    callback.onPayResult(resultCode, signValue, resultInfo);
                    mPayResultCallback = null;
                    Logger.info("支付完成 RetCode" + resultCode + "ResultInfo" + resultInfo);
                }
            });

            AnalyticsSession.logEvent("call_startpay", null);
            mSDKMain.onPreCallPayHub();

            return;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.info("开始支付异常：参数异常");

            callback.onPayResult(PAY_FAIL_DEFAULT, "", "系统异常");
            mPayResultCallback = null;
        }
    }
}
