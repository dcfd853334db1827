/*
 * Helpers for the cache download path: building the request URL, creating a uniquely named
 * download file, and checking a text response for a server error. createDownloadFile picks a
 * directory and names the file after the resource type and the current time. It then appends a
 * numeric suffix until the name is unused. checkResponse trims the response, requires braces
 * around it, and lets parseCacheError map its result code to a CacheError, storing any token it
 * finds on Account.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheError;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers
{
  /**
   * No file could be made for a download; status is the download status it ends with (492).
   */
  static class GenerateSaveFileError extends Exception
  {
    final int status;

    GenerateSaveFileError(int status, String message)
    {
      super(message);
      this.status = status;
    }
  }

  /**
   * The listener's onLoaded runs before request.url and extras are read, so changes it makes to
   * request are picked up. Only a GET with at least one extra gets parameters added; other
   * requests return request.url unchanged.
   */
  static String buildUrl(Context context, CacheManager cacheManager, ResRequest request)
  {
    ResourceListener resourceListener = cacheManager.getListener();
    String url = null;
    resourceListener.onLoaded(context, request);
    url = request.url;
    if ((request.method == ResMethod.get) && (request.extras != null) && (request.extras.size() > 0)) {
      // Appends with '&', so request.url must already carry a query. For example, "path?a=1" with
      // pair b=2 gives "path?a=1&b=2". The UTF-8 form is built only for logging.
      if (request.encode == 1) {
        url = url + "&" + URLEncodedUtils.format(request.extras, "gbk");
        LogUtil.errord("url gbk =" + url);
        String encodeUtf8 = URLEncodedUtils.format(request.extras, "utf-8");
        LogUtil.errord("url utf-8=" + request.url + "&" + encodeUtf8);
      } else {
        // Uri.Builder percent-encodes names and values as UTF-8 and inserts '?' or '&' as needed.
        Uri.Builder ub = Uri.parse(url).buildUpon();
        for (NameValuePair pair : (List<NameValuePair>) request.extras) {
          ub.appendQueryParameter(pair.getName(), pair.getValue());
        }
        url = ub.toString();
        LogUtil.errord("url222=" + url);
      }
    }

    return url;
  }

  /**
   * Synchronized on the class so two callers cannot both find a name unused before either creates
   * it. ensureFile's result is ignored, so an already existing file is returned as is.
   */
  synchronized static File createDownloadFile(Context context, ResType resType, String url, int location) throws Helpers.GenerateSaveFileError, IOException
  {
    File base = resolveSaveDir(context, location);
    // For example, type api at millisecond 1234 gives "api-1234", and the suffix is appended with
    // no separator, as in "api-12341".
    String filename = resType.name() + "-" + System.currentTimeMillis();

    filename = uniqueFileName(base.getPath() + File.separator + filename);

    File file = new File(filename);
    ensureFile(file);
    return file;
  }

  /**
   * location 1 selects the app's internal cache directory. Any other value uses CACHE_DIR, which
   * is created when missing.
   */
  private static File resolveSaveDir(Context context, int location) throws Helpers.GenerateSaveFileError
  {
    if (location == 1) {
      return appCacheDir(context);
    }
    return defaultSaveDir();
  }

  private static File defaultSaveDir()
    throws Helpers.GenerateSaveFileError
  {
    File path = new File(RequestBuilder.CACHE_DIR);
    if ((!path.exists()) && 
      (!path.mkdirs())) {
      throw new Helpers.GenerateSaveFileError(492, "unable to create cache downloads directory " + path.getPath());
    }
    return path;
  }

  private static File appCacheDir(Context context)
  {
    return context.getCacheDir();
  }

  /**
   * Makes at most 81 tries: nine magnitudes from 1 to 100000000, with nine tries each. After a
   * clash the suffix grows by a random 1 to magnitude. If suffixes 1 to 9 exist, the tenth try is
   * 10, and later steps are 1 to 10.
   */
  private static String uniqueFileName(String baseName)
    throws Helpers.GenerateSaveFileError
  {
    String name = baseName;
    File f = null;
    int sequence = 1;
    // try numeric suffixes with random, growing steps until an unused name is found
    for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
      for (int iteration = 0; iteration < 9; iteration++) {
        name = baseName + sequence;
        f = new File(name);
        if (!f.exists()) {
          return name;
        }
        sequence += randomInt(magnitude) + 1;
      }
    }

    throw new Helpers.GenerateSaveFileError(492, "failed to generate an unused filename on internal download storage");
  }

  /**
   * Seeds a new Random from uptime on every call, so calls within the same millisecond return the
   * same value. bound must be positive.
   */
  public static int randomInt(int bound)
  {
    Random random = new Random(SystemClock.uptimeMillis());
    return random.nextInt(bound);
  }

  /**
   * Creates missing parent directories without checking whether that succeeds. Returns false when
   * the file already existed.
   */
  static boolean ensureFile(File file)
    throws IOException
  {
    File parent = file.getParentFile();
    if ((parent != null) && (!parent.exists())) {
      parent.mkdirs();
    }

    return file.createNewFile();
  }

  /**
   * A null response passes. A response not wrapped in braces after trimming throws with code -2. A
   * JSON object throws only when parseCacheError returns an error.
   */
  public static void checkResponse(Context context, String response)
    throws CacheException
  {
    CacheError error;
    if (response != null) {
      // The set covers space, CR, LF, tab and the ideographic, no-break, figure and narrow
      // no-break spaces.
      String trimmed = trimText(response, true, true, " \r\n\t\u3000\u00a0\u2007\u202f");
      if ((trimmed.startsWith("{")) && (trimmed.endsWith("}")))
        error = parseCacheError(context, trimmed);
      else {
        throw new CacheException(new CacheError(-2, "服务器返回错误", trimmed));
      }
      if (error != null)
        throw new CacheException(error);
    }
  }

  /**
   * Moves inward from each end past characters in ignoreChars. An empty text, or one made only of
   * such characters, yields "".
   */
  private static String trimText(String text, boolean trimLeft, boolean trimRight, String ignoreChars)
  {
    if (text == null) {
      return null;
    }

    int left = 0; int right = text.length() - 1;
    if (trimLeft)
    {
      int i;
      for (i = 0; left <= right; ) {
        i = text.charAt(left);
        if (ignoreChars.indexOf(i) < 0) break;
        left++;
      }

    }

    if (trimRight) {
      for (int i = 0; right >= left; ) {
        i = text.charAt(right);
        if (ignoreChars.indexOf(i) < 0) break;
        right--;
      }
    }

    return text.substring(left, right + 1);
  }

  /**
   * The message comes from msg, else result_info, else err_msg; the code from ret, else result,
   * else err_no. A missing code gives -9 and "0" gives null, meaning success. Any other code
   * becomes the error number, so ret "5003" gives error 5003. A non-numeric code is rethrown as
   * RuntimeException, and malformed JSON gives -2 with no raw text.
   */
  private static CacheError parseCacheError(Context context, String response)
  {
    try
    {
      JSONObject json = new JSONObject(response);

      String message = "";
      if (!json.isNull("msg"))
        message = json.getString("msg");
      else if (!json.isNull("result_info"))
        message = json.getString("result_info");
      else if (!json.isNull("err_msg")) {
        message = json.getString("err_msg");
      }

      String ret = "";
      if (!json.isNull("ret"))
        ret = json.getString("ret");
      else if (!json.isNull("result")) {
        ret = json.getString("result");
      }
      else if (!json.isNull("err_no")) {
        ret = json.getString("err_no");
      }
      String token;
    
      // A non-empty token is saved on Account even when the response reports an error.
      if ((json.has("token"))&&(!TextUtils.isEmpty(token = json.getString("token")))){
          Account.getInstance(context).setBfbToken(token);
        }

      if (TextUtils.isEmpty(ret)) {
        return new CacheError(-9, "系统错误", response);
      }

      if (!TextUtils.equals(ret, "0")) {
        return new CacheError(Integer.valueOf(ret).intValue(), message, response);
      }

      return null;
    } catch (JSONException jsonexception) {
      return new CacheError(-2, "数据解析出错", null);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
