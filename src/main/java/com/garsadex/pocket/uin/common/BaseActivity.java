/*
 * Base screen that inflates the shared activity_base layout, hands it to a UiFrame and acts as
 * every callback that frame takes: title, content, tasks, keyboard and clicks. onCreate runs
 * preInit, builds and wires the frame, shows content, reads intent extras, refreshes the frame and
 * calls afterInitViews. It calls refreshData only on a fresh start; on re-creation,
 * onRestoreInstanceState restores bound form fields first and then calls refreshData. Background
 * work goes through dispatchAction, with runTask doing action 1 as a privilege check and anything
 * else in getValue. After a load, onLoadFinished2 can move the content container into a card, and
 * onDestroy cancels the frame's tasks.
 */
package com.garsadex.pocket.uin.common;

import android.text.TextUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.frame.RunnablePoster;
import com.garsadex.pocket.uin.common.frame.UiFrame;
import com.garsadex.pocket.uin.common.frame.UiFrame.ContentCallback;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

/**
 * Abstract base for screens; most callback methods below are defaults that subclasses override.
 */
public abstract class BaseActivity extends BaseNoStatusActivity implements
        OnClickListener,
        RunnablePoster,
        ContentCallback,
        com.garsadex.pocket.login.activity.KeyboardLayout.OnKeyboardStateListener {

    // 整个内容区域的容器
    private UiFrame frame;
    // 标题容器
    protected TitleBar titleBar;

    /**
     * Created by wrapContentInCard only when isCardEnabled is true, so it stays null before the
     * wrap or with cards off; setCardMargins and getCardView callers must allow for null.
     */
    private CardView cardView;

    /**
     * Holds the moved content container; it sits inside the card, or straight in the wrapped frame
     * when cards are off.
     */
    private LinearLayout cardContainer;

    /**
     * Zero-height view that wrapContentInCard adds first; setSpacerHeight sizes and colors it, and
     * it is null until the wrap.
     */
    private View spacerView;

    // 是否恢复状态
    private boolean restored;

    private boolean created;

    // 上一个页面
    private Class fromActivity;

    // 默认的返回页面
    private Class returnActivity;

    /**
     * The order matters: the frame must exist before anything that uses it, and data is loaded
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated, so frame and titleBar are still null inside preInit.
        preInit();

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        setContentView(contentView);
        // The activity itself is passed as each callback the frame takes.
        frame = new UiFrame(this, contentView,
                null,
                this,
                this,
                this,
                this,
                this,
                this
        );
        frame.setKeyboardListener(this);
        frame.setClickListener(this);

        // A non-null bundle means Android is re-creating the screen from saved state.
        if (savedInstanceState != null) {
            restored = true;
        }

        created = true;

        showFrameContent();

        Intent intent = getIntent();
        // Extras are read before refreshContent and afterInitViews, so fields a subclass fills
        // from the intent are set by then.
        parseIntentExtras(intent);

        // 刷新整个页面的外观
        frame.refreshContent();
        afterInitViews();

        // Skipped on restore because onRestoreInstanceState calls refreshData once the saved form
        // values are back.
        if (!restored) {
            refreshData();
        }
    }

    /**
     * Android calls this after onStart, and only when saved state exists; form fields are restored
     * before refreshData so the reload sees them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        frame.restoreState(savedInstanceState);
        refreshData();
    }

    /**
     * Registers a field under key with the frame, so saveState and restoreState carry its value
     * across re-creation.
     */
    protected void bindFormField(StateSaveable saveable, String key) {
        frame.putForm(saveable, key);
    }

    /**
     * Removes the form entry registered under key through the frame.
     */
    protected void setTitleText(String key) {
        frame.removeForm(key);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        frame.saveState(outState);
    }

    private void showFrameContent() {
        frame.showContent();
    }

    /**
     * Receives the answer to requestAclCheck, called from onTaskResultWithArgs for action 1.
     */
    protected void onAclChanged(PrivilegeType ace, boolean checkRes) {

    }

    /**
     * Overrides that skip super leave getFromActivity and getReturnActivity returning null.
     */
    protected Intent parseIntentExtras(Intent intent) {
        // The extras carry Class objects; an absent extra gives null, which casts without error.
        this.fromActivity = (Class) intent.getSerializableExtra("extra_from_activity");
        this.returnActivity = (Class) intent.getSerializableExtra("extra_return_to_activity");
        return intent;
    }

    @Override
    public void onContentViewAttach(View contentView) {
    }

    // 在界面创建以前进行初始化
    protected void preInit() {
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public Object[] getTitleArgs() {
        return null;
    }

    /** The content layout. */
    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public void onShowLoading() {
    }

    @Override
    public boolean isTitleEnabled() {
        return true;
    }


    /**
     * The class name makes the form key differ per subclass.
     */
    @Override
    public String getFormKey() {
        return this.getClass().getName();
    }


    @Override
    public Object getFormData() {
        return this;
    }


    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    /**
     * Caches the title bar; only a non-empty subtitle changes the centre text, e.g. title "Report"
     * and subtitle "(3)" give "Report (3)".
     */
    @Override
    public void onTitleShown() {
        titleBar = frame.getTitleBar();
        String subtitle = getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            titleBar.setCenterTextValue(getTitleText() + " " + subtitle);
        }
    }

    /** 标题后的副标题, 没有时为 null. */
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onResume2() {

    }

    @Override
    public void onLoadFinished2() {
        if (shouldWrapContentInCard()) {
            wrapContentInCard();
        }
    }

    @Override
    public boolean isListLoaded() {
        return false;
    }

    @Override
    public boolean isListEmpty() {
        return false;
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_data);
    }



    public UiFrame getFrameController() {
        return frame;
    }

    /**
     * True while the frame reports its empty state as shown.
     */
    protected final boolean isFrameShowing() {
        return frame.isEmptyShown();
    }

    protected void setLoadingState(boolean showLoadingState) {
        frame.setEmptyVisible(showLoadingState);
    }

    // 内容界面处于加载状态
    protected void postLoadingState(final boolean showLoadingState) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setLoadingState(showLoadingState);
            }
        });
    }

    /**
     * Called on a fresh start from onCreate, after a restore, and from onRetryClicked.
     */
    protected void refreshData() {
    }

    /** Sets up the title bar; a screen calls it from refreshData once its mode is known. */
    public void initTitleBar() {
    }

    protected void showLoading() {
        frame.showEmptyState();
    }

    protected void showEmpty() {
        frame.hideContentArea();
    }

    protected void showError() {
        frame.showContentArea();
    }

    protected final boolean isLoadingShown() {
        return frame.isRetryShown();
    }

    /**
     * Toggles the frame's retry view; onRetryClicked hides it with false before reloading.
     */
    protected final void setProgressVisible(boolean isVisible) {
        frame.setRetryVisible(isVisible);
    }

    protected final void setBodyLayout(int layoutId) {
        frame.showRetryMessage(layoutId);
    }

    protected final void setHeaderText(CharSequence text) {
        frame.showRetryText(text);
    }

    /**
     * Passes true, so dialogs from here can be cancelled.
     */
    protected final MoaAlertDialog showAlertDialog(OnClickListener listener,
                                                   MoaAlertDialog.ButtonStyle style, String msg, String positiveBtnTxt, String negBtnTxt) {
        return buildAlertDialog(listener, style, msg, positiveBtnTxt, negBtnTxt, true);
    }

    /**
     * Only the positive button gets a listener here; the negative one just has its text.
     */
    protected final MoaAlertDialog buildAlertDialog(OnClickListener listener,
                                                    MoaAlertDialog.ButtonStyle style, String msg, String positiveBtnTxt, String negBtnTxt, boolean showNow) {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this, style);
        builder.setPositiveListener(listener).setPositiveText(positiveBtnTxt).setNegativeText(negBtnTxt).setMessage(msg);

        MoaAlertDialog dialog = builder.create();
        dialog.setCancelable(showNow);
        dialog.showDialog();
        return dialog;
    }

    /**
     * Two-button dialog with the yes and no strings as button texts.
     */
    protected final MoaAlertDialog showConfirmDialog(OnClickListener listener, String content) {
        return showAlertDialog(listener, MoaAlertDialog.ButtonStyle.TWO, content,
                getString(R.string.yes),
                getString(R.string.no));
    }

    /**
     * Hands the action code, arg and params to the frame; runTask holds the work for these codes.
     */
    protected final void dispatchAction(int what, int arg, Object... params) {
        frame.executeTask(what, arg, params);
    }

    /** The background work of the actions a subclass runs with dispatchAction. */
    public Object getValue(int action, int arg, Object... params) {
        return null;
    }

    /**
     * Like dispatchAction, with attachDialog passed on to the frame as a flag.
     */
    public void dispatchActionWithUi(boolean attachDialog, int what, int arg, Object... params) {
        frame.executeTaskWithFlags(attachDialog, what, arg, params);
    }


    /**
     * The RunnablePoster contract is met by running the runnable on the UI thread.
     */
    @Override
    public void post(Runnable runnable) {
        runOnUiThread(runnable);
    }

    // 动作 1：权限检查
    protected void requestAclCheck(PrivilegeType type) {
        dispatchAction(1, 0, type);
    }

    /**
     * Runs the work for an action and returns its result. Action 1 is the permission check queued
     * by requestAclCheck, with params[0] holding the PrivilegeType. Any other action goes to getValue.
     */
    @Override
    public Object runTask(int action, int arg, Object... params) {
        Object res = null;
        switch (action) {
            case 1:
                res = PrivilegeChecker.hasPrivilege((PrivilegeType) params[0]);
                break;
            default:
                res = getValue(action, arg, params);
                break;
        }
        return res;
    }

    @Override
    public void onTaskPreExecute(int action, int arg) {

    }

    @Override
    public void onTaskResult(int action, int arg, Object res) {
    }

    /**
     * Only action 1 is handled here; other results are ignored unless a subclass overrides this.
     */
    @Override
    public void onTaskResultWithArgs(int action, int arg, Object res, Object... params) {
        switch (action) {
            case 1:
                boolean isAccessible = (Boolean) res;
                // params[0] is read as the PrivilegeType that requestAclCheck queued.
                onAclChanged((PrivilegeType) params[0], isAccessible);
                break;
        }
    }

    /** Runs once the frame has built and bound the screen's views, before the first load. */
    public void afterInitViews() {
    }

    protected void onLeftButtonClick() {
        // 默认是关闭
        finish();
    }

    protected void onRightButtonClick() {

    }

    /**
     * Hides the retry view, then loads again through refreshData.
     */
    @Override
    public void onRetryClicked() {
        setProgressVisible(false);
        refreshData();

    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onPositiveClick() {

    }


    @Override
    public void onSaveStart() {

    }

    @Override
    public void onRestoreBegin() {

    }

    @Override
    public void onRestoreEnd() {

    }

    @Override
    public void onRestoreStart() {

    }

    @Override
    public boolean isCustomContentEnabled() {
        return false;
    }

    /** Puts a view (a header, a tips bar) over the top of the content; null params keep the view's own. */
    protected final void addViewOnFrame(View view, LayoutParams params) {
        frame.addContentTopView(view, params);
    }

    protected final void clearContent() {
        frame.clearTopViews();
    }

    protected FrameLayout getContentLayout() {
        return frame.getTopContainer();
    }

    protected void addTopView(View view) {
        frame.addTopView(view, null);
    }

    protected ViewGroup getViewContainer() {
        return frame.getContentTop();
    }

    protected FrameLayout getFooterLayout() {
        return frame.getBottomContainer();
    }

    protected final void addViewOnBottom(View view, LayoutParams params) {
        frame.addBottomView(view, params);
    }

    protected void setScrollEnabled(boolean scrollable) {
        frame.setBottomContainerVisible(scrollable);
    }

    protected final void addViewOnRoot(View view) {
        frame.removeBottomView(view);
    }

    @Override
    public boolean isSpecialModeEnabled() {
        return false;
    }

    /**
     * Builds a small-image request from info's string form, turns fade-in off and uses the
     * drawable scaled to width by height as the placeholder while loading.
     */
    public final void loadPictureIntoView(ImJsonParser.ImPictureOrFile info, ImageView view,
                                          boolean useRoundImage, int drawable, int width, int height) {
        PictureInfo pictureInfo = PictureInfo.newImageSmall(info.toString(), false);
        pictureInfo.circle = useRoundImage;
        imageCache.setImageFadeIn(false);
        Bitmap bitmap = BitmapUtils.createBitmap(getResources().getDrawable(drawable), width, height);
        imageCache.setLoadingBitmap(bitmap);
        imageCache.displayImage(pictureInfo, view);
    }

    public final void loadPictureWithCallback(ImJsonParser.ImPictureOrFile info, ImageView view,
                                              boolean useRoundImage, int drawable, int width, int height, boolean fullRes,
                                              ImageLoadCallback callback) {
        PictureInfo pictureInfo = PictureInfo.newImageSmall(info.toString(), false);
        pictureInfo.circle = useRoundImage;
        // fullRes chooses the ARGB_8888 setting; loadPictureIntoView leaves it unset.
        pictureInfo.isARGB8888 = fullRes;
        imageCache.setImageFadeIn(false);
        Bitmap bitmap = BitmapUtils.createBitmap(getResources().getDrawable(drawable), width, height);
        imageCache.setLoadingBitmap(bitmap);
        imageCache.displayImage(pictureInfo, view, callback);
    }

    public final void loadPictureAsPng(ImJsonParser.ImPictureOrFile info, ImageView view,
                                       boolean useRoundImage, int drawable, int width, int height) {
        PictureInfo pictureInfo = PictureInfo.newImageSmall(info.toString(), false);
        pictureInfo.circle = useRoundImage;
        pictureInfo.isARGB8888 = true;
        // Only this loader sets a compress format on imageCache; the other two do not set one.
        imageCache.setCompressFormat(Bitmap.CompressFormat.PNG);
        imageCache.setImageFadeIn(false);
        Bitmap bitmap = BitmapUtils.createBitmap(getResources().getDrawable(drawable), width, height);
        imageCache.setLoadingBitmap(bitmap);
        // The cast picks the displayImage overload that takes a callback.
        imageCache.displayImage(pictureInfo, view, (ImageLoadCallback) null);
    }

    protected final void setAllBackgroundColor(int color) {
        frame.setAllBackgroundColor(color);
    }

    protected final void setBottomBackground(int color) {
        frame.setBottomBackground(color);
    }

    /**
     * Tag that logMessage writes under; subclasses override it for their own tag.
     */
    protected String getLoggingTag() {
        return "BaseActivity";
    }

    /**
     * Keyboard state callback registered on the frame in onCreate; screens that react to the soft
     * keyboard override it. Does nothing by default.
     */
    @Override
    public void onKeyboardState(int state) {
    }

    /** Whether the frame maps keyboard confirm / cancel keys to onPositiveClick / onNegativeClick. */
    @Override
    public boolean hasKeyboardListener() {
        return false;
    }

    /** Whether the first input takes focus when the content is shown. */
    @Override
    public boolean shouldFocusInput() {
        return false;
    }

    /** Shows a toast with a string resource. */
    public void showToast(int resId) {
        // Resolves the resource and passes the text to the string overload.
        showToast(getString(resId));
    }

    public void logMessage(String string) {
        AppLogger.info(getLoggingTag(), string);
    }

    protected final void setFooterVisible(boolean isVisible) {
        frame.setBottomVisible(isVisible);
    }

    protected final boolean isRestored() {
        return restored;
    }

    protected final Class getFromActivity() {
        return fromActivity;
    }

    protected final Class getReturnActivity() {
        return returnActivity;
    }

    /**
     * The frame gets this as its click listener; only the title bar's left and right views are
     * handled, and other ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onLeftButtonClick();
                break;
            case R.id.view_title_right:
                onRightButtonClick();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The frame's tasks are cancelled before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        frame.cancelTasks();
        super.onDestroy();
    }

    public void addViewOnContent(View contentView) {
        frame.addContentView(contentView);
    }

    public void addViewOnLinearContent(View view) {
        frame.addLayoutView(view);
    }

    public void addViewWithParams(View view, LayoutParams params) {
        frame.addContentViewWithParams(view, params);
    }

    public void removeViewFromContent(View view) {
        frame.removeContentView(view);
    }

    /**
     * 详见{@link #removeViewFromContent(View)}
     */
    public void removeViewOnContent(View view) {
        this.removeViewFromContent(view);
    }

    public TextView getTitleView() {
        return frame.getRetryView();
    }

    public FrameLayout getContentContainer() {
        return frame.getContentContainer();
    }

    /**
     * Same frame call as addViewOnFrame.
     */
    public void addViewToLinear(View view, LayoutParams lp) {
        frame.addContentTopView(view, lp);
    }

    public void postDelayedOnUi(Runnable r, long delayMillis) {
        frame.postDelayedRun(r, delayMillis);
    }

    public void postToFrame(Runnable r) {
        frame.postRun(r);
    }

    public final void showLoadingView() {
        frame.showLoadingState();
    }

    public final void hideLoadingView() {
        frame.showEmptyContent();
    }

    public final void showRefreshView() {
        frame.showRetryState();
    }

    protected View getLoadingView() {
        return frame.getContentLayout();
    }

    /**
     * Applies one color value to the status bar and title bar, hides the bar's bottom line and
     * makes the centre text white; titleBar is null until onTitleShown has run, so calling earlier
     * only colors the status bar.
     */
    protected void setTitleBarBackground(int colorId) {
        initStatusBar();
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(colorId);
        }
        if (titleBar != null) {
            titleBar.setBackgroundColor2(colorId);
            titleBar.hideBottomLine();
            // Any exception or error from the centre-view lookup or text color is swallowed, so
            // the background change stays.
            try {
                View centerView = titleBar.getCenterView();
                if (centerView instanceof TextView) {
                    ((TextView) centerView).setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                }
            } catch (Exception | Error e) {
                // Nothing to deal with
            }
        }
    }

    /**
     * Card margins of 7dp left, top and right with none at the bottom, and content padding of 20dp
     * sides and 10dp top. It does nothing until wrapContentInCard has made the card.
     */
    protected void setDefaultPadding() {
        // getDimension gives pixels as a float and the cast truncates, e.g. 7dp at density 1.5 is
        // 10.5 and becomes 10.
        int px7dp = (int) getResources().getDimension(R.dimen.margin7dp);
        int px20dp = (int) getResources().getDimension(R.dimen.padding20dp);
        int px10dp = (int) getResources().getDimension(R.dimen.padding10dp);
        setCardMargins(
                px7dp,
                px7dp,
                px7dp,
                0,
                px20dp,
                px10dp,
                px20dp,
                0);
    }

    /**
     * No-op when cardView is null; the params cast holds because the card sits in the wrapped
     * FrameLayout.
     */
    protected void setCardMargins(int left, int top, int right,
                                  int bottom, int leftContentPadding, int topContentPadding, int rightContentPadding,
                                  int bottomContentPadding) {
        if (cardView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            cardView.setLayoutParams(params);
            cardView.setContentPadding(leftContentPadding,
                    topContentPadding, rightContentPadding, bottomContentPadding);
        }
    }

    /**
     * No-op before wrapContentInCard has made the spacer.
     */
    protected void setSpacerHeight(int spacerHeight, int spacerColor) {
        if (spacerView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) spacerView.getLayoutParams();
            params.height = spacerHeight;
            spacerView.setLayoutParams(params);
            spacerView.setBackgroundColor(spacerColor);
        }
    }

    // 加载完成后是否重新包裹内容区域
    protected boolean shouldWrapContentInCard() {
        return false;
    }

    //是否需要在卡片中显示
    protected boolean isCardEnabled() {
        return true;
    }

    protected CardView getCardView() {
        return cardView;
    }

    /**
     * Moves the content container into a new frame that holds a spacer and, optionally, a card. It
     * runs after loading when shouldWrapContentInCard is true. A second call would wrap the already
     * wrapped container again.
     */
    protected void wrapContentInCard() {

        FrameLayout wrappedFrame = new FrameLayout(this);

        FrameLayout contentFrame = this.getContentContainer();

        int index = 3;

        ViewGroup parent = null;
        if (contentFrame != null) {
            // 在当前的父View中删除
            parent = (ViewGroup) contentFrame.getParent();
            // The old position is kept so the wrapped frame takes the content's slot in the same
            // parent.
            index = parent.indexOfChild(contentFrame);
            parent.removeView(contentFrame);
            // Taking the content's layout params makes the wrapped frame fill the place the
            // content had.
            wrappedFrame.setLayoutParams(contentFrame.getLayoutParams());

            spacerView = new View(this);
            // FrameLayout children overlap, so this spacer, added first, draws beneath the card; a
            // height above zero shows a colored band behind the card's top.
            spacerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            wrappedFrame.addView(spacerView);

            cardContainer = new LinearLayout(this);
            LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cardContainer.setLayoutParams(containerParams);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The content's new parent is a LinearLayout, so it needs LinearLayout params in place
            // of its old ones.
            contentFrame.setLayoutParams(lp);
            cardContainer.addView(contentFrame);

            if (isCardEnabled()) {
                cardView = new CardView(this);
                FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                cardView.setLayoutParams(params);
                // Elevation and corner radius come from dimension resources in pixels.
                cardView.setCardElevation(getResources().getDimension(R.dimen.card_elevation_5dp));
                cardView.setRadius(getResources().getDimension(R.dimen.card_radius_5dp));
                cardView.addView(cardContainer);
                wrappedFrame.addView(cardView);
            } else {
                wrappedFrame.addView(cardContainer);
            }
        }

        // parent is null only when there was no content container, and then nothing is inserted.
        if (parent != null) {
            parent.addView(wrappedFrame, index);
        }
    }

    /**
     * Asks the frame to give input focus.
     */
    public final void refreshFrame() {
        frame.requestInputFocus();
    }
}
