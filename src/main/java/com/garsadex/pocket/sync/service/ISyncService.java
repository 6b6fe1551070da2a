/*
 * Defines a two-call Binder interface for starting and stopping sync. An abstract stub receives
 * incoming transactions and forwards them to the implementing object's startSync and stopSync. The
 * stub answers the interface-descriptor query and checks the descriptor on each call before it
 * dispatches.
 */
package com.garsadex.pocket.sync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncService extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class SyncServiceStub extends Binder implements ISyncService {

		/**
		 * Checked by enforceInterface on every incoming call and returned for
		 * INTERFACE_TRANSACTION, so callers must use exactly the same string.
		 */
		private static final String DESCRIPTOR =
			"com.garsadex.pocket.sync.service.ISyncService";

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, giving startSync the first code and stopSync
		 * the next; reordering them changes which method a caller's code reaches.
		 */
		static final int TRANSACTION_startSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopSync = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public SyncServiceStub() {
			// Registers this object under the descriptor, so a queryLocalInterface lookup in the
			// same process gets this object directly rather than a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_startSync: {
					// Rejects a parcel whose interface token does not match the descriptor, before
					// the method runs.
					data.enforceInterface(DESCRIPTOR);
					this.startSync();
					// Both methods return void, so the reply holds only this no-exception header.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopSync: {
					data.enforceInterface(DESCRIPTOR);
					this.stopSync();
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	/**
	 * 开始同步
	 * 
	 * @throws RemoteException
	 */

	public void startSync() throws RemoteException;

	/**
	 * 停止同步
	 * 
	 * @throws RemoteException
	 */

	public void stopSync() throws RemoteException;

}
