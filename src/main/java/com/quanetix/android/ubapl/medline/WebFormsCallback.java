package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the web reply when the cache is incomplete. Every form is saved without a version check,
 * and the result handler always gets exactly one message.
 */
class WebFormsCallback implements Handler.Callback {
  final SearchFormLoader loader ;
  final UBActivity activity ;
  final Handler handler ;

  WebFormsCallback( SearchFormLoader loader, UBActivity activity, Handler handler ) {
    this.loader = loader ;
    this.activity = activity ;
    this.handler = handler ;
  }

  /*
   * msg.obj contains the JSON representation of medline-classic and medline-clinical search forms
   * Store each of those independently known to be one at index 0 of array, and one at index 1.
   */
  @Override
  public boolean handleMessage( Message message ) {

    String formsJSON = (String)message.obj ;
    if ( formsJSON != null && formsJSON.length() > 0 ) {
      JSONArray forms;
      try {
        forms = new JSONArray( formsJSON ) ;
        for ( int i = 0, length = forms.length(); i < length; i++ ) {
          JSONObject form = forms.getJSONObject( i ) ;
          SearchFormData sfd = new SearchFormData(
              i == 1 ? "medl-clinical" : "medl-classic",
              form.toString() ) ;
          FavoritesStore.getInstance( activity ).save( sfd, false ) ;
          // Relies on the two-slot array set up in run(). A third form would raise
          // ArrayIndexOutOfBoundsException, which is not caught here.
          loader.searchForms[i] = sfd ;
        }

        // return loader.searchForms array of SearchFormData objects in this message
        Message msg = new Message() ;
        // msg.obj carries the loader's array, indexed by form position.
        msg.obj = loader.searchForms ;
        handler.sendMessage( msg ) ;
      } catch ( JSONException e ) {
        e.printStackTrace() ;
        // no forms read from the web: a null msg.obj, as below
        handler.sendEmptyMessage( 0 ) ;
      }
    } else {
      // return a null object via msg.obj so the caller knows no forms were retrieved from the web
      Message msg = new Message() ;
      // A null or empty reply also gives a null msg.obj, the same as a parse failure.
      msg.obj = null ;
      handler.sendMessage( msg ) ;
    }
    return false ;
  }

}
