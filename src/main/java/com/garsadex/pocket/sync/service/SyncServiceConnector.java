/*
 * A lazily created singleton that binds to SyncLocaleService when it is constructed and keeps the
 * binder it gets back. Other code uses it to stop sync or to keep the sync thread alive without
 * handling the binding itself. The binder arrives later through the ServiceConnection and is
 * cleared on disconnect. Until it arrives, stopSync does nothing and ensureSyncRunning only binds
 * again.
 */
package com.garsadex.pocket.sync.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garsadex.pocket.MoaApplication;

public class SyncServiceConnector {
    private static final String tag = SyncServiceConnector.class.getSimpleName();

    private static SyncServiceConnector instance = null;

    public static synchronized SyncServiceConnector getInstance() {
        if (instance == null) {
            instance = new SyncServiceConnector();
        }
        return instance;
    }

    private SyncLocaleService.LocaleSyncBinder binder;

    private SyncServiceConnector() {
        Intent serviceIntent = new Intent(MoaApplication.getInstance2(), SyncLocaleService.class);
        try {
            // A bind failure is ignored; the instance still exists with no binder, and
            // ensureSyncRunning tries binding again.
            MoaApplication.getInstance2().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this is non-null when the
     * constructor passes it to bindService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
             binder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other IBinder type is ignored, and the field keeps its previous value.
            if (service instanceof SyncLocaleService.LocaleSyncBinder) {
                binder = (SyncLocaleService.LocaleSyncBinder) service;
            }
        }
    };

    public void stopSync() {
        try {
            // Reading the field once into a local means a disconnect between the null check and
            // the call cannot null it mid-use.
            SyncLocaleService.LocaleSyncBinder current = binder;
            if (current != null) {
                current.stopSync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void ensureSyncRunning() {
        if (binder != null) {
            binder.checkAndRecoverThread();
        } else {
            Intent serviceIntent = new Intent(MoaApplication.getInstance2(), SyncLocaleService.class);
            MoaApplication.getInstance2().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

}
