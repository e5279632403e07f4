package com.quanetix.android.ubapl.medline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.ubapl.AppHost;
import com.quanetix.android.ubapl.MedlineActivity;
import com.quanetix.android.ubapl.MedlineSearchResultsActivity;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.WebActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PublisherServer;

/**
 * The jobs of the Medline app (inventory id medl), each from the app's start against the server
 * stand-in; the host plays the browser engine for the web pages' links and forms.
 */
@RunWith(RobolectricTestRunner.class)
public class MedlineJobsTest {
  private PublisherServer server;

  @Before
  public void startServer() throws Exception {
    server = PublisherServer.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** the app started on a device whose user has signed in (the saved customer key) */
  private AppHost signedIn() throws Exception {
    return AppHost.device(server, "inventory_id=medl", "customer_key=QK0001").launch();
  }

  private static AppHost search(AppHost host, String field, String text) {
    return host.type(field, text).tap("Search");
  }

  @Test
  public void signInShowsTheServersMessageThenOpensTheSearch() throws Exception {
    AppHost host = AppHost.device(server, "inventory_id=medl").launch();
    host.tap("Sign In");
    assertEquals(server.getBaseUrl() + "apis/account-signin", shownPage(host));
    // a link to another site opens in the browser, not in the sign-in view
    assertTrue(shadowOf(host.webView()).getWebViewClient().shouldOverrideUrlLoading(host.webView(), "https://www.nlm.nih.gov/"));
    host.settle();
    assertEquals("https://www.nlm.nih.gov/", "" + host.outside.get(host.outside.size() - 1).getData());
    host.submit("user=demo&pass=wrong");
    assertTrue(host.screen().contains("Wrong user name or password."));
    host.back().back();   // the notice, then the page back to the form
    host.submit("user=demo&pass=demo123");
    assertEquals("QK0001", AppSettings.getInstance(host.app).getCustomerKey(host.app));
    assertTrue(host.screen().contains("Classic MEDLINE search"));
  }

  @Test
  public void createFreeAccountSavesItsKey() throws Exception {
    AppHost host = AppHost.device(server, "inventory_id=medl").launch();
    host.tap("Create Free Account");
    assertEquals(server.getBaseUrl() + "apis/create-account", shownPage(host));
    host.submit("user=new.reader%40example.org&pass=secret1");
    String key = AppSettings.getInstance(host.app).getCustomerKey(host.app);
    assertTrue(server.accounts.isKey(key));
    assertTrue(host.screen().contains("Classic MEDLINE search"));
  }

  @Test
  public void searchFormsComeFromTheServerAndAreCached() throws Exception {
    AppHost host = signedIn();
    assertTrue(host.screen().contains("Keywords or subjects"));
    assertTrue(host.tap("Clinical").screen().contains("Clinical queries"));
    assertNotNull(FavoritesStore.getInstance(host.app).find(FavoriteAction.search_form, "medl-clinical", false));
    // started again without the server, the forms come from the cache
    server.stop();
    host = AppHost.device(server, "inventory_id=medl", "customer_key=QK0001").launch();
    assertTrue(host.screen().contains("Classic MEDLINE search"));
    server = PublisherServer.start();
  }

  @Test
  public void searchShowsResultsAndLoadsMore() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "asthma");
    assertTrue(host.top() instanceof MedlineSearchResultsActivity);
    String screen = host.screen();   // the list shown to its end: its last row asks for more
    assertTrue(screen.contains("(21)"));
    assertTrue(screen.contains("Results for:\nasthma"));
    assertTrue(screen.contains("Brennan M, Okafor N | Vitamin D supplementation and asthma exacerbations " +
        "in children [Clinical Trial] | Pediatr Respir Rev. 2021;39:70-79 | Abstract"));
    assertFalse(screen.contains("Inhaled corticosteroids and growth"));
    host.settle();
    assertTrue(host.screen().contains("Inhaled corticosteroids and growth in children with mild persistent " +
        "asthma [Review] | Pediatr Respir Rev. 2021;38:12-19 | Abstract | Free full text"));
  }

  @Test
  public void spellingSuggestionRunsTheSearchAgain() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "astma");
    assertTrue(host.screen().contains("Did you mean:\nasthma"));
    host.tap("asthma");
    assertTrue(host.screen().contains("(21)"));
  }

  @Test
  public void serverErrorIsShown() throws Exception {
    String screen = signedIn().tap("Search").screen();
    assertTrue(screen.contains("Enter a search term or an author name."));
    assertFalse(screen.contains("Results for:"));
  }

  @Test
  public void fullCitationAndItsLinks() throws Exception {
    AppHost host = search(signedIn(), "Author", "Okafor").tap("Inhaled corticosteroids and growth");
    assertEquals(server.getBaseUrl() + "capi/39100101?ck=QK0001&viewdb=t", shownPage(host));
    assertNotNull(FavoritesStore.getInstance(host.app).find(FavoriteAction.citation, "39100101", false));
    // the related articles: a search named by the citation's title (tapi)
    host.link("All related articles");
    assertTrue(host.screen().contains("Results for:\nRelated to Inhaled corticosteroids and growth in children"));
    host.back();
    // a subject: the search for it
    host.link("child");
    assertTrue(host.screen().contains("(5)"));
    host.back();
    // a related citation
    host.link("Adherence to inhaled corticosteroids");
    assertEquals(server.getBaseUrl() + "capi/39100115?ck=QK0001&viewdb=t", shownPage(host));
    host.back();
    // the full text, outside the app
    host.link("Free full text");
    assertEquals("https://doi.org/10.5555/prr.2021.012", "" + host.outside.get(host.outside.size() - 1).getData());
    // up through the pages to the results, then out to the form
    clickShown(host, R.id.up_ll);
    assertTrue(host.screen().contains("(2)"));
    clickShown(host, R.id.up_ll);
    assertTrue(host.top() instanceof MedlineActivity);
  }

  @Test
  public void aCitationPickedInItsGraphOpensOnAPhone() throws Exception {
    AppHost host = search(signedIn(), "Author", "Okafor").tap("Inhaled corticosteroids and growth");
    host.link("Citation graph");
    assertTrue(host.top() instanceof WebActivity);
    assertTrue(host.screen().contains("cit graph of PMID 39100101"));
    host.link("PMID 39100115");
    assertTrue(host.top() instanceof MedlineSearchResultsActivity);
    assertEquals(server.getBaseUrl() + "capi/39100115?ck=QK0001&viewdb=t", shownPage(host));
  }

  @Test
  public void saveAndUnsaveASearchAndACitation() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "biologics");
    clickShown(host, R.id.favorite_b);
    assertTrue(host.screen().contains("Search saved to favorites."));
    host.longPress("Biologics for severe asthma");
    assertTrue(host.screen().contains("\"Biologics for severe asthma: a review of current e...\" added to favorites."));
    FavoritesStore store = FavoritesStore.getInstance(host.app);
    assertTrue(store.contains("biologics", true) && store.isFavorite("39100106", true));
    host.tap("Anti-IL-5 biologic therapy");
    clickShown(host, R.id.favorite_b);
    assertTrue(host.screen().contains("Citation saved."));
    clickShown(host, R.id.favorite_b);
    assertTrue(host.screen().contains("Citation removed."));
    host.back();
    host.longPress("Biologics for severe asthma");
    clickShown(host, R.id.favorite_b);
    assertTrue(host.screen().contains("Search removed from favorites."));
    assertFalse(store.contains("biologics", true) || store.isFavorite("39100106", true) || store.isFavorite("39100105", true));
  }

  @Test
  public void favoritesTabSortsOpensAndDeletes() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "obesity");
    host.longPress("Obesity and asthma control");
    host.back();
    search(host, "Keywords", "smoking");
    clickShown(host, R.id.favorite_b);
    host.back();
    host.tap("Saved");
    String screen = host.screen();
    assertTrue(screen.indexOf("* smoking | Search") < screen.indexOf("* Obesity and asthma control in adults | Citation"));
    host.tap("Date Added").tap("Title");
    screen = host.screen();
    assertTrue(screen.indexOf("* Obesity and asthma control") < screen.indexOf("* smoking | Search"));
    host.tap("smoking");
    assertTrue(host.top() instanceof MedlineSearchResultsActivity);
    assertTrue(host.screen().contains("Smoking cessation and lung function decline in COPD"));
    host.back();
    host.tap("Saved").longPress("Obesity and asthma control");
    assertTrue(host.screen().contains("1 selected"));
    host.tap("Delete");
    screen = host.screen();
    assertFalse(screen.contains("Obesity and asthma control"));
    assertTrue(screen.contains("smoking"));
  }

  @Test
  public void recentlyViewedOpensAnItemAgain() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "pregnancy").tap("Asthma in pregnancy");
    host.back();
    host.back();
    android.view.Menu menu = shadowOf(host.top()).getOptionsMenu();
    assertTrue(menu.findItem(R.id.action_medl_recent).isVisible() && menu.findItem(R.id.action_medl_about).isVisible());
    host.menu(R.id.action_medl_recent);
    String screen = host.screen();
    assertTrue(screen.contains("Asthma in pregnancy: maternal and neonatal outcomes | Citation"));
    assertTrue(screen.contains("pregnancy | Search"));
    host.tap("Asthma in pregnancy");
    assertEquals(server.getBaseUrl() + "capi/39100119?ck=QK0001&viewdb=t", shownPage(host));

    // signed out, the sign-in prompt offers neither the recently viewed nor About
    host = AppHost.device(server, "inventory_id=medl").launch();
    assertTrue(host.screen().contains("Sign In"));
    menu = shadowOf(host.top()).getOptionsMenu();
    assertFalse(menu.findItem(R.id.action_medl_recent).isVisible());
    assertFalse(menu.findItem(R.id.action_medl_about).isVisible());
  }

  @Test
  public void favoritesSyncWithTheServer() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "rehabilitation");
    host.longPress("Pulmonary rehabilitation");
    // the same reader on another device: the favorite comes from the server
    host = AppHost.device(server, "inventory_id=medl", "customer_key=QK0001");
    for (String db : host.app.databaseList()) host.app.deleteDatabase(db);
    Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0002");
    host.launch().tap("Saved");
    String screen = host.screen();
    assertTrue(screen, screen.contains("Pulmonary rehabilitation in chronic obstructive pulmonary disease | Citation"));
  }

  @Test
  public void shareACitation() throws Exception {
    installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail", "Mail");
    AppHost host = search(signedIn(), "Keywords", "bronchiolitis").tap("Bronchiolitis in infants");
    host.tap("Share");
    assertTrue(host.screen().contains("Share via"));
    host.tap("Mail");
    Intent sent = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("org.example.mail", sent.getComponent().getPackageName());
    assertEquals(server.getBaseUrl() + "capi/39100124", sent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void aboutMedlineAndItsLinks() throws Exception {
    AppHost host = signedIn().menu(R.id.action_medl_about);
    assertTrue(host.screen().contains("Learn how to search MEDLINE."));
    host.tap("Learn More");
    assertTrue(host.top() instanceof WebActivity);
    assertTrue(shownPage(host).startsWith(server.getBaseUrl() + "ucentral_medline?"));
    assertTrue(host.page(host.webView()).contains("MEDLINE indexes journal articles"));
    host.back();
    host.tap("Support");
    assertTrue(host.page(host.webView()).contains("support@app-vendor.example"));
    host.back();
    host.tap("More Apps");
    assertEquals("market://search?c=apps&q=pub:Quanetix", "" + host.outside.get(host.outside.size() - 1).getData());
    host.tap("Close");
    assertTrue(host.screen().contains("Classic MEDLINE search"));
  }

  @Test
  public void voiceInputFillsTheMainField() throws Exception {
    installApp(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), "org.example.voice", "Voice");
    AppHost host = signedIn();
    clickShown(host, R.id.mic_b);
    Intent request = host.outside.get(host.outside.size() - 1);
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
    ArrayList<String> heard = new ArrayList<String>();
    heard.add("occupational asthma");
    host.answer(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
    assertTrue(host.screen().contains("[occupational asthma]"));
  }

  @Test
  @Config(qualifiers = "xlarge-land")
  public void tabletShowsFormAndResultsSideBySide() throws Exception {
    AppHost host = search(signedIn(), "Keywords", "smoking");
    assertTrue(host.top() instanceof MedlineActivity);
    assertNotNull(host.top().findViewById(R.id.left_drawer));
    String screen = host.screen();
    assertTrue(screen.contains("Classic MEDLINE search"));
    assertTrue(screen.contains("Smoking cessation and lung function decline in COPD"));
  }

  /** another app on the device that answers the intent */
  private static void installApp(Intent intent, String packageName, String label) {
    ResolveInfo app = new ResolveInfo();
    app.activityInfo = new ActivityInfo();
    app.activityInfo.packageName = packageName;
    app.activityInfo.name = packageName + ".Main";
    app.nonLocalizedLabel = label;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
  }

  // -----------------------------------------------------------------------------------------------
  // web pages

  /** the url of the page the shown web view loads */
  private static String shownPage(AppHost host) {
    return shadowOf(host.webView()).getLastLoadedUrl();
  }

  /** clicks the shown view with the id (a button without text) */
  private static void clickShown(AppHost host, int id) {
    for (View window : host.windows()) {
      View view = shown(window, id);
      if (view != null) {
        view.performClick();
        host.settle();
        return;
      }
    }
    throw new AssertionError("no view " + id + " on\n" + host.screen());
  }

  private static View shown(View view, int id) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view.getId() == id) return view;
    if (!(view instanceof ViewGroup)) return null;
    ViewGroup group = (ViewGroup) view;
    for (int i = 0; i < group.getChildCount(); i++) {
      View found = shown(group.getChildAt(i), id);
      if (found != null) return found;
    }
    return null;
  }
}
