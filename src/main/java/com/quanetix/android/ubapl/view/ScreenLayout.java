package com.quanetix.android.ubapl.view;

/**
 * Screen kinds the record and study views lay themselves out for.
 */
public enum ScreenLayout
{
  tablet_port, tablet_land, non_tablet_port, non_tablet_land;
}
