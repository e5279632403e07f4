package com.quanetix.android.ubapl.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.cache.IconCache;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.record.RecordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Keeps records in order. urls holds the order, and recordsByUrl maps each URL to its record.
 * Records that share a URL share one map entry.
 */
public class RecordListAdapter extends LayoutInflatingAdapter {
    // A table of recordsByUrl indexed by their URL
    private HashMap recordsByUrl = new HashMap();

    // A list of the URLs we're holding in memory (order is important)
    private LinkedList urls = new LinkedList();

    // Index of the current selected entry
    protected int currentIndex = -1;
    /**
     * Used for store access, inflation and as the context handed out by getContext.
     */
    private Activity activity;
    
    public RecordListAdapter(Activity a) {
        this.activity = a;
    }

    /**
     * Replaces the whole contents with the store's records in store order; currentIndex is not
     * reset.
     */
    public void loadRecords(RecordStore store) {
       Vector v = store.getAll(activity);

        urls.clear();
        recordsByUrl.clear();
        for (Record r : (Vector<Record>)v) {
            String url = r.getUrl();
            urls.add(url);
            recordsByUrl.put(url, r);
        }
    }
    
    /**
     * Adds the given record to the end of the list, unless the
     * same record is already present.
     * 
     * @param newRecord The record to be added to the list.
     * @return <code>true</code> if the record was added
     * successfully.
     */
    public boolean addRecord(Record newRecord) {
        boolean didAdd = false;
        // A null record is ignored and reported as not added.
        if (newRecord==null)
            ;
        else {
            // Don't add the record if it's already in the list
            boolean found = false;
            // Duplicates are found by isSameRecord, not by URL, using a linear scan.
            for (String j : (LinkedList<String>)urls) {
                Record r = (Record)recordsByUrl.get(j);
                if (r.isSameRecord(newRecord)) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                String url = newRecord.getUrl();
                urls.add(url);
                recordsByUrl.put(url, newRecord);
                didAdd = true;
            }
        }
        
        return didAdd;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }
    
    /**
     * Removes only the first matching record. r must not be null.
     */
    public boolean removeRecord(Record r) {
        boolean removedSomething = false;
        int index = 0;
        for (String url : (LinkedList<String>)urls) {
            if (r.isSameRecord((Record)recordsByUrl.get(url))) {
                // Remove from the url list, then get the url to remove the
                // record from the hash table map
                recordsByUrl.remove(urls.remove(index));
                removedSomething = true;
                // The loop must end right after the removal; continuing to iterate over urls after
                // changing it would throw ConcurrentModificationException.
                break;
            }
            index++;
        }
        return removedSomething;
    }
    
    /**
     * Removes the record at the given position from the
     * list.
     * 
     * @param index The index of the record to be removed
     * 
     * @return <code>true</code> iff the record was actually
     *    removed; <code>false</code> if the index is out of bounds.
     */
    protected boolean removeAt(int index) {
        boolean removedSomething = false;
        try {
            // LinkedList.remove throws for an index out of range; that case is caught and reported
            // as false.
            recordsByUrl.remove(urls.remove(index));
            removedSomething = true;
        }
        catch (IndexOutOfBoundsException e) {
        }
        return removedSomething;
    }

    /**
     * Appends without the duplicate check that addRecord does.
     */
    public void restoreRecords(ArrayList alRecords) {
        // Add each record individually
        for (Record r : (ArrayList<Record>)alRecords) {
            String url = r.getUrl();
            urls.add(url);
            recordsByUrl.put(url, r);
        }
    }

    public Context getContext() {
        return activity;
    }
    
    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        Object r = null;
        // An out-of-range position is logged and yields null. HistoryRecordList relies on this at
        // either end of its history.
        try {
            String url = (String)urls.get(position);
            r = recordsByUrl.get(url);
        }
        catch (Exception e) {
            Log.i("ub", "RecordListModel:getItem() exception: " + e.toString());
        }
        return r;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record record = (Record)getItem(position);
        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.record_list_item_rl);
        ImageView iv = (ImageView)rl.findViewById(R.id.record_list_item_iv);
        TextView tv = (TextView)rl.findViewById(R.id.record_list_item_tv);
        
        // Set the background color based on the index, so that the current position
        // in the list is highlighted.
        LinearLayout ll = (LinearLayout)rl.findViewById(R.id.record_list_item_ll);
        // Both background and text color are set on every row, so recycled views do not keep a
        // stale highlight.
        ll.setBackgroundResource(
                (position==currentIndex)?
                R.drawable.list_selector_selected_grad:
                R.drawable.list_selector_normal_grad);
        tv.setTextColor((position==currentIndex)?Color.WHITE:Color.BLACK);
        
        // Set the icon and the text
        IconCache.getInstance().loadForCategory(activity, record.getCategory(activity), iv, false);
        tv.setText(record.getTitle(activity));

        return rl;
    }
    
    protected void removeAll() {
        // currentIndex is left as is and may then point past the end.
        urls.clear();
        recordsByUrl.clear();
    }
}
