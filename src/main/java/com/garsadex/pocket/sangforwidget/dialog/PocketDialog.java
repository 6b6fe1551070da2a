/*
 * Deprecated base for dialogs split into a title, content and button section, set between a
 * clickable top space and bottom space. The constructor sets a fixed root layout, then runs in
 * order beforeInflate, bindViews, applyLayoutParams, onLayoutReady and the private inflation step.
 * Subclass hooks therefore execute before any subclass constructor body or field initializer. Each
 * section is inflated only when its layout-id getter returns non-null, and its bind method then
 * receives the filled container. Show events pass through an internal listener that can open the
 * soft keyboard before calling the listener set through setOnShowListener.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.util.DialogHelper;
import com.garsadex.procuratorate.R;

/**
 * 平台框架组件的父类
 */
@Deprecated
public abstract class PocketDialog extends ThemedDialog {

    // 根布局
    private LinearLayout rootLayout;
    // 内容部分
    private FrameLayout contentRoot;
    // 内容部分包含的body部分
    private LinearLayout bodyLayout;
    // 内容部分一般分为三个子部分: 顶部标题 中间内容 和底部按钮
    // 顶部标题
    private FrameLayout titleContainer;
    // 中间内容
    protected FrameLayout contentContainer;
    // 底部按钮
    private FrameLayout buttonContainer;
    // 弹窗内容的顶部/底部空白
    private View topSpace;
    private View bottomSpace;

    /**
     * Registered with Dialog in the constructor. When focusInputOnShow is true and a subclass
     * returns an EditText, it posts a request to open the keyboard on that field 10 ms later. It
     * then forwards the event to userOnShowListener.
     */
    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
            if (focusInputOnShow) {
                final EditText focusEditText = getFocusEditText();
                if (focusEditText != null) {
                    focusEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showSoftInput(context, focusEditText);
                        }
                    }, 10);
                }
            }
            if (userOnShowListener != null) {
                userOnShowListener.onShow(dialog);
            }
        }
    };
    private boolean focusInputOnShow;
    private DialogInterface.OnShowListener userOnShowListener;


    /**
     * Null unless passed to the two-argument constructor; it is the default result of
     * getContentLayoutId.
     */
    private Integer contentLayoutId;

    protected Context context;

    public PocketDialog(Context context) {
        this(context, null);
    }

    public PocketDialog(Context context, Integer contentLayoutId) {
        super(context);
        this.contentLayoutId = contentLayoutId;
        this.context = context;
        // Calls super so the internal listener is the one registered; the overridden
        // setOnShowListener below only stores the caller's listener.
        super.setOnShowListener(onShowListener);

        setContentView(R.layout.dialog_pocket);
        DisplayMetrics display = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(display);

        // 应用层在这里写代码
        beforeInflate();

        // 绑定view
        bindViews();

        // 调整弹窗的宽高
        applyLayoutParams(getWindow().getAttributes(), display);

        // 应用层在这里写一些代码
        onLayoutReady(contentRoot, bodyLayout);

        // inflate布局, 分别塞到弹窗的三个部分中
        inflateContent();
    }

    /**
     * The default step only sets the content margins, so overrides should call super to keep them.
     */
    protected void applyLayoutParams(WindowManager.LayoutParams windowParams, DisplayMetrics metrics) {
        applyContentMargins(metrics);
    }

    protected void beforeInflate() {

    }

    /**
     * Every section view is looked up inside the root layout set in the constructor.
     */
    protected void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_of_pocket_dialog);
        contentRoot = (FrameLayout) rootLayout.findViewById(R.id.fl_dialog_pocket_content_root);
        bodyLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_pocket_dialog_body);
        titleContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_title_container_of_pocket_dialog);
        contentContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_content_container_of_pocket_dialog);
        buttonContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_button_container_of_pocket_dialog);
        topSpace = rootLayout.findViewById(R.id.view_top_space_of_pocket_dialog);
        bottomSpace = rootLayout.findViewById(R.id.view_bottom_space_of_pocket_dialog);
    }

    private void inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(context);

        Integer titleLayoutId = getTitleLayoutId();
        if (titleLayoutId != null) {
            // With attachToRoot true, inflate returns the container rather than the inflated root,
            // so the click listener and bindTitle both get titleContainer.
            View titleView = inflater.inflate(titleLayoutId, titleContainer, true);
            titleView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClick(v);
                }
            });
            bindTitle(titleView);
        }
        Integer contentLayoutId = getContentLayoutId();
        if (contentLayoutId != null) {
            // The same holds here and below: bindContent and bindButtons receive contentContainer
            // and buttonContainer.
            View content = inflater.inflate(contentLayoutId, contentContainer, true);
            bindContent(content);
        }
        Integer buttonLayoutId = getButtonLayoutId();
        if (buttonLayoutId != null) {
            View buttons = inflater.inflate(buttonLayoutId, buttonContainer, true);
            bindButtons(buttons);
        }

        topSpace.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopSpaceClick();
            }
        });
        bottomSpace.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomSpaceClick();
            }
        });
    }

    private void applyContentMargins(DisplayMetrics display) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentRoot.getLayoutParams();
        // Top and bottom margins are 4.7% of the screen width, truncated; a 1080 px wide screen
        // gives 50 px each.
        lp.topMargin = (int) (display.widthPixels * 0.047f);
        lp.bottomMargin = (int) (display.widthPixels * 0.047f);
        contentRoot.setLayoutParams(lp);
    }

    protected void onLayoutReady(FrameLayout root, LinearLayout body) {

    }

    public void setTitleText(String text) {
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setTitle(int resId) {
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Stores the listener for the internal onShow to call, instead of replacing the internal one.
     */
    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        userOnShowListener = listener;
    }

    public void setTitleVisibility(int visibility) {
        titleContainer.setVisibility(visibility);
    }

    /**
     * By default, a click on the title area hides the soft keyboard.
     */
    protected void onTitleClick(View view) {
        DialogHelper.hideSoftInput(context, this);
    }

    /**
     * Taps on the blank space above or below the content dismiss the dialog unless a subclass
     * overrides this.
     */
    protected void onTopSpaceClick() {
        dismiss();
    }

    protected void onBottomSpaceClick() {
        dismiss();
    }

    /**
     * Returns null by default, which skips the keyboard step on show.
     */
    protected EditText getFocusEditText() {
        return null;
    }

    protected Integer getContentLayoutId() {
        return contentLayoutId;
    }

    protected abstract void bindContent(View contentView);

    protected abstract Integer getTitleLayoutId();

    protected abstract void bindButtons(View buttonView);

    protected abstract Integer getButtonLayoutId();

    protected abstract void bindTitle(View titleView);

    protected abstract TextView getTitleView();

}
