/*
 * Sorts Interaction objects by ascending rank, so entries with a lower rank value come first.
 */
package com.quanetix.android.ubapl.data;

import java.util.Comparator;

public class InteractionComparator implements Comparator {
    final SectionIndex scCalc;

    public InteractionComparator(SectionIndex scCalc) {
        this.scCalc = scCalc;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Interaction rec1,rec2;

        rec1 = (Interaction)o1;
        rec2 = (Interaction)o2;
        return rec1.getRank() - rec2.getRank();
    }
}
