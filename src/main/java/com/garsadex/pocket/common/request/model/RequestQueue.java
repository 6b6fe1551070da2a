/*
 * A process-wide queue and duplicate index, held in static fields, so every RequestQueue instance
 * shares them. submit numbers the request and runs checkDuplicate, which may skip it, evict
 * earlier matches, or enqueue it by priority. It then sends the current queue head through native
 * remoteCall, reacts to the result with a reconnect or a re-login, and removes the head. The head
 * is not necessarily the submitted request. When both locks are needed, duplicateLock is taken
 * before listLock.
 */
package com.garsadex.pocket.common.request.model;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.Counter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 请求管理, 并进行处理逻辑的控制
 * 
 */
public class RequestQueue {

	/** 请求队列 */
	private static final LinkedList<RequestParam> s_taskList = new LinkedList<RequestParam>();

	/** 同步锁 */
	private static final Lock listLock = new ReentrantLock();

	/** 重复请求的索引 */
	private static final HashMap<RequestId, List<RequestParam>> duplicateIndex = new HashMap();
	/**
	 * Guards duplicateIndex. checkDuplicate acquires listLock while holding it, so the order must
	 * stay duplicateLock, then listLock.
	 */
	private static final Lock duplicateLock = new ReentrantLock();

	/** 唯一的自增组件 */
	private static final Counter requestCountId = new Counter();

	/**
	 * 提交请求, 发送队首的请求
	 * 
	 * @param content
	 * @return 远程调用结果或RequestCodes中的编码
	 */
	public int submit(RequestParam content) {
		int result = 0;
		boolean headRemoved = false;

		// 优化逻辑, 在没有网络环境下不进行操作
		if (!NetChangeReciver.isNetworkAvailable()) {
			// Returns 9 before the request is numbered or indexed.
			return 9;
		}

		if (content == null) {
			// A null request returns TYPE_SERVER2_OP3 without touching the queue.
			result = RequestCodes.TYPE_SERVER2_OP3;
			return result;
		}

		// Numbered before duplicate checking, so skipped requests also consume a sequence number.
		content.requestId = requestCountId.next();

		AppLogger.info(content.toString());

		int checkResult = checkDuplicate(content);

		// 1 重复跳过 2移除 3不重复添加
		if (checkResult == 1) {
			// A skipped duplicate is neither queued nor sent, and the queue head is not sent
			// either.
			result = RequestCodes.TYPE_SERVER2_OP1;

		} else {// 2 3
			RequestParam firstTask = null;
			listLock.lock();
			try {
				// The lock covers only the peek. The send below runs without holding it.
				firstTask = s_taskList.peekFirst();
			} finally {
				listLock.unlock();
			}

			// With an empty queue, the submitted request itself is sent.
			if (firstTask == null) {
				firstTask = content;
			}
			// 超时的请求不再发送
			long now = System.currentTimeMillis();
			// Age is measured from the submitted request's own creation time, in ms against a
			// timeout in seconds. Example: timeout 30 expires after 30000 ms, and a timeout of 0
			// always expires here, so the head is dropped unsent.
			if (now - content.requestTime >= content.timeout * 1000) {
				// 移除第一条
				removeHead(firstTask);
				result = RequestCodes.TYPE_SERVER2_OP2;
				return result;
			}

			int tunnel = ConnectManager.getInstance().getConnectedTunnel();
			if (tunnel == -1) {
				// With no tunnel, the request stays queued and the head is not removed.
				result = RequestCodes.TYPE_SERVER2_OP4;
				return result;
			}

			MOA_JNI jni = MoaClient.getInstance().getJni();

			result = jni.remoteCall(tunnel, firstTask.serverType,
					firstTask.operType, (short) 0, firstTask.data,
					firstTask.moaResult, firstTask.timeout);

			// Result 3 triggers the reconnect sequence only while the network is up and AppSession
			// is not yet initialized.
			if (result == 3) {

				// 如果网络不可用，则不需要执行tcp断线操作
				if (NetChangeReciver.isNetworkAvailable() && !AppSession.initialized) {
					ConnectStatusManager statusManager = new ConnectStatusManager();
					statusManager.onTcpConnectFailed();
					ConnectManager connectManager = ConnectManager.getInstance();
					// 当前是否正在连接中
					if (connectManager != null && !connectManager.isConnecting()) {
						AppLogger.info("RequestManage result = " + result,
								"try connected again ");
						if (connectManager.connect() == 0) {
							// 心跳请求在重连成功后直接移除
							if (firstTask.serverType == 2
									&& firstTask.operType == ProtocolCodes.VPN_HEARTBEAT) {
								// After a successful reconnect, a heartbeat at the head is dropped
								// here. A login is then started for any head.
								removeHead(firstTask);
								headRemoved = true;
							}

							LoginUtils.loginNoRetry();
						}
					}
				}

			} else if (result == 0) {
				// 请求成功, 移除队首
				removeHead(firstTask);
				// Marks the head as removed so the fallback below does not remove a second entry.
				headRemoved = true;
			} else if (result == ErrorCodes.ACCOUNT_LOGGED_IN_ELSEWHERE) {
				// 重新登录
				LoginUtils.loginNoRetry();
			} else if (result == ErrorCodes.TOKEN_EXPIRED) {
				// 重新登录
				LoginUtils.loginNoRetry();
			}

			// Whatever the result, the head leaves the queue exactly once per send, so a failed
			// request is not retried from the queue.
			if (!headRemoved) {
				// 移除第一条
				removeHead(firstTask);
			}

			AppLogger.info(content.toString());

		}

		return result;
	}

