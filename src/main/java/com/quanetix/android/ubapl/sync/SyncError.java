/*
 * Reasons a sync ended; a reason's ordinal travels as arg1 of the complete message.
 */
package com.quanetix.android.ubapl.sync;

public enum SyncError {
    set_request_cancel,
    fail_null_profile,
    fail_cant_create_file;
}
