package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PublisherServer;

/**
 * The shell's jobs around the start (issue 6), each from the screen where the user starts it, with
 * the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  interface Condition {
    boolean holds(AppHost host);
  }

  /** lets the app work until the condition holds (its own threads may still be at it) */
  private static void until(AppHost host, Condition condition) {
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.holds(host) && System.currentTimeMillis() < deadline) host.settle();
    assertTrue(host.screen(), condition.holds(host));
  }

  private static Condition exists(final File file) {
    return new Condition() {
      public boolean holds(AppHost host) {
        return file.exists();
      }
    };
  }

  private static Condition shows(final String text) {
    return new Condition() {
      public boolean holds(AppHost host) {
        return host.screen().contains(text);
      }
    };
  }

  private static Condition toast(final String text) {
    final int before = ShadowToast.shownToastCount();
    return new Condition() {
      public boolean holds(AppHost host) {
        return ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast());
      }
    };
  }

  private static Properties stored(AppHost host) throws Exception {
    Properties properties = new Properties();
    FileInputStream in = new FileInputStream(UBActivity.getDataDirPath(host.app) + "unbound.properties");
    properties.load(in);
    in.close();
    return properties;
  }

  @Test
  public void aboutBoxShowsTheBuildAndTheBooksAndClearsTheData() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0003").launch();
    host.menu(MenuAction.about.ordinal());
    assertTrue(host.screen().contains("Quanetix Reference Build 6.4"));
    Dialog about = ShadowDialog.getLatestDialog();
    WebView books = (WebView) about.findViewById(R.id.about_text_abt_resource);
    assertTrue(shadowOf(books).getLastLoadData().data.contains("<a href=\"l:1001-0\">Cardiology Notes</a>, first edition"));
    // a tap on the link
    books.getWebViewClient().shouldOverrideUrlLoading(books, "l:1001-0");
    host.settle();
    assertEquals(RecordActivity.class, host.top().getClass());
    String record = host.screen();
    assertTrue(record, record.contains("Atrial Fibrillation"));
    host.back();

    // five taps on the logo: the customer key and the resources
    for (int i = 0; i < 5; i++) about.findViewById(R.id.about_top_logo).performClick();
    String screen = host.settle().screen();
    assertTrue(screen, screen.contains("key: QK0003"));
    assertTrue(screen, screen.contains("ABT 1 <a l=\"1001-0\">Cardiology Notes</a>, first edition"));
    assertFalse(host.tap("Close").screen().contains("key: QK0003"));

    host.tap("Clear Data").tap("Reset");
    assertFalse(new File(UBActivity.getBaseDataDir(host.app)).exists());
    assertEquals("", AppSettings.getInstance(host.app).getCustomerKey(host.app));
    assertTrue(host.screen().contains("Sign in"));
    assertFalse(host.screen().contains("Clear Data"));
    // the reset forgot the server too: the in-house options point the app at it again, and signing in works
    host.menu(MenuAction.ubandroid_options.ordinal()).type("base_url", server.getBaseUrl()).tap("OK");
    host.type("username", "demo").type("password", "demo123").tap("Sign in");
    assertTrue(host.screen(), host.screen().contains("Drug Guide"));
  }

  @Test
  public void browseOpensAnotherBook() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    host.tap("Cardiology Notes").menu(MenuAction.browse.ordinal());
    assertTrue(host.screen().contains("--- dialog ---\n* Cardiology Notes\n* Drug Guide\n"));
    host.tap("Drug Guide");
    assertEquals(IndexActivity.class, host.top().getClass());
    assertTrue(host.screen().contains("Anticoagulants"));
    assertEquals(2, host.stack.size());   // the list of books, then the book; the first book closed
  }

  @Test
  public void searchWidgetOpensTheSearchTypedOrByVoice() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    AppWidgetManager widgets = AppWidgetManager.getInstance(host.app);
    View widget = shadowOf(widgets).getViewFor(
        shadowOf(widgets).createWidget(SearchWidgetProvider.class, R.layout.search_widget_rl));
    assertEquals("6.4 Quanetix Reference", ((TextView) widget.findViewById(R.id.search_widget_tv)).getText().toString());
    host.widget();
    assertEquals(SearchActivity.class, host.top().getClass());
    ((EditText) host.top().findViewById(R.id.search_et)).setText("warfarin");
    String typed = host.tap("Search").screen();
    assertTrue(typed, typed.contains("Warfarin"));
    // back from the topic, then from the widget's search: the books
    String books = host.back().back().screen();
    assertTrue(books, books.contains("* Cardiology Notes"));

    // on a device that recognises speech the widget's button is the voice search
    ResolveInfo recognizer = new ResolveInfo();
    recognizer.activityInfo = new ActivityInfo();
    recognizer.activityInfo.packageName = "com.example.speech";
    recognizer.activityInfo.name = "Recognizer";
    shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
        new Intent("android.speech.action.RECOGNIZE_SPEECH"), recognizer);
    host.widget();
    Intent listen = host.outside.get(host.outside.size() - 1);
    assertEquals("android.speech.action.RECOGNIZE_SPEECH", listen.getAction());
    ArrayList<String> heard = new ArrayList<String>();
    heard.add("warfarin");
    shadowOf(host.top()).receiveResult(listen, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
    String screen = host.settle().screen();
    assertTrue(screen, screen.contains("Warfarin"));
  }

  @Test
  public void journalArticleOpensItsWebPage() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    host.tap("Journal Watch").tap("Heart Journal Weekly").tap("Online");
    assertEquals(WebActivity.class, host.top().getClass());
    WebView page = (WebView) host.top().findViewById(R.id.wv);
    assertEquals("http://www.medref.example/articles/7001", shadowOf(page).getLastLoadedUrl());
  }

  @Test
  public void inAppPurchaseFromTheBooksRows() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001", "login_method=pre").launch();
    host.tap("Cardiology Notes");
    until(host, shows("Unlock all books"));
    host.tap("Unlock all books");
    // the server's nonce goes to the store, which sells nothing here
    until(host, shows("Could not reach the store. (response code: 3)"));
    host.tap("OK");

    // the store's answer to a purchase comes back to the list of books
    Activity books = host.top();
    assertEquals(MainActivity.class, books.getClass());
    String purchase = "{\"orderId\":\"GPA.7\",\"packageName\":\"com.quanetix.android.ubapl\"," +
        "\"productId\":\"ubapl.full_access\",\"purchaseState\":0,\"purchaseToken\":\"tok7\"}";
    shadowOf(books).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
        .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
    syncedWithThePurchasersAccount(host, AppSettings.getInstance(host.app).getProperty("lastsync"));
    assertEquals(MainActivity.class, host.top().getClass());
  }

  /** the server's verification gives the purchaser's account, whose books are synced */
  private void syncedWithThePurchasersAccount(AppHost host, final String firstSync) {
    until(host, new Condition() {
      public boolean holds(AppHost host) {
        return !firstSync.equals(AppSettings.getInstance(host.app).getProperty("lastsync"));
      }
    });
    AppSettings settings = AppSettings.getInstance(host.app);
    assertTrue(server.accounts.isKey(settings.getCustomerKey(host.app)));
    assertFalse("QK0001".equals(settings.getCustomerKey(host.app)));
    assertEquals(3, settings.getPreviewStatus());
  }

  @Test
  public void anItemBoughtBeforeIsRestoredFromTheBooksRows() throws Exception {
    // the store has the purchase (made on another device): buying it again restores it
    IInAppBillingService.Stub.setPurchase("{\"orderId\":\"GPA.8\",\"packageName\":\"com.quanetix.android.ubapl\"," +
        "\"productId\":\"ubapl.full_access\",\"purchaseState\":0,\"purchaseToken\":\"tok8\"}", "c2lnbmVk");
    try {
      AppHost host = AppHost.device(server, "customer_key=QK0001", "login_method=pre").launch();
      host.tap("Cardiology Notes");
      until(host, shows("Unlock all books"));
      String firstSync = AppSettings.getInstance(host.app).getProperty("lastsync");
      host.tap("Unlock all books");
      syncedWithThePurchasersAccount(host, firstSync);
    } finally {
      IInAppBillingService.Stub.setPurchase(null, null);
    }
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void medlineDrawerItemsDoWhatTheyName() throws Exception {
    AppHost host = AppHost.device(server, "inventory_id=medl", "creator_id=medl", "customer_key=QK0001").launch();
    assertEquals(MedlineActivity.class, host.top().getClass());
    // the user swipes the drawer open
    DrawerLayout drawer = (DrawerLayout) host.top().findViewById(R.id.drawer_layout);
    drawer.openDrawer(Gravity.START);
    for (int frame = 0; frame < 50 && !drawer.isDrawerOpen(Gravity.START); frame++) {
      drawer.computeScroll();
      host.waitFor(20);
    }
    String screen = host.screen();
    assertTrue(screen, screen.contains("* QUANETIX REFERENCE\n* Get Support\n* Give Feedback\n* Rate This App\n" +
        "* QUANETIX\n* About Us\n* More Apps\n"));

    host.tap("Get Support");
    Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Quanetix Reference Android support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    host.tap("Rate This App");
    assertEquals("market://details?id=com.quanetix.android.ubapl", host.outside.get(host.outside.size() - 1).getDataString());
    host.tap("More Apps");
    assertTrue(host.outside.get(host.outside.size() - 1).getDataString().startsWith("market://search?c=apps&q=pub:"));
    assertTrue(host.tap("About Us").screen().contains("Quanetix Reference Build 6.4"));
  }

  private String contentSum(String key) {
    return NetHelper.readUrl(null, server.getBaseUrl() + "apis/keysum?ck=" + key + "&pl=an");
  }

  @Test
  public void updateContentSyncsWhenTheSumChangedElseSaysUpToDate() throws Exception {
    // the app with one book opens it after its first sync
    AppHost host = AppHost.device(server, "customer_key=QK0003").launch();
    assertEquals(IndexActivity.class, host.top().getClass());
    AppSettings settings = AppSettings.getInstance(host.app);
    String firstSync = settings.getProperty("lastsync");

    host.menu(MenuAction.update_content.ordinal());
    until(host, new Condition() {
      public boolean holds(AppHost host) {
        return AppSettings.getInstance(host.app).getSyncKeysum() != null;
      }
    });
    assertEquals(contentSum("QK0003"), settings.getSyncKeysum());
    assertTrue(Long.parseLong(settings.getProperty("lastsync")) > Long.parseLong(firstSync));
    assertEquals(IndexActivity.class, host.top().getClass());

    String lastSync = settings.getProperty("lastsync");
    Condition upToDate = toast("Content is up to date.");
    host.menu(MenuAction.update_content.ordinal());
    until(host, upToDate);
    assertEquals(lastSync, settings.getProperty("lastsync"));
  }

  @Test
  public void startUpPromptOffersTheUpdate() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    // a month later the publisher has changed the books
    AppSettings settings = AppSettings.getInstance(host.app);
    settings.setProperty("lastsync", "" + (System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
    settings.save(host.app);
    FileOutputStream out = new FileOutputStream(UBActivity.getProfileDir(host.app) + "profilefile", true);
    out.write("Old Book|199|3\n".getBytes());
    out.close();

    host.launch();
    assertTrue(host.screen().contains("A new update is available.\nNot Now\nUpdate"));
    host.tap("Not Now");
    assertFalse(host.screen().contains("A new update is available."));

    host.launch().tap("Update");
    until(host, new Condition() {
      public boolean holds(AppHost host) {
        return Long.parseLong(AppSettings.getInstance(host.app).getProperty("lastsync")) > System.currentTimeMillis() - 60000;
      }
    });
    assertFalse(Profile.needsSync((UBActivity) host.top()));
  }

  private static final String RATE = "If you enjoy using Quanetix Reference, please take a moment to rate it.";

  @Test
  public void ratingDialogOnTheTenthOpening() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001", "rating_open_ctr=9").launch();
    assertFalse(host.screen().contains(RATE));
    assertTrue(host.launch().screen().contains(RATE));

    // a touch on the support line that the dialog's scrolling takes away mails no one
    View support = host.windows().get(host.windows().size() - 1).findViewById(R.id.bottom_ll);
    int opened = host.outside.size();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
      MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
      support.dispatchTouchEvent(event);
      event.recycle();
    }
    assertEquals(opened, host.settle().outside.size());
    host.tap("Contact support");
    Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("support@app-vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    host.tap("Remind Me Later");
    assertFalse(host.screen().contains(RATE));
    AppSettings settings = AppSettings.getInstance(host.app);
    assertEquals("1", settings.getProperty("rating_open_ctr"));

    // nine openings later
    settings.setProperty("rating_open_ctr", "10");
    host.launch().tap("No, Thanks");
    assertEquals("true", settings.getProperty("rating_done"));
    assertFalse(host.launch().screen().contains(RATE));

    settings.setProperty("rating_done", "false");
    settings.setProperty("rating_open_ctr", "10");
    host.launch().tap("Rate Now");
    assertEquals("market://details?id=com.quanetix.android.ubapl",
        host.outside.get(host.outside.size() - 1).getDataString());
    assertEquals("true", stored(host).getProperty("rating_done"));
  }

  @Test
  public void inHouseSettingsAreShownAndSaved() throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.menu(MenuAction.ubandroid_options.ordinal());
    String screen = host.screen();
    assertTrue(screen, screen.contains("login_method\n[up]\npartner_id\n[1]\ninventory_id\n[ub]"));
    host.type("http://127.0.0.1", server.getBaseUrl().replaceAll("/$", "")).type("up", "pre");
    host.tap("bypass_central_sign_in").tap("OK");

    Properties properties = stored(host);
    assertEquals(server.getBaseUrl(), properties.getProperty("base_url"));
    assertEquals("pre", properties.getProperty("login_method"));
    assertEquals("true", properties.getProperty("bypass_central_sign_in"));
    assertEquals("false", properties.getProperty("force_phone_mode"));
    // the next start asks for a customer key instead of a user name
    assertTrue(host.launch().screen().contains("Customer key"));
  }

  @Test
  public void testScreenRunsTheSyncPipeline() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001");
    host.start(new Intent(host.app, TestActivity.class));
    host.tap("Sync");
    File dir = new File(UBActivity.getBaseDataDir(host.app));
    until(host, exists(new File(dir, "z_Drug Guide_" + AppSettings.getCreatorId(host.app) + ".pdb")));
    for (String file : new String[]{"res.db", "versions.db", "101.db"}) {
      assertTrue(file, new File(dir, file).exists());
    }
    host.tap("Web view");
    ViewGroup content = (ViewGroup) host.top().findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof WebView);
  }
}
