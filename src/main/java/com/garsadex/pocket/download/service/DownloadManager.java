/*
 * Runs the download machinery in two roles within one class. As the service-side engine, built by
 * the rootDir constructor, it is a Thread that pulls jobs from a pending queue into at most three
 * active slots. It moves jobs between the active, stopped and pending lists and reports through a
 * DownLoadCallback. As the app-side facade, built by the Context constructor, it binds
 * DownloadService and fetches download urls for file hashes. It keeps a hash-keyed task map
 * mirrored in DownloadTaskStore and updates it from the service's status broadcasts, mapping each
 * url back to its key through hashByUrl and forwarding to an optional Handler as message 257.
 */
package com.garsadex.pocket.download.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.download.DownloadErrors;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.callback.DownLoadCallback;
import com.garsadex.pocket.download.http.AsyncHttpClient;
import com.garsadex.pocket.download.http.DownloadJob;
import com.garsadex.pocket.download.http.FileDownloadTask;
import com.garsadex.pocket.download.model.DownloadInfo;
import com.garsadex.pocket.download.model.DownloadTask;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.file.pojo.FileUploadInfo;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FileOpener;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务管理器。队列的建立，增删改查，底层真正执行下载的模块
 */
public class DownloadManager extends Thread {
    /**
     * Service-side singleton, kept apart from the app-side instance field and created once by
     * getInstance(String).
     */
    private static DownloadManager engineInstance = null;

    /**
     * Set by startQueue; the run loop keeps taking jobs while it is true.
     */
    private Boolean running = false;

    /**
     * Receives engine events; when it is null, the engine runs without reporting anything.
     */
    private DownLoadCallback callback;

    /**
     * Holds fresh copies made by moveToStopped, not the job objects that were running, plus
     * pending jobs moved by pauseAll.
     */
    private List<DownloadJob> stoppedTasks;//暂停的队列
    private String downloadDir = "";

    /**
     * FIFO of jobs waiting for one of the three active slots.
     */
    private TaskQueue pendingQueue;

    private class TaskQueue {
        private Queue<DownloadJob> entries;//队列容器

        public TaskQueue() {
            entries = new LinkedList<DownloadJob>();
        }

        public void enqueue(DownloadJob job) {
            entries.offer(job);
        }

