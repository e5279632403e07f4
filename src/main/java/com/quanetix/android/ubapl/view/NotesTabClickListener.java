package com.quanetix.android.ubapl.view;

import android.view.View;

//--------------------------------------------------------------
//--------------------------------------------------------------
class NotesTabClickListener implements View.OnClickListener {

    NotesTabClickListener(final FavsHistoryHeader panel) {
        this.panel = panel;
    }

    final FavsHistoryHeader panel;

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public void onClick(final View v) {
        // A click on the already selected notes tab does nothing: no new slide and no message.
        if ( ! this.panel.notesSelected ) {
            this.panel.selectNotes();
        }
    }

}
