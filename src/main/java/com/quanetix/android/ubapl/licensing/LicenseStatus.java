package com.quanetix.android.ubapl.licensing;

public enum LicenseStatus {
	LICENSED,
	NOT_LICENSED
}
