/*
 * Holds CACHE_DIR, the cache directory path under external storage.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.util.IOUtils;

public abstract interface RequestBuilder
{
   String CACHE_DIR = IOUtils.getExternalDir().getAbsolutePath()+"/cache";
}
