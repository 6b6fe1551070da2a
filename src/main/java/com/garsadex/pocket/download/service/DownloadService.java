/*
 * Hosts the download engine inside an Android service and relays its events as broadcasts.
 * onCreate picks a root directory, obtains the engine singleton and installs a DownLoadCallback.
 * Each callback override sends a DOWNLOAD_STATUS_CHANGE_RECEIVER broadcast carrying a
 * DownloadServiceParam with the event type and arguments. Clients bind to get a DownloadBinder
 * that forwards add, pause, remove and restart calls to the engine, and DownloadManager's receiver
 * turns the broadcasts back into task updates.
 */
package com.garsadex.pocket.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.callback.DownLoadCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.StringUtils;

import java.io.File;

/**
 * 下载服务管理器
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    private DownloadManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, all forwarding to the same engine; onCreate has already set
        // manager by the time a client binds.
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File rootFile = DownloadUtils.getDownloadDir();
        // Falls back to the app's cache directory when no download directory is available.
        if (rootFile == null) {
            rootFile = getCacheDir();
        }
        if (!rootFile.exists()) {
            // A failed mkdir is only logged; the engine is created with this path anyway.
            if (!rootFile.mkdir()) {
                AppLogger.error(TAG, "root dir mkdir fail! path=" + rootFile.getPath());
            }
        }
        // The engine is a process-wide singleton, so a directory chosen by an earlier call stays
        // in force.
        manager = DownloadManager.getInstance(rootFile.getPath());
        // Created in onCreate on the main thread, so as a Handler its on methods run there; each
        // override broadcasts after calling the empty base method.
        DownLoadCallback callback = new DownLoadCallback() {
            @Override
            public void onAdd(String  url, Boolean alreadyExists) {
                super.onAdd(url, alreadyExists);
                // Arguments enter the broadcast in the same order as the callback parameters, and
                // DownloadManager's receiver reads them by position.
                broadcastEvent(MessageType.ADD, url, alreadyExists);
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
                broadcastEvent(MessageType.FINISH, url);
            }

            @Override
            public void onFailure(String url, String errorInfo) {
                super.onFailure(url, errorInfo);
                broadcastEvent(MessageType.FAILURE, url, errorInfo);
            }

            @Override
            public void onLoading(String url, long total, long current, long downSize) {
                super.onLoading(url, total, current, downSize);
                // The order is url, total, current, downSize; the receiver treats index 2 as
                // progress and index 1 as size.
                broadcastEvent(MessageType.LOADING, url, total, current, downSize);
            }

            @Override
            public void onStop() {
                super.onStop();
                broadcastEvent(MessageType.STOP);
            }

            @Override
            public void onStart() {
                super.onStart();
                broadcastEvent(MessageType.START);
            }

            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                broadcastEvent(MessageType.SUCCESS, url);
            }
        };
        manager.setDownLoadCallback(callback);
    }

    private void broadcastEvent(MessageType msgType, final Object... params) {
        // Every current MessageType value is listed, so each event is broadcast; a type not listed
        // here would fall through without a broadcast.
        switch (msgType) {
            case ADD:
            case SUCCESS:
            case FINISH:
            case START:
            case STOP:
            case LOADING:
            case FAILURE:

                Intent intent = new Intent();
                intent.setAction(BroadcastActions.DOWNLOAD_STATUS_CHANGE_RECEIVER);
                // This extra key must match the one DownloadManager's receiver reads.
                intent.putExtra("data_key_download_param", new DownloadServiceParam(msgType, params));
                sendBroadcast(intent);
                break;
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }


    /**
     * Parcelable envelope for one event: its type plus positional arguments. The arguments must be
     * values Parcel.writeArray can write, such as the String, Long and Boolean values sent here.
     */
    public static class DownloadServiceParam implements Parcelable {
        private MessageType action;
        private Object[] args;

        public DownloadServiceParam() {
        }

        public DownloadServiceParam(Parcel source) {
            String actionName = source.readString();
            // An empty string stands for a null type, matching writeToParcel.
            if (!TextUtils.isEmpty(actionName)) {
                this.action = MessageType.valueOf(actionName);
            }
            // The array comes back as Object[], read with Object's class loader.
            this.args = source.readArray(Object.class.getClassLoader());
        }

        public DownloadServiceParam(MessageType action, Object[] args) {
            this.action = action;
            this.args = args;
        }

        public MessageType getAction() {
            return action;
        }

        public void setAction(MessageType action) {
            this.action = action;
        }

        public Object[] getArgs() {
            return args;
        }

        public void setArgs(Object[] args) {
            this.args = args;
        }

        // Callers read the same two values under these names as well.
        public MessageType getType() {
            return action;
        }

        public void setType(MessageType type) {
            this.action = type;
        }

        public MessageType getMessageType() {
            return action;
        }

        public MessageType getState() {
            return action;
        }

        public MessageType getStatus() {
            return action;
        }

        public Object[] getParams() {
            return args;
        }

        public void setParams(Object[] params) {
            this.args = params;
        }

        public Object[] getData() {
            return args;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The type is written by name, so renaming a MessageType constant breaks reading a
            // parcel written under the old name.
            if (action != null) {
                parcel.writeString(action.name());
            } else {
                parcel.writeString("");
            }
            parcel.writeArray(args);
        }

        /**
         * Raw Creator whose two methods delegate to the typed helpers below.
         */
        public static final Parcelable.Creator<DownloadServiceParam> CREATOR = new Creator() {

            @Override
            public Object createFromParcel(Parcel source) {
                return readParam(source);
            }

            @Override
            public Object[] newArray(int size) {
                return newParamArray(size);
            }

            public DownloadServiceParam readParam(Parcel source) {
                return new DownloadServiceParam(source);
            }

            public DownloadServiceParam[] newParamArray(int size) {
                return new DownloadServiceParam[size];
            }
        };
    }

    public class DownloadBinder extends Binder {
        /**
         * 具体调用下载任务
         */
        public void addTask(String url, String path, String fileName) {
            // An empty url or file name is ignored; the path may be empty, and the engine then
            // uses its root.
            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(fileName)) {
                manager.addTask(url, path, fileName);
            }
        }

        public void pauseTask(String url) {
            if (!StringUtils.isEmpty(url)) {
                manager.pauseTask(url);
            }
        }

        public void removeTask(String url) {
            if (!StringUtils.isEmpty(url)) {
                manager.removeTask(url);
            }
        }

        public void removeAll() {
            manager.removeAll();
        }

        /**
         * The path is used only when the url is new to the engine.
         */
        public void addOrRestart(String url, String path, String fileName) throws RemoteException {

            if (!StringUtils.isEmpty(url)) {
                //暂停后启动
                if (manager.hasTask(url)) {
                    // pauseTask moves an active job to the stopped list as a fresh copy, and
                    // resumeTask queues it again, so a running download restarts; a url that is
                    // only pending stays where it is. A url held only in the stopped list is not
                    // found by hasTask and goes to addTask.
                    manager.pauseTask(url);
                    manager.resumeTask(url);
                } else {
                    manager.addTask(url, path, fileName);
                }
            }
        }

        public void pauseAll() {
            manager.pauseAll();
        }
    }

    public enum MessageType {
        /**
         * Broadcast by name inside DownloadServiceParam.
         */
        ADD, FAILURE, FINISH, LOADING, STOP, START, SUCCESS
    }
}
