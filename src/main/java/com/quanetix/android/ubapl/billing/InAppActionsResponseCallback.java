package com.quanetix.android.ubapl.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's list of in-app actions (a JSON array) into InAppAction objects, priced
 * by Google Play, and passes them on in the "ACTION_LIST" of the message's data.
 */
final class InAppActionsResponseCallback implements Handler.Callback {
	final UBActivity context;
	final Handler callbackHandler;

	InAppActionsResponseCallback(UBActivity context, Handler callbackHandler) {
		this.context = context;
		this.callbackHandler = callbackHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		ArrayList<InAppAction> actionList = new ArrayList<InAppAction>();
		String response = (String) msg.obj;
		if (response != null && response.trim().length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				HashMap prices = InAppBilling.queryPricesFromGoogle(context, jsonArray);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String productId = jsonObject.optString("product_id");
					InAppAction inAppAction = new InAppAction(jsonObject, productId, (String) prices.get(productId));
					inAppAction.updateButtonLabel(context);
					actionList.add(inAppAction);
				}
			} catch (JSONException e) {
				android.util.Log.e("jjj", "in app actions: " + e);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("ACTION_LIST", actionList);
		Message message = new Message();
		message.setData(bundle);
		callbackHandler.sendMessage(message);
		return false;
	}
}
