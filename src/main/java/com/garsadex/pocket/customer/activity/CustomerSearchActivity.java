/*
 * Shows a search screen whose list fills with customers, contracts, business opportunities or
 * public-sea customers matching the typed text, and loads further pages as the user scrolls to the
 * end. Each non-empty edit goes through searchWatcher to SearchResultAdapter.startSearch, then
 * SearchFilter.filter, whose performFiltering picks a service by searchScope and chooseMode and
 * hands it a SendingListener. Local-channel rows come back through publishResults; remote rows are
 * merged on the UI thread inside the callback. Both paths append to the adapter's items, skipping
 * duplicates, and drive the shared footer through setFooterState. A broadcast receiver and
 * ConnectStatusManager add or remove a no-network header. readExtras must run before any search,
 * and the footer must be added before the adapter is set.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.connect.ConnectStatus;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.custmsea.service.PublicSeaSearcher;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerSearchScopeLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.uin.common.GenericListPopup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 客户搜索界面
 */
public class CustomerSearchActivity extends BaseUmengStatisActivity implements OnClickListener, OnScrollListener {

    private final static String TAG = "CustomerSearchActivity";
    /**
     * Scope choices shown in filterPopup. The same list object is passed to the popup's
     * constructor and refilled in place once CustomerService.getSearchScopes returns on the
     * background executor.
     */
    private List<CustomerSearchScopeLineVo> searchCategories;
    /**
     * Scope sent with every search. It starts as CustomerService.defaultSearchScope(). While it
     * equals that default, rows show contact names under the customer name; otherwise they show
     * this category's name and the row's searchMatch.
     */
    private CustomerSearchScopeLineVo selectedCategory;
    /**
     * Built once in initViews. dispatchTouchEvent dereferences it on every ACTION_UP, so initViews
     * has to have run before any touch arrives.
     */
    private GenericListPopup<CustomerSearchScopeLineVo> filterPopup;
    private LinearLayout editContainer;
    private RelativeLayout searchInputContainer;
    private ImageView searchIcon;
    private ImageView searchIconLine;
    private FrameLayout searchFrame;
    private View rootView;
    protected SearchResultAdapter adapter;
    private EditText searchInput;
    protected ListView listView;
    /** 底部的显示，可能是出错，搜索中，或搜索结果为空 */
    private View footerView;
    private Button cancelButton;

    /** Footer显示的文字 */
    private TextView footerText;
    /** Footer等待搜索 */
    private ProgressBar footerProgress;
    /** 是否滑动到底部 */
    private boolean reachedEnd = false;
    /** 是否处于选择模式 */
    private boolean chooseMode = false;

    /**
     * Inflated lazily by addNoNetHeader on first use and then reused, so removeHeaderView can
     * match the exact instance.
     */
    private View noNetHeader = null;
    /**
     * Guards addNoNetHeader so repeated disconnect broadcasts do not insert the header more than
     * once; removeNoNetHeader sets it back to false.
     */
    private boolean noNetHeaderShown = false;
    /**
     * Queried by updateConnectState for the socket connection status. This is separate from the
     * system connectivity check done in the receiver.
     */
    private ConnectStatusManager connectManager = new ConnectStatusManager();
    /**
     * Registered at the end of initViews and unregistered in onDestroy.
     */
    NetworkChangeReceiver receiver;

    /** 客户搜索领域 */
    private CustomerListType searchScope;

    // 公海客户使用
    private long publicSeaId = -1L;

    /**
     * Listens for system connectivity changes and the app's socket status broadcast, and toggles
     * the no-network header on the list for each.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For the system broadcast, the header is removed only when an active network reports
            // connected; a missing or disconnected network adds it.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 监听到系统网络状态变化的广播
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    boolean isConnect = activeNetInfo.isConnected();
                    if (isConnect) {
                        removeNoNetHeader();
                    }
                } else {
                    addNoNetHeader();
                }
            } else if (BroadcastActions.SOCKET_CONNECT_STATUS.equals(intent.getAction())) {
                // 网络状态变化，如果网络恢复，则取消头
                updateConnectState();
            }
        }
    }

    /**
     * It's the adapter used to show the result of search.
     * 
     */
    protected class SearchResultAdapter extends BaseAdapter implements Filterable {

