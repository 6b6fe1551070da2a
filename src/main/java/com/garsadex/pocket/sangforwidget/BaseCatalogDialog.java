/*
 * Builds a dialog from a fixed frame with three containers (title, content and footer) and a close
 * button that dismisses it. The constructor calls initLayout. For each part, initLayout asks a
 * getXxxLayoutId hook for a layout, inflates it into its container and passes the inflated view to
 * the matching init hook. A null layout id leaves that part empty. By default only the title part
 * is filled, and setTitle writes to the text view that initTitleView found. setContentLayout,
 * addContent and setButtonText change the content and footer after construction.
 */
package com.garsadex.pocket.sangforwidget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 分栏对话框：标题、内容、底部三栏，各栏布局由子类给出；右上角有关闭按钮。
 * The parts are built in the constructor: initLayout, then each part's layout and its init hook.
 */
public class BaseCatalogDialog extends Dialog {

    protected View closeView;
    private TextView defaultTitleView;
    private FrameLayout titleContainer;
    protected FrameLayout contentContainer;
    private FrameLayout footerContainer;

    public BaseCatalogDialog(Context context) {
        super(context, R.style.theme_moa_base_dialog);
        setContentView(R.layout.dialog_base_catalog);
        FrameLayout parent = (FrameLayout) findViewById(R.id.fl_catalog_dialog_root);
        LinearLayout tagLayout = (LinearLayout) findViewById(R.id.ll_catalog_dialog_body);
        // initLayout runs inside the superclass constructor. Subclass overrides of the layout and
        // init hooks therefore run before the subclass's own field initializers and constructor
        // body.
        initLayout(parent, tagLayout);
    }

    /** Finds the part containers and fills them from the subclass's layouts. */
    protected void initLayout(FrameLayout parent, LinearLayout tagLayout) {
        closeView = parent.findViewById(R.id.iv_catalog_dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleContainer = (FrameLayout) tagLayout.findViewById(R.id.fl_catalog_dialog_title);
        contentContainer = (FrameLayout) tagLayout.findViewById(R.id.fl_catalog_dialog_content);
        footerContainer = (FrameLayout) tagLayout.findViewById(R.id.fl_catalog_dialog_footer);
        View title = inflatePart(getTitleLayoutId(), titleContainer);
        if (title != null) {
            initTitleView(title);
        }
        View content = inflatePart(getContentLayoutId(), contentContainer);
        if (content != null) {
            initContentView(content);
        }
        View footer = inflatePart(getFooterLayoutId(), footerContainer);
        if (footer != null) {
            initBottomView(footer);
        }
    }

    /**
     * Returns null without touching the container when layoutId is null. Otherwise it inflates
     * with attachToRoot false, so the layout params are built for the container, and then adds the
     * view itself.
     */
    private View inflatePart(Integer layoutId, ViewGroup container) {
        if (layoutId == null) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
        container.addView(view);
        return view;
    }

    protected Integer getTitleLayoutId() {
        return R.layout.view_catalog_dialog_title;
    }

    protected void initTitleView(View parent) {
        defaultTitleView = (TextView) parent.findViewById(R.id.tv_catalog_dialog_title);
    }

    /** The title part's text view, which setTitle writes to. */
    protected TextView getTitleView() {
        return defaultTitleView;
    }

    protected Integer getContentLayoutId() {
        return null;
    }

    protected void initContentView(View parent) {
    }

    protected Integer getFooterLayoutId() {
        return null;
    }

    protected void initBottomView(View parent) {
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A subclass whose title hook returns null, or which finds no text view, leaves
        // getTitleView null, and setTitle then does nothing.
        if (getTitleView() != null) {
            getTitleView().setText(title);
        }
    }

    /** Puts the view in the content part, in place of what was there. */
    public void setContentLayout(View view) {
        contentContainer.removeAllViews();
        addContent(view);
    }

    /** Adds the view to the content part. */
    public void addContent(View view) {
        contentContainer.addView(view);
    }

    private TextView footerButton;

    /** The text of the button at the bottom; an empty text hides it. */
    public void setButtonText(String text) {
        // The button is inflated and added on the first call only. Later calls reuse it, so
        // repeated calls never add a second button.
        if (footerButton == null) {
            footerButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_catalog_dialog_button,
                    footerContainer, false);
            footerContainer.addView(footerButton);
        }
        footerButton.setText(text);
        footerButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
