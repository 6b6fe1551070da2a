/*
 * Keeps a stack of pending uploads for each user id and runs the top entry through the
 * UploadFileService2 instance, so a newly added batch pauses whatever that user was sending and
 * goes first. Every instance shares three static collections: the per-user stacks, the map from
 * upload key text to the entry in flight, and the list of keys whose cancel is still waiting for
 * the failure it causes. uploadBatch pushes work and calls sendNext, which pauses the running
 * entry and dispatches the top one. Each entry's UploadCallback then handles the lower service's
 * reports: it pops finished work, starts the next top or fails the rest when offline, and forwards
 * results to the caller's callback. A successful transfer is first registered on the server
 * through saveOnServer.
 */
package com.garsadex.pocket.cloud.service;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.net.CloudNetApi;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.helper.CloudHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.filenet.service.UploadFileService2;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.TransferStatus;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CloudUploadFileService2实现了栈类似的功能，也涉及到了FILO（First *In Last *Out）
 * 
 * 
 */
public class CloudUploadFileService2 {

    /** 上传辅助对象 */
    private static CloudHelper cloudHelper = new CloudHelper();

    /** 每个用户的上传栈 - FILO （First In Last Out） */
    private static final ConcurrentHashMap<Long, Stack<PendingUpload>> sendStacks = new ConcurrentHashMap<Long, Stack<PendingUpload>>();

    /* Sending collection */
    private static final ConcurrentHashMap<String, SendingEntry> sendingByHashcode = new ConcurrentHashMap<String, SendingEntry>();

    /**
     * Save user cancel uploading requirement until the underline component fail
     * the UploadInfo and finally call the Callback.
     * */
    private static final ArrayList<String> cancelledHashcodes = new ArrayList<String>();

    /**
     * Taken from UploadFileService2.getInstance() in the constructor; dispatch, cancel and
     * callback removal all go through it.
     */
    private UploadFileService2 uploadService;

    /** 一个标识符便于log输出 */
    final String logTag = "CloudUploadFileService2";

    public CloudUploadFileService2() {
	uploadService = UploadFileService2.getInstance();
    }

    /**
     * Wraps one upload and its callback into single-element lists for uploadBatch, then registers
     * cloudHelper with the service.
     */
    public void upload(long userId, UploadInfo uploadInfo, Callback callback) {
	ArrayList<UploadInfo> uploadInfos = new ArrayList<UploadInfo>();
	uploadInfos.add(uploadInfo);
	ArrayList<Callback> callbacks = new ArrayList<Callback>();
	callbacks.add(callback);
	uploadBatch(userId, uploadInfos, callbacks);
	uploadService.registerHelper(cloudHelper);
    }

    public void uploadBatch(long userId, List<UploadInfo> uploadInfos, List<Callback> callbacks) {
	// The two lists must pair up by index; a mismatch logs and drops the whole batch without
	// telling any callback.
	if (uploadInfos == null || callbacks == null || uploadInfos.size() != callbacks.size()) {
	    AppLogger.error(logTag, "");
	    return;
	}
	// Works on copies, so the loop reads a fixed snapshot of both lists.
	List<UploadInfo> uploads = new ArrayList<UploadInfo>(uploadInfos);
	List<Callback> cbs = new ArrayList<Callback>(callbacks);
	int len = uploads.size();
	List<PendingUpload> willSendList = new ArrayList<PendingUpload>();
	for (int i = 0; i < len; i++) {
	    UploadInfo u = uploads.get(i);
	    Callback callback = cbs.get(i);
	    // A null upload is skipped, and its callback gets nothing.
	    if (u == null) {
		continue;
	    }
	    // A path missing on disk fails at once: FAILED goes straight to the caller's callback and
	    // the stack is bypassed. A null path is not checked here.
	    if (u.path != null && !(new File(u.path).exists())) {
		CallbackInfo<FileProcessInfo> info = new CallbackInfo<FileProcessInfo>();
		FileProcessInfo d = new FileProcessInfo();
		d.status = TransferStatus.FAILED;
		info.data = d;
		callback.deliver(info);
		continue;
	    }
	    // Each accepted upload gets its own UploadCallback that holds the caller's callback and
	    // the owner id; the lower service reports to that wrapper.
	    PendingUpload PendingUpload = new PendingUpload();
	    PendingUpload.uploadInfo = u;
	    UploadCallback cc = new UploadCallback();
	    cc.innerCallback = callback;
	    cc.ownerId = userId;
	    PendingUpload.callback = cc;
	    willSendList.add(PendingUpload);
	}
	// The first batch for a user creates the stack; the callbacks below and removeCallback remove
	// it again once it is empty.
	Stack<PendingUpload> stack = sendStacks.get(userId);
	if (stack == null) {
	    stack = new Stack<CloudUploadFileService2.PendingUpload>();
	    sendStacks.put(userId, stack);
	}

	// Push in reverse order so that the first upload ends up on top
	for (int i = willSendList.size() - 1; i >= 0; i--) {
	    PendingUpload willSend = willSendList.get(i);
	    if (willSend != null) {
		stack.push(willSend);
	    }
	}

	// Runs even when every item was skipped; if the user's stack already held entries, its top is
	// dispatched again.
	sendNext(userId);
    }

