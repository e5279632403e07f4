/*
 * Keeps the in-memory bookmark list and its RecordStore in step: the constructor and reload refill
 * the list from the store, and each add, remove or clear changes the in-memory list first and then
 * repeats the change in the store.
 */
package com.quanetix.android.ubapl.adapters;

import android.app.Activity;

import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.RecordStore;

public class BookmarkRecordList extends RecordListAdapter {
    private RecordStore store = null;
    
    public BookmarkRecordList(Activity a, RecordStore store) {
        super(a);
        this.store = store;

        // Load the records from the bookmark store into the list
        loadRecords(store);
    }
    
    @Override
    public boolean addRecord(Record record) {
        // Update the time
        record.setTime(System.currentTimeMillis());
        
        // A rejected add means an equal record is already listed, so only its stored time is
        // refreshed with the new stamp.
        boolean didAdd = super.addRecord(record);
        if (didAdd)
            store.addRecord(record);
        else
        if (!didAdd && record!=null) {
            store.updateTime(record, record.getTime());
        }
        
        return didAdd;
    }
    
    @Override
    public boolean removeRecord(Record record) {
        boolean didRemove = super.removeRecord(record);
        if (didRemove) {
            store.remove(record);
        }
        return didRemove;
    }
    
    /**
     * Only asks the store whether it holds the record; nothing is written.
     */
    public boolean persistRecord(Record record) {
        return store.contains(getContext(), record);
    }
    
    public void reload() {
        loadRecords(store);
    }
    
    @Override
    public void removeAll() {
        super.removeAll();
        store.removeAll();
    }
}
