/*
 * Runs on the handler's thread after a page of citations is fetched: it swaps the adapter's
 * trailing placeholder row for the fetched results, redraws the list and clears the fetching flag.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

class AppendResultsCallback implements Handler.Callback {
	final CitationListAdapter owner;
	final Vector results;
	
	AppendResultsCallback(CitationListAdapter owner, Vector results) {
		this.owner = owner;
		this.results = results;
	}
	@Override
	public boolean handleMessage(Message msg) {
		// drop the trailing placeholder row before appending the new results
		owner.citations.remove(owner.citations.size() - 1);
		owner.citations.addAll(results);
		owner.notifyDataSetChanged();
		owner.fetching = false;
		// Returning false means the Handler's own handleMessage also runs after this callback.
		return false;
	}	
}
