/*
 * Handles the message on the handler given to updateDecks by clearing threadStarted and reporting
 * completion; unlike ProfileCallback, it leaves the service running.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Handler;
import android.os.Message;

class UpdateDecksCallback  implements Handler.Callback {
    final SyncServiceHandler parent;

    UpdateDecksCallback(SyncServiceHandler parent) {
        this.parent = parent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        parent.syncService.threadStarted = false;
        parent.syncService.progressReporter.complete();
        return false;
    }
}
