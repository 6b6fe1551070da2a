/*
 * Base class for the phone-change steps. Subclasses assign input in onCreateView, and the shared
 * methods read it trimmed, check that it is not empty, and refocus it after an error dialog.
 */
package com.garsadex.pocket.mine.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.garsadex.pocket.base.BaseFragment;

/**
 * 更换手机号的一步: 一个输入框; 检查输入、交出输入的文字, 出错对话框关闭后回到输入框.
 */
public abstract class ValidationFragment extends BaseFragment {

    protected EditText input;

    /** 本步的输入是否可以提交. */
    public boolean isInputValid() {
        // False before a subclass sets input, or when only whitespace was typed.
        return input != null && !TextUtils.isEmpty(getInputText());
    }

    /** 本步输入的文字 (去掉首尾空白). */
    public String getInputText() {
        return input == null ? null : input.getText().toString().trim();
    }

    /** 出错对话框关闭时: 选中输入框的内容以便重输. */
    public DialogInterface.OnDismissListener getErrorListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (input != null) {
                    input.requestFocus();
                    // Selecting all lets the next typing replace the wrong text.
                    input.selectAll();
                }
            }
        };
    }
}
