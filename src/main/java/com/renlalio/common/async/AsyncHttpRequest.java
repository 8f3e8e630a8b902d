/*
 * Runs one HTTP request on a worker thread and reports its progress to an
 * AsyncAbsHttpResponseHandler. On success the order is start, then the response or success
 * message, then finish; when an exception escapes, the order is finish, then failure. When a
 * LocalResponseListner is set, no network call is made: the listener gets the URL and, for a POST,
 * the body text, and its reply is delivered as a UTF-8 entity. Otherwise the client executes the
 * request and retries while its retry handler allows.
 */
package com.renlalio.common.async;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest implements Runnable {

	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncAbsHttpResponseHandler responseHandler;
	/**
	 * Counts failed attempts across retries and is incremented before each retryRequest call, so
	 * the first failure reports 1; it is never reset.
	 */
	private int executionCount;


	public AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}
	
	/**
	 * Read once at the start of run, so it must be set before the task starts to take effect.
	 */
	private LocalResponseListner localResponseListner;
	public void setLocalResponseListner(LocalResponseListner localResponseListner){
		this.localResponseListner = localResponseListner;
	}

	@Override
	public void run() {
		try {
			Log.d("AsyncHttpRequest", Thread.currentThread().getId()+"");
			if (responseHandler != null) {
				responseHandler.sendStartMessage();
			}
			if(this.localResponseListner!=null){
				String url = null;
				String responseText = null;
				if (request instanceof HttpPost) {
					HttpPost post = (HttpPost) request;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Reads the whole POST body into memory, 2048 bytes at a time; bos.toString
					// decodes it with the platform default charset.
					InputStream is = post.getEntity().getContent();
					byte[] bs = new byte[2048];
					int read = 0;
					while(read != -1){
						read = is.read(bs);
						if(read != -1)
							bos.write(bs,0,read);
					}
					responseText = bos.toString();
					url = post.getURI().toString();
				}
				else if( request instanceof HttpGet){
					url = request.getURI().toString();
				}
				
				String resString = this.localResponseListner.getResponse(url, responseText);
				final StringEntity entity = new StringEntity(resString,"UTF-8");
				// Delays delivery of the local reply by 1500 ms. An interrupt here ends in the
				// catch below as a failure.
				Thread.sleep(1500);
				if (responseHandler != null) {
					responseHandler.sendSuccessMessage(entity);
				}
			}
			else{
				makeRequestWithRetries(responseHandler);
			}
			
			// Finish is sent only after the success or response message, on both the local and the
			// network path.
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		} catch (Exception e) {
			//这里处理老百会遇到的一些异常，减轻用户体验
			if (responseHandler != null) {
				// The failure path sends finish before failure, which is the reverse of the
				// success path.
				responseHandler.sendFinishMessage();
				// An exception without a cause, as on the local response path, reports itself.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				String msg = "";
				// Connect timeouts, socket timeouts and protocol errors get a fixed message. An
				// IllegalStateException keeps its own message unless it mentions a missing target
				// host. Other exceptions use the message of their cause.
				if(e instanceof ConnectTimeoutException){
					msg = "";
				}
				else
				if(e instanceof java.net.SocketTimeoutException || e.getCause() instanceof java.net.SocketTimeoutException){
					msg = "";
				}
				else if(e instanceof ClientProtocolException){
					msg = "";
				}
				else if(e instanceof IllegalStateException){
					if(e.getMessage().indexOf("Target host must not be null")!=-1){
						msg = "";
					}
					else{
						msg = e.getMessage();
					}
				}
				else if( e instanceof ConnectException){
					// A ConnectException from makeRequestWithRetries carries the last I/O failure
					// as its cause, and that cause is checked here.
					if(e.getCause() instanceof org.apache.http.conn.HttpHostConnectException){
						msg = "";
					}
					else{
						msg = cause.getMessage();
					}
				}
				else{
					msg = cause.getMessage();
				}
				
				responseHandler.sendFailureMessage(cause, msg);
			}
		}
	}
	
	/**
	 * Only sets the handler's cancel flag and does not touch the client or the request. It needs a
	 * non-null responseHandler.
	 */
	public void cancle(){
		this.responseHandler.setCanced(true);
	}

	private void makeRequest() throws IOException,
			NetworkErrorException {
		HttpResponse response = client.execute(request, context);
		if (responseHandler != null) {
			responseHandler.sendResponseMessage(response);
		} 
	}

	/**
	 * Loops until one attempt succeeds or the client's retry handler refuses. For example, if two
	 * attempts fail and the handler returns true for count 1 and false for count 2, a
	 * ConnectException is thrown wrapping the second failure.
	 */
	private void makeRequestWithRetries(AsyncAbsHttpResponseHandler absHttpResponseHandler) throws ConnectException,
	NetworkErrorException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		while (retry) {
			try {
				makeRequest();
				return;
			} catch (IOException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (NullPointerException e) {
				// an NPE from the client is treated as a retryable I/O failure
				cause = new IOException("NPE in HttpClient" + e.getMessage());
				// The wrapped NPE counts as an attempt, the same as an IOException.
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			}
		}
		// The last failure becomes the cause, so run's catch reports it through e.getCause().
		ConnectException ex = new ConnectException(); 
		ex.initCause(cause);
		throw ex;
	}
}
