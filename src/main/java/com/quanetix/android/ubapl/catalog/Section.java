package com.quanetix.android.ubapl.catalog;

//  a labelled position in a list, for the fast scroller
public class Section {
	public String name;
	public int index;

	public Section(String name, int index) {
		this.name = name;
		this.index = index;
	}

	@Override
	public String toString() {
		return name;
	}
}
