package com.quanetix.android.ubapl.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quanetix.android.ubapl.AppHost;
import com.quanetix.android.ubapl.MainActivity;
import com.quanetix.android.ubapl.catalog.CategoryCollection;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.catalog.Section;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/** The sample books as the app reads them once synced: topics of both routes, the catalog, the resources. */
@RunWith(RobolectricTestRunner.class)
public class BookContentTest {
  private PublisherServer server;
  private Context context;

  @Before
  public void sync() throws Exception {
    server = PublisherServer.start();
    AppHost host = AppHost.device(server, "customer_key=QK0001").launch();
    assertEquals(host.screen(), MainActivity.class, host.top().getClass());
    context = host.app;
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private static String titles(IndexRecordSection sections) {
    StringBuilder sb = new StringBuilder();
    for (Object o : sections.getFlatSections()) {
      IndexRecordSection s = (IndexRecordSection) o;
      sb.append(s.level).append(':').append(s.title).append('#').append(s.page).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  public void aSqliteTopicIsUnmaskedInflatedAndGetsItsStyleImageAndHeadings() {
    IndexRecord record = (IndexRecord) Record.createRecord(context, "ap:1001", null, null);
    assertEquals(LoadState.load_success, record.loadContent(context));
    String html = record.getHtml();
    assertEquals("Atrial Fibrillation", record.getTitle(context));
    assertTrue(html, html.startsWith("<html><head><style>body{font-family:sans-serif}"));
    assertTrue(html, html.contains("<h2 id=\"page1\">Overview</h2>"));
    assertTrue(html, html.contains("<a href=\"batman:ap:2001-0\">Warfarin</a>"));
    // the image comes out of the book's db table dt into a file the page shows
    assertTrue(html, html.contains("<img src=\"file://" + context.getFilesDir() + "/images/101-heart\"/>"));
    assertTrue(new File(context.getFilesDir(), "images/101-heart").length() > 0);
    assertEquals("0:Overview#1 1:Symptoms#2 0:Treatment#3", titles(record.getSection(context)));
    // the topic and its heading tree go into a bundle whole, with no file descriptors
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(record.getSection(context), 0);
    parcel.setDataPosition(0);
    assertEquals("0:Overview#1 1:Symptoms#2 0:Treatment#3",
        titles((IndexRecordSection) parcel.readParcelable(IndexRecordSection.class.getClassLoader())));
    parcel.recycle();
    assertEquals(0, record.describeContents());
    assertEquals(0, record.getSection(context).describeContents());
  }

  @Test
  public void aTruncatedSqliteTopicEndsItsLoading() throws Exception {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(
        CategoryManager.getInstance(context).getByName("Cardiology Notes").getDatabasePath(context), null, 0);
    db.execSQL("UPDATE ct SET data = substr(data, 1, length(data) / 2) WHERE name = '1003'");
    db.close();
    final IndexRecord record = (IndexRecord) Record.createRecord(context, "ap:1003", null, null);
    assertEquals("Hypertension", AppHost.within(20000, new Callable<String>() {
      public String call() {
        record.loadContent(context);
        return record.getTitle(context);
      }
    }));
  }

  @Test
  public void aPdbTopicShowsItsSectionsWithTheirMarkup() {
    IndexRecord record = (IndexRecord) Record.createRecord(context, "ap:2001", null, null);
    assertEquals(LoadState.load_success, record.loadContent(context));
    String html = record.getHtml();
    assertEquals("Warfarin", record.getTitle(context));
    assertTrue(html, html.contains("<a name=\"page1\" id=\"page1\"></a><h2 class=\"h\"><div class=\"d\">Cautions</div></h2>"));
    assertTrue(html, html.contains("<ul><li class=\"hang\">\u2022 Start 5 mg daily; adjust to the INR.</li></ul>"));
    assertTrue(html, html.contains("<a href=\"ap:1001-0\">atrial fibrillation</a>"));
    assertTrue(html, html.contains("with <b><i>age</i></b> and"));
    assertEquals("0:Dosage#0 0:Cautions#1 0:Interactions#2", titles(record.getSection(context)));

    // one section alone; an image from the book's template in the external resource db
    IndexRecord apixaban = (IndexRecord) Record.createRecord(context, "ap:2002-1", null, null);
    assertEquals(LoadState.load_success, apixaban.loadSection(context, ""));
    assertTrue(apixaban.getHtml().contains("Lower the dose") && !apixaban.getHtml().contains("twice a day"));
    IndexRecord dosage = (IndexRecord) Record.createRecord(context, "ap:2002-0", null, null);
    dosage.loadSection(context, "");
    assertTrue(dosage.getHtml(), dosage.getHtml().contains("<img src=\"file://" + context.getFilesDir() + "/images/pill\"/>"));
  }

  @Test
  public void theCatalogPagesThroughAFolderAndJumpsToAPrefix() {
    CategoryCollection sqliteBook = new CategoryCollection();
    assertTrue(sqliteBook.load(context, "Cardiology Notes", false, "QNTX"));
    CategorySource index = sqliteBook.getSourceAt(rootIndex(sqliteBook, "Drug Index"));
    assertEquals(64, index.getSize());
    // a page holds 20 rows: the 46th row comes from a later page, the 1st again from the first
    assertEquals("Digoxin solution", index.getCategoryAt(45).getName());
    assertEquals("Adenosine capsules", index.getCategoryAt(0).getName());
    assertEquals("3041-0-0", index.getCategoryAt(40).getUrl());
    assertEquals(48, index.indexOf("dil"));
    assertEquals(-1, index.indexOf("x"));
    ArrayList<Section> letters = new ArrayList<Section>();
    assertEquals("A,0,B,24,C,32,D,40,E,56,", index.joinNames(letters));

    // the pdb book's index levels come from its i_ file
    CategoryCollection pdbBook = new CategoryCollection();
    assertTrue(pdbBook.load(context, "Drug Guide", false, "QNTX"));
    CategorySource anticoagulants = pdbBook.getSourceAt(rootIndex(pdbBook, "Anticoagulants"));
    assertEquals(2, anticoagulants.getSize());
    assertEquals("2002-0-0", anticoagulants.getCategoryAt(1).getUrl());
    assertEquals(1, anticoagulants.indexOf("Ap"));
  }

  @Test
  public void resourcesAreFoundByBookAndType() {
    ResourceLoader2 loader = ResourceLoader2.getInstance(context);
    assertEquals("2001-0", loader.findEntry(context, "Drug Guide", "CDR").getValue());
    assertNull(loader.findEntry(context, "Cardiology Notes", "CDR"));
    ContentEntry icon = loader.findEntry(context, "Drug Guide", "ICI");
    assertEquals("pics_0310", icon.getDbName());
    assertEquals("PNG", new String(icon.getBytes(), 1, 3));
    // the first topic: the pdb book's from its CDR resource, the sqlite book's from its db
    CategoryManager books = CategoryManager.getInstance(context);
    assertEquals(2001, IndexRecord.fromCategory(context, books.getByName("Drug Guide")).id);
    assertEquals(1001, IndexRecord.fromCategory(context, books.getByName("Cardiology Notes")).id);
    // the LNK resource relates a topic of one book to topics of the other
    ArrayList related = new ArrayList();
    assertTrue(RecordSearcher.getInstance(context).search(1001, related, false, context, "Cardiology Notes"));
    assertEquals("[Apixaban, Warfarin]", titlesOf(related));
    assertTrue(RecordSearcher.getInstance(context).search(1002, new ArrayList(), true, context, "Cardiology Notes"));
    assertTrue(!RecordSearcher.getInstance(context).search(1010, new ArrayList(), true, context, "Cardiology Notes"));
  }

  private static int rootIndex(CategoryCollection book, String name) {
    for (int i = 0; i < book.getTotalCount(); i++) {
      if (book.getEntryAt(i).getName().equals(name)) return i;
    }
    return -1;
  }

  private String titlesOf(ArrayList records) {
    ArrayList<String> titles = new ArrayList<String>();
    for (Object o : records) titles.add(((Record) o).getTitle(context));
    return titles.toString();
  }
}