	/** 移除对应的数据 */
	private void removeHead(RequestParam head) {
		// Drops whatever is first in the list at this moment, then clears the duplicate entry for
		// head's key. An empty list is left as it is.
		listLock.lock();
		try {
			if (!s_taskList.isEmpty()) {
				RequestParam firstRemove = s_taskList.removeFirst();
				if (firstRemove == null) {
					AppLogger.info("RequestManage",String.format(
							" LinkedList remove RequestParam = %s",
							head.toString()));

				}
			}
		} finally {
			listLock.unlock();
		}

		removeDuplicateEntry(head);
	}

	/** 移除重复数据 */
	private void removeDuplicateEntry(RequestParam head) {
		// Rebuilds the key exactly as checkDuplicate does, so the removal finds the same entry.
		// The whole list stored under that key is dropped at once.
		RequestControlParam controlParam = head.controlParam;
		// 存在配置且不允许重复添加时移除索引
		if (controlParam != null && !controlParam.allowDuplicate) {
			RequestPayload indexParam = null;
			if (controlParam.accordingToServerTypeAndOp) {
				indexParam = new RequestPayload();
				indexParam.operType = head.operType;
				indexParam.serverType = head.serverType;
			} else if (controlParam.accordingToRequestParam) {
				indexParam = new RequestPayload();
				indexParam.operType = head.operType;
				indexParam.serverType = head.serverType;
				indexParam.dataMd5 = head.dataMd5;
			}

			// When both key flags are false, the full key with the digest is used.
			if (indexParam == null) {
				indexParam = new RequestPayload();
				indexParam.operType = head.operType;
				indexParam.serverType = head.serverType;
				indexParam.dataMd5 = head.dataMd5;
			}

			duplicateLock.lock();
			try {
				if (!duplicateIndex.isEmpty()) {
					duplicateIndex.remove(indexParam);
				}
			} finally {
				duplicateLock.unlock();
			}
		}
	}