    /**
     * Starts the top entry of the user's stack. If the top is not in flight, another in-flight
     * entry of the same user is cancelled and paused first. If the top is in flight for this user,
     * it is force-paused and dispatched again.
     */
    private void sendNext(long userId) {
	Stack<PendingUpload> stack = sendStacks.get(userId);
	if (stack == null || stack.size() == 0) {
	    AppLogger.error(logTag, "error: uploadVOs is empty");
	    return;
	}
	PendingUpload uploadVO = stack.peek();// 取栈顶
	if (uploadVO == null) {
	    AppLogger.error(logTag, "error: uploadVO is null");
	    return;
	}
	// Keys are compared as String.valueOf text throughout, so a null key becomes "null".
	String hashcode = String.valueOf(uploadVO.uploadInfo.key);
	SendingEntry sending = sendingByHashcode.get(hashcode);

	if (sending == null) {
	    // Takes the first in-flight entry of this user in map iteration order. cancelHashcodes
	    // puts its key into cancelledHashcodes first, and that is what lets pauseSending with
	    // force false go ahead.
	    PendingUpload oldSend = findPendingFor(userId);
	    if (oldSend != null && oldSend.uploadInfo != null) {
		String key = String.valueOf(oldSend.uploadInfo.key);
		if (!TextUtils.isEmpty(key)) {
		    ArrayList<String> cancelHashcodes = new ArrayList<String>();
		    cancelHashcodes.add(key);
		    this.cancelHashcodes(cancelHashcodes);
		    pauseSending(oldSend, false);
		}
	    }
	    enqueueSending(uploadVO, userId);
	    return;
	}
	// An in-flight entry under this key owned by another user is not paused, and enqueueSending
	// below replaces its map entry with this user's.
	if (sending.ownerId == userId) {
	    pauseSending(sending.pending, true);
	}

	enqueueSending(uploadVO, userId);
    }

    /**
     * Resets the stored row to UPLOADING with progress 0 and tells the old caller PAUSE. This
     * happens only when the key is in cancelledHashcodes or force is true; entries without a
     * wrapper, an inner callback or a key are left alone.
     */
    private void pauseSending(final PendingUpload oldSend, boolean force) {
	UploadCallback oldCloudCallback = oldSend.callback;
	if (oldCloudCallback == null) {
	    return;
	}

	final Callback oldCallback = oldCloudCallback.innerCallback;
	if (oldCallback == null) {
	    return;
	}

	Object key = oldSend.uploadInfo.key;
	if (key == null) {
	    return;
	}
	final String hashcode = String.valueOf(key);
	if (cancelledHashcodes.contains(hashcode) || force) {
	    try {
		// Runs on the calling thread, unlike the AsyncJob used for the same update in
		// UploadCallback; a SQLException is logged and the PAUSE is still delivered.
		CloudDao.INSTANCE.updateUploadStatus(null, hashcode, 0f, Cloud.UploadStatus.UPLOADING);
	    } catch (SQLException e) {
		AppLogger.error(logTag, Log.getStackTraceString(e));
	    }

	    // 将上一个任务的返回暂停掉
	    FileProcessInfo d = new FileProcessInfo();
	    d.progress = 0f;
	    d.status = TransferStatus.PAUSE;
	    CallbackInfo<FileProcessInfo> info = new CallbackInfo<FileProcessInfo>();
	    info.data = d;
	    oldCallback.deliver(info);
	}
    }

