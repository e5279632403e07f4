package com.quanetix.android.ubapl.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the purchase service's answer ({"status":1,"nonce":...}) and starts the Google Play
 * purchase flow with the nonce as developer payload; the result comes back to the activity
 * with request code 1001; an item the store says is already owned is restored. On failure the
 * handler gets what 2 with the reason in obj.
 */
final class StartPurchaseCallback implements Handler.Callback {
	final UBActivity context;
	final InAppAction inAppAction;
	final Handler callbackHandler;

	StartPurchaseCallback(UBActivity context, AppSettings settings, InAppAction inAppAction, Handler callbackHandler) {
		this.context = context;
		this.inAppAction = inAppAction;
		this.callbackHandler = callbackHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String reason = context.getString(R.string.query_purchase_fail_reason_3);
		String response = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(response == null ? "" : response);
			IInAppBillingService service = context.getInAppHelper();
			if (json.optInt("status") != 1) {
				android.util.Log.e("jjj", "purchase service refused: " + response);
			} else if (service == null) {
				reason = context.getString(R.string.query_purchase_fail_reason_1);
			} else {
				Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(),
						inAppAction.getProductId(), inAppAction.getInventoryTypeName(), json.optString("nonce"));
				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
				if (responseCode == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					context.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					return false;
				}
				if (responseCode == 7) {
					// ITEM_ALREADY_OWNED: restore the purchase, which the server verifies
					InAppBilling.queryPurchasedItems(context, callbackHandler);
					return false;
				}
				reason = context.getString(R.string.query_purchase_fail_reason_1) + " (response code: " + responseCode + ")";
			}
		} catch (JSONException e) {
			android.util.Log.e("jjj", "purchase service answer: " + e);
		} catch (RemoteException e) {
			reason = context.getString(R.string.query_purchase_fail_reason_1);
		} catch (IntentSender.SendIntentException e) {
			reason = context.getString(R.string.query_purchase_fail_reason_1);
		}
		Message message = new Message();
		message.what = 2;
		message.obj = reason;
		callbackHandler.sendMessage(message);
		return false;
	}
}
