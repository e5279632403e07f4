package com.quanetix.android.ubapl.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {

	/**
	 * Shared across all calls. It switches to subs once any queried item has inv_type INAPPSUB,
	 * and nothing in this class sets it back to inapp. It also selects the type used by
	 * queryPurchasedItems.
	 */
	private static ProductType productType = ProductType.inapp;

	////////////////////////////////////////////////////////////////////
	// Static Methods
	////////////////////////////////////////////////////////////////////	

	/**
	 * Retrieve the in-app price from Google Play store, given a list of products (in JSONArray format).
	 *
	 * @param context
	 * 		The caller's context.
	 * @param jsonArray
	 * 		A list of products, in JSONArray format.
	 * @return A hashmap containing product ids and prices.
	 * @throws JSONException
	 * 		When a parsing error occurs.
	 */
	static HashMap queryPricesFromGoogle(UBActivity context, JSONArray jsonArray) throws JSONException {
		// Callers get an empty map when there is no billing service, no skus, a remote failure or
		// a NullPointerException.
		HashMap resultMap = new HashMap();
		IInAppBillingService service = context == null ? null : context.getInAppHelper();
		if (service == null) {
			android.util.Log.e("jjj", "queryPricesFromGoogle, service is null");
		}
		else {
			try {
				int beaconCount = jsonArray.length();
				ArrayList<String> skuList = new ArrayList<String>();
				for (int i = 0; i < beaconCount; i++) {
					// Every entry needs "inv_type", "type" and "product_id"; a missing key throws
					// JSONException to the caller.
					if(jsonArray.getJSONObject(i).getString("inv_type").equals(InventoryType.INAPPSUB.name())) {
						productType = ProductType.subs;
					}
					// Catalog entries hold an array of product ids and the others a single id. For
					// example, a catalog entry with ["a","b"] plus one iap entry gives three skus.
					if(jsonArray.getJSONObject(i).getString("type").equals("catalog")) {
						JSONArray productIds = (JSONArray) jsonArray.getJSONObject(i).get("product_id");
						for (int j = 0; j < productIds.length(); j++) {
							skuList.add(productIds.getString(j));
						}
					} else {
						skuList.add(jsonArray.getJSONObject(i).getString("product_id"));
					}
				}
				android.util.Log.i("jjj", "queryPricesFromGoogle, skuList: " + skuList.size());
				if (skuList.size() > 0) {
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					// All skus go in one request under a single product type, even when the list
					// mixes inapp and subscription items.
					Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), productType.name(), querySkus);
					if(skuDetails != null) {
						Set<String> keySet = skuDetails.keySet();
						android.util.Log.i("jjj", "skuDetails keySet:");
						for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
							android.util.Log.i("jjj", " " + it.next());						
						}

						// A missing DETAILS_LIST or field lands in the NullPointerException
						// handler, which clears the map so no partial price list is returned.
						ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
						android.util.Log.i("jjj", "details list size: " + detailsList.size());
						for (String s : detailsList) {
							android.util.Log.i("jjj", s);                
							JSONObject joResultCell = new JSONObject(s);
							String productId = joResultCell.getString("productId");
							String price = joResultCell.getString("price");
							resultMap.put(productId, price);
						}
					}
					else {
						android.util.Log.e("jjj", "skuDetails is null");						
					}
				}
			} catch (RemoteException e) {
				android.util.Log.e("jjj", e.getMessage());
			} catch (NullPointerException e) {
				e.printStackTrace();
				if(resultMap != null) {
					resultMap.clear();
				}
			}
		}
		return resultMap;
	}

	/**
	 * Initiates the in-app action query, which will query the server for any relevant actions.
	 *
	 * @param context
	 * 		The caller's context.
	 * @param callbackHandler
	 * 		The callback that will handle the results once they are retrieved.
	 */
	public static void queryInAppActions(UBActivity context, Handler callbackHandler) {

		AppSettings settings = AppSettings.getInstance(context);

		// build a handler to handle the async call
		Handler handler = new Handler(new InAppActionsResponseCallback(context, callbackHandler));

		// append customer key, if we have one
		String ck = settings.getCustomerKey(context);
		// The customer key parameter is added only when a non-empty key exists.
		String ckp = ck != null && ck.length() > 0 ? "&ck=" + ck : "";
		ckp += UBActivity.hasSbFlag(context) ? "&sb=true" : "";

		String url = settings.getBaseUrl(context) + "apis" + "/in_app_action?" + 
		"pid=" + UBActivity.getPartnerId(context) +
		"&cid=" + AppSettings.getCreatorId(context) +
		"&pkg=" + context.getPackageName() + 
		"&dk=46" +
		ckp;

		// keep the customer key out of the log
		String logUrl = ck != null && ck.length() > 0 ? url.replace("&ck=" + ck, "&ck=***") : url;
		android.util.Log.i("jjj", "get in app actions, url: " + logUrl);

		NetHelper.fetchInBackground(context, url, handler);
	}

	/**
	 * Initiates an in-app purchase.
	 *
	 * @param context
	 * 		Callers context.
	 * @param inAppAction
	 * 		The in-app action that will be used to create parameters sent to Google Play.
	 * @param callbackHandler
	 * 		The callback that will handle the results once they are retrieved.
	 */
	public static void startPurchase(UBActivity context, InAppAction inAppAction, Handler callbackHandler) {

		int networkType = UBActivity.getNetworkType(context);
		// A value of -1 means no network, so the user only sees the dialog and no request is made.
		if(networkType == -1) {
			//no network connection
			UBActivity.buildNoConnectionDialog(context, null, true).show();
		}
		else {
			AppSettings settings = AppSettings.getInstance(context);
			String baseUrl = settings.getBaseUrl(context);
			// build a handler to handle the async call
			Handler handler = new Handler(new StartPurchaseCallback(context, settings, inAppAction, callbackHandler));
			String url = baseUrl + "apis" + "/google_in_app_purchase_service" + "?gn=true";
			NetHelper.fetchInBackground(context, url, handler);
		}
	}

	/**
	 * If this activity result relates to in-app billing, verify with the server. Note that
	 * you will still need to override your onActivityResult() and call this method.
	 * 
	 * @param context
	 * 		Callers context.
	 * @param requestCode
	 * 		The request code from onActivityResult().
	 * @param resultCode
	 * 		The result code from onActivityResult().
	 * @param data
	 * 		The data from onActivityResult().
	 * @param postValidationHandler
	 * 		The handler to call after the server response, for any further processing the 
	 * 		developer wants to perform.
	 * @return true if processing was done (or started), false otherwise.
	 */
	public static boolean handleActivityResult(
			UBActivity context,
			int requestCode,
			int resultCode,
			Intent data,
			Handler postValidationHandler) {

		// Only request code 1001 with non-null data is treated as a billing result. RESPONSE_CODE
		// defaults to 0 when absent.
		if (requestCode == 1001 && data != null) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			return verifyPurchase(context, resultCode, responseCode, purchaseData, dataSignature, postValidationHandler);
		}

		return false;
	}

	/**
	 * Sends purchase data to server for verification.
	 * 
	 * @param context
	 * 		The callers context.
	 * @param resultCode
	 * 		The result code from onActivityResult().
	 * @param responseCode
	 * 		The response code from onActivityResult().
	 * @param purchaseData
	 * 		The data from onActivityResult(), for in-app purchase.
	 * @param purchaseSignature
	 * 		The data from onActivityResult(), for signature purchase.
	 * @param postValidationHandler
	 * 		The handler to call after the server response, for any further processing the 
	 * 		developer wants to perform.
	 * @return true if processing was done (or started), false otherwise.
	 */
	private static boolean verifyPurchase(
			final UBActivity context,
			int resultCode,
			int responseCode,
			String purchaseData,
			String purchaseSignature,
			final Handler postValidationHandler) {

		boolean hasStartedVerificationProcess = false;
		Message message;

		// Only RESULT_OK starts server verification, and only that path returns true.
		if (resultCode == Activity.RESULT_OK) {
			AppSettings settings = AppSettings.getInstance(context);
			// The Handler is created here so the background task's reply comes back on the calling
			// thread's looper.
			Handler handler = new Handler(new VerifyPurchaseCallback(settings, context, postValidationHandler));

			String url = settings.getBaseUrl(context) + "apis" + "/google_in_app_purchase_service?";
			String packageName = context.getPackageName();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appID", packageName));
			params.add(new BasicNameValuePair("IN_APP_PURCHASE_DATA", purchaseData));
			params.add(new BasicNameValuePair("IN_APP_DATA_SIGNATURE", purchaseSignature));
			UBActivity.isInhouseBuild(context);

			hasStartedVerificationProcess = true;
			// The network call runs off the calling thread. The result arrives through the
			// handler.
			new Thread(new VerifyPurchaseTask(url, params, handler)).start();

		} else {
			// Message 2 signals failure, with an optional reason string in obj.
			// postValidationHandler must be non-null on this path, since it is not checked here.
			message = new Message();
			message.what = 2;
			// add a failure reason unless the result code is 0 or 1
			if (resultCode != 1 && resultCode != 0)
				message.obj = context.getString(R.string.query_purchase_fail_reason_4) + " (result code: " + resultCode + ")";
			postValidationHandler.sendMessage(message);
		}

		return hasStartedVerificationProcess;
	}

	/**
	 * Queries the items already purchased and sends the first one to the server
	 * for verification.
	 *
	 * @param context
	 * 		The caller's context.
	 * @param postValidationHandler
	 * 		If not null, the handler that will be notified after processing has
	 * 		completed.
	 */
	public static void queryPurchasedItems(UBActivity context, Handler postValidationHandler) {
		// Unlike queryPricesFromGoogle, context must be non-null here.
		IInAppBillingService service = context.getInAppHelper();
		if (service == null) {
			android.util.Log.e("jjj", "queryPurchasedItems, service is null");
			if(postValidationHandler != null) {
				Message message = new Message();
				message.what = 2;
				message.obj = context.getString(R.string.query_purchase_fail_reason_1);
				postValidationHandler.sendMessage(message);
			}
		}
		else {
			try {
				Bundle ownedItems = 
					service.getPurchases(3, context.getPackageName(), productType.name(), null);
				if(ownedItems == null) {
					android.util.Log.e("jjj", "ownedItems is null");
					if(postValidationHandler != null) {
						Message message = new Message();
						message.what = 2;
						message.obj = context.getString(R.string.query_purchase_fail_reason_2);
						postValidationHandler.sendMessage(message);
					}
				}
				else {
					int response = ownedItems.getInt("RESPONSE_CODE");
					// 0 is the billing service's OK response. Any other code reports failure
					// reason 2.
					if(response == 0) {
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Only the first owned item is sent for verification; the rest are
						// ignored.
						if(purchaseDataList.size() > 0) {
								String purchaseData = purchaseDataList == null ? null : purchaseDataList.get(0);
								String purchaseSignature = signatureList == null ? null : signatureList.get(0);
								verifyPurchase(context, Activity.RESULT_OK, 0, purchaseData, purchaseSignature, 
										postValidationHandler); 
						}
						else {
							if(postValidationHandler != null) {
								// Message 1 means the query succeeded but nothing is owned.
								postValidationHandler.sendEmptyMessage(1);
							}
						}
					}
					else {
						if(postValidationHandler != null) {
							Message message = new Message();
							message.what = 2;
							message.obj = context.getString(R.string.query_purchase_fail_reason_2);
							postValidationHandler.sendMessage(message);
						}
					}					
				}
			} catch (RemoteException re) {
				re.printStackTrace();
				android.util.Log.e("jjj", "queryPurchasedItems re: " + re);
				if(postValidationHandler != null) {
					Message message = new Message();
					message.what = 2;
					message.obj = context.getString(R.string.query_purchase_fail_reason_2);
					postValidationHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Determine if the given url is an in-app purchase url.
	 *
	 * @return true if the url starts with "iap://", else false
	 */
	public static boolean isInAppUrl(String baseUrl) {
		// The prefix match is case-sensitive, and a null url throws NullPointerException.
		return baseUrl.startsWith("iap://");
	}
}
