/*
 * Runs one SQLite database sync using the service's current URL, data directory, customer key and
 * account name, passing null as the reporter. It then messages the handler if one was given.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Handler;
import android.os.Message;

class ServiceSyncRunnable implements Runnable
{
    final SyncService syncService;
    final Handler handler;

    ServiceSyncRunnable(SyncService service, Handler h)
    {
        this.syncService = service;
        this.handler = h;
    }

    @Override
    public void run()
    {
        SqliteDbSyncer dbSyncer = new SqliteDbSyncer( syncService.baseUrl, syncService.baseDataDir,
                syncService.customerKey, syncService.accountName );
        dbSyncer.sync( null );
        if( handler != null )
        {
            handler.sendMessage(new Message() );
        }
    }
}
