package com.quanetix.android.ubapl.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * hides the easter egg overlay again
 */
class EasterEggCloseListener implements View.OnClickListener
{
  final RelativeLayout eggHolder;

  EasterEggCloseListener(EasterEggClickListener parent, RelativeLayout holder)
  {
    eggHolder = holder;
  }

  public void onClick(View v)
  {
    eggHolder.setVisibility(View.GONE);
  }
}
