/*
 * An in-process service whose binder starts and stops the shared SyncWithThread and can restart
 * its thread when it is missing, dead or blocked. One binder is kept in a static field and handed
 * to every client, so its running flag is shared by all bindings. The service is sticky, triggers
 * a reconnect on each start command, and stops sync through the same binder when it is destroyed.
 */
package com.garsadex.pocket.sync.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SyncLocaleService extends Service {

	private static final Object lock = new Object();

	/**
	 * Static, so it outlives a single service instance; a later instance returns, and stops sync
	 * through, the binder created earlier.
	 */
	private static LocaleSyncBinder binder;

	private final String tag = SyncLocaleService.class.getSimpleName();

	public SyncLocaleService() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// binder 只创建一次
		synchronized (lock) {
			if (binder == null) {
				binder = new LocaleSyncBinder();
			}

		}

		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        ApplicationUtils.reconnect();

        // we want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (binder != null) {
				binder.stopSync();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static class LocaleSyncBinder extends Binder {

		private final String tag = "SyncServiceBinder";

		private SyncWithThread syncThread;
		/**
		 * Guards against passing repeated startSync or stopSync calls to SyncWithThread;
		 * checkAndRecoverThread clears it before restarting.
		 */
		private AtomicBoolean running = new AtomicBoolean(false);

		public LocaleSyncBinder() {
			syncThread = SyncWithThread.getInstance();
		}

		/**
		 * 开始同步
		 * 
		 * @throws RemoteException
		 */

		public void startSync() throws RemoteException {
			if (!running.get()) {
				syncThread.startSync();
				running.set(true);
			}
		}

		/**
		 * 停止同步
		 * 
		 * @throws RemoteException
		 */

		public void stopSync() throws RemoteException {
			if (running.get()) {
				syncThread.stopSync();
				running.set(false);
			}
		}

		public void checkAndRecoverThread() {
			try {
				// NEW or TERMINATED means the thread is not looping, so sync is restarted; BLOCKED
				// is interrupted and then restarted; RUNNABLE, WAITING and TIMED_WAITING are left
				// alone.
				Thread th = syncThread.getThread();
				if (th != null) {
					Thread.State st = th.getState();
					switch (st) {
					case NEW:
					case TERMINATED:
						AppLogger.info(tag, "thread status = " + st.name());
						// Clearing the flag first lets the startSync call below get through to
						// SyncWithThread.
						running.set(false);
						startSync();
						break;
					case BLOCKED:
						AppLogger.info(tag, "thread status = " + st.name());
						// Interrupts the blocked thread before asking SyncWithThread for a fresh
						// start.
						th.interrupt();
						running.set(false);
						startSync();
						break;
					default:
					}
				} else {
					// No thread has been created yet, so this follows the same reset-and-start
					// path.
					running.set(false);
					startSync();
				}
			} catch (RemoteException ex) {
				AppLogger.info(tag, Log.getStackTraceString(ex));
			}
		}
	}
}
