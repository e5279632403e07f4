package com.quanetix.android.ubapl.sync;

import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A journal: header fields plus either records downloaded from the server or one embedded record
 * parsed from bytes.
 */
public class SyncJournal {

    private String category;
    private String fileName;
    private int dataId;
    private int flags;
    private String name;
    private String description;
    private String link;            // the link from the server
    private ArrayList records;      // the records downloaded from the server
    private boolean loaded;
    private boolean valid;
    private String dataDir;         // the data directory
    private InteractionRecord singleRecord;

    private final int chunkSize = 1024;

    /**
     * dataId must be decimal or null, and null gives 0. A flags string that is not a number is
     * logged and becomes 0.
     */
    public SyncJournal(String externalDataDir, String name, String description, String dataId, String category, String filename, String link, String flags, String creatorId) {
        records = null;
        loaded = false;
        valid = true;
        this.name = name;
        this.category = category;
        this.description = description;
        this.fileName = filename;
        this.link = link;
        if (dataId != null) {
            this.dataId = Integer.parseInt(dataId);
        } else {
            this.dataId = 0;
        }
        if (flags != null) {
            try {
                this.flags = Integer.parseInt(flags);
            } catch (NumberFormatException nfe) {
                this.flags = 0;
                Log.e("ub", "bad flag:" + flags);
            }
        } else {
            this.flags = 0;
        }
        dataDir = UBActivity.buildStoragePath(externalDataDir, creatorId);
    }

    public SyncJournal(byte[] in, String externalDataDir, String creatorId) {
        records = null;
        loaded = false;
        valid = true;
        parse(in, externalDataDir, creatorId, true);
    }

    public SyncJournal(byte[] in, String externalDataDir, String creatorId, boolean singleRecordAllowed) {
        records = null;
        loaded = false;
        valid = true;
        parse(in, externalDataDir, creatorId, singleRecordAllowed);
    }

    /**
     * Reads the layout toBytes writes: a 4-byte dataId, 4-byte flags, then name, description, file
     * name and category, each ending in a zero byte, then optional record bytes. Each byte becomes
     * one char.
     */
    private void parse(byte[] in, String externalDataDir, String creatorId, boolean singleRecordAllowed) {
        int location = 0;
        int size = in.length;

        // read dataid
        dataId = com.quanetix.android.ubapl.utility.NetHelper.bytesToInt(in[0], in[1], in[2], in[3]);

        // read the flags
        flags = com.quanetix.android.ubapl.utility.NetHelper.readInt(in, 4);

        // read journal name
        name = "";
        location = 8;
        while (in[location] != 0) {
            name += (char) in[location];
            location++;
        }
        location++; // move past zero byte

        // read journal description
        description = "";
        while (in[location] != 0) {
            description += (char) in[location];
            location++;
        }
        description = description.trim();
        location++; // move past zero byte

        // read file name
        fileName = "";
        while (in[location] != 0) {
            fileName += (char) in[location];
            location++;
        }
        fileName = fileName.trim();

        location++; // move past zero byte

        // read category
        category = "";
        while (in[location] != 0) {
            category += (char) in[location];
            location++;
        }

        location++; // move past zero byte

        // get the database type
        String dbType = fileName.substring(fileName.length() - 3, fileName.length());
        int dbt = java.lang.Integer.parseInt(dbType);
        // only type 1 journals carry a single record
        if (!singleRecordAllowed || dbt != 1) {
            singleRecord = null;
        } else if (size - location > 9 && size - location < 64001) {
            singleRecord = new InteractionRecord(in, location, size - location, true);
        } else {
            singleRecord = null;
            fileName = "BAD"; // prevent it from being accidentally saved.
        }
        dataDir = UBActivity.buildStoragePath(externalDataDir, creatorId);
    }

    /**
     * For example dataId "42" and user "555" give "J42_555".
     */
    public static String journalFileName(String dataId, String userId) {
        return "J" + dataId + "_" + userId;
    }

