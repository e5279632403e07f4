/*
 * Ends the activity with RESULT_FIRST_USER and an intent whose sync_start extra holds the name of
 * that same key, so the caller can find the key in the result.
 */
package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.UBActivity;

class SyncClickListener implements View.OnClickListener
{
  final IndexFlipper flipper;
  final UBActivity activity;

  SyncClickListener(IndexFlipper f, UBActivity a)
  {
    flipper = f;  activity = a;
  }

  public void onClick(View v)
  {
    Intent i = new Intent();
    i.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
    activity.setResult(Activity.RESULT_FIRST_USER, i);
    activity.finish();
  }
}
