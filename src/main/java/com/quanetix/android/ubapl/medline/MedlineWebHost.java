package com.quanetix.android.ubapl.medline;

/**
 * Gives the graph toolbar's listeners the results view they act on.
 */
class MedlineWebHost {

	final MedlineResultsView page;

	MedlineWebHost(MedlineResultsView page) {
		this.page = page;
	}
}
