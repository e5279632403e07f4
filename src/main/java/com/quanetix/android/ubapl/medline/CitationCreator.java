/*
 * Parcelable creator for Citation; it builds each instance through the Parcel constructor and
 * allocates plain arrays of the requested size.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Parcel;
import android.os.Parcelable;

final class CitationCreator implements Parcelable.Creator<Citation> { 
	
	public Citation createCitation(Parcel in) {
		
		return new Citation(in);
	}
	
	public Citation[] newCitationArray(int size) {

		return new Citation[size];
	}

	@Override
	public Citation createFromParcel(Parcel in) {
		return createCitation(in);
	}

	@Override
	public Citation[] newArray(int size) {
		return newCitationArray(size);
	}
}
