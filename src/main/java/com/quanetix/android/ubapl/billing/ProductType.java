package com.quanetix.android.ubapl.billing;

/**
 * Google Play product types, by the names the billing service takes.
 */
public enum ProductType {
	inapp, subs
}
