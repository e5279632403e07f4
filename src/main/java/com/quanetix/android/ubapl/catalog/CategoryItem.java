/*
 * Represents one category entry: a name and a group, plus either an id and index pair or an offset
 * reference, along with list-display state such as level, position, checked and highlighted. Items
 * are built from fields or decoded from a four-byte record header. Ordering and compareTo both use
 * a text sort key made of the lower-cased name, the group and the identifying numbers. getUrl
 * formats id, section and index with an optional anchor.
 */
package com.quanetix.android.ubapl.catalog;

import com.quanetix.android.ubapl.utility.NetHelper;

public class CategoryItem implements Comparable
{
	private String name;
    private boolean alphabetical = false;

	private int id, offset;
	private int level = 0;
	private int index = 0;
	private boolean offsetBased;
	private boolean expanded = false;
	private int sectionId = 0;
	private int position = -1;
	private boolean checked = false;
	private boolean disabled = false;
	private boolean visible = false;
	private boolean highlighted = false;
	private int group = 0;
	private String code = null;
	private String subtitle = null;
	private String anchor = null;

	public static byte FLAG_INLINE_ID = 0x01;	//  has index, id is 3 byte value
	public static byte FLAG_OFFSET_REF = (byte) 0x80;	//  sub offset in next byte, record offset is next short
	public static byte FLAG_BIT6 = 0x40;
	public static byte FLAG_BIT5 = 0x20;
	public static byte FLAG_BIT4 = 0x10;
	private byte headerByte;
	private int subOffset;

    public CategoryItem(String name)
    {
        this.name = name;
    }

	/**
	 * Delegates with offsetBased and alphabetical false and no subtitle or anchor.
	 */
	public CategoryItem(String name, int id, int index, int group, String code)
	{
		this(name, id, index, group, false, false, code, null, null);
	}

	public CategoryItem(String name, int id, int index, int group, boolean isOffsetBased, boolean isAlphabetical, String code, String subtitle, String anchor)
	{
        alphabetical = isAlphabetical;
        offsetBased = isOffsetBased;
		this.name = name;
		this.id = id;
		this.index = index;
		this.group = group;
		this.code = code;
		this.subtitle = subtitle;
		this.anchor = anchor;
	}

	public CategoryItem(byte[] data, int offset, String name, int group)
	{
		this.group = group;
		this.name = name;
		// Needs at least four bytes from offset. The low bit is checked before the high bit, so
		// first byte 0x0B gives index (0x0B & 0xfe) >> 1 = 5 and an id from bytes 1 to 3 with a
		// zero top byte.
		if ((data[offset + 0] & FLAG_INLINE_ID) != 0)
		{
			index = (data[offset + 0] & 0xfe);
			index >>= 1;
			id = NetHelper.bytesToInt((byte) 0, data[offset + 1], data[offset + 2], data[offset + 3]);
			offsetBased = false;
		}
		else if ((data[offset + 0] & FLAG_OFFSET_REF) != 0)
		{
			// Only this case sets headerByte and subOffset; id and index stay 0, and subOffset is
			// read unsigned, 0 to 255.
			headerByte = data[offset + 0];
			offsetBased = true;
			subOffset = data[offset + 1] & 0xff;
			this.offset = NetHelper.bytesToShort(data[offset + 2], data[offset + 3]);
		}
		else
		{
			// With neither flag set, all four bytes form the id, so its top byte has both flag
			// bits clear.
			index = 0;
			id = NetHelper.bytesToInt(data[offset + 0], data[offset + 1], data[offset + 2], data[offset + 3]);
			offsetBased = false;
		}
	}

	void setExpanded(boolean isExpanded)
	{
		expanded = isExpanded;
	}

	public void setChecked(boolean isChecked)
	{
		checked = isChecked;
	}

	public void setVisible(boolean isVisible)
	{
		visible = isVisible;
	}

	public void setHighlighted(boolean isHighlighted)
	{
		highlighted = isHighlighted;
	}

	//  comparison of CategoryItems should be by key, not id
    
    public int compareByKey(CategoryItem an)
	{
		// Keys compare as strings, so numbers order as text: "heart   2 10" sorts before "heart
		// 2 9".
		return getSortKey().compareTo(an.getSortKey());
	}

	public void setPosition(int newPosition)
	{
		position = newPosition;
	}

	@Override
	public int compareTo(Object an)
	{
		// Casts the argument, so comparing with anything other than a CategoryItem throws
		// ClassCastException.
		return compareByKey((CategoryItem) an);
	}

    public int getGroup()
    {
        return group;
    }

	public String getDisplayCode()
	{
		// An empty code counts as no code, so an item with id 15 shows "15".
		if (hasCode())
			return code;
		else
			return "" + getId();
	}

    public boolean isAlphabetical()
    {
		return alphabetical;
	}
    
    public boolean isOffsetBased()
    {
	    return offsetBased;
    }

	public byte getHeaderByte()
	{
		return headerByte;
	}

	public int getSubOffset()
	{
		return subOffset;
	}

    public int getSectionId()
    {
        return sectionId;
    }

    public int getIndex()
    {
        return index;
    }

    public int getPosition()
    {
        return position;
    }

    public boolean isChecked()
    {
        return checked;
    }
    
    public boolean isDisabled()
    {
        return disabled;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public boolean isHighlighted()
    {
        return highlighted;
    }
    
    public String getSortKey()
	{
        // Example: name "Heart", group 2, id 15 and index 3 give "heart   2 153"; an offset-based
        // item with offset 100, subOffset 7, id 0 and index 0 gives "heart   2 1007 00".
        String sort = name.toLowerCase() + "   " + group;
		if (! offsetBased)
            sort += " " + id + index;
        else
            sort += " " + offset + subOffset + " " + id + index;
        return sort;
    }

	public boolean hasCode()
	{
		return (code != null && code.length() > 0);
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public int getId()
	{
		return id;
	}

	public int getLevel()
	{
		return level;
	}

	public String getName()
	{
		return name;
	}

	public int getOffset()
	{
		return offset;
	}

	public String getUrl()
	{
        int sid = getSectionId();
        String anc = getAnchor();
        // Section -1 is written as 0; id 42, section 0, index 3 and anchor "top" give
        // "42-0-3#top".
        if (sid == -1)
            sid = 0;
        if (anc != null)
			return getId() + "-" + sid + "-" + getIndex() + "#" + anc;
        else
			return getId() + "-" + sid + "-" + getIndex();
	}

	public void setLevel(int currentLevel)
	{
		level = currentLevel;
	}

	public void setName(String newName)
	{
		name = newName;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
