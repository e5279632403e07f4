// Stand-in for Google Play's in-app billing v3 service interface, which no registry here serves.
// Stub.asInterface hands out a store that sells nothing: it answers "not purchased" to every
// query and every purchase, unless a test's own call to Stub.setPurchase says otherwise.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
      throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                      String developerPayload) throws RemoteException;

  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
      throws RemoteException;

  abstract class Stub implements IInAppBillingService {
    private static String purchaseData;
    private static String purchaseSignature;

    public static IInAppBillingService asInterface(IBinder binder) {
      return new Stub() {
      };
    }

    // for tests only: make the store report one purchase
    public static void setPurchase(String data, String signature) {
      purchaseData = data;
      purchaseSignature = signature;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
      Bundle bundle = new Bundle();
      bundle.putInt("RESPONSE_CODE", 0);
      bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
      return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
      Bundle bundle = new Bundle();
      // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: nothing can be bought here;
      // ITEM_ALREADY_OWNED for the product of the purchase a test has set
      boolean owned = purchaseData != null && purchaseData.contains("\"productId\":\"" + sku + "\"");
      bundle.putInt("RESPONSE_CODE", owned ? 7 : 3);
      return bundle;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
      ArrayList<String> data = new ArrayList<String>();
      ArrayList<String> signatures = new ArrayList<String>();
      if (purchaseData != null) {
        data.add(purchaseData);
        signatures.add(purchaseSignature);
      }
      Bundle bundle = new Bundle();
      bundle.putInt("RESPONSE_CODE", 0);
      bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
      bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
      return bundle;
    }
  }
}
