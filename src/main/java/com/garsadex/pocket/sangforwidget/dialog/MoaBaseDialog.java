package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.procuratorate.R;

/**
 * 内容布局由子类给出的对话框：构造时按 getLayoutId() 填充内容，再交给子类绑定其中的控件。
 */
public abstract class MoaBaseDialog extends Dialog {

    protected Context context;

    public MoaBaseDialog(Context context) {
        super(context, R.style.theme_moa_base_dialog);
        this.context = context;
        Integer layoutId = getLayoutId();
        if (layoutId != null) {
            View contentView = LayoutInflater.from(context).inflate(layoutId, null);
            setContentView(contentView);
            bindViews(contentView);
        }
    }

    /** The content layout; null leaves the dialog empty. */
    protected abstract Integer getLayoutId();

    /** Finds the subclass's views in the content. */
    protected void bindViews(View contentView) {
    }
}
