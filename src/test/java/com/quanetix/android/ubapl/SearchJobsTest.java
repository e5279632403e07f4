package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;

import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.view.SearchView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/**
 * The search (issue 7): from a book's menu, from the widget by voice, and from a topic, over the
 * sample books of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** the app signed in as the demo user (two books) after its first sync, on the main screen */
  static AppHost signedIn(PublisherServer server, String user, String password) throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.type("username", user).type("password", password).tap("Sign in");
    return host;
  }

  // what follows the search field and button: the filter button, the results
  private static String results(AppHost host) {
    String screen = host.screen();
    return screen.substring(screen.indexOf("Search\n") + 7);
  }

  // the title in the action bar
  static String title(AppHost host) {
    return ((UBActivity) host.top()).getSupportActionBar().getTitle().toString();
  }

  @Test
  public void searchFromABookFindsTopicsOfEveryBookFiltersAndOpensOne() throws Exception {
    AppHost host = signedIn(server, "demo", "demo123").tap("Cardiology Notes");
    host.menu(R.id.action_search);
    assertEquals(SearchActivity.class, host.top().getClass());

    host.type("", "ar");
    String all = results(host);
    // words starting with it first, then inside a word, from both books
    assertTrue(all, all.contains("* Heart Failure | Conditions\n"));
    assertTrue(all, all.contains("* Warfarin\n"));

    host.tap("All").tap("Drug Guide").back();
    String filtered = results(host);
    assertTrue(filtered, filtered.startsWith("Drug Guide\n"));
    assertTrue(filtered, filtered.contains("* Warfarin\n"));
    assertFalse(filtered, filtered.contains("Heart Failure"));

    host.type("", "zz");
    assertTrue(host.screen().contains("No results for \"zz\""));
    // the search button finds nothing to open either
    host.tap("Search");
    assertEquals(SearchActivity.class, host.top().getClass());
    assertTrue(host.screen().contains("No results for \"zz\""));

    host.type("", "ar").tap("Warfarin");
    assertEquals(RecordActivity.class, host.top().getClass());
    assertEquals("Warfarin", title(host));

    // the search button opens the exact match straight away
    host.back().type("", "Apixaban").tap("Search");
    assertEquals(RecordActivity.class, host.top().getClass());
    assertEquals("Apixaban", title(host));

    // a search view made with a text to open opens its first result as well
    Activity search = host.back().top();
    final ArrayList<Object> opened = new ArrayList<Object>();
    new SearchView(search, (LinearLayout) search.getLayoutInflater().inflate(R.layout.search_view_ll, null),
        new LinearLayout(search), "Warfarin", new Handler(msg -> opened.add(msg.obj)), true);
    host.settle();
    assertEquals("Warfarin", ((CategoryItem) opened.get(0)).getName());
  }

  @Test
  public void voiceSearchFromTheWidgetOpensWhatWasSaid() throws Exception {
    AppHost host = signedIn(server, "demo", "demo123");
    // the device has a speech recognizer
    ResolveInfo recognizer = new ResolveInfo();
    recognizer.activityInfo = new ActivityInfo();
    recognizer.activityInfo.packageName = "com.example.speech";
    recognizer.activityInfo.name = "Recognizer";
    shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

    Intent heard = new Intent();
    ArrayList<String> words = new ArrayList<String>();
    words.add("war");
    words.add("wore");
    heard.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words);

    // on the search screen of a book the words go into the search field
    host.tap("Cardiology Notes").menu(R.id.action_search).tap("#voice_search_ib");
    Intent listening = host.outside.get(host.outside.size() - 1);
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.getAction());
    host.answer(listening, Activity.RESULT_OK, heard);
    assertTrue(host.screen().contains("[war]\n"));
    assertTrue(results(host).contains("* Warfarin\n"));

    // the widget listens at once and opens the best match
    Intent widget = new Intent(host.app, MainActivity.class);
    widget.setAction(ExtraKey.widget_search.name());
    host.start(widget);
    assertEquals(SearchActivity.class, host.top().getClass());
    words.set(0, "hypertension");
    host.answer(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK, heard);
    assertEquals(RecordActivity.class, host.top().getClass());
    assertEquals("Hypertension", title(host));
  }

  @Test
  public void searchFromATopicShowsTheFoundTopicInIt() throws Exception {
    AppHost host = signedIn(server, "demo", "demo123").tap("Cardiology Notes").tap("Conditions").tap("Heart Failure");
    Activity topic = host.top();
    host.menu(R.id.action_search).type("", "lisin").tap("Lisinopril");
    assertEquals(topic, host.top());
    assertEquals("Lisinopril", title(host));
  }
}
