/*
 * Adds progress reporting to the response handler. sendProgressMessage posts code 6 with a
 * ProgressValue, and handleMessage turns it into onProgress(bytes, total). By default the success
 * body is read as text and delivered to onSuccess(String) through code 4.
 */
package com.renlalio.common.async;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class ProgressMessageHandler extends AsyncAbsHttpResponseHandler {

	protected static final int PROGRESS_MESSAGE = 6;
	
	@Override
	protected void handleMessage(Message message) {
		if (message.what == PROGRESS_MESSAGE) {
			
			ProgressValue progress = (ProgressValue)message.obj;
			onProgress(progress.getDownloadedSize(),progress.getTotalSize());
		}else if(message.what == 4) {
			onSuccess((String)message.obj);
		}else {
			super.handleMessage(message);
		}
	}

	public void onSuccess(String content) {}
	
	/**
	 * Called by CountingOutputStream after every write during an upload.
	 */
	public void sendProgressMessage(long progress,long total) {
		sendMessage(obtainMessage(PROGRESS_MESSAGE, new ProgressValue(progress,total)));
	}

	@Override
	protected void handleSuccessMessage(HttpEntity httpEntityOBJ) {
		try {
			// Without a charset argument, EntityUtils decodes with the entity's declared charset,
			// or ISO-8859-1 if none is declared.
			String content = EntityUtils.toString(httpEntityOBJ);
			sendSuccessOKMessage(content);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		}

	}
	
	public void onProgress(long bytesWritten,long totalSize) {};
	
}
