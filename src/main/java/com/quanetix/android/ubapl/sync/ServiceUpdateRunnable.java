/*
 * Runs the full update on a worker thread using settings already copied into the SyncService. It
 * sends queued keeps, reports stats and updates resources. Only when the resources update succeeds
 * does it sync the SQLite database and the data store; favorites and notes are synced either way.
 * The result text starts as up to date, each later failure overwrites it so the last one set wins,
 * and a requested cancel replaces it entirely. At the end progress is forced full, the text is
 * shown, and the handler, if any, is messaged.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubapl.R;

class ServiceUpdateRunnable implements Runnable
{
    final SyncService syncService;
    final Handler handler;

    ServiceUpdateRunnable( SyncService service, Handler h )
    {
        this.syncService = service;
        this.handler = h;
    }

    @Override
    public void run()
    {
        ContextWrapper context = syncService;
        Log.i( "sync", "sync service thread started, custkey: " + syncService.customerKey );

        String updateFeedback = syncService.getString( R.string.content_up_to_date );

        KeepQueue keepQueue = new KeepQueue();
        keepQueue.sendKeeps( context, syncService.baseUrl, syncService.customerKey, syncService.platform );

        new StatsReporter().report( context, syncService.baseUrl, syncService.customerKey,
                syncService.accountName, syncService.profileLevel, syncService.isTablet );

        ResourceSyncer resUpdater = new ResourceSyncer( context, syncService.baseDataDir,
                syncService.baseUrl, syncService.customerKey, syncService.accountName, syncService.platform,
                syncService.isTablet );

        boolean resourcesOk = resUpdater.updateResources( syncService.progressReporter );

        if ( resourcesOk )
        {
            SqliteDbSyncer dbSyncer = new SqliteDbSyncer( syncService.baseUrl, syncService.baseDataDir,
                    syncService.customerKey, syncService.accountName );

            boolean sqliteOk = dbSyncer.sync( syncService.progressReporter );
            if ( !sqliteOk ) {
                // The suffix (1) marks a database failure and (2) a data-store failure; if both
                // fail only (2) shows, because it is set later.
                updateFeedback = context.getString( R.string.update_incomplete ) + " (1)";
            }
            boolean lwOk = syncService.dataStore.sync( syncService.progressReporter, syncService.baseUrl, syncService.customerKey );
            if ( !lwOk )
            {
                updateFeedback = context.getString( R.string.update_incomplete ) + " (2)";
            }
        }
        else
        {
            updateFeedback = context.getString( R.string.components_incomplete );
        }

        FavoritesSync favoritesSyncer = FavoritesSync.getInstance( context );
        favoritesSyncer.syncFavorites( syncService.progressReporter );

        NotesSyncer notesSyncer = NotesSyncer.getInstance( context );
        notesSyncer.syncNotes( syncService.progressReporter );

        if( syncService.progressReporter.isCancelRequested() )
        {
            updateFeedback = context.getString( R.string.update_canceled );
        }
        // Collapses the step count to one and fills it, so the client sees the bar complete
        // whichever steps ran.
        syncService.progressReporter.setTotalSteps(1);
        syncService.progressReporter.setProgress(100, 100 );
        syncService.progressReporter.setText( updateFeedback );
        syncService.showResult( updateFeedback );

        if( handler != null )
        {
            handler.sendMessage( new Message() );
        }
    }
}
