package com.quanetix.android.ubapl.medline;

import android.view.View;

/**
 * One field of a medline search form: its view, name and value.
 */
public abstract class FormField {

	private String name;
	private boolean required;
	private View view = null;

	public FormField(String name, boolean required) {
		this.name = name;
		this.required = required;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isComplete() {
		return hasValue();
	}

	public abstract void clear();

	public abstract String getValue();

	public abstract boolean hasValue();

	public abstract void setValue(String value);
}
