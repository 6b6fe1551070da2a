package com.garsadex.pocket.download.service;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.download.DownloadErrors;
import com.garsadex.pocket.download.callback.DownLoadCallback;
import com.garsadex.pocket.download.http.AsyncHttpClient;
import com.garsadex.pocket.download.http.DownloadJob;
import com.garsadex.pocket.download.http.FileDownloadTask;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载任务管理器。队列的建立，增删改查，底层真正执行下载的模块
 */
public class DownloadManager extends Thread {
    /**
     * Process-wide single instance; its rootDir is fixed by the first getInstance call.
     */
    private static DownloadManager instance = null;

    private Boolean running = false;

    private DownLoadCallback callback;

    private List<DownloadJob> stoppedTasks;//暂停的队列
    private String downloadDir = "";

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
         * Never returns null; it blocks until fewer than 3 tasks are active and one is waiting,
         * checking every 1000 ms (100 * 10). An interrupt is only logged and the wait goes on.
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
                    Thread.sleep(100 * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        public DownloadJob getAt(int pos) {
            // Out-of-range positions give null instead of throwing.
            return pos < size() ? ((LinkedList<DownloadJob>) entries).get(pos) : null;
        }

        public int size() {
            return entries.size();
        }

        public boolean removeTask(DownloadJob task) {
            return entries.remove(task);
        }
    }

    private List<DownloadJob> activeTasks;
    private AsyncHttpClient registry;

    /**
     * mkdir creates only the last directory level, so the parent of rootDir must already exist.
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
     * Double-checked creation; later calls ignore their rootDir argument.
     */
    public static DownloadManager getInstance(String rootDir) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(rootDir);
                }
            }
        }
        return instance;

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
        // Set before start() so the run loop sees true on its first check.
        running = true;
        start();

        if (callback != null) {
            callback.notifyStart();
        }
    }


    @Override
    public void run() {
        super.run();
        // Each job taken is marked active before its request starts, which keeps the limit of 3 in
        // takeNext true.
        while (running) {
            FileDownloadTask task = (FileDownloadTask) this.pendingQueue.takeNext();
            if (task != null) {
                activeTasks.add(task);
                task.setStopped(false);
                // The task's key, its url, is the address fetched, and the task itself gets the
                // response.
                registry.get(task.getKey(), task);
            }
        }
    }

    /**
     * 添加任务到下载队列，后台不会重复添加一个任务
     */
    public void addTask(final String url, final String path, String fileName) {
        // An empty path falls back to the manager's root directory.
        String savePath = TextUtils.isEmpty(path) ? downloadDir : path;
        // The cap of 100 counts pending, active and stopped tasks together; a full list reports
        // failure instead of queueing.
        if (getTotalCount() >= 100) {
            if (callback != null) {
                String message = MoaApplication.getInstance2().getString(
                        R.string.task_list_full);
                // If the string resource comes back empty, an empty error text is sent.
                if (TextUtils.isEmpty(message)) {
                    callback.notifyFailure(url, "");
                } else {
                    callback.notifyFailure(url, message);
                }
            }
            return;
        }

        // An empty url or one already active or pending is dropped without any callback.
        if (TextUtils.isEmpty(url) || hasTask(url)) {
            return;
        }

        try {

            enqueueTask(createTask(url, savePath, fileName));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加
     */
    private void enqueueTask(DownloadJob task) {
        // Listeners hear about the task before it enters the queue.
        notifyTaskAdded(((FileDownloadTask) task).getKey());
        this.pendingQueue.enqueue(task);
        // The worker thread is started lazily by the first enqueue.
        if (!this.isAlive()) {
            startQueue();
        }
    }

    private void notifyTaskAdded(String url) {
        sendAddNotification(url, false);
    }

    private void sendAddNotification(String url, boolean exists) {

        if (callback != null) {
            callback.notifyAdd(url, false);
        }
    }

    /**
     * 检查任务是否正在下载或者等待下载
     */
    public boolean hasTask(String url) {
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
        // Every pending job goes straight to the stopped list without being recreated.
        for (int i = 0; i < this.pendingQueue.size(); i++) {
            final DownloadJob taskAt = this.pendingQueue.getAt(i);
            this.pendingQueue.removeTask(taskAt);
            this.stoppedTasks.add(taskAt);
            //移除后下标回退，避免跳过下一个任务
            i--;
        }
        // moveToStopped removes the target from activeTasks, so the index steps back to stay on
        // the next entry.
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
        // Only an active match has its file and temp file deleted, and the method returns after
        // the first one; pending and stopped matches lose only their queue entry.
        for (int i = 0; i < activeTasks.size(); i++) {
            FileDownloadTask task = (FileDownloadTask) activeTasks.get(i);
            if (task != null && task.getKey().equals(url)) {
                File file = task.getFile();
                if (file.exists()) file.delete();

                file = task.getTempFile();
                if (file.exists()) file.delete();
                // Marked stopped before removeActiveTask so the running job sees the flag; removal
                // also sends notifyFinish.
                task.setStopped(true);
                removeActiveTask(task);
                return;
            }

        }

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
        // The url is matched by key, and matching jobs are queued again behind anything already
        // pending.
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
        FileDownloadTask fileTask = (FileDownloadTask) task;
        if (task != null) {
            fileTask.setStopped(true);
            String targetUrl = fileTask.getKey();
            String fileName = fileTask.getFile().getName();
            String filePath = fileTask.getFile().getParent();
            try {
                activeTasks.remove(task);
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
        if (task != null) {
            stoppedTasks.remove(task);
            this.pendingQueue.enqueue(task);
        }
    }

    /**
     * 从正在下载队列中移走
     */
    public synchronized void removeActiveTask(DownloadJob task) {
        if (activeTasks.contains(task)) {
            // The index is read before removal, while it is still valid.
            DownloadErrors.reportError(activeTasks.indexOf(task));

            activeTasks.remove(task);
            if (callback != null) {
                callback.notifyFinish(((FileDownloadTask) task).getKey());
            }
        }

    }


    private DownloadJob createTask(final String url, String path, String fileName) throws MalformedURLException {
        // Anonymous subclass so every task reports through this manager's current callback.
        FileDownloadTask task = new FileDownloadTask(url, path, fileName) {
            @Override
            public void onProgress(long downloadSize, long previousTime, long totalSize) {
                super.onProgress(downloadSize, previousTime, totalSize);
                if (callback != null) {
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
                // Leaving the active list frees a slot for takeNext and sends notifyFinish.
                removeActiveTask(this);
            }

            @Override
            public void onStart() {
                DownloadErrors.reportError(activeTasks.indexOf(this), getKey());
            }

            @Override
            public void onError(Throwable e) {
                // A null error or no callback means no failure is reported.
                if (e == null || callback == null) {
                    return;
                }
                String errorInfo = MoaApplication.getInstance2().getString(
                        R.string.error_no_net);
                // A missing file gets its own message; every other error is reported as no
                // network.
                if (e instanceof FileNotFoundException) {
                    errorInfo = MoaApplication.getInstance2().getString(
                            R.string.file_not_found);
                }
                callback.notifyFailure(getKey(), errorInfo);
            }
        };
        return task;
    }

}
