package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PublisherServer;

/**
 * Drug interactions, journals and web books (issue 8) from the app's start: sign in, sync, tap the book on the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionsJournalsJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private AppHost open(String book) throws Exception {
    AppHost host = AppHost.device(server).launch();
    host.type("username", "demo").type("password", "demo123").tap("Sign in");
    return host.tap(book);
  }

  private static View view(AppHost host, int id) {
    List<View> windows = host.windows();
    for (int i = windows.size() - 1; i >= 0; i--) {
      View view = windows.get(i).findViewById(id);
      if (view != null) return view;
    }
    throw new AssertionError("no view " + id + " on\n" + host.screen());
  }

  /** the first list of the topmost window that has one */
  private static ListView list(AppHost host) {
    List<View> windows = host.windows();
    for (int i = windows.size() - 1; i >= 0; i--) {
      ListView list = list(windows.get(i));
      if (list != null) return list;
    }
    throw new AssertionError("no list on\n" + host.screen());
  }

  private static ListView list(View view) {
    if (view instanceof ListView) return (ListView) view;
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        ListView list = list(group.getChildAt(i));
        if (list != null) return list;
      }
    }
    return null;
  }

  /** the rows of the list after the line "from" of the screen */
  private static List<String> rows(AppHost host, String from) {
    List<String> rows = new ArrayList<String>();
    String screen = host.screen();
    for (String line : screen.substring(screen.indexOf(from)).split("\n")) {
      if (line.startsWith("* ")) rows.add(line.substring(2));
    }
    return rows;
  }

  @Test
  public void pickedDrugsShowTheirInteractionsByRankAndOpenTheirTopics() throws Exception {
    AppHost host = open("Drug Interactions");
    assertEquals("[Warfarin, Aspirin, Ibuprofen, Omeprazole, Aspirin + Omeprazole]", rows(host, "[").toString());
    host.tap("Warfarin").tap("Aspirin").tap("Ibuprofen").tap("Check interactions");
    List<String> found = rows(host, "[");
    assertEquals(3, found.size());
    String[][] expected = {{"Warfarin", "Aspirin", "Level 1"}, {"Warfarin", "Ibuprofen", "Level 2"},
        {"Aspirin", "Ibuprofen", "Level 3"}};
    for (int i = 0; i < 3; i++) {
      for (String part : expected[i]) assertTrue(found.get(i), found.get(i).contains(part));
    }

    host.tap(found.get(0).split(" \\| ")[0]);
    assertEquals("RecordActivity", host.top().getClass().getSimpleName());
    assertTrue(host.screen(), host.screen().contains("Warfarin and Aspirin"));
    host.back();
    assertEquals(found, rows(host, "["));
    host.back();
    assertTrue(host.screen(), host.screen().contains("Check interactions"));

    // the drugs stay picked; a combination stands for its drugs
    host.tap("Aspirin").tap("Aspirin + Omeprazole").tap("Check interactions");
    found = rows(host, "[");
    assertEquals(4, found.size());
    assertTrue(found.get(0), found.get(0).contains("Warfarin") && found.get(0).contains("Aspirin + Omeprazole")
        && found.get(0).endsWith("Level 1"));
    assertTrue(found.toString(), found.get(1).endsWith("Level 2") && found.get(2).endsWith("Level 2"));
    assertTrue(found.get(3), found.get(3).contains("Ibuprofen") && found.get(3).contains("Aspirin + Omeprazole")
        && found.get(3).endsWith("Level 3"));
  }

  @Test
  public void journalsShowTheirContentsArticlesAndOnlinePages() throws Exception {
    AppHost host = open("Journal Watch");
    ListView journals = list(host);
    Adapter adapter = journals.getAdapter();
    View banner = adapter.getView(0, null, journals);
    assertEquals(View.VISIBLE, banner.findViewById(R.id.banner_ll).getVisibility());
    assertTrue(((android.widget.FrameLayout) banner.findViewById(R.id.banner_fl)).getChildAt(0) instanceof ImageView);
    assertEquals("[, Heart Journal Weekly, Lung News Review]", rows(host, "[").toString());

    host.tap("Heart Journal Weekly");
    assertEquals("[Online | Rate or rhythm control in atrial fibrillation, Online | Beta blockers after myocardial "
        + "infarction, Online | Salt and blood pressure]", rows(host, "--- dialog ---").toString());
    host.tap("Salt and blood pressure");
    ListView toc = list(host);
    WebView text = (WebView) toc.getAdapter().getView(2, null, toc).findViewById(R.id.toc_entry_wv);
    assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Halving salt lowers systolic pressure by about 5 mmHg."));

    host.tap("Online");
    assertEquals("WebActivity", host.top().getClass().getSimpleName());
    assertEquals("http://www.medref.example/articles/7001", shadowOf((WebView) view(host, R.id.wv)).getLastLoadedUrl());
    host.back().back();
    assertEquals("IndexActivity", host.top().getClass().getSimpleName());

    // the user removes Heart Journal Weekly on the UAL page: back from it, the journals are fetched again and no
    // longer have it; adding it back brings it back
    assertTrue(shadowOf(host.top()).getOptionsMenu().findItem(R.id.action_add_remove_journal).isVisible());
    host.menu(R.id.action_add_remove_journal);
    assertEquals(server.getBaseUrl() + "journals?id=QK0001", shadowOf((WebView) view(host, R.id.wv)).getLastLoadedUrl());
    host.link("remove");
    assertTrue(host.page(host.webView()).contains("Heart Journal Weekly <a href=\"journals?id=QK0001&add=501\">add</a>"));
    host.back();
    assertEquals("IndexActivity", host.top().getClass().getSimpleName());
    assertTrue(journals.getAdapter() != adapter);
    assertEquals("[, Lung News Review]", rows(host, "[").toString());
    host.menu(R.id.action_add_remove_journal).link("add").back();
    assertEquals("[, Heart Journal Weekly, Lung News Review]", rows(host, "[").toString());
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void onATabletTheJournalsPageIsADialogAndClosingItFetchesTheJournals() throws Exception {
    AppHost host = open("Journal Watch");
    host.menu(R.id.action_add_remove_journal).link("remove").back();
    assertEquals("IndexAndRecActivity", host.top().getClass().getSimpleName());
    assertEquals("[, Lung News Review]", rows(host, "[").toString());
  }

  @Test
  public void aWebBookOpensItsPageOutsideTheApp() throws Exception {
    AppHost host = open("Practice Guidelines");
    assertEquals("MainActivity", host.top().getClass().getSimpleName());
    assertEquals("http://www.medref.example/guidelines",
        host.outside.get(host.outside.size() - 1).getDataString());
  }
}
