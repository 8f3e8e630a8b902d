/*
 * Supplies a response string for a URL and request text instead of a network call.
 */
package com.renlalio.common.async;

public interface LocalResponseListner {
	public String getResponse(String url,String requestData);
}
