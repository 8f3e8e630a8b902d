/*
 * Passes the response entity unchanged through message code 4, so onSuccess(HttpEntity) receives
 * it without its body being read.
 */
package com.renlalio.common.async;

import android.os.Message;

import org.apache.http.HttpEntity;

public class HttpEntityMessageHandler extends AsyncAbsHttpResponseHandler {


	@Override
	protected void handleSuccessMessage(HttpEntity httpEntityOBJ) {
		sendSuccessOKMessage(httpEntityOBJ);
	}

	@Override
	protected void handleMessage(Message message) {
		if (message.what == 4) {
			onSuccess((HttpEntity)message.obj);
		} else {
			super.handleMessage(message);
		}
	}

	public void onSuccess(HttpEntity entity) {}

	
}
