/*
 * Builds a two-button dialog whose body comes from a subclass. The constructor inflates the layout
 * named by getLayoutId, installs it as the custom view and then hands it to initViews.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.TwoButtonDialog;

/**
 * 商店的两按钮对话框，正文由子类的布局给出。左边为取消/修改，右边为确认。
 */
public abstract class StoreContentDialog extends TwoButtonDialog {

    protected View contentView;

    public StoreContentDialog(Context context) {
        super(context);
        // getLayoutId and initViews run inside this constructor, before the subclass's own field
        // initializers, so a subclass field with an initializer would overwrite whatever initViews
        // stored in it.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setCustomView(contentView);
        initViews(contentView);
    }

    /** 正文布局 */
    protected abstract int getLayoutId();

    /** 查找正文中的控件 */
    protected abstract void initViews(View contentView);
}
