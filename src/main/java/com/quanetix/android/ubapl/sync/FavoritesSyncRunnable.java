/*
 * Runs a favorites sync on a background thread with a fresh progress reporter, then signals the
 * handler, if any, with empty message 0.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Handler;

class FavoritesSyncRunnable implements Runnable {
    final FavoritesSync owner;
    final Handler handler;

    FavoritesSyncRunnable(FavoritesSync owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.owner.syncFavorites(new SyncProgressReporter());
        if (this.handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }
}
