package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;

//--------------------------------------------------------------
//--------------------------------------------------------------
class ViewAllNotesClickListener implements View.OnClickListener {

    ViewAllNotesClickListener(final FavsHistoryPanel panel, final Handler resultHandler) {
        this.panel = panel;
        this.resultHandler = resultHandler;
    }

    private final FavsHistoryPanel panel;
    private final Handler resultHandler;

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public void onClick(View v) {
        this.resultHandler.sendEmptyMessage(0);
    }

}
