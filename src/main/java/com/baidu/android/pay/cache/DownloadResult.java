/*
 * Mutable holder for one download's outcome; DownloadRunnable reads file for success and timedOut
 * to tell a timeout from a miss.
 */
package com.baidu.android.pay.cache;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadResult {
	
	public File file;
	
	public FileOutputStream outputStream;
	
	public String url;
	
	public ResType resType;
	
	public boolean timedOut;
	
	public DownloadResult(String url, ResType resType){
		timedOut = false;
		this.url = url;
		this.resType = resType;
	}

}
