/*
 * Refreshes stored search forms from a web response that arrives while cached copies are already
 * in use. The response is a JSON array. Each element is matched to a stored form by its position,
 * and its version is compared with the stored one. It is saved only when the two differ. Nothing
 * is sent to the UI, so an updated form takes effect only when it is next read from the store.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CachedFormsCallback implements Handler.Callback {
  final SearchFormLoader loader ;
  final UBActivity activity ;

  CachedFormsCallback( SearchFormLoader loader, UBActivity activity ) {
    this.loader = loader ;
    this.activity = activity ;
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
          JSONObject jform = (JSONObject)forms.get( i ) ;
          String sForm = jform.toString() ;
          if ( sForm != null && sForm.length() > 0 ) {

            FavoritesStore fs = FavoritesStore.getInstance( activity ) ;
            // Index 1 maps to the clinical form, and every other index maps to the classic one.
            String type = i == 1 ? "medl-clinical" : "medl-classic" ;
            SearchFormData sfd = (SearchFormData)fs.find( FavoriteAction.search_form, type, false ) ;
            // Stays empty when nothing is stored or the stored JSON has no version, so a form with
            // no version on either side is never rewritten.
            String oldVersion = "" ;
            if ( sfd != null ) {
              String oldJSON = sfd.serialize() ;
              try {
                JSONObject json = new JSONObject( oldJSON ) ;
                oldVersion = json.getString( "version" ) ;
              } catch ( JSONException e ) {
                // noop
              }
            }
            String newVersion = "" ;
            try {
              JSONObject nj = new JSONObject( sForm ) ;
              newVersion = nj.getString( "version" ) ;
            } catch ( JSONException e ) {
              // noop
            }

            // Example: a stored "2" and a fetched "3" differ, so the fetched form replaces the
            // stored one.
            if ( !oldVersion.equals( newVersion ) ) {
              sfd = new SearchFormData( type, sForm ) ;
              fs.save( sfd, false ) ;
            }
          }
        }
      } catch ( JSONException e ) {
        e.printStackTrace() ;
      }
    }
    return false ;
  }

}
