/*
 * Turns a long press on a favorites row into a new message, carrying that row's item index in
 * arg1, and sends it to the adapter's check handler.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class CheckCallback implements Handler.Callback {
  final MedlineSavedAdapter adapter ;
  final int position ;

  CheckCallback( MedlineSavedAdapter adapter, int position ) {
    this.adapter = adapter ;
    this.position = position ;
  }

  @Override
  public boolean handleMessage( Message message ) {
    Message msg = new Message() ;
    msg.arg1 = position ;
    adapter.checkHandler.sendMessage( msg ) ;
    return false ;
  }

}
