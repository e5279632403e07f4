/*
 * Re-validates the registration form whenever a specialty is picked, reaching the form through the
 * profession listener that created this listener.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.widget.AdapterView;

class SpecialtySelectedListener implements android.widget.AdapterView.OnItemSelectedListener
{
    final ProfessionSelectedListener parentListener;

    SpecialtySelectedListener(ProfessionSelectedListener d)
    {
        parentListener = d;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        parentListener.form.refreshState(null);
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
        // do nothing
    }
}
