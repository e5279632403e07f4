/*
 * Contract for an owner that refreshes itself and exposes its container.
 */
package com.quanetix.android.ubapl.medline;

import android.view.ViewGroup;

public interface ViewHost {

  public void refresh() ;

  public ViewGroup getContainer() ;

}
