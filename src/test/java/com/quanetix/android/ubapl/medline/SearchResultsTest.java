package com.quanetix.android.ubapl.medline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.TestActivity;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search answer (mapi) as the results list reads it, and the citations and searches the
 * results lead to: from a row, a link or the saved form.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
  private UBActivity activity;
  private CitationListAdapter adapter;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    // no search yet: nothing is fetched
    adapter = new CitationListAdapter(activity, new MedlineCategory(activity, "MEDLINE", null), "QK1",
        activity.getLayoutInflater(), null, null);
  }

  private Vector parse(String json) throws Exception {
    Method parse = CitationListAdapter.class.getDeclaredMethod("parseResults", String.class);
    parse.setAccessible(true);
    return (Vector) parse.invoke(adapter, json);
  }

  private static String row(String pmid, String fullText) {
    return "{\"PMID\": \"" + pmid + "\", \"POS\": 1, \"AUTHORS\": \"Lane S\", \"TITLE\": \"Rehabilitation\"," +
        " \"SOURCE\": \"Clin Lung J. 2018\", \"ABSTRACT\": \"Training helped.\", \"PUBTYPE\": \"Review\"" +
        (fullText == null ? "" : ", \"FULLTEXT\": [" + fullText + "]") + "}";
  }

  private String rowText(Citation citation) {
    adapter.citations.clear();
    adapter.citations.add(citation);
    View view = adapter.getView(0, null, null);
    return ((TextView) view.findViewById(R.id.title_tv)).getText() + " | " +
        ((TextView) view.findViewById(R.id.abs_ft_tv)).getText();
  }

  @Test
  public void rowsCountAndMoreToLoad() throws Exception {
    Vector rows = parse("{\"RESULTS\": {\"SEARCH\": \"copd+AND+Review%5Bpt%5D\", \"START\": 20, \"RETURNED\": 2," +
        " \"COUNT\": 30, \"ROWS\": {\"MEDCIT\": [" + row("39100122", "{\"TYPE\": \"Free full text\"}") + ", " +
        row("39100123", "{\"URL\": \"u\"}") + "]}}}");
    assertEquals("copd AND Review[pt]", adapter.getSearchString());
    assertEquals(30, adapter.getTotalCount());
    assertEquals(20, adapter.start);
    assertEquals(3, rows.size());
    assertTrue(((Citation) rows.get(2)).isLoaded());   // the row that loads the next ones
    assertEquals("Rehabilitation [Review] | Abstract | Free full text", rowText((Citation) rows.get(0)));
    assertEquals("Rehabilitation [Review] | Abstract | Full Text", rowText((Citation) rows.get(1)));
    // the last page: nothing more to load
    rows = parse("{\"RESULTS\": {\"SEARCH\": \"copd\", \"START\": 0, \"RETURNED\": 1, \"COUNT\": 1," +
        " \"ROWS\": {\"MEDCIT\": [" + row("39100122", null) + "]}}}");
    assertEquals(1, rows.size());
    assertEquals("Rehabilitation [Review] | Abstract", rowText((Citation) rows.get(0)));
  }

  @Test
  public void spellingErrorAndUnreadableAnswers() throws Exception {
    Vector rows = parse("{\"RESULTS\": {\"SEARCH\": \"astma\", \"START\": 0, \"RETURNED\": 0, \"COUNT\": 0," +
        " \"ROWS\": {\"MEDCIT\": []}, \"SPELLING\": {\"SEARCH\": \"asthma\"}}}");
    assertEquals(0, rows.size());
    assertEquals("asthma", adapter.getSpelling());
    assertEquals("", adapter.getErrorText());
    rows = parse("{\"RESULTS\": {\"SEARCH\": \"\", \"ERROR\": {\"TEXT\": \"Enter a search term.\"}}}");
    assertEquals(0, rows.size());
    assertEquals("Enter a search term.", adapter.getErrorText());
    assertEquals("", adapter.getSpelling());
    // a row list that cannot be read: no rows at all
    rows = parse("{\"RESULTS\": {\"SEARCH\": \"copd\", \"START\": 0, \"RETURNED\": 1, \"COUNT\": 1," +
        " \"ROWS\": {\"MEDCIT\": \"none\"}}}");
    assertEquals(0, rows.size());
    assertEquals("copd", adapter.getSearchString());
    assertEquals(0, parse("badkey").size());
  }

  @Test
  public void citationsAndSearchesFromLinksAndTheStore() throws Exception {
    Citation linked = new Citation("viewcit://?id=39100115&title=Adherence%20to%20inhaled%20corticosteroids");
    assertEquals("39100115", linked.getPmid());
    assertEquals("Adherence to inhaled corticosteroids", linked.getTitle());
    assertTrue(Citation.isCitationUrl("viewcit://?id=1") && Citation.isCitationUrl("http://h/capi/1?ck=k"));
    // a link without a query: the PMID is its last part
    assertEquals("39100115", new Citation("viewcit://39100115").getPmid());
    // kept in the store as its fields joined by ^, every field there, each as it was
    Citation kept = new Citation(linked.serialize(), 5L);
    assertEquals("Adherence to inhaled corticosteroids", kept.getDisplayTitle());
    assertNull(kept.getAuthors());
    String empty = "39100115^^Lane S^Title^Source^Abstract^null^Review";
    assertEquals(empty, new Citation(empty, 5L).serialize());
    kept = new Citation(new Citation(new JSONObject("{\"PMID\": \"1\", \"ABSTRACT\": \"FEV1 rose 10^2 ml (5%)\"}")).serialize(), 5L);
    assertEquals("FEV1 rose 10^2 ml (5%)", kept.getAbstract());
    assertFalse(kept.hasFullText());
    // in an intent, as a saved item opens on a phone: no file descriptors
    Intent intent = new Intent();
    for (int i = 0; i < 8; i++) {
      intent.putExtra("c" + i, new Citation(i, "Title")).putExtra("s" + i, new SearchData("term=copd"));
    }
    assertFalse(intent.hasFileDescriptors());
    // a link's search: its query; a saved one: name=value joined by ^
    SearchData related = new SearchData("id=39100101&TITLE=Inhaled corticosteroids");
    assertEquals(-1, related.getRank());
    assertEquals("Inhaled corticosteroids", related.getValue("TITLE"));
    SearchData saved = new SearchData(related.serialize(), 5L, 0);
    assertEquals("39100101", saved.getValue("id"));
    try {
      new SearchData("term");
      throw new AssertionError("a parameter without a value is not a search");
    } catch (ParseException e) {
      // the link handler ignores it
    }
    // a search link without a query: no id, no parameters
    assertNull(MedlinePage.getIdParam("searchdb://medline"));
    assertEquals("no search parameters", new SearchData(Uri.parse("searchdb://medline").getQuery()).serialize());
  }
}
