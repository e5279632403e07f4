/*
 * Handles the server's reply to an account request for a LoadingOverlay. It first removes the
 * progress view, then parses the JSON reply. It then either shows a failure notice or stores the
 * returned customer key and sends message 0 to the overlay's handler. msg.arg1 picks the failure
 * wording: 1 means account creation, and any other value means sign-in.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

class AccountResponseHandler implements Handler.Callback {
	final LoadingOverlay host;

	AccountResponseHandler(LoadingOverlay host) {
		this.host = host;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String response = (String) msg.obj;
		int type = msg.arg1;
		// Assumes the progress view is the overlay's last child; it is removed even for an empty
		// reply, which then shows nothing.
		host.removeViewAt(host.getChildCount() - 1);
		host.progressView = null;
		if (response != null && response.length() > 0) {
			try {
				JSONObject json = new JSONObject(response);
				// optInt yields 0 when "status" is missing, so only an explicit 1 counts as
				// success.
				if (json.optInt("status") != 1) {
					if (type == 1)
						UBActivity.showNoticeDialog(host.context,
								host.context.getString(R.string.medl_create_acct_failure_message), null);
					else {
						String text = json.optString("message");
						if (text != null && text.length() > 0)
							UBActivity.showNoticeDialog(host.context, text, null);
						else
							UBActivity.showNoticeDialog(host.context,
									host.context.getString(R.string.medl_sign_in_failure_message), null);
					}
				} else {
					String ckey = json.optString("customer_key");
					if (ckey == null || ckey.length() == 0) {
						UBActivity.showNoticeDialog(host.context,
								host.context.getString(R.string.medl_invalid_key_message), null);
					} else {
						AppSettings appS = AppSettings.getInstance(host.context);
						appS.setCustomerKey(host.context, ckey);
						appS.save(host.context);
						host.handler.sendEmptyMessage(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UBActivity.showNoticeDialog(host.context, host.context.getString(type == 1 ?
						R.string.medl_create_acct_failure_message : R.string.medl_sign_in_failure_message), null);
			}
		}
		return false;
	}
}
