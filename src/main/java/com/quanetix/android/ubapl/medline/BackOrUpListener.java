package com.quanetix.android.ubapl.medline;

import android.view.View;

/**
 * On click, calls {@link MedlineView#showPreviousPage}, or finishes the activity on the first page.
 */
class BackOrUpListener implements View.OnClickListener
{
    BackOrUpListener(MedlineView owner)
    {
        this.owner = owner;
    }

    final MedlineView owner;

    @Override
    public void onClick(View v)
    {
        if (owner.canGoBack())
        {
            owner.showPreviousPage();
            // Returning to page 0, the search page, brings back the app action bar.
            if (owner.pageIndex == 0) owner.activity.getAppActionBar().show();
            // showing the search bar if we go back to the first page
        }

        else owner.activity.finish();
    }
}
