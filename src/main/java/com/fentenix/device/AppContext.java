/*
 * Static holder for the application Context and for facts about the device, such as identifiers,
 * addresses, screen, CPU and storage. init must run first: until it stores the Context, getters
 * that need it cannot reach system services and return null or a placeholder. Many getters compute
 * a value once, keep it in a public static field and return that field afterward. Others, such as
 * getNetworkAddress and getImsi, query on every call. Network details come from SdkCore.Services
 * and WifiAddress, and disk figures come from StorageStats.
 */
package com.fentenix.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.device.util.Digest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class AppContext {
	public static String TAG = "Global";
	private static Context appContext;
	private static boolean debugMode = false;
	/**
	 * Set to a fresh random UUID on each init call, so it changes whenever init runs again.
	 */
	public static String sessionId = null;
	public static boolean initialized = false;
	public static String deviceId;
	public static String ipAddress;
	public static String deviceModel;
	public static String osVersion;
	public static String screenResolution;
	public static String cpuInfo;
	public static JSONObject diskSpaceInfo;
	public static String manufacturer;
	public static String uniqueId;
	public static final void init(Context applicationContext) {
		appContext = applicationContext;

		// is debug mode ?
		try {
			// Debug mode follows the application's debuggable flag. Flags with FLAG_DEBUGGABLE set
			// give true and a warning log.
			debugMode = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debugMode) {
				Log.w("Global", "HEY MAN!! DEBUG is ON");

			}
		} catch (Exception ignored) {
			debugMode = false;
		}

		initialized = true;
		sessionId = UUID.randomUUID().toString();
	}

	/**
	 * Logs when called before init but still returns null, so callers must check the result.
	 */
	public static final Context getContext() {
		if (appContext == null) {
			Log.e(TAG, "Global's Context is NULL");
		}
		return appContext;
	}

	public static final Looper getMainLooper() {
		if (appContext != null) {
			return appContext.getMainLooper();
		}
		return null;
	}

	public static final String getPackageName() {
		if (appContext != null) {
			return appContext.getPackageName();
		}
		return null;
	}

	public static final File getFilesDir() {
		if (appContext != null) {
			return appContext.getFilesDir();
		}
		return null;
	}

	public static final Object getSystemService(String name) {
		if (appContext != null) {
			return appContext.getSystemService(name);
		}
		return null;
	}

	public static final String getSessionId() {
		return sessionId;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * The first non-null result is cached. A missing TelephonyManager throws inside the try, and
	 * "N/A" is cached. If the platform returns null, nothing is cached and the next call asks
	 * again.
	 */
	public static String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception ignored) {
			deviceId = "N/A";
			Log.e(TAG, "get device id fail", ignored);
		}
		return deviceId;
	}

	/**
	 * Returns the first IPv4 address of the interface named wlan0. The result is cached only when
	 * one is found, so a miss returns null and the next call searches again.
	 */
	private static String getWlanIpAddress() {
		if (ipAddress != null) {
			return ipAddress;
		}
		try {
			for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (iface.getDisplayName().equals("wlan0")) {
					for (InetAddress inetAddress : Collections.list(iface.getInetAddresses())) {
						if (inetAddress instanceof Inet4Address) {
							ipAddress = inetAddress.getHostAddress();
							return ipAddress;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "getHardwareAddress fail", e);
		}
		return null;
	}

	/**
	 * Returns an empty string when there is no network and the wlan0 IPv4 address on Wi-Fi.
	 * Otherwise it returns the filtered Wi-Fi MAC address from WifiAddress, which may be null.
	 */
	public static String getNetworkAddress() {
		if (!SdkCore.Services.isNetworkAvailable()) {
			return "";
		}
		if (SdkCore.Services.isWifi()) {
			return getWlanIpAddress();
		}
		return SdkCore.Services.MacIdentity.getMacAddress();
	}

	/**
	 * Cached as width*height in pixels; for example, 1080 wide and 1920 high gives "1080*1920".
	 */
	public static String getScreenResolution() {
		if (screenResolution != null) {
			return screenResolution;
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenResolution = "" + displayMetrics.widthPixels + "*"
				+ displayMetrics.heightPixels;
		return screenResolution;
	}

	public static String getNetworkName() {
		return SdkCore.Services.getNetworkState().getConnectionType().getName();
	}

	public static String getImsi() {
		// A null TelephonyManager or a thrown exception gives "N/A"; nothing is cached.
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			Log.e(TAG, "get imsi fail", e);
			return "N/A";
		}
	}

	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public static String getMacAddress() {
		return SdkCore.Services.getMacAddress();
	}

	/**
	 * Only the first two lines of /proc/cpuinfo are read. On line one, every word after the first
	 * two is joined with a trailing space, so "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 ". An
	 * IOException caches an empty string.
	 */
	public static String getCpuInfo() {
		if (cpuInfo != null) {
			return cpuInfo;
		}
		BufferedReader br;
		String cpuInfoPath = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "", "" };
		String[] words;
		try {
			FileReader fr = new FileReader(cpuInfoPath);
			br = new BufferedReader(fr, 8192);
			line = br.readLine();
			words = line.split("\\s+");
			for (int i = 2; i < words.length; i++) {
				cpuInfo[0] = cpuInfo[0] + words[i] + " ";
			}
			line = br.readLine();
			words = line.split("\\s+");
			// The third word of line two lands in this local slot; only cpuInfo[0] is stored in
			// the field and returned.
			cpuInfo[1] += words[2];
			br.close();
		} catch (IOException e) {
			Log.e(TAG, "getCpuInfo fail", e);
		}
		AppContext.cpuInfo = cpuInfo[0];
		return AppContext.cpuInfo;
	}

	/**
	 * Cached JSON with available bytes under "external" and "innernal". External storage counts
	 * only when it is mounted read-write or read-only; otherwise its value is 0. Returns null when
	 * an exception is caught.
	 */
	public static JSONObject getDiskSpace() {
		try {
			if (diskSpaceInfo != null) {
				return diskSpaceInfo;
			}
			diskSpaceInfo = new JSONObject();
			String state = Environment.getExternalStorageState();
			boolean mounted = false;
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				mounted = true;
			}
			StorageStats external = mounted ? StorageStats
					.fromFile(Environment.getExternalStorageDirectory()) : null;
			StorageStats innner = StorageStats.fromFile(getFilesDir());
			long externalAvailableBytes = 0;
			long innernalAvailableBytes;
			if (external != null)
				externalAvailableBytes = external.getAvailableBytes();
			innernalAvailableBytes = innner.getAvailableBytes();
			diskSpaceInfo.put("external", externalAvailableBytes);
			diskSpaceInfo.put("innernal", innernalAvailableBytes);
			return diskSpaceInfo;

		} catch (Exception ignored) {
			Log.e(TAG, "get disk space fail", ignored);
		}

		return null;
	}

	public static String getModel() {
		if (deviceModel != null) {
			return deviceModel;
		}
		deviceModel = Build.MODEL;
		return deviceModel;
	}

	public static String getManufacturer() {
		if (manufacturer != null) {
			return manufacturer;
		}
		manufacturer = Build.MANUFACTURER;
		return manufacturer;
	}

	public static String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		}
		osVersion = "Android " + Build.VERSION.RELEASE;
		return osVersion;
	}

	public static final String getBuildDisplay() {
		return Build.DISPLAY;
	}

	/**
	 * 获取时区
	 * 
	 * @return 时区的简称
	 */
	public static String getTimeZoneName() {
		TimeZone tz = TimeZone.getDefault();
		String timeZoneName = tz.getDisplayName(false, TimeZone.SHORT);
		return timeZoneName;
	}

	/**
	 * Concatenates device ID, Android ID and Wi-Fi MAC in that order, hashes the result with
	 * Digest.digest and caches it. A missing Android ID adds nothing, while a null MAC is appended
	 * as the text "null" by string concatenation.
	 */
	public static String getUniqueId() {
		if (uniqueId != null) {
			return uniqueId;
		}
		String s = AppContext.getDeviceId();
		String androidId = "";
		if (appContext != null) {
			androidId = Settings.System.getString(
					appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = "";
			}
		}
		s += androidId;
		s += SdkCore.Services.MacIdentity.getMacAddress();
		uniqueId = Digest.digest(s);
		return uniqueId;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

}
