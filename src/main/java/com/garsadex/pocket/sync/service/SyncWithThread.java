/*
 * A lazily created singleton that owns the background loop which receives results from
 * RequestSender and routes them. startSync creates a thread that starts a HandlerThread and then
 * loops on RequestSender.receive. Local results update the connection state held by ConnectManager
 * and ConnectStatusManager. Other results are copied into a Message for SyncMessageHandler, which
 * passes them to SyncHandleManager on the handler thread. startSync returns early while started is
 * set or refCount is 1; stopSync clears keepRunning, interrupts the thread and resets started.
 */
package com.garsadex.pocket.sync.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.ConnectState;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncWithThread {

	private final String tag = SyncWithThread.class.getSimpleName();

	private static SyncWithThread instance;

	private Looper looper;
	private SyncMessageHandler handler;
	/**
	 * Volatile because the worker reads it in its loop condition to notice it has been replaced,
	 * while startSync writes it from the caller's thread.
	 */
	private volatile Thread thread;
	private ConnectStatusManager connection;
	private Object lock = new Object();

	private boolean running = false;
	private boolean started = false;
    private AtomicInteger refCount = new AtomicInteger(0);
	private boolean keepRunning = false;

	private SyncWithThread() {
		connection = new ConnectStatusManager();
	}

	public static SyncWithThread getInstance() {
		if (instance == null) {
			synchronized (SyncWithThread.class) {
				if (instance == null) {
					instance = new SyncWithThread();
				}
			}
		}

		return instance;
	}

	public void startSync() {
		// 如果，正在运行或者已经运行，就返回
		if (started || (refCount.get() == 1)) {
			return;
		} else {
			keepRunning = true;
		}

		// Dropping the old reference makes a loop that is still running see that it is no longer
		// the current thread and exit after its current receive returns.
		if (thread != null) {
			thread = null;
		}

		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {

					// getLooper waits until the HandlerThread's looper is ready, so the handler is
					// created only once a looper exists.
					HandlerThread handlerThread = new HandlerThread("Sync-Thread", Process.THREAD_PRIORITY_BACKGROUND);
					handlerThread.start();
					looper = handlerThread.getLooper();

					handler = new SyncMessageHandler(looper);

					StringBuilder sb = new StringBuilder();
					MoaResult result = new MoaResult();
					// The loop ends when keepRunning is cleared or this thread is replaced by a
					// newer one; interrupt alone does not stop it.
					while (keepRunning && thread == Thread.currentThread()) {

						// A single builder is cleared and reused to build one log line per
						// received result.
						if (sb.length() > 0) {
							sb.delete(0, sb.length());
						}
				        // A return of 0 means a result was received; any other code skips straight
				        // to the next receive.
				        int ret = RequestSender.receive(result);
						if (0 == ret) {
							boolean isLocal = result.isLocal;
							int localOper = result.localOperType;
							int tunnel = result.tunnel;
							sb.append(
									String.format("isLocal = %s,localOper = %d, tunnel = %d", isLocal, localOper, tunnel));
							// 本地操作类型：0 连接成功，1 连接失败，2 断开
							if (isLocal && localOper == 0) {

								ConnectManager conn = ConnectManager.getInstance();
								if (conn.isConnecting()) {
									sb.append("ConnectManagement.mIsConnectWaiting = true");
									// While a connect attempt is in progress, the tunnel that
									// succeeded is reported to ConnectManager with status 0.
									conn.onTunnelConnected(tunnel, 0);
									if (connection.getMoaState() != ConnectState.MOA_CONNECTED_SUCCESS) {
										connection.onTcpConnectSuccess();
									}
								} else {
									if (connection.getMoaState() != ConnectState.MOA_CONNECTED_SUCCESS) {
										connection.onTcpConnectSuccess();
									}
									// With no connect attempt in progress, success is treated as a
									// reconnection, and a re-login follows only if session bytes
									// exist.
									byte[] userId = ApplicationUtils.getSessionBytes();
									if (userId != null && userId.length > 0) {
										refreshLogin();
									}
								}
                                RequestSender.logRequest((short) 0, 0, null, null, 0, localOper);
                            } else if (isLocal && localOper == 1) {
								// A failed tunnel is disconnected if a connect attempt is in
								// progress; the connection is marked failed only if this is the
								// tunnel currently in use.
								ConnectManager conn = ConnectManager.getInstance();
								if (conn.isConnecting()) {
									conn.onTunnelConnected(tunnel, 1);
									MoaClient.getInstance().getJni().disconnectServer(tunnel);
								}

								if (ConnectManager.getInstance().getConnectedTunnel() == tunnel) {
									connection.onTcpConnectFailed();
								}
							} else if (isLocal && localOper == 2) {

								// A disconnect is handled like a failure but reported to
								// ConnectManager with status 2.
								ConnectManager conn = ConnectManager.getInstance();

								if (conn.isConnecting()) {
									conn.onTunnelConnected(tunnel, 2);
									MoaClient.getInstance().getJni().disconnectServer(tunnel);
								}

								if (ConnectManager.getInstance().getConnectedTunnel() == tunnel) {
									connection.onTcpConnectFailed();
								}
							} else {

								// A non-local result with localOper 0 marks the MOA connection
								// successful before its payload is dispatched.
								if (localOper == 0) {
									connection.onMoaConnectSuccess();
								}

								int oper = result.operType;
								ByteArrayInputStream bis = result.objectBytes;
								// Copies as many bytes as the stream reports available into a new
								// array, which goes into the bundle.
								byte[] object = new byte[bis.available()];
								try {
									bis.read(object);
								} catch (IOException e) {
									e.printStackTrace();
								}

								// Sending the message hands the work to the handler thread, so the
								// loop can go back to receive while dispatch runs.
								Message msg = handler.obtainMessage();
								Bundle bundle = new Bundle();

								bundle.putInt("operation_type", oper);
								bundle.putByteArray("data", object);

								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							AppLogger.info(tag, sb.toString());
						}
					}
					// quitSafely lets messages already queued be handled before the looper stops.
					handlerThread.quitSafely();
				}

			}, "socket_thread");
		}
		if (!thread.isInterrupted()) {

            // Only a call that finds refCount at 0 raises it to 1, and the thread is started only
            // if it is not yet alive.
            if (refCount.get() == 0) {
                synchronized (this) {
                    refCount.incrementAndGet();
                }
                if (!thread.isAlive()) {
                    try {
                        thread.start();
                    } catch (Exception e) {
                        AppLogger.info(tag, Log.getStackTraceString(e));
                    }
                    started = true;
                }
            }
		}
	}

	private void refreshLogin() {
        LoginUtils.reLogin();
	}

	public void stopSync() {
        // At 0 there is nothing to stop; at 1 the count drops to 0, so a later startSync can pass
        // its guard again.
        if (refCount.get() == 0) {
            return;
        } else if (refCount.get() == 1) {
            synchronized (this) {
                refCount.decrementAndGet();
            }
        }
		// With keepRunning false, the loop exits after its current receive call returns.
		keepRunning = false;
		if (thread != null && !thread.isInterrupted()) {
			thread.interrupt();
		}
		started = false;
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * Static, so it holds no reference to the outer instance; each message gets a new
	 * SyncHandleManager and is dispatched on the looper's thread.
	 */
	private static final class SyncMessageHandler extends Handler {

		public SyncMessageHandler(Looper looper) {

			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int operType = bundle.getInt("operation_type");
			byte[] data = bundle.getByteArray("data");
			SyncHandleManager manager = new SyncHandleManager();
            manager.dispatch(operType, data);
        }
	}

}
