/*
 * Reads the response body as UTF-8 text, logs it, parses it as a JSON object and hands it to
 * onSuccess(JSONObject) through message code 4. Read and JSON errors are sent as failure messages
 * instead.
 */
package com.renlalio.common.async;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONMessageHandler extends AsyncAbsHttpResponseHandler {

	public void onSuccess(JSONObject o) {}

	@Override
	protected void handleMessage(Message message) {
		if (message.what == 4) {
			// Code 4 carries what handleSuccessMessage sent: a JSONObject, or null for a blank
			// body.
			onSuccess((JSONObject)message.obj);
		} else {
			super.handleMessage(message);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity httpEntityOBJ) {
		try {
			String jsonString = EntityUtils.toString(httpEntityOBJ, "UTF-8");
			Log.i("json data", "Return JSON String: " + jsonString);
			
		    // 空响应时回调 null
		    JSONObject o = null;
		    // A whitespace-only body is treated like an empty one, so onSuccess receives null
		    // rather than a failure.
		    if (jsonString != null && jsonString.trim().length() > 0) {
		    	// nextValue parses only the first JSON value of the text.
		    	o = (JSONObject) new JSONTokener(jsonString).nextValue();
		    }
		    sendSuccessOKMessage(o);
		} catch (ParseException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (JSONException ex) {
			ex.printStackTrace();
			sendFailureMessage(ex, ex.getMessage());
		}
	}

}
