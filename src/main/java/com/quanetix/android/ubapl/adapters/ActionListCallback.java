package com.quanetix.android.ubapl.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * A callback object which is given to the loader of
 * in-app actions.
 */
class ActionListCallback implements Handler.Callback {
    /**
     * The adapter is held directly; the list it receives is assigned straight into its field.
     */
    final CategoryListAdapter2 adapter;

    ActionListCallback(CategoryListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle b = msg.getData();
        if (b!=null) {
            // A bundle without this key yields null, which the adapter treats like an empty list.
            adapter.actionList = b.getParcelableArrayList("ACTION_LIST");
        }
        else {
            adapter.actionList = new ArrayList();
        }

        // Let the list view reload its elements
        adapter.notifyDataSetInvalidated();

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
