package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;

/**
 * Turns a source URI into the object handed to listeners. A null return means failure.
 */
public interface ResourceLoader {
	/**
	 * 根据不同的资源类型,去解析对于的内容
	 * 比如是图片，那就进行Picture的解析,如果是API数据，那就使用相应数据的解析处理
	 * @param context 上下文
	 * @param resRequest 资源文件请求对象
	 * @param uri 指向的数据来源，比如文件
	 * @return 返回解析对象
	 */
	Object load(Context context, ResRequest resRequest, Uri uri);
}
