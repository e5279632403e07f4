/*
 * Orders saved entries newest first by timestamp.
 */
package com.quanetix.android.ubapl.medline;

import java.util.Comparator;

class DateComparator implements Comparator {
  final MedlineSavedAdapter adapter ;

  DateComparator( MedlineSavedAdapter adapter ) {
    this.adapter = adapter ;
  }

  public int compareByDate( MedlineDBSavable lhs, MedlineDBSavable rhs ) {
    // Left at 0, meaning equal, if reading a timestamp throws NumberFormatException.
    int result = 0 ;
    try {
      // The order is reversed: lhs 100 against rhs 200 returns 1, so the entry stamped 200 comes
      // first, and equal stamps give 0.
      result = lhs.getTimestamp() < rhs.getTimestamp() ? 1 : lhs.getTimestamp() > rhs.getTimestamp() ? -1 : 0 ;
    } catch( NumberFormatException e ) {
      // noop
    }
    return result ;
  }

  @Override
  public int compare( Object lhs, Object rhs ) {
    return compareByDate( (MedlineDBSavable)lhs, (MedlineDBSavable)rhs ) ;
  }

}
