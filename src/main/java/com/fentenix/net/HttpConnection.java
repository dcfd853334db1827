/*
 * Sends one JSON body as an HTTP POST to a configured endpoint, either directly or through a
 * proxy, and returns the reply body as a string. post picks the host and path, rewrites the URL
 * for the proxy case, and checks it. It then hands off to doPost, which builds a fresh client per
 * call, sets timeouts and headers, and unpacks a gzip body. On an exception doPost returns a
 * network-error JSON and starts background pings of Config.probeUrls. The client, post, response
 * and startTime fields are overwritten by every doPost call, so concurrent posts on one instance
 * would share them.
 */
package com.fentenix.net;

import android.text.TextUtils;

import com.fentenix.utils.Config;
import com.fentenix.utils.Logger;
import com.fentenix.utils.AnalyticsSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.channel.conn.proxy.ProxyAddress;

public class HttpConnection 
{
    private static final String TAG = HttpConnection.class.getSimpleName();
    private HttpClient client = null;
    private HttpPost post = null;
    private HttpResponse response = null;
    /**
     * Set at the start of doPost and read in its finally block to log the elapsed milliseconds.
     */
    long startTime = 0;
    
    /**
     * Returns the reply text, or null when the configured host is not a valid URI, when doPost
     * yields an empty string, or when doPost throws; the IllegalArgumentException from the URL
     * checks is thrown outside the try and reaches the caller.
     */
    public final String post(String path, String enc, ProxyAddress proxy) throws IOException
    {
        String host;
        String newPath;
        // The action "oneclickpay" (any case) goes to Config.oneClickUrl with the path "abs";
        // every other action goes to Config.apiUrl, with the action itself as the path.
        if(path.equalsIgnoreCase("oneclickpay"))
        {
            host = Config.oneClickUrl;
            newPath = "abs";
        }
        else
        {
            host = Config.apiUrl;
            newPath = path;
        }
        URI uri;
        try {
            uri = new URI(host);
        } catch (URISyntaxException e2) {
            e2.printStackTrace();
            return null;
        }
        // x-online-host 头，仅在走代理时设置
        String proxyHost = null;
        String newHost;
        if(proxy==null)
        {
            newHost = host;
        }
        else
        {
            newHost = "http://"+proxy.getHost()+uri.getPath();
            proxyHost=uri.getHost()+(uri.getPort()==-1?"":":"+uri.getPort());
        }
        // No separator is inserted, so any slash between host and path has to come from the
        // configured host.
        newHost += newPath;
    	Logger.debug("url : "+newHost);
        if (newHost.indexOf("://") == -1)
        {
            throw new IllegalArgumentException(newHost+" is not an right http url,no '://'");
        }
        else 
        {
            if(!newHost.startsWith("http"))
            {
                throw new IllegalArgumentException(newHost+" is not an right http url,no \"http\"");
            }
        }

        // This local shadows the response field of the same name.
        String response = null;
    	try {
			Logger.debug("请求数据enc length："+(enc == null ? 0 : enc.length()));
			response = doPost(newHost, enc,proxyHost);

			Logger.debug("应答响应enc："+response);
            // Non-200 statuses and caught exceptions come back from doPost as error-JSON strings,
            // so only an empty or null body becomes null here.
            if(!TextUtils.isEmpty(response))
            {
            	return response;
            }
            else
            {
            	return null;
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the decoded body on status 200, the RetCode -2 JSON on any other status, and the
     * RetCode -1 JSON on any exception, including the NullPointerException raised when enc is
     * null.
     */
    private String doPost(String url, String enc, String proxy) 
    {
        String ret = null;
        startTime= System.currentTimeMillis();
        post = new HttpPost(url);
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("charset", "UTF-8");
        // 15 seconds to connect and 30 seconds between reads on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        client = new DefaultHttpClient(httpParams);
        
        // /c/beg 请求失败时最多重试 3 次
        if (!TextUtils.isEmpty(url) && url.indexOf("/c/beg") != -1) {    
            DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
                    3, true); 
            ((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
        }

        try {
            if(proxy!=null && proxy.length()>0)
            {
                // When a proxy is used, this header carries the real host and port worked out in
                // post.
                post.addHeader("x-online-host", proxy);
            }
            // set request parameters.
            post.addHeader("Content-Type", "application/json");
            post.addHeader("charset", "UTF-8");
            //Gzip 压缩请求
            post.setHeader("Accept-Encoding", "gzip, deflate");
            StringEntity entity = new StringEntity(enc.toString(), "UTF-8");
            post.setEntity(entity);
            if (Config.noSecret)
            {
            	post.setHeader("fentenix-secret","no");
            }

            // execute request
            response = client.execute(post);
            Logger.info("httpResponse code:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200)
            {
                // Because of the break, gzipFlag ends as 0 or 1: a single gzip Content-Encoding
                // value is enough to decompress.
                Header[] gzipHeaders = response.getHeaders("Content-Encoding");
                int gzipFlag=0;
                if (gzipHeaders != null)
                {
                    for (int n = 0; n < gzipHeaders.length; n++)
                    {
                    	String value = gzipHeaders[n].getValue();
						if (value.equalsIgnoreCase("gzip")) 
						{
							gzipFlag++;
							break;
						} 
                    }
                    if (gzipFlag > 0)
                    {
                        // The whole decompressed body is buffered in memory in 4096-byte chunks
                        // and then decoded as UTF-8.
                        InputStream responseStream = response.getEntity().getContent();
                        Logger.info("  .......... gzip  解压 .......... :");
						GZIPInputStream gzipreq = new GZIPInputStream(
								new BufferedInputStream(responseStream));
						ByteArrayOutputStream out1 = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int len;
						while ((len = gzipreq.read(buf)) != -1) {
							out1.write(buf, 0, len);
						}
						return out1.toString("UTF-8");
                    }
                    else
                    {
                        ret = EntityUtils.toString(response.getEntity(), "UTF-8");
                        return ret;
                    }
                }
            }
            else
            {
                ret = buildSystemError().toString();
            }
        }
        catch (Exception e) 
        {
            //处理网络异常
            Map<String,String> eventMap = new HashMap<String, String>();
            eventMap.put("msg",e.getMessage());
            AnalyticsSession.trackEvent("http_exception", eventMap);
            Logger.error("HttpConnection.doPost() Exception "+e.getMessage());
            e.printStackTrace();
            ret = buildNetworkError().toString();
            for (String probe : Config.probeUrls) pingUrl(probe);
            
        }
        finally{
            // The finally block also runs for the early returns above, so the elapsed time is
            // logged on every path.
            Logger.info("PayKit time ："+(System.currentTimeMillis()-startTime));
            client.getConnectionManager().closeExpiredConnections();
        }
        return ret;
    }

	/**
	 * Fire-and-forget POST on a new thread with 60-second timeouts; its outcome is only logged and
	 * never reaches the caller.
	 */
	private void pingUrl(final String url) {
	    Thread thread = new Thread(new Runnable() 
		{
            public void run()
            {
                BasicHttpParams httpParams;
				long time = System.currentTimeMillis();
                HttpClient client;
            	httpParams = new BasicHttpParams();
            	httpParams.setParameter("charset", "UTF-8");
            	HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            	HttpConnectionParams.setSoTimeout(httpParams, 60000);

            	client = new DefaultHttpClient(httpParams);
            	HttpPost post = new HttpPost(url);
            	try {
					client.execute(post);
				} catch (Exception e) {
			        e.printStackTrace();
			        Logger.debug("NetWork exception");
			    }finally
			    {
			        Logger.debug(url+" time : "+(System.currentTimeMillis()-time));
			    }
            }
        });
        thread.start();
	}
    
    /**
     * RetCode -2 marks a non-200 HTTP status, as distinct from the -1 used for network exceptions.
     */
    private static JSONObject buildSystemError() {
        JSONObject errorJson = null;
        try {
            errorJson = new JSONObject();
            errorJson.put("RetCode", -2);
            errorJson.put("ErrMsg", "系统异常，请稍后重试。");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }
    
    private static JSONObject buildNetworkError() {
        JSONObject errorJson = null;
        try {
            errorJson = new JSONObject();
            errorJson.put("RetCode", -1);
            errorJson.put("ErrMsg", "网络连接失败，请检查网络");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson;
    }
    
}
