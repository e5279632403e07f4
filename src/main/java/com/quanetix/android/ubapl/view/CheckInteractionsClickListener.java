package com.quanetix.android.ubapl.view;

import android.view.View;

class CheckInteractionsClickListener implements View.OnClickListener
{
  final DrugInteractionsView view;

  CheckInteractionsClickListener(DrugInteractionsView v)
  {
    view = v;
  }

  public void onClick(View v)
  {
    view.showInteractions();
  }
}
