package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.quanetix.android.ubapl.notes.Note;
import com.quanetix.android.ubapl.notes.NoteColor;
import com.quanetix.android.ubapl.notes.NotesActivity;
import com.quanetix.android.ubapl.notes.NotesDatabase;
import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PublisherServer;

/**
 * The user's lists (issue 7): favorites, history and notes of topics, and their sync with the
 * server stand-in, each from the screen where the user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private static AppHost openTopic(AppHost host, String folder, String topic) {
    return host.tap(folder).tap(topic);
  }

  @Test
  public void favoritesAreAddedListedOpenedRemovedAndCleared() throws Exception {
    AppHost host = SearchJobsTest.signedIn(server, "demo", "demo123").tap("Cardiology Notes");
    openTopic(host, "Conditions", "Heart Failure").tap("Add to Favorites").tap("Add to Favorites");
    assertTrue(host.screen().contains("(toast: Saved)"));
    host.back().tap("Hypertension").tap("Add to Favorites").back().back().back();

    // the favorites row of the main screen: the lists' panel, newest first
    host.tap("Favorites");
    assertEquals(IndexAndRecActivity.class, host.top().getClass());
    assertTrue(host.screen(), host.screen().contains("View All\n* Hypertension\n* Heart Failure\n"));
    host.tap("View All");
    assertEquals(FavoritesActivity.class, host.top().getClass());
    assertTrue(host.screen().contains("* Hypertension\n* Heart Failure\n"));
    host.tap("Heart Failure");
    assertEquals(RecordActivity.class, host.top().getClass());
    assertEquals("Heart Failure", SearchJobsTest.title(host));

    host.back().longPress("Hypertension");
    assertTrue(host.screen().contains("Remove from favorites?"));
    host.tap("OK");
    assertTrue(host.screen(), host.screen().endsWith("* Heart Failure\nQuanetix Reference\n"));

    host.menu(MenuAction.clear_favorites.ordinal());
    assertFalse(host.screen().contains("Heart Failure"));
  }

  @Test
  public void historyListsTopicsOpenedOnceEachOpensOneAndClears() throws Exception {
    // the app with one book: its index has the favorites, history and notes rows
    AppHost host = SearchJobsTest.signedIn(server, "solo", "solo123");
    openTopic(host, "Conditions", "Heart Failure").back().tap("Hypertension").back().tap("Heart Failure").back().back();

    host.tap("History");
    assertTrue(host.screen(), host.screen().contains("Clear History\n* Heart Failure\n* Hypertension\nCardiology Notes"));
    host.tap("Hypertension");
    assertEquals("Hypertension", SearchJobsTest.title(host));

    host.back().tap("Clear History");
    assertFalse(host.screen().contains("* Hypertension"));
    assertFalse(host.screen().contains("* Heart Failure"));
  }

  @Test
  public void aNoteIsAddedEditedListedOpenedAndDeleted() throws Exception {
    AppHost host = SearchJobsTest.signedIn(server, "demo", "demo123").tap("Cardiology Notes");
    openTopic(host, "Conditions", "Heart Failure").tap("Notes");
    host.type("", "Check potassium").tap("#bt_notes_green").tap("#bt_notes_save");

    host.tap("Notes");
    EditText text = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_notes);
    assertEquals("Check potassium", text.getText().toString());
    assertEquals(host.app.getResources().getColor(R.color.notes_green), ((ColorDrawable) text.getBackground()).getColor());
    host.type("Check", "Check potassium and sodium").tap("#bt_notes_yellow").tap("#bt_notes_save");
    Vector<Note> notes = new NotesDatabase(host.app).getNotesSince(host.app, 0);
    assertEquals(1, notes.size());
    assertEquals("Check potassium and sodium", notes.get(0).getText());
    assertEquals(NoteColor.yellow, notes.get(0).getColor());

    // the notes list: the lists' panel, its notes tab, all of them
    host.back().back().back().tap("Favorites").tap("#notes_header_ll").tap("View All");
    assertEquals(NotesActivity.class, host.top().getClass());
    assertTrue(host.screen().contains("* Heart Failure\n"));
    host.tap("Heart Failure");
    assertEquals("Heart Failure", SearchJobsTest.title(host));

    host.back().longPress("Heart Failure").tap("#bt_notes_delete");
    assertFalse(host.screen().contains("Heart Failure"));
    assertEquals(0, new NotesDatabase(host.app).getNotesSince(host.app, 0).size());
  }

  // what the server tells another device of the same account that has nothing yet
  private JSONObject otherDevice(String cmd, String kind, String item) throws Exception {
    List<NameValuePair> form = new ArrayList<NameValuePair>();
    form.add(new BasicNameValuePair("cmd", cmd));
    form.add(new BasicNameValuePair("clid", "other-device"));
    form.add(new BasicNameValuePair("ck", "QK0001"));
    form.add(new BasicNameValuePair("subcmd", "sync"));
    if (item != null) form.add(new BasicNameValuePair(kind, item));
    return new JSONObject(NetHelper.postForm(server.getBaseUrl() + "apis", form));
  }

  @Test
  public void favoritesAndNotesSyncBothWays() throws Exception {
    AppHost host = SearchJobsTest.signedIn(server, "demo", "demo123");
    // another device of the account has a favorite and a note
    otherDevice("favapi", "fav", "FTD-101-1003-0-all|2024-05-01 10:00:00|Hypertension");
    otherDevice("notesapi", "note", "{\"type\":\"FTD\",\"code\":1001,\"catname\":\"Cardiology Notes\","
        + "\"title\":\"Atrial Fibrillation\",\"text\":\"Anticoagulate\",\"color\":\"pink\",\"date\":\"2024-05-01 10:00:00\"}");

    // a favorite and a note added here are sent, and the other device's come back
    host.tap("Cardiology Notes");
    openTopic(host, "Conditions", "Heart Failure").tap("Add to Favorites").tap("Notes");
    host.type("", "Check potassium").tap("#bt_notes_save").back().back().back();
    host.tap("Favorites");
    assertTrue(host.screen(), host.screen().contains("* Heart Failure\n* Hypertension\n"));
    host.tap("#notes_header_ll");
    assertTrue(host.screen(), host.screen().contains("* Heart Failure\n* Atrial Fibrillation\n"));
    String toOther = otherDevice("favapi", null, null).toString() + otherDevice("notesapi", null, null);
    assertTrue(toOther, toOther.contains("\"title\":\"Heart Failure\""));
    assertTrue(toOther, toOther.contains("Check potassium"));

    // what the other device removes goes here too, what is removed here goes there
    otherDevice("favapi", "unfav", "FTD-101-1002-0-all|2024-05-02 10:00:00|Heart Failure");
    otherDevice("notesapi", "unnote", "{\"type\":\"FTD\",\"code\":1001,\"catname\":\"Cardiology Notes\","
        + "\"title\":\"Atrial Fibrillation\",\"text\":\"Anticoagulate\",\"color\":\"pink\",\"date\":\"2024-05-01 10:00:00\"}");
    host.tap("#favs_header_ll").longPress("Hypertension").tap("OK");
    host.tap("#notes_header_ll").longPress("Heart Failure").tap("#bt_notes_delete");
    assertTrue(new FavoritesStore(host.app).getAll(host.app).isEmpty());
    assertTrue(new NotesDatabase(host.app).getNotesSince(host.app, 0).isEmpty());
    String removed = otherDevice("favapi", null, null).getJSONObject("favorites_sync").getJSONObject("unfavorites").toString()
        + otherDevice("notesapi", null, null).getJSONObject("notes_sync").getJSONObject("unnotes");
    assertTrue(removed, removed.contains("\"code\":1003"));
    assertTrue(removed, removed.contains("Check potassium"));
  }
}
