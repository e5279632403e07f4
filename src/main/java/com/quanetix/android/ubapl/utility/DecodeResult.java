package com.quanetix.android.ubapl.utility;

public enum DecodeResult {
    SUCCESS,
    NOT_ENOUGH_PIPES,   // a header holds fewer fields than needed
    BAD_DATA,           // the stored block is not a zlib stream
    TRUNCATED           // the stored block ends before its stream does
}
