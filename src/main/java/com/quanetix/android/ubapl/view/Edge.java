package com.quanetix.android.ubapl.view;

/**
 * Possible edges of an IndexView that can be swiped from.
 *
 */
enum Edge
{
  /**
   * IndexView's edge is compared with these ordinals, so the order must stay fixed.
   */
  top, bottom, left, right;
}
