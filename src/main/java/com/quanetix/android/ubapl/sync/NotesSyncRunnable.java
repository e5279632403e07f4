/*
 * Runs one notes sync on a background thread with a new reporter that has no client Messenger
 * attached, then sends an empty message with what 0 to the handler if one was given.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Handler;

class NotesSyncRunnable implements Runnable
{
    final NotesSyncer notesSyncer;
    final Handler handler;

    NotesSyncRunnable(NotesSyncer ns, Handler h) {
        this.notesSyncer = ns;
        this.handler = h;
    }

    @Override
    public void run()
    {
        SyncProgressReporter progress = new SyncProgressReporter(  );
        notesSyncer.syncNotes( progress );
        if ( handler != null )
        {
            handler.sendEmptyMessage( 0 );
        }
    }
}
