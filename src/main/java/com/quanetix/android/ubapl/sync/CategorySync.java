/*
 * Manages one downloadable category on the device: either a type 0 category made of separate
 * journals, or any other type fetched as an index and a zip archive. Callers register journals
 * with addJournal, ask checkForUpdate whether the local copy is stale, then call sync. For type 0,
 * sync writes each journal's header into one shared journal store file and its data into its own
 * J-prefixed file. Static helpers derive the store's file name, so other code can find or delete
 * it without an instance.
 */
package com.quanetix.android.ubapl.sync;

import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.data.ContentTemplate;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbRecord;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CategorySync {
    ContentTemplate template;
    private String name;
    private int version;
    private int categoryCode;
    private int type;
    private String dataDir;
    private String baseDataDir;
    private String packageName;
    private String token;
    private PdbDatabase journalStore;
    /**
     * Journals keyed by their id string; a later addJournal with the same id replaces the earlier
     * one, and clearJournals sets this to null.
     */
    private Hashtable journals;

    /**
     * Computes dataDir from baseDataDir and creatorId, and keeps creatorId as the token until sync
     * replaces it.
     */
    public CategorySync(String name, int version, int categoryCode, int type, String pkg, String baseDataDir, String creatorId) {
        this.template = null;
        this.journals = new Hashtable();
        this.version = 0;
        this.categoryCode = 0;
        this.type = 0;
        this.journalStore = null;
        this.token = null;
        this.dataDir = UBActivity.buildStoragePath(baseDataDir, creatorId);
        this.categoryCode = categoryCode;
        this.type = type;
        this.name = name;
        this.version = version;
        this.baseDataDir = baseDataDir;
        this.token = creatorId;
        this.packageName = pkg;
    }

    /**
     * Leaves version, categoryCode and type at 0, so an instance built this way takes the journal
     * path in sync and checkForUpdate.
     */
    public CategorySync(String name, String pkg, String baseDataDir, String creatorId) {
        this.template = null;
        this.journals = new Hashtable();
        this.version = 0;
        this.categoryCode = 0;
        this.type = 0;
        this.journalStore = null;
        this.token = null;
        this.dataDir = UBActivity.buildStoragePath(baseDataDir, creatorId);
        this.name = name;
        this.baseDataDir = baseDataDir;
        this.token = creatorId;
        this.packageName = pkg;
    }

    /**
     * Fetches the index first without a progress reporter, then the zip with progress; if either
     * download fails it returns false at once and the journals are kept. Both names keep at most
     * the first 24 characters of the category name, so a 30-character name loses its last 6 after
     * the z_ or i_ prefix.
     */
    private boolean downloadCategory(SyncProgressReporter spr, String url, String ck, String token) {
        SyncTransaction downloader = new SyncTransaction();
        String shortName = this.name.length() > 24 ? this.name.substring(0, 24) : this.name;
        String zipName = "z_" + shortName;
        String indexName = "i_" + shortName;
        if (!downloader.download(null, this.baseDataDir, url, ck, indexName, "i", "" + this.type, token, this.name, false)) {
            return false;
        }
        if (!downloader.download(spr, this.baseDataDir, url, ck, zipName, "z", "" + this.type, token, this.name, false)) {
            return false;
        }
        // Only reached when both downloads succeeded; this drops the journal table and the store
        // reference.
        clearJournals();
        return true;
    }

    /**
     * Builds the journal store file name from z_, the name cut to 24 characters, an underscore and
     * the token; name Drugs with token abc gives z_Drugs_abc.
     */
    public static String journalName(String name, String token) {
        String prefixed = name.length() > 24 ? "z_" + name.substring(0, 24) : "z_" + name;
        return prefixed + "_" + token;
    }

    public static void deleteJournal(String dir, String token, String categoryName) {
        PdbDatabase.deleteDatabaseFile(dir, token, journalName(categoryName, token));
    }

    /**
     * Returns false when the reporter asks to cancel or a journal cannot be written; otherwise it
     * returns the result of saving the store, or of downloadCategory for other types.
     */
    public boolean sync(String token, SyncProgressReporter spr, String url, String ck) {
        this.token = token;
        if (this.type == 0) {
            String dbFilePart = journalName(this.name, token);
            this.journalStore = new PdbDatabase(dbFilePart, this.dataDir, token, true, 0, this.packageName);
            // The store is emptied before the loop, so after a run it holds records only for
            // journals that were valid in this run.
            this.journalStore.removeAll();
            Log.i("sync", this.name + ", num journals to write: " + this.journals.keySet().size());
            if (spr != null) {
                spr.setText(this.name);
            }
            int num = 0;
            Iterator it = this.journals.keySet().iterator();
            int total = this.journals.size();
            while (it.hasNext()) {
                if (spr != null && spr.isCancelRequested()) {
                    return false;
                }
                num++;
                String idStr = (String) it.next();
                SyncJournal current = (SyncJournal) this.journals.get(idStr);
                // A failed download only shows a hint; the isValid check below decides whether the
                // journal is stored.
                if (!current.download(spr, url, ck) && spr != null) {
                    spr.showHint("journal error", false);
                }
                // Invalid journals get neither a store record nor a data file, but num has already
                // advanced, so the progress count still moves.
                if (!current.isValid()) {
                    continue;
                }
                PdbRecord newRec = new PdbRecord(current.toBytes());
                newRec.setName(current.getName());
                newRec.setKey(current.getDataId());
                this.journalStore.addRecord(newRec);
                // Each journal's data file is J plus its id string, an underscore and the token,
                // deleted first so it is written from scratch.
                idStr = "J" + current.getIdString() + "_" + token;
                PdbDatabase.deleteDatabaseFile(this.dataDir, token, idStr);
                PdbDatabase jdb = new PdbDatabase(idStr, this.dataDir, token, false, 0, this.packageName);
                // Returns false here without calling save on the store.
                if (!current.write(jdb, spr)) {
                    return false;
                }
                jdb.save();
                if (spr != null) {
                    spr.setText(this.name + " (" + num + "/" + total + ")");
                    spr.setProgress(num, total);
                }
            }
            return this.journalStore.save();
        }
        return downloadCategory(spr, url, ck, token);
    }

    public void addJournal(SyncJournal journal) {
        this.journals.put(journal.getIdString(), journal);
    }

    /**
     * For type 0, reports true when the version differs from oldVersion, the listed journal count
     * differs from the stored record count, a stored journal is no longer listed or has another
     * file name, or a stored journal's file is missing; other types always return false. For
     * example, 5 listed journals against 4 stored records gives true before any record is read.
     */
    public boolean checkForUpdate(int oldVersion) {
        boolean needUpdate;
        if (this.type == 0) {
            PdbDatabase tempDb = new PdbDatabase(this.dataDir, this.token);
            tempDb.openHeader(journalName(this.name, this.token), this.token, true, true);
            int numRecords = tempDb.getRecordCount();
            needUpdate = this.version != oldVersion || this.journals.size() != numRecords;
            Vector removeJournals = new Vector();
            for (int idx = 0; idx < numRecords; idx++) {
                PdbRecord rec = tempDb.readRecord(idx);
                if (rec != null) {
                    SyncJournal sj = new SyncJournal(rec.getData(), this.baseDataDir, this.token, false);
                    SyncJournal oldJournal = (SyncJournal) this.journals.get(sj.getIdString());
                    // a journal that is no longer listed or whose file changed is removed
                    if (oldJournal == null || !oldJournal.getFileName().equals(sj.getFileName())) {
                        removeJournals.add(sj);
                        needUpdate = true;
                    }
                    if (!sj.fileExists(this.token)) {
                        needUpdate = true;
                    }
                }
            }
            // Stored journals found unlisted or changed have their J data files deleted here,
            // while their store records stay until the next sync empties the store.
            Enumeration elements = removeJournals.elements();
            while (elements.hasMoreElements()) {
                SyncJournal sj = (SyncJournal) elements.nextElement();
                PdbDatabase.deleteDatabaseFile(this.dataDir, this.token, SyncJournal.journalFileName(sj.getIdString(), this.token));
            }
        } else {
            needUpdate = false;
        }
        Log.i("sync", new StringBuilder().append("Category: ").append(this.name).append(" ").append(needUpdate ? "will update" : "will not update").toString());
        return needUpdate;
    }

    public int getCategoryCode() {
        return this.categoryCode;
    }

    public String getName() {
        return this.name;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Empties the journal table, then sets it and the store reference to null; the null check lets
     * a second call pass.
     */
    public void clearJournals() {
        if (this.journals != null) {
            this.journals.clear();
            this.journals = null;
        }
        this.journalStore = null;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Checks only for the journal store file named from the current token.
     */
    public boolean hasJournalFile() {
        return PdbDatabase.exists(this.dataDir, journalName(this.name, this.token));
    }

    /**
     * Deletes each listed journal's J data file when the store holds fewer than 100 records, then
     * the store's own files; with 100 or more records only the store files go. Always returns
     * true.
     */
    public boolean removeAll() {
        PdbDatabase headerDb = new PdbDatabase(this.dataDir, this.token);
        String jName = journalName(this.name, this.token);
        headerDb.openHeader(jName, this.token, true, true);
        int numRecords = headerDb.getRecordCount();
        if (numRecords < 100) {
            PdbDatabase jdb = new PdbDatabase(jName, this.dataDir, this.token, true, 0, this.packageName);
            for (int ii = 0; ii < numRecords; ii++) {
                PdbRecord rec = jdb.getRecord(ii);
                SyncJournal sj = new SyncJournal(rec.getData(), this.baseDataDir, this.token);
                String journalFile = "J" + sj.getIdString() + "_" + this.token;
                PdbDatabase.deleteDatabaseFile(this.dataDir, this.token, journalFile);
            }
        }
        headerDb.deleteFiles();
        return true;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
