/*
 * Base for dialog builders: build gets the AppDialog from the subclass's createDialog, hands it to
 * the configure hook and returns the builder itself for chaining. Every forwarding method, such as
 * show, dismiss or setCancelable, checks the stored dialog first. Calls made before build are
 * therefore silently dropped, and isShowing returns false.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base;

import android.content.Context;
import android.content.DialogInterface;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;

/**
 * 对话框构建支持链式调用的类，你可以定制自己的快速生成方式，而不需要自己去控制每个零件的布局等，而是通过继承本类来实现编程序的快速调用方式
 * 对各种零件引用的命名均为该种零件的名字，不要瞎起别名
 * 
 */
public abstract class BaseDialogBuilder {
    protected Context context;
    protected AppDialog dialog;

    public BaseDialogBuilder(Context context) {
        this.context = context;
    }

    protected abstract AppDialog createDialog();

    protected void configure(AppDialog dialog) {}
    
    public BaseDialogBuilder build() {
        // The field is assigned before configure runs, so a configure override can use this
        // class's null-checked setters and have them take effect.
        dialog = createDialog();
        configure(dialog);
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setCancelable(boolean cancel) {
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

}
