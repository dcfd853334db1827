/*
 * Sends one HTTP GET or POST for a resource request and streams the response body into a file,
 * returning a DownloadResult that holds the file on success. doDownload builds the request with a
 * charset header, an optional cookie from the account token and gzip acceptance, then executes it.
 * It stores any token found in the response headers on Account, then copies the body in 2048-byte
 * chunks through readChunk and writeStreamToFile. finishDownload always runs last: it closes the
 * output and deletes the file unless the status reached 200.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.EbpayHttpClient;
import com.baidu.android.pay.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class Downloader
{
  private final Context context;

  public Downloader(Context ctx)
  {
    this.context = ctx;
  }

  /**
   * Passes request.extras as the POST body and null as the file, so each call writes into a newly
   * created file in the app cache directory.
   */
  protected DownloadResult download(ResRequest request, String url)
  {
    return doDownload(request, url, request.extras, null);
  }

  /**
   * Never throws. Every failure is caught and logged and yields a DownloadResult whose file is
   * null; a connect timeout also sets timedOut. extra is used only for POST, and a non-null file
   * receives the body instead of a new one.
   */
  private DownloadResult doDownload(ResRequest request, String url, Object extra, File file)
  {
    DownloadResult downloadResult = new DownloadResult(url, request.resType);
    EbpayHttpClient httpClient = null;

    // Stays 491 unless the copy finishes (200) or a StopRequest supplies its own status.
    int finalStatus = 491;
    try
    {
      httpClient = EbpayHttpClient.newInstance("Apache-HttpClient/Android", this.context, url);
      HttpResponse response = null;
      if (request.method == ResMethod.get) {
        HttpGet get = new HttpGet(url);
        // encode 1 means GBK; any other value marks the request as UTF-8 through this header.
        if (request.encode != 1) {
          get.addHeader("X_BAIDU_IE", "utf-8");
        }
        // For example, token type 1 with value v and stored token t gives the cookie
        // "access_token=v;token=t".
        if (request.authLevel == 2) {
          StringBuffer tokenBuffer = new StringBuffer();
          appendToken(tokenBuffer);
          if (!TextUtils.isEmpty(Account.getInstance(this.context).getBfbToken())) {
            tokenBuffer.append(";token=" + Account.getInstance(this.context).getBfbToken());
          }

          get.addHeader("Cookie", tokenBuffer.toString());
        }
        // Skipped when useCache is set; for api requests openResponseStream then gunzips the body
        // unconditionally.
        if (!request.useCache) {
          EbpayHttpClient.modifyRequestToAcceptGzipResponse(get);
        }
        response = httpClient.execute(get);
      } else {
        HttpPost request_post = new HttpPost(url);
        String encode = "UTF-8";
        if (request.encode == 1) {
          encode = "gbk";
        } else {
          request_post.addHeader("X_BAIDU_IE", "utf-8");
        }
        // A List becomes a URL-encoded form body and a String a raw body; null or any other type
        // sends the POST with no body.
        if (extra != null) {
          if ((extra instanceof List)) {
            request_post.setEntity(new UrlEncodedFormEntity((List)extra, encode));
          }
          else if ((extra instanceof String)) {
            StringEntity e = new StringEntity((String)extra, encode);
            request_post.setEntity(e);
          }
        }
        if (request.authLevel == 2) {
          StringBuffer tokenBuffer = new StringBuffer();
          appendToken(tokenBuffer);
          if (!TextUtils.isEmpty(Account.getInstance(this.context).getBfbToken())) {
            tokenBuffer.append(";token=" + Account.getInstance(this.context).getBfbToken());
          }

          request_post.addHeader("Cookie", tokenBuffer.toString());
        }

        if (!request.useCache) {
          EbpayHttpClient.modifyRequestToAcceptGzipResponse(request_post);
        }
        response = httpClient.execute(request_post);
      }

      // The first non-empty "token" header replaces the stored Account token.
      Header[] headers = response.getAllHeaders();
      for (int i = 0; i < headers.length; i++) {
        Header header = headers[i];
        if (("token".equals(header.getName())) && (!TextUtils.isEmpty(header.getValue()))) {
          Account.getInstance(this.context).setBfbToken(header.getValue());
          break;
        }

      }

      // fall back to the token carried in a Set-Cookie header
      if (TextUtils.isEmpty(Account.getInstance(this.context).getBfbToken())) {
        headers = response.getHeaders("Set-Cookie");
        for (int i = 0; i < headers.length; i++) {
          String cookie = headers[i].getValue();
          try {
            // Only the text before the first ';' is examined, so "token=t; Path=/" stores t. A
            // cookie with no ';' or nothing after '=' throws here and is skipped by the empty
            // catch.
            int end = cookie.indexOf(";");
            cookie = cookie.substring(0, end);
            String[] valuePair = cookie.split("=");
            if ((valuePair.length > 0) && ("token".equals(valuePair[0])) && (!TextUtils.isEmpty(valuePair[1]))) {
              Account.getInstance(this.context).setBfbToken(valuePair[1]);
              break;
            }
          }
          catch (Exception e)
          {
          }
        }
      }

      // The stream is opened before the file exists, so a failure here leaves nothing to delete.
      InputStream entityStream = openResponseStream(request, response);

      byte[] data = new byte[2048];

      // A failure while creating the file falls to the Throwable catch, and the status stays at
      // 491.
      if (file == null)
        downloadResult.file = Helpers.createDownloadFile(this.context, request.resType, url, 1);
      else {
        downloadResult.file = file;
      }

      // The output stream is kept on downloadResult so finishDownload can close it on every path.
      writeStreamToFile(downloadResult, data, entityStream);
      finalStatus = 200;
    }
    catch (StopRequest e) {
      LogUtil.errord("Aborting request for download " + url + ": " + e.getMessage());

      finalStatus = e.mFinalStatus;
    } catch (ConnectTimeoutException e) {
      Log.e("DlTrace", " ConnectTimeoutException ~~~~~~!");
      downloadResult.timedOut = true;
    } catch (Throwable e) {
      LogUtil.errord("Exception for uri " + url + ": " + e);
    }
    finally {
      if (httpClient != null) {
        httpClient.close();
        httpClient = null;
      }
      finishDownload(downloadResult, finalStatus);
    }
    return downloadResult;
  }

  /**
   * Token types 0 and 1 choose the cookie name. Any other type appends nothing, so the cookie may
   * start with ";token=" or be empty.
   */
  private void appendToken(StringBuffer tokenBuffer)
  {
    Account account = Account.getInstance(this.context);
    if (account.getTokenType() == 0)
      tokenBuffer.append("BDUSS=" + account.getTokenValue());
    else if (account.getTokenType() == 1) {
      tokenBuffer.append("access_token=" + account.getTokenValue());
    }

    LogUtil.d("commonsdk", "setToken()");
  }

  /**
   * For api requests with useCache set, the body is always read as gzip. An IOException becomes a
   * StopRequest with status 491, which doDownload records as the final status.
   */
  private InputStream openResponseStream(ResRequest request, HttpResponse response) throws StopRequest
  {
    try
    {
      if ((request.resType == ResType.api) && 
        (request.useCache)) {
        return decodeGzipStream(response.getEntity());
      }
      InputStream entityStream = EbpayHttpClient.getUngzippedContent(response.getEntity());

      return entityStream;
    } catch (IOException ex) {
      throw new StopRequest(491, "while getting entity: " + ex.toString(), ex);
    }
  }

  /**
   * Returns null when the entity has no content. The GZIPInputStream constructor reads the gzip
   * header at once, so a body that is not gzip throws IOException here.
   */
  public InputStream decodeGzipStream(HttpEntity entity) throws IOException {
    InputStream responseStream = entity.getContent();
    if (responseStream != null) {
      responseStream = new GZIPInputStream(responseStream);
    }
    return responseStream;
  }

  /**
   * Copies until readChunk reports end of stream; read errors arrive as StopRequest and write
   * errors as IOException. The stream is closed later by finishDownload.
   */
  private void writeStreamToFile(DownloadResult downloadResult, byte[] data, InputStream entityStream)
    throws StopRequest, IOException
  {
    downloadResult.outputStream = new FileOutputStream(downloadResult.file);
    while (true) {
      int bytesRead = readChunk(data, entityStream);
      if (bytesRead == -1) {
        break;
      }
      downloadResult.outputStream.write(data, 0, bytesRead);
    }
  }

  private int readChunk(byte[] data, InputStream entityStream) throws StopRequest
  {
    try
    {
      int bytesRead = entityStream.read(data);
      return bytesRead;
    } catch (IOException ex) {
      throw new StopRequest(491, "while reading response: " + ex.toString(), ex);
    }
  }

  /**
   * Closes the output before deleting. Clearing file on any non-200 status is how callers see that
   * the download failed.
   */
  private void finishDownload(DownloadResult downloadResult, int finalStatus)
  {
    closeOutput(downloadResult);

    if ((downloadResult.file != null) && (finalStatus != 200)) {
      downloadResult.file.delete();
      downloadResult.file = null;
    }
  }

  private void noOp()
  {
  }

  /**
   * Swallows close errors and nulls the field, so a second call does nothing.
   */
  private void closeOutput(DownloadResult downloadResult) {
    try {
      if (downloadResult.outputStream != null) {
        downloadResult.outputStream.close();
        downloadResult.outputStream = null;
      }
    }
    catch (IOException ex) {
    }
  }
}
