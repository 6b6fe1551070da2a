/*
 * Loads a company homepage made of web items in the background and shows it as an empty
 * placeholder, a single titled item, or a tab bar with one tab per item. Users with the
 * homepage-management privilege also get a bottom add/modify button that opens an editor, and the
 * list that editor returns replaces the page. refreshData starts a privilege check and an item
 * load at the same time. Whichever task finishes second adds that button, coordinated through
 * hasPrivilege, homepageLoaded and addButton. The tabbed layout keeps two TabScrollBar instances
 * with the same titles: one scrolls with the content, and the other is a floating copy whose top
 * margin moves it in and out of view. Their callbacks mirror each other's scroll offset and
 * selection.
 */
package com.garsadex.pocket.mine.activity.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.UserSession;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.wedgit.MutipleImageView;
import com.garsadex.pocket.mine.MinePasswordCheck;
import com.garsadex.pocket.mine.service.HomepageService;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.RosterService;
import com.garsadex.pocket.share.ShareDialog;
import com.garsadex.pocket.share.WeiboHelper;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.ui.widget.ComRichTextView;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.ListRefreshListener;
import com.garsadex.pocket.uin.common.FloatingScrollView;
import com.garsadex.pocket.uin.widget.TabScrollBar;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TextStyleUtils;
import com.garsadex.pocket.utils.UiUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title bar and bottom button, and as the
 * ListRefreshListener that the floating scroll view calls back into.
 */
public class HomepageMainActivity extends BaseActivity implements View.OnClickListener, ListRefreshListener {

    /**
     * Bundle key used both to send the current items to HomepageEditActivity and to read the
     * edited list back in onActivityResult.
     */
    private static final String EXTRA_HOMEPAGE = "extra_homepage";
    /**
     * Paired with RESULT_EDITED; only that combination of request and result code makes
     * onActivityResult replace the items.
     */
    private static final int REQUEST_MANAGE_HOMEPAGE = 12;
    private static final int RESULT_EDITED = 41;

    /**
     * Null until the first successful load. Its size picks the layout in refreshContent, and every
     * tab index maps directly to an element of it.
     */
    private List<WebItemVo> webItems; // 主页内容

    private FloatingScrollView scrollView;

    /**
     * 标题栏
     */
    protected TitleBarHelper titleBar3;

    /**
     * 标题栏高度的缓存，第一次运算时缓存值，以后调用的时候不需要每次计算
     */
    private int cachedTitleHeight = 0;

    private TextView companyNameView;
    private TextView companyNameView2;

    private LinearLayout rootScroll;

    private ComRichTextView contentView2;

    private MutipleImageView pictureLayout;

    private TabScrollBar tabBar;
    private TabScrollBar tabBar2;

    private View tabLayout;
    private View tabLayout2;

    private View tabOnlyLayout;
    private TextView tabOnlyTitle;

    private ImageView tabShade;
    private ImageView tabShade2;
    private ImageView tabShadeHead;
    private ImageView tabShadeHead2;

    private View tabBottomLine;
    private View tabBottomLine2;

    private View companyNameLayout;
    private View companyNameLayout2;

    private ImageView companyNameIcon;
    private ImageView companyNameIcon2;

    private TextView addButton;

    private ShareDialog shareDialog;

    /**
     * Written by the privilege task and read by setupAddButton, which adds nothing while this is
     * false.
     */
    private boolean hasPrivilege = false;
    /**
     * Reset to false at the start of each refreshData and set true only after items load
     * successfully. The privilege task reads it to know whether it must add the button itself.
     */
    private boolean homepageLoaded = false;

    private ImageWorker imageWorker;
    private ImageWorker headImageWorker;

    private TextView noDataView;

