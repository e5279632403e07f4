/*
 * Orders PdbRecord objects by name through compareName; the database's sort uses this order.
 */
package com.quanetix.android.ubapl.utility;

import java.util.Comparator;

public class RecordComparator implements Comparator {
  
  @Override
  public int compare(Object o1, Object o2) {
    PdbRecord rec1 = (PdbRecord) o1;
    
    return rec1.compareName((PdbRecord) o2);
  }
}
