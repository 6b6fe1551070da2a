/*
 * Adds a filter bar to a scrolling network list screen and turns picks in its menus into filter
 * changes that subclasses handle. On each onResume2 a new bar is inflated and built from
 * getFilterItems(). It sits above the content, or, when getRightTitleWidth() is positive, is
 * swapped into the title bar once loading finishes. The bar calls back into onLoad to get a menu's
 * options, decorateItem to draw item icons, and onItemSelected to apply a pick, which relabels the
 * menu and calls onItemChanged. Picking the contact slot of a linkage menu runs a permission
 * lookup on a single-thread executor and opens a contact chooser; the result comes back through
 * onNewIntent, sets chosenContact and calls onContactChosen.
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
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity.FilterItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseScrollNetFilterBarActivity<T> extends BaseScrollTemplateNetActivity<T> implements FilterBar.OnItemSelectListener,
        FilterBar.OnSingleItemSelectListener, FilterBar.OnSectionBinder, FilterBar.OnCheckListener {
    public static final String TAG = BaseScrollNetFilterBarActivity.class.getSimpleName();

    /**
     * Replaced by a newly inflated bar on every onResume2, so getFilterBar() and all the callbacks
     * below work on the latest one.
     */
    private FilterBar filterBar;
    /**
     * Only created when getRightTitleWidth() is zero or less; it stays null while the bar lives in
     * the title.
     */
    protected LinearLayout filterContainer;

    /**
     * 过滤项列表
     */
    protected List<FilterItem> filterItems;
    /**
     * 标记指定过滤条件分区标题在第一次显示时显示index默认选中项
     */
    private Map<Integer, Boolean> firstShownFlags = new HashMap<Integer, Boolean>();

    /**
     * 当前选中的上下级联动联系人
     */
    protected Contact chosenContact;
    /**
     * 等待加载联动联系人
     */
    private FilterItem pendingItem;

    /**
     * Created lazily in onShowLoading and nulled in onDestroy; loadPermissionAndChoose needs it
     * non-null and only logs an error otherwise. Because it has a single thread, queued permission
     * lookups run one at a time in the order they were requested.
     */
    protected ExecutorService executor;

    /**
     * Header views of a section-mode menu, captured by the decorator's onShow/onHide; until such a
     * popup has been shown they are null, and setSectionText then skips them.
     */
    private TextView sectionNameView;
    private TextView sectionSubTextView;


    /**
     * Also makes sure a worker exists before any contact chooser can be requested; the null check
     * stops repeated loading calls from creating a second executor.
     */
    @Override
    public void onShowLoading() {
        super.onShowLoading();
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }


    /**
     * shutdown() still lets a lookup already queued finish; that lookup checks
     * isFinishing()/isActivityDestroyed() before touching the UI. Nulling the field makes later
     * loadPermissionAndChoose calls log an error instead of submitting work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Closes an open filter popup when a press lands outside it, before the touch reaches any
        // view; the event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && filterBar != null) filterBar.dismissIfTouchOutside(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the bar on every resume, so the items from getFilterItems() and their selectedIndex
     * are read again each time. The bar is added to the frame here only when getRightTitleWidth()
     * is not positive; otherwise onLoadFinished2 places it in the title.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        filterBar = (FilterBar) inflate2(R.layout.widget_filterbar, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupFilterItems();
        if (getRightTitleWidth() <= 0) {
            filterContainer = new LinearLayout(this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            filterContainer.setOrientation(LinearLayout.VERTICAL);
            filterBar.setLayoutParams(linearParams);
            filterContainer.addView(filterBar);
            // The bar is built and configured even when hidden, so a subclass can still reveal it
            // later through filterContainer.
            filterContainer.setVisibility(isFilterBarShown() ? View.VISIBLE : View.GONE);
            addViewOnFrame(filterContainer, params);
        }
    }

    /** Whether the filter bar over the content is shown. */
    public boolean isFilterBarShown() {
        return true;
    }


    /**
     * 返回过滤条的展示宽度，如小于或者等于0，则按照常规情况处理
     * 否则说明过滤条是挂在title上的一个元素，有宽度要求
     *
     * @return 过滤条的展示宽度
     */
    protected int getRightTitleWidth() {
        return 0;
    }

    /**
     * A positive title width means the bar takes the right title slot, so the superclass title is
     * reported as disabled.
     */
    @Override
    public boolean isTitleEnabled() {
        if (getRightTitleWidth() > 0) {
            return false;
        }
        return super.isTitleEnabled();
    }


    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        if (getRightTitleWidth() > 0) {
            // Puts the bar into the view_title_right slot and forces its width to
            // getRightTitleWidth(). In title mode this class attaches the bar nowhere else, so it
            // first appears once loading has finished.
            titleBar.replaceItem(R.id.view_title_right, getFilterBar(), new TitleBar.ViewDecorator() {
                @Override
                public void decorate(View v) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.width = getRightTitleWidth();
                    v.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 获取并初始化过滤项
     */
    protected void setupFilterItems() {
        // A null list is swapped for an empty one, so findFilterItem and the loop below can
        // iterate without null checks.
        filterItems = getFilterItems();
        if (filterItems == null) {
            filterItems = new ArrayList<FilterItem>();
        }
        // 设置背景色
        filterBar.setBackgroundColor(Color.rgb(0xfa, 0xfa, 0xfa));
        filterBar.setLeftBtnShow(true);

        FilterItem item = null;

        filterBar.clearFaces();
        filterBar.showClearButton();

        // This hook runs after the bar has been cleared and before any configured item is added.
        onFilterInit();

        for (Iterator<FilterItem> it = filterItems.iterator(); it.hasNext(); ) {
            item = it.next();
            // item.type decides how a menu is built: 0 gives a dropdown face, 3 a search entry,
            // and 1 and 2 go through addPlainFilterItem.
            if (item.type == 0) { // 过滤菜单
                if (item.mode == FILTER_SECTION) {
                    filterBar.addSingleFace(R.layout.my_filterbar_view_section, this, item.menuId);
                    TextView nameText = (TextView) filterBar.findViewById(R.id.tv_section_name);
                    if (CollectionUtils.isNotEmpty(item.options)) {
                        // Section menus get their first header text here from the option at
                        // selectedIndex. They skip the label logic below, which only handles the
                        // other modes.
                        setSectionText(item.selectedIndex, item, (TextView) filterBar.findViewById(R.id.tv_section_sub_text),
                                (TextView) filterBar.findViewById(R.id.tv_section_name));
                    }
                } else {
                    filterBar.addSingleFace(this, item.menuId);
                }
            } else if (item.type == 1) {
                addPlainFilterItem(filterBar, item);
            } else if (item.type == 2) {
                addPlainFilterItem(filterBar, item);
            } else if (item.type == 3) {// 搜索过滤项
                if (item.mode == FILTER_CUSTOM) {
                    View searchView = inflate2(R.layout.view_custm_search, null, false);
                    // Clicks on the custom search view go to getSearchClickListener(), which
                    // returns null unless a subclass overrides it.
                    filterBar.addCustomFace(searchView, getSearchClickListener(), Integer.MAX_VALUE);
                } else {
                    addSearchFilterItem(filterBar, item);
                }
            }

            if (item.mode != FILTER_SECTION) {// 非多层级效果
                List<?> items = item.options;
                if (CollectionUtils.isNotEmpty(items)) {
                    // With options present, the title is shown only while selectedIndex is 0;
                    // otherwise the selected option's text is shown. Example: title "Status" with
                    // options ["All","Open"] shows "Open" for index 1 and "Status" for index 0;
                    // with an empty title, index 0 shows "All".
                    if (TextUtils.isEmpty(item.title) || item.selectedIndex != 0) {
                        if (item.mode == FILTER_LINKAGE) {
                            // The contact slot of a linkage menu is index 2 with a divider and 1
                            // without. If that slot is selected and a contact has already been
                            // chosen, the contact's name replaces the option text.
                            if (chosenContact != null && (item.needDivider && item.selectedIndex == 2
                                    || !item.needDivider && item.selectedIndex == 1)) {
                                filterBar.setSectionText(chosenContact.getName(), item.menuId);
                            } else {
                                filterBar.setSectionText(items.get(item.selectedIndex).toString(), item.menuId);
                            }
                        } else {
                            filterBar.setSectionText(items.get(item.selectedIndex).toString(), item.menuId);
                        }
                    } else {
                        filterBar.setSectionText(item.title, item.menuId);
                    }
                } else {
                    if (!TextUtils.isEmpty(item.title)) {
                        filterBar.setSectionText(item.title, item.menuId);
                    }
                }
            }

            if (item != null) {
                // The enabled flag is applied to every item, section and search ones included.
                filterBar.setMenuEnabled(item.enabled, item.menuId);
            }
        }
        // Only the single-select onShow/onHide variants do any work, and only for a section-mode
        // menu with exactly one group view. onShow paints the header orange with the dismiss icon;
        // onHide restores the grey colours and the show icon.
        filterBar.setDecorator(new FilterBar.ItemDecorator() {

            @Override
            public boolean onHide(View[] viewGroups, View[] viewItems, Map<Integer, Set<Integer>> selected,
                                                  int id) {
                return false;
            }

            @Override
            public boolean onHide(View[] viewGroups, View[] viewItems, int position, int id) {
                FilterItem item = findFilterItem(id);
                if (viewGroups != null && viewGroups.length == 1 && item.mode == FILTER_SECTION) {
                    // The section views are cached so that onItemSelected can update the
                    // collapsed header later.
                    sectionSubTextView = (TextView) (viewGroups[0].findViewById(R.id.tv_section_sub_text));
                    sectionNameView = (TextView) (viewGroups[0].findViewById(R.id.tv_section_name));
                    ImageView icon = (ImageView) (viewGroups[0].findViewById(R.id.iv));
                    setSectionStyle(sectionSubTextView, sectionNameView, icon, R.drawable.filter_show, "#666666",
                            "#333333");
                }
                return false;
            }

            @Override
            public boolean onShow(View[] viewGroups, View[] viewItems, Map<Integer, Set<Integer>> selected,
                                                 int id) {
                return false;
            }

            @Override
            public boolean onShow(View[] viewGroups, View[] viewItems, int position, int id) {
                FilterItem item = findFilterItem(id);
                if (viewGroups != null && viewGroups.length == 1 && item.mode == FILTER_SECTION) {
                    sectionSubTextView = (TextView) (viewGroups[0].findViewById(R.id.tv_section_sub_text));
                    sectionNameView = (TextView) (viewGroups[0].findViewById(R.id.tv_section_name));
                    ImageView icon = (ImageView) (viewGroups[0].findViewById(R.id.iv));
                    setSectionStyle(sectionSubTextView, sectionNameView, icon, R.drawable.filter_dismiss, "#ff5000",
                            "#ff5000");
                }
                return false;
            }
        });
        // The activity registers itself for the single-select decoration, selection and click
        // callbacks that it implements below.
        filterBar.setSingleSelectItemDecorator(this);
        filterBar.setOnSingleItemSelectListener(this);
        filterBar.setSingleDiyClick(this);
        filterBar.setCheckController(new FilterBar.CheckController());
    }

    private void addPlainFilterItem(FilterBar bar, FilterItem item) {
    }

    private void addSearchFilterItem(FilterBar bar, FilterItem item) {

    }

    /**
     * 过滤初始化
     */
    protected void onFilterInit() {

    }

    /**
     * Each view is optional and skipped when null. The colours go through Color.parseColor, so
     * they must be "#RRGGBB" or "#AARRGGBB" strings; any other string throws
     * IllegalArgumentException.
     */
    protected void setSectionStyle(TextView sectionSubTextView, TextView sectionNameView, ImageView iv, int resImg,
                                   String subTextColor, String nameColor) {
        if (iv != null) {
            iv.setImageResource(resImg);
        }
        if (sectionSubTextView != null) {
            sectionSubTextView.setTextColor(Color.parseColor(subTextColor));
        }
        if (sectionNameView != null) {
            sectionNameView.setTextColor(Color.parseColor(nameColor));
        }

    }

    /**
     * @param index 菜单的index
     * @return 是否第一次调用
     */
    private boolean consumeFirstShown(int index) {
        // Returns true only on the first call for a menu id: that call stores false, and every
        // later call returns the stored false. onLoad relies on this so that the configured
        // selectedIndex is preselected only the first time a menu opens.
        Boolean firstShown = firstShownFlags.get(index);
        if (firstShown == null) {
            firstShownFlags.put(index, false);
            return true;
        } else {
            return firstShown;
        }
    }

    public View.OnClickListener getSearchClickListener() {
        return null;
    }

    /**
     * Supplies a menu's options and its preselected index each time the bar opens it. Linkage
     * menus rebuild the list every time, so the contact slot can carry the chosen name. Other
     * menus pass item.options, preselecting selectedIndex the first time and -1 on every later
     * opening.
     */
    @Override
    public void onLoad(FilterBar.ChoiceCallback callback, int menuIndex) {
        FilterItem item = findFilterItem(menuIndex);

        if (item != null) {
            if (item.mode == FILTER_LINKAGE) { // 上下级联动的option
                // A null list is replaced in place by an empty one, so the callback gets an empty
                // list rather than null.
                if (item.options == null) {
                    item.options = new ArrayList<>();
                }

                List<Object> newList = new ArrayList<Object>();

                for (int i = 0; i < item.options.size(); i++) {
                    // Example with a divider, options ["A","B","C"] and a chosen contact X who is
                    // not the current user: newList becomes ["A","B","C(X)"]. With a divider and
                    // the current user chosen, the list is unchanged. Without a divider, any
                    // chosen contact's name is appended at index 1.
                    if (i == (item.needDivider ? 2 : 1) && chosenContact != null) {
                        if (item.needDivider && !chosenContact.equals(ApplicationUtils.getCurrentContact())) {
                            newList.add(item.options.get(i) + "(" + chosenContact.name + ")");
                        } else {
                            if (!item.needDivider) {
                                newList.add(item.options.get(i) + "(" + chosenContact.name + ")");
                            } else {
                                newList.add(item.options.get(i));
                            }

                        }
                    } else {
                        newList.add(item.options.get(i));
                    }
                }
                // The preselected index mirrors chosenContact. With none it is 0. With a divider
                // it is 1 for the current user and 2 for anyone else. Without a divider any chosen
                // contact gives 1.
                if (item.needDivider) { // 需分割线
                    if (chosenContact == null) {
                        callback.setOptions(newList, 0, menuIndex);
                    } else if (chosenContact.equals(ApplicationUtils.getCurrentContact())) {
                        callback.setOptions(newList, 1, menuIndex);
                    } else {
                        callback.setOptions(newList, 2, menuIndex);
                    }
                } else {
                    if (chosenContact == null) {
                        callback.setOptions(newList, 0, menuIndex);
                    } else {
                        callback.setOptions(newList, 1, menuIndex);
                    }
                }
            } else {
                if (consumeFirstShown(menuIndex)) {
                    callback.setOptions(item.options, item.selectedIndex, menuIndex);
                } else {
                    callback.setOptions(item.options, -1, menuIndex);
                }
            }
        }
    }

    @Override
    public void retry(FilterBar.ChoiceCallback callback, int menuIndex) {
    }

    @Override
    public void onReload(FilterBar.ChoiceCallback callback, int menuIndex) {
    }

    /**
     * For linkage menus only the contact group gets an icon: the child at the same index gets the
     * check mark and every other child gets the arrow. Returning true there makes the bar use this
     * icon; every other group and mode returns false.
     */
    @Override
    public boolean decorateItem(ImageView icon, int group, int child, int menuIndex) {
        FilterItem item = findFilterItem(menuIndex);
        if (item.mode == FILTER_LINKAGE) { // 上下级联动
            if (group == (item.needDivider ? 2 : 1)) {
                if (child == ((!item.needDivider) ? 1 : 2)) {
                    icon.setImageResource(R.drawable.list_item_check);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageResource(R.drawable.contents_arrow);
                    icon.setVisibility(View.VISIBLE);
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isItemDisabled(int groupIndex, int menuIndex) {
        return false;
    }

    /**
     * Applies a user's pick. For the contact slot of a linkage menu it only records the item,
     * starts the chooser and returns 0 without calling onItemChanged; the label update and
     * onContactChosen follow later in handleChooseContact.
     */
    @Override
    public int onItemSelected(int optionIndex, int menuIndex) {
        FilterItem item = findFilterItem(menuIndex);
        if (item != null) {
            if (item.mode == FILTER_LINKAGE) { // 上下级联动的情况
                if (item.needDivider) { // 需要分割线
                    if (optionIndex == 2) { // 请求选择联系人页面
                        // handleChooseContact uses pendingItem to know which menu label to update
                        // once the chooser returns.
                        pendingItem = item;
                        loadPermissionAndChoose();
                        return 0;
                    } else if (optionIndex == 1) {
                        // With a divider, index 1 selects the signed-in contact and index 0 clears
                        // the choice.
                        chosenContact = ApplicationUtils.getCurrentContact();
                    } else {
                        chosenContact = null;
                    }
                } else {
                    if (optionIndex == 1) {// 请求选择联系人页面
                        pendingItem = item;
                        loadPermissionAndChoose();
                        return 0;
                    }
                    // 相当于全部
                    chosenContact = null;
                }
            }
            // resolveSelection may remap the pick. Any value other than -1 is returned to the bar
            // as it is, skipping the label update and onItemChanged.
            int value = resolveSelection(item, optionIndex);
            if (value == -1) {
                List<?> items = item.options;
                if (item.mode == FILTER_SECTION) {
                    setSectionText(optionIndex, item, sectionSubTextView, sectionNameView);
                } else if (optionIndex == 0 && !TextUtils.isEmpty(item.title)) {
                    filterBar.setSectionText(item.title, menuIndex);
                } else if (CollectionUtils.isNotEmpty(items)) {
                    // The modulo folds an index past the end back into the list: with 3 options,
                    // optionIndex 4 shows option 1.
                    filterBar.setSectionText(items.get(optionIndex % items.size()).toString(), menuIndex);
                }

                onItemChanged(item, optionIndex);
            } else {
                return value;
            }
        }

        return 0;
    }

    /**
     * 上下级联动
     */
    protected static final int FILTER_LINKAGE = 1;
    /**
     * 多层级效果
     */
    protected static final int FILTER_SECTION = 2;
    /**
     * 自定义搜索视图
     */
    protected static final int FILTER_CUSTOM = 3;

    /**
     * 设置多层级效果text
     */
    protected void setSectionText(int selectIndex, FilterItem item, TextView subTextView, TextView nameTextView) {
        // The index is folded into range by modulo. Index 0 hides the sub text and shows the
        // title, or the option text when the title is empty.
        String text = item.options.get(selectIndex % item.options.size()).toString();
        if (selectIndex == 0) {
            if (subTextView != null) {
                subTextView.setVisibility(View.GONE);
            }
            if (nameTextView != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    nameTextView.setText(item.title);
                } else {
                    nameTextView.setText(text);
                }
            }
        } else {
            if (text != null) {
                // Any other index must hold exactly two space-separated words: "North Region" puts
                // "North" in the sub text and "Region" in the name. Any other word count leaves
                // both views unchanged.
                String[] sarr = text.split(" ");
                if (sarr != null && sarr.length == 2) {
                    if (subTextView != null) {
                        subTextView.setText(sarr[0]);
                        subTextView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.VISIBLE);
                        nameTextView.setText(sarr[1]);
                    }
                }
            }
        }
    }

    /**
     * 根据选项，调节选中值
     *
     * @return -1表示没有改变
     */
    public int resolveSelection(FilterItem item, int opt) {
        // The default -1 sends every pick through the normal label update and onItemChanged.
        return -1;
    }

    /**
     * 获取当前用户权限
     */
    protected LegWorkPermission getPermission() {
        // Called on the executor thread by loadPermissionAndChoose. The default null makes that
        // method show the no-permission toast and open no chooser.
        return null;
    }

    /**
     * 是否使用横屏切换
     */
    protected boolean useLandChooser() {
        // Passed to every chooser launch in loadPermissionAndChoose; true selects the landscape
        // chooser activity and sets the holder's landscape flag.
        return false;
    }

    /**
     * 多选联系人
     */
    public void loadPermissionAndChoose() {
        // Shared chooser parameters are reset before the lookup, and again on the UI thread right
        // before a chooser starts or when the activity is already gone.
        ChooserParamHolder.resetAll();
        if (executor != null) {

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    MoaApplication app = MoaApplication.getInstance2();
                    // No lookup happens unless the current user id is positive; in that case
                    // nothing is shown and pendingItem stays set.
                    if (Long.valueOf(app.getCurrentUserId()) > 0) {
                        try {
                            final LegWorkPermission param = getPermission();
                            // A null permission, or one with neither group ids nor contact ids,
                            // produces the no-permission toast. A non-null but empty permission
                            // then falls through below without starting any chooser.
                            if (param == null || !CollectionUtils.isNotEmpty(param.groupIds)
                                    && !CollectionUtils.isNotEmpty(param.contactIds)) {
                                // This return leaves the whole runnable, so nothing more is tried
                                // once the screen is closing.
                                if (isFinishing() || isActivityDestroyed()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BaseScrollNetFilterBarActivity.this,
                                                R.string.error_no_permission_sales, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            if (param != null) {
                                final List<Long> groupIds = param.groupIds;
                                if (!isFinishing() && !isActivityDestroyed()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChooserParamHolder.resetAll();
                                            if (CollectionUtils.isNotEmpty(groupIds)) {
                                                // A first group id of 1 opens the general
                                                // single-choice person chooser (mode 2, with self
                                                // shown). Any other group ids, or contact ids alone,
                                                // go to the group-restricted chooser together with
                                                // both id lists.
                                                if (groupIds.get(0) == 1L) {
                                                    ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                                                    builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                                                            .setActivity(BaseScrollNetFilterBarActivity.this)
                                                            .setMode(2)
                                                            .setMultiChoice(false)
                                                            .setShowSelf(true);
                                                    builder.setTitle(getString(R.string.title_choose_member));
                                                    ChooserParamHolder holder = builder.build();
                                                    holder.setLandscape(useLandChooser());
                                                    Intent intent = new Intent(BaseScrollNetFilterBarActivity.this,
                                                            useLandChooser() ? CommonChooseLandActivity.class
                                                                    : CommonChooseActivity.class);
                                                    intent.putExtra("choose_param", holder);
                                                    intent.putExtra("animType", true);
                                                    startActivity(intent);
                                                } else {
                                                    IntentManager.startGroupFilterChoose(BaseScrollNetFilterBarActivity.this, groupIds, param.contactIds, useLandChooser());
                                                }
                                            } else if (CollectionUtils.isNotEmpty(param.contactIds)) {
                                                IntentManager.startGroupFilterChoose(BaseScrollNetFilterBarActivity.this, groupIds, param.contactIds, useLandChooser());
                                            }
                                        }
                                    });
                                } else {
                                    ChooserParamHolder.resetAll();
                                }
                            }
                        } catch (Exception e1) {
                            // Any failure in getPermission or while posting to the UI is logged
                            // and swallowed, and the user gets no message.
                            AppLogger.error(TAG, Log.getStackTraceString(e1));
                            e1.printStackTrace();
                        }
                    }
                }
            };

            executor.execute(r);
        } else {
            AppLogger.error(TAG, "executorService == null !!!");
        }
    }

    /**
     * The chooser is started with startActivity, so its result reaches this activity as a new
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onChooseIntent(intent);
    }

    /**
     * 接受联系人选择的结果
     */
    public void onChooseIntent(Intent data) {
        // Only has_choose_type 1 is handled; a missing extra reads as 0 and is ignored. data must
        // be non-null.
        int type = data.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            handleChooseContact();
        }

    }

    /**
     * 处理联系人选择
     */
    public void handleChooseContact() {
        if (pendingItem != null) {
            // Only the first chosen contact is used. If the chooser returned nothing,
            // chosenContact keeps its earlier value, and that earlier contact is shown again.
            List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
            if (CollectionUtils.isNotEmpty(list)) {
                chosenContact = list.get(0);
            }

            if (chosenContact != null) {
                filterBar.setSectionText(chosenContact.name, pendingItem.menuId);
                // onContactChosen fires only when the pending item has options.
                if (CollectionUtils.isNotEmpty(pendingItem.options)) {
                    onContactChosen(chosenContact);
                }
            } else {
                showToastById(R.string.contact_is_null);
                AppLogger.error(TAG, "handleChooseFitlerContact: contact is null");
            }
        } else {
            showToastById(R.string.choosecontact_fail);
            AppLogger.error(TAG, "handleChooseFitlerContact: wrapperChoosePerson is null");
        }
        // The popup is dismissed and the shared chooser cleared on every path, so a later return
        // does not read the old selection; pendingItem itself is left set.
        filterBar.dismissPopup();
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    /**
     * 获取过滤筛选项列表
     *
     * @return 过滤筛选项列表
     */
    public abstract List<FilterItem> getFilterItems();

    /**
     * 对应过滤项的选项值改变时回调
     *
     * @param filterItem 过滤项
     * @param chosenVal  新选中的值
     */
    public abstract void onItemChanged(FilterItem filterItem, int chosenVal);

    /**
     * 选择联系人回调
     *
     * @param contact 选择的联系人
     */
    public abstract void onContactChosen(Contact contact);

    /**
     * 获取过滤栏
     *
     * @return 过滤栏
     */
    protected FilterBar getFilterBar() {
        // Returns null until the first onResume2 has inflated the bar.
        return filterBar;
    }

    /**
     * 根据菜单id查找过滤项
     *
     * @param type 菜单id
     * @return 对应的过滤项，没有时返回null
     */
    public FilterItem findFilterItem(int type) {
        // Linear search by menuId: the first match wins if ids repeat, and an unknown id gives
        // null.
        for (Iterator<FilterItem> it = filterItems.iterator(); it.hasNext(); ) {
            FilterItem item = it.next();
            if (type == item.menuId) {
                return item;
            }
        }
        return null;
    }

}
