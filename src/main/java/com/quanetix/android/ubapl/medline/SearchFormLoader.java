/*
 * Supplies the classic and clinical search forms to resultHandler as a two-element SearchFormData
 * array in msg.obj. run looks in the favorites store first. With both forms cached, it sends them
 * at once and starts a background web fetch handled by CachedFormsCallback, which only refreshes
 * storage. With either form missing, it makes just the web fetch, and WebFormsCallback saves the
 * forms, fills searchForms and sends the array on.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

public class SearchFormLoader implements Runnable {

  private UBActivity activity = null ;
  private MedlineCategory category ;
  private Handler resultHandler ;
  private Handler webHandler ;
  private Handler cachedCheckHandler ;
  /**
   * Shared with WebFormsCallback, which fills indexes 0 and 1.
   */
  SearchFormData[] searchForms ;
  private final String apiName = "msfapi" ;

  public SearchFormLoader( UBActivity activity, MedlineCategory category, Handler resultHandler ) {
    this.activity = activity ;
    this.category = category ;
    this.resultHandler = resultHandler ;
    this.webHandler = new Handler( new WebFormsCallback( this, activity, resultHandler ) ) ;
    this.cachedCheckHandler = new Handler( new CachedFormsCallback( this, activity ) ) ;
  }

  /**
   * Rejects an empty type name, and returns null when that type has no stored form.
   */
  private String getCachedFormJson( UBActivity activity, MedlineCategory category, String formType ) {

    if ( formType == null || formType.length() == 0 ) {
      throw new IllegalArgumentException( "getSearchFormJSONFromWeb invalid formName '" + formType + "'" ) ;
    }

    FavoritesStore fd = FavoritesStore.getInstance( activity ) ;
    SearchFormData sfd = (SearchFormData)fd.find( FavoriteAction.search_form, formType, false ) ;
    return sfd != null ? sfd.serialize() : null ;
  }

  private void fetchFormsFromWeb( UBActivity activity, MedlineCategory category, Handler handler ) {

    // With a type of -1 no request is sent, so the handler gets no message; if nothing is cached,
    // resultHandler then receives nothing.
    int net = UBActivity.getNetworkType( activity ) ;
    if ( net != -1 ) {

      String url = category.getBaseUrl() ;
      // Produces base + msfapi?form-type=all&ck=…&ln=…&pl=…&cid=…, asking for every form type in
      // one call.
      url += this.apiName + "?" ;
      url += "form-type=all" ;
      String ck = AppSettings.getInstance( activity ).getCustomerKey( activity ) ;
      url += "&ck=" + ck ;
      String ln = activity.getString( R.string.country_code ) ;
      url += "&ln=" + ln ;
      String pl = UBActivity.getPlatformCode( activity.isTablet() ) ;
      url += "&pl=" + pl ;
      String cid = AppSettings.getCreatorId( activity ) ;
      url += "&cid=" + cid ;

      NetHelper.fetchInBackground( activity, url, handler ) ;
    }
  }

  @Override
  public void run() {
    searchForms = new SearchFormData[2] ;

    String classicJSON = getCachedFormJson( activity, this.category, "medl-classic" ) ;
    String clinicalJSON = getCachedFormJson( activity, this.category, "medl-clinical" ) ;
    // Both forms must be cached; if either is missing, the forms come from the web instead.
    if ( classicJSON == null || classicJSON.length() == 0 ||
         clinicalJSON == null || clinicalJSON.length() == 0 ) {
      fetchFormsFromWeb( activity, this.category, this.webHandler ) ;
    } else {
      searchForms[0] = new SearchFormData( "medl-classic", classicJSON ) ;
      searchForms[1] = new SearchFormData( "medl-clinical", clinicalJSON ) ;
      fetchFormsFromWeb( activity, this.category, this.cachedCheckHandler ) ;
      Message msg = new Message() ;
      msg.obj = this.searchForms ;
      resultHandler.sendMessage( msg ) ;
    }
  }

  
}
