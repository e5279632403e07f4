/*
 * Ends the hosting activity on each click of the view it is attached to, without touching the
 * flipper's state.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

class CloseClickListener implements View.OnClickListener
    {
  final IndexFlipper flipper;
  final UBActivity activity;

  CloseClickListener(IndexFlipper f, UBActivity a)
  {
    flipper = f;  activity = a;
  }
      
      public void onClick(View v)
      {
        activity.finish();
      }
    }
