package com.quanetix.android.ubapl.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.quanetix.android.ubapl.AppHost;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.script.ScriptCache;
import com.quanetix.android.ubapl.utility.NetHelper;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbHeader;
import com.quanetix.android.ubapl.utility.PdbRecord;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/**
 * The rules the sync rests on: the profile's answers, the category bookkeeping, resources, sqlite dbs, keeps,
 * journal headers, the last sync time, the service's end.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
  private PublisherServer server;
  private Application app;
  private String base;
  private String dir;

  @Before
  public void device() throws Exception {
    server = PublisherServer.start();
    app = AppHost.device(server).app;
    base = server.getBaseUrl();
    dir = UBActivity.buildStoragePath("ubapl", "QNTX");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void theProfileAnswerIsReadAsOkBadKeyEmptyOrRedirect() {
    UBActivity activity = Robolectric.buildActivity(UBActivity.class).create().get();
    Profile ok = new Profile(activity, base, "QK0003", true, null);
    assertEquals(SyncStatus.OK, ok.getStatus());
    assertTrue(ok.getOkResponse(), ok.getOkResponse().matches("OK\n1\nCardiology Notes\\|101\\|\\d+\\|1\\|1\n0\n"));
    Profile unknown = new Profile(activity, base, "QK0999", true, null);
    assertEquals(SyncStatus.BAD_KEY, unknown.getStatus());
    assertEquals("The customer key is not valid.", Profile.getErrorMessage(activity, unknown.getStatus(), unknown.getResponse()));
    assertEquals(SyncStatus.ZERO_LENGTH_RESPONSE, new Profile(activity, "http://127.0.0.1:1/", "QK0003", true, null).getStatus());
    Profile redirect = new Profile(activity, base, "QK0003", true, "http://www.medref.example/renew");
    assertEquals(SyncStatus.REDIRECT, redirect.getStatus());
    assertEquals("http://www.medref.example/renew", redirect.getRedirectUrl());
  }

  @Test
  public void theDataStoreFetchesNewOrChangedCategoriesAndDropsTheUnlisted() {
    String profile = "OK\n1\nCardiology Notes|101|5|1|1\n0\n";
    DataStore first = load(profile);
    assertEquals(1, first.getStepCount());
    assertTrue(first.sync(null, base, "QK0003"));
    assertTrue(new File(dir, "z_Cardiology Notes_QNTX.pdb").exists());
    assertEquals(0, load(profile).getStepCount());
    assertEquals(1, load(profile.replace("|5|1|1", "|5|2|1")).getStepCount());
    // lines that do not parse are skipped; a journal names its category, which is fetched
    DataStore odd = load("OK\n2\nBroken|x|1\nCardiology Notes|101|5|1|1\n1\n"
        + "Heart Journal Weekly|501|HJW002.edm|Journal Watch|HJW002|none|0\n");
    assertEquals(1, odd.getStepCount());
    // a category no longer in the profile is removed with its files
    DataStore none = load("OK\n0\n0\n");
    assertTrue(none.sync(null, base, "QK0003"));
    assertFalse(new File(dir, "z_Cardiology Notes_QNTX.pdb").exists());
    assertEquals(1, load(profile).getStepCount());
  }

  private DataStore load(String profile) {
    DataStore store = new DataStore(app, "ubapl", "QNTX", app.getPackageName());
    assertTrue(store.isReady());
    Profile.loadCatsAndJournals(profile, store, "ubapl", "QNTX");
    return store;
  }

  @Test
  public void resourcesAreFetchedOnceAndStaleOnesRemoved() {
    ResourceSyncer syncer = new ResourceSyncer(app, "ubapl", base, "QK0001", "QNTX", "1", false);
    assertTrue(syncer.updateResources(null));
    SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "res.db", null, 0);
    // the book's CDR resource in the db, its icon and images in the external db that its EXR names
    assertEquals("2001-0", text(db, "SELECT blob FROM resources WHERE type='CDR' AND extra='Drug Guide'"));
    assertEquals("pics_0310", text(db, "SELECT dbname FROM resources WHERE type='ICI' AND extra='Drug Guide'"));
    ContentValues stale = new ContentValues();
    stale.put("id", 77);
    stale.put("type", "OLD");
    stale.put("version", 1);
    stale.put("extra", "Gone Book");
    db.insert("resources", null, stale);
    db.execSQL("UPDATE resources SET version=0, blob=NULL WHERE type='CDR' AND extra='Drug Guide'");
    db.close();

    assertTrue(syncer.updateResources(null));
    db = SQLiteDatabase.openDatabase(dir + "res.db", null, 0);
    assertNull(text(db, "SELECT type FROM resources WHERE id=77"));
    assertEquals("2001-0", text(db, "SELECT blob FROM resources WHERE type='CDR' AND extra='Drug Guide'"));
    assertEquals("1", text(db, "SELECT count(*) FROM resources WHERE type='ICI' AND extra='Drug Guide'"));
    // cancelled while the external db's records are written: its own record is not kept, so the
    // next sync fetches it again
    db.execSQL("UPDATE resources SET version=0 WHERE type='EXR' AND extra='pics_0310'");
    db.close();
    SyncProgressReporter cancelling = new SyncProgressReporter() {
      @Override
      public void setText(String text) {
        super.setText(text);
        if (text.startsWith(app.getString(R.string.writing_component))) requestCancel();
      }
    };
    syncer.updateResources(cancelling);
    db = SQLiteDatabase.openDatabase(dir + "res.db", null, 0);
    assertEquals("0", text(db, "SELECT count(*) FROM resources WHERE type='EXR' AND extra='pics_0310'"));
    db.close();
    assertFalse(new ResourceSyncer(app, "ubapl", base, "QK0999", "QNTX", "1", false).updateResources(null));
    // no answer at all from the server
    assertFalse(new ResourceSyncer(app, "ubapl", "http://127.0.0.1:1/", "QK0001", "QNTX", "1", false).updateResources(null));
  }

  @Test
  public void sqliteDbsAreFetchedWhenMissingOrOfAnotherVersion() {
    assertTrue(new SqliteDbSyncer(base, "ubapl", "QK0001", "QNTX").sync(null));
    assertEquals("101.db", SqliteDbSyncer.findVersionEntry(101, "ubapl", "QNTX").getDbFileName());
    File book = new File(dir, "101.db");
    long fetched = book.length();
    assertTrue(fetched > 0);
    SQLiteDatabase versions = SQLiteDatabase.openDatabase(dir + "versions.db", null, 0);
    versions.execSQL("UPDATE versions SET version='0' WHERE extra='101'");
    versions.close();
    book.delete();
    assertTrue(new SqliteDbSyncer(base, "ubapl", "QK0001", "QNTX").sync(null));
    assertEquals("1", SqliteDbSyncer.findVersionEntry(101, "ubapl", "QNTX").getVersion());
    assertEquals(fetched, book.length());
    assertFalse(new SqliteDbSyncer(base, "ubapl", "QK0999", "QNTX").sync(null));
  }

  @Test
  public void keepsStayQueuedUntilTheServerTakesThem() {
    KeepQueue queue = new KeepQueue();
    queue.enqueue(app, new SyncMessage("http:/card?title=AF&message=m", 7, "dev1", "1001"), false);
    queue.enqueue(app, new SyncMessage("http:/card?title=HF&message=m", 7, "dev1", "1002"), false);
    queue.sendKeeps(app, base, "QK0999", "1");
    assertEquals("2", text(app, "SELECT count(*) FROM KEEP_TABLE"));
    queue.sendKeeps(app, base, "QK0001", "1");
    assertEquals("0", text(app, "SELECT count(*) FROM KEEP_TABLE"));
  }

  @Test
  public void aDownloadKeepsWhatFollowsTheSizeAndFailsWhenTheServerIsGone() throws Exception {
    HttpServer small = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    small.createContext("/", exchange -> {
      byte[] body = "5|hello".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    small.start();
    String url = "http://127.0.0.1:" + small.getAddress().getPort() + "/f";
    File file = new File(app.getFilesDir(), "small.pdb");
    FileOutputStream out = new FileOutputStream(file);
    assertTrue(NetHelper.readBinaryUrlToFile(out, url, null, "", true));
    out.close();
    assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
    small.stop(0);
    out = new FileOutputStream(file);
    assertFalse(NetHelper.readBinaryUrlToFile(out, url, null, "", true));
    out.close();
  }

  @Test
  public void aPdbDatabaseIsSavedInItsFolderAndReadBack() throws Exception {
    String folder = app.getFilesDir() + "/pdbs";
    PdbDatabase db = new PdbDatabase("notes", folder, "QNTX", false, 0, app.getPackageName());
    db.addRecord(new PdbRecord("first".getBytes()));
    db.addRecord(new PdbRecord("second".getBytes()));
    assertTrue(db.save());
    File file = new File(folder, "notes.pdb");
    assertTrue(file.exists());
    PdbDatabase read = new PdbDatabase("notes", folder, "QNTX", false, 0, app.getPackageName());
    assertTrue(read.isValid());
    assertEquals("second", new String(read.readRecord(1).getData()));
    assertTrue(db.save("copy"));
    PdbHeader header = new PdbHeader();
    assertTrue(header.readHeader(new DataInputStream(new FileInputStream(new File(folder, "copy.pdb")))));
    assertEquals("notes", header.getName());
    // a file cut short within its record table is not valid
    RandomAccessFile cut = new RandomAccessFile(file, "rw");
    cut.setLength(82);
    cut.close();
    assertFalse(new PdbDatabase("notes", folder, "QNTX", false, 0, app.getPackageName()).isValid());
  }

  @Test
  public void aScriptOfADbNotSyncedHasAPathToo() {
    assertEquals(app.getFilesDir() + "/js/999-calc", new ScriptCache(app, "999", "calc").getScriptPath());
  }

  @Test
  public void aJournalHeaderReadsBackAsWritten() {
    byte[] header = new SyncJournal("ubapl", "Heart Journal Weekly", "Weekly", "501", "Journal Watch", "HJW002",
        "none", "0", "QNTX").toBytes();
    SyncJournal read = new SyncJournal(header, "ubapl", "QNTX");
    assertEquals("Journal Watch", read.getCategory());
    assertArrayEquals(header, read.toBytes());
    // a type 1 journal's header carries its one record
    byte[] single = new SyncJournal("ubapl", "Drug Alerts", "Alerts", "502", "Journal Watch", "DAL001",
        "none", "0", "QNTX").toBytes();
    byte[] withRecord = Arrays.copyOf(single, single.length + 12);
    System.arraycopy("one alert ok".getBytes(), 0, withRecord, single.length, 12);
    assertArrayEquals(withRecord, new SyncJournal(withRecord, "ubapl", "QNTX").toBytes());
  }

  @Test
  public void theLastSyncIsTheTimeGiven() {
    FavoritesLastSync.getInstance(app).recordSync(1000L);
    assertEquals(1000L, FavoritesLastSync.getInstance(app).getLastSyncTime());
  }

  @Test
  public void aServiceThatIsGoneEndsTheClientsSyncAsFailed() {
    final Message[] heard = new Message[1];
    Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
      heard[0] = Message.obtain(msg);
      return true;
    }));
    SyncServiceConnection connection = new SyncServiceConnection(client, null, "ubapl", base);
    connection.onServiceConnected(null, new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    connection.onServiceDisconnected(null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, heard[0].what);
    assertTrue(heard[0].arg1 != 0);
  }

  private static String text(Context context, String query) {
    SQLiteDatabase db = context.openOrCreateDatabase("keep.db", Context.MODE_PRIVATE, null);
    String result = text(db, query);
    db.close();
    return result;
  }

  private static String text(SQLiteDatabase db, String query) {
    Cursor c = db.rawQuery(query, null);
    String result = c.moveToFirst() ? (c.getType(0) == Cursor.FIELD_TYPE_BLOB ? new String(c.getBlob(0)) : c.getString(0)) : null;
    c.close();
    return result;
  }
}
