/*
 * Stand-in for the outside Tenpay service helper, com.gardatec.android.service.TenpayServiceHelper,
 * which cannot be had here, nor the service app it reaches. Only the members
 * com.fentenix.pay.channel.tenpay.TenPayHandler and tenpay.plugin.TenPayPluginHandler call. The
 * service app counts as installed when the package named by servicePackage is on the device; none
 * is named by default, as no such app is here. Installing it goes through the project's
 * DownloadDialog. With no service app to run the payment, nothing is ever paid: pay answers on the
 * caller's Handler that the payment was not completed, in the JSON the caller reads.
 */
package com.gardatec.android.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayServiceHelper {

	/** Package of the service app the installed check looks for; null: no service app is known. */
	public static String servicePackage = null;
	/** Where installTenpayService downloads the service app from. */
	public static String downloadUrl = "http://download.tenpayservice.example/TenpayService.apk";

	/** The status of a payment that was cancelled or not completed; info tells which. */
	static final String STATUS_NOT_COMPLETED = "66200003";

	private final Activity activity;

	public TenpayServiceHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isTenpayServiceInstalled() {
		if (servicePackage == null) {
			return false;
		}
		try {
			activity.getPackageManager().getPackageInfo(servicePackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Offers the download of the service app, which hands the file to the installer when done. */
	public void installTenpayService() {
		new DownloadDialog(activity, downloadUrl).show();
	}

	/**
	 * Runs the payment described by params. The answer comes as message what on handler, with obj the
	 * JSON string {"statusCode", "info", "result"}; result holds the parameters of the payment left
	 * unpaid.
	 */
	public void pay(Map<String, String> params, Handler handler, int what) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("statusCode", STATUS_NOT_COMPLETED);
			answer.put("info", "支付未完成");
			answer.put("result", new JSONObject(params).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.sendMessage(handler.obtainMessage(what, answer.toString()));
	}
}
