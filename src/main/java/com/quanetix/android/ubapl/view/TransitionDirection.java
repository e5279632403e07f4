package com.quanetix.android.ubapl.view;

/**
 * For transition in/out/both.
 *
 */
public enum TransitionDirection
{
  /**
   * Whether a transition applies to the incoming view, the outgoing view or both.
   */
  IN, OUT, INOUT;
}
