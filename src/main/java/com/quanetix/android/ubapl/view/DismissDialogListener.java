/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whatever button index it
 * receives.
 */
package com.quanetix.android.ubapl.view;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

  final FlashcardStudyView host;

  DismissDialogListener(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
