/*
 * Base class for the debug screen's test menus: subclasses supply menu labels, handle taps in
 * runMenuItem and do the work in executeCase. runConcurrently starts one or more TaskThreads,
 * optionally only after an input dialog, and each thread calls back into executeCase. logMessage
 * sends text both to the logger and to the screen's Handler, which is shared by all threads.
 */
package com.garsadex.pockettest.testmodel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.garsadex.pocket.log.AppLogger;

import java.util.List;

/**
 * <p>Title: DebugTestCase</p>
 * <p>Description: Debug测试辅助类（手动入口类，点击某个入口时执行某个功能）</p>
 */

public abstract class DebugTestCase {
    //控制台输出相关
    public Handler handler;
    /**
     * Used as the context for dialogs and for starting or stopping services.
     */
    public Activity activity;

    public DebugTestCase(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * 输出调试信息
     */
    protected void logMessage(String msg) {
        AppLogger.info("", msg);
        // Posts a message with what=1 and the text as its obj; handler must not be null, and
        // because it goes through a Handler this works from worker threads.
        handler.sendMessage(handler.obtainMessage(1, msg));
    }

    /**
     * 接口方法 获取日志tag 默认:''
     */
    public String getLogTag() {
        return "";
    }

    public abstract List<String> getMenuItems();

    public abstract void runMenuItem(int pos);

    public abstract void executeCase(final int caseId, final String params, final String failedPrefix) throws Exception;


    /**
     * 接口方法 获取测试标题
     */
    public String getSessionName() {
        return "";
    }


    // 测试线程（第二个参数是收集失败数据前缀，第三个是输入内容）
    protected class TaskThread extends Thread {
        /**
         * Passed to executeCase as caseId, so it picks the branch that runs.
         */
        private int taskId;
        private String payload;
        private String label;

        public TaskThread(int taskId, String label, String payload) {
            this.taskId = taskId;
            this.payload = payload;
            this.label = label;
        }

        @Override
        public void run() {
            // Log line is session name, a bar, then the label, followed by the input text if there
            // is any.
            String log = getSessionName() + "|" + label + "";
            if (payload != null && payload.isEmpty() == false) {
                log += "" + payload;
            }

            AppLogger.info("", log);
            long startTime = System.currentTimeMillis();
            try {
                // Argument order differs from the constructor: here the payload is params and the
                // label is failedPrefix.
                executeCase(taskId, payload, label);
            } catch (Exception ex) {
                logMessage(getSessionName() + "|" + label + "");
                AppLogger.error("", ex);
            }

            // Elapsed time is measured in milliseconds, also when the case threw.
            AppLogger.info("", getSessionName() + "|" + label + " 结束 总体耗时：" + (System.currentTimeMillis() - startTime) + "");

        }
    }

    //定义接口
    public interface InputCallback {
        public void onInput(String txt);
    }

    /**
     * 手机弹出输入框
     */
    public void showInputDialog(final InputCallback callback) {
        // Builds and shows an AlertDialog, so it must be called on the UI thread.
        final EditText editText = new EditText(activity);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(activity);
        inputDialog
                .setTitle("")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button passes the text on; the negative button just
                        // closes the dialog and nothing runs.
                        callback.onInput(editText.getText().toString());
                    }
                })
                .setNegativeButton("", null)
                .show();
    }

    /**
     * @param cntThread 开始线程数量
     * @param label     （收集失败数据前缀）
     * @param input     启动线程时弹出输入框
     */
    public void runConcurrently(final int caseId, final String label, boolean input, final int cntThread) {
        // With input, threads start only after the dialog is confirmed, and all threads get the
        // same text; a cntThread of zero or less starts none.
        if (input) {
            //弹出输入框
            showInputDialog(new InputCallback() {
                @Override
                public void onInput(String payload) {
                    for (int i = 0; i < cntThread; i++) {
                        new TaskThread(caseId, label, payload).start();
                    }
                }
            });
        } else {
            for (int i = 0; i < cntThread; i++) {
                // Without input, the payload is null, which TaskThread leaves out of its log line.
                new TaskThread(caseId, label, null).start();
            }
        }

    }

}
