/*
 * Posts the tapped favorites row's list position, with the heading row counted, as arg1 to the
 * adapter's favorite-click handler.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Message;
import android.view.View;

class ItemClickListener implements View.OnClickListener {
  final MedlineSavedAdapter adapter ;
  final int position ;

  ItemClickListener( MedlineSavedAdapter adapter, int position ) {
    this.adapter = adapter ;
    this.position = position ;
  }

  @Override
  public void onClick( View view ) {
    Message msg = new Message() ; 
    msg.arg1 = position ;
    adapter.favoriteClickHandler.sendMessage( msg ) ;
  }

}
