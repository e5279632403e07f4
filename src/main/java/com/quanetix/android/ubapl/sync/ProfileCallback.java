/*
 * Handles the message on the handler given to loadProfile: it stops the service, clears
 * threadStarted so a later registration can start a run, and reports completion.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Handler;
import android.os.Message;

class ProfileCallback implements Handler.Callback {
    final SyncServiceHandler parent;

    ProfileCallback(SyncServiceHandler parent) {
        this.parent = parent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        parent.syncService.stopSelf();
        parent.syncService.threadStarted = false;
        parent.syncService.progressReporter.complete();
        return false;
    }
}
