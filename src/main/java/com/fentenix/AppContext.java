/*
 * Keeps one process-wide instance of the pay SDK's context: the app id, the login token and a weak
 * reference to the current screen. The Context, system services and device identifiers are read
 * through com.fentenix.device.AppContext. init hands the Context to that class, so init comes
 * before the methods that read it.
 */
package com.fentenix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentenix.logging.Tracer;
import com.fentenix.utils.DeviceInfo;

import java.lang.ref.WeakReference;

/**
 * The pay SDK's context: app id, login token and current screen, with the Context and the device
 * values taken from com.fentenix.device.AppContext.
 */
public final class AppContext {
	private static AppContext instance;
	public String appId;
	private String token;
	/**
	 * Held weakly, so a screen kept here can still be garbage collected after it finishes.
	 */
	private WeakReference<Activity> activity;

	private AppContext() {
	}

	/**
	 * Synchronized so that threads racing on first use create only one instance.
	 */
	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * Keeps the Context and starts the SDK's log files.
	 */
	public void init(Context context) {
		com.fentenix.device.AppContext.init(context);
		// Locks on the Tracer class so that two init calls cannot both create a Tracer.
		synchronized (Tracer.class) {
			if (Tracer.getInstance() == null) {
				Tracer.setInstance(new Tracer());
			}
		}
	}

	public Context getContext() {
		return com.fentenix.device.AppContext.getContext();
	}

	public void setActivity(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	/**
	 * A screen of the SDK that opens becomes the current one.
	 */
	public void addActivity(Activity activity) {
		setActivity(activity);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Object getSystemService(String name) {
		return com.fentenix.device.AppContext.getSystemService(name);
	}

	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Registers on the Context that getContext returns, so init must run first.
		return getContext().registerReceiver(receiver, filter);
	}

	public String getImei() {
		return com.fentenix.device.AppContext.getDeviceId();
	}

	public String getAndroidId() {
		return DeviceInfo.getAndroidId(getContext());
	}

	public String getMacId() {
		return com.fentenix.device.AppContext.getMacAddress();
	}

	public String getModel() {
		return com.fentenix.device.AppContext.getModel();
	}

	public String getOsVersion() {
		return com.fentenix.device.AppContext.getOsVersion();
	}

	/**
	 * Static, unlike the other device getters, so it can be called without getInstance.
	 */
	public static String getImsi() {
		return com.fentenix.device.AppContext.getImsi();
	}

	public static String getNetType() {
		return com.fentenix.device.AppContext.getNetworkName();
	}
}
