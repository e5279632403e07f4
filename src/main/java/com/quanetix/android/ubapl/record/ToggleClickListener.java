/*
 * Toggles which journal article row is expanded: clicking an expanded row sets the journal's
 * articleIndex to -1, otherwise to this row's position, then redraws the adapter.
 */
package com.quanetix.android.ubapl.record;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
  final JournalAdapter adapter;
  private boolean expanded;
  private int position;

  public ToggleClickListener(JournalAdapter adapter, boolean expanded, int position) {
    this.adapter = adapter;
    this.expanded = expanded;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.journal.articleIndex = expanded ? -1 : position;
    adapter.notifyDataSetChanged();
  }
}
