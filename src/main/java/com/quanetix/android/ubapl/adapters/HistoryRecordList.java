package com.quanetix.android.ubapl.adapters;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.Record;

/**
 * Browser-style history; currentIndex marks the entry being shown, and -1 means none.
 */
public class HistoryRecordList extends RecordListAdapter {

    public HistoryRecordList(UBActivity a) {
        super(a);
    }
    
    @Override
    public boolean addRecord(Record record) {
        // Trim all history after the current position:
        while (currentIndex < getCount()-1) {
            // Forward entries are dropped before adding. Example: with 5 records and currentIndex
            // 2, indices 3 and 4 are removed.
            removeAt(currentIndex+1);
        }
        
        // Add the record, then move the current index
        // to the end of the list
        boolean didAdd = super.addRecord(record);
        // Set even when the add is rejected as a duplicate, so the index then points at the last
        // remaining record.
        currentIndex = getCount()-1;
        
        return didAdd;
    }

    /**
     * Sets the history index to the given index.
     * <p>
     * <b>Note:</b> This method does <b>not</b> remove
     * items between the index and the end of the list,
     * whereas <code>addRecord(Record)</code> assumes
     * you're adding a new record to the end of the list,
     * discarding any records after the new record.
     * 
     * @param index The index of the new current position, or
     *   an invalid value (less than <code>-1</code> or greater
     *   than <code>getCount()-1</code>), which will be ignored,
     *   leaving the current index unchanged. 
     */
    public void navigateTo(int index) {
        // -1 is accepted as "nothing selected", matching the base class default.
        if (index<-1 || index>=getCount()) {
            // Do nothing if the index is out of bounds
            return;
        }
        currentIndex = index;
    }

    public boolean canGoBack() {
        return currentIndex > 0;
    }
    
    public boolean canGoForward() {
        return currentIndex < getCount()-1;
    }
    
    public Record goBack() {
        // getItem returns null out of range, so at either end the index stays unchanged and null
        // is returned.
        Record r = (Record)getItem(currentIndex-1);
        if (r!=null)
            currentIndex--;
        return r;
    }
    
    public Record goForward() {
        Record r = (Record)getItem(currentIndex+1);
        if (r!=null)
            currentIndex++;
        return r;
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }
}
