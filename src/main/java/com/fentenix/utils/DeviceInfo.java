/*
 * Static helpers that read device and app facts: the channel string embedded in the APK, IMEI,
 * Android ID, Wi-Fi MAC, the CPU serial from /proc/cpuinfo, network and external storage state,
 * and a saved orientation flag. The IMEI, Android ID and MAC getters turn null into "", so callers
 * such as TerminalInfo can concatenate their results directly. The methods share no state, and
 * each call queries the system anew.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentenix.AppContext;
import com.fentenix.channel.ChannelReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 获取设备信息的帮助类
 * 
 */
public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * 获取系统的acid
     */
    public static String getAcid() {
        String acid = "";
        // The context comes from the process-wide AppContext rather than a parameter; without one,
        // the default "999" is returned directly.
        Context ctx = AppContext.getInstance().getContext();
        if (ctx == null)
            return "999";

        PackageManager pm = ctx.getPackageManager();
        String packname = ctx.getPackageName();

        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(packname, 0);
        } catch (Exception e) {
            // If the package lookup fails, the empty string is returned, not "999".
            return acid;
        }

        if (!TextUtils.isEmpty(packname)) {
            try {
                Logger.error("sourceDir: " + packInfo.applicationInfo.sourceDir);
                File apkFile = new File(packInfo.applicationInfo.sourceDir);
                acid = ChannelReader.getChannel(apkFile);
                Logger.error("acid: " + acid);
            } catch (Exception e) {
                Logger.error("获取acid报错：" + e.toString());
            }
        }

        // TextUtils.isEmpty treats both null and "" from ChannelReader as missing, so callers get
        // "999" whenever the APK yields no channel.
        if (TextUtils.isEmpty(acid)) {
            acid = "999";//设置默认值
        }

        return acid;
    }


    /**
     * 获取IMEI
     */
    public static String getImei(Context ctx) {
        // Returns "" in place of null, or when the IMEI may not be read (Android 10 and later), so
        // callers can concatenate and compare the value without null checks.
        String deviceId;
        try {
            deviceId = ((TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null)
            deviceId = "";
        return deviceId;
    }

    /**
     * 返回 Android ID.
     *
     * @return 'ANDROID_ID', 如果没有找到返回 ''.
     */
    public static String getAndroidId(Context ctx) {
        // The ANDROID_ID key is looked up through Settings.System.
        String androidId = Settings.System.getString(ctx.getContentResolver(),
                Settings.System.ANDROID_ID);
        if (androidId == null)
            androidId = "";
        return androidId;
    }

    /**
     * 获取网卡地址
     */
    public static String getWifiMacAddress(Context ctx) {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or missing connection info leaves macAddress at "".
        WifiInfo info = (wifiManager == null) ? null : wifiManager
                .getConnectionInfo();
        if (info != null) {
            macAddress = info.getMacAddress();
        }
        if (macAddress == null)
            macAddress = "";
        return macAddress;
    }

    /**
     * cpuid
     *
     * @return 返回cpu序列号
     */
    public static String getCpuSerial() {
        // cpuAddress keeps its sixteen-character default unless a "Serial" line is found, so a
        // failed read still yields a fixed value.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        try {
            // 读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // At most 99 lines are scanned. The first line containing "Serial" wins, and the
            // trimmed text after its first colon is returned, so "Serial : 00ab12" gives "00ab12".
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") >= 0) {
                        // 提取序列号
                        strCPU = str.substring(str.indexOf(":") + 1,
                                str.length());
                        // 去空格
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }
        } catch (IOException ex) {
            // 赋予默认值
            Logger.error(ex.toString());
        }
        return cpuAddress;
    }

    /**
     * 检查网络状态
     */
    public static boolean isNetworkConnected(Context ctx) {
        // Get a reference to the ConnectivityManager to query for network
        // information.

        if (ctx == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // We can use getActiveNetworkInfo() to check if we are connected
        // to the Internet.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Use the convenience method isConnected() to check the connection
        if (info == null || !info.isConnected()) {
            // No active network, or one that exists but is not connected, counts as offline.
            return false;
        }
        // Otherwise, return true because we are connected.
        else {
            return true;
        }

    }

    /**
     * 检查外部存储卡是否挂载
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static int getLandscapeMark(Context act) {
        SharedPreferences setPer = act.getSharedPreferences("fentenix_config",
                Context.MODE_PRIVATE);
        // Reads the "mark_landscape" int from the private "fentenix_config" preferences and
        // returns 1 when it was never stored.
        int landscapeMark = setPer.getInt("mark_landscape", 1);
        return landscapeMark;
    }
}
