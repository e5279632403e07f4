/*
 * Turns a JSON response into its TITLE string and sends it on to the wrapped Handler. Invalid JSON
 * or a missing TITLE sends an empty string, so the waiting callback still fires. A null or empty
 * response sends nothing.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class TitleParseCallback implements Handler.Callback {
	final Handler h;

	TitleParseCallback(Handler callbackHandler) {
		this.h = callbackHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String json = (String)msg.obj;
		if(json != null && json.length() > 0) {
			try {
				JSONObject root = new JSONObject(json);
				String title = root.getString("TITLE");
				Message msg2 = new Message();
				msg2.obj = title;
				h.sendMessage(msg2);
			} catch (JSONException e) {
				Message msg2 = new Message();
				msg2.obj = "";
				h.sendMessage(msg2);
			}
		}
		return false;
	}

}
