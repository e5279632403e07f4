package com.quanetix.android.ubapl.view;

import com.quanetix.android.ubapl.UBActivity;

/**
 * A view showing the favorites/history/notes lists, refreshed after a list changes.
 *
 */
public interface OverlayHost
{
  void showList(UBActivity activity, ListSource source, boolean useOld);
}
