/*
 * Adds a filter bar to a local-and-network list screen and turns taps on it into filter changes.
 * On resume, setupFilterBar builds the bar's faces from the subclass's getFilterItems list, keyed
 * by itemId, and sets each face's first text. The bar then calls back onLoad to fill a drop-down
 * and onItemSelected when an option is picked; onItemSelected updates the face text and hands the
 * change to onFilterChanged. For member-type items, picking the member option runs getPermission
 * on a single-thread executor and opens a chooser on the UI thread. The chosen contact comes back
 * through onNewIntent into handleChooseResult and onContactChosen, while selectedContact,
 * pendingFilterItem and the per-item first-visit map carry state between these calls.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseLandActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 普通本地网络列表, 增加网络筛选控制条
 *
 * @param <T>
 * @see FilterBar
 */
public abstract class BaseListLNFilterBarActivity<T> extends BaseListTemplateLocalAndNetActivity<T> implements
        FilterBar.OnItemSelectListener, FilterBar.OnSectionBinder, FilterBar.OnCheckListener {


    public final static String TAG = BaseListLNFilterBarActivity.class.getSimpleName();
    /**
     * 控制filterbar区域显示
     **/
    protected LinearLayout contentLayout;
    /**
     * 过滤条件 顶部list
     **/
    protected List<FilterItem> filterItems;
    /**
     * Single-thread executor created in preInit and shut down in onDestroy;
     * loadPermissionAndChoose runs permission loading on it, so loads happen one at a time off the
     * UI thread.
     */
    protected ExecutorService executor;
    /**
     * Inflated anew on each onResume2 and filled by setupFilterBar; reads made before the first
     * onResume2 see null.
     */
    private FilterBar filterBar;

    /**
     * 当前选中的user
     **/
    protected Contact selectedContact;
    /**
     * Title and subtitle views of the itemType 2 section face, captured while building the bar and
     * repointed by the show/hide decorator; updateSectionText writes to whichever views were
     * captured last.
     */
    private TextView titleView;
    private TextView subTextView;
    /**
     * 当前单选的filteritem
     **/
    private FilterItem pendingFilterItem;

    /**
     * Maps an item id to whether its next drop-down open counts as a first visit; isFirstVisit
     * stores only false, so an id counts as first only while it is absent, and resetSections
     * clears the map.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    /**
     * One face of the filter bar. position picks where it goes (0 section, 1 and 2 left and right,
     * 3 search), itemType picks its handling (1 member filter, 2 two-line section, 3 custom search
     * view), and itemId is the key the bar passes back in callbacks.
     */
    public static class FilterItem<T> {
        public int position;
        /**
         * 初始化需要默认选中的索引
         **/
        public int selectedIndex = 0;
        /**
         * 顶部条目ID
         **/
        public int itemId;
        /**
         * 条目显示类型
         **/
        public int itemType;
        /**
         * 显示文本
         **/
        public List<T> values;
        /**
         * 省略号指定
         **/
        public TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        /**
         * 默认显示文本
         **/
        public String defaultText;
        /**
         * 选联系人显示
         **/
        public boolean includeSelf = false;

        // The same item as the other filter screens describe it. The screens built on
        // BaseScrollNetFilterBarActivity read these names; FilterBarFactory fills both sets.

        /** The options (values on this screen). */
        public List<T> options;
        /** The options as some list screens keep them. */
        public List<T> choices;
        public List<T> items;
        /** The face's title (defaultText on this screen). */
        public String title;
        /** The face key (itemId on this screen). */
        public int menuId;
        public int filterId;
        public int id;
        /** 0 a drop-down menu, 3 a search item (selectionMode as FilterBarFactory sets it). */
        public int type;
        public int selectionMode;
        /** 1 linked to the member chooser, 2 a section, 3 a custom face (displayMode in FilterBarFactory). */
        public int mode;
        public int displayMode;
        /** The options hold the current user right after "all" (includeSelf on this screen). */
        public boolean needDivider;
        public boolean selectAll;
        /** The option chosen first (selectedIndex on this screen). */
        public int defaultIndex;
        public int defaultSelection;
        public int checkedIndex;
        /** The member option chosen: 0 all, 1 self, 2 another member. */
        public int currentSelection;
        public int selection;
        public int userMode;
        /** The kind of filter, as the screen that made it numbers them. */
        public int filterType;
        public int style;
        public int code;
        /** false: the face can not be opened. */
        public boolean enabled = true;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Creates the executor only if none exists yet, so repeated preInit calls keep a single
        // worker thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts the executor down and drops it; tasks already queued still run, and a later
        // loadPermissionAndChoose finds null and only logs an error.
        if (executor != null && executor.isShutdown() == false) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时交给筛选条处理
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            if (filterBar != null) {
                filterBar.dismissIfTouchOutside(ev);
            }
        }
        // The event is always passed on, so dismissing the popup never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Each call inflates a new FilterBar and fills it; the floating path lets setupFloatingBar
        // place it, and the plain path wraps it in a vertical LinearLayout added to the content
        // frame.
        filterBar = (FilterBar) inflateView(R.layout.widget_filterbar, getContentContainer(), false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setupFilterBar();

        if (isFloatingBar()) {
            // 如果是悬浮样式
            setupFloatingBar();

        } else { // 不是悬浮的处理

            // With a right width set, nothing is added here; onTitleShown moves the bar into the
            // title bar's right slot instead.
            if (getTitleRightWidth() > 0) {

            } else {
                contentLayout = new LinearLayout(this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                // The bar gets match-parent width and wrap-content height inside the wrapper, and
                // the wrapper is added with the frame parameters built above.
                filterBar.setLayoutParams(params1);
                contentLayout.addView(filterBar);
                addViewOnFrame(contentLayout, params);
            }
        }
    }

    /**
     * 是否设置filterBar悬浮到上面
     *
     * @return true:FilterBar 悬浮顶部 ， false： filterbar 跟在头部下面
     */
    protected boolean isFloatingBar() {
        // Subclasses return true to take the floating path in onResume2, where setupFloatingBar
        // must place the bar.
        return false;
    }

    /**
     * Called by onResume2 only when isFloatingBar is true, after setupFilterBar has filled the
     * bar; empty here.
     */
    public void setupFloatingBar() {

    }

    /** Whether the user may create an item from this list. */
    protected boolean canCreate() {
        return true;
    }

    protected int getTitleRightWidth() {
        // A value above zero moves the bar into the title bar at that width and stops onResume2
        // from adding it under the title.
        return 0;
    }

    /**
     * 设置了右侧宽度时返回 false
     */
    public boolean isDefaultTitleRight() {
        final int rightWidth = getTitleRightWidth();
        // A width of zero or less keeps the default right item, e.g. 0 gives true and 120 gives
        // false.
        return rightWidth <= 0;
    }

    /** Once the title bar exists, a set right width puts the filter bar into its right slot. */
    @Override
    public void onTitleShown() {
        super.onTitleShown();

        final int rightWidth = getTitleRightWidth();
        // Needs both a positive width and an existing title bar; the decorator rewrites the bar's
        // layout width to getTitleRightWidth when it is applied.
        if (rightWidth > 0 && titleBar != null) {
            titleBar.replaceItem(R.id.view_title_right, getFilterBar(), new TitleBar.ViewDecorator() {

                @Override
                public void decorate(View view) {
                    android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = getTitleRightWidth();
                    view.setLayoutParams(params);
                }
            });
        } else if (!canCreate() && titleBar != null) {
            // The first right item is the create (add) button; hidden where creating is not allowed.
            titleBar.hideRightItem(0);
        }
    }

    /**
     * 设置过滤条件
     **/
    protected void setupFilterBar() {
        // Re-reads the subclass's list on each setup; null becomes an empty list so the loop below
        // always has a list to walk.
        filterItems = getFilterItems();
        if (filterItems == null) {
            filterItems = new ArrayList<FilterItem>();
        }
        filterBar.setBackgroundColor(0xfffafafa);
        filterBar.setLeftBtnShow(true);
        // 基本设置
        filterBar.clearFaces();
        filterBar.clearFaces();

        for (FilterItem item : filterItems) {
            // 设置 section
            if (item.position == 0) {
                // itemType 2 uses the two-line section layout; its title and subtitle views are
                // captured and filled from selectedIndex only when the item has values, since
                // updateSectionText indexes into them.
                if (item.itemType == 2) {
                    filterBar.addSingleFace(R.layout.my_filterbar_view_section2, this, item.itemId);
                    TextView tvSectionName = (TextView) filterBar.findViewById(R.id.tv_section_name);
                    if (CollectionUtils.isNotEmpty(item.values)) {
                        titleView = (TextView) filterBar.findViewById(R.id.tv_section_name);
                        subTextView = (TextView) filterBar.findViewById(R.id.tv_section_sub_text);
                        updateSectionText(item.selectedIndex, item, subTextView, titleView);
                    }
                } else {
                    // Other position-0 items get a plain face with this activity as its binder.
                    filterBar.addSingleFace(this, item.itemId);
                }

            } else if (item.position == 1) {
                // 1 2 为左右条目
                bindItem(filterBar, item);

            } else if (item.position == 2) {
                bindItem(filterBar, item);

            } else if (item.position == 3) {// 3 为搜索条目
                // itemType 3 gets the custom search view with the subclass's click listener under
                // the key Integer.MAX_VALUE; any other search item is left to bindSearchItem.
                if (item.itemType == 3) {

                    View view = inflateView(R.layout.view_custm_search, null, false);
                    filterBar.addCustomFace(view, getSearchClickListener(), Integer.MAX_VALUE);
                } else {
                    bindSearchItem(filterBar, item);

                }
            }

            // Sets the first text of every face except position 2. With values, defaultText is
            // used only while selectedIndex is 0, otherwise the value at selectedIndex, e.g.
            // values [All, Open, Closed] with selectedIndex 2 shows Closed; without values,
            // defaultText is shown if set.
            if (item.position != 2) {
                List<?> c = item.values;
                if (CollectionUtils.isNotEmpty(c)) {
                    if (!TextUtils.isEmpty(item.defaultText) && item.selectedIndex == 0) {
                        filterBar.setSectionText(item.defaultText, item.itemId);

                    } else {
                        filterBar.setSectionText(c.get(item.selectedIndex).toString(), item.itemId);
                    }
                } else if (!TextUtils.isEmpty(item.defaultText)) {
                    filterBar.setSectionText(item.defaultText, item.itemId);
                }
            }

            if (item != null) {
                // Applies the item's truncation mode, END unless the item sets another.
                filterBar.setEllipsize(item.ellipsize, item.itemId);
            }
        }

        // 设置顶部装饰
        filterBar.setDecorator(new FilterBar.ItemDecorator() {

            // The map-based show and hide callbacks do nothing and return false; only the
            // index-based pair below restyles faces.
            @Override
            public boolean onHide(View[] preItem, View[] filterBarButtons, Map<Integer, Set<Integer>> selected, int itemId) {
                return false;
            }

            @Override
            public boolean onHide(View[] views, View[] buttons, int index, int itemId) {
                // On closing, a one-view itemType 2 face gets the filter_show icon and its resting
                // text colours back, and the captured title and subtitle fields are repointed at
                // that view.
                FilterItem item = findFilterItem(itemId);
                if (views != null && views.length == 1 && item.itemType == 2) {
                    subTextView = (TextView) views[0].findViewById(R.id.tv_section_sub_text);
                    titleView = (TextView) views[0].findViewById(R.id.tv_section_name);
                    ImageView iv = (ImageView) views[0].findViewById(R.id.iv);
                    int dismiss = R.drawable.filter_show;
                    updateSectionStyle(subTextView, titleView, iv, dismiss, "#666666", "#333333");
                }
                return false;
            }

            @Override
            public boolean onShow(View[] views, View[] buttons, Map<Integer, Set<Integer>> selected, int itemId) {
                return false;
            }

            @Override
            public boolean onShow(View[] views, View[] buttons, int index, int itemId) {
                // On opening, the same face gets the filter_dismiss icon and the #ff5000 colour on
                // both lines.
                FilterItem item = findFilterItem(itemId);
                if (views != null && views.length == 1 && item.itemType == 2) {
                    subTextView = (TextView) views[0].findViewById(R.id.tv_section_sub_text);
                    titleView = (TextView) views[0].findViewById(R.id.tv_section_name);
                    ImageView iv = (ImageView) views[0].findViewById(R.id.iv);
                    int dismiss = R.drawable.filter_dismiss;
                    updateSectionStyle(subTextView, titleView, iv, dismiss, "#ff5000", "#ff5000");
                }

                return false;
            }
        });
        // This activity serves as the bar's single-select decorator and selection listener, so
        // option rows and picks come back to the methods below.
        filterBar.setSingleSelectItemDecorator(this);

        filterBar.setOnSingleItemSelectListener(this);

        filterBar.setCheckController(new FilterBar.CheckController());
    }

    /**
     * 顶部左侧或者右侧的按钮进行绑定
     *
     * @param filterBar2
     * @param item
     */
    protected void bindItem(FilterBar filterBar2, FilterItem item) {
    }

    /**
     * 绑定最后一个search按钮
     *
     * @param filterBar2
     * @param item
     */
    protected void bindSearchItem(FilterBar filterBar2, FilterItem item) {
    }

    /**
     * section 样式
     */
    protected void updateSectionStyle(TextView subTextView, TextView titleTextView, ImageView iv, int dismiss,
            String subTextViewColor,
            String titleTextColor) {
        // Each view is optional and a null one is skipped; the colours are parsed from #RRGGBB
        // strings.
        if (iv != null) {
            iv.setImageResource(dismiss);
        }

        if (subTextView != null) {
            subTextView.setTextColor(Color.parseColor(subTextViewColor));
        }

        if (titleTextView != null) {
            titleTextView.setTextColor(Color.parseColor(titleTextColor));
        }

    }

    // 是否第一次点击该条目
    private boolean isFirstVisit(int itemId) {
        // The first lookup of an id records false and reports true; every later lookup returns
        // that stored false until resetSections clears the map.
        Boolean bln = checkedStates.get(itemId);
        if (bln == null) {
            checkedStates.put(itemId, false);
            return true;
        }
        return bln;
    }

    protected void resetSections() {
        // Clearing the map makes the next open of each drop-down preselect the item's
        // selectedIndex again.
        checkedStates.clear();

        // Reads a fresh list from getFilterItems, not the filterItems field. itemType 2 items go
        // back to their first value; others show defaultText, or else their first value.
        List<BaseListLNFilterBarActivity.FilterItem> items = getFilterItems();
        for (BaseListLNFilterBarActivity.FilterItem item : items) {
            if (item.itemType == 2) {
                // 将section2类型的第一条设置为当前section的显示内容
                updateSectionText(0, item, subTextView, titleView);
            } else {
                if (!TextUtils.isEmpty(item.defaultText)) {
                    filterBar.setSectionText(item.defaultText, item.itemId);
                } else {
                    if (CollectionUtils.isNotEmpty(item.values)) {
                        filterBar.setSectionText(item.values.get(0).toString(), item.itemId);
                    }
                }
            }
        }
    }

    /**
     * 获取搜索项的点击监听方法
     *
     * @return
     */
    public View.OnClickListener getSearchClickListener() {
        return null;
    }

    @Override
    public void onLoad(FilterBar.ChoiceCallback cb, int position) {
        // The position argument is looked up as an item id. Member items (itemType 1) get options
        // rebuilt with the chosen contact's name; other items get their values, preselecting
        // selectedIndex on the first open and passing -1 after that.
        FilterItem item = findFilterItem(position);
        if (item != null) {
            if (item.itemType == 1) {
                if (item.values == null) {
                    item.values = new ArrayList();
                }

                List tempItems = new ArrayList();
                for (int i = 0; i < item.values.size(); ++i) {
                    // The member option is at index 2 when includeSelf puts the current user at 1,
                    // else at index 1. It gets the contact's name appended unless that contact is
                    // the current user under includeSelf, e.g. [All, Me, Member] with includeSelf
                    // and contact N chosen becomes [All, Me, Member(N)].
                    if (i == (item.includeSelf ? 2 : 1)) { //联系人选项
                        if (this.selectedContact != null) {
                            if (item.includeSelf && !this.selectedContact.equals(ApplicationUtils.getCurrentContact())) {
                                tempItems.add(item.values.get(i) + "(" + this.selectedContact.name + ")");
                            } else if (!item.includeSelf) {
                                tempItems.add(item.values.get(i) + "(" + this.selectedContact.name + ")");
                            } else {
                                tempItems.add(item.values.get(i));
                            }
                        } else {
                            tempItems.add(item.values.get(i));
                        }
                    } else {
                        tempItems.add(item.values.get(i));
                    }
                }

                // The checked option follows selectedContact: none gives 0, the current user gives
                // 1 under includeSelf, and any other contact gives the member index (2 with
                // includeSelf, 1 without).
                if (item.includeSelf) {
                    if (this.selectedContact == null) {
                        cb.setOptions(tempItems, 0, position);
                    } else if (this.selectedContact.equals(ApplicationUtils.getCurrentContact())) {
                        cb.setOptions(tempItems, 1, position);
                    } else {
                        cb.setOptions(tempItems, 2, position);
                    }
                } else {
                    if (this.selectedContact == null) {
                        cb.setOptions(tempItems, 0, position);
                    } else {
                        cb.setOptions(tempItems, 1, position);
                    }
                }

            } else {
                if (isFirstVisit(position)) {
                    cb.setOptions(item.values, item.selectedIndex, position);
                } else {
                    cb.setOptions(item.values, -1, position);
                }

            }
        }
    }

    @Override
    public void retry(FilterBar.ChoiceCallback cb, int position) {

    }

    @Override
    public void onReload(FilterBar.ChoiceCallback cb, int position) {

    }

    @Override
    public boolean decorateItem(ImageView checkView, int item, int userCount, int itemId) {
        boolean ret = false;
        FilterItem filterItem = findFilterItem(itemId);
        // Handles only the member option row of a member item: it shows the check image when
        // userCount equals that row's index and the arrow image otherwise, and returns true; every
        // other row returns false.
        if (filterItem.itemType == 1
                && item == (filterItem.includeSelf ? 2 : 1)) {
            ret = true;
            if (userCount == (filterItem.includeSelf ? 2 : 1)) {
                checkView.setImageResource(R.drawable.list_item_check);
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setImageResource(R.drawable.contents_arrow);
                checkView.setVisibility(View.VISIBLE);
            }
        }
        return ret;
    }

    @Override
    public int onItemSelected(int index, int itemId) {
        int i = 0;
        FilterItem item = findFilterItem(itemId);
        if (item != null) {
            // On a member item, the member option stores the item in pendingFilterItem, starts the
            // chooser and returns 0 at once, leaving the face text to handleChooseResult; the self
            // option sets the current user and any other option clears selectedContact.
            if (item.itemType == 1) {
                if (item.includeSelf) {
                    if (index == 2) {
                        //选择联系人
                        pendingFilterItem = item;
                        loadPermissionAndChoose();
                        return 0;
                    } else if (index == 1) {//选择自己
                        selectedContact = ApplicationUtils.getCurrentContact();
                    } else {
                        selectedContact = null;
                    }
                } else {
                    if (index == 1) {
                        //选择联系人
                        pendingFilterItem = item;
                        loadPermissionAndChoose();
                        return 0;
                    } else {
                        selectedContact = null;
                    }
                }
            }
            // resolveIndex lets a subclass take over: any result other than -1 is returned as is,
            // with no text update and no onFilterChanged. With the default -1, the face text is
            // updated, onFilterChanged runs and 0 is returned.
            i = resolveIndex(item, index);
            if (i == -1) {
                List<?> c = item.values;
                if (item.itemType == 2) {
                    // 更新section2类型的显示内容
                    updateSectionText(index, item, subTextView, titleView);
                } else {
                    if (index == 0 && !TextUtils.isEmpty(item.defaultText)) {
                        filterBar.setSectionText(item.defaultText, itemId);
                    } else {
                        // The index wraps by the value count, e.g. index 4 over 3 values shows the
                        // value at 1; index 0 shows defaultText instead when it is set.
                        filterBar.setSectionText(c.get(index % c.size()).toString(), itemId);
                    }
                }
                onFilterChanged(item, index);
                i = 0;
            }
        }
        return i;
    }

    protected void updateSectionText(int valueIndex, FilterItem item, TextView subText, TextView titleText) {
        // item.values must hold at least one entry, since the index is taken modulo its size.
        String tempText = item.values.get(valueIndex % item.values.size()).toString();
        if (valueIndex == 0) {
            //默认不选. 将副标题隐藏。让主标题显示筛选条名称
            if (subText != null) {
                subText.setVisibility(View.GONE);
            }
            if (titleText != null) {
                if (!TextUtils.isEmpty(item.defaultText)) {
                    titleText.setText(item.defaultText);
                } else {
                    titleText.setText(tempText);
                }

            }
        } else {
            if (tempText != null) {
                // A non-zero pick is split on single spaces and shown only when it yields exactly
                // two parts, the first as subtitle and the second as title, e.g. North Area gives
                // subtitle North and title Area; any other value leaves both views unchanged.
                String texts[] = tempText.split(" ");
                if (texts != null && texts.length == 2) {
                    if (subText != null) {
                        subText.setText(texts[0]);
                        subText.setVisibility(View.VISIBLE);
                    }

                    if (titleText != null) {
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(texts[1]);
                    }
                }
            }
        }
    }

    public int resolveIndex(FilterItem item, int index) {
        // Subclasses return any value other than -1 to handle a pick themselves; -1 keeps the
        // default handling in onItemSelected.
        return -1;
    }

    /**
     * Called after a pick has updated the face text, with the picked index; member option picks do
     * not reach it.
     */
    public abstract void onFilterChanged(FilterItem item, int index);

    //子类重载, 哪些东西只有子类清楚
    protected LegWorkPermission getPermission() {
        // Called on the executor thread by loadPermissionAndChoose; null, or a result with no
        // group ids and no contact ids, brings the no-permission toast.
        return null;
    }

    /**
     * 是否使用 CommonChooseLandActivity 选择联系人
     *
     * @return
     */
    protected boolean useLandChooser() {
        return false;
    }

    /**
     * 加载权限并跳转
     */
    public void loadPermissionAndChoose() {
        // Chooser parameters are cleared before the background load and again just before a
        // chooser starts.
        ChooserParamHolder.resetAll();
        if (executor != null) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    long userId = Long.valueOf(MoaApplication.getInstance2().getCurrentUserId());
                    // Only a positive current user id goes on to load permission; otherwise the
                    // task ends without a message.
                    if (userId > 0) {
                        try {
                            LegWorkPermission data = getPermission();
                            // By operator precedence this reads data == null or both id lists
                            // empty. A non-null result with empty lists still reaches the UI step
                            // below, where neither branch starts a chooser.
                            if (data == null || !CollectionUtils.isNotEmpty(data.groupIds)
                                    && !CollectionUtils.isNotEmpty(data.contactIds)) {

                                // Activity state is checked on the worker thread before posting,
                                // so a finished screen gets neither toast nor chooser.
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(BaseListLNFilterBarActivity.this, R.string.error_no_permission_sales, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }

                            if (data != null) {
                                final List<Long> ids = data.groupIds;
                                if (isFinishing() || isActivityDestroyed()) {
                                    ChooserParamHolder.resetAll();
                                    return;
                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ChooserParamHolder.resetAll();
                                        if (CollectionUtils.isNotEmpty(ids)) {
                                            // When the first group id equals 1, the plain person
                                            // chooser opens in mode 2 without the current user and
                                            // returning a result; otherwise the group filter
                                            // chooser gets both id lists.
                                            if (ids.get(0) == 1) {
                                                ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();

                                                builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setActivity(BaseListLNFilterBarActivity.this)
                                                        .setMode(2).setIncludeSelf(false).setReturnResult(true);
                                                builder.setTitle(getString(R.string.title_choose_member));
                                                ChooserParamHolder choose_param = builder.build();

                                                // useLandChooser sets both the landscape flag and
                                                // the chooser activity class, so the two always
                                                // agree.
                                                choose_param.setLandscape(useLandChooser());

                                                Intent intent = new Intent(BaseListLNFilterBarActivity.this, useLandChooser() ? CommonChooseLandActivity.class
                                                        : CommonChooseActivity.class);
                                                intent.putExtra("choose_param", choose_param);
                                                intent.putExtra("animType", true);
                                                startActivity(intent);

                                            } else {
                                                IntentManager.startGroupFilterChoose(BaseListLNFilterBarActivity.this, ids, data.contactIds, useLandChooser());
                                            }
                                        } else if (CollectionUtils.isNotEmpty(data.contactIds)) {
                                            // With no group ids but some contact ids, the group
                                            // filter chooser still opens, driven by the contact
                                            // ids.
                                            IntentManager.startGroupFilterChoose(BaseListLNFilterBarActivity.this, ids, data.contactIds, useLandChooser());
                                        }
                                    }

                                });
                            }
                        } catch (Exception e) {
                            // Any exception thrown on the worker thread, including from
                            // getPermission, is only logged; the user sees no message.
                            AppLogger.error(TAG, Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Reached when onDestroy has already nulled the executor, or before preInit has
            // created it.
            AppLogger.error(TAG, "executorService == null !!!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent goes through handleIntent, which reacts only to a choose result.
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Only a has_choose_type extra of 1 counts as a finished choice; a missing extra reads as
        // 0 and is ignored.
        int publishType = intent.getIntExtra("has_choose_type", 0);
        if (publishType == 1) {
            handleChooseResult();
        }
    }

    public void handleChooseResult() {
        if (pendingFilterItem != null) {
            // Takes the first contact the roster chooser holds. With none selected,
            // selectedContact keeps its earlier value, so an earlier choice is shown again rather
            // than the null branch.
            List<Contact> result = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (CollectionUtils.isNotEmpty(result)) {
                selectedContact = result.get(0);
            }

            if (selectedContact != null) {
                // The face shows the contact's name, and onContactChosen runs only when the
                // pending item has values.
                filterBar.setSectionText(selectedContact.name, pendingFilterItem.itemId);
                if (CollectionUtils.isNotEmpty(pendingFilterItem.values)) {
                    onContactChosen(selectedContact);
                }

            } else {
                showToast(R.string.contact_is_null);
                AppLogger.error(TAG, "handleChooseFitlerContact: contact is null");
            }

        } else {
            showToast(R.string.choosecontact_fail);
            AppLogger.error(TAG, "handleChooseFitlerContact: wrapperChoosePerson is null");
        }
        // Both outcomes end by closing the bar's popup and clearing the chooser selection, so the
        // next result does not read a stale selection.
        filterBar.dismissPopup();
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    protected FilterBar getFilterBar() {
        return filterBar;
    }

    /**
     * 获取顶部条目的item
     **/
    public abstract List<FilterItem> getFilterItems();

    /**
     * 根据id查找filteritem
     *
     * @param itemId
     * @return
     */
    public FilterItem findFilterItem(int itemId) {
        // Linear search by itemId over the list set during setup, which must already exist; when
        // ids repeat the first match wins, and null comes back when none matches.
        for (FilterItem item : filterItems) {
            if (itemId == item.itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * 联系人选择列表返回
     *
     * @param selectedContact
     */
    public abstract void onContactChosen(Contact selectedContact);
}
