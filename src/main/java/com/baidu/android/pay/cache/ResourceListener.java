/*
 * Callback for events during resource loading; CacheManager holds one, set with setListener and
 * read back with getListener.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

public interface ResourceListener {
	/**<p>Description: 资源加载过程中的一些事件通知监听器 </p>
	 */
	public void onLoaded(Context context, ResRequest request);
	
	
	
}
