package com.quanetix.android.ubapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.quanetix.android.ubapl.adapters.ContentListAdapter;
import com.quanetix.android.ubapl.adapters.HistoryRecordList;
import com.quanetix.android.ubapl.catalog.CatalogIndex;
import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.catalog.NamedEntry;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.LinkHandler;
import com.quanetix.android.ubapl.record.PageLocator;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.RecordEvent;
import com.quanetix.android.ubapl.record.RecordPage;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.view.ContactLinkType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Books;
import standin.PublisherServer;

/**
 * The rules the book screens rest on: links, locations and anchors, back and forward, index levels,
 * the pdb topics' markup and fields; and what a topic lacking parts offers.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRulesTest {

  private static UBActivity activity() {
    return Robolectric.buildActivity(UBActivity.class).create().get();
  }

  @Test
  public void linksAreSortedByKindAndTopicLinksReported() throws Exception {
    UBActivity activity = activity();
    WebView view = new WebView(activity);
    Bundle b = new Bundle();
    assertEquals(1, LinkHandler.handleUrl(activity, view, "mailto:?subject=x", b, true, false));
    assertEquals("mailto:?subject=x", b.getString(ContactLinkType.MAILTO.name()));
    assertEquals(1, LinkHandler.handleUrl(activity, view, "tel:123", b, true, false));
    assertEquals("tel:123", b.getString(ContactLinkType.PHONE.name()));
    // web links open outside, or in the view, or not at all
    assertEquals(2, LinkHandler.handleUrl(activity, view, "https://a.example/", new Bundle(), true, false));
    assertEquals("https://a.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    assertEquals(2, LinkHandler.handleUrl(activity, view, "http://b.example/", new Bundle(), false, true));
    assertEquals("http://b.example/", shadowOf(view).getLastLoadedUrl());
    assertEquals(2, LinkHandler.handleUrl(activity, view, "http://c.example/", new Bundle(), false, false));
    assertNull(shadowOf(activity).getNextStartedActivity());
    Bundle none = new Bundle();
    assertEquals(0, LinkHandler.handleUrl(activity, view, "ap:1001-0", none, true, false));
    assertTrue(none.isEmpty());

    // a tapped topic link (also behind the prefix of sqlite topics) is reported, other links not
    final ArrayList<String> seen = new ArrayList<String>();
    HashMap<RecordEvent, Handler> handlers = new HashMap<RecordEvent, Handler>();
    handlers.put(RecordEvent.new_rec, new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
        seen.add(((Record) msg.obj).getUrl());
      }
    });
    LinkHandler client = new LinkHandler(activity, handlers);
    assertTrue(client.shouldOverrideUrlLoading(view, "batman:ap:2001-3"));
    assertTrue(client.shouldOverrideUrlLoading(view, "img:10200:pill"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[ap:2001-3]", seen.toString());
  }

  @Test
  public void locationsAndAnchorsOfTopics() {
    PageLocator locator = new PageLocator("batman:ap:1001-2");
    assertEquals(1001, locator.getCode());
    assertEquals(0, locator.getToc());
    assertEquals("2", locator.getPage());
    locator = new PageLocator("2001-3-4.1");
    assertEquals(3, locator.getToc());
    assertEquals(4, locator.getPageNumber());
    assertEquals("ap:1001", IndexRecord.buildUrl(1001, ""));
    assertEquals("ap:1001-2", IndexRecord.buildUrl(1001, "2"));
    // the anchor of a page the topic lacks falls back to its enclosing page
    String html = "<h2 id=\"page2\">A</h2>";
    assertEquals("ap:1001-2.1#page2", PageLocator.appendAnchor("ap:1001-2.1", html, -1));
    assertEquals("ap:1001-2#page2", PageLocator.appendAnchor("ap:1001-2", html, -1));
    assertEquals("ap:1001-5#page5", PageLocator.appendAnchor("ap:1001-5", null, -1));
    assertEquals("ap:1001-2#page2", PageLocator.appendAnchor("ap:1001-2#page2", html, -1));
    assertEquals("ap:1001-2#page7", PageLocator.appendAnchor("ap:1001-2#page2", html, 7));
  }

  private static IndexRecord topic(int id) {
    return new IndexRecord(new PageLocator(id), null);
  }

  @Test
  public void backAndForwardBetweenTopics() {
    HistoryRecordList history = new HistoryRecordList(activity());
    assertFalse(history.canGoBack());
    history.addRecord(topic(1));
    history.addRecord(topic(2));
    history.addRecord(topic(3));
    assertFalse(history.canGoForward());
    assertEquals(2, history.goBack().id);
    assertEquals(1, history.goBack().id);
    assertFalse(history.canGoBack());
    assertEquals(2, history.goForward().id);
    // a topic opened after going back drops the ones ahead
    assertTrue(history.addRecord(topic(4)));
    assertEquals(3, history.getCount());
    assertFalse(history.canGoForward());
    assertEquals(2, history.goBack().id);
    // a topic already listed is not listed twice
    assertFalse(history.addRecord(topic(1)));
    assertEquals(2, history.getCount());
  }

  @Test
  public void indexLevelsNestAndKeepTheirOrder() throws Exception {
    UBActivity activity = activity();
    File file = new File(activity.getFilesDir(), "101.db");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE catind (rowid INTEGER PRIMARY KEY, parent_id INTEGER, text TEXT, code INTEGER, "
        + "page INTEGER, order_alpha INTEGER, sort_index INTEGER, image TEXT, a TEXT NOT NULL)");
    // rowid, parent, text, code (0: a folder), sorted, sort index, anchor
    Object[][] rows = {{1, -1, "Conditions", 0, 0, 1, ""}, {2, -1, "Glossary", 1020, 0, 2, ""},
        {3, -1, "Drug Index", 0, 1, 3, ""}, {4, 3, "Adenosine", 3001, 0, 1, ""},
        {5, 1, "Asthma", 1001, 0, 1, "p2"}, {6, 1, "Rhythm", 0, 1, 2, ""}, {7, 6, "Atrial Fibrillation", 1002, 0, 1, ""}};
    for (Object[] row : rows) catind(db, row);
    db.close();

    Vector<NamedEntry> names = new Vector<NamedEntry>();
    Vector<CatalogIndex> sources = new Vector<CatalogIndex>();
    assertEquals(3, CatalogIndex.loadRoot(file.getPath(), 101, names, sources));
    // a folder of the root opens a list, a topic has its id
    assertFalse(names.get(0).hasIndex());
    assertEquals(1020, names.get(1).getIndex());

    ContentListAdapter adapter = new ContentListAdapter(activity, null);
    adapter.setRootEntry(sources.get(2));
    assertTrue(adapter.isSorted());
    adapter.setRootEntry(sources.get(0));
    assertFalse(adapter.isSorted());
    assertEquals(2, adapter.getCount());
    CategoryItem asthma = (CategoryItem) adapter.getItem(0);
    assertFalse(asthma.isOffsetBased());
    assertEquals("1001-0-0#p2", asthma.getUrl());
    // a folder within: its own list, sorted as it says, then back
    CategoryItem rhythm = (CategoryItem) adapter.getItem(1);
    assertTrue(rhythm.isOffsetBased());
    // folders of the same name are told apart by their ids; a pdb index folder's sub offset is unsigned
    assertTrue(rhythm.compareTo(new CategoryItem("Rhythm", 8, rhythm.getIndex(), rhythm.getGroup(), true, false, "", null, null)) != 0);
    assertEquals(200, new CategoryItem(new byte[] {(byte) 0x80, (byte) 200, 0, 3}, 0, "Rhythm", 102).getSubOffset());
    adapter.pushLevel(rhythm);
    assertTrue(adapter.isSorted());
    assertEquals(1, adapter.getCount());
    assertEquals("1002-0-0", ((CategoryItem) adapter.getItem(0)).getUrl());
    adapter.popLevel();
    assertFalse(adapter.isSorted());
    assertEquals("Asthma", ((CategoryItem) adapter.getItem(0)).getName());
  }

  private static void catind(SQLiteDatabase db, Object[] row) {
    ContentValues values = new ContentValues();
    values.put("rowid", (Integer) row[0]);
    values.put("parent_id", (Integer) row[1]);
    values.put("text", (String) row[2]);
    values.put("code", (Integer) row[3]);
    values.put("page", 0);
    values.put("order_alpha", (Integer) row[4]);
    values.put("sort_index", (Integer) row[5]);
    values.put("a", (String) row[6]);
    db.insert("catind", null, values);
  }

  @Test
  public void pdbTopicMarkupAndRecordFields() {
    assertEquals("<a href=\"ap:1001-0\">AF</a> <a href=\"img:p:1:x\">fig</a> <b><i>a</i></b> "
            + "H<sub>2</sub>O x<sup>2</sup> <font color=red>!</font>",
        RecordPage.convertShortTags("<a l=\"1001-0\">AF</a> <a l=\"app:p:1:x\">fig</a> <I>a</I> "
            + "H<s>2</s>O x<S>2</S> <col c=red>!</col>"));
    // id, 0, name, title, description ending in the article count, issue
    byte[] data = "\0\0\7\1\0\0\0\0Warfarin\0W\0desc 12\0issue\0rest".getBytes();
    StringBuilder name = new StringBuilder();
    int[] pageInfo = new int[2];
    Record.parseRecordData(data, name, null, null, null, pageInfo);
    assertEquals("Warfarin", name.toString());
    assertEquals(12, pageInfo[1]);
    assertEquals(new String(data).indexOf("rest"), pageInfo[0]);
    // a field skipped without a builder (as a journal's name) leaves the next one whole
    StringBuilder title = new StringBuilder();
    Record.parseRecordData(data, null, title, null, null, null);
    assertEquals("W", title.toString());
    Record.parseRecordData("\0\0\0\0\0\0\0\0n\0t\0none\0i\0".getBytes(), null, null, null, null, pageInfo);
    assertEquals(1, pageInfo[1]);
  }

  private static String page(final UBActivity activity, final String text) throws Exception {
    return AppHost.within(20000, new java.util.concurrent.Callable<String>() {
      public String call() throws Exception {
        return new RecordPage(activity, 2001, "n", "t", 0, Books.zlib(text), true).getContent();
      }
    });
  }

  @Test
  public void pdbPagesDropPalmOnlySectionsAndEscapeStrayLessThans() throws Exception {
    UBActivity activity = activity();
    assertEquals("Take it with food. Swallow whole.", page(activity, "Take it with food.<palm> Tap to zoom.</palm> Swallow whole."));
    assertEquals("Take it with food.", page(activity, "Take it with food.<palm> Tap to zoom."));
    assertEquals("if a &lt;b &lt;c", page(activity, "if a <b <c"));
  }

  @Test
  public void topicsLackingPartsOfferLess() throws Exception {
    PublisherServer server = PublisherServer.start();
    try {
      AppHost host = AppHost.device(server).launch();
      host.type("username", "demo").type("password", "demo123").tap("Sign in");
      // a book without CME questions has no such menu item
      host.tap("Drug Guide").tap("Anticoagulants").tap("Warfarin");
      android.view.Menu menu = shadowOf(host.top()).getOptionsMenu();
      assertNull(menu.findItem(MenuAction.survey.ordinal()));
      assertTrue(menu.findItem(MenuAction.find_on_page.ordinal()).isVisible());

      host.back().back().back().tap("Cardiology Notes").tap("Procedures").tap("Cardioversion");
      // no headings: no list; no links to other books: nothing related
      int dialogs = ShadowDialog.getShownDialogs().size();
      host.tap("Contents");
      assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
      assertFalse(host.find("Related").isEnabled());
      assertTrue(host.find("Contents").isEnabled());

      // a link to a topic no book holds: the topic says so, and the next start updates the books
      WebView topicView = findWebView(host.top().getWindow().getDecorView());
      shadowOf(topicView).getWebViewClient().shouldOverrideUrlLoading(topicView, "ap:9999-0");
      host.settle();
      assertTrue(shadowOf(topicView).getLastLoadDataWithBaseURL().data.contains("No information is available for this topic."));
      assertTrue(AppSettings.getInstance(host.app).isDoASync());
    } finally {
      server.stop();
    }
  }

  private static WebView findWebView(android.view.View view) {
    if (view instanceof WebView) return (WebView) view;
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }
}
