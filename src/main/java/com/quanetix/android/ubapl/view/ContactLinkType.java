package com.quanetix.android.ubapl.view;

/**
 * Keys of the bundle filled by LinkHandler.handleUrl for a contact link.
 */
public enum ContactLinkType
{
  MAILTO, PHONE;
}
