package com.quanetix.android.ubapl.view;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.record.Journal;

class JournalItemClickListener implements AdapterView.OnItemClickListener
{
	final JournalView journalView;

	JournalItemClickListener(JournalView journalView)
	{
		this.journalView = journalView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// row 0 is the banner and cannot be clicked
		journalView.showJournal((Journal) parent.getAdapter().getItem(position));
	}
}
