/*
 * Toggles the checked state of one item index when its icon is tapped; the adapter then redraws
 * and updates the selection count.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class CheckClickListener implements View.OnClickListener {
  final MedlineSavedAdapter adapter ;
  final int position ;

  CheckClickListener( MedlineSavedAdapter adapter, int position ) {
    this.adapter = adapter ;
    this.position = position ;
  }

  @Override
  public void onClick( View v ) {
    adapter.setItemChecked( position, !adapter.isItemChecked( position ) ) ;
  }

}