    /**
     * Entries of any user can sit in sendingByHashcode; this returns the first one owned by userId
     * that has an upload, or null.
     */
    private PendingUpload findPendingFor(long userId) {
	Collection<SendingEntry> pedingCollections = sendingByHashcode.values();
	if (!pedingCollections.isEmpty()) {
	    for (SendingEntry send : pedingCollections) {
		if (send == null) {
		    continue;
		}
		if (userId != send.ownerId) {
		    continue;
		}
		if (send.pending == null || send.pending.uploadInfo == null) {
		    continue;
		}
		return send.pending;
	    }
	}
	return null;
    }

    /**
     * Marks the entry as in flight under its key, replacing any earlier entry for that key,
     * records user and key in cloudHelper.records, then dispatches the upload.
     */
    private void enqueueSending(PendingUpload uploadVO, long userId) {
	String hashcode = String.valueOf(uploadVO.uploadInfo.key);
	SendingEntry send = new SendingEntry();
	send.ownerId = userId;
	send.pending = uploadVO;
	sendingByHashcode.put(hashcode, send);

	CloudHelper.UploadRecord record = new CloudHelper.UploadRecord();
	record.userId = userId;
	record.hashcode = String.valueOf(uploadVO.uploadInfo.key);
	cloudHelper.records.add(record);

	sendEntry(uploadVO);
    }

    private void sendEntry(PendingUpload willSend) {
	if (willSend == null || willSend.uploadInfo == null) {
	    AppLogger.error(logTag, String.format("error: willSend = %s; willSend.uploadInfo = %s", willSend,
		    willSend == null ? null : willSend.uploadInfo));
	    return;
	}
	dispatch(willSend.uploadInfo, willSend.callback);

    }

    /**
     * Sends a single upload through the service and registers cloudHelper after each call.
     */
    private void dispatch(UploadInfo uploadInfo, Callback callback) {
	ArrayList<UploadInfo> uploadInfos = new ArrayList<UploadInfo>();
	uploadInfos.add(uploadInfo);
	ArrayList<Callback> callbacks = new ArrayList<Callback>();
	callbacks.add(callback);
	uploadService.upload(uploadInfos, callbacks);
	uploadService.registerHelper(cloudHelper);
    }

    /**
     * The parameter shadows the static list of the same name, which is why the loop qualifies it
     * with the class name.
     */
    public void cancelHashcodes(List<String> cancelledHashcodes) {
	if (cancelledHashcodes == null) {
	    AppLogger.error(logTag, "cancel hashcodes is null");
	    return;
	}
	for (String hashcode : cancelledHashcodes) {
	    if (TextUtils.isEmpty(hashcode)) {
		continue;
	    }
	    // A key already waiting is not added twice, so one later failure clears the mark.
	    if (CloudUploadFileService2.cancelledHashcodes.contains(hashcode)) {
		continue;
	    }
	    CloudUploadFileService2.cancelledHashcodes.add(hashcode);
	    // With the in-flight entry gone, the FAILED report that follows finds the key in
	    // cancelledHashcodes, and UploadCallback turns that report into PAUSE.
	    sendingByHashcode.remove(hashcode);
	}
	// The whole argument list goes down, empty and repeated keys included, not just the newly
	// marked ones.
	uploadService.cancel(cancelledHashcodes, true);
    }

