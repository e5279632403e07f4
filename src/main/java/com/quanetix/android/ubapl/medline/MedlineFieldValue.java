/*
 * A form field that holds a fixed value and is never required; hasValue reports false whatever the
 * value is.
 */
package com.quanetix.android.ubapl.medline;

public class MedlineFieldValue extends FormField {

	private String value;
	
	public MedlineFieldValue(String formName, String val) {
		super(formName, false);
		
		this.value = val;
	}

	@Override
	public void clear() {
		// Clearing leaves an empty string, not null.
		this.value = "";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public boolean hasValue() {
		return false;
	}
	
	@Override
	public void setValue(String val) {
		this.value = val;
	}

}
