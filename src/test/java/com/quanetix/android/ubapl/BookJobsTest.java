package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.catalog.CategoryItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PublisherServer;

/**
 * The book screens' jobs (issue 5), each from the app's start: sign in, the first sync, then the
 * main screen, with the server stand-in's sample books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** demo gets every book (the main screen lists them), solo only Cardiology Notes */
  private AppHost signIn(String user, String password) throws Exception {
    AppHost host = AppHost.device(server).launch();
    return host.type("username", user).type("password", password).tap("Sign in");
  }

  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** the topic view of the screen on top */
  private static WebView topicView(AppHost host) {
    return find(host.top().getWindow().getDecorView(), WebView.class);
  }

  /** the HTML the topic view was last given */
  private static String topic(AppHost host) {
    return shadowOf(topicView(host)).getLastLoadDataWithBaseURL().data;
  }

  /** the titles of the options menu's visible items */
  private static String menu(AppHost host) {
    android.view.Menu menu = shadowOf(host.top()).getOptionsMenu();
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).isVisible()) titles.append(menu.getItem(i).getTitle()).append('|');
    }
    return titles.toString();
  }

  private static Intent lastOutside(AppHost host) {
    return host.outside.get(host.outside.size() - 1);
  }

  @Test
  public void opensTheOnlyBookAtItsRootIndex() throws Exception {
    AppHost host = signIn("solo", "solo123");
    assertEquals(IndexActivity.class, host.top().getClass());
    assertEquals("Cardiology Notes", ((UBActivity) host.top()).getSupportActionBar().getTitle());
    String screen = host.screen();
    assertTrue(screen, screen.contains("* \n* Favorites\n* Conditions\n* Procedures\n* Drug Index\n* History\n* Notes\n"));
    // the banner row shows the book's icon
    ListView index = (ListView) host.top().findViewById(R.id.index_node_lv);
    View banner = index.getAdapter().getView(0, null, index).findViewById(R.id.banner_fl);
    assertNotNull(((ImageView) ((ViewGroup) banner).getChildAt(0)).getDrawable());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void opensABookOnATabletWithItsFirstTopic() throws Exception {
    AppHost host = signIn("demo", "demo123");
    host.tap("Cardiology Notes");
    assertEquals(IndexAndRecActivity.class, host.top().getClass());
    String screen = host.screen();
    assertTrue(screen, screen.contains("* Conditions\n* Procedures\n* Drug Index\n"));
    assertTrue(topic(host).contains("An irregular, often rapid heart rhythm."));

    // a topic picked in the index shows beside it; back and forward between the two
    host.tap("Conditions").tap("Heart Failure");
    assertTrue(topic(host).contains("The heart cannot pump enough blood"));
    host.menu(R.id.back_button);
    assertTrue(topic(host).contains("An irregular, often rapid heart rhythm."));
    host.menu(R.id.forward_button);
    assertTrue(topic(host).contains("The heart cannot pump enough blood"));
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void tabletPaneShowsHeadingsRelatedTopicsAndGlimpses() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes");
    host.tap("Contents").tap("Overview").tap("Symptoms");
    assertEquals("ap:1001-2#page2", shadowOf(topicView(host)).getLastLoadDataWithBaseURL().baseUrl);
    host.tap("Related").tap("Warfarin");
    assertTrue(topic(host).contains("Start 5 mg daily"));
    // a link of a pdb topic back to the first book
    host.link("atrial fibrillation");
    assertTrue(topic(host).contains("An irregular, often rapid heart rhythm."));
    ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("", "Aspirin"));
    host.settle().tap("Drug Guide: Aspirin");
    assertTrue(topic(host).contains("75-100 mg once a day."));
    assertEquals(1, host.windows().size());
  }

  @Test
  @Config(qualifiers = "xlarge-port")
  public void portraitTabletIndexLiesOverTheTopic() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes");
    View shade = host.top().findViewById(R.id.record_black);
    assertEquals(View.VISIBLE, shade.getVisibility());
    host.tap("Conditions").tap("Heart Failure");
    // the index slides away from the topic picked
    assertEquals(View.GONE, shade.getVisibility());
    assertEquals(View.GONE, ((ViewGroup) host.top().findViewById(R.id.index_layout)).getChildAt(0).getVisibility());
    assertTrue(topic(host).contains("The heart cannot pump enough blood"));
    host.menu(android.R.id.home);
    assertEquals(View.VISIBLE, shade.getVisibility());
    assertTrue(host.screen().contains("* Atrial Fibrillation\n* Heart Failure\n* Hypertension\n"));
  }

  private static void swipeRight(ListView list) {
    long t = SystemClock.uptimeMillis();
    float[][] moves = {{10, 0}, {150, 20}, {300, 40}};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < 3; i++) {
      MotionEvent event = MotionEvent.obtain(t, t + (long) moves[i][1], actions[i], moves[i][0], 100, 0);
      list.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  private static ListView shownList(AppHost host) {
    ViewFlipper flipper = find(host.top().getWindow().getDecorView(), ViewFlipper.class);
    return find(flipper.getCurrentView(), ListView.class);
  }

  @Test
  public void drillsDownThroughFoldersAndBack() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes");
    host.tap("Conditions");
    assertTrue(host.screen().contains("* Atrial Fibrillation\n* Heart Failure\n* Hypertension\n"));
    host.back();
    assertTrue(host.screen().contains("* Conditions\n"));
    host.tap("Procedures");
    assertTrue(host.screen().contains("* ECG Basics\n* Cardioversion\n"));
    host.menu(android.R.id.home);
    assertTrue(host.screen().contains("* Conditions\n"));
    host.tap("Conditions");
    swipeRight(shownList(host));
    host.settle();
    assertTrue(host.screen().contains("* Conditions\n"));
    assertEquals("Cardiology Notes", ((UBActivity) host.top()).getSupportActionBar().getTitle());
    // the back key at the root leaves the book
    host.back();
    assertEquals(MainActivity.class, host.top().getClass());
  }

  @Test
  public void jumpsToAPrefixInASortedList() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Drug Index");
    ListView list = shownList(host);
    assertEquals(64, list.getCount());
    host.type("Jump to", "dig");
    assertEquals(40, list.getSelectedItemPosition());
    assertEquals("Digoxin capsules", ((CategoryItem) list.getItemAtPosition(40)).getName());
    // no entry starts so: the field keeps what led somewhere
    host.type("dig", "digx");
    assertTrue(host.screen().contains("[dig]"));
  }

  @Test
  public void opensATopicAndGoesBackAndForward() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Conditions").tap("Atrial Fibrillation");
    assertEquals(RecordActivity.class, host.top().getClass());
    assertTrue(topic(host).contains("An irregular, often rapid heart rhythm."));
    // a link to a topic of the other book (the pdb route)
    host.link("Warfarin");
    String warfarin = topic(host);
    assertTrue(warfarin, warfarin.contains("Start 5 mg daily"));
    assertEquals("Warfarin", ((UBActivity) host.top()).getSupportActionBar().getTitle());
    host.back();
    assertTrue(topic(host).contains("An irregular, often rapid heart rhythm."));
    host.back();
    assertEquals(IndexActivity.class, host.top().getClass());
  }

  @Test
  public void showsHeadingsAndRelatedTopics() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Conditions").tap("Atrial Fibrillation");
    host.tap("Contents");
    String screen = host.screen();
    assertTrue(screen, screen.contains("Atrial Fibrillation\n* Overview\n* Treatment\n"));
    host.tap("Overview");
    screen = host.screen();
    assertTrue(screen, screen.contains("Overview\n* Overview\n* Symptoms\n"));
    host.tap("Symptoms");
    assertEquals("ap:1001-2#page2", shadowOf(topicView(host)).getLastLoadDataWithBaseURL().baseUrl);

    host.tap("Related");
    screen = host.screen();
    assertTrue(screen, screen.contains("* Apixaban\n* Warfarin\n"));
    host.tap("Apixaban");
    assertTrue(topic(host).contains("Lower the dose in kidney disease."));
  }

  @Test
  public void linksInATopicGoWhereTheyPoint() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Procedures").tap("Cardioversion");
    host.link("mail this topic");
    Intent mail = lastOutside(host).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Cardioversion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("A topic of Cardiology Notes", mail.getStringExtra(Intent.EXTRA_TEXT));
    host.link("call the help line");
    assertEquals(Intent.ACTION_DIAL, lastOutside(host).getAction());
    assertEquals("tel:+15550100", lastOutside(host).getDataString());
    host.link("the guidelines");
    assertEquals(Intent.ACTION_VIEW, lastOutside(host).getAction());
    assertEquals("http://www.medref.example/guidelines", lastOutside(host).getDataString());
    assertEquals(RecordActivity.class, host.top().getClass());

    // copied text: a glimpse of the index entries it names, one of which opens
    ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("", "Aspirin,"));
    String screen = host.settle().screen();
    assertTrue(screen, screen.contains("Aspirin,\nDrug Guide: Aspirin\n"));
    host.tap("Drug Guide: Aspirin");
    assertTrue(topic(host).contains("75-100 mg once a day."));
    // a text no index names shows as it is
    clipboard.setPrimaryClip(ClipData.newPlainText("", "a timed shock"));
    screen = host.settle().screen();
    assertTrue(screen, screen.contains("--- dialog ---\na timed shock\n"));
    // a cleared clipboard glimpses nothing
    clipboard.clearPrimaryClip();
    assertEquals(screen, host.settle().screen());
  }

  @Test
  public void findsOnThePageAndExportsTheTopic() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Conditions").tap("Hypertension");
    assertTrue(menu(host).contains("Save Topic|"));
    assertTrue(menu(host).contains("Find on Page|"));
    File export = new File(Environment.getExternalStorageDirectory(), "content.html");
    host.menu(R.id.action_write_record);
    assertTrue(new String(Files.readAllBytes(export.toPath()), "UTF-8").contains("Blood pressure persistently at or above"));
    export.delete();
    // find on page (the find bar is the web view's own); the record screen saves the topic as well
    host.menu(MenuAction.find_on_page.ordinal());
    assertTrue(export.exists());
  }

  @Test
  public void asksTheCmeQuestionsOfABook() throws Exception {
    AppHost host = signIn("demo", "demo123").tap("Cardiology Notes").tap("Conditions").tap("Heart Failure");
    assertTrue(menu(host).contains("CME Questions|"));
    host.menu(MenuAction.survey.ordinal());
    WebView form = find(host.windows().get(host.windows().size() - 1), WebView.class);
    String html = shadowOf(form).getLastLoadData().data;
    assertTrue(html, html.contains("<form action=\"http://www.medref.example/cme/answer\">"));
    shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "http://www.medref.example/cme/answer?q1=b");
    host.settle();
    assertTrue(lastOutside(host).getDataString().startsWith("http://www.medref.example/cme/answer?q1=b&id=0&source=ui&entry="));
    assertEquals(1, host.windows().size());
  }
}