    /**
     * Drops the first stack entry whose uploadInfo equals the given one and clears its in-flight
     * mark if this user owns it. The wrapper is detached from the lower service only when
     * originalCallback is the very callback it wraps; otherwise the lower service keeps calling
     * it.
     */
    public void removeCallback(long userId, UploadInfo uploadInfo, Callback originalCallback) {
	if (sendStacks.isEmpty()) {
	    return;
	}
	if (uploadInfo == null) {
	    return;
	}
	Stack<PendingUpload> stack = sendStacks.get(userId);
	if (stack == null || stack.isEmpty()) {
	    return;
	}

	PendingUpload willSend = null;
	for (PendingUpload u : stack) {
	    if (u == null) {
		continue;
	    }
	    if (uploadInfo.equals(u.uploadInfo)) {
		willSend = u;
		break;
	    }
	}

	UploadCallback wrappedCallback = null;
	if (willSend != null) {
	    wrappedCallback = willSend.callback;
	}
	if (wrappedCallback == null) {
	    return;
	}
	// Stack.remove takes the first equal element from the bottom, which is the entry the search
	// above found, because PendingUpload equality looks only at uploadInfo.
	stack.remove(willSend);
	if (stack.isEmpty()) {
	    sendStacks.remove(userId);
	}

	String hashcode = String.valueOf(uploadInfo.key);
	SendingEntry send = sendingByHashcode.get(hashcode);
	if (send != null && send.ownerId == userId) {
	    sendingByHashcode.remove(hashcode);
	}
	if (originalCallback == wrappedCallback.innerCallback) {
	    uploadService.removeCallback(uploadInfo, wrappedCallback);
	}
    }

    private void removeCallback(List<UploadInfo> uploadinfos, List<Callback> cbs) {
	uploadService.removeCallback(uploadinfos, cbs);
    }

    /**
     * Handles a finished transfer whose key is no longer in flight. It scans the stacks in map
     * order, delivers the result to the first fitting entry's caller, removes that entry, and
     * stops after the first stack that had one.
     */
    private void callbackMatching(String hashcode, CallbackInfo<?> info) {
	Collection<Stack<PendingUpload>> rr = sendStacks.values();
	try {
	    if (rr.size() == 0) {
		return;
	    }
	} catch (Exception e) {
	    Log.i(logTag, Log.getStackTraceString(e));
	    return;
	}
	for (Stack<PendingUpload> uploadVOs : rr) {
	    if (uploadVOs == null || uploadVOs.isEmpty()) {
		continue;
	    }
	    PendingUpload willSend = null;
	    for (PendingUpload u : uploadVOs) {
		if (u == null || u.uploadInfo == null) {
		    continue;
		}
		// 网络不可用时取第一个待上传任务
		if (hashcode.equals(u.uploadInfo.key) || !NetChangeReciver.isNetworkAvailable()) {
		    willSend = u;
		    break;
		}
	    }

	    if (willSend == null) {
		continue;
	    }
	    if (willSend.callback != null && willSend.callback.innerCallback != null) {
		willSend.callback.innerCallback.deliver(info);
	    }
	    uploadVOs.remove(willSend);
	    break;
	}

    }

    /**
     * The lower service calls this wrapper for one queued upload; ownerId picks the stack to
     * update, and innerCallback is the caller's callback that results go to.
     */
    private class UploadCallback extends NoopCallback {

	public long ownerId;

	public Callback innerCallback;

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
	    // On an error report, the entry owning this wrapper is found by identity and dropped, its
	    // in-flight mark is cleared, and the new top starts unless it is already in flight. The
	    // error then reaches the caller.
	    if (info.error) {
		AppLogger.error(logTag, "error: CloudUploadCallback error");
		Stack<PendingUpload> errStack = sendStacks.get(ownerId);
		if (errStack != null) {
		    PendingUpload failed = null;
		    for (int i = 0; i < errStack.size(); i++) {
			PendingUpload u = errStack.get(i);
			if (u != null && u.callback == this) {
			    failed = u;
			    errStack.remove(i);
			    break;
			}
		    }
		    if (failed != null) {
			sendingByHashcode.remove(String.valueOf(failed.uploadInfo.key));
		    }
		    if (errStack.isEmpty()) {
			sendStacks.remove(ownerId);
		    } else if (failed != null) {
			PendingUpload next = errStack.peek();
			if (next != null && next.uploadInfo != null
				&& !sendingByHashcode.containsKey(String.valueOf(next.uploadInfo.key))) {
			    enqueueSending(next, ownerId);// 发送下一个任务
			}
		    }
		}
		if (innerCallback != null) {
		    innerCallback.deliver(info);
		}
		return;
	    }

