/*
 * Hides the search panel on click by calling showSearch(false) on the panel it holds.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;

class CloseClickListener2 implements android.view.View.OnClickListener
{
    final SearchView panel;
    
    CloseClickListener2(SearchView p) { panel = p; }
    
    public void onClick(View v)
    {
        panel.showSearch(false);
    }
}
