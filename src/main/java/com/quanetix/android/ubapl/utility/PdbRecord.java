/*
 * Holds one database record: its bytes, its offset in the file, flags, index, an optional name
 * used for sorting, and an int key. The constructors and setData copy the caller's array, and
 * compareName gives the order used for sorting.
 */
package com.quanetix.android.ubapl.utility;

public class PdbRecord {
    private int    offset;
    /**
     * The record's length on disk; it can exceed data.length when only a chunk was loaded.
     */
    private int    size;
    private byte[] data;
    private byte   flags;
    private int    index;
    private String name;
    /**
     * The owning database writes this into its index file; it is 0 unless setKey is called.
     */
    private int    key;

    public PdbRecord() {
      data = null;
      key = 0;
    }

    public PdbRecord (byte[] newData) {
      size = newData.length;
      data = new byte[size];
      System.arraycopy(newData, 0, data, 0, newData.length);
      key = 0;
    }

    /**
     * Copies the first newSize bytes; a newSize larger than newData.length makes arraycopy throw.
     */
    public PdbRecord(byte[] newData, int newSize) {
      size = newSize;
      data = new byte[size];
      System.arraycopy(newData, 0, data, 0, newSize);
      key = 0;
    }

    /**
     * Specifies the name of the record.  The name is used when sorting
     * the records.
     * @param newName the name of the record
     */
    public void setName(String newName) {
      name = newName;
    }

    /**
     * Compares the low byte of each char as a signed value, so chars whose low byte is 0x80 or
     * more compare as negative and sort first. "!" (0x21) is shifted to 0x0D, so it sorts before
     * space and letters. When one name is a prefix of the other, the shorter sorts first: "ab"
     * comes before "abc". Both names must be non-null.
     */
    public int compareName (PdbRecord rec) {
      int len1 = name.length();
      int len2 = rec.getName().length();
      int diff = 0, val1, val2;
      
      for (int i = 0; i < Math.min(len1, len2); i++) {
        val1 = (byte) name.charAt(i);
        val2 = (byte) rec.getName().charAt(i);
        
        /*  punctuation characters are shifted down so they sort first */
        
        if ((val1 > 0x20) && (val1 < 0x30))
          val1 = (byte) (val1 - (byte) 0x14);
        if ((val2 > 0x20) && (val2 < 0x30))
            val2 = (byte) (val2 - (byte) 0x14);
          diff = val1 - val2; 
        
        if (diff < 0) {
          return -1;
        }
        else if (diff > 0) {
          return 1;
        }
      }
      
      if (len1 < len2)
        return -1;
      if (len1 > len2)
        return 1;
      
      return 0;
    }
    
    public void setFlags(byte newFlags) {
      flags = newFlags;
    }

    public void setIndex (int newIndex) {
      index = newIndex;
    }

    public void setKey (int kval) {
      key = kval;
    }
    
    void setData(byte[] theData) {
        size = theData.length;
        data = new byte[theData.length];
        System.arraycopy(theData, 0, data, 0, theData.length);
    }

    public int getKey () {
      return key;
    }
    
    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the internal array, so any change the caller makes to it changes the record.
     */
    public byte[] getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
      return name;
    }

    public void setOffset(int newOffset) {
        offset = newOffset;
    }

    public void setSize(int newSize) {
        size = newSize;
    }
}
