/*
 * Shows AppTestCase's menu items in a dialog and runs the tapped one. The test case gets a
 * main-thread Handler through which it can send messages to show.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garsadex.pockettest.testmodel.base.AppTestCase;

import java.util.List;

/**
 * 测试菜单: the entries of AppTestCase in a dialog; a tap runs that entry. Messages the test case
 * logs (what 1) are shown as toasts.
 */
public class TestMenu {

    public void show(final Activity activity) {
        // A new Handler is made for each show call and bound to the main looper, so the toast is
        // made on the UI thread wherever the message was sent from. Messages are toasted only when
        // what is 1, obj is non-null and the activity is not finishing.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null && !activity.isFinishing()) {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                }
            }
        };
        final AppTestCase testCase = new AppTestCase(handler, activity);
        List<String> items = testCase.getMenuItems();
        new AlertDialog.Builder(activity)
                .setTitle("测试菜单")
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items, so getMenuItems and runMenuItem must use
                        // the same order.
                        testCase.runMenuItem(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
