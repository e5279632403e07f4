/*
 * Service-side message loop: what 8 sets the cancel flag, 2 reports completion and 1 registers a
 * client. Registration first attaches the reply Messenger to the shared progress reporter, which
 * replays the current state. When threadStarted is false it then takes either the deck-update path
 * (if UPDATE_DECKS is present) or the profile path. Each path copies bundle settings into
 * SyncService fields, sets threadStarted, and calls updateDecks or loadProfile with a Handler
 * whose callback clears the flag. A registration while work runs only reattaches, so a
 * reconnecting client picks up progress without starting a second run.
 */
package com.quanetix.android.ubapl.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubapl.R;

class SyncServiceHandler extends Handler {

    final SyncService syncService;

    SyncServiceHandler(SyncService s) {
        this.syncService = s;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i("jjj", "msg.what: " + msg.what);
        switch (msg.what) {
            case 8: // cancel
                syncService.progressReporter.requestCancel();
                Log.i("jjj", "SyncService: cancel requested");
                break;
            case 1: // register client
                Log.i("jjj", "MSG_REGISTER_CLIENT");
                syncService.progressReporter.attach(msg.replyTo);
                Bundle bu = msg.getData();
                Log.i("jjj", "threadStarted: " + syncService.threadStarted);
                if (!syncService.threadStarted) {
                    // UPDATE_DECKS is looked up under DecksBundleKey, which
                    // SyncServiceConnection's bundle never sets, so its registrations always take
                    // the profile path.
                    String updateDecksOrder = bu.getString(DecksBundleKey.UPDATE_DECKS.name());
                    if (updateDecksOrder != null) {
                        syncService.baseDataDir = bu.getString(DecksBundleKey.BASE_DATA_DIR.name());
                        syncService.baseUrl = bu.getString(DecksBundleKey.BASE_URL.name());
                        syncService.customerKey = bu.getString(DecksBundleKey.CUSTOMER_KEY.name());
                        syncService.accountName = bu.getString(DecksBundleKey.CREATOR_ID.name());
                        syncService.platform = bu.getString(DecksBundleKey.PARTNER_ID.name());
                        Log.i("jjj", "updating decks: " + syncService.baseUrl + ", " + syncService.customerKey);
                        syncService.threadStarted = true;
                        syncService.updateDecks(new Handler(new UpdateDecksCallback(SyncServiceHandler.this)));
                    } else {
                        String profileString = bu.getString(BundleKey.PROFILE_STRING.name());
                        if (profileString != null) {

                            String customerKey = bu.getString(BundleKey.CUSTOMER_KEY.name());
                            // Customer key and base URL are replaced only when present, so values
                            // from an earlier registration survive. The other fields are always
                            // replaced, falling back to null, 0 or false when absent.
                            if (customerKey != null) {
                                syncService.customerKey = customerKey;
                            }
                            syncService.baseDataDir = bu.getString(BundleKey.BASE_DATA_DIR.name());
                            syncService.accountName = bu.getString(BundleKey.CREATOR_ID.name());
                            syncService.platform = bu.getString(BundleKey.PARTNER_ID.name());
                            syncService.profileLevel = bu.getInt(BundleKey.NAO_FOR_STATS.name());
                            syncService.isTablet = bu.getBoolean(BundleKey.TABLET_MODE.name());

                            syncService.dataStore = new DataStore(syncService, syncService.baseDataDir,
                                    syncService.accountName, syncService.getPackageName());

                            // If the data store is not ready, the service stops at once and the
                            // client gets fail_cant_create_file; no work is started.
                            if (syncService.dataStore.isReady()) {
                                Profile.loadCatsAndJournals(profileString, syncService.dataStore,
                                        syncService.baseDataDir, syncService.accountName);
                                // The total is the data store's step count plus two, so 5
                                // data-store steps give 7.
                                syncService.progressReporter.setTotalSteps(syncService.dataStore.getStepCount() + 2);
                                syncService.progressReporter.setText(syncService.getString(R.string.initializing));

                                String baseUrl = bu.getString(BundleKey.BASE_URL.name());
                                if (baseUrl != null) {
                                    syncService.baseUrl = baseUrl;
                                }
                                // Set before loadProfile, so later registrations see a run in
                                // progress until ProfileCallback clears the flag.
                                syncService.threadStarted = true;
                                syncService.loadProfile(new Handler(new ProfileCallback(SyncServiceHandler.this)));
                            } else {
                                Log.i("jjj", "catsSyncDB is not ok");
                                syncService.stopSelf();
                                syncService.threadStarted = false;
                                syncService.progressReporter.finish(SyncError.fail_cant_create_file);
                            }
                        } else {
                            // No profile string: the client gets fail_null_profile, while the
                            // service keeps running and threadStarted stays false.
                            syncService.progressReporter.finish(SyncError.fail_null_profile);
                        }
                    }
                }
                break;
            case 2: // complete
                    syncService.progressReporter.complete();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
