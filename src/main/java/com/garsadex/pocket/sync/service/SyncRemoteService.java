/*
 * A service exposing start and stop over the ISyncService Binder interface, so clients in other
 * processes can drive the shared SyncWithThread. The application's data-loaded flag serves as the
 * on/off state: startSync acts only while it is false and then sets it, and stopSync acts only
 * while it is true and then clears it. Destroying the service stops the sync thread directly.
 */
package com.garsadex.pocket.sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;

public class SyncRemoteService extends Service {

	private final String tag = SyncRemoteService.class.getSimpleName();

	private SyncWithThread syncThread;

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new binder, but they all share the service's syncThread and the
		// application-wide flag.
		return new RemoteSyncBinder();
	}

	@Override
	public void onCreate() {
		Log.e(tag, "onCreate");

		// Set in onCreate, which the framework runs before onBind, so binder calls always find it
		// assigned.
		syncThread = SyncWithThread.getInstance();

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(tag, "onStartCommand");

		// we want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		Log.e(tag, "onDestroy");
		syncThread.stopSync();
		super.onDestroy();
	}

	private class RemoteSyncBinder extends ISyncService.SyncServiceStub {

		/**
		 * 开始同步
		 *
		 * @throws RemoteException
		 */

		@Override
		public void startSync() throws RemoteException {
			if (!isSyncEnabled()) {
				syncThread.startSync();
				MoaApplication.getInstance2()
						.setDataLoaded(true);
			}
		}

		/**
		 * 停止同步
		 *
		 * @throws RemoteException
		 */

		@Override
		public void stopSync() throws RemoteException {
			if (isSyncEnabled()) {
				syncThread.stopSync();

				MoaApplication.getInstance2().setDataLoaded(false);

			}
		}

		public boolean isSyncEnabled() {
			return MoaApplication.getInstance2().isDataLoaded();
		}

	}

}
