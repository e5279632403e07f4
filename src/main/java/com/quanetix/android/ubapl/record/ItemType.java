package com.quanetix.android.ubapl.record;

/**
 * Kinds of item a record can stand for.
 */
public enum ItemType {
  /**
   * Index Record
   */
  index,

  /**
   * Journal record
   */
  journal,

  /**
   * Article within a Journal.
   */
  journalarticle,
}
