package com.quanetix.android.ubapl.billing;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's verification answer: {"status":1,"customer_key":...} is a good purchase,
 * whose account key is stored and the preview ended (what 1); anything else fails (what 2,
 * with the server's "message" or a default reason in obj).
 */
final class VerifyPurchaseCallback implements Handler.Callback {
	final AppSettings settings;
	final UBActivity context;
	final Handler postValidationHandler;

	VerifyPurchaseCallback(AppSettings settings, UBActivity context, Handler postValidationHandler) {
		this.settings = settings;
		this.context = context;
		this.postValidationHandler = postValidationHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String response = (String) msg.obj;
		String reason = context.getString(R.string.query_purchase_fail_reason_3);
		try {
			JSONObject json = new JSONObject(response == null ? "" : response);
			if (json.optInt("status") == 1) {
				String ck = json.optString("customer_key");
				if (ck.length() > 0)
					settings.setCustomerKey(context, ck);
				settings.setPreviewStatus(3);
				settings.save(context);
				if (postValidationHandler != null)
					postValidationHandler.sendEmptyMessage(1);
				return false;
			}
			if (json.optString("message").length() > 0)
				reason = json.optString("message");
		} catch (JSONException e) {
			android.util.Log.e("jjj", "purchase verification answer: " + e);
		}
		if (postValidationHandler != null) {
			Message message = new Message();
			message.what = 2;
			message.obj = reason;
			postValidationHandler.sendMessage(message);
		}
		return false;
	}
}
