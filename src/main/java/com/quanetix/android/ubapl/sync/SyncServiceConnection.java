/*
 * Client side of the link to the sync service. Once bound, it wraps the binder in a Messenger and
 * sends a register-client message carrying the profile's settings and the two paths. That
 * message's replyTo is set so the service can send progress back to the client. cancelSync does
 * nothing before the connection exists. On disconnect the client is sent a complete message with
 * the fail_null_profile reason.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class SyncServiceConnection implements ServiceConnection {
    /**
     * Null until onServiceConnected runs; cancelSync checks it before sending.
     */
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger = null;
    private Profile profile = null;
    private String baseDataDir = null;
    private String baseUrl = null;

    public SyncServiceConnection(Messenger clientMessenger, Profile profile,
            String baseDataDir, String baseUrl) {
        this.replyMessenger = clientMessenger;
        this.profile = profile;
        this.baseDataDir = baseDataDir;
        this.baseUrl = baseUrl;
    }

    public void cancelSync() {
        if (serviceMessenger != null) {
            try {
                // 8: cancel
                Message msg = Message.obtain(null, 8);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            }
            catch (RemoteException ex) { }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        try {
            // 1: register client
            Message msg = Message.obtain(null,
                    1);
            Bundle bundle = new Bundle();
            // Without a profile the message carries an empty Bundle, so the service finds no
            // PROFILE_STRING and answers with a fail_null_profile completion.
            if (profile != null) {
                // Profile fields go into differently named slots: the user ID as CUSTOMER_KEY, the
                // device ID as CREATOR_ID and the user profile as PARTNER_ID. The service reads
                // them back under the same names.
                bundle.putString(BundleKey.CUSTOMER_KEY.name(), profile.getUserId());
                bundle.putString(BundleKey.CREATOR_ID.name(), profile.getDeviceId());
                bundle.putString(BundleKey.PARTNER_ID.name(), profile.getUserProfile());
                bundle.putInt(BundleKey.NAO_FOR_STATS.name(), profile.getProfileLevel());
                bundle.putBoolean(BundleKey.TABLET_MODE.name(), profile.isTablet());
                bundle.putString(BundleKey.PROFILE_STRING.name(), profile.getOkResponse());
                bundle.putString(BundleKey.BASE_DATA_DIR.name(), baseDataDir);
                bundle.putString(BundleKey.BASE_URL.name(), baseUrl);
                msg.setData(bundle);
            }
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        }
        catch (RemoteException ex) { }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            // 2: complete, to the client: the service is gone before the sync completed
            Message msg = Message.obtain(null, 2, SyncError.fail_null_profile.ordinal(), 0);
            replyMessenger.send(msg);
        }
        catch (RemoteException ex) { ex.printStackTrace(); }
    }
}
