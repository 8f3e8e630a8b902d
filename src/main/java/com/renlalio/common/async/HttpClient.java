/*
 * Forwards renamed calls to AsyncHttpClient. setTimeout goes to setSO_Timeout, and both request
 * forms go to get, so any params travel in the address's query.
 */
package com.renlalio.common.async;

/**
 * Program A's HTTP client: AsyncHttpClient under the names its screens call. request(...) is a
 * GET.
 */
public class HttpClient extends AsyncHttpClient {

	/** The read timeout, in seconds. */
	public void setTimeout(int seconds) {
		setSO_Timeout(seconds);
	}

	public void request(String url, HttpCallback callback) {
		get(url, callback);
	}

	public void request(String url, RequestParams params, HttpCallback callback) {
		get(url, params, callback);
	}
}
