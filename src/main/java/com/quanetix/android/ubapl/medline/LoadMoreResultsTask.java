/*
 * Runs one paging step off the UI thread: it adds 20 to the adapter's start offset before calling
 * fetchCitations, appends what comes back to the shared results vector, then sends an empty
 * message to the handler.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;

import java.util.Vector;

class LoadMoreResultsTask implements Runnable {
	final CitationListAdapter owner;
	final Vector results;
	final Handler handler;
	
	LoadMoreResultsTask(CitationListAdapter owner, Vector results, Handler handler) {
		this.owner = owner;
		this.results = results;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		owner.start += 20;
		results.addAll(owner.fetchCitations());	
		handler.sendEmptyMessage(0);
	}
}
