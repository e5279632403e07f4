package com.quanetix.android.ubapl.data;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * One resource: a row of res.db, or a record of an external resource db.
 */
public class ContentEntry {
  private String id;
  private String type;
  private String version;
  private String extra;
  private String dbName;
  private int filePos;
  private int blobSize;
  private byte[] data = null;
  private int size;
  private int offset;
  private int index;

  public ContentEntry(String id, String type, String version, String extra, String dbname, int filepos, int blobsize) {
    this.id = id;
    this.type = type;
    this.version = version;
    this.extra = extra;
    this.dbName = dbname;
    this.filePos = filepos;
    this.blobSize = blobsize;
    this.size = blobsize;
    this.offset = filepos;
    this.index = getId();
  }

  // a record of <baseName>_<creator>.pdb: NUL-terminated id, type, version and extra, then the resource's bytes
  public ContentEntry(byte[] record, int size, int offset, int index, boolean keepData, String baseName) {
    String[] fields = new String[4];
    int pos = 0;
    for (int i = 0; i < fields.length; i++) {
      int end = pos;
      while (record[end] != 0)
        end++;
      fields[i] = decode(record, pos, end - pos);
      pos = end + 1;
    }
    this.id = fields[0];
    this.type = fields[1];
    this.version = fields[2];
    this.extra = fields[3];
    this.dbName = baseName;
    this.filePos = offset + pos;
    this.blobSize = size - pos;
    this.size = size;
    this.offset = offset;
    this.index = index;
    if (keepData) {
      data = new byte[record.length - pos];
      System.arraycopy(record, pos, data, 0, data.length);
    }
  }

  private static String decode(byte[] bytes, int offset, int length) {
    try {
      return new String(bytes, offset, length, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public void setData(Context context, byte[] bytes, String baseDir) {
    data = bytes;
    size = bytes.length;
  }

  public byte[] getBytes() {
    return data;
  }

  // the resource's bytes as text
  public String getValue() {
    return data == null ? null : decode(data, 0, data.length);
  }

  public int getId() {
    return Integer.parseInt(id);
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  public String getExtra() {
    return extra;
  }

  public String getDbName() {
    return dbName;
  }

  public int getFilePos() {
    return filePos;
  }

  public int getBlobSize() {
    return blobSize;
  }

  public int getSize() {
    return size;
  }

  public int getOffset() {
    return offset;
  }

  public int getIndex() {
    return index;
  }
}
