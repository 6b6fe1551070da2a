package com.garsadex.pocket.sangforwidget.dialog.any;

import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;

/**
 * 对话框装饰呢功能的接口
 * 
 */
public interface DialogDecorator {
    /**
     * 说明这个decorator 是被哪个dialog创建
     */
    public void attachDialog(AppDialog dialog);

    /**
     * 调整对话框布局属性
     * 
     * @param lp
     *            对话框lp
     * @param dm
     *            设备基本屏幕情况
     */
    public void applyLayoutParams(WindowManager.LayoutParams lp, DisplayMetrics dm);

    /**
     * 为对话框添加关闭按钮
     * 
     * @param dialog
     *            对话框外层布局
     * @param content
     *            对话框内容详细布局
     */
    public void addCloseButton(FrameLayout dialog, FrameLayout content);

}
