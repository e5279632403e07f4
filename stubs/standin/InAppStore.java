// Part of the publisher's server stand-in: the in-app purchase families of billing/InAppBilling.
// GET apis/in_app_action?pid=..&cid=..&pkg=..&dk=..[&ck=..] -> a JSON array of the products in
// data/store/products.txt ({"type":"iap","inv_type":..,"title":..,"product_id":..}) the account
// has not bought ("badkey" for an unknown customer key). GET apis/google_in_app_purchase_service
// ?gn=true -> {"status":1,"nonce":..} (the developer payload of a purchase); POST the same path with
// appID, IN_APP_PURCHASE_DATA (Google Play's purchase JSON) and IN_APP_DATA_SIGNATURE -> the purchase
// is checked against the product list and {"status":1,"customer_key":..} names the account that
// owns it (a new one for a new purchase token), else {"status":0,"message":..}.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppStore implements PublisherServer.Api {
  private final Map<String, String> tokenOwners = new HashMap<String, String>();
  private final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
  private int nonces = 0;
  private final PublisherServer server;
  private final List<String[]> products = new ArrayList<String[]>();

  InAppStore(PublisherServer server) throws IOException {
    this.server = server;
    for (String line : Files.readAllLines(server.data.toPath().resolve("store/products.txt"), StandardCharsets.UTF_8)) {
      if (!line.trim().isEmpty() && !line.startsWith("#")) products.add(line.trim().split("\\|"));
    }
  }

  public byte[] answer(Request request) throws Exception {
    String answer;
    if (request.path.equals("apis/in_app_action")) {
      answer = actions(request.get("ck"));
    } else if (request.has("gn")) {
      answer = new JSONObject().put("status", 1).put("nonce", nonce()).toString();
    } else if (request.has("IN_APP_PURCHASE_DATA")) {
      answer = verify(request.get("appID"), request.get("IN_APP_PURCHASE_DATA"),
          request.get("IN_APP_DATA_SIGNATURE"));
    } else {
      return null;
    }
    return answer.getBytes(StandardCharsets.UTF_8);
  }

  private String actions(String customerKey) throws JSONException {
    if (!customerKey.isEmpty() && !server.accounts.isKey(customerKey)) return "badkey";
    JSONArray actions = new JSONArray();
    for (String[] product : products) {
      if (owns(customerKey, product[0])) continue;
      actions.put(new JSONObject().put("type", "iap").put("inv_type", product[1])
          .put("title", product[2]).put("product_id", product[0]));
    }
    return actions.toString();
  }

  private synchronized String nonce() {
    nonces++;
    return "n" + nonces + "-" + Long.toHexString(System.nanoTime());
  }

  private String verify(String packageName, String purchaseData, String signature) throws JSONException {
    String refusal = refusal(packageName, purchaseData, signature);
    if (refusal != null) {
      return new JSONObject().put("status", 0).put("message", refusal).toString();
    }
    JSONObject purchase = new JSONObject(purchaseData);
    String token = purchase.getString("purchaseToken");
    String key;
    synchronized (this) {
      key = tokenOwners.get(token);
      if (key == null) {
        key = server.accounts.create("purchase-" + token, "");
        tokenOwners.put(token, key);
        owned.put(key, new HashSet<String>());
      }
      owned.get(key).add(purchase.getString("productId"));
    }
    return new JSONObject().put("status", 1).put("customer_key", key).toString();
  }

  /** why the purchase is not accepted, or null */
  private String refusal(String packageName, String purchaseData, String signature) {
    JSONObject purchase;
    try {
      purchase = new JSONObject(purchaseData);
    } catch (JSONException e) {
      return "The purchase data cannot be read.";
    }
    if (signature.isEmpty()) return "The purchase is not signed.";
    if (!purchase.optString("packageName").equals(packageName)) return "The purchase was made for another app.";
    if (product(purchase.optString("productId")) == null) return "This product is not sold here.";
    if (purchase.optInt("purchaseState", -1) != 0 || purchase.optString("purchaseToken").isEmpty()) {
      return "The purchase was not completed.";
    }
    return null;
  }

  private String[] product(String productId) {
    for (String[] product : products) {
      if (product[0].equals(productId)) return product;
    }
    return null;
  }

  private synchronized boolean owns(String customerKey, String productId) {
    Set<String> products = owned.get(customerKey);
    return products != null && products.contains(productId);
  }
}