	    @SuppressWarnings("unchecked")
	    FileProcessInfo returnVO = (FileProcessInfo) info.data;
	    TransferStatus status = returnVO.status;
	    Object key = returnVO.key;
	    if (status == null) {
		if (innerCallback != null) {
		    innerCallback.deliver(info);
		}
		return;
	    }
	    switch (status) {
	    case SUCCESS:
	    case FAILED: {
		final String hashcode = String.valueOf(key);
		// A finished transfer without a payload is registered on the server first. If that fails,
		// the report becomes FAILED, but the local status copy stays SUCCESS, so the rest of this
		// call still follows the success path.
		if (status == TransferStatus.SUCCESS && returnVO.payload == null) {
		    returnVO.payload = saveOnServer(hashcode);
		    if (returnVO.payload == null) {
			returnVO.status = TransferStatus.FAILED;
		    }
		}
		// A failure for a key cancelled through cancelHashcodes is reported as PAUSE with progress
		// 0, and the row is reset off the calling thread. The entry stays on the stack and nothing
		// else starts.
		if (status == TransferStatus.FAILED && cancelledHashcodes.contains(hashcode)) {
		    cancelledHashcodes.remove(hashcode);
		    returnVO.progress = 0f;

		    new AsyncJob() {
			@Override
			public void run() {
			    try {
				CloudDao.INSTANCE.updateUploadStatus(null, hashcode, 0f, Cloud.UploadStatus.UPLOADING);
			    } catch (SQLException e) {
				AppLogger.error(logTag, Log.getStackTraceString(e));
			    }
			}

		    }.execute();

		    returnVO.status = TransferStatus.PAUSE;
		    if (innerCallback != null) {
			innerCallback.deliver(info);
		    }
		    return;
		}

		// No in-flight mark means this key was not the one being sent; callbackMatching hands the
		// result to a fitting entry, and nothing more is forwarded here.
		SendingEntry sending = sendingByHashcode.get(hashcode);
		if (sending == null) {
		    callbackMatching(hashcode, info);
		    AppLogger.error(logTag, "error: sending is null");
		    return;
		}
		sendingByHashcode.remove(hashcode);

		Stack<PendingUpload> stack = sendStacks.get(ownerId);
		if (stack == null || stack.isEmpty()) {
		    break;
		}

		// The top entry is popped as the finished one.
		PendingUpload uploadVO = stack.pop();
		if (!stack.isEmpty()) {
		    PendingUpload exist = stack.peek();
		    // Two entries for the same upload can sit on top of each other. If this wrapper
		    // belongs to the popped one, only its caller hears; if it belongs to the one below,
		    // both callers hear. Either way nothing new starts and the lower duplicate stays.
		    if (exist != null && exist.equals(uploadVO)) {

			if (uploadVO.callback == this) {
			    if (innerCallback != null) {
				innerCallback.deliver(info);
			    }
			} else {
			    if (exist.callback != null && exist.callback == this) {
				if (exist.callback.innerCallback != null) {
				    exist.callback.innerCallback.deliver(info);
				    if (uploadVO.callback.innerCallback != null) {
					uploadVO.callback.innerCallback.deliver(info);
				    }
				}
			    }
			}
			return;
		    }
		}

		if (stack.isEmpty()) {
		    sendStacks.remove(ownerId);
		}

		// With a network the new top starts. Without one, every remaining entry is reported FAILED
		// under its own key but stays on the stack.
		if (stack.size() > 0) {
		    PendingUpload peek = stack.peek();
		    if (NetChangeReciver.isNetworkAvailable()) {
			enqueueSending(peek, ownerId);// 发送下一个任务
		    } else {
			for (PendingUpload u : stack) {
			    if (u == null || u.uploadInfo == null || u.callback == null) {
				continue;
			    }
			    if (u.callback.innerCallback == null) {
				continue;
			    }
			    CallbackInfo<FileProcessInfo> ft = new CallbackInfo<FileProcessInfo>();
			    returnVO.key = u.uploadInfo.key;
			    returnVO.status = TransferStatus.FAILED;
			    ft.data = returnVO;
			    u.callback.innerCallback.deliver(ft);
			}
		    }
		}
	    }
		break;
	    case PROCESS:
		// Progress counts only for the top entry: a PROCESS report from any other wrapper is
		// dropped, not forwarded.
		Stack<PendingUpload> stack = sendStacks.get(ownerId);
		if (stack == null || stack.isEmpty()) {
		    break;
		}
		PendingUpload uploadVO = stack.peek();
		if (uploadVO == null || uploadVO.callback == null) {
		    break;
		}
		if (uploadVO.callback != this) {
		    return;
		}
		break;
	    default:
		break;
	    }

