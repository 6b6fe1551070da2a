/*
 * Counts down whole seconds on a java.util.Timer thread and delivers the callbacks through a
 * Handler, so onTick and onFinish run on the Looper thread that constructed the task. Each timer
 * run either decrements the shared remaining counter and posts a what=2 message carrying the new
 * value under "left", or, once the counter is already zero, cancels the timer and posts what=1.
 * Construction alone starts the countdown. stop ends it for good, because a cancelled Timer cannot
 * schedule again.
 */
package com.garsadex.pocket.utils.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时任务 [秒为单位]
 */
public abstract class CountdownTask {

    /**
     * 倒计时器
     */
    private Timer timer = new Timer();
    /**
     * 计时任务
     */
    private TimerTask task;

    /**
     * 剩余多少秒
     */
    private int remaining = 0;

    /**
     * 倒计时开始
     */
    public abstract void onStart();

    /**
     * 间隔回调
     *
     * @param left 剩余多少秒
     */
    public abstract void onTick(int left);

    /**
     * 倒计时结束
     */
    public abstract void onFinish();


    /**
     * Starting at 3, the first run fires at once and ticks 2, then 1 and 0 one second apart, and
     * onFinish follows one second after the last tick; starting at 0 finishes at once without any
     * tick.
     */
    public CountdownTask(int startInSecond) {
        this.remaining = startInSecond;
        // The handler field initializer has already run here even though it is declared further
        // down, so owner can be set.
        handler.owner = this;

        startTimer();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                if (remaining == 0) {
                    timer.cancel();
                    handler.sendEmptyMessage(1);
                } else {
                    remaining--;

                    Message msg = Message.obtain();
                    msg.what = 2;
                    Bundle d = new Bundle();
                    d.putInt("left", remaining);
                    msg.setData(d);
                    handler.sendMessage(msg);
                }

            }
        };

        timer.schedule(task, 0, 1000);

        onStart();
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    private TickHandler handler = new TickHandler();

    private static class TickHandler
            extends Handler {
        CountdownTask owner;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    owner.onFinish();
                    break;
                case 2:
                    Bundle b = msg.getData();
                    if (b != null) {
                        int left = b.getInt("left");
                        owner.onTick(left);
                    }

                    break;
            }
        }
    }
}
