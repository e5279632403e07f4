package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanetix.android.ubapl.cardbox.Deck;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/**
 * The flashcard jobs (issue 9) from the app's start: sign in, sync, tap the flashcard book on the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashcardJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private AppHost openFlashcards() throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.type("username", "demo").type("password", "demo123").tap("Sign in");
    return host.tap("Flashcards");
  }

  private static View view(AppHost host, int id) {
    List<View> windows = host.windows();
    for (int i = windows.size() - 1; i >= 0; i--) {
      View view = windows.get(i).findViewById(id);
      if (view != null) return view;
    }
    throw new AssertionError("no view " + id + " on\n" + host.screen());
  }

  private static List<String> deckTitles(AppHost host) {
    Adapter adapter = ((ListView) view(host, R.id.decks_lv)).getAdapter();
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) titles.add(((Deck) adapter.getItem(i)).getName());
    return titles;
  }

  private static String page(AppHost host, int webViewId) {
    return shadowOf((WebView) view(host, webViewId)).getLastLoadDataWithBaseURL().data;
  }

  private static boolean shows(AppHost host, int id) {
    View view = view(host, id);
    for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
      if (view.getVisibility() != View.VISIBLE) return false;
    }
    return true;
  }

  private static AppHost press(AppHost host, int id) {
    view(host, id).performClick();
    return host.settle();
  }

  private static void touch(View view, MotionEvent... events) {
    for (MotionEvent event : events) {
      shadowOf(view).getOnTouchListener().onTouch(view, event);
      event.recycle();
    }
  }

  private static AppHost doubleTap(AppHost host, int id) {
    long t = SystemClock.uptimeMillis();
    View view = view(host, id);
    touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0),
        MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0),
        MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0),
        MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    return host.settle();
  }

  private static AppHost fling(AppHost host, int id, int dx) {
    long t = SystemClock.uptimeMillis();
    View view = view(host, id);
    touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0),
        MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0),
        MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    return host.settle();
  }

  private static int compartment(AppHost host, int cardId) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(host.app) + "cardbox.db", null,
        SQLiteDatabase.OPEN_READONLY);
    Cursor c = db.rawQuery("select compartment from cardboxes where flashcard_id=" + cardId, null);
    int compartment = c.moveToFirst() ? c.getInt(0) : -1;
    c.close();
    db.close();
    return compartment;
  }

  /** a change the user's copy of the decks might hold: the book's deck db on the device */
  private static void changeDecks(AppHost host, String sql, Object... args) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(host.app) + "Flashcards.db", null,
        SQLiteDatabase.OPEN_READWRITE);
    db.execSQL(sql, args);
    db.close();
  }

  private static String score(AppHost host) {
    return ((TextView) view(host, R.id.deck_progress_tv)).getText().toString();
  }

  @Test
  public void deckListSortsByTitleCreatorOrProgressAndKeepsTheChoice() throws Exception {
    AppHost host = openFlashcards();
    assertTrue(host.screen(), host.screen().contains("* Cardiac Drugs | 0.0% complete | Dr. Ada Lee"));
    assertEquals("[Cardiac Drugs, ECG Basics]", deckTitles(host).toString());
    host.tap("Creator");
    assertEquals("[ECG Basics, Cardiac Drugs]", deckTitles(host).toString());

    // some progress in Cardiac Drugs puts it after ECG Basics by progress
    host.tap("Cardiac Drugs");
    press(host, R.id.grasp_got_it_right_b).back();
    assertTrue(host.screen(), host.screen().contains("* Cardiac Drugs | 16.7% complete | Dr. Ada Lee"));
    host.tap("Progress");
    assertEquals("[ECG Basics, Cardiac Drugs]", deckTitles(host).toString());

    host.back().tap("Flashcards");
    assertTrue(((RadioButton) view(host, R.id.sort_by_percent_complete_b)).isChecked());
    assertEquals("[ECG Basics, Cardiac Drugs]", deckTitles(host).toString());
  }

  @Test
  public void studyADeckToTheEndAndReset() throws Exception {
    AppHost host = openFlashcards().tap("ECG Basics");
    assertEquals("(0.0%)", score(host));
    assertTrue(page(host, R.id.flash_card_question_web_view).contains("How long is a normal PR interval?"));

    // the answer by button, hidden by a double tap, shown again by a double tap
    press(host, R.id.grasp_rotate_b);
    assertTrue(page(host, R.id.flash_card_answer_web_view).contains("120 to 200 ms."));
    assertTrue(shows(host, R.id.flash_card_answer_layout));
    assertFalse(shows(host, R.id.flash_card_question_layout));
    doubleTap(host, R.id.flash_card_answer_web_view);
    assertTrue(shows(host, R.id.flash_card_question_layout));
    doubleTap(host, R.id.flash_card_question_web_view);
    assertTrue(shows(host, R.id.flash_card_answer_layout));

    // right by a fling to the right: the card goes to the next compartment, the next card comes
    fling(host, R.id.flash_card_answer_web_view, 400);
    assertEquals(1, compartment(host, 21));
    assertEquals("(50.0%)", score(host));
    assertTrue(page(host, R.id.flash_card_question_web_view).contains("data:image/jpeg;base64,"));

    // wrong by button: back to the first compartment
    press(host, R.id.grasp_got_it_wrong_b);
    assertEquals(0, compartment(host, 22));
    // wrong by a fling to the left
    fling(host, R.id.flash_card_question_web_view, -400);
    assertEquals(0, compartment(host, 22));
    assertEquals("(50.0%)", score(host));

    // the last compartment full: done
    press(host, R.id.grasp_got_it_right_b);
    assertEquals("(100.0%)", score(host));
    assertTrue(shows(host, R.id.grasp_done_studying_ll));
    assertFalse(shows(host, R.id.deck_study_view_rl));

    host.tap("Reset");
    assertEquals(-1, compartment(host, 22));
    assertTrue(shows(host, R.id.deck_study_view_rl));
    assertTrue(page(host, R.id.flash_card_question_web_view).contains("How long is a normal PR interval?"));
  }

  @Test
  public void deckInfoShowsTheDeckAndResetsItsProgressAfterConfirming() throws Exception {
    AppHost host = openFlashcards().tap("Cardiac Drugs");
    press(host, R.id.grasp_got_it_right_b);
    host.tap("Cardiac Drugs");
    String info = host.screen();
    for (String shown : new String[] {"Dr. Ada Lee", "3 cards", "The drugs of the cardiology notes.",
        "16.7% complete", "0/1", "1/1", "0/3"}) {
      assertTrue(info, info.contains(shown + "\n"));
    }
    host.tap("Reset");
    assertTrue(host.screen(), host.screen().contains("Reset the progress of this deck?"));
    host.tap("Cancel");
    assertEquals(1, compartment(host, 11));
    host.tap("Reset").tap("Reset");
    assertTrue(host.screen(), host.screen().contains("0.0% complete\n"));
    // the study screen shows the reset deck, its cards back in the first compartment; the next answer counts
    assertEquals(0, compartment(host, 11));
    host.back();
    assertEquals("(0.0%)", score(host));
    press(host, R.id.grasp_got_it_right_b);
    assertEquals("(16.7%)", score(host));
    assertEquals(1, compartment(host, 11));
  }

  @Test
  public void aDeckWithoutCardsSaysSoAndShowsItsInfo() throws Exception {
    AppHost host = openFlashcards();
    changeDecks(host, "delete from flashcards where deck_id=2");
    host.tap("ECG Basics");
    assertTrue(host.screen(), host.screen().contains("This deck has no cards."));
    host.tap("OK").tap("ECG Basics");
    assertTrue(host.screen(), host.screen().contains("0 cards\n"));
  }

  @Test
  public void aUbLinkQuestionShowsItsTopicAndAnAnswerWhoseTopicFailsSaysSo() throws Exception {
    AppHost host = openFlashcards();
    // card 11: the question is the Drug Guide's Aspirin, the answer a page that topic does not have
    String link = "application/ub-link";
    changeDecks(host, "update flashcards_data set type=?, data=? where id=111", link, "l:102:2005-0".getBytes());
    changeDecks(host, "update flashcards_data set type=?, data=? where id=112", link, "l:102:2005-1".getBytes());
    host.tap("Cardiac Drugs");
    assertTrue(page(host, R.id.flash_card_question_web_view).contains("75-100 mg once a day."));
    press(host, R.id.grasp_rotate_b);
    assertTrue(page(host, R.id.flash_card_answer_web_view).contains("Error processing HTML"));
  }

  @Test
  public void answerLinksOpenTheirTopicAndAUbLinkAnswerShowsTheLinkedTopic() throws Exception {
    AppHost host = openFlashcards().tap("Cardiac Drugs");
    press(host, R.id.grasp_rotate_b);
    host.link("Warfarin");
    assertEquals("RecordActivity", host.top().getClass().getSimpleName());
    assertTrue(host.screen(), host.screen().contains("Warfarin"));
    host.back();

    // card 13 comes after two rights for each of cards 11 and 12
    for (int i = 0; i < 4; i++) press(host, R.id.grasp_got_it_right_b);
    assertTrue(page(host, R.id.flash_card_question_web_view).contains("What is atrial fibrillation?"));
    press(host, R.id.grasp_rotate_b);
    assertTrue(shows(host, R.id.flash_card_answer_layout));
    assertTrue(host.screen(), host.screen().contains("Atrial Fibrillation\n"));
    assertTrue(page(host, R.id.flash_card_answer_web_view).contains("An irregular, often rapid heart rhythm."));
    // the answer goes to the topic's first page (#page0): the page stays on the screen
    assertTrue(host.screen(), host.screen().contains("[web] An irregular, often rapid heart rhythm."));
  }

  @Test
  public void decksAddedOrRemovedOnThePartnerPageComeWithTheUpdate() throws Exception {
    AppHost host = openFlashcards();
    host.tap("Add/Remove Decks");
    WebView web = (WebView) view(host, R.id.wv);
    String url = shadowOf(web).getLastLoadedUrl();
    assertEquals(server.getBaseUrl() + "decks?id=QK0001", url);

    // the user taps "remove" beside ECG Basics: the page loads the link
    String remove = url + "&remove=2";
    assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, remove));
    InputStream in = new URL(remove).openStream();
    String page = new String(in.readAllBytes(), "UTF-8");
    in.close();
    assertTrue(page, page.contains("ECG Basics <a href=\"decks?id=QK0001&add=2\">add</a>"));

    host.back();
    for (int i = 0; i < 50 && deckTitles(host).size() != 1; i++) host.settle();
    assertEquals("[Cardiac Drugs]", deckTitles(host).toString());
    assertFalse(host.screen().contains("ECG Basics"));
  }
}
