package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.quanetix.android.ubapl.adapters.CategoryAdapterWithEmpty;
import com.quanetix.android.ubapl.catalog.CatalogIndex;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.notes.Note;
import com.quanetix.android.ubapl.notes.NoteColor;
import com.quanetix.android.ubapl.notes.NoteEditView;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.UnfavoritedStore;
import com.quanetix.android.ubapl.sync.FavoritesLastSync;
import com.quanetix.android.ubapl.sync.FavoritesSync;
import com.quanetix.android.ubapl.sync.SyncProgressReporter;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PublisherServer;

/**
 * The rules the search and the user's lists rest on: the index matches in their order, the notes
 * editor's limits, a note's server form, and the favorites sync keeping what the server did not take.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsRulesTest {

  private static ArrayList<String> names(ArrayList<CategoryItem> items) {
    ArrayList<String> names = new ArrayList<String>();
    for (CategoryItem item : items) names.add(item.getName());
    return names;
  }

  @Test
  public void indexMatchesComeExactThenPrefixThenWordThenInside() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "index.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE catind(rowid INTEGER PRIMARY KEY, parent_id INTEGER, text TEXT, code INTEGER,"
        + " page INTEGER, order_alpha INTEGER, sort_index INTEGER, image TEXT, a TEXT NOT NULL)");
    db.execSQL("INSERT INTO catind VALUES(1, -1, 'Topics', 0, 0, 1, 1, '', '')");
    String[] topics = {"Sweetheart", "Acute heart attack", "Heart Failure", "Heart"};
    for (int i = 0; i < topics.length; i++) {
      db.execSQL("INSERT INTO catind VALUES(" + (i + 2) + ", 1, '" + topics[i] + "', " + (10 + i) + ", 0, 1, " + (i + 1) + ", '', '')");
    }
    db.close();
    CatalogIndex index = new CatalogIndex(file.getPath(), 101);

    // asked for an exact match (the search button, voice): found, nothing else is looked for
    ArrayList<ArrayList<CategoryItem>> bins = new ArrayList<ArrayList<CategoryItem>>();
    assertEquals(-1, index.fillList(bins, "Heart", 20, true));
    assertEquals(1, bins.size());
    assertEquals("[Heart]", names(bins.get(0)).toString());

    // none: an empty first list, then starts, word starts, inside, each topic once
    bins.clear();
    assertEquals(4, index.fillList(bins, "heart", 20, true));
    assertEquals(4, bins.size());
    assertEquals("[[], [Heart Failure, Heart], [Acute heart attack], [Sweetheart]]",
        "[" + names(bins.get(0)) + ", " + names(bins.get(1)) + ", " + names(bins.get(2)) + ", " + names(bins.get(3)) + "]");

    // typing: no exact list; the first matches up to the limit
    bins.clear();
    assertEquals(2, index.fillList(bins, "heart", 2, false));
    assertEquals("[Heart Failure, Heart]", names(bins.get(0)).toString());
    assertTrue(bins.get(1).isEmpty() && bins.get(2).isEmpty());

    bins.clear();
    assertEquals(0, index.fillList(bins, "", 20, false));
    assertTrue(bins.isEmpty());
  }

  @Test
  public void noteEditorSavesOnlyATextWithinLimitsAndCancelKeepsTheColour() throws Exception {
    AppHost host = AppHost.device(null);
    host.start(new Intent(host.app, NotesActivity.class));
    UBActivity activity = (UBActivity) host.top();
    // with no books synced the main list is empty: no favorites or history rows either
    assertEquals(0, new CategoryAdapterWithEmpty(activity).getCount());

    final ArrayList<Message> answers = new ArrayList<Message>();
    Handler handler = new Handler(new Handler.Callback() {
      public boolean handleMessage(Message msg) {
        answers.add(Message.obtain(msg));
        return true;
      }
    });
    Note note = new Note(1002, "Cardiology Notes", "Heart Failure");
    note.setColor(NoteColor.green);
    NoteEditView editor = new NoteEditView(activity, handler, note);
    editor.showDialog(editor);
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText text = (EditText) dialog.findViewById(R.id.et_notes);

    text.setText("");
    dialog.findViewById(R.id.bt_notes_save).performClick();
    char[] tooLong = new char[451];
    java.util.Arrays.fill(tooLong, 'x');
    text.setText(new String(tooLong));
    dialog.findViewById(R.id.bt_notes_save).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(answers.isEmpty());
    assertTrue(dialog.isShowing());

    dialog.findViewById(R.id.bt_notes_yellow).performClick();
    assertEquals(NoteColor.yellow, note.getColor());
    dialog.findViewById(R.id.bt_notes_cancel).performClick();
    assertEquals(NoteColor.green, note.getColor());
    assertFalse(dialog.isShowing());

    text.setText(new String(tooLong, 0, 450));
    dialog.findViewById(R.id.bt_notes_save).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, answers.size());
    assertEquals(1, answers.get(0).what);
    assertEquals(450, note.getText().length());
  }

  @Test
  public void aNoteReadsItsServerFormAndRefusesABadDate() throws Exception {
    JSONObject json = new JSONObject("{\"type\":\"FTD\",\"code\":1001,\"catname\":\"Cardiology Notes\","
        + "\"title\":\"Atrial Fibrillation\",\"text\":\"Anticoagulate\",\"date\":\"2024-05-01 10:00:00\"}");
    Note note = Note.fromJson(json);
    assertEquals(NoteColor.pink, note.getColor());
    assertEquals(1714557600000L, note.getTime());
    note.setColor(NoteColor.yellow);
    Note again = Note.fromJson(new JSONObject(note.getID()));
    assertEquals(NoteColor.yellow, again.getColor());
    assertEquals("Anticoagulate", again.getText());
    assertEquals(note.getTime(), again.getTime());

    json.put("date", "yesterday");
    try {
      Note.fromJson(json);
      fail();
    } catch (ParseException e) {
      // NotesSyncer skips such a note
    }
  }

  private static Record topic(Context context, int code, String title) {
    return Record.createRecord(context, code + "-0", new ContentCategory("Cardiology Notes", 101, new byte[0]), title);
  }

  @Test
  public void removedFavoritesWaitUntilTheServerTakesThem() throws Exception {
    PublisherServer server = PublisherServer.start();
    try {
      // a key the server does not know: the removal stays for the next sync
      AppHost host = AppHost.device(server, "customer_key=QK9999");
      UnfavoritedStore.getInstance(host.app).addRecord(topic(host.app, 1003, "Hypertension"));
      host.settle();
      FavoritesSync.getInstance(host.app).syncFavorites(new SyncProgressReporter());
      ArrayList<String> waiting = UnfavoritedStore.getInstance(host.app).getUnfavoritesSince(0);
      assertEquals(1, waiting.size());
      assertTrue(waiting.get(0), waiting.get(0).startsWith("FTD-101-1003-0-all|"));
      assertTrue(waiting.get(0), waiting.get(0).endsWith("|Hypertension"));
      assertEquals(0, FavoritesLastSync.getInstance(host.app).getLastSyncTime());

      // the next start, signed in: sent, and the time of the sync kept
      host = AppHost.device(server, "customer_key=QK0001");
      FavoritesSync.getInstance(host.app).syncFavorites(new SyncProgressReporter());
      assertTrue(UnfavoritedStore.getInstance(host.app).getUnfavoritesSince(0).isEmpty());
      assertTrue(FavoritesLastSync.getInstance(host.app).getLastSyncTime() > 0);
    } finally {
      server.stop();
    }
  }
}
