package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;

//--------------------------------------------------------------
// "View all" of the notes list: asks for the notes list.
//--------------------------------------------------------------
class ProgressReporter implements Handler.Callback {

    ProgressReporter(final FavsHistoryPanel panel, final Handler resultHandler) {
        this.panel = panel;
        this.resultHandler = resultHandler;
    }

    private final FavsHistoryPanel panel;
    private final Handler resultHandler;

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public boolean handleMessage(Message m) {
        Message m2 = new Message();
        m2.obj = ListSource.notes;
        this.resultHandler.sendMessage(m2);
        return false;
    }

}
