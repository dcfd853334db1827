/*
 * Derives a terminal ID by hashing device identifiers, then pins it to the first value stored in a
 * ".terminal" cache file. That file lives in a ".fentenix" folder on external storage when it is
 * mounted, and in private app storage otherwise. getTerminalId computes a fresh ID, reads the
 * cache, writes the cache on first use, and returns the cached ID whenever any stored field
 * differs from the current values. The read, write and delete helpers come in private and external
 * pairs, and they log I/O errors instead of throwing.
 */
package com.fentenix.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fentenix.AppContext;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfo {
	private static final String TAG = TerminalInfo.class.getSimpleName();
	/**
	 * Being static, this flag resets on each process start and records only that one mismatch was
	 * seen.
	 */
	private static boolean hasReportedMapping = false;

	public static String getTerminalId() {
		String terminalId;
		String macAddress = DeviceInfo.getWifiMacAddress(AppContext.getInstance()
				.getContext());
		String androidId = DeviceInfo.getAndroidId(AppContext.getInstance()
				.getContext());
		String imei = DeviceInfo.getImei(AppContext.getInstance().getContext());

		String imei1 = DeviceInfo.getImei(AppContext.getInstance().getContext());
		String imei2 = DeviceInfo.getImei(AppContext.getInstance().getContext());
		// The IMEI is used only when two reads match. When they differ, the CPU serial takes its
		// place in the hash input, and the Android ID and MAC are appended in either case.
		if ((imei1 != null && imei1.equals(imei2))
				|| (imei1 == null && imei2 == null)) {
			// 两次获取的IMEI一致时，取imei+androidid+macaddress 进行哈希运算得到terminlid
			terminalId = Hasher.hash(DeviceInfo.getImei(AppContext
					.getInstance().getContext())
					+ DeviceInfo.getAndroidId(AppContext
							.getInstance().getContext())
					+ DeviceInfo.getWifiMacAddress(AppContext.getInstance()
							.getContext()));
		} else {
			// 否则取cpu序列号+androidid+macaddress 进行哈希运算得到terminlid
			terminalId = Hasher.hash(DeviceInfo.getCpuSerial()
					+ DeviceInfo.getAndroidId(AppContext
							.getInstance().getContext())
					+ DeviceInfo.getWifiMacAddress(AppContext.getInstance()
							.getContext()));
		}
		Logger.info("cur terminal info mac:" + macAddress + ",androidid:"
				+ androidId + ",imei:" + imei
				+ ",terminlid:" + terminalId);
		// The storage state is sampled once, so the read, write and delete steps below all use the
		// same location.
		boolean isExternalStorage = DeviceInfo.isExternalStorageMounted();
		String terminalFileStr;
		String name = ".terminal";

		if (isExternalStorage)
			terminalFileStr = readExternalFile(name);
		else
			terminalFileStr = readPrivateFile(AppContext.getInstance()
					.getContext(), name);
		Logger.info("cache terminal file:" + terminalFileStr);
		// isEmpty also catches the null returned for a missing or unreadable file, so those cases
		// store the current values too.
		if (TextUtils.isEmpty(terminalFileStr)) {
			JSONObject terminalInfo = new JSONObject();
			try {
				terminalInfo.put("mac", macAddress);
				terminalInfo.put("androidid", androidId);
				terminalInfo.put("imei", imei);
				terminalInfo.put("terminlid", terminalId);
				// These four keys are exactly the ones getString reads back below; renaming one
				// would make every later parse throw and delete the file.
				String fileData = terminalInfo.toString();
				if (isExternalStorage)
					writeExternalFile(fileData, name);
				else
					writePrivateFile(AppContext.getInstance()
							.getContext(), fileData, name);
				Logger.info("return terminal info1:" + terminalId);
				return terminalId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject terminalInfo = new JSONObject(terminalFileStr);
			String cachedMac = terminalInfo.getString("mac");
			String cachedAndroidId = terminalInfo.getString("androidid");
			String cachedImei = terminalInfo.getString("imei");
			String cachedTerminalId = terminalInfo.getString("terminlid");

			// Any difference, such as a new MAC after a Wi-Fi change, keeps the first stored ID,
			// so the returned ID stays stable while the file survives.
			if (!cachedMac.equals(macAddress)
					|| !cachedAndroidId.equals(androidId)
					|| !cachedImei.equals(imei)
					|| !cachedTerminalId.equals(terminalId)) {
				if (!hasReportedMapping) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mac", macAddress);
					map.put("androidid", androidId);
					map.put("imei", imei);
					map.put("terminlid", terminalId);
					map.put("old_mac", cachedMac);
					map.put("old_androidid", cachedAndroidId);
					map.put("old_imei", cachedImei);
					map.put("old_terminlid", cachedTerminalId);
					// Once set in this process, later mismatches skip building the map.
					hasReportedMapping = true;
				}
				Logger.info("return terminal info2:"
						+ cachedTerminalId);
				return cachedTerminalId;
			}
		} catch (JSONException e) {

			// 删除文件
			if (isExternalStorage)
				deleteExternalFile(name);
			else
				deletePrivateFile(AppContext.getInstance()
						.getContext(), name);
			// After deletion, the next call finds no cache and stores the current values again.
			e.printStackTrace();
		}
		// Reached when every cached field matches, or after a corrupt cache was deleted; the
		// freshly computed ID is returned in both cases.
		Logger.info("return terminal info3:" + terminalId);
		return terminalId;
	}

	/**
	 * Returns null when the file cannot be opened, as on first use, and the file's full text
	 * otherwise.
	 */
	private static String readPrivateFile(Context act, String name) {
		String readStr = null;
		try {
			FileInputStream inputStream = act.openFileInput(name);
			if (inputStream == null)
				return null;
			// available() may report 0, in which case 1024 becomes the chunk size; the loop reads
			// until end of stream either way.
			int dataLength = inputStream.available();
			if (dataLength == 0)
				dataLength = 1024;
			byte[] buffer = new byte[dataLength];
			int byteCount = 0;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			while ((byteCount = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, byteCount);
			}
			outputStream.close();
			inputStream.close();
			// Decoding here and getBytes in writePrivateFile both use the platform default
			// charset.
			readStr = outputStream.toString();
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
		return readStr;
	}

	private static void writePrivateFile(Context act, String data, String name) {
		try {
			// MODE_PRIVATE truncates an existing file, so each write replaces the whole cache.
			FileOutputStream outputStream = act.openFileOutput(name,
					Context.MODE_PRIVATE);
			outputStream.write(data.getBytes());
			outputStream.close();
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
	}

	private static void deletePrivateFile(Context act, String name) {
		try {
			File file = act.getFileStreamPath(name);
			if(file != null && file.exists())
				file.delete();
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
	}
	/**
	 * Returns null when storage is not mounted, the file is missing or reading fails, and "" for
	 * an empty file.
	 */
	private static String readExternalFile(String name) {
		String readStr = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获得存储卡的路径
			File sdCardDir = Environment.getExternalStorageDirectory();
			File saveFile = new File(sdCardDir.getAbsolutePath()
					+ File.separator + ".fentenix" + File.separator + name);
			if (saveFile.exists() == false)
				return null;
			// 读取配置文件
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(saveFile);
				InputStreamReader fileReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line;
				while((line=bufferedReader.readLine())!=null){
					// Non-blank lines are joined without separators, so JSON split across lines
					// still parses as one string.
					if(line.trim().length()>0)
						readStr += line;
				}
				inputStream.close();
			} catch (Exception e) {
				Logger.error(e.getLocalizedMessage());
				readStr = null;
			}
			return readStr;
		}
		return null;
	}

	private static void writeExternalFile(String data, String name) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				File saveDir = new File(sdCardDir.getAbsolutePath()
						+ File.separator + ".fentenix");
				File saveFile = new File(sdCardDir.getAbsolutePath()
						+ File.separator + ".fentenix" + File.separator + name);
				// mkdir creates only the ".fentenix" level, so the storage root itself must
				// already exist.
				if (saveDir.exists() == false) {
					saveDir.mkdir();
					saveFile.createNewFile();
				} else if (saveFile.exists() == false)
					saveFile.createNewFile();
				// FileOutputStream truncates, so an existing cache is fully overwritten.
				FileOutputStream outputStream = new FileOutputStream(saveFile);
				outputStream.write(data.getBytes());
				outputStream.close();
			}
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
	}
	private static void deleteExternalFile(String name) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				File saveFile = new File(sdCardDir.getAbsolutePath()
						+ File.separator + ".fentenix" + File.separator + name);
				// When storage is unmounted, the file is left in place.
				if(saveFile.exists() == true)
					saveFile.delete();
			}
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage());
		}
	}
}
