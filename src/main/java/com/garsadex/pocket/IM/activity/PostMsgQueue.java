package com.garsadex.pocket.IM.activity;

import android.util.Log;

import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.interfaces.SendCallback;
import com.garsadex.pocket.common.callback.Callback;

import java.util.LinkedList;

/**
 * A single background thread that sends group messages one at a time, pausing 300 ms after each
 * item. The thread starts inside the constructor.
 */
public class PostMsgQueue extends Thread {

    public static final String TAG = PostMsgQueue.class.getSimpleName();

    private LinkedList<QueueItem> queue = new LinkedList<PostMsgQueue.QueueItem>();

    private ChatMessageSender sender = new ChatMessageSender();

    private static PostMsgQueue instance;

    private boolean running = true;

    /**
     * 线程锁
     */
    private Object lock = new Object();

    private PostMsgQueue() {
        start();
    }

    /**
     * The lazy creation is not synchronized, so two threads calling this at the same moment can
     * each start their own queue thread.
     */
    public static PostMsgQueue getInstance() {
        if (instance == null) {
            instance = new PostMsgQueue();
            instance.setName("IMPostMsgQueue");
        }
        return instance;
    }

    /**
     * The item is added before notify, so the worker finds it as soon as it wakes. The queue is a
     * plain LinkedList that both threads touch, so it is only touched under the lock.
     */
    public void enqueue(ImPostMsgReq msg, SendCallback callback) throws InterruptedException {
        synchronized (lock) {
            queue.offer(new QueueItem(msg, callback));
            if (!queue.isEmpty() && running) {
                lock.notify();
            }
        }
    }

    /**
     * Waits only when the queue is empty, checked under the lock so that a notify from enqueue
     * cannot fall between the check and the wait. poll can still return null, for example after a
     * wakeup with nothing queued, and run skips such items.
     */
    public QueueItem take() throws InterruptedException {
        synchronized (lock) {
            if (queue.isEmpty() || !running) {
                lock.wait();
            }
            return queue.poll();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                final QueueItem item = take();
                if (item != null) {
                    // Every item is cast to ImPostGroupMsgReq. Enqueuing any other ImPostMsgReq
                    // subtype throws ClassCastException on this thread.
                    final ImPostGroupMsgReq msg = (ImPostGroupMsgReq) item.message;
                    final SendCallback callback = item.callback;
                    if (msg != null && callback != null) {
                        sender.sendChatMessage(msg, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {
                                // The picture progress entry is removed before the callback runs,
                                // so the callback sees the upload as finished.
                                if (PictureUploader.getInstance().getProgressMap()
                                        .containsKey(msg.msg)) {
                                    PictureUploader.getInstance().getProgressMap()
                                            .remove(msg.msg);
                                }
                                // The callback gets the message's creation time as its key, plus
                                // -1 for failure or 1 for success.
                                if (result.error)
                                    callback.onResult(msg.msg.getCreatedTime(), -1);
                                else
                                    callback.onResult(msg.msg.getCreatedTime(), 1);
                            }
                        });
                    }
                }
                sleep(300);
                this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        Log.i(TAG, "ex:" + ex.getStackTrace());
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static class QueueItem {
        ImPostMsgReq message;
        SendCallback callback;

        public QueueItem(ImPostMsgReq message, SendCallback callback) {
            super();
            this.message = message;
            this.callback = callback;
        }

    }
}
