package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * A dialog of title, content and one confirm button at the bottom. Subclasses give the content layout and
 * bind its views; the hooks of each kind default to one another in the order declared, so whichever name
 * a subclass overrides is the one that runs.
 */
public class BaseDialog extends SingleButtonPocketDialog {

    private TextView titleView;

    public BaseDialog(Context context) {
        super(context);
    }

    // ---- content layout id

    @Override
    protected Integer getContentLayoutId() {
        return getContent();
    }

    protected Integer getContent() {
        return getContentLayout();
    }

    protected Integer getContentLayout() {
        return getLayoutId();
    }

    protected Integer getLayoutId() {
        return null;
    }

    // ---- content views, called once the content layout is inflated

    @Override
    protected void bindContent(View contentView) {
        initContentView(contentView);
    }

    protected void initContentView(View contentView) {
        initLayout(contentView);
    }

    protected void initLayout(View contentView) {
        initContent(contentView);
    }

    protected void initContent(View contentView) {
        onContentViewCreated(contentView);
    }

    protected void onContentViewCreated(View contentView) {
        initViews(contentView);
    }

    protected void initViews(View contentView) {
    }

    // ---- title

    @Override
    protected Integer getTitleLayoutId() {
        return R.layout.view_title_of_single_dialog;
    }

    @Override
    protected void bindTitle(View titleLayout) {
        initTitle(titleLayout);
    }

    protected void initTitle(View titleLayout) {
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
        initBottomView(buttonLayout);
    }

    protected void initBottomView(View buttonLayout) {
    }
}
