/*
 * Pairs a name with an optional index; -1, left by the one-argument constructor, means no index,
 * which hasIndex checks.
 */
package com.quanetix.android.ubapl.catalog;

public class NamedEntry
{
    private String name;
    private int index = -1;

    public NamedEntry(String entryName)
    {
        name = entryName;
    }

    public NamedEntry(String entryName, int position)
    {
        name = entryName;
        index = position;
    }

    public boolean hasIndex()
    {
        return (index != -1);
    }

    public int getIndex()
    {
        return index;
    }

    public String getName()
    {
        return name;
    }
}
