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

    public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
    {
        parentListener.form.refreshState(null);
    }

    public void onNothingSelected(AdapterView<?> p1)
    {
        // do nothing
    }
}
