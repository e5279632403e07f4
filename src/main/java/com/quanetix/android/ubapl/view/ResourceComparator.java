package com.quanetix.android.ubapl.view;

import java.util.Comparator;

/**
 * Orders the about box's resource entries by their shown text, without the link markup.
 */
class ResourceComparator implements Comparator<String>
{
    ResourceComparator(AboutView parent)
    {
    }

    public int compare(String s1, String s2)
    {
        return s1.replaceAll("<[^>]*>", "").compareToIgnoreCase(s2.replaceAll("<[^>]*>", ""));
    }
}
