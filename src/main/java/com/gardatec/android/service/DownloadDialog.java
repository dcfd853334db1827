/*
 * Shows a dialog that downloads a file over HTTP on a background thread and, once the download
 * finishes, opens it with the package installer. onCreate builds the views and starts a
 * FileDownloadThread. That thread does not touch views; it posts numbered messages to
 * messageHandler, which updates the text and progress bar through setFileTotalSize and
 * setDownloadProgress. Failure messages schedule a delayed retry that reuses the retry button's
 * click handler. The shared downloadReady flag keeps a new thread from starting until the previous
 * one has reached its finally block.
 */
package com.gardatec.android.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadDialog extends Dialog {
	protected Context context;
	protected String downloadUrl;
	/**
	 * Optional target directory; when null, the thread uses external storage if it has room for
	 * the file, otherwise the app cache directory.
	 */
	protected String fileDir;
	/**
	 * Full path of the file being written. It is filled from the size message (code 0) and read
	 * when progress reaches 100 to launch the installer.
	 */
	protected String filePath;
	/**
	 * Attempts left before giving up. Case 4 decrements before testing, so starting at 7 gives the
	 * first try plus six automatic retries. The count is reset to 7 after the final failure so a
	 * manual retry gets the same budget.
	 */
	protected int retryCount = 7;
	private final DecimalFormat dm = new DecimalFormat("###.##");
	private final NumberFormat nf = NumberFormat.getPercentInstance();
	/**
	 * True when no download thread is running. The retry listener starts a thread only while this
	 * is true and clears it when it does; the thread sets it back in its finally block.
	 */
	protected boolean downloadReady = true;
	private LinearLayout mLinear;
	private ProgressBar mProgress;
	private TextView mText;
	private TextView mProgressText;
	private TextView errorText;
	private TextView downloading_text;
	private Button retry, cancel;
	/**
	 * Sizes held in units of unitBytes (KB or MB), not in bytes.
	 */
	private double total;
	private double now;
	/**
	 * Divisor chosen by setFileTotalSize; progress is divided by the same value so both sides of
	 * the ratio share a unit.
	 */
	private int unitBytes = 1024;
	/**
	 * Last whole percentage shown, used to skip UI updates until the integer percent changes.
	 */
	private int prescent = 0;
	protected Thread downThread;
	/**
	 * Bound to the thread that constructs the dialog. It maps the download thread's codes: 0 for
	 * size and path, 1 for bytes so far, 3 for a timeout, 5 for a general failure and 6 for a
	 * connection or protocol error. Code 4 is the retry decision, which each error message
	 * schedules three seconds later.
	 */
	Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// 首先获得下载文件大小
			case 0:
				int total = msg.arg1;
				setFileTotalSize((double) total);
				if (msg.obj != null) {
					filePath = (String) msg.obj;
				}
				mText.setText("正在下载，请稍候...");
				break;
			// 获得文件下载进度
			case 1:
				int now = msg.arg1;
				setDownloadProgress((double) now);
				break;
			case 3:
				mLinear.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("网络连接超时，正在重试...");
				messageHandler.sendEmptyMessageDelayed(4, 3000);
				break;
			// 下载失败，正在重试
			case 5:
				mLinear.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("下载出现异常，正在重试...");
				messageHandler.sendEmptyMessageDelayed(4, 3000);
				break;
			// 重试次数判断
			case 4:
				retryCount--;
				if (retryCount > 0) {
					mText.setText("正在获取下载文件大小，请稍候...");
					// Reuses the retry button's listener, which does nothing while downloadReady
					// is false, so a retry is skipped rather than run alongside an unfinished
					// thread.
					retry.performClick();
				} else {
					mText.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mLinear.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("很抱歉下载失败，请检查网络后重新下载。");
					retryCount = 7;
				}
				break;
			case 6:
				mLinear.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("网络连接超时，正在重试...");
				messageHandler.sendEmptyMessageDelayed(4, 3000);
				break;
			default:
				break;
			}
		}
	};

	public DownloadDialog(Context context) {
		super(context);
	}

	public DownloadDialog(Context context, String url) {
		super(context);
		this.downloadUrl = url;
	}

	public DownloadDialog(Context context, String url, String dir) {
		super(context);
		this.downloadUrl = url;
		this.fileDir = dir;
		Log.d("nolan", "mFileDir = " + dir);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mText = new TextView(getContext());
		mText.setPadding(10, 10, 0, 0);
		mText.setText("正在获取下载文件大小，请稍候...");
		layout.addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		mProgress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(false);
		// A maximum of 100 lets setDownloadProgress pass whole percentages straight to the bar.
		mProgress.setMax(100);
		mProgress.setPadding(10, 0, 10, 0);
		LinearLayout.LayoutParams proParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		proParams.setMargins(0, 10, 0, 0);
		proParams.gravity = Gravity.CENTER;
		mProgress.setLayoutParams(proParams);
		layout.addView(mProgress);

		// 显示进度比
		mLinear = new LinearLayout(getContext());
		mProgressText = new TextView(getContext());
		mProgressText.setPadding(10, 0, 0, 0);
		mProgressText.setText("0%");
		mLinear.addView(mProgressText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		downloading_text = new TextView(getContext());
		LinearLayout.LayoutParams markLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		markLayoutParams.setMargins(50, 0, 0, 0);
		mLinear.addView(downloading_text, markLayoutParams);
		layout.addView(mLinear, proParams);

		this.errorText = new TextView(getContext());
		this.errorText.setText("很抱歉下载失败，请检查网络后重新下载");
		LinearLayout.LayoutParams markLayoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		markLayoutParams1.setMargins(20, 10, 0, 0);
		// Hidden until an error code (3, 5 or 6) or the final failure swaps it in for the progress
		// row.
		this.errorText.setVisibility(View.GONE);
		layout.addView(errorText, markLayoutParams1);

		// 这里加入两个按钮，一个重试
		LinearLayout btnHbox = new LinearLayout(getContext());
		btnHbox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		btnHbox.setPadding(10, 10, 10, 5);
		this.retry = new Button(getContext());
		this.retry.setText("重新下载");
		this.retry.setOnClickListener(new View.OnClickListener() {
			// Resets the progress UI, interrupts the current thread so it stops reading and
			// reports no further errors, and starts a fresh thread for the same URL.
			public final void onClick(View v) {
				if (downloadReady) {
					errorText.setVisibility(View.GONE);
					mText.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					mLinear.setVisibility(View.VISIBLE);
					mText.setText("正在获取下载文件大小，请稍候...");
					mProgress.setProgress(0);
					mProgressText.setText("0%");
					downloading_text.setText("");
					downThread.interrupt();
					downloadReady = false;
					downThread = new FileDownloadThread(context,
							messageHandler, downloadUrl);
					downThread.start();
				}
			}
		});

		// 取消按钮
		this.cancel = new Button(getContext());
		this.cancel.setText("取消");
		this.cancel.setOnClickListener(new View.OnClickListener() {
			// Removing pending handler messages keeps a queued retry (code 4) from restarting the
			// download after the dialog is cancelled.
			public final void onClick(android.view.View v) {
				downThread.interrupt();
				messageHandler.removeCallbacksAndMessages(null);
				DownloadDialog.this.cancel();
			}
		});

		LinearLayout.LayoutParams buttonlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		buttonlayoutParams.gravity = Gravity.CENTER;

		btnHbox.addView(retry, buttonlayoutParams);
		btnHbox.addView(cancel, buttonlayoutParams);
		layout.addView(btnHbox);
		this.setContentView(layout);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The context field is set only here, so download threads always get the dialog's own
		// context.
		context = getContext();

		downThread = new FileDownloadThread(context, messageHandler,
				downloadUrl);
		downThread.start();
	}

	// 获取文件大小
	public void setFileTotalSize(double total) {
		if (total > 1024 * 1024) {
			unitBytes = 1024 * 1024;
			mUnit = "MB";
		} else {
			unitBytes = 1024;
			mUnit = "KB";
		}
		this.total = (total / unitBytes);
	}

	// 获取已下载文件大小
	public void setDownloadProgress(double now) {
		this.now = (now / unitBytes);
		double pre = (this.now / this.total);
		if (prescent != (int) (pre * 100)) {
			mProgress.setProgress((int) (pre * 100));
			downloading_text.setText(dm.format(this.now) + mUnit + "/"
					+ dm.format(this.total) + mUnit);
			mProgressText.setText(nf.format(pre));
			prescent = (int) (pre * 100);
		}

		// The thread caps intermediate reports at size minus one, so 100 is reached only on its
		// final message. The file is then set to mode 644, handed to ACTION_VIEW as a package
		// archive, and the dialog is dismissed.
		if (prescent == 100) {
			chmod("644", filePath);
			// 安装之
			File file = new File(filePath);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 通过使用ACTION_VIEW这个Intent来告诉系统打开我们指定的文件
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			getContext().startActivity(i);
			DownloadDialog.this.dismiss();
		}
	}

	/**
	 * Runs the chmod shell command and waits for it to finish. Failures are only printed, so the
	 * caller continues either way.
	 */
	public void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(command);
			proc.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs one download attempt and reports through handler messages; each retry creates a new
	 * instance rather than restarting this one.
	 */
	private final class FileDownloadThread extends Thread {
		String url;
		Handler handler;
		Context context;
		private HttpHost mProxy = null;
		final int defaultSize = 2097452; // 默认约2M的安装大小
		/**
		 * Minimum bytes between progress messages, which limits how often the UI thread is posted
		 * to.
		 */
		final int progressStep = 2 * 1024;
		int fileSize;

		FileDownloadThread(Context context, Handler handler, String url) {
			this.context = context;
			this.handler = handler;
			this.url = url;
		}

		/**
		 * Sets a 20 s connect timeout, a 60 s read timeout and redirect following, and registers
		 * only plain http on port 80. If building that client throws, a default client with the
		 * same params is returned.
		 */
		private HttpClient createHttpClient() {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			HttpClientParams.setRedirecting(params, true);
			try {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				ClientConnectionManager cm = new SingleClientConnManager(
						params, schemeRegistry);
				return new DefaultHttpClient(cm, params);
			} catch (Exception e) {
			}
			return new DefaultHttpClient(params);
		}

		public final void run() {
			boolean wifiConnected = false;

			// The system default proxy is used only when Wi-Fi is disabled or reports IP address
			// 0. Any exception while checking Wi-Fi leaves wifiConnected false.
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			try {
				if (context != null) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null) {
						wifiConnected = wifiManager.isWifiEnabled();
						if (wifiConnected
								&& wifiManager.getConnectionInfo().getIpAddress() == 0) {
							wifiConnected = false;
						}
					}
				}
			} catch (Exception e) {
			}
			if (!wifiConnected && proxyHost != null) {
				mProxy = new HttpHost(proxyHost, proxyPort);
			}

			// The leading slash is kept, so for a URL ending in /app.apk, fname is /app.apk and
			// can be appended directly to a directory path.
			String fname = url.substring(url.lastIndexOf("/"));
			HttpClient client = null;
			FileOutputStream file = null;
			InputStream input = null;
			try {
				client = createHttpClient();
				if (mProxy != null)
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, mProxy);
				HttpGet get = new HttpGet(url);
				get.setHeader("Accept-Encoding", "deflate");
				HttpResponse response = client.execute(get);
				int ret = response.getStatusLine().getStatusCode();
				// Accepts 200 and 206; any other status, or a null body, is reported as a general
				// failure (code 5).
				if (ret == HttpStatus.SC_OK || ret == HttpStatus.SC_PARTIAL_CONTENT) {
					HttpEntity e = response.getEntity();
					input = e.getContent();
					if (input == null) {
						handler.sendEmptyMessage(5);
						return;
					}
					int size = (int) e.getContentLength();
					Log.d("nolan", "mProxty =" + mProxy);
					Log.d("nolan", "mFileSize = " + size);
					// A missing or non-positive Content-Length falls back to fileSize or the
					// roughly 2 MB default, which is then used for the space check and for
					// progress scaling.
					if (size <= 0) {
						size = this.fileSize > 0 ? this.fileSize : defaultSize;
					}
					// 检查sd卡容量
					String localDir = null;
					String filename = fname;
					// 如果设定了保存文件路径
					if (fileDir != null) {
						localDir = fileDir;
						new File(localDir).mkdirs();
					} // 优先存放在SDcard
					else if (DownloadDialog.this.isEnoughSpaceInSDcard(size)) {
						localDir = Environment.getExternalStorageDirectory()
								.getAbsolutePath();
					} else {
						// sdcard放不下，存放在cache
						localDir = context.getCacheDir().getAbsolutePath();
					}
					String localPath = localDir + filename;
					File tmp = new File(localPath);
					if (tmp.exists() || tmp.isDirectory()) {
						tmp.delete();
					}
					// 如果安装包创建失败
					if (!tmp.createNewFile()) {
						// 试图创建一个不同名称的安装包
						localPath = localDir
								+ File.separator
								+ "TenpayPrefix"
								+ filename.substring(1);
						tmp = new File(localPath);
						tmp.createNewFile();
					}
					Log.d("nolan", "file path= " + localPath);
					file = new FileOutputStream(tmp);
					int increment = 0;
					byte[] data = new byte[1024];
					int progress = 0;
					Message msg = null;
					// Code 0 carries the byte size in arg1 and the path in obj. It is sent before
					// any data so the UI picks its unit before progress arrives.
					msg = Message.obtain(handler, 0, size, -1);// 1,获取原始文件大小
					msg.obj = localPath;
					handler.sendMessage(msg);
					int readBytes = 0;
					// The interrupt flag is checked before each read, so cancel or retry ends the
					// loop at the next 1 KB chunk.
					while (!isInterrupted() && (readBytes = input.read(data)) > 0) {
						file.write(data, 0, readBytes);
						progress += readBytes;
						if (progress - increment >= progressStep) {
							// Reporting at most size - 1 keeps the percentage below 100 until the
							// loop ends. For example, with the 2097452 default and a larger real
							// file, the bar holds at 99.
							msg = Message.obtain(handler, 1, Math.min(progress, size - 1), -1);// 2,获取当前已经下载文件的大小
							handler.sendMessage(msg);
							increment = progress;
						}
					}
					// Only an uninterrupted finish sends the full size, which triggers
					// installation.
					if (!isInterrupted()) {
						msg = Message.obtain(handler, 1, size, -1);// 2,获取当前已经下载文件的大小
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			} catch (ClientProtocolException e) {
				if (!isInterrupted()) {
					handler.sendEmptyMessage(6);
				}
				e.printStackTrace();
			} catch (SocketTimeoutException e) {

				if (!isInterrupted()) {
					handler.sendEmptyMessage(3);
				}
				e.printStackTrace();
			} catch (SocketException e) {
				if (!isInterrupted()) {
					handler.sendEmptyMessage(6);
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (!isInterrupted()) {
					handler.sendEmptyMessage(5);
				}
				e.printStackTrace();
			} finally {
				// Re-enables the retry listener whatever the outcome, ahead of the code 4 message
				// that errors schedule three seconds later.
				downloadReady = true;
				if (client != null)
					client.getConnectionManager().shutdown();
				try {
					if (file != null)
						file.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					if (!isInterrupted()) {
						handler.sendEmptyMessage(5);
					}
				}
			}
		}
	}

	/**
	 * True only when external storage is mounted and its free bytes (available blocks times block
	 * size) strictly exceed the target. Any runtime error from StatFs counts as not enough.
	 */
	public boolean isEnoughSpaceInSDcard(long targetFileSize) {
		boolean enough = false;
		String FLASH_STATE = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(FLASH_STATE)) {
			File file = Environment.getExternalStorageDirectory();
			String path = file.getAbsolutePath();
			StatFs statfs = null;
			try {
				statfs = new StatFs(path);
				long nBlocSize = statfs.getBlockSize();
				long nAvailableBlock = statfs.getAvailableBlocks();
				long nSDFreeSize = nAvailableBlock * nBlocSize;
				if (nSDFreeSize > targetFileSize) {
					enough = true;
				}
			} catch (RuntimeException ex) {
				enough = false;
			}
		}
		return enough;
	}

	/**
	 * Unit label paired with unitBytes; null until the first size message arrives.
	 */
	private String mUnit;
}