	/**
	 * 检查并更新重复索引
	 * 
	 * @param content
	 * @return 1 重复跳过 2移除，执行新任务 3不重复添加
	 * 
	 */
	private int checkDuplicate(RequestParam content) {
		// Returns 1 for a skipped duplicate, 2 when earlier matches were evicted and content
		// queued, and 3 when content was queued with no eviction.
		int result = 0;
		RequestControlParam controlParam = content.controlParam;

		if (controlParam != null && !controlParam.allowDuplicate) {

			if (controlParam.clearOld) {
				RequestPayload indexParam = null;
				if (controlParam.accordingToServerTypeAndOp) {
					indexParam = new RequestPayload();
					indexParam.operType = content.operType;
					indexParam.serverType = content.serverType;
				} else if (controlParam.accordingToRequestParam) {
					indexParam = new RequestPayload();
					indexParam.operType = content.operType;
					indexParam.serverType = content.serverType;
					indexParam.dataMd5 = content.dataMd5;
				}

				if (indexParam == null) {
					indexParam = new RequestPayload();
					indexParam.operType = content.operType;
					indexParam.serverType = content.serverType;
					indexParam.dataMd5 = content.dataMd5;
				}

				int priority = controlParam.priority;

				// Set to 2 even when no earlier match existed, so clearOld always reports 2.
				result = 2;

				duplicateLock.lock();
				try {
					// 存在这个索引
					if (!duplicateIndex.isEmpty()) {
						// LinkedList.remove uses RequestPayload.equals, so each pass drops the
						// first queued element matching the task's server type, operation and
						// digest.
						List<RequestParam> tasks = duplicateIndex
								.get(indexParam);
						if (tasks != null) {
							listLock.lock();
							try {
								// 1移除列表中的包含这个标签的任务
								for (RequestParam task : tasks) {
									s_taskList.remove(task);
								}
							} finally {
								listLock.unlock();
							}
							// The existing list is reused and ends holding only content.
							tasks.clear();
						} else {
							tasks = Collections
									.synchronizedList(new ArrayList<RequestParam>());
						}
						tasks.add(content);

						duplicateIndex.put(indexParam, tasks);

						enqueueByPriority(content, priority);
					} else {
						// An empty index cannot contain the key, so this branch always creates a
						// fresh list for it.
						List<RequestParam> tasks = duplicateIndex
								.get(indexParam);

						if (tasks == null) {
							tasks = Collections
									.synchronizedList(new ArrayList<RequestParam>());
							tasks.add(content);

							duplicateIndex.put(indexParam, tasks);
						} else {
							tasks.add(content);
						}
						enqueueByPriority(content, priority);
					}
				} finally {
					duplicateLock.unlock();
				}

			} else {
				// 不清理旧请求: 已有相同请求时跳过, 否则记入索引并添加
				RequestPayload indexParam = new RequestPayload();
				indexParam.operType = content.operType;
				indexParam.serverType = content.serverType;
				// Without clearOld, only accordingToServerTypeAndOp is consulted, and otherwise
				// the digest is part of the key.
				if (!controlParam.accordingToServerTypeAndOp) {
					indexParam.dataMd5 = content.dataMd5;
				}

				duplicateLock.lock();
				try {
					// While an entry stays in the index, every later matching request is skipped.
					// The entry leaves only when removeHead runs for a request with that key.
					if (duplicateIndex.containsKey(indexParam)) {
						result = 1;
					} else {
						List<RequestParam> tasks = Collections
								.synchronizedList(new ArrayList<RequestParam>());
						tasks.add(content);
						duplicateIndex.put(indexParam, tasks);

						enqueueByPriority(content, controlParam.priority);
						result = 3;
					}
				} finally {
					duplicateLock.unlock();
				}
			}
		} else {
			// 允许重复添加
			int priority = 5;

			if (controlParam != null) {
				// Without control switches, a request uses the default priority 5 and is appended.
				priority = controlParam.priority;
			}

			enqueueByPriority(content, priority);

			result = 3;
		}
		return result;
	}

	private void enqueueByPriority(RequestParam content, int priority) {

		try {
			listLock.lock();
			// Priority 7 jumps to the front. Priorities 5 and 3 are both appended in arrival
			// order, so they behave alike.
			if (priority == 7) {
				s_taskList.add(0, content);
			} else if (priority == 5 || priority == 3) {// 默认添加优先级
				s_taskList.add(content);
			}
		} finally {
			listLock.unlock();
		}
	}
}
