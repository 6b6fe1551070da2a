/*
 * Runs a search screen over a dimmed backdrop: each change of the typed keyword calls
 * SearchService.doSearch for the current module (searchType). Each result page comes back through
 * a callback, moves to the UI thread, and is merged into searchResult, which SearchAdapter draws
 * as a header separator, an optional network-tip row, result rows and a footer row. Scrolling to
 * the last row asks for the next page, with preCallbackInfo as the cursor. isResultCurrent drops
 * pages whose keyword or start index no longer match. A popup lets the user switch modules; it is
 * filled on a background executor unless the intent names a target module, and a connectivity
 * receiver active between onResume and onPause toggles the tip row.
 */
package com.garsadex.pocket.search.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.MimeTypes.FileType;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.connect.ConnectStatus;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchSource;
import com.garsadex.pocket.search.callback.SearchCallback.SearchMode;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.service.SearchService;
import com.garsadex.pocket.search.viewholders.BaseSearchViewHolder;
import com.garsadex.pocket.search.viewholders.CloudSearchViewHolder;
import com.garsadex.pocket.search.viewholders.SeparatorViewHolder;
import com.garsadex.pocket.search.viewholders.ViewHolderCreator;
import com.garsadex.pocket.search.vo.SearchCloudLineVo;
import com.garsadex.pocket.search.vo.SearchImLineVo;
import com.garsadex.pocket.search.vo.SearchPageSize;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.uin.common.GenericListPopup;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索主类
 *
 */
