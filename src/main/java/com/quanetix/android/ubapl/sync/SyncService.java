package com.quanetix.android.ubapl.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.widget.Toast;

/**
 * Runs a sync (or a deck update) on its own thread; clients bind to it and talk through messages
 * (see SyncServiceHandler, SyncProgressReporter).
 */
public class SyncService extends Service {
    SyncProgressReporter progressReporter = new SyncProgressReporter();
    boolean threadStarted = false;
    String baseDataDir;
    String baseUrl;
    String customerKey;
    String accountName;
    String platform;
    int profileLevel;
    boolean isTablet;
    DataStore dataStore;

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new SyncServiceHandler(this)).getBinder();
    }

    void updateDecks(Handler handler) {
        new Thread(new ServiceSyncRunnable(this, handler)).start();
    }

    void loadProfile(Handler handler) {
        new Thread(new ServiceUpdateRunnable(this, handler)).start();
    }

    // shows the outcome of the sync, also when no client is attached any more
    void showResult(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(SyncService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