        /**
         * Rows currently listed. The filter's publishResults and the remote callback both append
         * to it on the UI thread, using contains (and so CustomerLineVo.equals) to skip rows
         * already present. startSearch clears it.
         */
        private List<CustomerLineVo> items = new ArrayList<CustomerLineVo>();
        private LayoutInflater inflater;

        private Context context;
        private SearchFilter filter = new SearchFilter();

        private Contact currentUser;

        /**
         * Runs each query on Filter's worker thread and returns only locally delivered rows as
         * FilterResults. Remote pages are merged directly into items from the callback. It also
         * carries the paging cursor between requests.
         */
        private class SearchFilter extends Filter {
            /**
             * Paging cursor passed to CustomerService searches. While negative,
             * CustomerSearchResult.toSearchCode(searchScope) is sent in its place; resetPaging
             * restores -1 for each new query.
             */
            public int nextOffset = -1;
            public int totalCount = -1;
            /**
             * Copy of items taken by loadMore on the UI thread and read by performFiltering on the
             * worker thread. It is volatile so the worker sees the latest assigned list.
             */
            private volatile List<CustomerLineVo> shownItems = new ArrayList<CustomerLineVo>();
            private CustomerSearchScopeLineVo searchCategory;

            public void setSearchCategory(CustomerSearchScopeLineVo category) {
                this.searchCategory = category;
            }

