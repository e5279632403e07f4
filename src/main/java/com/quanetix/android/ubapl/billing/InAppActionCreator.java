package com.quanetix.android.ubapl.billing;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppActionCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return new InAppAction(in);
	}

	@Override
	public Object[] newArray(int size) {
		return new InAppAction[size];
	}
}
