package com.quanetix.android.ubapl.billing;

/**
 * Types of in-app actions; the ordinal is stored in parcels.
 */
public enum InAppActionType {
	none, purchase, catalog, message
}
