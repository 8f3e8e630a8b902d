/*
 * Carries one request's outcome from the worker thread to the callbacks. Each event becomes a
 * Message. If the handler was built on a thread with a Looper, the message is queued there;
 * otherwise handleMessage runs at once on the sending thread. A status of 300 or more becomes a
 * failure. Any other response is converted by the subclass in handleSuccessMessage, which posts
 * its result as SUCCESS_OK_MESSAGE for the subclass's own handleMessage.
 */
package com.renlalio.common.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * 异步请求的回调基类: 请求线程发出消息，创建它的线程（有 Looper 时）处理消息并调用 onXxx 回调
 */
public abstract class AsyncAbsHttpResponseHandler {

	protected static final int START_MESSAGE = 0;
	protected static final int FINISH_MESSAGE = 1;
	protected static final int FAILURE_MESSAGE = 2;
	/** 成功并已转换好的结果，由子类按类型回调 onSuccess */
	protected static final int SUCCESS_OK_MESSAGE = 4;

	/** 请求已被取消 */
	public boolean isCanced;

	private final Handler handler;

	public AsyncAbsHttpResponseHandler() {
		// The constructing thread's Looper is captured here, so a handler made on the main thread
		// gets its callbacks on the main thread.
		if (Looper.myLooper() != null) {
			handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					AsyncAbsHttpResponseHandler.this.handleMessage(msg);
				}
			};
		} else {
			handler = null;
		}
	}

	public void onStart() {}

	public void onFinish() {}

	public void onFailure(Throwable error, String content) {}

	public boolean isCanced() {
		return isCanced;
	}

	public void setCanced(boolean canced) {
		this.isCanced = canced;
	}

	/** 在请求线程中把响应实体转换成结果，再调用 sendSuccessOKMessage */
	protected abstract void handleSuccessMessage(HttpEntity httpEntityOBJ);

	protected void handleMessage(Message message) {
		switch (message.what) {
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		case FAILURE_MESSAGE:
			Object[] failure = (Object[]) message.obj;
			onFailure((Throwable) failure[0], (String) failure[1]);
			break;
		// SUCCESS_OK_MESSAGE lands here and is dropped unless a subclass handles it first.
		default:
			break;
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendFailureMessage(Throwable error, String content) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { error, content }));
	}

	protected void sendSuccessOKMessage(Object result) {
		sendMessage(obtainMessage(SUCCESS_OK_MESSAGE, result));
	}

	void sendSuccessMessage(HttpEntity entity) {
		// Cancelling only skips the conversion; start, finish and failure messages still go out.
		if (!isCanced) {
			handleSuccessMessage(entity);
		}
	}

	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300) {
			// The reason phrase serves as both the error's message and the content, so a 404 Not
			// Found hands "Not Found" to onFailure twice.
			sendFailureMessage(new Exception(status.getReasonPhrase()), status.getReasonPhrase());
		} else {
			sendSuccessMessage(response.getEntity());
		}
	}
}
