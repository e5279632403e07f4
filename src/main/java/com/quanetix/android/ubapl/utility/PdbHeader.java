/*
 * Holds the fields of a database header and moves them to and from a stream: a 32-byte name, two
 * 16-bit values, ten 32-bit values and a 16-bit record count, 78 bytes in all. readHeader fills
 * the fields from an input stream, and writeHeader writes them out with each 32-bit value passed
 * through writeIntBigEndian.
 */
package com.quanetix.android.ubapl.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PdbHeader {
    /**
     * Raw name bytes filled by readHeader; writeHeader writes nameStr instead.
     */
    byte[] name = new byte[32];
    int    flags;
    int    version;
    int    created;
    int    modified;
    int    accessed;
    int    type = 0x72756F4A;
    int    subType;
    int    creator = 0;
    int    extra;
    int    recordCount = 0;
    String nameStr = "";
    
    /**
     * Three values stored between version and created; writeHeader writes these defaults unless
     * readHeader has replaced them.
     */
    int A = 0xB08823AD;
    int B = 0xB08823AD;
    int C = 0xB08823AD;
    
    public void writeHeader (DataOutputStream ds) throws IOException {
      // The name takes exactly 32 bytes: each char keeps only its low byte, longer names are cut
      // at 32 and shorter ones are padded with zeros.
      for (int i = 0; i < 32; i++)
        if (i < nameStr.length())
          ds.writeByte((byte) nameStr.charAt(i));
        else
          ds.writeByte(0);
      
      ds.writeShort(flags);
      ds.writeShort(version);
      
      writeIntBigEndian(ds, A);
      writeIntBigEndian(ds, B);
      writeIntBigEndian(ds, C);
      writeIntBigEndian(ds, created);
      writeIntBigEndian(ds, modified);
      writeIntBigEndian(ds, accessed);
      writeIntBigEndian(ds, type);
      writeIntBigEndian(ds, subType);
      writeIntBigEndian(ds, extra);
      writeIntBigEndian(ds, creator);
      
      ds.writeShort(recordCount);
    }

    /**
     * Reverses the byte order of val before writeInt, which writes the high byte first, so the
     * bytes land low byte first: 0x01020304 is written as 04 03 02 01.
     */
    public void writeIntBigEndian (DataOutputStream ds, int val) throws IOException {
      ds.writeInt(((val & 0x000000FF) << 24) +
                  (((val >> 8) & 0x000000FF) << 16) +
                  (((val >> 16) & 0x000000FF) << 8) +
                  ((val >> 24) & 0x000000FF));
    }
    
    /**
     * Reads the 78 header bytes in order, taking each int with readInt as it comes. An
     * IOException, such as a file shorter than the header, returns false and may leave some fields
     * already changed.
     */
    public boolean readHeader (DataInputStream fin) {
      boolean result = true;
      
      try {
          fin.readFully(name);
          nameStr = NetHelper.readCString(name, 0);
          flags = fin.readUnsignedShort();
          version = fin.readUnsignedShort();
          A = fin.readInt();
          B = fin.readInt();
          C = fin.readInt();
          created = fin.readInt();
          modified = fin.readInt();
          accessed = fin.readInt();
          type = fin.readInt();
          subType = fin.readInt();
          extra = fin.readInt();
          creator = fin.readInt();
          recordCount = fin.readUnsignedShort();
          
      } catch (IOException i) {
        result = false;
      }
      
      return result;
    }
    
    public void setSubType (int st) {
      subType = st;
    }
    
    public void setRecordCount (int recCount) {
      recordCount = recCount;
    }
    
    public String getName() {
      return nameStr;
    }
    
    public int getRecordCount () {
      return recordCount;
    }
    
    public void setName (String newName) {
      nameStr = newName;
    }
  }
