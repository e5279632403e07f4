package com.quanetix.android.ubapl.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Binds to the sync service for a deck update.
 */
public class SyncServiceConnection2 implements ServiceConnection {
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger = null;
    private String baseUrl = null;
    private String baseDataDir = null;
    private String customerKey = null;
    private String creatorId = null;
    private String partnerId = null;

    public SyncServiceConnection2(Messenger clientMessenger, String baseUrl, String baseDataDir,
            String customerKey, String creatorId, String partnerId) {
        this.replyMessenger = clientMessenger;
        this.baseUrl = baseUrl;
        this.baseDataDir = baseDataDir;
        this.customerKey = customerKey;
        this.creatorId = creatorId;
        this.partnerId = partnerId;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        try {
            // 1: register client, with the deck update order
            Message msg = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putString(DecksBundleKey.UPDATE_DECKS.name(), DecksBundleKey.UPDATE_DECKS.name());
            bundle.putString(DecksBundleKey.BASE_DATA_DIR.name(), baseDataDir);
            bundle.putString(DecksBundleKey.BASE_URL.name(), baseUrl);
            bundle.putString(DecksBundleKey.CUSTOMER_KEY.name(), customerKey);
            bundle.putString(DecksBundleKey.CREATOR_ID.name(), creatorId);
            bundle.putString(DecksBundleKey.PARTNER_ID.name(), partnerId);
            msg.setData(bundle);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        }
        catch (RemoteException ex) { }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceMessenger = null;
    }
}
