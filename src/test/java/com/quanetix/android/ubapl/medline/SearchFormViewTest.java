package com.quanetix.android.ubapl.medline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.TestActivity;
import com.quanetix.android.ubapl.UBActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A search form built from its JSON description (msfapi), and what its search button sends. */
@RunWith(RobolectricTestRunner.class)
public class SearchFormViewTest {
  static final String FORM = "{\"title\": \"Clinical queries\", \"version\": \"2\", \"fields\": [" +
      "{\"type\": \"text\", \"name\": \"term\", \"label\": \"Condition\", \"hint\": \"Condition or treatment\", \"required\": true}," +
      "{\"type\": \"text\", \"name\": \"author\", \"label\": \"Author\", \"hint\": \"Author name\"}," +
      "{\"type\": \"select\", \"name\": \"category\", \"label\": \"Category\", \"options\": [" +
      "{\"label\": \"All categories\", \"value\": \"\"}, {\"label\": \"Therapy\", \"value\": \"therapy\"}]}," +
      "{\"type\": \"hidden\", \"name\": \"st\", \"value\": \"C\"}]}";

  private UBActivity activity;
  private final ArrayList<SearchData> sent = new ArrayList<SearchData>();
  private final Handler submit = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      sent.add((SearchData) msg.obj);
      return true;
    }
  });

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(TestActivity.class).setup().get();
  }

  private SearchData search(SearchFormView form) {
    form.findViewById(R.id.medl_form_search_b).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return sent.isEmpty() ? null : sent.remove(0);
  }

  @Test
  public void searchSendsTheFieldsWithTheFormsRank() {
    SearchFormView form = new SearchFormView(activity, FORM, submit, 1);
    assertEquals(SearchErrorCode.none, form.getException());
    assertEquals("term", form.getMainTextFieldParamName());
    assertEquals("Clinical queries", ((TextView) form.findViewById(R.id.medl_form_title_tv)).getText().toString());
    // the required field is empty: nothing is sent
    assertNull(search(form));
    assertEquals("Condition is required.", ShadowToast.getTextOfLatestToast());
    form.setSearchText("heart failure");
    SearchData sd = search(form);
    assertEquals(1, sd.getRank());
    assertEquals("heart failure", sd.getValue("term"));
    assertEquals("C", sd.getValue("st"));
    assertEquals("http://host/mapi?ck=QK1&st=C&term=heart+failure", sorted(sd.buildUrl("http://host/", "QK1")));
  }

  @Test
  public void savedSearchFillsTheFormAndClearsTheRest() throws Exception {
    SearchFormView form = new SearchFormView(activity, FORM, submit, 1);
    form.setSearchText("asthma");
    ViewGroup fields = (ViewGroup) form.findViewById(R.id.medl_form_fields_ll);
    ((EditText) fields.getChildAt(1).findViewById(R.id.et)).setText("Okafor");
    form.applySearchData(new SearchData("term=copd^category=therapy^st=C", 0, 1));
    SearchData sd = search(form);
    assertEquals("copd", sd.getValue("term"));
    assertEquals("", sd.getValue("author"));
    assertEquals("therapy", sd.getValue("category"));
    assertTrue(sorted(sd.buildUrl("b/", "k")).endsWith("&category=therapy&st=C&term=copd"));
  }

  @Test
  public void missingOrUnreadableForm() {
    assertEquals(SearchErrorCode.missing, new SearchFormView(activity, null, submit, 0).getException());
    String noOptions = "{\"title\": \"x\", \"fields\": [{\"type\": \"select\", \"name\": \"a\", \"label\": \"A\"}]}";
    SearchErrorCode ec = new SearchFormView(activity, noOptions, submit, 0).getException();
    assertEquals(SearchErrorCode.parse_error, ec);
    // the form shown instead (MedlineInitCallback): the reason and no search button
    SearchFormView shown = new SearchFormView(activity, "{\"title\": \"Cannot load search form.  " +
        SearchFormView.errorMessage(ec) + "\"}", submit, 0);
    assertEquals("Cannot load search form.  The search form could not be read.",
        ((TextView) shown.findViewById(R.id.medl_form_title_tv)).getText().toString());
    assertEquals(View.GONE, shown.findViewById(R.id.medl_form_search_b).getVisibility());
  }

  /** the url with its parameters after ck in name order (the form's fields are kept in a hash map) */
  static String sorted(String url) {
    int ck = url.indexOf('&');
    if (ck < 0) return url;
    String[] params = url.substring(ck + 1).split("&");
    java.util.Arrays.sort(params);
    return url.substring(0, ck) + "&" + String.join("&", params);
  }
}