public class SearchMainActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private static final String TAG = "SearchMainActivity";

    // 上次搜索的关键词
    private String lastKeyword;
    /** The see-through window background set in onCreate is kept. */
    private boolean keepWindowBackground;
    // 后台返回，用于下次搜索和分页(本地结果除外) 网络优先的逻辑，本地的结果只用来填充界面
    private SearchPage preCallbackInfo;
    // 本地结果
    private SearchPage localCallbackInfo;

    // 网络状态广播接收器
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Created in loadHistory, or in checkSearchAvailable if still null, and only when no target
     * module was given; with a target module it stays null and doSearch never blocks on it. Once
     * onDestroy shuts it down, doSearch returns without searching.
     */
    ExecutorService executor;

    // 图片缓存
    private ImageWorker imageWorker;

    private Button cancelButton;// 取消按钮
    private EditText searchInput;// 搜索输入框
    private ImageView clearButton;// 清除按钮
    /**
     * Shows search_focus while the module popup is unavailable and icon_customer_search once the
     * purchase check enables it.
     */
    private ImageView searchIcon;

    // 搜索结果
    private SearchResultVo searchResult;
    // Adapter
    private SearchAdapter adapter;
    // 搜索列表弹出窗
    private GenericListPopup popupWindow;

    private ImageView searchLine;// 列表最下面的那条线
    private FrameLayout searchFrame;// 览布局
    private LinearLayout editContainer;// 编辑布局
    private RecyclerView recyclerView;
    /**
     * Kept so the scroll listener can test whether the last row, the footer, is visible.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Anchor for the module popup, which drops down below it.
     */
    private RelativeLayout inputLayout;
    // 搜索历史模块
    private List<SearchType> historyList;


    // 搜索跳转时额外的数据
    private Object extraParam;
    /**
     * Set to 1 when a search starts, to 2 when a page has been applied or an error leaves rows on
     * screen, and to 3 when the merged result count is zero; the adapter hands it to
     * ViewHolderCreator.getItem.
     */
    private SearchPageSize searchState;


    // 搜索参数
    public SearchSourceFactory.SearchParams searchParams = new SearchSourceFactory.SearchParams.SearchParamsBuilder().build();

    // 是否指定了搜索类型
    private boolean hasTargetSearch = false;

    // 当前类型
    private SearchType searchType = SearchType.ROSTER;

    /**
     * Drives the extra tip row at adapter position 1; kept true only for contact-like modules,
     * while netUnavailableSaved holds the state the receiver last saw.
     */
    private boolean netUnavailable = false;
    private boolean netUnavailableSaved = false;

    private ConnectStatusManager connectService = new ConnectStatusManager();

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The list is shown only when the trimmed input has text, so typing spaces alone keeps
            // it hidden.
            if (s.toString().trim().length() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
            } else if (s.toString().trim().length() <= 0) {
                recyclerView.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
                // Clearing lastKeyword lets the same keyword, typed again after the field was
                // emptied, start a fresh search.
                lastKeyword = "";
            }
            if (s.toString().trim().length() > 0) {
                String keyword = s.toString().trim();
                // A change that leaves the trimmed keyword the same, such as adding a trailing
                // space to "abc", returns here and starts no search.
                if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword)) {
                    return;
                }
                lastKeyword = keyword;

                if (!TextUtils.isEmpty(keyword)) {
                    // Dropping the old results and the cursor makes isResultCurrent expect a page
                    // whose prevStartIndex is 0, so late pages for the old keyword are ignored.
                    searchResult = null;
                    adapter.notifyDataSetChanged();
                    // 将第一次搜索结果和分页信息清空进行重搜
                    preCallbackInfo = null;
                    pageEnded = false;
                    doSearch(keyword);
                }

                clearButton.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // A fully transparent window background lets the dark root layout act as the visible
            // backdrop.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        }
        keepWindowBackground = true;
        setContentView(R.layout.activity_global_search);
        // The adapter must exist before initViews attaches it to the list; its row actions all go
        // to onSearchAction.
        adapter = new SearchAdapter(new BaseSearchViewHolder.OnActionListener() {
            @Override
            public void onAction(int type) {
                SearchMainActivity.this.onSearchAction(type);
            }
        });
        // Starts at 2, the value a finished search leaves, until the first doSearch sets 1.
        searchState = SearchPageSize.of(2);
        // Order matters: readTargetSearch sets hasTargetSearch and searchType, which loadHistory, the
        // popup and the input hint read; initViews must run before focusSearchInput and
        // checkSearchAvailable touch the views.
        readTargetSearch();
        initImageCache2();
        loadHistory();
        initViews();
        initWindow();
        setupRootLayout();
        focusSearchInput();// 获取焦点
        checkSearchAvailable();
    }

    /**
     * The "target_search" extra must hold a SearchType constant name; an unknown name is logged
     * and leaves ROSTER with hasTargetSearch false.
     */
    public void readTargetSearch() {
        String strType = getIntent().getStringExtra("target_search");
        if (!TextUtils.isEmpty(strType)) {
            try {
                searchType = SearchType.valueOf(strType);
                hasTargetSearch = true;
            } catch (Exception e) {
                AppLogger.info(TAG, "搜索枚举解析错误:" + strType);
            }
        }
        if (getIntent().hasExtra("extra_param_extra")) {
            // Passed unchanged to every SearchService.doSearch call.
            extraParam = getIntent().getParcelableExtra("extra_param_extra");
        }
        if (getIntent().hasExtra("intent_for_result")) {
            LinkedHashSet ids = (LinkedHashSet) getIntent().getSerializableExtra("intent_for_result");
            // Stored on the shared searchParams object, which buildSearchParams reuses, so these
            // ids go with every search.
            searchParams.ids = ids;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading is paused and resumed with the activity, so imageWorker must be set by
        // initImageCache2 in onCreate first.
        imageWorker.setPaused(false);
        // A new receiver is registered on each resume and removed on each pause, so network
        // changes are not tracked while paused.
        registerConnectivityReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageWorker.setPaused(true);
        unregisterConnectivityReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyList != null) {
            // Releases what SearchService cached for the modules loaded into historyList.
            SearchService.clearCaches(historyList);
        }
        try {
            if (executor != null) {
                // After shutdown, doSearch and checkSearchAvailable see isShutdown and start no
                // more work.
                executor.shutdown();
            }
        } catch (Exception e2) {

        } catch (Error e) {

        }
    }

    protected void initImageCache2() {
        // Only the helper's imageFetcher is kept; it is what result rows receive for loading
        // images.
        ImageWorker2 helper = new ImageWorker2(this);
        helper.setDefaultImageForActivity(this);
        imageWorker = helper.imageFetcher;
    }


    /**
     * With a target module the popup is never enabled: the icon is set once and searchFrame gets
     * no click listener.
     */
    public void checkSearchAvailable() {
        if (!hasTargetSearch) {
            if (executor == null) {
                // Normally loadHistory has already created a single-thread executor, so this
                // status check queues behind the module load on the same thread.
                executor = Executors.newCachedThreadPool();
            }
            if (!executor.isShutdown()) {
                executor.execute(releaseFlowRunnable);
            }
        } else {
            searchIcon.setImageResource(R.drawable.search_focus);
        }
    }

    private Runnable releaseFlowRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the executor thread because it may block; only the UI update is posted back.
            final ProductStatus status = SearchService.getGlobalSearchStatus();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A missing or unbought status leaves searchFrame without a click listener, so
                    // the module popup cannot be opened.
                    if (status == null || !status.bought) {
                        searchIcon.setImageResource(R.drawable.search_focus);
                    } else {
                        searchIcon.setImageResource(R.drawable.icon_customer_search);
                        searchFrame.setOnClickListener(clickListener);
                    }
                }
            });
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are blocked while the popup shows; the popup's dismiss listener turns them
            // back on.
            searchFrame.setClickable(false);
            searchIcon.setImageResource(R.drawable.icon_customer_search);
            popupWindow.showAsDropDown(inputLayout);
            // The keyboard is hidden so it does not cover the dropped-down list.
            KeyboardUtils2.hideKeyboard(SearchMainActivity.this);
        }
    };

    public void initViews() {
        if (popupWindow == null) {
            // The popup is built over historyList itself, the list that loadHistory fills in the
            // background before calling refreshList.
            popupWindow = new GenericListPopup<SearchType>(this, historyList) {
                @Override
                public String getItemLabel(SearchType data) {
                    return ViewHolderCreator.getTitle(data);
                }

                @Override
                public void onItemSelected(int position, SearchType data) {
                    popupWindow.dismiss();
                    // Picking the module already in use does nothing, so results and paging stay
                    // as they are.
                    if (searchType == null || searchType != data) {
                        searchResult = null;
                        // 切换模块
                        searchType = data;
                        // Only ROSTER and CUSTOMER get back the saved network flag on a switch;
                        // other modules hide the tip row even while offline.
                        if (searchType == SearchType.ROSTER || searchType == SearchType.CUSTOMER) {
                            netUnavailable = netUnavailableSaved;
                        } else {
                            netUnavailable = false;
                        }
                        SearchMainActivity.this.adapter.notifyDataSetChanged();
                        searchInput.setHint(SearchMainActivity.this.getString(R.string.search) + ViewHolderCreator.getTitle(searchType));
                        // 弹出列表的时候 键盘消失了 这种行为应该会发生在改变搜索模块的时候 因此特此作此处理
                        KeyboardUtils2.showKeyboard(SearchMainActivity.this, searchInput);
                        // 将第一次搜索结果和分页信息清空进行重搜
                        preCallbackInfo = null;
                        pageEnded = false;
                        String keyword = searchInput.getText().toString().trim();
                        // A switch with an empty input only resets state; the next keystroke
                        // starts the search.
                        if (!TextUtils.isEmpty(keyword)) {
                            doSearch(keyword);
                        }
                    }
                }
            };
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    searchIcon.setImageResource(R.drawable.icon_customer_search);
                    searchFrame.setClickable(true);
                }
            });
        }

        // 没有历史搜索内容,默认是联系人
        popupWindow.setSelectedItem(SearchType.ROSTER);

        editContainer = (LinearLayout) findViewById(R.id.linear_edit_container);
        editContainer.setBackgroundResource(R.drawable.shape_search_bar_circle_new);
        inputLayout = (RelativeLayout) findViewById(R.id.linear_search_input);

        TitleBar titleBar = TitleBar.create(this, this, this, this);
        titleBar.setBackgroundColor2(getResources().getColor(R.color.searchbar_background));
        searchInput = (EditText) findViewById(R.id.edit_search_input);
        // The hint joins the search label with the module title, and onItemSelected rebuilds it on
        // each module switch.
        searchInput.setHint(getString(R.string.search) + ViewHolderCreator.getTitle(searchType));
        searchInput.setHintTextColor(Color.parseColor("#999999"));
        searchInput.addTextChangedListener(textWatcher);
        // 取消按钮
        cancelButton = (Button) findViewById(R.id.btn_search_cancel);
        cancelButton.setTextColor(Color.parseColor("#ff6000"));
        cancelButton.setOnClickListener(this);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchIcon.setImageResource(R.drawable.search_focus);

        searchLine = (ImageView) findViewById(R.id.img_search_line);

        searchFrame = (FrameLayout) findViewById(R.id.frame_search);
        // The user container may be absent from this layout, hence the lookup before hiding it.
        if (findViewById(R.id.linear_user_container) != null) {
            findViewById(R.id.linear_user_container).setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = (LinearLayoutManager) RecyclerViewUtils.setLinearLayout(recyclerView, OrientationHelper.VERTICAL);
        recyclerView.setAdapter(adapter);

        recyclerView.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        // Kept invisible until textWatcher sees non-blank input.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging starts only when scrolling stops with the footer, the last adapter
                // position, in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // A page must already have been accepted as cursor, the last page must not
                    // have been reached, and no request may be in flight; this stops the same page
                    // being requested twice.
                    if (preCallbackInfo != null && !pageEnded && !searching) {
                        AppLogger.info(TAG, "分页搜索 preCallback:" + preCallbackInfo.keyword);
                        // Shows the loading state before doSearch, which also sets it.
                        searchState.value = 1;
                        adapter.notifyDataSetChanged();
                        doSearch(searchInput.getText().toString());
                    }
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false still lets the list
                // scroll.
                KeyboardUtils2.hideKeyboard(SearchMainActivity.this);
                return false;
            }
        });
        clearButton = (ImageView) findViewById(R.id.img_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text runs textWatcher's blank branch, which hides the list and this
                // button and resets lastKeyword.
                searchInput.setText("");
            }
        });
    }

    public void initWindow() {
        if (getWindow() != null) {
            // Sets the same transparent background again after the content view is in place, then
            // applies the activity's transition.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        }
        ActivityUtils.applyTransition(this);
    }

    public void setupRootLayout() {
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_view);
        // The root is a semi-transparent black layer; tapping any part of it that does not handle
        // the tap itself closes the screen.
        rootLayout.setBackgroundColor(Color.parseColor("#99000000"));
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void focusSearchInput() {
        searchInput.requestFocus();
        // With inputLayout clickable, taps on the input area are handled there and do not reach
        // the root layout's finish listener.
        inputLayout.setClickable(true);
        // 显示键盘,没做这一步有些机型不会弹出键盘,点击搜索栏才弹出
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils2.showKeyboard(SearchMainActivity.this, searchInput);
            }
        }, 500);
    }

    public void loadHistory() {
        // A new list each time; filled on a worker thread without a target module, or with the one
        // target module directly.
        historyList = new ArrayList<>();
        if (!hasTargetSearch) {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread; the modules are added there, and only the popup
                    // refresh is posted to the UI thread.
                    final List<SearchType> temp = SearchService.getSearchModules();
                    // 获取历史搜索内容,将结果放入list
                    if (temp != null) {
                        historyList.addAll(temp);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The task can finish before initViews creates the popup, hence the
                            // null check.
                            if (popupWindow != null) {
                                popupWindow.refreshList();
                            }
                        }
                    });
                }
            });
        }
        // 有指定类型
        else {
            historyList.add(searchType);
        }

    }


    /** A result row asks for the search to run again, for example after a failed load. */
    public void onSearchAction(int type) {
        // The type argument is ignored; the last keyword is searched again with the current
        // cursor, so after a failed page the same page is asked for again.
        if (!TextUtils.isEmpty(lastKeyword)) {
            doSearch(lastKeyword);
        }
    }

    public void doSearch(String keyWord) {
        // Only a shut-down executor stops the search; a null executor, as in target mode, lets it
        // run.
        if (executor != null && executor.isShutdown()) {
            return;
        }

        searchState.value = 1;
        adapter.notifyDataSetChanged();
        // Set here and cleared in onSearchResult, so the scroll listener waits until a result
        // comes back.
        searching = true;
        AppLogger.info(TAG, "search keyWord:" + keyWord);

        // preCallbackInfo is the paging cursor, null for a first page; each page is moved to the
        // UI thread because the adapter reads the same fields there.
        SearchService.doSearch(searchType, keyWord, extraParam, buildSearchParams(), preCallbackInfo,
                new SearchCallback() {
                    @Override
                    public void onResult(final SearchPage page) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSearchResult(page);
                            }
                        });
                    }
                });
    }

    public void onSearchResult(SearchPage page) {
        // Cleared even for stale pages, so paging is not blocked by an ignored reply.
        searching = false;
        AppLogger.info(TAG, "result:" + page);

        // 判断是不是第一页搜索结果，如果不是，则请求更多列表
        if (!isResultCurrent(page)) {
            // 请求更多列表状态修改
            searchState.value = 2;
            adapter.notifyDataSetChanged();
            return;
        }

        // 搜索错误处理
        if (page.error) {
            AppLogger.info(TAG, "搜索失败:" + page.errorCode);
            // A failed page keeps the finished state if rows are already shown, otherwise it shows
            // the no-result state 3.
            searchState.value = ViewHolderCreator.hasResults(searchType, searchResult) ? 2 : 3;
            adapter.notifyDataSetChanged();
            if (page.mode == SearchMode.LOCAL_AND_NET) {
                // 后台没有返回搜索结果，使用本地的preCallback为第二次搜索做准备
                if (page.source == SearchSource.NET) {
                    // When the network half of a local-plus-network search fails, the last local
                    // page becomes the cursor, so the next page continues from the local position.
                    preCallbackInfo = localCallbackInfo;
                    AppLogger.info("wyw", "preCallbackInfo=" + preCallbackInfo);
                }
            }
            return;
        }

        if (page.source == SearchSource.LOCAL) {
            applyLocalResult(page, page.mode == SearchMode.LOCAL_ONLY);
            if (page.mode == SearchMode.LOCAL_AND_NET) {
                // Kept as a fallback cursor in case the network page for the same search fails.
                localCallbackInfo = page;
                AppLogger.info("wyw", "localCallbackInfo=" + localCallbackInfo);
            }

        } else {
            boolean netOnly = page.mode == SearchMode.NET_ONLY;
            applyNetResult(page, netOnly);
        }
        // Local-only, network-only and last pages always become the cursor; in local-plus-network
        // mode with more to come, only network pages do. First search: cursor null, so 0 is
        // expected; the local page with prevStartIndex 0 is accepted but does not become the
        // cursor, so the network page, also at 0, is still accepted and then becomes it.
        if (page.mode == SearchMode.NET_ONLY || page.mode == SearchMode.LOCAL_ONLY || !page.hasMore) {
            preCallbackInfo = page;
        } else {
            if (page.source == SearchSource.NET) {
                preCallbackInfo = page;
            }
        }

    }

    public boolean isResultCurrent(SearchPage page) {
        boolean current = false;
        if (page != null) {
            // Without a cursor the expected start index is 0, the start of a fresh search.
            long targetPreCallback = preCallbackInfo == null ? 0L : preCallbackInfo.nextStartIndex;

            // 有些结果为了隐藏不需要设置keyword防止界面错乱
            if (page.keyword == null) {
                // Writes back into the page, so a page without a keyword only counts as current
                // while the input is blank.
                page.keyword = "";
            }

            // 同时keyword要一致
            current = searchInput.getText().toString().trim().equals(page.keyword.trim())
                    && (page.error || targetPreCallback == page.prevStartIndex);
        }
        return current;
    }

    /**
     * @param page          结果
     * @param clearForLocal 是否只有本地结果
     */
    public void applyLocalResult(SearchPage page, boolean clearForLocal) {
        // A prevStartIndex of 0 marks a first page, so rows left from an earlier search or module
        // are cleared before merging.
        if (page.prevStartIndex == 0L && searchResult != null) {
            ViewHolderCreator.clearResults(searchResult, searchType);
        }
        SearchResultVo temp = page.vo;
        if (searchResult == null) {
            // With no prior result, the page's own vo object becomes searchResult, and later pages
            // are merged into it.
            searchResult = temp;
        } else {
            ViewHolderCreator.mergeResults(searchType, searchResult, temp);
        }

        // In local-plus-network mode with more to come, the loading state set by doSearch stays on
        // while the network page is still expected.
        if (!clearForLocal && page.hasMore) {
            // 本地结果后面还有结果，正处于搜索状态
        } else {
            searchState.value = 2;
        }
        // 前台只显示本地结果
        if (clearForLocal) {
            // Only a local-only search shows the no-result state from local rows alone.
            if (ViewHolderCreator.getResultCount(searchResult, searchType) <= 0) {
                searchState.value = 3;
            }
        }

        // 设置结束
        if (page.flag == 1) {
            pageEnded = true;
        }
        adapter.notifyDataSetChanged();
    }

    public void applyNetResult(SearchPage page, boolean clearForNetOnly) {
        // Only a network-only first page clears old rows; in local-plus-network mode the network
        // page is merged on top of the local rows already shown.
        if (clearForNetOnly && page.prevStartIndex == 0L && searchResult != null) {
            ViewHolderCreator.clearResults(searchResult, searchType);
        }
        SearchResultVo temp = page.vo;
        if (searchResult == null) {
            searchResult = temp;
        } else {
            ViewHolderCreator.mergeResults(searchType, searchResult, temp);
        }
        // 搜索结束
        searchState.value = 2;
        // 如果没有结果
        if (ViewHolderCreator.getResultCount(searchResult, searchType) <= 0) {
            // State 3 is set from the merged count, so it shows only when neither local nor
            // network rows exist.
            searchState.value = 3;
        }

        // 设置结束
        if (page.flag == 1) {
            pageEnded = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mutates and returns the shared searchParams, so ids set in readTargetSearch stay in place and only
     * pageSize changes with the module.
     */
    public SearchSourceFactory.SearchParams buildSearchParams() {
        // 联系人类的模块每页取20条，其他模块取15条
        if (searchType != SearchType.ROSTER && searchType != SearchType.CUSTOMER
                && searchType != SearchType.WORKTRACK_STAFF && searchType != SearchType.AT_MEMBER) {
            searchParams.limit = 15;
        } else {
            searchParams.limit = 20;
        }
        return searchParams;
    }

    // 是否已经到最后一页
    private boolean pageEnded = false;
    // 是否正在搜索
    private boolean searching = false;

    /**
     * Row layout: position 0 is the separator (type 15); position 1 is the network tip (type 13)
     * while netUnavailable is set; the last position is the footer (type 12); results fill the
     * rows between.
     */
    public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Handed to every view holder; in this activity it always leads to onSearchAction.
         */
        BaseSearchViewHolder.OnActionListener actionListener;

        public SearchAdapter(BaseSearchViewHolder.OnActionListener listener) {
            this.actionListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder depends on both the current module and the view type.
            return ViewHolderCreator.createViewHolder(parent, searchType, viewType, actionListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 15:
                    // 分隔栏
                    maintainSeparator((SeparatorViewHolder) holder);
                    break;
                // The tip row shows fixed content, so nothing is bound.
                case 13:
                    // 网络错误提示
                    break;
                // The footer also lands here; its content comes from ViewHolderCreator.getItem,
                // which is also given searchState.
                default:
                    // Example: with the tip row shown, adapter position 2 becomes result index 0;
                    // without it, position 1 does.
                    position = netUnavailable ? (position - 2 /* 减去separator,netTips */) : (position - 1 /* 减去separator */);
                    maintainContent(holder, position, viewType);
                    break;
            }
        }

        /**
         * 维护各种Separator
         *
         * @param holder
         */
        private void maintainSeparator(SeparatorViewHolder holder) {
            // Every module uses section index 1, so the header always shows one title for the
            // current module.
            String title = ViewHolderCreator.getSectionTitle(searchType, 1);
            holder.separator.setText(title);
        }

        private void maintainContent(RecyclerView.ViewHolder holder, int position, int viewType) {
            // A null item leaves the holder as it was.
            Object vo = ViewHolderCreator.getItem(searchResult, position, searchState, viewType);
            if (vo == null) {
                return;
            }
            // The current raw input text goes to the row with the item.
            maintainCellContent(holder, searchInput.getText().toString(), vo);
            // 如果是【云文件】,需要获取所有 图片类型文件的imageurls
            if (holder instanceof CloudSearchViewHolder) {
                ((CloudSearchViewHolder) holder).addImageUrls(getImageUrls());
            }
        }

        private void maintainCellContent(RecyclerView.ViewHolder holder, String keyword, Object vo) {
            BaseSearchViewHolder baseHolder = (BaseSearchViewHolder) holder;
            baseHolder.bind(vo, keyword, imageCache, imageWorker);
        }

        /**
         * Collects the value of every cloud result of type IMG that has an annexViewItem, so each
         * bound cloud row gets the full image list; it is rebuilt on every bind.
         */
        public List<String> getImageUrls() {
            List<String> imageUrls = new ArrayList<>();
            if (searchResult != null) {
                List<SearchCloudLineVo> cloudLineVos = searchResult.cloudList == null ? new ArrayList<SearchCloudLineVo>() : searchResult.cloudList;
                int length = cloudLineVos.size();
                for (int i = 0; i < length; i++) {
                    SearchCloudLineVo cloudLineVo = cloudLineVos.get(i);
                    if (cloudLineVo.cloudType == FileType.IMG && cloudLineVo.annexViewItem != null) {
                        imageUrls.add(cloudLineVo.annexViewItem.value);
                    }
                }
            }

            return imageUrls;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // 1.separator(1+searchResultCount)
            count += 1 + ViewHolderCreator.getResultCount(searchResult, searchType);
            if (netUnavailable) {
                // 2.网络连接不正常( + 1)
                count++;
            }
            // 3.底部遮罩( + 1)
            count++;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // 分隔栏
                return 15;
            }

            // The footer is checked before the tip row, so with no results and no tip the rows are
            // just the separator and the footer.
            if (position == getItemCount() - 1) {
                // 底部遮罩
                return 12;
            }

            if (netUnavailable && position == 1) {
                // 网络错误提示
                return 13;
            }
            //判断即时通讯是否是群组
            boolean isImGroup = false;
            if (searchType == SearchType.IM) {
                // Removes the tip row and the separator to get the imList index; isValidIndex
                // below keeps out-of-range positions from being read.
                position = netUnavailable ? position - 1 : position;
                position -= 1;
                SearchResultVo resultVo = searchResult;
                if (resultVo != null && CollectionUtils.isNotEmpty(resultVo.imList) && CollectionUtils.isValidIndex(position, resultVo.imList)) {
                    SearchImLineVo imLineVo = resultVo.imList.get(position);
                    isImGroup = imLineVo.group != null && imLineVo.group.type == GroupType.IM_GROUP;
                }
            }
            // For modules other than IM, isImGroup stays false, so the type depends only on the
            // module.
            return ViewHolderCreator.getViewType(searchType, isImGroup);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int[] location = new int[2];
            // popupWindow is created in initViews during onCreate, so it exists for every touch
            // after that.
            popupWindow.getContentView().getLocationOnScreen(location);
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // 点击位置在弹出窗上方时关闭弹出窗
            if (y < location[1] && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerConnectivityReceiver() {
        // A fresh receiver object each time; the one from the last resume was unregistered in
        // onPause.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Socket status broadcasts share this receiver, so the tip row also reflects the messaging
        // connection.
        intentFilter.addAction(BroadcastActions.SOCKET_CONNECT_STATUS);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    public void unregisterConnectivityReceiver() {
        // Exceptions from unregistering are caught and printed, not passed on, so onPause carries
        // on.
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 网络变化的广播接收器
     *
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager netMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo tmp = netMgr.getActiveNetworkInfo();
                // No active network, or one that is not connected, counts as offline.
                if (tmp == null || !tmp.isConnected()) {
                    // 没有网络
                    netUnavailable = true;
                    netUnavailableSaved = netUnavailable;
                } else if (tmp.isConnected()) {
                    // 有网络
                    netUnavailable = false;
                    netUnavailableSaved = netUnavailable;
                }
                // The real state stays in netUnavailableSaved, but the tip row shows only for the
                // four contact-like modules.
                if (searchType != SearchType.ROSTER && searchType != SearchType.CUSTOMER
                        && searchType != SearchType.WORKTRACK_STAFF && searchType != SearchType.AT_MEMBER) {
                    netUnavailable = false;
                }
                adapter.notifyDataSetChanged();
            } else if (BroadcastActions.SOCKET_CONNECT_STATUS.equals(intent.getAction())) {
                // socket连接状态变化
                netUnavailable = connectService.getStatus() != ConnectStatus.CONNECT_SUCCESS;
                netUnavailableSaved = netUnavailable;

                if (searchType != SearchType.ROSTER && searchType != SearchType.CUSTOMER
                        && searchType != SearchType.WORKTRACK_STAFF && searchType != SearchType.AT_MEMBER) {
                    netUnavailable = false;
                }
                adapter.notifyDataSetChanged();
            }
            // When the network is back and text is present but no page has become the cursor yet,
            // the search is run again from the first page.
            if (!netUnavailable) {
                if (searchInput.getText().toString().length() > 0) {
                    if (preCallbackInfo == null) {
                        doSearch(searchInput.getText().toString());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; the title bar also receives this activity as its
        // listener.
        switch (v.getId()) {
            case R.id.btn_search_cancel:
                finish();
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close path, the cancel button and the backdrop tap included, after the
        // activity is marked finishing.
        ActivityUtils.onActivityFinish(this);
    }

}