	    // Success, failure and other statuses that reach this point go to this wrapper's caller,
	    // with any changes made above.
	    if (innerCallback != null) {
		innerCallback.deliver(info);
	    }
	}
    }

    /**
     * The uploaded file's local records are created on the server in their folders; each takes the
     * server's answer under its local id. Returns them as the payload the list reads, null when the
     * server refused one.
     */
    private List<List<Cloud>> saveOnServer(String hashcode) {
	final List<Cloud> saved = new ArrayList<Cloud>();
	// A one-element array, so the anonymous callback can set it.
	final boolean[] refused = new boolean[1];
	try {
	    for (final Cloud local : CloudDao.INSTANCE.queryByHashcode(hashcode)) {
		// Rows that already have a server id are skipped; if none are left, the payload still
		// wraps an empty list instead of being null.
		if (local.serverId > 0) {
		    continue;
		}
		CloudNetApi.create(local, new NoopCallback() {
		    @Override
		    public <T> void deliver(CallbackInfo<T> info) {
			if (info.error || !(info.data instanceof Cloud)) {
			    AppLogger.error(logTag, "create cloud file failed: " + info.errorCode);
			    refused[0] = true;
			    return;
			}
			Cloud remote = (Cloud) info.data;
			remote.id = local.id;
			remote.filePath = local.filePath;
			remote.hashcode = local.hashcode;
			remote.status = Cloud.UploadStatus.SUCCESS;
			saved.add(remote);
		    }
		});
	    }
	    // saved and refused are read after the create calls return, so only answers delivered by
	    // then count. Accepted rows are saved locally even when another row was refused.
	    for (Cloud c : saved) {
		CloudDao.INSTANCE.saveLocal(c);
	    }
	} catch (SQLException e) {
	    AppLogger.error(logTag, Log.getStackTraceString(e));
	    return null;
	}
	if (refused[0]) {
	    return null;
	}
	// The payload is a list holding one list of the saved records.
	List<List<Cloud>> payload = new ArrayList<List<Cloud>>();
	payload.add(saved);
	return payload;
    }

    /**
     * A queued upload: its UploadInfo plus the wrapper callback that reports on it.
     */
    private class PendingUpload {

	public UploadInfo uploadInfo;

	public UploadCallback callback;

	/**
	 * Equality and hash use uploadInfo alone, so two entries for the same upload with different
	 * callbacks are equal; removeCallback and the duplicate check in UploadCallback rely on this.
	 */
	@Override
	public boolean equals(Object o) {
	    if (this == o) {
		return true;
	    }
	    if (!(o instanceof PendingUpload)) {
		return false;
	    }
	    PendingUpload that = (PendingUpload) o;
	    if (!uploadInfo.equals(that.uploadInfo)) {
		return false;
	    }
	    return true;
	}

	@Override
	public int hashCode() {
	    return uploadInfo.hashCode();
	}
    }

    /**
     * The in-flight record kept in sendingByHashcode; ownerId decides whether pausing or clearing
     * applies to a given user.
     */
    private class SendingEntry {

	public long ownerId;

	public PendingUpload pending;

    }
}
