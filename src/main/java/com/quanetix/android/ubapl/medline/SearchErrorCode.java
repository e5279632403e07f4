package com.quanetix.android.ubapl.medline;

public enum SearchErrorCode
{
    none, missing, parse_error
}
