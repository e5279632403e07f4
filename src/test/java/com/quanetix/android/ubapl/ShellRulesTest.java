package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;

import com.quanetix.android.ubapl.data.ResourceColumn;
import com.quanetix.android.ubapl.drawer.NavDrawer;
import com.quanetix.android.ubapl.drawer.NavItem;
import com.quanetix.android.ubapl.sync.Profile;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PublisherServer;

/** The rules the shell's jobs rest on: update check and prompt, rating, drawer items, password check. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
  private PublisherServer server;
  private final ArrayList<Message> answers = new ArrayList<Message>();
  private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      answers.add(Message.obtain(msg));
      return true;
    }
  });

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** an in-house screen that is not the main one, on a device with the given settings */
  private AppHost testScreen(String... settings) throws Exception {
    AppHost host = AppHost.device(server, settings);
    return host.start(new Intent(host.app, TestActivity.class));
  }

  private static void awaitToast(AppHost host, String text) {
    long deadline = System.currentTimeMillis() + 20000;
    while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) host.settle();
    assertEquals(text, ShadowToast.getTextOfLatestToast());
  }

  private static void awaitAnswer(AppHost host, ArrayList<?> list, int before) {
    long deadline = System.currentTimeMillis() + 20000;
    while (list.size() == before && System.currentTimeMillis() < deadline) host.settle();
  }

  @Test
  public void updateCheckComparesTheContentSum() throws Exception {
    String sum = NetHelper.readUrl(null, server.getBaseUrl() + "apis/keysum?ck=QK0001&pl=an");
    AppHost host = testScreen("customer_key=QK0001", "sync_keysum=" + sum);
    UBActivity activity = (UBActivity) host.top();
    activity.checkUpdate(false, handler);
    awaitAnswer(host, answers, 0);
    assertEquals("Content is up to date.", ShadowToast.getTextOfLatestToast());

    // another sum, only asked: the update dialog
    AppSettings.getInstance(activity).setSyncKeysum("0ld", activity);
    activity.checkUpdate(true, handler);
    awaitAnswer(host, answers, 1);
    String screen = host.screen();
    assertTrue(screen, screen.contains("An update is available.\nCancel\nUpdate"));

    // another sum: it is kept for the sync, which a screen other than the main one asks for
    host.back();
    activity.checkUpdate(false, handler);
    awaitAnswer(host, answers, 2);
    assertEquals(sum, AppSettings.getInstance(activity).getNewSyncKeysum());
    assertTrue(activity.isFinishing());
    assertEquals(ExtraKey.sync_start.name(),
        shadowOf(activity).getResultIntent().getStringExtra(ExtraKey.sync_start.name()));
  }

  @Test
  public void startUpPromptOnlyWhenTheProfileHasChanged() throws Exception {
    long now = System.currentTimeMillis();
    AppHost host = testScreen("customer_key=QK0001", "buildstring=6.4", "lastsync=" + now);
    UBActivity activity = (UBActivity) host.top();
    AppSettings settings = AppSettings.getInstance(activity);
    assertFalse(Profile.needsSync(activity));   // never synced: no cached profile

    new Profile(activity, server.getBaseUrl(), "QK0001", false, null).saveProfile(activity);
    settings.setProperty("buildstring", "6.3");
    assertFalse(Profile.needsSync(activity));   // another build, the same profile

    FileOutputStream out = new FileOutputStream(UBActivity.getProfileDir(activity) + "profilefile", true);
    out.write("Old Book|199|3\n".getBytes());
    out.close();
    assertTrue(Profile.needsSync(activity));    // another build, another profile

    settings.setProperty("buildstring", "6.4");
    settings.setProperty("lastsync", "" + (now - 31L * 24 * 60 * 60 * 1000));
    assertTrue(Profile.needsSync(activity));    // a month since the last sync, another profile

    server.stop();
    settings.setProperty("lastsync", "" + now);
    assertFalse(Profile.needsSync(activity));   // recent, this build: the server is not asked
  }

  private static boolean ratingShown(AppHost host) {
    UBActivity main = (UBActivity) host.stack.get(0).controller.get();
    return main.currentDialog != null && main.currentDialog.isShowing() &&
        main.currentDialog.findViewById(R.id.rate_now_b) != null;
  }

  @Test
  public void ratingDialogOnTheTenthOpeningUnlessDoneOrInPreview() throws Exception {
    AppHost host = AppHost.device(server, "rating_open_ctr=5").launch();
    assertFalse(ratingShown(host));
    assertEquals("6", AppSettings.getInstance(host.app).getProperty("rating_open_ctr"));
    host = AppHost.device(server, "rating_open_ctr=10", "rating_done=true").launch();
    assertFalse(ratingShown(host));
    host = AppHost.device(server, "rating_open_ctr=10", "login_method=pre").launch();
    assertFalse(ratingShown(host));
    host = AppHost.device(server, "rating_open_ctr=10", "login_method=pre", "preview_status=3").launch();
    assertTrue(ratingShown(host));
  }

  private static ArrayList<String> drawerItems(UBActivity activity) {
    NavDrawer drawer = new NavDrawer(activity);
    ListView list = new ListView(activity);
    DrawerLayout layout = new DrawerLayout(activity);
    layout.addView(list, new DrawerLayout.LayoutParams(200, -1, Gravity.START));
    drawer.setUp(activity, layout, list);
    ArrayList<String> titles = new ArrayList<String>();
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      titles.add(((NavItem) drawer.getAdapter().getItem(i)).getTitle());
    }
    return titles;
  }

  @Test
  public void drawerItemsDependOnTheCreator() throws Exception {
    UBActivity activity = (UBActivity) testScreen().top();
    assertEquals("[QUANETIX REFERENCE, Update Content, Get Support, Give Feedback, Rate This App, " +
        "QUANETIX, About Us, More Apps]", drawerItems(activity).toString());
    activity = (UBActivity) testScreen("creator_id=medl").top();
    assertFalse(drawerItems(activity).contains("Update Content"));
    activity = (UBActivity) testScreen("creator_id=ubub").top();
    assertTrue(drawerItems(activity).contains("Manage Content"));
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void webPageOnATabletIsADialogAndNeedsANetwork() throws Exception {
    String sum = NetHelper.readUrl(null, server.getBaseUrl() + "apis/keysum?ck=QK0001&pl=an");
    AppHost host = testScreen("customer_key=QK0001", "sync_keysum=" + sum);
    UBActivity activity = (UBActivity) host.top();
    activity.openUrl("http://www.medref.example/hjw");
    host.settle();
    Dialog page = ShadowDialog.getLatestDialog();
    assertTrue(page.isShowing());
    assertEquals("http://www.medref.example/hjw",
        shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    // closing the page checks for new content
    page.dismiss();
    awaitToast(host, "Content is up to date.");

    ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(network).setActiveNetworkInfo(null);
    activity.openUrl("http://www.medref.example/hjw");
    assertTrue(host.settle().screen().contains(activity.getString(R.string.no_connection_msg)));
  }

  @Test
  public void backInTheForegroundTheBookCountIsReadAgain() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();   // two books
    Field flag = UBActivity.class.getDeclaredField("singleSourceFlag");
    flag.setAccessible(true);
    ActivityController<?> books = host.stack.get(0).controller;
    flag.setInt(null, 1);   // as counted before the second book came
    books.pause().stop().restart().resume();
    assertEquals(0, flag.getInt(null));

    // the screen is off: nothing is read
    flag.setInt(null, 1);
    shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    books.pause().stop().restart().resume();
    assertEquals(1, flag.getInt(null));
  }

  private static byte[] keyEntry(String password, String layer) throws Exception {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
    return cipher.doFinal(layer.getBytes("UTF-8"));
  }

  @Test
  public void passwordCheckAcceptsOnlyThePasswordOfTheKeyResource() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    // the books have no key resource: nothing to check
    assertTrue(UBActivity.verifyPassword(host.app, "guess", "pro"));

    ContentValues key = new ContentValues();
    key.put(ResourceColumn.id.name(), 2);
    key.put(ResourceColumn.type.name(), "KEY");
    key.put(ResourceColumn.version.name(), 1);
    key.put(ResourceColumn.blob.name(), keyEntry("s3cret", "pro"));
    SQLiteDatabase db = SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(host.app) + "res.db", null,
        SQLiteDatabase.OPEN_READWRITE);
    db.insert("resources", null, key);
    db.close();
    assertTrue(UBActivity.verifyPassword(host.app, "s3cret", "PRO"));
    assertFalse(UBActivity.verifyPassword(host.app, "s3cret", "basic"));
    assertFalse(UBActivity.verifyPassword(host.app, "guess", "pro"));
  }
}
