/*
 * Reads the whole response body as UTF-8 text, logs it and delivers it to onSuccess(String)
 * through message code 4. Read and parse errors are sent as failure messages instead.
 */
package com.renlalio.common.async;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class StringMessageHandler extends AsyncAbsHttpResponseHandler {
	
	/**
	 * 把获取到的信息按照字符串返回
	 * @param content
	 */
	public void onSuccess(String content) {}

	/**
	 * 根据具体的消息类型进行调用回调方法
	 */
	@Override
	protected void handleMessage(Message message) {
		// Code 4 carries the String built in handleSuccessMessage.
		if (message.what == 4) {
			onSuccess((String)message.obj);
		} else {
			super.handleMessage(message);
		}
	}

	/**
	 * 把返回的信息转换成字符串，然后调用回调方法进行处理
	 */
	@Override
	protected void handleSuccessMessage(HttpEntity httpEntityOBJ) {
		try {
			// Reads the body fully into memory, which consumes the entity's stream, so it cannot
			// be read again.
			final String content = EntityUtils.toString(httpEntityOBJ, "UTF-8");
			Log.i("<SPAN style='BACKGROUND-COLOR: #ffffff'>TAG</SPAN>", "Return JSON String: " + content);
			this.sendSuccessOKMessage(content);
		} catch (ParseException e) {
			e.printStackTrace();
			this.sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			this.sendFailureMessage(e, e.getMessage());
		}

	}
}
