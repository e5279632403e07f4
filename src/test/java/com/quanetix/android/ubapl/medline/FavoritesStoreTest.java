package com.quanetix.android.ubapl.medline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanetix.android.ubapl.AppHost;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;

/**
 * The saved Medline items: favorites and recently viewed apart, each rebuilt as it was saved, the
 * cached search forms kept out of the lists. (A new favorite is synced: the server stand-in runs.)
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesStoreTest {
  private PublisherServer server;
  private FavoritesStore store;

  @Before
  public void setUp() throws Exception {
    server = PublisherServer.start();
    store = FavoritesStore.getInstance(AppHost.device(server, "inventory_id=medl", "customer_key=QK0001").app);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private static Citation citation(String pmid, String title) {
    return new Citation(pmid + "^1^Lane S^" + title + "^Clin Lung J. 2018^Training helped.^null^Review", 0L);
  }

  @Test
  public void favoritesAndRecentsAreApart() {
    Citation c = citation("39100122", "Pulmonary rehabilitation");
    store.addCitation(c, false);
    assertTrue(store.isFavorite("39100122", false));
    assertFalse(store.isFavorite("39100122", true));
    store.save(c, true);
    assertTrue(store.isFavorite("39100122", true));
    store.remove(FavoriteAction.citation, "39100122", false);
    assertFalse(store.isFavorite("39100122", false));
    assertTrue(store.contains("39100122", true));
    store.removeFavorite(FavoriteAction.citation, "39100122", true, false);
    assertFalse(store.contains("39100122", true));
  }

  @Test
  public void itemsComeBackAsSaved() throws Exception {
    SearchData sd = new SearchData(new String[]{"term", "author", "st"}, new String[]{"heart failure", "", "M"}, 0);
    sd.setQueryString("heart failure AND Review[pt]");
    store.save(sd, true);
    store.save(new SearchFormData("medl-classic", "{\"title\": \"Classic\"}"), false);
    store.addCitation(citation("39100123", "Smoking cessation"), false);
    Vector items = new Vector();
    store.load(items, true);
    SearchData back = (SearchData) items.get(0);
    assertEquals("heart failure AND Review[pt]", back.getDisplayTitle());
    assertEquals(0, back.getRank());
    assertEquals("heart failure", back.getValue("term"));
    assertNull(back.getValue("author"));
    // the recents: the citation, not the cached form, which is found by its name
    items.clear();
    store.load(items, false);
    assertEquals(1, items.size());
    assertEquals("Smoking cessation", ((Citation) items.get(0)).getTitle());
    assertEquals("{\"title\": \"Classic\"}", store.find(FavoriteAction.search_form, "medl-classic", false).serialize());
  }

  @Test
  public void listedNewestFirstOrByTitleAndSince() {
    store.addFavorite(citation("1", "Beta"), true, "1000", false);
    store.addFavorite(citation("2", "alpha"), true, "3000", false);
    store.addFavorite(citation("3", "Gamma"), true, "2000", false);
    // a citation with an empty title comes back, named by its PMID
    store.addFavorite(new Citation(4, ""), true, "4000", false);
    Vector items = new Vector();
    store.load(items, true);
    assertEquals("PMID: 4 alpha Gamma Beta", titles(items));
    items.clear();
    store.load(items, true, new TitleComparator(null));
    assertEquals("alpha Beta Gamma PMID: 4", titles(items));
    items.clear();
    store.loadFavorites(items, true, 2000);
    assertEquals("PMID: 4 alpha Gamma", titles(items));
    assertEquals(4, store.getCount(true));
  }

  private static String titles(Vector items) {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) sb.append(sb.length() > 0 ? " " : "").append(((MedlineDBSavable) item).getDisplayTitle());
    return sb.toString();
  }
}
