package com.quanetix.android.ubapl.medline;

import android.os.Parcel;

/**
 * The simplest kind of data to save.
 * Stores a key/value pair. It uses the timestamp field but doesn't 
 * use ranking.  
 * 
 */
public class SearchFormData extends MedlineDBSavable {

	private String formKey;
	private String formValue;
	
	public SearchFormData(String key, String value) {
		this.formKey = key;
		this.formValue = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public FavoriteAction getType() {
		return FavoriteAction.search_form;
	}

	@Override
	public String getKey() {
		return formKey;
	}

	@Override
	public String serialize() {
		return formValue;
	}

	@Override
	public int getRank() {
		return -1; //doesn't use rank/most used 
	}

	@Override
	public String getDisplayTitle() {
		return formKey;
	}

	/**
	 * Parcels carry none of the fields, so key and value do not survive parceling.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		//nothing is written
		
	}

}
