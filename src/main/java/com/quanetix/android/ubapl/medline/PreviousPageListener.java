/*
 * Back-button click handler that steps its MedlineView one page back; on the first page the call
 * changes nothing.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

/**
 * On click, calls {@link MedlineView#showPreviousPage}.
 */
class PreviousPageListener implements View.OnClickListener
{
    PreviousPageListener(MedlineView owner)
    {
        this.owner = owner;
    }

    final MedlineView owner;

    @Override
    public void onClick(View v)
    {
        owner.showPreviousPage();
    }
}
