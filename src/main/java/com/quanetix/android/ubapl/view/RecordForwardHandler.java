/*
 * Relays a Record taken from one handler's message to the host's study handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

class RecordForwardHandler implements Handler.Callback {

  final FlashcardStudyView host;

  RecordForwardHandler(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public boolean handleMessage(Message msg) {
    Record record = (Record) msg.obj;
    // A new Message is built because the incoming one is still being dispatched and cannot be sent
    // again.
    Message msg2 = new Message();
    msg2.obj = record;
    host.studyHandler.sendMessage(msg2);
    return false;
  }

}
