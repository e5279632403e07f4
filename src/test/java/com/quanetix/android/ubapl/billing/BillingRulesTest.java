package com.quanetix.android.ubapl.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubapl.AppHost;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/** The rules of the in-app purchase parts: action rows, the purchase start, verification, restoring. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
  private PublisherServer server;
  private AppHost host;
  private UBActivity activity;
  private final ArrayList<Message> answers = new ArrayList<Message>();
  private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      answers.add(Message.obtain(msg));
      return true;
    }
  });

  @Before
  public void setUp() throws Exception {
    server = PublisherServer.start();
    host = AppHost.device(server, "login_method=pre").launch();
    activity = (UBActivity) host.top();
  }

  @After
  public void tearDown() {
    IInAppBillingService.Stub.setPurchase(null, null);
    server.stop();
  }

  private Message last() {
    return answers.get(answers.size() - 1);
  }

  /** lets the app's threads and the main looper run until the handler has had one more answer */
  private Message next(int before) {
    long deadline = System.currentTimeMillis() + 20000;
    while (answers.size() == before && System.currentTimeMillis() < deadline) host.settle();
    return last();
  }

  private static String purchase(String product, String token) throws Exception {
    return new JSONObject().put("orderId", "GPA.0001").put("packageName", "com.quanetix.android.ubapl")
        .put("productId", product).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
        .put("developerPayload", "n1").put("purchaseToken", token).toString();
  }

  private static Intent playResult(String data) {
    return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
        .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
  }

  @Test
  public void actionListBecomesRowsAndABadAnswerNone() {
    AppSettings.getInstance(activity).setCustomerKey(activity, "QK0001");
    InAppBilling.queryInAppActions(activity, handler);
    ArrayList<InAppAction> rows = next(0).getData().getParcelableArrayList("ACTION_LIST");
    assertEquals(2, rows.size());
    assertEquals(InAppActionType.purchase, rows.get(0).getActionType());
    assertEquals("ubapl.full_access", rows.get(0).getProductId());
    assertEquals("Unlock all books", rows.get(0).getLabel());

    // the server does not know the key: its "badkey" is no list
    AppSettings.getInstance(activity).setCustomerKey(activity, "QK9999");
    InAppBilling.queryInAppActions(activity, handler);
    assertEquals(0, next(1).getData().getParcelableArrayList("ACTION_LIST").size());
  }

  @Test
  public void actionKindsAndLabels() throws Exception {
    InAppAction buy = new InAppAction(new JSONObject(
        "{\"type\":\"iap\",\"inv_type\":\"INAPPSUB\",\"title\":\"Buy now\"}"), "p.sub", "$4.99");
    buy.updateButtonLabel(activity);
    assertEquals("Buy for $4.99", buy.getLabel());
    assertEquals("subs", buy.getInventoryTypeName());

    InAppAction catalog = new InAppAction(new JSONObject(
        "{\"type\":\"Catalog\",\"inv_type\":\"INAPP\",\"title\":\"All titles\",\"url\":\"http://h/c\"}"),
        "[\"a\",\"b\"]", null);
    catalog.updateButtonLabel(activity);
    assertEquals(InAppActionType.catalog, catalog.getActionType());
    assertEquals("All titles", catalog.getLabel());

    InAppAction message = new InAppAction(new JSONObject(
        "{\"type\":\"msg\",\"inv_type\":\"INAPP\",\"message\":\"Read this\",\"url\":\"http://h/m\"}"), null, null);
    assertEquals(InAppActionType.message, message.getActionType());
    assertEquals("message|Read this|http://h/m", message.toString());
  }

  @Test
  public void purchaseStartEndsAtTheStoreOrTheServer() throws Exception {
    InAppAction action = new InAppAction(new JSONObject(
        "{\"type\":\"iap\",\"inv_type\":\"INAPP\",\"title\":\"Unlock all books\"}"), "ubapl.full_access", null);
    // the server gives a nonce; the store stand-in cannot sell (response code 3)
    InAppBilling.startPurchase(activity, action, handler);
    assertEquals(2, next(0).what);
    assertEquals(activity.getString(R.string.query_purchase_fail_reason_1) + " (response code: 3)", last().obj);

    // no server answer
    server.stop();
    InAppBilling.startPurchase(activity, action, handler);
    assertEquals(activity.getString(R.string.query_purchase_fail_reason_3), next(1).obj);
  }

  @Test
  public void verificationStoresTheAccountOrSaysWhy() throws Exception {
    assertFalse(InAppBilling.handleActivityResult(activity, 7, Activity.RESULT_OK, playResult("{}"), handler));

    // the user backed out of the store: no reason shown; an error result: its code
    assertFalse(InAppBilling.handleActivityResult(activity, 1001, Activity.RESULT_CANCELED, playResult(null), handler));
    assertEquals(2, next(0).what);
    assertEquals(null, last().obj);
    InAppBilling.handleActivityResult(activity, 1001, 5, playResult(null), handler);
    assertEquals(activity.getString(R.string.query_purchase_fail_reason_4) + " (result code: 5)", next(1).obj);

    // a product the server does not sell: its message
    assertTrue(InAppBilling.handleActivityResult(activity, 1001, Activity.RESULT_OK,
        playResult(purchase("other.product", "t1")), handler));
    assertEquals(2, next(2).what);
    assertEquals("This product is not sold here.", last().obj);

    // a good purchase: the account's key is kept and the preview is over
    InAppBilling.handleActivityResult(activity, 1001, Activity.RESULT_OK,
        playResult(purchase("ubapl.full_access", "t2")), handler);
    assertEquals(1, next(3).what);
    AppSettings settings = AppSettings.getInstance(activity);
    assertTrue(server.accounts.isKey(settings.getCustomerKey(activity)));
    assertEquals(3, settings.getPreviewStatus());

    // no answer from the server
    server.stop();
    InAppBilling.handleActivityResult(activity, 1001, Activity.RESULT_OK,
        playResult(purchase("ubapl.full_access", "t3")), handler);
    assertEquals(activity.getString(R.string.query_purchase_fail_reason_3), next(4).obj);
  }

  @Test
  public void restoringVerifiesTheFirstOwnedItem() throws Exception {
    InAppBilling.queryPurchasedItems(activity, handler);
    assertEquals(1, next(0).what);
    assertEquals("", AppSettings.getInstance(activity).getCustomerKey(activity));

    IInAppBillingService.Stub.setPurchase(purchase("ubapl.full_access", "t4"), "c2lnbmVk");
    InAppBilling.queryPurchasedItems(activity, handler);
    assertEquals(1, next(1).what);
    assertTrue(server.accounts.isKey(AppSettings.getInstance(activity).getCustomerKey(activity)));

    // outside the "pre" mode the store is not bound
    host = AppHost.device(server).launch();
    InAppBilling.queryPurchasedItems((UBActivity) host.top(), handler);
    assertEquals(activity.getString(R.string.query_purchase_fail_reason_1), next(2).obj);
  }
}
