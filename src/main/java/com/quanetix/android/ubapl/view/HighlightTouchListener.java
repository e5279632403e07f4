package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

//--------------------------------------------------------------
// Shows a text button in the selected color while it is pressed.
//--------------------------------------------------------------
class HighlightTouchListener implements View.OnTouchListener {

    public boolean onTouch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            ((TextView) v).setTextColor(FavsHistoryBase.selectedTextColor);
        } else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
            ((TextView) v).setTextColor(FavsHistoryBase.normalTextColor);
        }
        return false;
    }

}
