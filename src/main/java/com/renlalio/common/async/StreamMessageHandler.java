/*
 * Delivers the response body's unread InputStream to onSuccess(InputStream) through message code
 * 4.
 */
package com.renlalio.common.async;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class StreamMessageHandler extends AsyncAbsHttpResponseHandler {
	
	public void onSuccess(InputStream content) {}

	@Override
	protected void handleMessage(Message message) {
		if (message.what == 4) {
			onSuccess((InputStream)message.obj);
		} else {
			super.handleMessage(message);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity httpEntityOBJ) {
		try {
			// The stream is passed on open and unread, so the onSuccess implementation is
			// responsible for reading and closing it.
			this.sendSuccessOKMessage(httpEntityOBJ.getContent());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			this.sendFailureMessage(e,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