    /**
     * Last scroll view height the pre-draw listener acted on. showTabbedContent resets it to 0 to
     * force one recomputation of the minimum height.
     */
    private int scrollViewHeight = 0;
    /**
     * Registered by the tabbed layout and removed by the empty and single layouts, so it is
     * non-null only while tabs are shown.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Number of items last laid out; the pre-draw listener only grows the page while this is above
     * 1.
     */
    private int tabCount = 0;

    /**
     * 0 means not yet computed; applyTitleStyle fills it once and reuses it afterwards.
     */
    int titleWidth = 0; // 标题栏文字长度

    /**
     * Listener for the in-content bar, tabBar; it pushes its scroll offset and selection into the
     * floating copy, tabBar2.
     */
    private TabScrollBar.TabScrollCallback tabScrollListener = new TabScrollBar.TabScrollCallback() {
        @Override
        public void onScrolled(int l, int t) {
            // 同步另一个Tab的滚动位置
            tabBar2.scrollTo(l, t);
        }

        @Override
        public void onTabSelected(int tab) {
            // The tab index doubles as the webItems index, because both bars get their titles from
            // webItems in the same order.
            showItem(webItems.get(tab));
            // 同步另一个Tab的选中状态
            tabBar2.selectTab(tab, false);
        };

        @Override
        public void onEdgeChanged(boolean startVisible, boolean endVisible) {
            // Edges are tracked only while this bar is visible. A shade image appears at whichever
            // end still hides tabs, and the visibility checks skip setVisibility calls that would
            // change nothing.
            if (tabBar.getVisibility() == View.VISIBLE) {
                if (startVisible) {
                    if (tabShade.getVisibility() != View.INVISIBLE) {
                        tabShade.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tabShade.getVisibility() != View.VISIBLE) {
                        tabShade.setVisibility(View.VISIBLE);
                    }
                }
                if (endVisible) {
                    if (tabShadeHead.getVisibility() != View.INVISIBLE) {
                        tabShadeHead.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tabShadeHead.getVisibility() != View.VISIBLE) {
                        tabShadeHead.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Listener for the floating bar. It mirrors tabScrollListener, but selects on tabBar with the
     * animation flag set to true.
     */
    private TabScrollBar.TabScrollCallback tabScrollListener2 = new TabScrollBar.TabScrollCallback() {
        @Override
        public void onTabSelected(int tab) {
            // 恢复ScrollView的滚动位置
            scrollView.restoreScroll();
            // The scroll view's position is restored before the selected item's content replaces
            // the old one.
            showItem(webItems.get(tab));
            // 同步另一个Tab的选中状态
            tabBar.selectTab(tab, true);
        }

        @Override
        public void onScrolled(int l, int t) {
            // 同步另一个Tab的滚动位置
            tabBar.scrollTo(l, t);
        }

        @Override
        public void onEdgeChanged(boolean startVisible, boolean endVisible) {
            // Same edge handling as in tabScrollListener, applied to the floating bar's own two
            // shades.
            if (tabBar2.getVisibility() == View.VISIBLE) {
                if (startVisible) {
                    if (tabShade2.getVisibility() != View.INVISIBLE) {
                        tabShade2.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tabShade2.getVisibility() != View.VISIBLE) {
                        tabShade2.setVisibility(View.VISIBLE);
                    }
                }
                if (endVisible) {
                    if (tabShadeHead2.getVisibility() != View.INVISIBLE) {
                        tabShadeHead2.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tabShadeHead2.getVisibility() != View.VISIBLE) {
                        tabShadeHead2.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    };

    /**
     * True while the floating tab row sits at its negative margin. onRefresh2 and hideFloatingView
     * check it, so each transition changes the layout params only once.
     */
    private boolean tabsAtTop = true;
    /**
     * Computed lazily by resetTabMargin; 0 means not computed yet.
     */
    private int tabTopMargin = 0;

    @Override
    protected String getLoggingTag() {
        return "HomepageMainActivity";
    }

    @Override
    public void onTitleShown() {
        // Admin users get an extra privilege text button on the right of the title bar; everyone
        // else gets only the back and image buttons.
        if (isAdminUser()) {
            titleBar3 = TitleBarHelper.create(this, this,
                    this, this, R.string.title_null,
                    this,
                    // 左标示符
                    ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.LEFT_MARKER,
                    // 右标示符
                    ImageButton.class, R.drawable.forward,
                    TextView.class, R.string.privilege);
        } else {
            titleBar3 = TitleBarHelper.create(this, this,
                    this, this, R.string.title_null,
                    this,
                    // 左标示符
                    ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.LEFT_MARKER,
                    // 右标示符
                    ImageButton.class, R.drawable.forward
            );
        }
        // The centre title is a formatted string filled in with the roster domain type.
        titleBar3.setCenterTextValue(getString(R.string.company_homepage, RosterService.getDomainType()));
        titleBar3.hideBottomLine();

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_homepage_main;
    }

    @Override
    public void onContentViewAttach(View container) {
        noDataView = (TextView) container.findViewById(R.id.no_data);

        companyNameView = (TextView) container.findViewById(R.id.tv_company_name);
        companyNameIcon = (ImageView) container.findViewById(R.id.iv_company_name);
        companyNameLayout = container.findViewById(R.id.company_name);

        contentView2 = (ComRichTextView) container.findViewById(R.id.tv_content);
        // initView runs right after the lookup, before showItem ever sets text on this view.
        contentView2.initView();

        pictureLayout = (MutipleImageView) container.findViewById(R.id.fpl_picture_layout);

        scrollView = (FloatingScrollView) container.findViewById(R.id.sv_content);

        companyNameView2 = (TextView) container.findViewById(R.id.tv_company_name_2);
        companyNameIcon2 = (ImageView) container.findViewById(R.id.iv_company_name_2);
        companyNameLayout2 = container.findViewById(R.id.company_name_2);

        tabBar = (TabScrollBar) container.findViewById(R.id.tab_bar);
        tabBar2 = (TabScrollBar) container.findViewById(R.id.tab_bar_2);
        tabLayout = container.findViewById(R.id.tab);
        tabLayout2 = container.findViewById(R.id.tab_2);
        tabShade = (ImageView) container.findViewById(R.id.tab_shade);
        tabShade2 = (ImageView) container.findViewById(R.id.tab_shade_2);
        tabShadeHead = (ImageView) container.findViewById(R.id.tab_shade_head);
        tabShadeHead2 = (ImageView) container.findViewById(R.id.tab_shade_head_2);

        tabOnlyTitle = (TextView) container.findViewById(R.id.tv_tab_only);
        tabOnlyLayout = container.findViewById(R.id.tab_only);

        tabBottomLine = container.findViewById(R.id.tab_bottom_line);
        tabBottomLine2 = container.findViewById(R.id.tab_bottom_line2);

        rootScroll = (LinearLayout) container.findViewById(R.id.root_scroll);

        // Must run after pictureLayout has been found, because initImageWorkers hands both workers
        // to it.
        initImageWorkers();

    }

    /**
     * Creates each worker at most once, with no loading bitmap and no default images. It then
     * gives pictureLayout the head worker and the content worker, in that order.
     */
    private void initImageWorkers() {

        // 内容图片
        if (imageWorker == null) {
            imageWorker = new ImageWorker2(this, 1).imageFetcher;
            imageWorker.setLoadingBitmap((Bitmap) null);
            imageWorker.setUseDefaultImages(false);
        }

        // 头像
        if (headImageWorker == null) {
            headImageWorker = new ImageWorker2(this, false).imageFetcher;
            headImageWorker.setLoadingBitmap((Bitmap) null);
            headImageWorker.setUseDefaultImages(false);
        }

        // 附件图片设置
        pictureLayout.setImageWorkers(headImageWorker, imageWorker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Workers run while the activity is resumed and are paused in onPause. The null checks
        // guard the case where they were never created.
        if (headImageWorker != null) {
            headImageWorker.setPaused(false);
        }
        if (imageWorker != null) {
            imageWorker.setPaused(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (headImageWorker != null) {
            headImageWorker.setPaused(true);
        }
        if (imageWorker != null) {
            imageWorker.setPaused(true);
        }
    }

    /**
     * Puts the screen into a loading state, then starts both background tasks at once; they may
     * complete in either order.
     */
    @Override
    protected void refreshData() {
        // 1.显示加载界面
        showLoadingView();
        // 2.什么控件都不显示
        hideAllViews();
        // Cleared before the tasks start, so the privilege task cannot add the button for items
        // that are still loading.
        homepageLoaded = false;
        // 3.开始加载权限
        loadPrivilege();
        // 4.开始加载主页数据
        loadHomepage();
    }

    /**
     * 获取主页内容
     */
    private void loadHomepage() {
        // loadItems is called from doInBackground, and its result reaches handleResult through
        // onPostExecute.
        new BackgroundTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadItems(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((CallbackResult<WebItemVo>) result);
            }

            protected CallbackResult<WebItemVo> loadItems(Object... params) {
                return HomepageService.loadHomepageItems();
            }

            protected void handleResult(CallbackResult<WebItemVo> result) {

                // Drops the result if the activity is closing, so the views of a finished activity
                // are never touched.
                if (HomepageMainActivity.this.isFinishing() || HomepageMainActivity.this.isActivityDestroyed()) {
                    return;
                }

                showRefreshView();

                // On a null or error result, webItems keeps its previous value and homepageLoaded
                // stays false, so the privilege task will not add the button either.
                if (result == null || result.isError) {
                    setProgressVisible(true);
                    return;
                }

                // dataList becomes the shared list that every tab index, and the edit screen, use.
                webItems = result.dataList;

                refreshContent();

                // This runs after refreshContent, which had no button to label yet. setupAddButton
                // picks the label itself. If the privilege task has not finished yet, it adds the
                // button when it does.
                homepageLoaded = true;
                setupAddButton();
            }

        }.execute(new Object[0]);
    }

    private void loadPrivilege() {

        // Only the homepage-management privilege is checked here.
        final PrivilegeType privilegeType = PrivilegeType.PRVLG_MNG_HOMEPAGE;
        new BackgroundTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return checkPrivilege(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handlePrivilege((Boolean) result);
            }

            protected Boolean checkPrivilege(Object[] params) {
                // Any exception from the checker is printed and counts as no privilege.
                Boolean hasPrivilege = false;
                try {
                    hasPrivilege = PrivilegeChecker.hasPrivilege(privilegeType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasPrivilege;
            }

            protected void handlePrivilege(Boolean hasPrivilege) {
                HomepageMainActivity.this.hasPrivilege = hasPrivilege;
                // Example orders. If the privilege result arrives first, nothing happens here and
                // handleResult adds the button later. If the items arrive first, handleResult's
                // setupAddButton does nothing because hasPrivilege is still false, and this branch
                // adds the button instead.
                if (homepageLoaded && addButton == null && !HomepageMainActivity.this.isFinishing()
                        && !HomepageMainActivity.this.isActivityDestroyed()) {
                    setupAddButton();
                }
            }

        }.execute(new Object[0]);

    }

    /**
     * 获取标题栏的高度
     * 
     * @return 标题栏的高度
     */
    private int getTitleHeight() {
        // 0 doubles as "not yet computed". For example, a 1920 px tall display gives (int)(1920 ×
        // 0.176) = 337 px, which every later call reuses.
        if (cachedTitleHeight == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            cachedTitleHeight = (int) (dm.heightPixels * 0.176F);
        }
        return cachedTitleHeight;
    }

    /**
     * 什么控件都不显示
     */
    private void hideAllViews() {
        // 1.隐藏没数据控件
        noDataView.setVisibility(View.GONE);
        // 2.隐藏标题1
        companyNameLayout.setVisibility(View.GONE);
        // 3.隐藏内容部分
        scrollView.setVisibility(View.GONE);
        // 4.隐藏有tab标题2
        tabLayout2.setVisibility(View.GONE);
        // 5.隐藏tab底部分割线
        tabBottomLine2.setVisibility(View.GONE);
    }

    /**
     * Inflates the bottom bar, full width and floating_bottom_bar_height tall, and hands it to
     * addViewOnBottom. Without the privilege nothing is added and addButton stays null, which
     * turns setAddButtonText into a no-op.
     */
    private void setupAddButton() {
        if (hasPrivilege) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.floating_bottom_bar_height));

            View addLayout = View.inflate(this, R.layout.view_homepage_bottom, null);
            addButton = (TextView) addLayout.findViewById(R.id.add_content);
            addButton.setOnClickListener(this);
            addViewOnBottom(addLayout, lp);

            // The label follows the loaded data: one or more items gives the modify text, none
            // gives the add text.
            if (webItems != null && webItems.size() >= 1) {
                // 修改按钮
                setAddButtonText(false);

            } else {
                // 添加按钮
                setAddButtonText(true);
            }

        }
    }

    /**
     * 根据主页数据，更新内容区，包括标签和内容
     */
    private void refreshContent() {
        // 刷新内容
        if (webItems == null || webItems.size() < 1) {
            // Three cases by item count. None or null shows the empty header, exactly one shows a
            // single titled item, and two or more show the tab bars. tabCount records the case for
            // the pre-draw listener.
            tabCount = 0;
            showEmptyContent();

            // 添加按钮
            setAddButtonText(true); // 添加按钮
        } else {
            if (webItems.size() == 1) {
                tabCount = 1;
                showSingleContent();

                setAddButtonText(false); // 修改按钮

            } else {
                tabCount = webItems.size();
                // 显示标签和内容

                showTabbedContent();

                setAddButtonText(false); // 修改按钮

            }

        }
    }

    /**
     * 设置添加按钮的文字
     * 
     * 
     * @param isEmpty
     *            如果传true，则按钮内容为“添加”，否则为“修改”
     */
    private void setAddButtonText(boolean isEmpty) {
        if (addButton != null) {
            addButton.setText(isEmpty ? R.string.homepage_add_add : R.string.homepage_modify); // 添加或修改按钮
        }
    }

    /**
     * Shows only the first header, with its icon sized to the title height, plus the no-data text.
     * The content card and the floating tabs are hidden.
     */
    private void showEmptyContent() { // 显示标题1
        // 显示标题1
        companyNameLayout.setVisibility(View.VISIBLE);

        // 显示标题1的图
        ViewGroup.LayoutParams lp = companyNameIcon.getLayoutParams();
        lp.height = getTitleHeight();
        companyNameIcon.setLayoutParams(lp);

        applyTitleStyle(companyNameView);

        // 显示“没有内容”标签
        noDataView.setVisibility(View.VISIBLE);
        // 隐藏内容卡片
        scrollView.setVisibility(View.GONE);
        // 隐藏悬浮tab
        tabLayout2.setVisibility(View.GONE);
        tabBottomLine2.setVisibility(View.GONE);

        // Unregisters the tabbed layout's pre-draw listener so that it stops enlarging rootScroll.
        if (preDrawListener != null) {
            scrollView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }

    }

    private void showSingleContent() { // 显示标题2
        // 隐藏标题1
        companyNameLayout.setVisibility(View.GONE);
        // 显示标题2
        companyNameLayout2.setVisibility(View.VISIBLE);

        // 显示标题2的图
        ViewGroup.LayoutParams lp = companyNameIcon2.getLayoutParams();
        lp.height = getTitleHeight();
        companyNameIcon2.setLayoutParams(lp);

        applyTitleStyle(companyNameView2);

        // 隐藏“没有内容”标签
        noDataView.setVisibility(View.GONE);
        // 显示内容卡片
        scrollView.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
        // The single layout passes false to setWorkable, while showTabbedContent passes true after
        // attaching the listener.
        scrollView.setWorkable(false);

        // 隐藏tab
        tabLayout2.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        tabBottomLine2.setVisibility(View.GONE);
        tabBottomLine.setVisibility(View.GONE);

        // A plain title row stands in for both tab bars and shows the single item's title.
        tabOnlyLayout.setVisibility(View.VISIBLE);
        WebItemVo item = webItems.get(0);
        tabOnlyTitle.setText(item.title);
        showItem(item);

        // Undoes any minimum height the tabbed layout set, so going from several items to one lets
        // the page shrink again.
        rootScroll.setMinimumHeight(0);

        if (preDrawListener != null) {
            scrollView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    private void showTabbedContent() {

        // 隐藏标题1
        companyNameLayout.setVisibility(View.GONE);
        // 显示标题2
        companyNameLayout2.setVisibility(View.VISIBLE);

        // 显示标题2的图
        ViewGroup.LayoutParams lp = companyNameIcon2.getLayoutParams();
        lp.height = getTitleHeight();
        companyNameIcon2.setLayoutParams(lp);

        applyTitleStyle(companyNameView2);

        // 隐藏“没有内容”标签
        noDataView.setVisibility(View.GONE);
        // 显示内容卡片
        scrollView.setVisibility(View.VISIBLE);
        // The floating scroll view gets the title height as its threshold. Past that point it
        // calls onRefresh2 and hideFloatingView to pin or release the floating tab copy.
        scrollView.attach(this, getTitleHeight());
        scrollView.scrollTo(0, 0); // 置顶
        scrollView.setWorkable(true);

        // 显示tab
        tabOnlyLayout.setVisibility(View.GONE);
        // Both tab rows are shown: tabLayout scrolls with the content, and tabLayout2 is the
        // floating copy that resetTabMargin and expandTabs move.
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout2.setVisibility(View.VISIBLE);

        tabBar.setScrollListener(tabScrollListener);
        // Only the in-content bar animates; the floating bar only mirrors it, with animation off.
        tabBar.setHasAnimation(true);

        tabBar2.setScrollListener(tabScrollListener2);
        tabBar2.setHasAnimation(false);

        tabBottomLine.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the line keeps its space; onRefresh2 reveals it when the
        // floating row is pinned.
        tabBottomLine2.setVisibility(View.INVISIBLE);

        List<String> titles = new ArrayList<String>();
        for (WebItemVo item : webItems) {
            titles.add(item.title);
        }
        // Both bars get identical titles in webItems order, which keeps tab indices aligned with
        // list indices.
        tabBar2.setTitles(titles);
        tabBar.setTitles(titles);
        showItem(webItems.get(0));

        // Forces the listener below to recompute on the next frame, even if the height matches an
        // earlier tabbed layout.
        scrollViewHeight = 0;
        if (preDrawListener == null) {
            // Sets rootScroll's minimum height to tab height plus title height plus the visible
            // scroll view height, so the page can scroll far enough for the tabs to float even
            // when the content is short. For example, tab 150 px, title 337 px and view 1400 px
            // give 1887 px. It recalculates only when the height is positive and has changed, and
            // returning true never cancels the draw.
            scrollView.getViewTreeObserver().addOnPreDrawListener(
                    preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (tabCount > 1) {
                                int height = scrollView.getHeight();
                                if (height > 0 && scrollViewHeight != height) {
                                    scrollViewHeight = height;
                                    int tabHeight = getResources().getDimensionPixelSize(
                                            R.dimen.homepage_tab_height);
                                    rootScroll.setMinimumHeight(tabHeight + getTitleHeight()
                                            + scrollViewHeight);
                                }
                            }
                            return true;
                        }
                    });
        }

        // Each tabbed layout starts with the floating row at its negative margin and tabsAtTop set
        // to true.
        resetTabMargin();
        // Posted so the edge checks run after the new titles are laid out. Both bars' shades take
        // tabBar's state because the two bars scroll in step.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                final boolean atStart = tabBar.isScrolledToStart();
                final boolean atEnd = tabBar.isScrolledToEnd();
                tabShade2.setVisibility(atStart ? View.INVISIBLE : View.VISIBLE);
                tabShade.setVisibility(atStart ? View.INVISIBLE : View.VISIBLE);
                tabShadeHead.setVisibility(atEnd ? View.INVISIBLE : View.VISIBLE);
                tabShadeHead2.setVisibility(atEnd ? View.INVISIBLE : View.VISIBLE);
            }
        });

    }

    /**
     * Called for the first item when a layout is built and for each selected tab; it replaces the
     * text and pictures of the shared content card.
     */
    public void showItem(WebItemVo item) {// 显示内容

        contentView2.setVisibility(View.VISIBLE);
        // A null content is shown as empty text.
        contentView2.setText(item.content == null ? "" : item.content);

        List<ImJsonParser.ImPictureOrFile> atts = item.imageList;
        if (atts != null && !atts.isEmpty()) {
            pictureLayout.setVisibility(View.VISIBLE);
            // 最多显示9张图片
            if (atts.size() > 9) {
                // subList gives the first nine entries; for example, 12 images show only indices 0
                // to 8.
                pictureLayout.showPictures(imageCache, atts.subList(0, 9));
            } else {
                pictureLayout.showPictures(imageCache, atts);
            }
        } else {
            pictureLayout.setVisibility(View.GONE);
        }

    }

    public void applyTitleStyle(TextView title) {
        if (title != null) {
            // For example, a 1080 px wide screen with 40 px left and right margins gives 1000 px,
            // computed once and then reused.
            if (titleWidth == 0) {
                int titleMarginLeft = getResources().getDimensionPixelSize(
                        R.dimen.homepage_title_margin_left);
                int titleMarginRight = getResources().getDimensionPixelSize(
                        R.dimen.homepage_title_margin_right);
                titleWidth = UiUtils.getScreenSize(this).x
                        - titleMarginLeft - titleMarginRight;
            }
            // Both header variants show the session's company name, fitted to titleWidth.
            TextStyleUtils.applyStyle(title, titleWidth,
                    UserSession.getCompanyName(), 1);
        }
    }

    @Override
    public void onClick(View v) {
        // add_content is the bottom bar button created in setupAddButton.
        if (v.getId() == R.id.add_content) {
            Intent intent = new Intent(HomepageMainActivity.this, HomepageEditActivity.class);
            Bundle budle = new Bundle();
            // webItems must be an ArrayList or null here, since it is cast before going into the
            // bundle; the editor returns its result under the same key.
            budle.putParcelableArrayList(EXTRA_HOMEPAGE, (ArrayList<? extends Parcelable>) webItems);
            intent.putExtras(budle);
            startActivityForResult(intent, REQUEST_MANAGE_HOMEPAGE);

            UiUtils.applyTransition(this);
        } else if (v.getId() == R.id.view_title_right2) {
            MinePasswordCheck.openEditPrivileges(this);
        } else {
            // Any other view falls through to BaseActivity's handler.
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick() {
        showShareDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a dialog that has been opened at least once has a Weibo helper to receive the new
        // intent.
        if (shareDialog != null) {
            WeiboHelper h = shareDialog.getWeiboHelper();
            if (h != null) {
                h.handleIntent(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (headImageWorker != null) {
            headImageWorker.setPaused(false);
        }
        if (imageWorker != null) {
            imageWorker.setPaused(false);
        }

        // Only an editor result of RESULT_EDITED replaces the list; any other result leaves the
        // page as it was.
        if (REQUEST_MANAGE_HOMEPAGE == requestCode && resultCode == RESULT_EDITED) {

            if (webItems != null) {
                // The old list is emptied and dropped before the returned one takes its place.
                webItems.clear();
                webItems = null;
            }

            // For this result code, data must be non-null, because the list is read from it
            // directly.
            webItems = data.getParcelableArrayListExtra(EXTRA_HOMEPAGE);

            // refreshContent rebuilds the layout for the new count and relabels the add button if
            // one exists.
            refreshContent();

        }

        // Forwarded for every request code, so the helper can pick out its own authorization
        // result.
        if (shareDialog != null) {
            WeiboHelper h = shareDialog.getWeiboHelper();
            if (h != null) {
                h.onAuthActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Decides whether onTitleShown adds the privilege text button.
     */
    private boolean isAdminUser() {
        MoaApplication application = MoaApplication.getInstance2();
        return application.getCurrentContact().pidType == PidType.ADMIN;
    }

    private void showShareDialog() {
        // Built once and reused; the provider and the listener are attached only at creation.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, 2);
            shareDialog.setShareProvider(new ShareDialog.ShareDataProvider() {
                @Override
                public boolean isHandledByHost(ShareDialog.ShareType type) {
                    // Returning false for every share type leaves each one to the dialog itself.
                    return false;
                }

                @Override
                public ShareDialog.ShareParams buildShareParams(ShareDialog.ShareType type) {
                    ShareDialog.ShareParams params = new ShareDialog.ShareParams(HomepageMainActivity.this);
                    params.title = UserSession.getCompanyName();
                    params.url = buildShareUrl();
                    return params;
                }
            });
            shareDialog.setShareListener(new ShareDialog.ShareListener() {
                @Override
                public void onShare(ShareDialog.ShareType type) {
                    // Only the copy action gets feedback here, in the form of a toast.
                    if (type == ShareDialog.ShareType.COPY) {
                        showToast(R.string.copyed);
                    }

                }
            });
        }

        shareDialog.show();
    }

    @Override
    public void onRefresh2() {
        // Pins the floating tab row once. It first copies tabBar's horizontal offset so both bars
        // show the same tabs, then shows the bottom line and clears the negative margin.
        if (tabsAtTop) {
            tabBar2.scrollTo(tabBar.getScrollX(), 0);
            tabBottomLine2.setVisibility(View.VISIBLE);
            expandTabs();
        }
    }

    @Override
    public void hideFloatingView() {
        // Reverse of onRefresh2, run only while the row is pinned: it syncs the offset, hides the
        // line and restores the negative margin.
        if (!tabsAtTop) {
            tabBar2.scrollTo(tabBar.getScrollX(), 0);
            tabBottomLine2.setVisibility(View.INVISIBLE);
            resetTabMargin();
        }
    }

    private void resetTabMargin() {
        tabsAtTop = true;
        if (tabTopMargin == 0) {
            // 60 dp converted to pixels and negated; the value is stored so that later calls skip
            // the conversion.
            tabTopMargin = -DensityUtils.dpToPx(this, 60.0F);
        }
        // tabLayout2 must sit in a RelativeLayout, because its params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLayout2.getLayoutParams();
        lp.setMargins(0, tabTopMargin, 0, 0);
        tabLayout2.setLayoutParams(lp);
    }

    private void expandTabs() {
        // A zero top margin puts the floating row back at its normal position.
        tabsAtTop = false;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLayout2.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        tabLayout2.setLayoutParams(lp);
    }

    private String buildShareUrl() {
        // Joins a fixed prefix, the session's did and a trailing slash; a did of "abc" yields the
        // prefix followed by "abc/".
        StringBuilder url = new StringBuilder();
        url.append("https://t.homepage.example/");
        url.append(UserSession.getDid());
        url.append("/");
        return url.toString();
    }

}
