/*
 * Runs HTTP requests off the calling thread. Every client submits to one static cached pool, so
 * threads are shared and grow with the number of requests in flight. Each client keeps its own
 * connection manager, and because that manager is thread-safe, concurrent requests can share one
 * DefaultHttpClient. Each request pairs the client, a fresh context and the caller's handler in an
 * AsyncHttpRequest. Results come back only through the handler.
 */
package com.renlalio.common.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 异步 HTTP 客户端: 请求在线程池中执行，结果通过回调对象（在调用者的线程）返回
 */
public class AsyncHttpClient {

	private static final int DEFAULT_TIMEOUT = 20 * 1000;
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private final DefaultHttpClient httpClient;

	public AsyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Both the connect timeout and the read timeout start at 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}

	/** 读超时，单位秒 */
	public void setSO_Timeout(int seconds) {
		// Changes this client's shared params, so later requests on it use the new read timeout;
		// 30 becomes 30000 ms.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), seconds * 1000);
	}

	public void get(String url, AsyncAbsHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		sendRequest(new HttpGet(url), responseHandler);
	}

	public void post(String url, RequestParams params, AsyncAbsHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(params.getEntity());
		}
		sendRequest(post, responseHandler);
	}

	/** tag 只标明调用者 */
	public void post(String tag, String url, HttpEntity entity, String contentType, AsyncAbsHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		if (entity != null) {
			post.setEntity(entity);
		}
		if (contentType != null) {
			post.addHeader("Content-Type", contentType);
		}
		sendRequest(post, responseHandler);
	}

	private void sendRequest(HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		// The returned Future is dropped, so a request is cancelled through the handler's flag
		// rather than through this call.
		threadPool.submit(new AsyncHttpRequest(httpClient, new BasicHttpContext(), request, responseHandler));
	}
}
