package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the account pages (msg.obj json, msg.arg1 1 = create account):
 * {"status":1,"customer_key":".."} saves the key and tells the result handler; else shows the message.
 */
class SignInHandlerCallback implements Handler.Callback {
	
	final MedlineSignInView parent;
	
	SignInHandlerCallback(MedlineSignInView parent) {
		this.parent = parent;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String response = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(response);
			String ckey = json.optString("customer_key");
			if (json.optInt("status") == 1 && ckey.length() > 0) {
				AppSettings appS = AppSettings.getInstance(parent.activity);
				appS.setCustomerKey(parent.activity, ckey);
				appS.save(parent.activity);
				if (parent.dialog != null)
					parent.dialog.dismiss();
				parent.resultHandler.sendEmptyMessage(0);
			} else {
				String text = json.optString("message");
				if (text.length() == 0)
					text = parent.activity.getString(msg.arg1 == 1 ? R.string.medl_create_acct_failure_message : R.string.medl_sign_in_failure_message);
				UBActivity.showNoticeDialog(parent.activity, text, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UBActivity.showNoticeDialog(parent.activity, parent.activity.getString(msg.arg1 == 1 ? R.string.medl_create_acct_failure_message : R.string.medl_sign_in_failure_message), null);
		}
		return false;
	}
}