        /**
         * Blocks the engine thread until fewer than three jobs are active and a job is queued; it
         * never returns null. For example, with three active jobs a queued job waits until one job
         * leaves activeTasks through removeActiveTask or moveToStopped.
         */
        public DownloadJob takeNext() {
            while (true) {
                //最多同时下载3个任务
                if (activeTasks.size() < 3) {
                    DownloadJob job = entries.poll();
                    if (job != null) {
                        return job;
                    }
                }
                try {
                    // 100 * 10 gives a 1000 ms pause between checks. The pause happens both when
                    // all slots are busy and when the queue is empty.
                    Thread.sleep(100 * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Positional access needs the LinkedList cast, which holds because the constructor always
         * creates a LinkedList. An index past the end returns null.
         */
        public DownloadJob getAt(int pos) {
            return pos < size() ? ((LinkedList<DownloadJob>) entries).get(pos) : null;
        }

        public int size() {
            return entries.size();
        }

        public boolean removeTask(DownloadJob task) {
            return entries.remove(task);
        }
    }

    /**
     * Jobs handed to the http client and not yet finished, paused or removed; its size is the
     * concurrency limit checked in takeNext.
     */
    private List<DownloadJob> activeTasks;
    /**
     * Shared client that runs the http GET for each job.
     */
    private AsyncHttpClient registry;

    /**
     * Creates the queues and the http client, and makes the root directory if it is missing; mkdir
     * creates only the last path segment.
     */
    private DownloadManager(String rootDir) {
        this.downloadDir = rootDir;
        this.pendingQueue = new TaskQueue();
        this.activeTasks = new ArrayList<DownloadJob>();
        this.stoppedTasks = new ArrayList<DownloadJob>();
        registry = new AsyncHttpClient();

        if (!TextUtils.isEmpty(rootDir)) {
            File dirFile = new File(rootDir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        }
    }


    /**
     * The first caller's rootDir wins; later calls return the existing engine and ignore their
     * argument.
     */
    public static DownloadManager getInstance(String rootDir) {
        if (engineInstance == null) {
            synchronized (DownloadManager.class) {
                if (engineInstance == null) {
                    engineInstance = new DownloadManager(rootDir);
                }
            }
        }
        return engineInstance;

    }

    /**
     * 设置下载的回调
     */
    public void setDownLoadCallback(DownLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * 队列开始启动
     */
    public void startQueue() {
        // running is set before start so the new thread's loop does not exit on its first check.
        // Thread.start may be called only once per Thread object, which is why enqueueTask calls
        // this only when the thread is not alive.
        running = true;
        start();

        if (callback != null) {
            callback.notifyStart();
        }
    }


    @Override
    public void run() {
        super.run();
        while (running) {
            // Blocks in takeNext until a slot frees. The job is counted as active before its GET
            // starts, so the next takeNext already sees that slot as used.
            FileDownloadTask task = (FileDownloadTask) this.pendingQueue.takeNext();
            if (task != null) {
                activeTasks.add(task);
                // Clears the stopped flag so a job that came back from the stopped list runs
                // again.
                task.setStopped(false);
                // getKey is the url the job was created with. The job itself receives progress,
                // success, error and finish through the overrides in createTask.
                registry.get(task.getKey(), task);
            }
        }
    }

    /**
     * 添加任务到下载队列，后台不会重复添加一个任务
     */
    public void addTask(final String url, final String path, String fileName) {
        // An empty path falls back to the engine's root directory.
        String savePath = TextUtils.isEmpty(path) ? downloadDir : path;
        // The cap of 100 counts pending, active and stopped jobs together. For example, 60
        // pending, 3 active and 37 stopped reject the new url with a failure callback, which
        // carries an empty message if the string resource is empty.
        if (getTotalCount() >= 100) {
            if (callback != null) {
                String message = MoaApplication.getInstance2().getString(
                        R.string.task_list_full);
                if (TextUtils.isEmpty(message)) {
                    callback.notifyFailure(url, "");
                } else {
                    callback.notifyFailure(url, message);
                }
            }
            return;
        }

        // Empty urls and urls already active or pending are dropped without any callback; hasTask
        // does not look at stopped jobs.
        if (TextUtils.isEmpty(url) || hasTask(url)) {
            return;
        }

        try {

            // createTask throws MalformedURLException for a url it cannot parse; then nothing is
            // queued and no callback fires.
            enqueueTask(createTask(url, savePath, fileName));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加
     */
    private void enqueueTask(DownloadJob task) {
        // The add notification is posted before the job is queued, so listeners hear of it even if
        // the engine picks the job up at once.
        notifyTaskAdded(((FileDownloadTask) task).getKey());
        this.pendingQueue.enqueue(task);
        // Starts the engine on the first add.
        if (!this.isAlive()) {
            startQueue();
        }
    }

    private void notifyTaskAdded(String url) {
        sendAddNotification(url, false);
    }

    /**
     * The exists argument is not passed on; notifyAdd always receives false.
     */
    private void sendAddNotification(String url, boolean exists) {

        if (callback != null) {
            callback.notifyAdd(url, false);
        }
    }

    /**
     * 检查任务是否正在下载或者等待下载
     */
    public boolean hasTask(String url) {
        // Matches on the job key, which is the url, scanning active jobs first and then the
        // pending queue.
        for (int i = 0; i < activeTasks.size(); i++) {
            if (((FileDownloadTask) activeTasks.get(i)).getKey().equals(url)) return true;
        }
        for (int i = 0; i < pendingQueue.size(); i++)
            if (((FileDownloadTask) pendingQueue.getAt(i)).getKey().equals(url)) return true;
        return false;
    }

    /**
     * 得到还没有执行的队列数量
     */
    public int getPendingCount() {
        return pendingQueue.size();
    }


    /**
     * 得到正在下载的队列
     */
    public int getActiveCount() {
        return activeTasks.size();
    }


    /**
     * 得到暂停的队列
     */
    public int getStoppedCount() {
        return stoppedTasks.size();
    }

    /**
     * 得到队列总数量
     */
    public int getTotalCount() {
        return getPendingCount() + getActiveCount() + getStoppedCount();
    }


    /**
     * 把一个下载中的任务暂停
     */
    public synchronized void pauseTask(String url) {
        // Every active job with this url is handed to moveToStopped, which also takes it out of
        // activeTasks.
        for (int i = 0; i < activeTasks.size(); i++) {
            final FileDownloadTask task = (FileDownloadTask) activeTasks.get(i);

            if (task != null && task.getKey().equals(url)) {
                moveToStopped(task);
            }
        }
    }

    /**
     * 暂停所有任务
     */
    public synchronized void pauseAll() {
        // Pending jobs move to the stopped list as they are, without the fresh copy that
        // moveToStopped makes for active jobs.
        for (int i = 0; i < this.pendingQueue.size(); i++) {
            final DownloadJob taskAt = this.pendingQueue.getAt(i);
            this.pendingQueue.removeTask(taskAt);
            this.stoppedTasks.add(taskAt);
            //移除后下标回退，避免跳过下一个任务
            i--;
        }
        for (int i = 0; i < activeTasks.size(); i++) {
            final DownloadJob target = activeTasks.get(i);
            if (target != null) {
                moveToStopped(target);
                i--;
            }
        }
    }

    /**
     * 删除一个任务，正在下载的任务同时删除文件和临时下载文件
     */
    public synchronized void removeTask(String url) {
        // An active match deletes both the final file and its temp file, flags the job stopped and
        // removes it through removeActiveTask, which posts a finish event. The method then returns
        // without looking at the other lists.
        for (int i = 0; i < activeTasks.size(); i++) {
            FileDownloadTask task = (FileDownloadTask) activeTasks.get(i);
            if (task != null && task.getKey().equals(url)) {
                File file = task.getFile();
                if (file.exists()) file.delete();

                file = task.getTempFile();
                if (file.exists()) file.delete();
                task.setStopped(true);
                removeActiveTask(task);
                return;
            }

        }

        // Pending and stopped matches are only dropped from their lists; their files on disk are
        // not touched.
        for (int i = 0; i < this.pendingQueue.size(); i++) {
            final FileDownloadTask pendingTask = (FileDownloadTask) this.pendingQueue.getAt(i);
            if (pendingTask != null && pendingTask.getKey().equals(url)) {
                this.pendingQueue.removeTask(pendingTask);
            }
        }

        for (int i = 0; i < stoppedTasks.size(); i++) {
            final FileDownloadTask stoppedTask = (FileDownloadTask) stoppedTasks.get(i);
            if (stoppedTask != null && stoppedTask.getKey().equals(url)) {
                stoppedTasks.remove(stoppedTask);
            }
        }
    }

    /**
     * 删除所有任务
     */
    public synchronized void removeAll() {
        // Applies the same steps as removeTask to every active job, so each removal fires a finish
        // event.
        for (int i = 0; i < activeTasks.size(); i++) {
            final FileDownloadTask task = (FileDownloadTask) activeTasks.get(i);
            if (task != null) {
                File file = task.getFile();
                if (file.exists())
                    file.delete();

                file = task.getTempFile();
                if (file.exists()) file.delete();
                task.setStopped(true);
                removeActiveTask(task);
                //移除后下标回退，避免跳过下一个任务
                i--;
            }
        }


        for (int i = 0; i < this.pendingQueue.size(); i++) {
            final FileDownloadTask pendingTask = (FileDownloadTask) this.pendingQueue.getAt(i);
            if (pendingTask != null) {
                this.pendingQueue.removeTask(pendingTask);
                i--;
            }
        }

        for (int i = 0; i < stoppedTasks.size(); i++) {
            final FileDownloadTask stoppedTask = (FileDownloadTask) stoppedTasks.get(i);
            if (stoppedTask != null) {
                stoppedTasks.remove(stoppedTask);
                i--;
            }
        }

    }


    /**
     * 让任务重新回到pending队列开始进行
     */
    public synchronized void resumeTask(String url) {
        // Moves the matching stopped job to the end of the pending queue; the engine thread starts
        // it when a slot is free.
        for (int i = 0; i < stoppedTasks.size(); i++) {
            FileDownloadTask task = (FileDownloadTask) stoppedTasks.get(i);
            if (task != null && task.getKey().equals(url)) {
                moveStoppedToPending(task);
            }
        }
    }


    /**
     * 从acitve task移动到暂停队列
     */
    public synchronized void moveToStopped(DownloadJob task) {
        // The stopped job is not reused. The running job is only flagged stopped, and a new job
        // with the same url, directory and file name goes to the stopped list, so a later resume
        // starts a new request object.
        FileDownloadTask fileTask = (FileDownloadTask) task;
        if (task != null) {
            fileTask.setStopped(true);
            String targetUrl = fileTask.getKey();
            String fileName = fileTask.getFile().getName();
            String filePath = fileTask.getFile().getParent();
            try {
                activeTasks.remove(task);
                // If createTask throws, the job has already left activeTasks and is now in no
                // list.
                DownloadJob stoppedTask = createTask(targetUrl, filePath, fileName);
                stoppedTasks.add(stoppedTask);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 暂停队列还原
     */
    public synchronized void moveStoppedToPending(DownloadJob task) {
        // Appends to the tail of the queue, so resumed jobs run after those already waiting.
        if (task != null) {
            stoppedTasks.remove(task);
            this.pendingQueue.enqueue(task);
        }
    }

    /**
     * 从正在下载队列中移走
     */
    public synchronized void removeActiveTask(DownloadJob task) {
        // reportError gets the job's position while the job is still in the list, so indexOf
        // returns its slot and not -1.
        if (activeTasks.contains(task)) {
            DownloadErrors.reportError(activeTasks.indexOf(task));

            activeTasks.remove(task);
            // Each removal through this method, whether on a normal finish or from removeTask,
            // posts a finish event for the url.
            if (callback != null) {
                callback.notifyFinish(((FileDownloadTask) task).getKey());
            }
        }

    }


    /**
     * Builds a job whose overrides route http events back to this engine. Progress and success
     * become callback notifications, finish frees the active slot through removeActiveTask, and
     * errors become a failure message.
     */
    private DownloadJob createTask(final String url, String path, String fileName) throws MalformedURLException {
        FileDownloadTask task = new FileDownloadTask(url, path, fileName) {
            @Override
            public void onProgress(long downloadSize, long previousTime, long totalSize) {
                super.onProgress(downloadSize, previousTime, totalSize);
                if (callback != null) {
                    // The values fill notifyLoading's total, current and downSize slots in this
                    // order: downloadSize, previousTime, totalSize.
                    callback.notifyLoading(getKey(), downloadSize, previousTime, totalSize);
                }
            }

            @Override
            public void onSuccess(String content) {
                if (callback != null) {
                    callback.notifySuccess(getKey());
                }
            }

            @Override
            public void onFinish() {
                removeActiveTask(this);
            }

            @Override
            public void onStart() {
                // Called with the job's current position in activeTasks, which run fills before
                // the GET starts.
                DownloadErrors.reportError(activeTasks.indexOf(this), getKey());
            }

            @Override
            public void onError(Throwable e) {
                // A null error or a missing callback reports nothing.
                if (e == null || callback == null) {
                    return;
                }
                String errorInfo = MoaApplication.getInstance2().getString(
                        R.string.error_no_net);
                // FileNotFoundException gets its own message; any other error is reported with the
                // no-network message.
                if (e instanceof FileNotFoundException) {
                    errorInfo = MoaApplication.getInstance2().getString(
                            R.string.file_not_found);
                }
                callback.notifyFailure(getKey(), errorInfo);
            }
        };
        return task;
    }

    // ---- 应用端：绑定下载服务，按hash管理任务 ----


    /**
     * 下载状态
     */
    public enum TaskState {
        /**
         * Returned by getState when the hash has no entry in the task map.
         */
        DEFAULT,
        /**
         * 下载中
         */
        LOADING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 下载完成
         */
        FINISH,
        /**
         * 下载失败
         */
        FAILURE;
    }


    /**
     * App-side singleton, created by getInstance(Context) and reset to null by shutdown, so the
     * next call builds and binds again.
     */
    private static DownloadManager instance;
    private Context context;

    /**
     * 下载服务
     */
    DownloadService.DownloadBinder downloadBinder;
    /**
     * Database mirror of the task map, written alongside it by the start, pause, cancel and status
     * paths.
     */
    DownloadTaskStore taskStore;

    /**
     * 任务列表(key是hash值)
     */
    Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    /**
     * Maps a service url to the key used in tasks: a hash, a hash#index, or the url itself for url
     * downloads. The receiver uses it to turn broadcasts, which carry urls, back into keys.
     */
    Map<String, String> hashByUrl = new HashMap<>();

    /**
     * Single thread, so restoreTasks and the queued status writes run one at a time in submission
     * order; shutdown sets it to null.
     */
    private ExecutorService executor;

    /**
     * Optional receiver of status and failure messages, sent with what set to 257 and a
     * DownloadServiceParam in obj.
     */
    private Handler handler;

    //下载文件索引
    private FileHashRelevanceService attachmentManager;

    /**
     * 服务链接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection clears the binder, so isServiceBound reports false and the next
            // BindAndRunTask binds again.
            downloadBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a DownloadBinder instance is kept; any other IBinder leaves downloadBinder
            // unchanged.
            if (service instanceof DownloadService.DownloadBinder) {
                downloadBinder = (DownloadService.DownloadBinder) service;
            }
        }
    };

    private DownloadReceiver downloadReceiver = new DownloadReceiver();
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    private DownloadManager(Context context) {
        this.context = context;
        attachmentManager = new FileHashRelevanceService();
        //数据中心download库
        taskStore = new DownloadTaskStore();
        //下载线程
        executor = Executors.newSingleThreadExecutor();
        //绑定下载服务
        Intent intent = new Intent(MoaApplication.getInstance2(), DownloadService.class);
        // Binding is asynchronous, so downloadBinder stays null until onServiceConnected runs;
        // this is why later operations go through BindAndRunTask.
        MoaApplication.getInstance2().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.DOWNLOAD_STATUS_CHANGE_RECEIVER);
            // Registration failures are swallowed, and shutdown likewise ignores errors when it
            // unregisters.
            MoaApplication.getInstance2().registerReceiver(downloadReceiver, filter);
        } catch (Exception ex) {
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            MoaApplication.getInstance2().registerReceiver(connectivityReceiver, filter);
        } catch (Exception ex) {
        }
        //恢复下载任务
        restoreTasks();
    }

    /**
     * 参数context未使用，始终使用应用的context
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(MoaApplication.getInstance2());
        }
        return instance;
    }

    public void bindDownloadService(){
        // Does nothing while a live binder is held.
        if (!isServiceBound()) {
            //绑定下载服务
            Intent intent = new Intent(MoaApplication.getInstance2(), DownloadService.class);
            if(MoaApplication.getInstance2() != null) {
                MoaApplication.getInstance2().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * 从数据库恢复下载任务
     */
    private synchronized void restoreTasks() {
        // Runs on the executor, so the task map fills in asynchronously; lookups made right after
        // construction may not see restored tasks yet.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadInfo> infoList = taskStore.listTasks();
                if (infoList != null) {
                    for (DownloadInfo info : infoList) {
                        File file = new File(info.getFilePath());
                        File tempFile = new File(info.getFilePath() + ".download");
                        // A row is kept when either the final file or its .download temp file
                        // exists; otherwise the row is deleted by url.
                        if (file.exists() || tempFile.exists()) {
                            //修改loading状态为暂停
                            if (info.getStatus() == DownloadInfo.DownloadStatus.Loading) {
                                // Both the database and the in-memory status become PAUSE, so
                                // hasActiveTask treats the task as resumable and
                                // continueDownloadTask can restart it through addOrRestart.
                                taskStore.updateStatusByHash(info.getHashCode(), DownloadInfo.DownloadStatus.PAUSE);
                                info.setStatus(DownloadInfo.DownloadStatus.PAUSE);
                            }
                            DownloadTask task = new DownloadTask(info);
                            // Keyed by the stored hash, with the url mapped back to that hash for
                            // broadcast translation.
                            tasks.put(info.getHashCode(), task);
                            hashByUrl.put(info.getUrl(), info.getHashCode());
                        } else {
                            taskStore.deleteTaskByUrl(info.getUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * 暂停所有下载状态的任务
     */
    private synchronized void pauseLoadingTasks() {
        // Runs on every connectivity broadcast. It changes statuses only in the map and the
        // database and makes no call to the service.
        if (tasks != null) {
            for (String link : tasks.keySet()) {
                DownloadTask task = tasks.get(link);
                if (task != null && task.getStatus() == DownloadInfo.DownloadStatus.Loading) {
                    task.setStatus(DownloadInfo.DownloadStatus.PAUSE);
                    taskStore.updateStatusByHash(task.getHashCode(), DownloadInfo.DownloadStatus.PAUSE);
                }
            }
        }
    }

    /**
     * @param handler handler for notifying external caller.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 当前任务是否暂停
     */
    public boolean isPausing(String hash) {
        // Unknown hashes give false; each of these status checks also logs its result.
        boolean result = tasks.containsKey(hash) && tasks.get(hash).getStatus() == DownloadInfo.DownloadStatus.PAUSE;
        AppLogger.info("download", "[isPausing]是否暂停中，link=" + hash + ", 结果为" + result);
        return result;
    }

    /**
     * 任务是否失败
     */
    public boolean isFailure(String hash) {
        boolean result = tasks.containsKey(hash) && tasks.get(hash).getStatus() == DownloadInfo.DownloadStatus.FAILURE;
        AppLogger.info("download", "[isFailure]是否失败，link=" + hash + ", 结果为" + result);
        return result;
    }

    /**
     * 任务是否完成
     */
    public boolean isFinish(String hash) {
        boolean result = tasks.containsKey(hash) && tasks.get(hash).getStatus() == DownloadInfo.DownloadStatus.FINISH;
        AppLogger.info("download", "[isFinish]是否完成，link=" + hash + ", 结果为" + result);
        return result;
    }

    /**
     * 任务是否已经下载过(文件存在)
     */
    public boolean isDownloaded(String hash, String fileName) {
        // A FINISH entry in the map answers true without touching disk. Otherwise the file is
        // looked up by name, and when it is found its path is recorded against the hash so
        // openDownload can resolve it later.
        boolean result;
        //缓存中有
        if (isFinish(hash)) {
            result = true;
        } else {
            //文件存在
            result = DownloadUtils.isDownloaded(fileName);
            // 记录文件索引
            if (result) {
                attachmentManager.saveFile(hash, DownloadUtils.getDownloadFile(fileName).getPath(), RichAttachment.RichAttachmentType.FILE);
            }
            AppLogger.info("download", "[isDownloaded]是否下载过，link=" + hash + ", fileName=" + fileName + ", 结果为" + result);
        }
        return result;
    }

    /**
     * 任务是否下载中
     */
    public boolean isDownloading(String hash) {
        boolean result = tasks.containsKey(hash) && tasks.get(hash).getStatus() == DownloadInfo.DownloadStatus.Loading;
        AppLogger.info("download", "[isDownloading]是否下载中，link=" + hash + ", 结果为" + result);
        return result;
    }

    /**
     * 获取任务状态
     */
    public TaskState getState(String hash) {
        // A task has exactly one status, so at most one check matches; the order only decides how
        // many lookups and log lines happen.
        if (isDownloading(hash)) {
            return TaskState.LOADING;
        } else if (isPausing(hash)) {
            return TaskState.PAUSE;
        } else if (isFinish(hash)) {
            return TaskState.FINISH;
        } else if (isFailure(hash)) {
            return TaskState.FAILURE;
        }
        return TaskState.DEFAULT;
    }

    /**
     * Reads sizes from the database because the map does not hold them. For example, a row with
     * current 512 and total 2048 gives 0.25; a missing row or a total of 0 gives 0.
     */
    public double getTaskProgress(String hash) {
        double result = 0;
        DownloadInfo downloadInfo = taskStore.getTaskByHash(hash);
        if (downloadInfo != null && downloadInfo.getTotleSize() > 0) {
            result = (double) downloadInfo.getCurrentSize() / (double) downloadInfo.getTotleSize();
        }
        AppLogger.info("download", "[getTaskProgress]获取任务进度，link=" + hash + ", result=" + result);
        return result;
    }

    /**
     * 恢复或开始下载(文件本身已经有hash)
     */
    public synchronized void resumeOrStartDownload(String hash, String fileName) {
        // Resumes when the hash has a PAUSE, FAILURE or Loading entry; a FINISH or missing entry
        // starts over.
        if (hasActiveTask(hash)) {
            AppLogger.info("download", "[startDownLoad]继续下载，hashCode=" + hash + ", fileName=" + fileName);
            continueDownload(hash);
        } else {
            AppLogger.info("download", "[startDownLoad]重新开始下载，hashCode=" + hash + ", fileName=" + fileName);
            startDownloadFile(hash, null, fileName);
        }
    }

    /**
     * 恢复或开始下载(文件附件多个附件,必须带上附件id)
     */
    public synchronized void startDownloadByHash(String hash, @Nullable String fileKey, int index, String fileName) {
        //附件的hash和附件id组成
        String hashextraRet = appendIndexToHash(hash, index);
        // Example: hash abc with index 2 is tracked as abc#2, while index 0 keeps abc. The resume
        // path uses that combined key, while a fresh start passes the plain hash and the index on
        // so the url request can include the index.
        if (hasActiveTask(hashextraRet)) {
            AppLogger.info("download", "[startDownLoad]继续下载，hashextra=" + hashextraRet + ", fileName=" + fileName);
            continueDownload(hashextraRet);
        } else {
            AppLogger.info("download", "[startDownLoad]重新开始下载，hashextra=" + hashextraRet + ", fileName=" + fileName);
            startDownloadWithIndex(hash, fileKey, index, null, fileName);
        }
    }

    /**
     * 开始下载默认下载文件
     */
    public synchronized void startDownloadFile(String hash, String fileKey, String filename) {
        // Passes null in the fileKey position and this method's fileKey argument in the
        // savedDirName position.
        startDownloadInDirByHash(hash, null, fileKey, filename);
    }

    /**
     * 开始下载
     *
     * @param hash     hash
     * @param fileKey  fileKey
     * @param index    附件的id,可以与hash组成hashextra
     * @param filename filename
     */
    public synchronized void startDownloadWithIndex(String hash, @Nullable String fileKey, int index, String savedDirName, String filename) {
        // Always passes null options, so startDownloadInDir resumes whenever the combined key has
        // an active task.
        startDownloadInDir(hash, fileKey, index, null, savedDirName, filename);
    }

    /**
     * 指定文件存放目录
     *
     * @param hash     hash
     * @param fileKey  fileKey
     * @param index    附件的id,可以与hash组成hashextra
     * @param options  获取下载地址时传给请求的参数
     * @param filename filename
     */
    public synchronized void startDownloadInDir(String hash, @Nullable String fileKey, int index, String options, String savedDirName, String filename) {
        // Any non-empty options forces a new url request, even when a resumable task exists.
        final String hashextra = appendIndexToHash(hash, index);
        //如果下载过且没有options，继续下载
        if (hasActiveTask(hashextra) && TextUtils.isEmpty(options)) {
            AppLogger.info("download", "[startDownLoad]继续下载，hashextra=" + hashextra + ", fileName=" + filename);
            // savedDirName travels in continueDownloadTask's first parameter, which is handed to
            // the service as the save path.
            continueDownloadTask(savedDirName, hashextra);
        } else {
            AppLogger.info("download", "[startDownLoad]重新开始下载，hashextra=" + hashextra + ", dirName=" + savedDirName + ", fileName=" + filename);
            //异步线程，获取下载路径并开始下载
            new BindAndRunTask() {
                @Override
                public void doWork() {
                    // An empty key or file name ends the background work without any message.
                    if (!TextUtils.isEmpty(hashextra) && !TextUtils.isEmpty(filename)) {
                        // Deletes the temp file for this name first, whatever happens below.
                        deleteTempFileByName(savedDirName, filename);
                        //判断文件是否存在
                        if (tasks.containsKey(hashextra)) {
                            DownloadTask task = tasks.get(hashextra);
                            //文件不存在
                            if (!new File(task.getFilePath()).exists()) {
                                //删除数据
                                tasks.remove(hashextra);
                                taskStore.deleteTaskByHash(hashextra);
                            }
                        }
                        // Only a key with no remaining entry is fetched. An entry whose file still
                        // exists is left alone, and no new download starts.
                        if (!tasks.containsKey(hashextra)) {
                            downloadAfterFetchWithIndex(hash, fileKey, index, options, savedDirName, filename);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 指定文件存放目录
     *
     * @param hash     hash
     * @param fileKey  fileKey
     * @param filename filename
     */
    public synchronized void startDownloadInDirByHash(String hash, @Nullable String fileKey, String savedDirName, String filename) {
        //如果下载过，继续下载
        if (hasActiveTask(hash) && TextUtils.isEmpty(fileKey)) {
            AppLogger.info("download", "[startDownLoad]继续下载，hashCode=" + hash + ", fileName=" + filename);
            continueDownloadTask(savedDirName, hash);
        } else {
            AppLogger.info("download", "[startDownLoad]重新开始下载，hashCode=" + hash + ", dirName=" + savedDirName + ", fileName=" + filename);
            //异步线程，获取下载路径并开始下载
            new BindAndRunTask() {
                @Override
                public void doWork() {
                    // Same steps as startDownloadInDir, keyed by the plain hash and fetching
                    // through downloadAfterFetch.
                    if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(filename)) {
                        deleteTempFileByName(savedDirName, filename);
                        //判断文件是否存在
                        if (tasks.containsKey(hash)) {
                            DownloadTask task = tasks.get(hash);
                            //文件不存在
                            if (!new File(task.getFilePath()).exists()) {
                                //删除数据
                                tasks.remove(hash);
                                taskStore.deleteTaskByHash(hash);
                            }
                        }
                        if (!tasks.containsKey(hash)) {
                            downloadAfterFetch(hash, fileKey, savedDirName, filename);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 按照 url, filename 存放位置存放
     */
    public synchronized void startDownloadWithUrl(String url, String savedDirName, String filename) {
        // Url downloads use the url itself as the task key, both in tasks and in hashByUrl.
        AppLogger.info("download", "[startDownLoadWithUrl]开始下载，url=" + url + ", dirName=" + savedDirName + ", fileName=" + filename);
        //异步线程，获取下载路径并开始下载
        new BindAndRunTask() {
            @Override
            public void doWork() {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {
                    // Clears the temp file through the single-argument DownloadUtils call, which
                    // takes no directory.
                    deleteTempFile(filename);
                    //判断文件是否存在
                    if (tasks.containsKey(url)) {
                        DownloadTask task = tasks.get(url);
                        //文件不存在
                        if (!new File(task.getFilePath()).exists()) {
                            //删除数据
                            tasks.remove(url);
                            // A stale entry is deleted by url here because its key is the url.
                            taskStore.deleteTaskByUrl(url);
                        }
                    }
                    if (!tasks.containsKey(url)) {
                        startDownloadTask(url, savedDirName, filename);
                    }
                }
            }
        }.start();
    }

    /**
     * 暂停下载
     *
     * @param hashCode hashCode(不带id)
     */
    public void pauseDownload(String hashCode) {
        // Not synchronized and asynchronous. The status change lands later on a separate thread,
        // and nothing happens if binding does not succeed within the wait.
        AppLogger.info("download", "[pauseDownload]暂停下载，hashCode=" + hashCode);
        new BindAndRunTask() {
            @Override
            public void doWork() {
                //保险起见
                if (!TextUtils.isEmpty(hashCode) && isServiceBound()) {
                    // The pause reaches the service by url; the database and the map then record
                    // PAUSE, which keeps the task resumable through hasActiveTask.
                    if (tasks.containsKey(hashCode)) {
                        DownloadTask task = tasks.get(hashCode);
                        //服务下载暂停
                        downloadBinder.pauseTask(task.getUrl());
                        taskStore.updateStatusByUrl(task.getUrl(), DownloadInfo.DownloadStatus.PAUSE);
                        task.setStatus(DownloadInfo.DownloadStatus.PAUSE);
                    } else {
                        AppLogger.info("download", "mDownLoadTaskList not contains hashCode!!!");
                    }
                }
            }
        }.start();
    }


    /**
     * 取消下载
     */
    public synchronized void cancelDownload(String hashCode) {
        AppLogger.info("download", "[cancelDownLoad]取消下载，hashCode=" + hashCode);
        new BindAndRunTask() {
            @Override
            public void doWork() {
                // Cancels by the task's url in both the service and the database, then drops the
                // map entry; an unknown key does nothing.
                if (tasks.containsKey(hashCode)) {
                    DownloadTask task = tasks.get(hashCode);
                    String urlLink = task.getUrl();
                    //服务取消下载
                    downloadBinder.removeTask(urlLink);
                    //清除数据库数据
                    taskStore.deleteTaskByUrl(urlLink);
                    tasks.remove(hashCode);
                }
            }
        }.start();
    }

    public synchronized void cancelAll() {
        AppLogger.info("download", "[cancelAll]取消所有下载");
        new BindAndRunTask() {
            @Override
            public void doWork() {
                //服务取消下载
                downloadBinder.removeAll();
                // After the service removes all its jobs, both in-memory maps are emptied.
                tasks.clear();
                hashByUrl.clear();
            }
        }.start();
    }

    /**
     * 删除临时文件
     *
     * @param fileName fileName
     */
    public void deleteTempFile(String fileName) {
        AppLogger.info("download", "[delTemFile]清除临时文件");
        if (!TextUtils.isEmpty(fileName)) {
            // The call is skipped for an empty name.
            DownloadUtils.deleteTempFile(fileName);
        }
    }

    /**
     * 删除临时文件
     *
     * @param fileName fileName
     */
    public void deleteTempFileByName(String savedDirName, String fileName) {
        AppLogger.info("download", "[delTemFile]清除临时文件");
        if (!TextUtils.isEmpty(fileName)) {
            DownloadUtils.deleteTempFile(savedDirName, fileName);
        }
    }

    /**
     * 停止下载器,销毁线程池,解绑服务
     *
     */
    public synchronized void shutdown() {
        AppLogger.info("download", "[stopDownload]退出下载器，销毁线程池，解绑服务，清空任务缓存列表");
        if (executor != null) {
            // executor becomes null, so updateTaskState and updateTaskProgress turn into no-ops;
            // ExecutorService.shutdown still lets work already queued finish.
            executor.shutdown();
            executor = null;
        }
        MoaApplication.getInstance2().unbindService(serviceConnection);
        if (tasks != null) {
            tasks.clear();
        }
        if (hashByUrl != null) {
            hashByUrl.clear();
        }
        try {
            MoaApplication.getInstance2().unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
        }
        try {
            MoaApplication.getInstance2().unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
        }
        // The next getInstance(Context) builds a new manager that binds and registers again.
        instance = null;
    }

    /**
     * 获取下载地址
     */
    final void downloadAfterFetch(final String hash, String fileKey, final String dirName, final String fileName) {
        // The url arrives asynchronously, so the callback checks binding again, since the service
        // can disconnect while the request is in flight.
        FileProtobuf.requestDownloadUrlAsync(
                hash,
                fileKey,
                new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        if (!callbackInfo.error && isServiceBound()) {
                            // String.valueOf turns a null payload into the text null, which
                            // validateUrl rejects.
                            String url = String.valueOf(callbackInfo.data);
                            if (validateUrl(hash, url)) {
                                createTaskWithFileName(hash, url, dirName, fileName);
                            }
                        } else {
                            // A request error and an unbound service both report FAILURE, with the
                            // key and a message resolved from errorCode.
                            if (handler != null) {
                                Message msg = new Message();
                                DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                                Object[] params = {hash, new ErrorMessages().resolveErrorString(context, callbackInfo.errorCode)};
                                param.setType(DownloadService.MessageType.FAILURE);
                                param.setParams(params);
                                msg.obj = param;
                                msg.what = 257;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 获取下载地址
     */
    final void downloadAfterFetchWithIndex(String hash, String fileKey, int index, String opts, final String dirName, final String fileName) {
        // Failures are reported under the combined key, so listeners that track hash#index can
        // match them.
        final String hashextra = appendIndexToHash(hash, index);
        FileProtobuf.requestDownloadWithOptions(
                hash,
                fileKey,
                index,
                opts,
                new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        if (!callbackInfo.error && isServiceBound()) {
                            FileUploadInfo response = (FileUploadInfo) callbackInfo.data;
                            // The download url is read from the response's hash field. An empty
                            // value is reported as FAILURE with a message resolved from sysType.
                            String url = response.hash;
                            if (TextUtils.isEmpty(url)) {
                                if (handler != null) {
                                    Message msg = new Message();
                                    DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                                    Object[] params = {hashextra, new ErrorMessages().resolveErrorString(context, response.sysType)};
                                    param.setType(DownloadService.MessageType.FAILURE);
                                    param.setParams(params);
                                    msg.obj = param;
                                    msg.what = 257;
                                    handler.sendMessage(msg);
                                }
                            } else if (validateUrl(hashextra, url)) {
                                createTaskWithFileName(hashextra, url, dirName, fileName);
                            }
                        } else {
                            if (handler != null) {
                                Message msg = new Message();
                                DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                                Object[] params = {hashextra, new ErrorMessages().resolveErrorString(context, callbackInfo.errorCode)};
                                param.setType(DownloadService.MessageType.FAILURE);
                                param.setParams(params);
                                msg.obj = param;
                                msg.what = 257;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Resumes with no save directory.
     */
    private void continueDownload(final String hash) {
        continueDownloadTask(null, hash);
    }

    /**
     * 继续下载
     *
     * @param fileKey fileKey
     * @param hash    hash
     */
    private void continueDownloadTask(String fileKey, final String hash) {
        AppLogger.info("download", "[continueDownload]继续下载，hashCode=" + hash);
        new BindAndRunTask() {
            @Override
            public void doWork() {
                if (!TextUtils.isEmpty(hash)) {
                    // The task is fetched before the check; if no task exists, there is nothing
                    // to continue or restart, so the method returns.
                    DownloadTask task = tasks.get(hash);
                    if (task == null) {
                        return;
                    }

                    // Checked again on the background thread because the status can change after
                    // the caller's check. PAUSE, FAILURE and Loading tasks go to addOrRestart with
                    // their url and stored name, and this method's first parameter becomes the
                    // path.
                    if (hasActiveTask(hash)) {
                        //继续下载
                        try {
                            // addOrRestart pauses and requeues a url the service already holds,
                            // and otherwise adds it. The database and the map switch to Loading
                            // only after that call returns.
                            downloadBinder.addOrRestart(task.getUrl(), fileKey, task.getFileName());
                            taskStore.updateStatusByUrl(task.getUrl(), DownloadInfo.DownloadStatus.Loading);
                            task.setStatus(DownloadInfo.DownloadStatus.Loading);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //没有可继续的任务，重新开始下载
                        if (!TextUtils.isEmpty(fileKey)) {
                            // A FINISH task with a fileKey restarts through startDownloadFile.
                            // Otherwise resumeOrStartDownload decides again, and for the same
                            // FINISH status it also starts over.
                            startDownloadFile(hash, fileKey, task.getFileName());
                        }
                        else {
                            resumeOrStartDownload(hash, task.getFileName());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 是否有效的活跃任务，下载前历史下载遗留或下载中的任务
     */
    final boolean hasActiveTask(String hash) {
        // PAUSE, FAILURE and Loading count as active; FINISH and unknown keys do not. Each is call
        // logs, so one check can write up to three log lines.
        return tasks.containsKey(hash) &&
                (isPausing(hash) ||
                        isFailure(hash) ||
                        isDownloading(hash));
    }

    /**
     * 检测地址是否有效
     *
     * @param hashextra hashextra
     * @param url       url
     */
    private boolean validateUrl(String hashextra, String url) {
        // Rejects empty urls and the literal text null in any letter case, reporting FAILURE under
        // the given key with the default error message. The handler is optional, so without one
        // the rejection is silent.
        boolean result = true;
        // 如果没有获取到url
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            if (handler != null) {
                Message msg = new Message();
                DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                Object[] params = {hashextra, new ErrorMessages().resolveErrorString(context, ErrorCodes.DEFAULT_ERROR)};
                param.setType(DownloadService.MessageType.FAILURE);
                param.setParams(params);
                msg.obj = param;
                msg.what = 257;
                handler.sendMessage(msg);
            }
            result = false;
        }
        return result;
    }

    /**
     * 默认开始下载
     *
     * @param url          url
     * @param savedDirName savedDirName
     * @param fileName     fileName
     */
    final void startDownloadTask(String url, String savedDirName, String fileName) {
        // Without a live binder the download is reported as a url error and nothing is saved.
        if (!isServiceBound()) {
            if (handler != null) {
                Message msg = new Message();
                DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                Object[] params = {url, context.getString(R.string.error_download_file_get_url_error)};
                param.setType(DownloadService.MessageType.FAILURE);
                param.setParams(params);
                msg.obj = param;
                msg.what = 257;
                handler.sendMessage(msg);
            }
        } else {
            createAndStartTask(url, savedDirName, fileName);
        }
    }

    /**
     * 创建并开始下载任务
     *
     * @param url          url
     * @param savedDirName savedDirName
     * @param fileName     fileName(带后缀)
     */
    private synchronized void createAndStartTask(String url, String savedDirName, final String fileName) {
        //如果sd卡未挂载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Unmounted external storage ends the call without any message.
            return;
        }
        // 如果没有获取到url
        if (!validateUrl(url, url)) {
            // validateUrl has already posted the failure under the url.
            return;
        }
        // 文件名为空
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        //本地文件路径
        File file = DownloadUtils.getFileInDir(savedDirName, fileName);
        if (file != null) {
            //删除原来已下载的
            DownloadUtils.deleteDownloaded(fileName);
            // The url serves as both the key and the url of the new task.
            DownloadTask task = new DownloadTask(url, url, fileName, file.getPath(), DownloadInfo.DownloadStatus.Loading);
            try {
                //建立url到hash的映射
                hashByUrl.put(url, url);
                // hashByUrl is filled before this call so that broadcasts triggered by the add
                // already resolve to the key. The task enters the map only after the service and
                // database calls succeed.
                downloadBinder.addTask(url, savedDirName, fileName);
                taskStore.saveTaskByUrl(url, file.getPath(), fileName, DownloadInfo.DownloadMode.Download);//增加显示名
                tasks.put(url, task);
            } catch (Exception e) {
                // On failure the in-memory entries are rolled back.
                e.printStackTrace();
                if (tasks.containsKey(url)) {
                    tasks.remove(url);
                }
                if (hashByUrl.containsKey(url)) {
                    hashByUrl.remove(url);
                }
            }
        }
    }

    /**
     * @param fileName 文件名称(包含URL/保存到SD卡本地的名称)
     */
    private synchronized void createTaskWithFileName(final String tag, final String url, final String dirName, final String fileName) {
        //如果sd卡未挂载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        //参数不合法
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // An unusable url is reported as FINISH, not FAILURE, with a file-not-exist message.
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 257;
                DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                Object[] params = {tag, context.getString(R.string.error_download_file_not_exist)};
                param.setType(DownloadService.MessageType.FINISH);
                param.setParams(params);
                msg.obj = param;
                handler.sendMessage(msg);
            }
        } else {
            //替换文件名
            String rename = DownloadUtils.truncateFileName(fileName);
            //本地文件路径
            File file = DownloadUtils.getFileInDir(dirName,rename);
            // Any earlier download under the truncated name is deleted before the target file is
            // checked for null.
            DownloadUtils.deleteDownloaded(rename);
            // A null target file is reported with type FINISH and the unmounted-storage message.
            if (file == null) {
                // 显示提示：sd卡未挂载
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 257;
                    DownloadService.DownloadServiceParam param = new DownloadService.DownloadServiceParam();
                    Object[] params = {tag, context.getString(R.string.sdcard_unmounted)};
                    param.setType(DownloadService.MessageType.FINISH);
                    param.setParams(params);
                    msg.obj = param;
                    handler.sendMessage(msg);
                }
            } else {
                // tag is the hash or hash#index key and becomes the task's hash; the file name
                // stored is the truncated one.
                DownloadTask task = new DownloadTask(tag, url, rename, file.getPath(), DownloadInfo.DownloadStatus.Loading);
                try {
                    //建立url到hash的映射
                    hashByUrl.put(url, tag);
                    // As in createAndStartTask, the url-to-key mapping exists before the service
                    // add, so its broadcasts resolve to tag.
                    downloadBinder.addTask(url, dirName, rename);
                    //增加显示名
                    taskStore.saveTaskWithHash(tag, url, file.getPath(), rename, DownloadInfo.DownloadMode.Download);
                    tasks.put(tag, task);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tasks.containsKey(tag)) {
                        tasks.remove(tag);
                    }
                    if (hashByUrl.containsKey(url)) {
                        hashByUrl.remove(url);
                    }
                }
            }
        }
    }

    /**
     * 打开已下载的文件
     */

    public boolean openDownload(Context context, String link, String fileName) {
        AppLogger.info("download", "[openDownload]打开文件， link=" + link);
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        //外部存储不可用
        if (!StorageUtils.isExternalStorageMounted()) {
            return false;
        }
        //查找本地路径
        String filePath = attachmentManager.getFilePath(link);
        // getFilePath resolves the path that isDownloaded or the SUCCESS broadcast recorded for
        // link.
        File file = new File(filePath);
        //文件名不一致时，重命名本地文件
        if (!fileName.equals(file.getName())) {
            // When the stored name differs from the requested one, the file is renamed and the
            // record updated; the new path is used only if the rename reports success.
            if (FileHashRelevanceService.renameFileAndRecord(link, file, fileName)) {
                file = new File(file.getParent() + File.separatorChar + fileName);
            }
        }
        //文件不存在
        if (!file.exists()) {
            AppLogger.info("download", "[openDownload]文件不存在");
            return false;
        }
        // Reached only for an existing file, and returns true once the opener has been invoked.
        FileOpener.openFile(context, file);
        return true;
    }

    private boolean isServiceBound() {
        // A held binder whose process has died counts as unbound.
        return downloadBinder != null && downloadBinder.isBinderAlive();
    }


    private void updateTaskState(final String hash, final DownloadInfo.DownloadStatus status) {
        // After shutdown the update is dropped.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                taskStore.updateStatusByHash(hash, status);
                // The database write always runs; a null status leaves the map untouched.
                if (status != null && tasks.containsKey(hash)) {
                    tasks.get(hash).setStatus(status);
                }
            }
        });
    }

    private void updateTaskProgress(final String hash, final DownloadInfo.DownloadStatus status, final long progress, final long size) {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Example: a FINISH broadcast queues the key, null, 0 and -1, which writes those
                // sizes and leaves the in-memory status as it was.
                taskStore.updateProgress(hash, status, progress, size);
                if (status != null && tasks.containsKey(hash)) {
                    tasks.get(hash).setStatus(status);
                }
            }
        });
    }

    /**
     * 创建要下载的id
     */
    public static String appendIndexToHash(final String hash, int id) {
        // Example: abc with id 0 stays abc, and with id 3 becomes abc#3. The result must match the
        // key used when the task was created for the same attachment.
        return id == 0 ? hash : hash + "#" + id;
    }

    /**
     * 下载状态广播接收器。
     */
    class DownloadReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!intent.getAction().equals(BroadcastActions.DOWNLOAD_STATUS_CHANGE_RECEIVER)) {
                return;
            }
            // params is the same array that param holds, so replacing params[0] with the key also
            // changes what the handler receives below.
            DownloadService.DownloadServiceParam param = intent.getParcelableExtra("data_key_download_param");
            Object[] params = param.getParams();
            switch (param.getType()) {
                case ADD: {
                    // Urls without a mapping are passed on unchanged.
                    if (hashByUrl.containsKey(params[0])) {
                        params[0] = hashByUrl.get(params[0]);
                    }
                    break;
                }
                case FINISH: {
                    if (hashByUrl.containsKey(params[0])) {
                        params[0] = hashByUrl.get(params[0]);
                        // Only mapped urls update progress. FINISH queues a null status, so the
                        // task map keeps its status.
                        updateTaskProgress((String) params[0], null, 0L, -1L);
                    }
                    break;
                }
                case LOADING: {
                    // A LOADING event whose third value is 0 returns here and is not forwarded to
                    // the handler. Otherwise the third value is stored as progress and the second
                    // as size.
                    if ((Long) params[2] != 0) {
                        if (hashByUrl.containsKey(params[0])) {
                            params[0] = hashByUrl.get(params[0]);
                        }
                        updateTaskProgress((String) params[0], DownloadInfo.DownloadStatus.Loading, (Long) params[2], (Long) params[1]);
                    } else {
                        return;
                    }
                    break;
                }
                case FAILURE: {
                    if (hashByUrl.containsKey(params[0])) {
                        params[0] = hashByUrl.get(params[0]);
                    }
                    String tag = (String) params[0];
                    // Untracked keys are forwarded to the handler without any update.
                    if (tasks.containsKey(tag)) {
                        updateTaskState(tag, DownloadInfo.DownloadStatus.FAILURE);
                    }
                    break;
                }
                case SUCCESS: {
                    if (hashByUrl.containsKey(params[0])) {
                        params[0] = hashByUrl.get(params[0]);
                    }
                    String tag = (String) params[0];
                    if (tasks.containsKey(tag)) {
                        // The file index, the database and the map are updated here on the
                        // receiver's thread, not on the executor.
                        attachmentManager.saveFile(tag, tasks.get(tag).getFilePath(), RichAttachment.RichAttachmentType.FILE);
                        taskStore.updateStatusByHash(tag, DownloadInfo.DownloadStatus.FINISH);
                        DownloadTask task = tasks.get(tag);
                        if (task != null) {
                            task.setStatus(DownloadInfo.DownloadStatus.FINISH);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Every event that gets this far is forwarded with the translated key, including START
            // and STOP, which go through the default case.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 257;
                msg.obj = param;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 连接改变广播接收器
     */
    class ConnectivityReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any connectivity change marks Loading tasks as PAUSE; exceptions are swallowed.
                if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    pauseLoadingTasks();
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * 绑定服务并执行具体操作
     */
    abstract class BindAndRunTask extends Thread {
        @Override
        public void run() {
            if (!isServiceBound()) {
                //绑定下载服务，最多等待50次，每次200毫秒
                bindDownloadService();
                int count = 0;
                while (!isServiceBound()) {
                    // The post-increment breaks on the 51st failed check, after 50 sleeps.
                    if (count++ == 50) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Runs whether or not binding succeeded; pauseDownload and the fetch callbacks check
            // isServiceBound again themselves.
            doWork();
        }

        /**
         * 在尝试绑定下载服务之后调用
         */
        public abstract void doWork();
    }
}
