package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetix.android.ubapl.licensing.LicenseChecker;
import com.quanetix.android.ubapl.notes.Note;
import com.quanetix.android.ubapl.notes.NotesDatabase;
import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.sync.KeepQueue;
import com.quanetix.android.ubapl.sync.SyncMessage;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/** The start, sign-in and sync jobs, each from where the user starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** A device whose app signed in as demo (key QK0001) and synced, on the main screen. */
  private AppHost synced() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    return host;
  }

  @Test
  public void firstStartSignsInSyncsAndListsTheBooks() throws Exception {
    AppHost host = AppHost.device(server).launch();
    assertTrue(host.screen(), host.screen().contains("Sign in:"));
    host.type("username", "demo").type("password", "demo123").tap("Sign in");

    String screen = host.screen();
    assertEquals(screen, MainActivity.class, host.top().getClass());
    assertTrue(screen, screen.contains("* Cardiology Notes") && screen.contains("* Drug Guide"));
    assertTrue("the first sync brought notes", screen.contains("* Notes"));
    // the sqlite book's icon comes from its db, the pdb book's from the external resource db
    assertEquals(48, iconWidth(host, "Cardiology Notes"));
    assertEquals(48, iconWidth(host, "Drug Guide"));
    AppSettings settings = AppSettings.getInstance(host.app);
    assertEquals("QK0001", settings.getCustomerKey(host.app));
    assertEquals("true", settings.getProperty("donesyncing"));
    assertEquals(UBActivity.getBuildVersion(host.app), settings.getProperty("buildstring"));
    String dir = UBActivity.getBaseDataDir(host.app);
    for (String file : new String[]{"res.db", "versions.db", "101.db", "i_Drug Guide_QNTX.pdb", "z_Drug Guide_QNTX.pdb",
        "pics_0310_QNTX.pdb"}) {
      assertTrue(file, new File(dir, file).length() > 0);
    }
  }

  @Test
  public void anAccountWithOneBookGoesStraightIntoIt() throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.type("username", "solo").type("password", "solo123").tap("Sign in");
    assertEquals(host.screen(), IndexActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("Conditions"));
    host.back();
    assertNull("leaving the only book leaves the app", host.top());
  }

  @Test
  public void aWrongPasswordShowsTheServersAnswerInTheForm() throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.type("username", "demo").type("password", "demo12").tap("Sign in");
    assertEquals(SyncActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("Wrong user name or password."));
    assertNull(AppSettings.getInstance(host.app).getProperty("customer_key"));
  }

  @Test
  public void theCustomerKeyFormTakesAKnownKeyOnly() throws Exception {
    AppHost host = AppHost.device(server, "login_method=key").launch();
    host.type("Customer key", "QK0042").tap("OK");
    assertTrue(host.screen(), host.screen().contains("Unknown customer key."));
    host.type("QK0042", "QK0002").tap("OK");
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("* Drug Guide"));
  }

  @Test
  public void registrationMakesAnAccountAndSyncs() throws Exception {
    AppHost host = AppHost.device(server, "login_method=reg").launch();
    host.type("First name", "Ann").type("Last name", "Lee").type("Email", "ann@example.com");
    host.tap("Nurse").tap("Critical Care").tap("Register");
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("* Cardiology Notes"));
  }

  @Test
  public void registrationSendsNoSpecialtyOfAnEarlierProfession() throws Exception {
    AppHost host = AppHost.device(server, "login_method=reg").launch();
    host.type("First name", "Ann").type("Last name", "Lee").type("Email", "ann@example.com");
    host.tap("Nurse").tap("Critical Care").tap("Student");
    // the form as the server gets it
    final String[] sent = new String[1];
    HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    recorder.createContext("/", exchange -> {
      sent[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
      byte[] answer = "{\"status\":0,\"message\":\"Recorded.\"}".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    recorder.start();
    AppSettings.getInstance(host.app).setProperty("base_url", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
    host.tap("Register");
    recorder.stop(0);
    assertTrue(sent[0], sent[0].contains("profession=student"));
    assertFalse(sent[0], sent[0].contains("critical_care"));
  }

  @Test
  public void skippingTheOptionalRegistrationSyncsWithAnAnonymousKey() throws Exception {
    AppHost host = AppHost.device(server, "login_method=rego").launch();
    host.tap("Skip");
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    assertTrue(server.accounts.isKey(AppSettings.getInstance(host.app).getCustomerKey(host.app)));
  }

  @Test
  public void withoutANetworkTheNoConnectionDialogShows() throws Exception {
    AppHost host = AppHost.device(server);
    shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    host.launch();
    assertTrue(host.screen(), host.screen().contains("No network connection."));
    host.tap("OK");
    assertNull(host.top());
  }

  @Test
  public void retryAsksTheServerAgainAndExitLeaves() throws Exception {
    AppHost host = AppHost.device(server, "customer_key=QK0999").launch();
    assertTrue(host.screen(), host.screen().contains("The customer key is not valid."));
    host.tap("Retry");
    assertEquals(SyncActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("The customer key is not valid."));
    host.tap("Exit");
    assertNull(host.top());
  }

  @Test
  public void stopEndsTheRunningSync() throws Exception {
    final AppHost host = AppHost.device(server, "customer_key=QK0001");
    // run until the service has reported its steps, then press Stop
    host.startUntil(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()),
        new Callable<Boolean>() {
          public Boolean call() {
            return host.top() instanceof SyncActivity && ((SyncActivity) host.top()).totalSteps > 1;
          }
        });
    host.tap("Stop");
    assertNull(host.top());
    assertFalse("true".equals(AppSettings.getInstance(host.app).getProperty("donesyncing")));
  }

  @Test
  public void updateContentInABookSyncsAgainUntilUpToDate() throws Exception {
    AppHost host = synced();
    host.tap("Cardiology Notes").menu(MenuAction.update_content.ordinal());
    // the book passes sync_start up to the main screen, which syncs and keeps the new key sum
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    assertNotNull(AppSettings.getInstance(host.app).getSyncKeysum());
    host.tap("Cardiology Notes").menu(MenuAction.update_content.ordinal());
    String screen = host.screen();
    assertEquals(screen, IndexActivity.class, host.top().getClass());
    assertTrue(screen, screen.contains("(toast: Content is up to date.)"));
  }

  @Test
  public void aSyncNotificationSyncsAgain() throws Exception {
    AppHost host = synced();
    AppSettings settings = AppSettings.getInstance(host.app);
    settings.setProperty("lastsync", "1");
    host.start(new Intent(host.app, NotifActivity.class).setAction(NotifAction.SYNC.name()));
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    assertFalse(settings.isDoASync());
    assertFalse("1".equals(settings.getProperty("lastsync")));
  }

  @Test
  public void aRefusedLicenceShowsTheLicenceDialog() throws Exception {
    AppHost host = AppHost.device(server).launch();
    // builds whose flags ask for it ("lvl") create the checker; the licence server refuses
    SyncActivity sync = (SyncActivity) host.top();
    sync.licenseChecker = new LicenseChecker(sync, new SyncFinishListener(sync));
    sync.retrySync();
    host.settle();
    assertTrue(host.screen(), host.screen().contains("not licensed"));
    host.tap("Exit");
    assertNull(host.top());
  }

  @Test
  public void eachSyncSendsKeepsStatsFavoritesAndNotesAndTakesTheOtherDevicesOnes() throws Exception {
    AppHost host = synced();
    Context app = host.app;
    // another device of the same account syncs a favorite and a note of its own
    post("favapi", "fav", "FTD-102-2003-0-all|2024-05-01 08:00:00|Metoprolol");
    Note other = new Note(2004, "Drug Guide", "Lisinopril");
    other.setText("cough?");
    post("notesapi", "note", other.getID());
    // this one: a keep, a book view, a favorite, a note
    new KeepQueue().enqueue(app, new SyncMessage("http:/card?title=AF&message=m", 7, "dev1", "1001"), false);
    host.tap("Cardiology Notes").tap("Conditions").tap("Atrial Fibrillation").back().back();
    assertEquals(1, rows(app, "stats.db", "CATEGORY_REC_COUNT_TABLE"));
    Record topic = Record.createRecord(app, "ap:1001", null, null);
    topic.loadContent(app);   // favorited from the topic's view, where it is loaded
    new FavoritesStore(app).addRecord(topic);
    Note note = new Note(1002, "Cardiology Notes", "Heart Failure");
    note.setText("weigh daily");
    new NotesDatabase(app).addNote(note, false);

    host.start(new Intent(app, SyncActivity.class));
    assertEquals(0, rows(app, "keep.db", "KEEP_TABLE"));
    assertEquals(0, rows(app, "stats.db", "CATEGORY_REC_COUNT_TABLE"));
    assertTrue(new FavoritesStore(app).contains(app, Record.createRecord(app, "ap:2003", null, null)));
    assertTrue(new NotesDatabase(app).noteExists(other));
    // ours reached the server: the other device gets them on its next sync
    String favorites = post("favapi");
    assertTrue(favorites, favorites.contains("\"code\":1001"));
    String notes = post("notesapi");
    assertTrue(notes, notes.contains("weigh daily"));
  }

  // a sync of the other device (clid tablet2) of demo's account, sending the name=value given
  private String post(String cmd, String... nameValue) {
    ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
    values.add(new BasicNameValuePair("cmd", cmd));
    values.add(new BasicNameValuePair("ck", "QK0001"));
    values.add(new BasicNameValuePair("clid", "tablet2"));
    values.add(new BasicNameValuePair("subcmd", "sync"));
    if (nameValue.length > 0) values.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
    return NetHelper.postForm(server.getBaseUrl() + "apis", values);
  }

  private static int rows(Context context, String db, String table) {
    SQLiteDatabase database = context.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
    Cursor c = database.rawQuery("SELECT * FROM " + table, null);
    int count = c.getCount();
    c.close();
    database.close();
    return count;
  }

  // the width of the icon on the main screen's row of the book
  private static int iconWidth(AppHost host, String name) {
    AdapterView<?> list = find(host.top().getWindow().getDecorView(), AdapterView.class);
    Adapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      TextView text = find(row, TextView.class);
      if (text != null && text.getText().toString().equals(name)) {
        return ((BitmapDrawable) find(row, ImageView.class).getDrawable()).getBitmap().getWidth();
      }
    }
    return -1;
  }

  @SuppressWarnings("unchecked")
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return (T) view;
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
