/*
 * Shows the CRM product list, loading each page from a local cache first and then from the
 * network, and lets the user narrow it by status and by product class through a filter bar.
 * fillRequest turns the current filter state (productState, selectedClass) and the paging cursor
 * into the shared request, which the local loader, the network loader and the event handler all
 * read. The class filter is a drill-down menu: classPath holds the classes being browsed,
 * lastClassPath holds the path at the last confirmed pick, and refreshFilterItems rebuilds the
 * choice list from the top of one of them. Product events posted on EventBus patch the loaded list
 * in place. A floating entry button opens recommendations after a permission check.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.display.ProductLineAdapter;
import com.garsadex.pocket.crm_product.display.ProductLineFilter;
import com.garsadex.pocket.crm_product.display.ProductLineSorter;
import com.garsadex.pocket.crm_product.event.CrmProductEvent;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.req.ProductLineQuery;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseListTemplateLocalAndNetActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.widget.EntryView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmProductBaseListActivity extends BaseListLNFilterBarActivity<CrmProductLineVo> {

    /**
     * Shared query object. fillRequest overwrites the fields it sets before each load, and the
     * event handler reads it to decide whether a changed product belongs in the current list.
     */
    protected ProductLineQuery request = new ProductLineQuery();
    /**
     * Status filter value. isFiltered treats 2 as unfiltered, and onFilterChanged maps status
     * choices 0, 1 and 2 to the values 2, 1 and 0.
     */
    protected int productState = 2;
    /**
     * Product class picked in the class filter. A null class, or a class with id 0, means no class
     * restriction in both fillRequest and isFiltered.
     */
    protected CrmProductClass selectedClass = null;

    /**
     * Returns 0 here. A subclass that returns 1 makes getFilterItems add the member filter with id
     * 4.
     */
    protected int getMode() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    /**
     * Rebuilds the create popup each time loading is shown, so onRightButtonClick shows nothing
     * until the first load has begun.
     */
    @Override
    public void onShowLoading() {
        super.onShowLoading();
        showCreateMenu(R.array.new_create_product);
    }

    /**
     * Adds the analysis entry button on every resume. setCouponButtonVisible detaches it from any
     * earlier parent first, so repeated resumes keep only one copy.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        setCouponButtonVisible(true);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_product);
    }

    /**
     * Alternates a view class with its resource: a back ImageButton, TitleBar.LEFT_MARKER, then an
     * add ImageButton and a text label.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class, com.garsadex.procuratorate.R.drawable.title_add,
                TextView.class, com.garsadex.procuratorate.R.string.manager};
    }


    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * Anchors the create popup under the first right-side title view. It does nothing before
     * showCreateMenu has run.
     */
    @Override
    protected void onRightButtonClick() {
        if (popupMenu != null) {
            popupMenu.showDropDownAt(titleBar.getRightView(0));
        }
    }

    /**
     * Empty hook, run when the view_title_right2 title view is clicked; subclasses override it.
     */
    protected void onAddClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.garsadex.procuratorate.R.id.view_title_right2:
                onAddClick();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private StringListPopup popupMenu;

    /**
     * Builds the popup from the given string array. Item 0 opens the new-product screen, item 1
     * opens the web console with the web-input texts, and any other position only closes the
     * popup.
     */
    private void showCreateMenu(int stringArrayId) {
        popupMenu = new StringListPopup(this, stringArrayId);
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int pos, String itemTxt) {
                switch (pos) {
                    case 0: // 录入产品
                        CrmProductNavigator.openNewProduct(CrmProductBaseListActivity.this);
                        break;
                    case 1: {
                        // 网页录入
                        Resources r = getResources();
                        AppRouter.VerifyIntents.startWebConsole(CrmProductBaseListActivity.this,
                                r.getString(com.garsadex.procuratorate.R.string.crm_product_web_input),
                                r.getString(com.garsadex.procuratorate.R.string.crm_product_web_input_desc),
                                r.getString(com.garsadex.procuratorate.R.string.login_web));
                        break;
                    }
                    default:
                        break;
                }
                popupMenu.dismiss();
            }
        });
    }

    /**
     * Uses the list position as the item id, so an id follows the row rather than the product.
     */
    @Override
    public long getItemId2(int pos) {
        return pos;
    }

    /**
     * Rows are rendered by ProductLineAdapter.ItemRenderer from the full data list and the row
     * index.
     */
    @Override
    protected View createItemView(int i, View view, ViewGroup viewGroup, LayoutInflater layoutInflater) {
        return ProductLineAdapter.ItemRenderer.getView(this, getDataList(), i, view, viewGroup, layoutInflater, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted by getListHeaderCount() before it is used as a data index;
        // negative or out-of-range positions are ignored.
        int pos = position - getListHeaderCount();
        if (pos >= 0 && CollectionUtils.isValidIndex(getDataList(), pos)) {
            CrmProductLineVo product = getItem2(pos);
            if (product != null) {
                CrmProduct p = product.product;
                if (p != null) {
                    CrmProductNavigator.openInfo(this, p.serverId, CrmProductDetailVo.fromLine(product));
                }
            }
        }
    }

    /**
     * Fills the shared request for one page: 15 items, the paging cursor from obj, the local items
     * already loaded when previousResult is given, the status and the class. For example, obj =
     * Long 1234 gives lastServerId 1234, and obj = null gives -1 for the first page.
     */
    protected void fillRequest(int mode, @Nullable Object obj, TaskResult previousResult, boolean remote) {
        request.pageSize = 15;
        if (obj != null) {
            // obj must be a Number holding the server id used as the paging cursor; any other type
            // throws ClassCastException.
            request.lastServerId = ((Number) obj).longValue();
        } else {
            request.lastServerId = -1L; // 表明是第一页数据
        }
        if (previousResult != null) {
            request.localList = previousResult.items;
        } else {
            request.localList = null;
        }
        request.status = productState;
        // A class with id 0, such as an All item made from a class with id 0, clears the class
        // restriction just as null does.
        if (selectedClass != null && selectedClass.id == 0L) {
            request.productClass = null;
        } else {
            request.productClass = selectedClass;
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Local stage of a page load. It is skipped, returning null, for mode 3 (used by filter
     * changes) and whenever a status or class filter is active, so filtered lists come only from
     * the network. For mode 0 with cached rows, the local result is posted at once, so the list
     * shows the cache before the network stage runs.
     */
    @Override
    protected TaskResult newPageResult(int mode, @Nullable Object obj, BackgroundTask2 task) {
        TaskResult result = null;
        if (mode != 3 && !isFiltered()) {
            fillRequest(mode, obj, null, false);
            OnReturnResultWithCode r = CrmProductLineCache.loadLocal(request);
            result = new TaskResult(r.error, r.errorCode, r.dataList, false);
            if (mode == 0 && CollectionUtils.isNotEmpty(r.dataList)) {
                task.postResult(result);
            }
        }
        return result;
    }

    /**
     * Network stage, given the local result from newPageResult (null when that stage was skipped).
     * On a network error with cached rows, the cached result is posted again and null is returned.
     * Otherwise the network result is posted and returned, whether or not it is an error.
     */
    @Override
    protected TaskResult newPageResultWith(int mode, @Nullable Object obj, BackgroundTask2 task, TaskResult result) {
        // Passing result lets the network query see the local items already shown.
        fillRequest(mode, obj, result, true);
        OnReturnResultWithCode r = CrmProductLineCache.loadNet(request);
        TaskResult tr = null;
        if (r.error) {
            if (result != null && CollectionUtils.isNotEmpty(result.items)) {
                task.postResult(result);
            } else {
                tr = new TaskResult(r.error, r.errorCode, r.dataList, true);
                task.postResult(tr);
            }
        } else {
            tr = new TaskResult(r.error, r.errorCode, r.dataList, true);
            task.postResult(tr);
        }
        return tr;
    }

    /**
     * Rows are keyed by product server id. Rows without a product all share the key -1.
     */
    @Override
    protected Object getItemKey(@NonNull CrmProductLineVo vo) {
        return vo.product != null ? (Object) Long.valueOf(vo.product.serverId) : Integer.valueOf(-1);
    }

    @Override
    protected String getEmptyListText() {
        return isFiltered() ? getString(R.string.no_apply_content) : getString(R.string.crm_product_list_nono);
    }

    /**
     * Example: productState 1 with no class counts as filtered; productState 2 with a class whose
     * id is 0 does not.
     */
    protected boolean isFiltered() {
        return productState != 2 || selectedClass != null && selectedClass.id != 0L;
    }

    @Override
    protected void onBeforeLoad() {
    }

    @Override
    protected boolean isDuplicate(@NonNull CrmProductLineVo a, @NonNull CrmProductLineVo b) {
        // Two rows count as duplicates when both are null or when equals says so; a single null
        // never matches.
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    View filterHeader;

    @Override
    protected void setupFilterBar() {
        // Adds a clickable header to the class filter (id 3) that goes up one level. It pops
        // classPath, sets drilling so refreshFilterItems browses the new top instead of restoring
        // the saved path, and clears initialLoad before reloading the choices.
        super.setupFilterBar();
        filterHeader = inflateView(R.layout.header_crm_product_filter, null, false);
        filterHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLast(classPath);
                drilling = true;
                initialLoad = false;
                getFilterBar().reloadChoices(Integer.valueOf(3));
            }
        });
        getFilterBar().appendToManager(filterHeader, Integer.valueOf(3));
    }

    @Override
    public List<FilterItem> getFilterItems() {
        // Builds the filter bar: id 1 search, id 2 status from crm_product_state_list, id 3 class
        // with its first choice checked, and id 4 member only in mode 1. onFilterChanged, onLoad
        // and resolveIndex switch on these ids.
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        FilterItem isc = FilterBarFactory.createCustomFilter(this, 1, "搜索");
        items.add(isc);
        FilterItem statusa = FilterBarFactory.createArrayFilter(this, 2,
                R.array.crm_product_state_list, null);
        items.add(statusa);
        FilterItem custom = new FilterItem();
        custom.id = 3;
        custom.title = getString(R.string.crm_product_all_catalog);
        custom.checkedIndex = 0;
        items.add(custom);
        if (1 == getMode()) {
            FilterItem memberItem = FilterBarFactory.createMemberQueryFilter(this, 4);
            items.add(memberItem);
        }
        return items;
    }

    /**
     * Applies a changed filter and reloads from scratch. Every branch clears the data and runs
     * executeTask(65280, 3), and mode 3 makes newPageResult skip the local cache.
     */
    @Override
    public void onFilterChanged(FilterItem filterItem, int pos) {
        switch (filterItem.id) {
            case 2: {
                // Maps the status choice to productState: 0 gives 2, 1 gives 1, and 2 gives 0. Any
                // other position keeps the current state.
                switch (pos) {
                    case 0:
                        productState = 2;
                        clearData();
                        executeTask(65280, 3);
                        break;
                    case 1:
                        productState = 1;
                        clearData();
                        executeTask(65280, 3);
                        break;
                    case 2:
                        productState = 0;
                        clearData();
                        executeTask(65280, 3);
                        break;
                    default:
                        clearData();
                        executeTask(65280, 3);
                        break;
                }
                break;
            }
            case 3: {
                // pos indexes filterItems as built by refreshFilterItems, so index 0 is the All
                // item of the level being browsed.
                selectedClass = (CrmProductClass) filterItems.get(pos);
                clearData();
                executeTask(65280, 3);
                break;
            }
            default:
                clearData();
                executeTask(65280, 3);
                break;
        }
    }

    @Override
    public void onContactChosen(Contact contact) {

    }

    /**
     * Opens product search. It is handed to the base class through getSearchClickListener.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchLauncher.startSearch(CrmProductBaseListActivity.this, SearchType.PRODUCT, null);
        }
    };

    @Override
    public View.OnClickListener getSearchClickListener() {
        return searchClickListener;
    }

    /**
     * Class tree from the last class sync, built by buildChildren from parent id 0.
     * refreshFilterItems falls back to it when the browsed class has no children list.
     */
    private List productClasses;
    /**
     * Class path at the last confirmed pick, starting at the root. refreshFilterItems restores
     * classPath from it when not drilling.
     */
    List<CrmProductClass> lastClassPath = new LinkedList<CrmProductClass>() {
        {
            add(CrmProductClass.createRoot());
        }
    };
    /**
     * Class path being browsed in the filter menu, used as a stack through distinct and popLast.
     */
    List<CrmProductClass> classPath = new LinkedList<CrmProductClass>() {
    };
    /**
     * True while moving up or down the class tree; refreshFilterItems clears it after one rebuild.
     */
    boolean drilling = false;
    /**
     * Passed to syncClass. Header and drill-down navigation set it to false, and it is set back to
     * true after each class sync request.
     */
    boolean initialLoad = true;
    /**
     * Index of the confirmed choice within its level, used to preselect it when the menu shows
     * that level again.
     */
    int selectedIndex = 0;
    /**
     * Last confirmed class. refreshClassRefs resets the filter when a sync no longer contains it.
     */
    CrmProductClass pendingClass = null;

    @Override
    public void onLoad(final FilterBar.ChoiceCallback cb, final int id) {
        // Supplies choices when a filter menu opens. Type 1 filters get a copy of their choices,
        // with the chosen contact's name appended to choice 1, and choice 0 is checked only when
        // no contact is chosen. The class filter syncs the classes first and builds its choices in
        // the callback. Any other filter shows its choices with nothing checked.
        FilterItem item = findFilterItem(id);
        if (item != null) {
            if (item.type == 1) {
                if (item.choices == null) {
                    item.choices = new ArrayList<Object>();
                }
                List tmp = new ArrayList();
                for (int i = 0; i < item.choices.size(); i++) {
                    if (i == 1 && selectedContact != null) {
                        tmp.add(item.choices.get(i) + "(" + selectedContact.name + ")");
                    } else {
                        tmp.add(item.choices.get(i));
                    }
                }

                if (selectedContact == null) {
                    cb.setOptions(tmp, 0, id);
                } else {
                    cb.setOptions(tmp, -1, id);
                }
            } else if (item.id == 3) {
                // get class list
                CrmProductSyncService.syncClass(new Callback() {
                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        // The sync result is handled on the UI thread and dropped if the activity
                        // is finishing or destroyed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                if (info.error) {
                                    cb.showChoiceError(info.errorCode, 3);
                                } else {
                                    List classes = info.dataList;
                                    productClasses = CrmProductClass.buildChildren(classes, 0L, null);
                                    // References are refreshed before the choices are rebuilt, so
                                    // the choice list and the saved path use objects from the new
                                    // tree.
                                    refreshClassRefs();
                                    refreshFilterItems(cb, id);
                                }
                            }
                        });
                    }
                }, initialLoad);
                // Reset once the request has started, so the next sync passes true unless
                // navigation clears the flag again.
                initialLoad = true;
            } else {
                cb.setOptions(item.choices, -1, id);
            }
        }
    }

    @Override
    public void retry(final FilterBar.ChoiceCallback cb, final int id) {
        // Re-fetches the class list from the network after an error and rebuilds the class choices
        // the same way onLoad does. Other filters are ignored.
        FilterItem item = findFilterItem(id);
        if (item != null && item.id == 3) {
            CrmProductSyncService.getClassNet(new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info.error) {
                                cb.showChoiceError(info.errorCode, 3);
                            } else {
                                List classes = info.dataList;
                                productClasses = CrmProductClass.buildChildren(classes, 0L, null);
                                refreshClassRefs();
                                refreshFilterItems(cb, id);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onReload(final FilterBar.ChoiceCallback cb, final int id) {
        // Same network reload as retry, applied to the class filter when it is reloaded.
        FilterItem item = findFilterItem(id);
        if (item != null && item.id == 3) {
            CrmProductSyncService.getClassNet(new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info.error) {
                                cb.showChoiceError(info.errorCode, 3);
                            } else {
                                List classes = info.dataList;
                                productClasses = CrmProductClass.buildChildren(classes, 0L, null);
                                refreshClassRefs();
                                refreshFilterItems(cb, id);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Current class choices. It is also assigned as the class filter's choices, so both refer to
     * the same list.
     */
    List<Object> filterItems = new ArrayList<>();

    protected void refreshFilterItems(FilterBar.ChoiceCallback cb, int id) {
        // Rebuilds the class choices from the top class of a path. The list holds that class's
        // children (or the whole tree when it has none) sorted by sortId, with an All item for the
        // class at index 0. When the top class has id 0, a none class is added at the end and the
        // header is hidden. When drilling, classPath is browsed as it stands; otherwise it is
        // first reset to lastClassPath.
        FilterItem item = findFilterItem(id);
        if (productClasses != null && item != null) {
            if (drilling) {
                CrmProductClass parent = distinct(classPath);
                filterItems.clear();
                if (parent != null && parent.children != null) {
                    filterItems.addAll(parent.children);
                } else {
                    filterItems.addAll(productClasses);
                }
                item.choices = filterItems;
                if (filterHeader != null) {
                    if (distinct(classPath) != null && 0L == distinct(classPath).id) {
                        filterHeader.setVisibility(View.GONE);
                    } else {
                        filterHeader.setVisibility(View.VISIBLE);
                    }
                }
                CrmProductClass.sortObjectsBySortId(filterItems);
                filterItems.add(0, makeAllItem(distinct(classPath)));
                if (distinct(classPath) != null && 0L == distinct(classPath).id) {
                    filterItems.add(CrmProductClass.createNoneClass());
                }
                // Preselects the saved index only when browsing the same level the last pick was
                // made on; on other levels nothing is checked.
                if (distinct(classPath) != null && distinct(lastClassPath) != null && distinct(lastClassPath).equals(distinct(classPath))) {
                    cb.setOptions(filterItems, Integer.valueOf(selectedIndex), id);
                } else {
                    cb.setOptions(filterItems, null, id);
                }
                // One rebuild per navigation, so the next opening without navigation restores the
                // saved path.
                drilling = false;
            } else {
                // restore
                classPath.clear();
                // Copying the saved path drops levels browsed without a pick. For example, if
                // [root, A, B] was browsed but the last pick was made at [root, A], the path
                // becomes [root, A].
                classPath.addAll(lastClassPath);
                CrmProductClass parent = distinct(classPath);
                filterItems.clear();
                if (parent != null && parent.children != null) {
                    filterItems.addAll(parent.children);
                } else {
                    filterItems.addAll(productClasses);
                }
                item.choices = filterItems;
                if (filterHeader != null) {
                    if (distinct(classPath) != null && 0L == distinct(classPath).id) {
                        filterHeader.setVisibility(View.GONE);
                    } else {
                        filterHeader.setVisibility(View.VISIBLE);
                    }
                }
                CrmProductClass.sortObjectsBySortId(filterItems);
                filterItems.add(0, makeAllItem(distinct(classPath)));
                if (distinct(classPath) != null && 0L == distinct(classPath).id) {
                    filterItems.add(CrmProductClass.createNoneClass());
                }
                cb.setOptions(filterItems, Integer.valueOf(selectedIndex), id);
            }
        }
    }

    private void refreshClassRefs() {
        // Aligns saved class objects with a freshly synced tree. If the last picked class is gone
        // and its id is not -1, the filter resets to the root. Paths, index and pending class are
        // cleared, the section text and selectedClass are set to the root's All item, and the list
        // is refreshed. Entries of filterItems and lastClassPath are then replaced by the tree's
        // object with the same id, while fake All items are kept.
        if (productClasses != null && pendingClass != null &&
                CrmProductClass.findInTree(productClasses, pendingClass.id) == null) {
            // selected class no longer exists, go back to the top level
            if (pendingClass.id != -1L) {
                lastClassPath.clear();
                // A new list replaces the cleared one, holding only the root.
                lastClassPath = new LinkedList<CrmProductClass>() {
                    {
                        add(CrmProductClass.createRoot());
                    }
                };
                classPath.clear();
                drilling = false;
                initialLoad = true;
                selectedIndex = 0;
                pendingClass = null;
                filterItems.clear();
                CrmProductClass all = makeAllItem(CrmProductClass.createRoot());
                getFilterBar().setSectionText(all.getDisplayName(), 3);
                selectedClass = all;
                onRefresh();
            }
        }
        if (productClasses != null && CollectionUtils.isNotEmpty(filterItems)) {
            // refresh browsing list
            for (CrmProductClass first : (List<CrmProductClass>) (List) filterItems) {
                CrmProductClass current = CrmProductClass.findInTree(productClasses, first.id);
                if (current != null && first != null && !first.isFake) {
                    // set swaps an element without changing the list's size, so the loop can go on
                    // iterating.
                    filterItems.set(filterItems.indexOf(first), current);
                }
            }
        }
        if (productClasses != null && CollectionUtils.isNotEmpty(lastClassPath)) {
            // refresh back pending list
            for (CrmProductClass first : lastClassPath) {
                CrmProductClass current = CrmProductClass.findInTree(productClasses, first.id);
                if (current != null && first != null && !first.isFake) {
                    lastClassPath.set(lastClassPath.indexOf(first), current);
                }
            }
        }
    }

    @Override
    public boolean decorateItem(ImageView ivFlag, int pos, int selectedPos, int filterComponentId) {
        // Chooses the marker icon for each row. For type 1 filters, row 1 shows a check when
        // selected and an arrow otherwise. For class rows that have children, a selected row shows
        // a check and any other shows an arrow. true tells the caller the row was handled; all
        // other rows return false.
        FilterItem item = findFilterItem(filterComponentId);
        if (item.type == 1) {
            if (pos == 1) {
                if (selectedPos == 1) {
                    ivFlag.setImageResource(R.drawable.list_item_check);
                } else {
                    ivFlag.setImageResource(R.drawable.contents_arrow);
                    ivFlag.setVisibility(View.VISIBLE);
                }
                return true;
            }
        } else if (item.id == 3 && canLoad(pos)) {
            if (selectedPos == pos) {
                ivFlag.setImageResource(R.drawable.list_item_check);
                ivFlag.setVisibility(View.VISIBLE);
            } else {
                ivFlag.setImageResource(R.drawable.contents_arrow);
                ivFlag.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    public boolean canLoad(int pos) {
        // A class row can be drilled into when pos lies inside filterItems and its class has
        // children. The All item has an empty list, so it is a leaf. Example: with 3 items, pos 3
        // returns false.
        if (pos < 0 || pos > filterItems.size() - 1) return false;
        return CollectionUtils.isNotEmpty(((CrmProductClass) filterItems.get(pos)).children);
    }

    @Override
    public int resolveIndex(FilterItem item, int pos) {
        // Handles a tap in the class filter. A class with children is pushed onto classPath, the
        // menu reloads one level down, and 1 is returned. A leaf is confirmed: the path, index and
        // class are saved, the section title is set, the list reloads through onFilterChanged, and
        // 0 is returned. Other filters return -1.
        if (item.id == 3) {
            if (canLoad(pos)) {
                classPath.add((CrmProductClass) filterItems.get(pos)); // dive down
                drilling = true;
                initialLoad = false;
                getFilterBar().reloadChoices(Integer.valueOf(item.id));
                return 1;
            } else {
                lastClassPath.clear();
                lastClassPath.addAll(classPath);
                selectedIndex = pos;
                pendingClass = (CrmProductClass) filterItems.get(pos);
                getFilterBar().setSectionText(filterItems.get(pos).toString(), item.id);
                onFilterChanged(item, pos);
                return 0;
            }
        }
        return -1;
    }

    /**
     * 获取栈顶数据，但不出栈
     */
    private <T> T distinct(List<T> stack) {
        // Returns null when the stack is empty.
        T l = null;
        if (CollectionUtils.isNotEmpty(stack)) {
            l = stack.get(stack.size() - 1);
        }
        return l;
    }

    /**
     * 出栈,获取栈顶数据
     */
    private <T> T popLast(List<T> stack) {
        // Returns null and leaves the list unchanged when the stack is empty.
        T l = null;
        if (CollectionUtils.isNotEmpty(stack)) {
            l = stack.remove(stack.size() - 1);
        }
        return l;
    }

    private CrmProductClass makeAllItem(CrmProductClass distinct) {
        // Builds the All choice for a level. It copies the class's id, sortId and parentId,
        // prefixes its name with all_of, and is marked fake with no children, so it can be picked
        // but not drilled into. Picking it filters by the copied id; for a class with id 0, that
        // means no class filter.
        CrmProductClass all = new CrmProductClass();
        all.id = distinct.id;
        all.name = getString(R.string.all_of) + distinct.name;
        all.sortId = distinct.sortId;
        all.parentId = distinct.parentId;
        all.children = new ArrayList<>();
        all.isFake = true;
        return all;
    }

    /**
     * Floating entry button, created on first use and reused afterwards.
     */
    private View analysisEntry;

    /**
     * 设置优惠券按钮可见性
     *
     * @param visible true代表可见
     */
    private void setCouponButtonVisible(boolean visible) {
        // With visible set, the button is inflated once, styled and wired to the permission check.
        // It is then attached to the content area. With visible cleared, an existing button is
        // removed from the content area.
        if (visible) {
            if (analysisEntry == null) {
                analysisEntry = (EntryView) inflateView(R.layout.view_coupon_button,
                        getContentContainer(), false);
                ((EntryView) analysisEntry).setColor(getResources().getColor(R.color.entry_view_default_color));
                ((EntryView) analysisEntry).setIcon(R.drawable.ico_sales_analysis);
                ((EntryView) analysisEntry).setText(R.string.title_ananisy);
                // Layout params come from inflating with the content container as parent. When
                // present, they pin the button to the bottom-right corner with the same margin on
                // both sides.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) analysisEntry.getLayoutParams();
                if (lp != null) {
                    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    lp.rightMargin = lp.bottomMargin =
                            getResources().getDimensionPixelSize(R.dimen.coupon_button_margin);
                }
                analysisEntry.setLayoutParams(lp);
                analysisEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recommend screen opens only after the permission check delivers a
                        // contact entry; errors are only logged.
                        requestAclCheck(new Callback() {

                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                                if (callbackInfo.error) {
                                    Log.e(BaseListLNFilterBarActivity.TAG, "callback error:" + callbackInfo.error);
                                } else {
                                    CustomerService.ContactEntry entry = (CustomerService.ContactEntry) callbackInfo.data;
                                    if (entry != null) {
                                        CrmProductNavigator.openRecommend(
                                                CrmProductBaseListActivity.this, entry.index, 0);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            // An Android view can have only one parent, so the button is detached before being
            // added again on each resume.
            if (analysisEntry.getParent() != null) {
                ((ViewGroup) analysisEntry.getParent()).removeView(analysisEntry);
            }
            addViewOnContent(analysisEntry);
        } else {
            if (analysisEntry != null) {
                removeViewOnContent(analysisEntry);
            }
        }
    }

    private CustomerService.PermissionLoadTask permissionTask;

    /**
     * 权限校验,校验是否有权进入下单界面
     *
     * @param cb 回调
     */
    protected void requestAclCheck(final Callback cb) {
        // Cancels a check that is still running before starting a new one.
        if (permissionTask != null && !permissionTask.isCancelled()) {
            permissionTask.cancel(true);
            permissionTask = null;
        }
        permissionTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {

            @Override
            public void startSyncNetPermissionCallback() {
                if (!isFinishing()) {
                    showProgressMessage("");
                }
            }

            @Override
            public void endSyncNetPermissionCallback() {
                // The list reloads when the network permission sync ends.
                onRefresh();
            }


            @Override
            public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> ret) {
                // Results that arrive after the activity finishes are dropped, and errors are
                // logged instead of passed on, so cb receives only successful results.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (ret.error) {
                    AppLogger.info(TAG, "loadPermissionToEnterCopy callback error:" + ret.errorCode);
                } else {
                    cb.deliver(ret);
                }
            }
        }, LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for CrmProductEvent here and unregisters in onDestroy, so events reach only a
        // live screen.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final CrmProductEvent event) {
        // Patches the loaded list for an event whose line has a product. Action 1 inserts the line
        // in sort order when it passes the current filter and is newer, 2 replaces the matching
        // row, 3 removes it, and 4 copies only its status. Rows are matched by equals through
        // indexOf.
        AppLogger.info(TAG, "======onEventMainThread==>onEventMainThread======" + event.action + event.lineVo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.lineVo != null && event.lineVo.product != null) {
                    final CrmProductLineVo productLineVo = event.lineVo;
                    if (event.action == 1) { // 对产品的改变进行处理, 如：对产品的排序
                        if (request == null) {
                            fillRequest(0, null, null, false);
                        }
                        // Uses the same request as the loaders, so an added product must match the
                        // status and class filters in effect.
                        if (request != null
                                && ProductLineFilter.matches(productLineVo, request)
                                && ProductLineSorter.isLatest(productLineVo, getDataList(), request)) {
                            ProductLineSorter.addAndSort(productLineVo, getDataList(), request);
                            notifyDataChanged();
                        }
                    } else if (event.action == 3) {
                        List list = getDataList();
                        if (CollectionUtils.isNotEmpty(list)) {
                            int i = list.indexOf(productLineVo);
                            if (i >= 0) {
                                list.remove(i);
                                notifyDataChanged();
                            }
                        }
                    } else if (event.action == 4) {
                        List list = getDataList();
                        if (CollectionUtils.isNotEmpty(list)) {
                            int i = list.indexOf(productLineVo);
                            if (i >= 0) {
                                CrmProductLineVo product = getItem2(i);
                                if (product.product != null) {
                                    // Only the status changes; the row's other fields stay as
                                    // loaded.
                                    product.product.status = productLineVo.product.status;
                                    notifyDataChanged();
                                }
                            }
                        }
                    } else if (event.action == 2) {
                        List list = getDataList();
                        if (CollectionUtils.isNotEmpty(list)) {
                            int i = list.indexOf(productLineVo);
                            if (i >= 0) {
                                list.set(i, productLineVo);
                                notifyDataChanged();
                            }
                        }
                    }
                }
                // The loading state is set from whether the list is empty, even for events ignored
                // above.
                if (!CollectionUtils.isNotEmpty(getDataList())) {
                    postLoadingState(true);
                } else {
                    postLoadingState(false);
                }
            }
        });
    }
}
