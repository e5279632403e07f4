/*
 * Holds one parsed entry of a profession XML resource: the element's text and its start tag's
 * attribute values in order, plus the adapter that built it.
 */
package com.quanetix.android.ubapl.adapters;

import java.util.Vector;

public class ProfessionItem {

    private String text;
    private Vector attributes;
    final ProfessionListAdapter owner;

    public ProfessionItem(ProfessionListAdapter p) {
        owner = p;
        text = null;
        attributes = new Vector();
    }

    public void addAttribute(String s) {
        attributes.add(s);
    }

    public String getAttribute(int n) {
        // An index past the end yields an empty string instead of an exception.
        if (n>=attributes.size())
            return "";
        return (String)attributes.elementAt(n);
    }

    public String getText() {
        return text;
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public void setText(String s) {
        text = s;
    }

}
