/*
 * A lazily created singleton that wraps ConnectManager for the join flow. checkConnection connects
 * on a new thread and reports the outcome through a Callback, isConnected reads the manager's
 * state, and disconnect delegates to the manager's reconnect.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.connect.ConnectManager;

public class CompanyConnector {

	private ConnectManager connection;
	private static CompanyConnector instance;

	private CompanyConnector() {
		connection = ConnectManager.getInstance();
	}

	public static CompanyConnector getInstance() {
		if (instance == null) {
			instance = new CompanyConnector();
		}
		return instance;
	}

	public void checkConnection(final Callback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				int result = connection.connect();

				final Callback.CallbackInfo<Void> cbInfo = new Callback.CallbackInfo<Void>();

				// 连接结果非0即为失败，结果作为错误码返回
				if (result != 0) {
					cbInfo.error = true;
					cbInfo.errorCode = result;
				} else {
					cbInfo.error = false;
				}

				// The callback runs on this worker thread, so callers must post any view work to
				// the UI thread.
				if (callback != null)
					callback.deliver(cbInfo);
			}
		}).start();
	}

	// 断开连接
	public void disconnect() {
		if (connection != null) {
			connection.reconnect();
		}
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected2();
	}
}
