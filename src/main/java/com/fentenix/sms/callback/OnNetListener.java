package com.fentenix.sms.callback;

/**
 * 用来取RequestManager回来的数据
 * 

 */
public interface OnNetListener {
	
	/** 网络访问成功 */
	void onSuccess(int requestId, String extra);

	/** 网络访问失败 */
	void onFailed(int requestId, String resultCode, String errorMessage);
	
	/** 网络链接超时 */
	void onTimeout(int requestId);

}
