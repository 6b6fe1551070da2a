/*
 * Shows the soft keyboard for one EditText. showKeyboard posts a task on the EditText's own
 * message queue that calls DialogHelper.showSoftInput after 10 ms; with a null EditText it does
 * nothing.
 */
package com.garsadex.pocket.sangforwidget.dialog.any;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.garsadex.pocket.sangforwidget.util.DialogHelper;

public class KeyboardShowTask {

    private EditText editText;
    private Context context;

    public KeyboardShowTask(Context context, EditText et) {

        this.context = context;
        this.editText = et;
    }

    public void showKeyboard() {
        if (this.editText != null) {

            // 延迟 10 毫秒后弹出软键盘
            this.editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showSoftInput((Context) context, (View) editText);
                }
            }, 10);

        }

    }

}