    /**
     * get the records of the journal from the server. The journal is identified by fileName and dataId.
     * @param nm reference to the progressStatus logging object. Can be null.
     * @param url the base url of the server
     * @return true if successful. false if not.
     */
    public boolean download(SyncProgressReporter nm, String url, String phone) {
        try {
            StringBuffer sb = new StringBuffer(url);
            sb.append("cogniq");
            sb.append("/update/data/" + dataId);
            sb.append("/"); sb.append(fileName); sb.append(".edm?id=");
            sb.append(phone);

            // now get the EDM file

            URL myurl = null;
            try {
                Log.i("sync","Downloading " + sb);
                myurl = new URL(sb.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) myurl.openConnection();
                urlConnection.setUseCaches(false);
                int response = -1;
                InputStream in = null;
                try {
                    response = urlConnection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        in = urlConnection.getInputStream();
                        byte[] numOfInteractions = new byte[4];
                        int bytesRead;
                        int interactionLength = 0;
                        records = new ArrayList();

                        // read the total number of interactions
                        in.read(numOfInteractions, 0, 4);
                        int totalInteractions = com.quanetix.android.ubapl.utility.NetHelper.readInt(numOfInteractions, 0);
                        int currentInteraction = 1;
                        
                        // now read the length of the first interaction
                        bytesRead = in.read(numOfInteractions, 0, 4);
                        interactionLength = com.quanetix.android.ubapl.utility.NetHelper.readInt(numOfInteractions, 0);
                        // No length after the count means the content is empty or cut off, and the
                        // journal is marked invalid.
                        if (bytesRead <= 0) {
                            if (nm != null) {
                                nm.showHint("problem content:" + getName(), false);
                            }
                            valid = false;
                        }
                        
                        // now read all the interactions
                        while (bytesRead > 0 && currentInteraction <= totalInteractions) {
                            // A length above 66000 or below zero marks the journal invalid and
                            // stops reading; records read before that stay in the list.
                            if (interactionLength > 66000) {
                                valid = false;
                                break;
                            }
                            if (interactionLength < 0) {
                                valid = false;
                                break;

                            }
                            int size = 0;
                            byte[] line = new byte[interactionLength];
                            // read may return fewer bytes than asked for, so this loops until the
                            // record is complete, asking for at most chunkSize bytes at a time.
                            while (size < interactionLength) {
                                int len = Math.min(chunkSize, interactionLength - size);
                                int count = in.read(line, size, len);
                                size += count;
                            }

                            // got a complete interaction
                            InteractionRecord ir = new InteractionRecord(line);
                            records.add(0, ir);

                            // now read the next interactionLength
                            bytesRead = in.read(numOfInteractions, 0, 4);
                            if (bytesRead == 0) {
                                break;
                            }
                            currentInteraction++;
                            // Stops after totalInteractions records even if more bytes follow.
                            if (currentInteraction > totalInteractions) {
                                break;
                            }
                            interactionLength = com.quanetix.android.ubapl.utility.NetHelper.readInt(numOfInteractions, 0);
                        }
                        in.close();
                    } else {
                        if (nm != null) {
                            nm.showHint("Data Problem Loading :" + sb + " " + response, false);
                        }
                        Log.e("ubsync", "JournalDB.load(): " + sb + " " + response);
                        valid = false;
                    }
                } catch (IOException e) {
                    if (e.toString().indexOf("UnknownHostException") >= 0) {
                        if (nm != null) {
                            nm.showHint(e.toString(),true); // failed to connect to host
                        }
                    }
                    valid = false;
                    if (in != null) {
                        try {
                            in.close(); 
                        } catch (Exception ignored) {}
                    }
                    Log.e("ubsync", "JournalDB.load(): " + e);
                }
            } catch (MalformedURLException e) {
                valid = false;
                if (nm != null) {
                    nm.showHint(e.toString(), true);
                }
                Log.e("ubsync", "JournalDB.load(): " + e);
            }

        } catch (Exception e) {
            if (nm != null) {
                nm.showHint(e.toString(),true);
            }
            Log.e("ubsync", "JournalDB.load(): " + e);
            return false;
        }
        // Returns false after an HTTP error, an I/O error or a length out of range, while keeping
        // any records read before it.
        return valid;
    }

    /**
     * copies the records into a pdb.
     *
     * @param db the db file to write to -- must already be opened
     * @param nm where to send status updates
     * @return always true.
     */
    public boolean write(com.quanetix.android.ubapl.utility.PdbDatabase db, SyncProgressReporter nm) {
        if (records != null) {
            Log.i("sync", name + " (" + dataId + ") writing " + records.size() + " recs");
            // Walks from the end because download stores the newest record at index 0; this writes
            // records in the order the server sent them.
            for (int i = records.size();i > 0; i--) {
                InteractionRecord ir = (InteractionRecord) records.get(i - 1);
                db.addRecord(new com.quanetix.android.ubapl.utility.PdbRecord(ir.toBytes()));
            }
        }
        return true;
    }

    /**
     * checks whether the journal file associated with this journal exists
     * @param phone the phone number (needed to generate the filename)
     * @return true if the file exists.
     */
    public boolean fileExists(String phone) {
        // Builds the same "J<dataId>_<phone>" name used by journalFileName.
        String fn = journalFileName(dataId + "", phone);
        return com.quanetix.android.ubapl.utility.PdbDatabase.exists(dataDir, fn);
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * the number of records in the journal
     */
    public int getSize() {
        int x = 0;
        if (records != null) {
            x = records.size();
        } else {
            if (singleRecord != null) {
                x = 1;
            }
        }
        return x;
    }

    /**
     * converts the record to a byte [] that is written to a journals file.
     */
    public byte[] toBytes() {
        byte[] x = new byte[66000];
        int location = 0;
        int index;
        com.quanetix.android.ubapl.utility.NetHelper.writeInt(x, location, dataId); location += 4;
        com.quanetix.android.ubapl.utility.NetHelper.writeInt(x, location, flags); location += 4;
        for (index = 0; index < name.length();index++) {
            x[location++] = (byte) name.charAt(index);
        }
        x[location++] = 0; // zero terminate

        for (index = 0;index < description.length();index++) {
            x[location++] = (byte) description.charAt(index);
        }
        x[location++] = 0; // zero terminate

        for (index = 0;index < fileName.length();index++) {
            x[location++] = (byte) fileName.charAt(index);
        }
        x[location++] = 0; // zero terminate

        for (index = 0;index < category.length();index++) {
            x[location++] = (byte) category.charAt(index);
        }
        x[location++] = 0; // zero terminate

        // now I have written invariate fields (name, description, etc)
        // time to write the cards if we have them.
        if (getSize() == 1) {
            InteractionRecord ir = records != null ? (InteractionRecord) records.get(0) : singleRecord;
            location = ir.writeTo(x, location);
        }

        byte[] xx = new byte[location];
        System.arraycopy(x, 0, xx, 0, location);
        x = xx;
        return x;
    }
    
    public boolean isValid() {
        return valid;
    }

    public String getLink() {
        return link;
    }

    public String getIdString() {
        return "" + dataId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCategory() {
        return category;
    }

    public int getDataId() {
        return dataId;
    }
}
