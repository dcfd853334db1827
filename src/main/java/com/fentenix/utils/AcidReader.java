/*
 * Resolves the app's acid string. A value saved earlier in the private file named "acid" wins;
 * otherwise the value is read from the installed APK through ChannelReader, with "999" as the
 * fallback. getAcid only picks the source, and readStoredAcid and readApkAcid do the reading;
 * nothing here creates or updates the stored file.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fentenix.channel.ChannelReader;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

public class AcidReader {
	private static final String TAG = AcidReader.class.getSimpleName();

	/*
	 * 私有目录中存在acid文件时读取文件内容，否则从apk中读取。
	 */
	public static String getAcid(Context context) {
		boolean hasRecord = false;
		// fileList covers only this app's private files directory, so this is an exact name match
		// against "acid" there.
		String[] files = context.fileList();
		for (String file : files) {
			if (file.equals("acid")) {
				hasRecord = true;
				break;
			}
		}
		return hasRecord ? readStoredAcid(context) : readApkAcid(context);
	}

	/**
	 * 从apk中读取acid
	 */
	private static String readApkAcid(Context context) {
		String channel = "";
		PackageManager pm = context.getPackageManager();
		String packname = context.getPackageName();

		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(packname, 0);
		} catch (Exception e) {
			// A failed package lookup returns the empty string at once and skips the "999" default
			// applied below.
			return channel;
		}

		if (!TextUtils.isEmpty(packname)) {
			try {
				Logger.info("sourceDir: "
						+ packInfo.applicationInfo.sourceDir);
				File apkFile = new File(
						packInfo.applicationInfo.sourceDir);
				channel = ChannelReader.getChannel(apkFile);
			} catch (Exception e) {
				Logger.error(e.toString());
			}
		}

		Logger.error("读取apk中的acid：" + channel);

		if (TextUtils.isEmpty(channel)) {
			channel = "999";// 设置默认值
		}

		return channel;
	}

	/**
	 * 获取私有文件acid文件内容
	 */
	private static String readStoredAcid(Context ctx) {
		String acid = "";
		try {
			FileInputStream in = ctx.openFileInput("acid");
			// The whole file is read in one call sized by available(). On any exception the method
			// returns whatever acid held, normally "".
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			acid = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		Logger.info("读取文件中的acid：" + acid);
		return acid;
	}

}