            /**
             * Called by startSearch so a new query begins without a cursor left over from the
             * previous one.
             */
            public void resetPaging() {
                nextOffset = -1;
                totalCount = -1;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // For an empty constraint the results stay empty, with values null; publishResults
                // then treats that as an empty list.
                if (constraint.length() > 0) {
                    final List<Long> existingIds = new ArrayList<Long>();
                    final String query = constraint.toString().trim();
                    final List<CustomerLineVo> loaded = new ArrayList<CustomerLineVo>();
                    // A first search starts at offset 0 with no exclusions. When loading more, the
                    // offset is the number of rows already shown and their ids are excluded; with
                    // 20 rows listed the next request starts at offset 20 and lists those 20 ids.
                    int offset = 0;
                    if (SearchResultAdapter.this.loadingMore) {
                        final List<CustomerLineVo> shown = shownItems;
                        offset = CollectionUtils.isNotEmpty(shown) ? shown.size() : 0;
                        for (CustomerLineVo vo : shown) {
                            existingIds.add(vo.id);
                        }
                    }
                    // Handles every response from the chosen service. An error only updates the
                    // footer. Local-channel data is collected into loaded. Any other channel is
                    // merged into items on the UI thread.
                    SendingListener cb = new SendingListener() {

                        @Override
                        public <T> void deliver(SendingInfo<T> info) {
                            if (info.error) {
                                Log.e(TAG, "search customer error:" + info.errorCode);
                                Log.i(TAG, "search customer error:" + new ErrorMessages().getErrorMessage(CustomerSearchActivity.this, info.errorCode));
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        // After an error, rows already listed stay visible and the
                                        // footer is hidden. Only an empty list shows the no-result
                                        // footer.
                                        if (CollectionUtils.isNotEmpty(items)) {
                                            // 有数据，还是显示数据
                                            footerView.setVisibility(View.GONE);
                                        } else {
                                            setFooterState(0);
                                        }
                                    }
                                });
                            } else {
                                if (info.channel == SendingChannel.LOCALE) {
                                    // 选默认本地数据渲染界面
                                    List<CustomerLineVo> locals = (List<CustomerLineVo>) info.dataList;
                                    // Contacts with empty names are stripped before the local rows
                                    // are kept. The resulting loaded list is the same object
                                    // handed to publishResults.
                                    removeEmptyContacts(locals);

                                    if (CollectionUtils.isNotEmpty(locals)) {
                                        loaded.addAll(locals);
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @SuppressWarnings("rawtypes")
                                        @Override
                                        public void run() {
                                            // Drops the response if the trimmed input no longer
                                            // matches the trimmed query that was sent, so a slow
                                            // reply to an older query cannot fill the list.
                                            String compareText = searchInput.getText().toString().trim();
                                            if (compareText.equals(query)) {
                                                List<CustomerLineVo> contacts = new ArrayList<CustomerLineVo>();
                                                // 先复制本地采数据，因为这个数据可能是从filterResult里面来的
                                                contacts.addAll(loaded);
                                                CustomerSearchResult searchResult = (CustomerSearchResult) info.data;
                                                if (searchResult != null) {
                                                    // The response's totalCount becomes nextOffset,
                                                    // which is sent as the cursor on the following
                                                    // request, and its pageIndex is kept in totalCount.
                                                    nextOffset = searchResult.totalCount;
                                                    totalCount = searchResult.pageIndex;
                                                    List<CustomerLineVo> remoteContacts = searchResult.customerLines;
                                                    removeEmptyContacts(remoteContacts);

                                                    if (remoteContacts == null) {
                                                        remoteContacts = new ArrayList<CustomerLineVo>();
                                                    }
                                                    // On a fresh search, when neither remote nor local
                                                    // rows exist, the footer shows no result and the
                                                    // method returns without touching the list. When
                                                    // loading more, an empty page falls through to the
                                                    // end-of-list handling.
                                                    if (!loadingMore) {
                                                        if (remoteContacts.size() <= 0 && contacts.size() <= 0) {
                                                            setFooterState(0);
                                                            return;
                                                        }
                                                    }
                                                    // A pageIndex of 0 leaves the footer in the
                                                    // searching state. Any other value sets reachedEnd,
                                                    // which stops onScrollStateChanged from loading
                                                    // more. The bottom text appears only when more than
                                                    // 20 rows are listed, and is blank otherwise.
                                                    if (searchResult.pageIndex == 0) {
                                                        setFooterState(1);
                                                    } else {
                                                        reachedEnd = true;
                                                        footerView.setVisibility(View.VISIBLE);
                                                        footerProgress.setVisibility(View.GONE);
                                                        if (items.size() > 20) {
                                                            footerText.setText(R.string.has_to_the_bottom);
                                                        } else {
                                                            footerText.setText("");
                                                        }
                                                    }

                                                    // Remote rows are appended after whatever is already
                                                    // listed, so local rows that came first keep their
                                                    // positions.
                                                    for (CustomerLineVo vo : remoteContacts) {
                                                        if (!items.contains(vo)) {
                                                            items.add(vo);
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    };

                    // 检索
                    if (searchScope == null) {
                        // 如果未知的情况
                        searchScope = CustomerListType.FOLLOW;
                    }
                    // Contract and business-opportunity scopes search through
                    // ContractListDataHelper. It receives the excluded-id count as offset, a page
                    // size of 20, and 1 for contracts or 0 for opportunities.
                    if (CustomerListType.CRM_CONTRACT == searchScope || CustomerListType.CRM_BP == searchScope) {
                        boolean isContracts = CustomerListType.CRM_CONTRACT == searchScope;
                        ContractListDataHelper.searchContracts(query, searchCategory.searchScope, searchCategory.propertyId, existingIds.size(),
                                20, isContracts ? 1 : 0, cb);
                    } else if (CustomerListType.CUSTOMER_PUBLIC_SEA == searchScope) {
                        // 查询公海客户
                        PublicSeaSearcher.searchPublicSea(query, CustomerSearchResult.toSearchCode(searchScope), searchCategory.searchScope,
                                searchCategory.propertyId, existingIds.size(), 20, publicSeaId, existingIds, cb);
                    } else {
                        // In choose mode only the local database is searched and no cursor is
                        // passed. Otherwise the server search runs, by scope when a category is
                        // set.
                        if (chooseMode) {
                            // 选择模式
                            CustomerService.searchCustomersFromDb(searchScope, query, offset, 20, existingIds, 0, cb);
                        } else {
                            if (searchCategory == null) {
                                CustomerService.searchCustomers(searchScope, query, offset, 20, existingIds,
                                        nextOffset < 0 ? CustomerSearchResult.toSearchCode(searchScope) : nextOffset, 0, cb);
                            } else {
                                CustomerService.searchCustomersByScope(searchScope, query, offset, 20, existingIds,
                                        searchCategory, nextOffset < 0 ? CustomerSearchResult.toSearchCode(searchScope) : nextOffset, 0, cb);
                            }
                        }
                    }
                    // Only the rows gathered from local-channel deliveries are returned here.
                    // Remote rows reach the list through the callback instead.
                    filterResults.count = loaded.size();
                    filterResults.values = loaded;
                }
                return filterResults;
            }

            /**
             * Removes, in place, every contact entry with an empty or null name from each row; a
             * null list is ignored. Both local and remote results pass through it before display.
             */
            public void removeEmptyContacts(List<CustomerLineVo> locals) {
                if (locals == null) {
                    return;
                }
                for (CustomerLineVo vo : locals) {
                    Iterator<CustomerLineVo.CustomerLineContactVo> iter = vo.contactVos.iterator();
                    while (iter.hasNext()) {
                        String id = iter.next().contactName;
                        if (TextUtils.isEmpty(id)) {
                            iter.remove();
                        }
                    }
                }
            }

            /**
             * Runs on the UI thread after performFiltering. Results are applied only if the
             * constraint still equals the untrimmed input text, so results for a superseded query
             * are ignored.
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // 判断结果是否对应当前输入框的内容
                String curText = searchInput.getText().toString();
                if (curText.equals(constraint)) {
                    List<CustomerLineVo> ret = (List<CustomerLineVo>) results.values;
                    if (ret == null) {
                        ret = new ArrayList<CustomerLineVo>();
                    }
                    // The footer goes to searching here because remote rows may still arrive
                    // through the callback after the local ones.
                    setFooterState(1);
                    // 逐个添加，如果不存在话
                    for (CustomerLineVo vo : ret) {
                        if (!items.contains(vo)) {
                            items.add(vo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Captures the inflater from the activity context, which getView uses for every new row.
         */
        public SearchResultAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            currentUser = MoaApplication.getInstance2().getCurrentContact();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the last row, such as the footer, yield null; the item click handler
            // checks for that.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler works from the position, never from the
            // id.
            return 0;
        }

        /**
         * Builds each row from a reused ViewHolder. It highlights the current input inside the
         * customer name and, when a category is selected, fills the second line with either
         * contact names or the matched field.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_customer_section, group, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_main_text);
                holder.subText = (TextView) convertView.findViewById(R.id.txt_sub_text);
                holder.sectionView = convertView.findViewById(R.id.sections);
                holder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
                holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
                holder.locationTagImage = (ImageView) convertView.findViewById(R.id.img_location_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomerLineVo vo = items.get(position);

            // 关键字
            String key = searchInput.getText().toString().toLowerCase();

            // 客户的名字
            if (vo.customerName == null) {
                // A null name is replaced on the row object itself, so later calls and the
                // highlighting below never see null.
                vo.customerName = "";
            }

            // 对主内容高亮
            try {
                // Marks every case-insensitive occurrence of the key. For name "abcab" and key
                // "ab", indexOf finds 0 and marks 0 to 2, then searches from 2 and finds 3 and
                // marks 3 to 5, then searches from 5, gets -1 and stops. Any exception falls back
                // to plain text.
                SpannableString nameSS = new SpannableString(vo.customerName);
                if (key.length() > 0 && vo.customerName.toLowerCase().contains(key)) {
                    int start = 0;
                    start = vo.customerName.toLowerCase().indexOf(key, 0);
                    int length = key.length();
                    do {
                        nameSS.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6000")), start, start + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        start = vo.customerName.toLowerCase().indexOf(key.toLowerCase(), start + length);
                    } while (start != -1);
                }
                holder.nameText.setText(nameSS);
            } catch (Exception e) {
                holder.nameText.setText(vo.customerName);
                e.printStackTrace();
            }

            // 显示搜索字段的说明
            if (selectedCategory != null) {
                // With the default scope the second line lists contacts joined by "、", and the
                // trailing separator is cut, so contacts A and B give "A、B、" and then "A、B". The
                // line is hidden when the row has no contacts.
                if (selectedCategory.equals(CustomerService.defaultSearchScope())) {
                    holder.subText.setVisibility(CollectionUtils.isNotEmpty(vo.contactVos) ? View.VISIBLE : View.GONE);
                    holder.subText.setSingleLine();
                    // 显示联系人
                    String contactNames = "";
                    for (com.garsadex.pocket.customer.vo.CustomerLineVo.CustomerLineContactVo c : vo.contactVos) {
                        contactNames += (c.contactName == null ? "" : c.contactName) + "、";
                    }
                    if (contactNames.length() > 0) {
                        contactNames = contactNames.substring(0, contactNames.length() - 1);
                    }

                    holder.subText.setText(CustomerSearchActivity.this.getString(R.string.contact_person) + ": ");

                    SpannableString subSS = highlightText(contactNames, key);
                    // highlightText returns null on failure, so the plain string is appended
                    // instead.
                    holder.subText.append(subSS != null ? subSS : contactNames);
                } else {
                    // With any other scope the second line shows the category name and the row's
                    // searchMatch. A null searchMatch is stored back as "" so that highlighting
                    // can proceed.
                    holder.subText.setVisibility(View.VISIBLE);
                    holder.subText.setText(selectedCategory.name + ": ");
                    if (vo.searchMatch == null) {
                        vo.searchMatch = "";
                    }
                    SpannableString subSS = highlightText(vo.searchMatch, key);
                    holder.subText.append(subSS != null ? subSS : vo.searchMatch);
                }
            }

            holder.sectionView.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the tag's space, so text lines up across rows.
            holder.locationTagImage.setVisibility(vo.hasPosition ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        /**
         * Uses the same occurrence loop as the name highlighting, with a different color. Returns
         * null when anything throws, including Errors, so callers can fall back to the raw text.
         */
        public SpannableString highlightText(String text, String key) {
            SpannableString spanStr = null;
            try {
                spanStr = new SpannableString(text);
                if (key.length() > 0 && text.toLowerCase().contains(key)) {
                    int start = text.toLowerCase().indexOf(key, 0);
                    int length = key.length();
                    do {
                        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")), start, start + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        start = text.toLowerCase().indexOf(key.toLowerCase(), start + length);
                    } while (start != -1);
                }
            } catch (Exception | Error e) {
                spanStr = null;
            }
            return spanStr;
        }

        /**
         * Set on the UI thread by startSearch (false) and loadMore (true). It is read on the
         * worker thread to pick the offset and exclusions, and in the callback to decide whether
         * an empty page means no result.
         */
        private boolean loadingMore;

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Starts a query from scratch. It clears the rows, clears reachedEnd so scrolling can page
         * again, resets the cursor, shows the searching footer and hands the query to the filter.
         */
        public void startSearch(String query, CustomerSearchScopeLineVo category) {
            loadingMore = false;
            reachedEnd = false;
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
            setFooterState(1);
            filter.resetPaging();
            filter.setSearchCategory(category);
            filter.filter(query);
        }

        /**
         * Continues the current query. The snapshot of items lets the worker thread read a copy
         * while the UI thread keeps appending to the live list. Paging state is left untouched.
         */
        public void loadMore(String query, CustomerSearchScopeLineVo category) {
            loadingMore = true;
            filter.shownItems = new ArrayList<CustomerLineVo>(items);
            filter.setSearchCategory(category);
            filter.filter(query);
        }

        private class ViewHolder {
            TextView nameText;
            TextView subText;
            View sectionView;
            TextView sectionText;
            ImageView lineImage;
            ImageView locationTagImage;
        }
    }

    /**
     * readExtras runs before initViews so searchScope and chooseMode are set before any search can
     * start. The scope list is loaded on a single background thread and posted back to the UI
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Log.i(TAG, "CustomerSearchActivity enter");

        readExtras();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        }
        ActivityUtils.addActivity(this);

        // 默认搜索领域
        selectedCategory = CustomerService.defaultSearchScope();
        searchCategories = new ArrayList<CustomerSearchScopeLineVo>();

        initViews();

        LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        // Tapping the dimmed root area outside the search content closes the screen.
        root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomerSearchActivity.this.finish();
            }
        });

        // Single thread used only for loading the scope list; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            public void run() {
                final List<CustomerSearchScopeLineVo> list = CustomerService.getSearchScopes();
                CustomerSearchActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        searchCategories.clear();
                        searchCategories.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private ExecutorService executor;

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_customer_search);
    }

    /**
     * 获取传送过来的数据
     */
    public void readExtras() {
        // A missing extra makes valueOf throw on null and an unknown name throws too, and either
        // case leaves searchScope null. performFiltering later falls back to FOLLOW. The
        // public-sea id is read only for that scope and stays -1 otherwise.
        Intent intent = getIntent();
        String searchType = intent.getStringExtra("key_search_type");
        chooseMode = intent.getBooleanExtra("key_is_choose", false);
        try {
            searchScope = CustomerListType.valueOf(searchType);
        } catch (Exception e) {
            searchScope = null;
        }
        if (searchScope == CustomerListType.CUSTOMER_PUBLIC_SEA) {
            publicSeaId = intent.getLongExtra("key_public_sea_id", -1);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Logs each event and leaves handling to the base class.
        Log.i(TAG, "onTouch MotionEvent:" + event);
        return super.onTouch(v, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_UP, a touch whose y is above the top of the popup content's on-screen position
        // dismisses a showing popup. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int[] location = new int[2];
            filterPopup.getContentView().getLocationOnScreen(location);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (y < location[1]) {
                // 点击的位置在弹出框上方
                if (filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the search bar, scope popup, list, footer, header and receiver. The popup is created
     * only once, guarded by the null check.
     */
    public void initViews() {
        if (filterPopup == null) {
            filterPopup = new GenericListPopup<CustomerSearchScopeLineVo>(this, searchCategories) {

                @Override
                public String getItemLabel(CustomerSearchScopeLineVo item) {
                    return item.name;
                }

                @Override
                public void onItemSelected(int position, CustomerSearchScopeLineVo item) {
                    super.onItemSelected(position, item);
                    // Choosing a scope updates the hint, brings the keyboard back, closes the
                    // popup and reruns the current non-blank input under the new scope.
                    selectedCategory = item;
                    searchInput.setHint(getString(R.string.search) + selectedCategory.name);

                    // 动态显示出键盘
                    KeyboardUtils2.showKeyboard(CustomerSearchActivity.this, searchInput);
                    filterPopup.dismiss();
                    String text = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        adapter.startSearch(text, item);
                    }
                }
            };
            // Restores the icon and makes the frame clickable again. The frame's own click handler
            // disables it while the popup is open, so it cannot be reopened on top of itself.
            filterPopup.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    searchIcon.setImageResource(R.drawable.icon_customer_search);
                    searchFrame.setClickable(true);

                }
            });
        }

        rootView = findViewById(R.id.root_view);
        rootView.setBackgroundColor(Color.parseColor("#99000000"));

        editContainer = (LinearLayout) findViewById(R.id.linear_edit_container);
        editContainer.setBackgroundResource(R.drawable.shape_search_bar_circle_new);

        searchInputContainer = (RelativeLayout) findViewById(R.id.linear_search_input);
        searchInputContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        TitleBar.create(this, this, this, this).setBackgroundColor2(getResources().getColor(R.color.searchbar_background));

        searchInput = (EditText) findViewById(R.id.edit_search_input);
        searchInput.setHint(getString(R.string.search) + getString(R.string.customer_search_scope_default));
        searchInput.setHintTextColor(Color.parseColor("#999999"));
        // 右侧是取消按钮
        cancelButton = (Button) findViewById(R.id.btn_search_cancel);
        cancelButton.setTextColor(Color.parseColor("#ff6000"));
        cancelButton.setOnClickListener(this);
        // Every text change goes through searchWatcher, which starts a new search for non-empty
        // input.
        searchInput.addTextChangedListener(searchWatcher);
        listView = (ListView) findViewById(android.R.id.list);

        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchIconLine = (ImageView) findViewById(R.id.img_search_line);
        searchFrame = (FrameLayout) findViewById(R.id.frame_search);
        // 更新筛选条件
        filterPopup.setSelectedItem(selectedCategory);

        searchIcon.setImageResource(R.drawable.icon_customer_search);

        searchFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The frame stays unclickable until the popup's dismiss listener re-enables it.
                // The keyboard is hidden so it does not cover the dropdown.
                searchFrame.setClickable(false);
                searchIcon.setImageResource(R.drawable.icon_customer_search);
                filterPopup.showAsDropDown(searchIconLine);
                // 隐藏搜索键盘
                KeyboardUtils2.hideKeyboard(CustomerSearchActivity.this);
            }
        });

        if (findViewById(R.id.linear_user_container) != null) {
            findViewById(R.id.linear_user_container).setVisibility(View.GONE);
        }

        // /////////////////////////////////////////////////////////////////////
        // ListView相关
        // /////////////////////////////////////////////////////////////////////

        listView.setOnScrollListener(this);

        // The adapter has to exist before updateConnectState, because on older platform versions
        // addNoNetHeader detaches and reattaches it. The footer and header are also added before
        // setAdapter below.
        adapter = new SearchResultAdapter(this);
        // 初始化底部
        initFooter();

        updateConnectState();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions include the no-network header, so its count is subtracted to
                // index items. Footer positions fall past the end and getItem returns null.
                position -= listView.getHeaderViewsCount();
                if (position >= 0) {
                    CustomerLineVo v = (CustomerLineVo) adapter.getItem(position);
                    if (v != null) {
                        // 根据模式来进行不同的操作。
                        if (searchScope == CustomerListType.CRM_BP || searchScope == CustomerListType.CRM_CONTRACT) {
                            // 商机和合同选择模式
                            Intent intent = new Intent();
                            intent.putExtra("SELECTED_ORDER_CUSTOMER", v);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (searchScope == CustomerListType.CUSTOMER_PUBLIC_SEA) {
                            // 公海客户搜索结果后跳转
                            AppRouter.CustomerIntents.startCustomerSeaInfo(CustomerSearchActivity.this, v.id);
                        } else {
                            AppRouter.CustomerIntents.startCustomerInfo(CustomerSearchActivity.this, v.id, false);
                        }
                    }
                }
            }
        });

        registerNetworkReceiver();

        // 单击到ListView会隐藏键盘
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏搜索键盘
                KeyboardUtils2.hideKeyboard(CustomerSearchActivity.this);
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                return false;
            }
        });
        searchInput.requestFocus();
        searchInputContainer.setClickable(true);
        // The keyboard is requested after a 500 ms delay rather than immediately while the window
        // is still being set up.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 动态显示出键盘
                KeyboardUtils2.showKeyboard(CustomerSearchActivity.this, searchInput);
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerNetworkReceiver, called in initViews.
        super.onDestroy();
        unregisterNetworkReceiver();
        executor.shutdown();
    }

    /**
     * One receiver handles both the system connectivity action and the socket status action.
     */
    public void registerNetworkReceiver() {
        receiver = new NetworkChangeReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(BroadcastActions.SOCKET_CONNECT_STATUS);
        registerReceiver(receiver, mFilter);
    }

    public void unregisterNetworkReceiver() {
        // Any exception from unregistering is printed rather than thrown out of onDestroy.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the socket connection status, not system connectivity, to decide whether the header is
     * shown.
     */
    public void updateConnectState() {
        if (connectManager.getStatus() == ConnectStatus.CONNECT_SUCCESS) {
            removeNoNetHeader();
        } else {
            addNoNetHeader();
        }
    }

    /**
     * 移除断网的状态
     */
    public void removeNoNetHeader() {
        // Does nothing until the header has been inflated at least once.
        if (noNetHeader != null) {
            listView.removeHeaderView(noNetHeader);
            noNetHeaderShown = false;
        }
    }

    /**
     * 加入无法联网的状态
     */
    public void addNoNetHeader() {
        // The header is inflated with the list as parent, but not attached, so its layout
        // parameters fit the list.
        if (!noNetHeaderShown) {
            // 头部还未显示
            if (noNetHeader == null) {
                noNetHeader = LayoutInflater.from(CustomerSearchActivity.this).inflate(R.layout.item_layout_nonet_header, listView, false);
            }
            // Removes the same instance before adding it, so a header still attached is not
            // inserted twice.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(noNetHeader);
            }
            // On versions above HONEYCOMB the header is added directly. Older versions detach the
            // adapter, add the header while none is set, ignore an IllegalStateException, and then
            // reattach the adapter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                listView.addHeaderView(noNetHeader);
            } else {
                // 2.x版本的代码
                listView.setAdapter(null);
                try {
                    listView.addHeaderView(noNetHeader);
                } catch (IllegalStateException e) {}
                listView.setAdapter(adapter);
            }
            noNetHeaderShown = true;
        }
    }

    /**
     * The footer starts with no-result text and a hidden progress bar. Its empty click listener
     * makes it consume its own taps.
     */
    public void initFooter() {
        footerView = LayoutInflater.from(CustomerSearchActivity.this).inflate(R.layout.view_footer, null);
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        footerText = (TextView) footerView.findViewById(R.id.txt_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.probar_footer);
        footerText.setText(R.string.no_result);
        footerProgress.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void finish() {
        // Removes this screen from the ActivityUtils registry it joined in onCreate.
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    /**
     * State 0 means failed or empty: the footer is hidden when rows exist and shows no result
     * otherwise. State 1 shows the progress bar and searching text. Any other value changes
     * nothing.
     */
    public void setFooterState(int state) {
        switch (state) {
            // Search Fail
            case 0:
                // The null check covers calls made before initFooter has created the footer.
                if (footerProgress != null) {
                    footerView.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    final int count = adapter.getCount();
                    if (count > 0) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerText.setText(R.string.no_result);
                        footerText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Searching
            case 1:
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
                if (footerProgress != null) {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(R.string.searching);
                    footerText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed here, and it closes the screen.
        switch (v.getId()) {
            case R.id.btn_search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty input shows the list and restarts the search with the untrimmed text; trimming
     * happens in performFiltering. Clearing the input only makes the list invisible and leaves its
     * rows in place.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else if (s.length() <= 0) {
                listView.setVisibility(View.INVISIBLE);
            }
            if (s.length() > 0) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    setFooterState(1);
                    adapter.startSearch(text, selectedCategory);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}

    };

    /**
     * Once scrolling stops with the last visible position at or past the item count, the footer is
     * on screen, so the next page is requested unless reachedEnd is set. With 20 rows and no
     * header the footer sits at position 20, and 20 >= 20 triggers a load.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView.getLastVisiblePosition() >= adapter.getCount()) {
                if (!reachedEnd) {
                    setFooterState(1);
                    adapter.loadMore(searchInput.getText().toString(), selectedCategory);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

}
