package com.quanetix.android.ubapl.billing;

/**
 * Inventory types of in-app items, by the names the server sends in "inv_type".
 */
public enum InventoryType {
	INAPP, INAPPSUB
}
