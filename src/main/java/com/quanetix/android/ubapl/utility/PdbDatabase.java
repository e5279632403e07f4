/*
 * Reads and writes a record database file: a 78-byte header, then an 8-byte entry for each record
 * holding its data offset, then two pad bytes and the record bytes back to back. The full
 * constructor loads the header, the entry table and the record data into an in-memory list.
 * addRecord, removeAll and sort change that list, and save rewrites the whole file from it.
 * readRecord and readSlice instead read straight from the file. A file whose name begins with "z_"
 * has a companion "i_" file, which save fills with each record's key and which the delete methods
 * remove along with it.
 */
package com.quanetix.android.ubapl.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PdbDatabase { 

  /**
   * Sets only the directory and the type, leaving the record list empty and the file name unset;
   * openHeader fills in the file name that readRecord and deleteFiles build their paths from.
   */
  public PdbDatabase (String dirName, String theType) {
    this.directory = dirName;
    this.typeKey = theType;
  }

  /**
   * Builds a sanitized file name and the path "/dirName/name.pdb", then loads the file if it
   * exists and is non-empty; any failure sets valid to false instead of throwing. chunkSize 0
   * keeps each record whole, otherwise only the first chunkSize bytes of each record are kept.
   */
  public PdbDatabase(String name, String dirName, String theType, boolean isSorted,
                      int chunkSize, String packageName) {
    this.directory = dirName;
    this.typeKey = theType;
    this.sorted = isSorted;
    this.dbName = name;
    this.fileName = name;
    this.filePath = File.separator + dirName;
    this.packageName = packageName;
    
    // Colons and slashes become 'a' so the name forms one path segment: "a/b:c" becomes "aabac".
    fileName = fileName.replace(':', 'a');
    fileName = fileName.replace('/', 'a');
        
    // complete file path,  supply '/' if missing and
    //   file extension as well
    if (!filePath.endsWith("/"))
      filePath = filePath + "/";
    
    filePath = filePath + fileName;
      
    // filePath and fileName each get ".pdb" on their own, so both carry the extension exactly
    // once.
    if (!filePath.endsWith(".pdb"))
      filePath += ".pdb";

    if (!fileName.endsWith(".pdb"))
      fileName += ".pdb";
    
    DataInputStream fin = null;
    
    // valid starts true; an empty file, a bad offset, a short read or any exception clears it.
    valid = true;
    File tst = new File(filePath);
    long size;
    
    try {
      FileInputStream fin2 = new FileInputStream(filePath);
      // A missing file has already thrown FileNotFoundException above, so size 0 here means a file
      // that exists but is empty.
      size = tst.length();
      
      if (size > 0) {
        PdbHeader hdr = new PdbHeader();        
        fin = new DataInputStream(new BufferedInputStream(fin2, 64000));
        // The mark at the start of the file lets the record loop reset back here. The header plus
        // the 8-byte entry table must fit in the 64000-byte limit, since reading past it drops the
        // mark; reset then throws and the catch sets valid to false.
        fin.mark(64000);

        // If the header can't be read, recordCount stays 0, so no entries or data are read and the
        // caller's name becomes dbName.
        if (hdr.readHeader(fin)) {
          recordCount = hdr.getRecordCount();
          dbName = hdr.getName();
        }
        else {
          dbName = name;
        }
      }
      else {
        valid = false;
        fin = null;
      }
        
      // Each entry is a 4-byte offset, one flags byte and three bytes that are read and dropped;
      // fin is null only for an empty file, where recordCount is still 0.
      for (int i = 0; i < recordCount; i++) {
        if (fin != null) {
          int tt = fin.readInt();
          byte tf = fin.readByte();
          byte scratched = fin.readByte();
          scratched = fin.readByte();
          scratched = fin.readByte();
          PdbRecord rec = new PdbRecord();
          rec.setOffset(tt);
          rec.setIndex(i);
          rec.setFlags(tf);
          records.add(rec);
        }
      }
      
      /* read in the record data */
      
      if (valid && (fin != null)) {
        for (int i = 0; i < recordCount; i++) {
          PdbRecord rec = (PdbRecord) records.get(i);
          // get data
          int len = 0;
          // Records are read in file order from one stream, so only the first needs a seek: back
          // to the mark at the start of the file, then forward by its absolute offset. Each later
          // record follows on because every pass consumes len bytes.
          if (i == 0) {
            fin.reset();
            fin.skipBytes(rec.getOffset());
          }
          // A record's length is the gap to the next offset, and the last record runs to the end
          // of the file: offsets 100 and 140 in a 200-byte file give lengths 40 and 60.
          if (i < recordCount - 1) {
            PdbRecord next = (PdbRecord) records.get(i + 1);
            len = next.getOffset() - rec.getOffset();
          } else {
            len = (int) size - rec.getOffset();
          }
          // An offset before the start of the file, a negative length or a span past the end stops
          // the load here; records read before this one keep their data.
          if (rec.getOffset() < 0 || len < 0 || (long) rec.getOffset() + len > size) {
            Log.e("ub", "invalid record offset");
            valid = false;
            break;
          }
          // With chunkSize 100 and len 250, 100 bytes are read and 150 skipped, so the stream
          // lands on the next record.
          int readLen = (chunkSize == 0) ? len : Math.min(chunkSize, len);
          byte[] recData = new byte[readLen];
          int result = fin.read(recData);
          
          if (chunkSize != 0)
            fin.skipBytes(len - readLen);
  
          if (result != readLen) {
            // there was a read error,  short read
            Log.e("ub", "unexpected end of file");
            valid = false;
            break;

          } else {
            // save the data and the size
            rec.setData(recData);
            // setData sets size to the number of bytes kept, so this line replaces it with the
            // full length on disk; getSize can then exceed getData().length.
            rec.setSize(len);
          }
        }
      }
      
      if (fin != null)
        fin.close();
      fin2.close();
        
    } 
    catch (Exception e) {
      // Any exception, including a missing file, is logged with the suffix "(1)" and leaves the
      // database invalid instead of propagating.
      Log.e("ub", e.getMessage() + " (1)");
      valid = false;
      if (fin != null) {
        try {
          fin.close();
          
        } catch (IOException i) {
          
        }
      }
    }
  }

  /**
   * Deletes a database from disk.
   * @param dirName the name of the sub-directory
   * @param theType the sub-type of the database.
   * @param name the name of the database.
   * @param isPrivate true if the database is private.  private databases have their type
   *               appended to the database name.
   */
  static public void deleteDatabase (String dirName, String theType, String name, boolean isPrivate) {
    String dirName2 = File.separator + dirName;
    
    if ((dirName2.length() > 0) && (dirName2.endsWith("" + File.separatorChar) == false))
      dirName2 = dirName2 + File.separatorChar;
    
    // Private names get "_" plus the type before ".pdb": "notes" with type "memo" becomes
    // "notes_memo.pdb".
    if (isPrivate)
      name += "_" + theType;

    if (!name.endsWith(".pdb"))
      name += ".pdb";
    
    String fn = dirName2 + name;
    File f = new File(fn);
    
    if (f.exists())
      if (!f.delete())
        Log.e("ub", "Failed to delete '" + name + "' (1)");

    // A "z_" database also owns an "i_" index file with the same rest of the name, so "z_list.pdb"
    // also removes "i_list.pdb" through a non-private call.
    if (name.startsWith("z_"))
      deleteDatabaseFile(dirName, theType, "i_" + name.substring(2, name.length()));    
  }
  
  /**
   * Copies bytes starting at offset from the file dir/dbName_type.pdb into data, reading at most
   * data.length bytes. It returns true whenever the file opens and closes without an IOException,
   * even for an empty file where nothing is read, so the caller can't tell how many bytes were
   * filled.
   */
  static public boolean readSlice (String dirName, String theType, String dbName, int offset, byte[] data, int len) {
    String dirName2 = File.separator + dirName;    
    if ((dirName2.length() > 0) && (dirName2.endsWith("" + File.separatorChar) == false))
      dirName2 = dirName2 + File.separatorChar;

    dbName = dbName.replace(':', 'a');
    dbName = dbName.replace('/', 'a');
    // Unlike the constructor, this always appends the type, which matches the private naming used
    // by deleteDatabase.
    dbName += "_" + theType;
    
    if (!dbName.endsWith(".pdb"))
      dbName += ".pdb";

    FileInputStream fin2 = null;
    DataInputStream fin = null;
    
    try {
      File dfile = new File(dirName2 + dbName);
      fin2 = new FileInputStream(dfile);
      fin = new DataInputStream (new BufferedInputStream(fin2, 64000));
      
      if (fin.available() > 0) {
        fin.skipBytes(offset);
        fin.read(data);
      }
      fin2.close();
      fin.close();
      return true;

    } catch (IOException i) {
      try {
        if (fin2 != null)
          fin2.close();
        if (fin != null)
          fin.close();
        
      } catch (Exception i2) {
        
      }
    }
    
    return false;
  }
  
  /**
   * Deletes a non-private database, so no type suffix is added; the "z_" index rule of
   * deleteDatabase still applies.
   */
  public static void deleteDatabaseFile (String dirName, String theType, String name) {
    deleteDatabase (dirName, theType, name, false);
  }

  /**
   * Builds the index record as big-endian ints: the record count, then each record's key in list
   * order, after any sort done by save. Two records with keys 5 and 7 give 12 bytes: 00 00 00 02,
   * 00 00 00 05, 00 00 00 07. This one record replaces the whole contents of the companion "i_"
   * database, which is saved unsorted and unchunked.
   */
  private void writeIndex() {
    int total = (recordCount + 1) * 4;
    byte[] data = new byte[total];
    data[3] = ((byte) ((recordCount) & 0xFF));
    data[2] = ((byte) ((recordCount >> 8) & 0xFF));
    data[1] = ((byte) ((recordCount >> 16) & 0xFF));
    data[0] = ((byte) ((recordCount >> 24) & 0xFF));
    int val;
    
    for (int i = 0; i < recordCount; i++) {
      PdbRecord rec = (PdbRecord) records.get(i);
      val = rec.getKey();
      data[(i + 1) * 4 + 3] =  (byte) (val & 0xFF);
      data[(i + 1) * 4 + 2] = ((byte)((val >> 8) & 0xFF));
      data[(i + 1) * 4 + 1] = ((byte)((val >> 16) & 0xFF));
      data[(i + 1) * 4] = ((byte)((val >> 24) & 0xFF));
    }
      
    PdbRecord rec = new PdbRecord(data, total);
    // fileName already ends in ".pdb" and begins with "z_", so "z_list.pdb" maps to "i_list.pdb".
    String name = "i_" + fileName.substring(2, fileName.length());
    // This constructor loads any existing index file, and removeAll then empties it, so the saved
    // file holds only the new record.
    PdbDatabase db2 = new PdbDatabase(name, directory, typeKey, false, 0, packageName);
      
    db2.removeAll();
    db2.addRecord(rec);
    db2.save();
  }
      
  /**
   * Returns true only when dir/name.pdb exists and is non-empty, since File.length gives 0 for a
   * missing file. The name is sanitized the same way but gets no type suffix, so a caller checking
   * a private database must pass the suffix in.
   */
  public static boolean exists (String dirName, String name) {
    long size = 0;
    String dirName2 = File.separator + dirName;
    name = name.replace(':', 'a');
    name = name.replace('/', 'a');
    
    if (!dirName2.endsWith("/"))
      dirName2 += "/";
    
    dirName2 += name;
    if (!dirName2.endsWith(".pdb"))
      dirName2 = dirName2 + ".pdb";
    
    if (!name.endsWith(".pdb"))
      name = name + ".pdb";
      
    File tst = new File(dirName2);
    try {
      size = tst.length();
    } catch (Exception e) {
      
    }
    
    return (size != 0);
  }
      
  /**
   * Appends to the end of the list; save sorts first if the database was opened as sorted.
   * recordCount moves with the list so that save writes a matching entry table.
   */
  public void addRecord (PdbRecord rec) {
    records.add(rec);
    recordCount++;
  }
    
  /**
   * Points this object at another file and reads only that file's header to set recordCount; the
   * in-memory record list isn't touched, and readRecord can then fetch records one at a time.
   */
  public void openHeader (String name, String theType, boolean isSorted, boolean private_) {
    typeKey = theType;
    fileName = name;
    sorted = isSorted;
    recordCount = 0;
    filePath = File.separator + directory;
    valid = true;
      
    // complete file path,  supply '/' if missing
    if ((filePath.length() > 0) && (filePath.endsWith("" + File.separatorChar) == false))
        filePath = filePath + File.separatorChar;

      fileName = fileName.replace(':', 'a');
      fileName = fileName.replace('/', 'a');
      // private_ decides only whether filePath, which readRecord uses to check the file size, gets
      // ".pdb"; fileName gets the extension either way.
      filePath = filePath + fileName;
      
      // append the file extension if requested
      if (private_)
        filePath = filePath + ".pdb";

      if (!fileName.endsWith(".pdb"))
        fileName += ".pdb";

      DataInputStream fin = null;
      
      try {
        FileInputStream fin2 = new FileInputStream(new File(filePath));
        fin = new DataInputStream (new BufferedInputStream(fin2, 64000));
        
        // For an empty file available() is 0, so recordCount stays 0 and no header is read.
        if (fin.available() > 0) {          
          PdbHeader hdr = new PdbHeader();
          
          fin.mark(64000);

          if (hdr.readHeader(fin) == true)
            recordCount = hdr.getRecordCount();
        }
        
        fin.close();
      }
      catch (Exception e) {
        // Errors, including a missing file, are only logged with the suffix "(2)"; valid stays
        // true.
        Log.e("ub", e.getMessage() + " (2)");
        
        if (fin != null) {
          try {
            fin.close();
            
          } catch (IOException i) {
            
          }
        }
      }
  }

  /**
   * Rewrites the whole file from the in-memory records. A non-empty newName names the output file
   * in place of fileName, while the header always carries dbName. The old file with that name and
   * its "i_" companion are deleted first. On an IOException deleteFiles runs, working from
   * fileName, and false is returned; on success a "z_" database also rewrites its index.
   */
  public boolean save(String newName) {
    PdbHeader hdr = new PdbHeader();

    if (sorted)
      sort();

    // writeHeader stores the count as a short, so only its low 16 bits reach the file.
    hdr.setRecordCount(recordCount);
    // NetHelper.getInt turns the type string into the header's int subtype.
    hdr.setSubType(NetHelper.getInt(typeKey));
    hdr.setName(dbName);

    String deleteName = (newName.length() > 0) ? newName : fileName;
    
    /* delete the existing file */
    deleteDatabaseFile(directory, typeKey, deleteName);
    
    /* figure size needed for writing */
    int sz = 80 +                 // header
             (8 * recordCount);   // offsets
    long i = 0;
    
    for (i = 0; i < recordCount; i++)
      sz += ((PdbRecord) records.get((int) i)).getSize();
      
    sz = sz + (sz % 16);

    String filePath2 = deleteName;
    
    if (!filePath2.endsWith(".pdb"))
      filePath2 = filePath2 + ".pdb";
    
    // open the output file
    FileOutputStream fout = null;
    DataOutputStream ds = null;
    boolean exception = false;
    
    try {
      String dir2 = File.separator + directory;
      
      try {
        // Writes to "/" + directory + "/" + name.pdb, the same file deleteDatabaseFile has just
        // removed.
        fout = new FileOutputStream(new File(dir2, filePath2));
        ds = new DataOutputStream(fout);
        
      } catch (IOException i2) {          // directory may not exist

        // If the open fails, for example because the directory is missing, the directories are
        // created and the open is tried once more; a second failure goes to the outer catch.
        File mkdir = new File(dir2);
        mkdir.mkdirs();
        
        File mkfile = new File(dir2, filePath2);
        mkfile.createNewFile();
        
        fout = new FileOutputStream(mkfile);
        ds = new DataOutputStream(fout);
      }

      // The first record starts after the 78-byte header, the 8-byte entries and the 2 pad bytes
      // written below: three records of sizes 10, 20 and 30 get offsets 104, 114 and 134.
      int current = 80 + (8 * recordCount);
      
      // write the header
      hdr.writeHeader(ds);
  
      // write the offset for each entry      
      for (i = 0; i < recordCount; i++) {
        // Each entry is the offset followed by four zero bytes, which the constructor reads back
        // as the offset, a flags byte and three ignored bytes, so flags are always written as
        // zero.
        ds.writeInt(current);
        ds.writeByte(0);
        ds.writeByte(0);
        ds.writeByte(0);
        ds.writeByte(0);
        current += ((PdbRecord) records.get((int) i)).getSize();
      }
    
      // pad, and write the records

      ds.writeShort(0);
      
      // Records are written back to back in list order, so each record's getSize must equal
      // getData().length for the offsets above to match the data.
      for (i = 0; i < recordCount; i++)
        ds.write(((PdbRecord) records.get((int) i)).getData());
    
      ds.flush();
      ds.close();
      fout.close();
      
    } catch (IOException e) {
      Log.e("ub", e.getMessage() + " (5)");
      exception = true;
      if (ds != null) {
        try {
          ds.flush();
          ds.close();          
        } catch (IOException e2) {
          
        }
      }
    }

    if (exception) {
      // writing failed, remove the files
      deleteFiles();
      return false;
    }

    // The index is written only after the main file has been written without error.
    if (fileName.startsWith("z_")) {
      writeIndex();
    }
    
    return true;
  }
  
  /**
   * Returns the in-memory record; index must lie within the list, or ArrayList throws
   * IndexOutOfBoundsException.
   */
  public PdbRecord getRecord (int index) {
    return (PdbRecord) records.get(index);
  }
  
  /**
   * Reads the given record directly from the database file.
   * @param recordNo the index of the record
   * @return the record, or null if it could not be read
   */
  public PdbRecord readRecord (int recordNo) {
    DataInputStream fin = null;
    PdbRecord rec = new PdbRecord();
    int result = 0, len = 0;
    
    try {
      // filePath supplies the file size that bounds the last record, while the stream opens
      // directory/fileName; both must point at the same file.
      File tst = new File(filePath);
      
      if (!fileName.endsWith(".pdb"))
          fileName += ".pdb";

      FileInputStream fin2 = new FileInputStream(new File(File.separator + directory, fileName));
      fin = new DataInputStream (new BufferedInputStream(fin2, 64000));
      
      if (fin.available() > 0) {                // file open?
        long size = tst.length();
        int currentBase;

        fin.mark(64000);
        
        // seek to record data pointer (78 byte header, 8 bytes per entry)
        currentBase = 72 + (8 * recordNo);
        // Skipping 72 + 8n + 6 = 78 + 8n bytes lands on entry n, so record 2's entry starts at
        // byte 94.
        fin.skipBytes(currentBase + 6);
          
        // read in the record data
          
        if (recordNo < recordCount) {
          // recordNo is checked against recordCount, so the count must already be set by the
          // constructor, openHeader or addRecord.
          rec.setOffset(fin.readInt());
          rec.setIndex(recordNo);
            
          if (recordNo < (recordCount - 1)) {
              // The first readInt skips this entry's four flag bytes and the second reads the next
              // entry's offset; the gap between the two offsets is this record's length.
              fin.readInt();
            len = fin.readInt() - rec.getOffset();
            
          } else {
            len = (int) size - rec.getOffset();
          }            
        }
        else {
          // An out-of-range recordNo clears valid on the object itself, so isValid reports false
          // until openHeader sets it again.
          valid = false;
        }
          
        /* read in the record data */
          
        if (valid && rec.getOffset() >= 0 && len >= 0 && (long) rec.getOffset() + len <= size) {
          // Goes back to the mark at the start of the file so that skipping the absolute offset
          // reaches the data.
          fin.reset();
            
          // seek to record data
          fin.skipBytes(rec.getOffset());
          byte[] data = new byte[len];
          result = fin.read(data);
            
          // Returns a new record holding the data, with its offset and index set; a short read
          // falls through to return null.
          if (result == len) {          
            PdbRecord rec2 = new PdbRecord(data, data.length);
            rec2.setOffset(rec.getOffset());
            rec2.setIndex(rec.getIndex());
            fin.close();
            return rec2;
          }
          else {
        	fin.close();
          }
        }
      }
      else {
          Log.i("ub", "Unable to open database.");
      }
      
      fin2.close();
      
      if (fin != null)
        fin.close();
    }
    catch (IOException e) {
      Log.e("ub", e.getMessage() + " (4)");
      
      if (fin != null) {
        try {
          fin.close();
          
        } catch (Exception i) {
          
        }
      }
    }

    // Every failure path returns null: a bad index, a bad offset, a short read, or an empty or
    // missing file.
    return null;
  }
    
  public boolean isValid() {
    return valid;
  }

  /**
   * Deletes "/directory/fileName" and, for a "z_" name, its "i_" index; save calls this to clean
   * up after a failed write.
   */
  public void deleteFiles () {
    String filePath = File.separator + directory;
    
    // complete file path,  supply '/' if missing
    if ((filePath.length() > 0) && (filePath.endsWith("" + File.separatorChar) == false))
        filePath = filePath + File.separatorChar;

    filePath = filePath + fileName;
      
    File f = new File(filePath);
    
    if (f.exists())
      if (!f.delete())
        Log.e("ub", "Failed to delete '" + fileName + "' (2)");
    
    if (fileName.startsWith("z_")) {
      String name = "i_" + fileName.substring(2, fileName.length());
      deleteDatabaseFile(directory, typeKey, name);
    }
      
  }
  
  public boolean save () {
    return save ("");
  }
    
  public int getRecordCount () {
    return recordCount;
  }
  
  /**
   * Clears both the list and the count, so a following save writes an empty table.
   */
  public void removeAll() {
    records.clear();
    recordCount = 0;
  }
  
  /**
   * Orders the list by record name through RecordComparator; Arrays.sort on objects is stable, so
   * records with equal names keep their order. Every record needs a name set, since compareName
   * reads it directly.
   */
  public void sort () {
    Object[] array = records.toArray();
    
    Arrays.sort(array, new RecordComparator());
    records.clear();
    
    for (int i = 0; i < array.length; i++) {
      PdbRecord tmp = (PdbRecord) array[i];
      records.add(tmp);
    }
  }

  /**
   * Each path built from this directory is prefixed with File.separator, so "data" resolves to
   * "/data".
   */
  public String         directory; 
  /**
   * addRecord and removeAll keep this in step with the list; after openHeader it counts records on
   * disk that aren't in the list.
   */
  private int            recordCount = 0;
  private String        filePath;
  private boolean       valid = true;
  /**
   * Raw list of PdbRecord; every read from it casts.
   */
  private ArrayList     records = new ArrayList();
  private boolean       sorted;
  /**
   * The name written into the header; the constructor replaces it with the name from the file's
   * header when that header can be read.
   */
  private String        dbName;
  /**
   * Sanitized name ending in ".pdb"; save, readRecord and deleteFiles use it to find the file, and
   * its "z_" prefix marks a database that has an index.
   */
  private String        fileName;
  private String        typeKey;
  private String packageName;
}
