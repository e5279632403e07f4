/*
 * Orders saved entries alphabetically by display title, ignoring case.
 */
package com.quanetix.android.ubapl.medline;

import java.util.Comparator;

class TitleComparator implements Comparator {
  final MedlineSavedAdapter adapter ;

  TitleComparator( MedlineSavedAdapter adapter ) {
    this.adapter = adapter ;
  }

  public int compareByTitle( MedlineDBSavable lhs, MedlineDBSavable rhs ) {
    int result = 0 ;
    try {
      // Example: "apple" against "Banana" gives a negative result, so "apple" sorts first; titles
      // that differ only in case compare as 0.
      result = lhs.getDisplayTitle().compareToIgnoreCase( rhs.getDisplayTitle() ) ;
    } catch( NumberFormatException e ) {
      // noop
    }
    return result ;
  }

  @Override
  public int compare( Object lhs, Object rhs ) {
    return compareByTitle( (MedlineDBSavable)lhs, (MedlineDBSavable)rhs ) ;
  }

}
