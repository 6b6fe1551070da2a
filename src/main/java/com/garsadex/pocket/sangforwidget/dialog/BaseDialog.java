package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * A dialog of title, content and one confirm button at the bottom. Subclasses give the content layout and
 * bind its views.
 */
public class BaseDialog extends SingleButtonPocketDialog {

    private TextView titleView;

    public BaseDialog(Context context) {
        super(context);
    }

    // ---- content: subclasses give getContentLayoutId and bind it in bindContent

    @Override
    protected void bindContent(View contentView) {
    }

    // ---- title

    @Override
    protected Integer getTitleLayoutId() {
        return R.layout.view_title_of_single_dialog;
    }

    @Override
    protected void bindTitle(View titleLayout) {
        titleView = (TextView) titleLayout.findViewById(R.id.tv_title_of_single_dialog);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    // ---- confirm button

    @Override
    protected void bindButtons(View buttonLayout) {
        super.bindButtons(buttonLayout);
        initButtons(buttonLayout);
    }

    protected void initButtons(View buttonLayout) {
    }
}
