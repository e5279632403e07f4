package com.quanetix.android.ubapl.view;

import android.view.ViewGroup;

import com.quanetix.android.ubapl.UBActivity;

public class ScreenUtils {

	// the view that holds the activity's content
	public static ViewGroup getContainerView(UBActivity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}
}
