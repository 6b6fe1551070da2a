/*
 * Shows the user's purchase lines in a pull-to-refresh list, fetched page by page from the
 * network, and lets the user tick lines and pass them on with their count and summed amount.
 * onCreate builds the title bar, reads any earlier selection from the launching intent, binds the
 * views and adapter, then starts the first load. Each load runs a PurchaseLineLoadTask, whose
 * result reaches handleLoadedData; that method merges pages into loadedItems and refills
 * displayItems, the list the adapter draws. Item clicks change selectedItems, which the adapter
 * also holds, and keep selectedCount and selectedSum in step through updateSummary.
 */
package com.garsadex.pocket.expenses.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.activity.CreateExpensesActivity;
import com.garsadex.pocket.expenses.adapter.PurchaseLineAdapter;
import com.garsadex.pocket.expenses.service.PurchaseService;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.SelectionDiffer;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseChooseListActivity extends BaseExpensesActivity{

    public static final String TAG22 = PurchaseChooseListActivity.class.getSimpleName();
    /**
     * Intent extra keys used both to read the incoming selection and to pack the outgoing one, so
     * callers must use these same constants.
     */
    public static String modelExtraKey = "Purchase_Model";
    /**
     * Whether the launching intent carries this extra decides, in parseIntent, which of the two
     * left title items is shown.
     */
    public static String chooseItemsExtraKey = "Purchase_Choose_Items";
    /**
     * Items from the earlier selection that get merged into the displayed list when the screen was
     * opened from an edit page.
     */
    public static String oldChooseItemsExtraKey = "Purchase_Choose_Items_old";
    public static String chooseNumExtraKey = "Purchase_Choose_Items_Num";
    public static String chooseSumExtraKey = "Purchase_Choose_Items_Sum";
    public static String fromEditExtraKey = "purchase_data_from_edit"; //采购选取的入口是不是在编辑页面
    private ImageWorker imageFetcher;

    public boolean fromEdit = false; // 采购选取的入口是不是在编辑页面

    /**
     * Set by loadData(ListAction) before each request and read when the result arrives, so
     * handleLoadedData knows whether to replace or append. A load started before the previous one
     * finishes overwrites it.
     */
    protected ListAction loadType;
    protected PurchaseLineAdapter adapter;
    protected TextView emptyBgTip;
    protected Button confirmButton;
    protected TextView sumText;
    protected TextView sumNumText;
    protected RelativeLayout sumLayout;
    /**
     * Stays CREATE unless the intent names another EditAction. EDIT makes confirm return a result
     * to the caller and lets back leave without asking.
     */
    protected BaseExpensesActivity.EditAction mode = BaseExpensesActivity.EditAction.CREATE;

    /**
     * Page size for every request, and also the unit for the display cap pageIndex * pageSize3
     * applied when old selected items are merged in.
     */
    public static int pageSize3 = 15;
    /**
     * Number of pages counted as shown. Reset to 1 on CREATE and PULLDOWN, raised by one after
     * each non-empty LOADMORE.
     */
    public int pageIndex = 1;

    protected Handler handler = new Handler();
    protected PullListView listView;
    /**
     * Every page received so far, in arrival order. Its last element's purchaseTime and serverId
     * form the cursor for the next page.
     */
    protected List<PurchaseLineVo> loadedItems = new ArrayList<PurchaseLineVo>();
    /**
     * The same instance is handed to the adapter in loadData, so handleLoadedData refills it in
     * place before notifyDataSetChanged.
     */
    protected List<PurchaseLineVo> displayItems = new ArrayList<PurchaseLineVo>();

    protected int selectedCount = 0;
    protected double selectedSum = 0;

    /**
     * Shared with the adapter and replaced by the intent's list in parseIntent before the adapter
     * is built. Membership tests use contains, so they rely on PurchaseLineVo equality.
     */
    protected ArrayList<PurchaseLineVo> selectedItems = new ArrayList<PurchaseLineVo>();
    protected ArrayList<PurchaseLineVo> oldSelectedItems = new ArrayList<PurchaseLineVo>();

    /**
     * One page request: the cursor and page size are fixed at construction, and the result is
     * handed to handleLoadedData.
     */
    private class PurchaseLineLoadTask extends BackgroundTask2{

        int pageSize = pageSize3;
        long lastTime = 0;
        long lastId = 0;

        /**
         * A cursor of 0 and 0 asks for the first page. Otherwise it is the purchaseTime and
         * serverId of the last loaded item.
         */
        PurchaseLineLoadTask(long lastTime, long lastId, int pageSize){
            this.pageSize = pageSize;
            this.lastTime = lastTime;
            this.lastId = lastId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The execute parameters are ignored; the request uses only the fields set in the
            // constructor.
            return fetchPurchaseLines(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((OnReturnResultWithCode<PurchaseLineVo>) result);
        }

        protected OnReturnResultWithCode<PurchaseLineVo> fetchPurchaseLines(Object... datas){
            OnReturnResultWithCode<PurchaseLineVo> dataItems;
            dataItems = PurchaseService.getSelfPurchaseLineNet(lastTime, lastId, pageSize, true, false);
            AppLogger.info("OnReturnResult<PurchaseLineVo>", "getSelfPurchaseLineNet, dataItems=" + dataItems.toString());
            return dataItems;
        }

        /**
         * A null result and a result flagged as an error both become handleLoadedData(null). On a
         * CREATE load that shows the retry view, while a real empty list shows the empty tip.
         */
        protected void onLoaded(OnReturnResultWithCode<PurchaseLineVo> result){
            // The activity may have closed while the request ran, so no views are touched then.
            if (isFinishing() || isActivityDestroyed()){
                return;
            }
            if (result != null){
                if(!result.error) {
                    List<PurchaseLineVo> dataList = result.dataList;
                    handleLoadedData(dataList);
                }else{
                    handleLoadedData(null);
                }
            }else{
                handleLoadedData(null);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Pull-down reloads from the first page; pull-up asks for the page after the last loaded item.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before createTitleBar and loadData, because both look up views from it.
        setContentView(R.layout.expenses_purchase_list_select);
        imageFetcher = new ImageWorker2(this).getImageFetcher();
        // The order matters. createTitleBar creates titleBar, which parseIntent then shows or hides.
        // parseIntent fills selectedItems and the running totals before loadData hands that list
        // to the adapter and draws the summary. loadData finds listView, which resetList then
        // uses.
        createTitleBar();
        parseIntent();
        loadData();
        resetList();
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Clears both lists and starts a fresh first-page load. Load-more is enabled only by pulling
     * up, not by scrolling to the end.
     */
    protected void resetList(){
        super.onStart();
        loadedItems.clear();
        displayItems.clear();
        listView.setPullLoadEnabled(true);
        listView.setScrollLoadEnabled(false);
        loadData(BaseExpensesActivity.ListAction.CREATE);
    }

    @Override
    protected void createTitleBar() {
        // Both left title items end in handleBack, index 0 through the shared click listener and
        // index 1 through the listener set below. The right items are hidden, and parseIntent
        // later picks which left item stays visible.
        titleBar = TitleBar.create(this, this, this, this, R.string.expense_purchase_select,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                handleBack();
                                break;
                            case R.id.view_title_right:
                                onRightClick(v);
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TextView.class,
                R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish);
        titleBar.hideLeftItem(0);
        titleBar.hideAllRightItems();
        titleBar.setLeftItemClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    protected MoaAlertDialog cancelDialog;

    /**
     * Asks for confirmation only when something is selected and mode is not EDIT. For example,
     * opening in CREATE mode with one preselected item of sum 20 shows the dialog, while an empty
     * selection or EDIT mode finishes at once.
     */
    public void handleBack(){
        if (selectedCount != 0 || selectedSum != 0 || selectedItems.size() != 0) {
            if (mode == EditAction.EDIT) {
                finish();
            } else {
                final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
                builder.setMessage(getString(R.string.expense_purchase_select_is_cancel));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                builder.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        builder.dismiss();
                    }
                });
                builder.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                // Keeps the built dialog in cancelDialog, while builder.show displays it.
                cancelDialog = builder.create();
                builder.show();
            }
        }else{
            finish();
        }
    }

    /**
     * Must run after createTitleBar, because it toggles title items. Its totals must exist before
     * loadData draws the summary.
     */
    public void parseIntent(){
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra(chooseItemsExtraKey)) {
                selectedItems = intent.getParcelableArrayListExtra(chooseItemsExtraKey);
                if(intent.hasExtra(oldChooseItemsExtraKey))
                    oldSelectedItems = intent.getParcelableArrayListExtra(oldChooseItemsExtraKey);
                this.titleBar.showLeftItem(0);
                this.titleBar.hideLeftItem(1);
            }else{
                this.titleBar.showLeftItem(1);
                this.titleBar.hideLeftItem(0);
                ActivityUtils.applyTransition(this);
            }
            if(intent.hasExtra(modelExtraKey)){
                // Enum valueOf throws IllegalArgumentException if the string is not an EditAction
                // constant name.
                this.mode = EditAction.valueOf(intent.getStringExtra(modelExtraKey));
            }

            fromEdit = intent.getBooleanExtra(fromEditExtraKey, false);

            // Rebuilds the totals from the incoming list; for example, two items with sums 12.5
            // and 7.5 give a count of 2 and a sum of 20.0. Runs once, before the first
            // updateSummary.
            for(int i=0 ; i<this.selectedItems.size(); i++){
                this.selectedCount++;
                this.selectedSum += this.selectedItems.get(i).sum;
            }
        }
    }

    @Override
    protected void loadData() {
        emptyBgTip = (TextView)findViewById(R.id.empty_bg_tip);
        this.sumLayout = (RelativeLayout)findViewById(R.id.rl_consume_choose_sum);
        this.sumNumText = (TextView)findViewById(R.id.tv_purchase_sum_num);
        this.sumText = (TextView)findViewById(R.id.tv_purchase_sum);
        this.confirmButton = (Button)findViewById(R.id.btn_confirm);
        // Packs the current selection, count and sum under the shared extra keys.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(PurchaseChooseListActivity.chooseItemsExtraKey, selectedItems);
                intent.putExtra(PurchaseChooseListActivity.chooseNumExtraKey, selectedCount);
                intent.putExtra(PurchaseChooseListActivity.chooseSumExtraKey, selectedSum);
                // In EDIT mode the extras go back to the caller as the result. Otherwise the same
                // extras start CreateExpensesActivity, and this screen closes.
                if (EditAction.EDIT == mode) {
                    setResult(RESULT_OK, intent);
                    finish();
                    ActivityUtils.onActivityFinish(PurchaseChooseListActivity.this);
                } else {
                    intent.setClass(PurchaseChooseListActivity.this,
                            CreateExpensesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        listView = (PullListView) findViewById(R.id.list);
        listView.setOnRefreshListener(refreshListener);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setScrollLoadEnabled(false);

        listView.setLastUpdateTime(DataRefreshService.getAppStartTime());

        // The adapter keeps references to displayItems and selectedItems, so it only sees changes
        // made to these same list instances.
        adapter = new PurchaseLineAdapter(this, displayItems , selectedItems);
        adapter.setImageFetcher(imageFetcher);
        ListView refreshabelView = listView.getRefreshableView();
        refreshabelView.setAdapter(adapter);
        refreshabelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PurchaseLineVo item = displayItems.get(position);

                CheckBox checkView = (CheckBox) view
                        .findViewById(R.id.check_choose);
                // Flips the row's checkbox by hand, then syncs selectedItems and the totals. The
                // contains checks keep a repeated tick or untick from counting twice. Example:
                // count 2 and sum 20, ticking an item of sum 5 gives 3 and 25, and unticking it
                // returns 2 and 20.
                checkView.setChecked(!checkView.isChecked());
                boolean selected = checkView.isChecked();

                if (selected) {
                    if (!selectedItems.contains(item)) {
                        // Totals are updated before the list changes. Unticking the last item
                        // passes a count of 0, which updateSummary turns into a zero sum and a
                        // disabled confirm button.
                        updateSummary(selectedCount+1, selectedSum+item.sum);
                        selectedItems.add(item);
                    }
                } else {
                    if (selectedItems.contains(item)) {
                        updateSummary(selectedCount-1, selectedSum-item.sum);
                        selectedItems.remove(item);
                    }
                }
            }
        });

        // The retry view hides itself, clears the error and reruns a first-page load.
        View btnNullTip = findViewById(R.id.tv_null_refresh);
        if(btnNullTip != null){
            btnNullTip.setOnClickListener(new View.OnClickListener() {
                // Time of the last accepted click, kept per listener; the first click always
                // passes.
                long lastClickTime = 0;
                @Override
                public void onClick(View v) {
                    // ignore clicks within 300 ms of the previous one
                    if(lastClickTime == 0){
                        lastClickTime = System.currentTimeMillis();
                    }else{
                        long currentTime = System.currentTimeMillis();
                        if(currentTime - lastClickTime < 300){
                            return;
                        }
                        lastClickTime = currentTime;
                    }
                    hideNullView();
                    showError("");
                    loadData(ListAction.CREATE);
                }
            });
        }

        // Draws the summary from the totals parseIntent computed, so a preselected list enables
        // confirm right away.
        updateSummary(this.selectedCount, this.selectedSum);
    }

    public void refreshData() {
        loadData(BaseExpensesActivity.ListAction.PULLDOWN);
    }

    public void loadMore() {
        loadData(BaseExpensesActivity.ListAction.LOADMORE);
    }

    /**
     * CREATE and PULLDOWN both request the first page, and CREATE also clears the error and hides
     * the retry view. LOADMORE continues from the last loaded item. With nothing loaded it makes
     * no request and goes straight to handleLoadedData(null), so the pull animation still ends.
     */
    protected void loadData(ListAction type) {
        loadType = type;
        PurchaseLineLoadTask task;
        if (loadType == BaseExpensesActivity.ListAction.CREATE) {
            int pageSize = PurchaseChooseListActivity.pageSize3;
            showError("");
            hideNullView();
            task = new PurchaseLineLoadTask(0l, 0l, pageSize);
            task.execute();
        } else if (loadType == BaseExpensesActivity.ListAction.PULLDOWN) {
            int pageSize = PurchaseChooseListActivity.pageSize3;
            task = new PurchaseLineLoadTask(0l, 0l, pageSize);
            task.execute();
        } else if (loadType == BaseExpensesActivity.ListAction.LOADMORE) {
            if (CollectionUtils.isNotEmpty(loadedItems)) {
                long lastTime = loadedItems.get(loadedItems.size()-1).purchaseTime;
                long lastId = loadedItems.get(loadedItems.size()-1).serverId;
                int pageSize = PurchaseChooseListActivity.pageSize3;
                task = new PurchaseLineLoadTask(lastTime, lastId, pageSize);
                task.execute();
            } else {
                handleLoadedData(null);
            }
        }
    }

    /**
     * Results come from onLoaded. Non-empty pages update loadedItems and rebuild displayItems;
     * empty or null ones choose a retry view, an empty tip or a rebuild from the earlier
     * selection, depending on the load type and network state.
     */
    protected void handleLoadedData(List<PurchaseLineVo> dataList) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        listView.setPullLoadEnabled(true);
        if (dataList != null && dataList.size() > 0) {
            emptyBgTip.setVisibility(View.GONE);
            showSumBar();
            onRefresh();
            stopRefreshing();

            // CREATE and PULLDOWN replace loadedItems with the page. LOADMORE appends it through
            // appendItems, which drops items already present.
            if (loadType == BaseExpensesActivity.ListAction.CREATE) {
                onRefresh();
                pageIndex = 1;
                loadedItems.clear();
                loadedItems.addAll(dataList);
            } else if (loadType == BaseExpensesActivity.ListAction.LOADMORE) {
                appendItems(dataList);
                pageIndex++;
            } else if (loadType == BaseExpensesActivity.ListAction.PULLDOWN) {
                pageIndex = 1;
                loadedItems.clear();
                loadedItems.addAll(dataList);
            }
            displayItems.clear();
            // Opened from an edit page with a selection: oldSelectedItems is added to the loaded
            // items, the list is sorted by PurchaseLineVo's natural order, and it is passed
            // through SelectionDiffer.head with a limit of pageIndex * pageSize3. For example,
            // pageIndex 2 with 33 merged items uses a limit of 30.
            if(fromEdit && selectedItems != null && selectedItems.size() > 0){
                List<PurchaseLineVo> res = SelectionDiffer.head(loadedItems, loadedItems.size());
                if (res != null) {
                    displayItems.addAll(res);
                }
                if(displayItems == null)
                    displayItems = new ArrayList<PurchaseLineVo>();
                if(oldSelectedItems != null)
                    displayItems.addAll(oldSelectedItems);

                Collections.sort(displayItems);
                if(displayItems.size() > pageIndex * pageSize3) {
                    List<PurchaseLineVo> res1 = SelectionDiffer.head(displayItems, pageIndex * pageSize3);
                    displayItems.clear();
                    displayItems.addAll(res1);
                }
            }else {
                displayItems.clear();
                List<PurchaseLineVo> res = SelectionDiffer
                        .head(loadedItems, loadedItems.size());
                displayItems.addAll(res);
            }

            // The adapter refresh and the sum bar change are posted through runOnUiThread, and
            // skipped if the activity or adapter is gone by then.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if(isFinishing() || isActivityDestroyed() || adapter == null){
                        return;
                    }
                    showSumBar();
                    adapter.notifyDataSetChanged();
                }
            });
        } else if(dataList == null || dataList.size() == 0) {
            // For a first load there are three cases. Offline shows the retry view after 1000 ms.
            // An empty list from the server either shows the earlier selection or the empty tip. A
            // null result while online shows the retry view.
            if(loadType == BaseExpensesActivity.ListAction.CREATE) {
                if (!NetChangeReciver.isNetworkAvailable()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                            showNullView();
                            stopRefreshing();
                        }
                    }, 1000);
                }else if (dataList != null && dataList.size() == 0) {

                    // Nothing came back from the server, so the display is rebuilt from
                    // loadedItems plus oldSelectedItems. This keeps the earlier selection visible.
                    if(fromEdit && selectedItems != null && selectedItems.size() > 0){
                        displayItems.clear();
                        List<PurchaseLineVo> res = SelectionDiffer.head(loadedItems, loadedItems.size());
                        if (res != null) {
                            displayItems.addAll(res);
                        }
                        if(displayItems == null)
                            displayItems = new ArrayList<PurchaseLineVo>();
                        displayItems.addAll(oldSelectedItems);

                        Collections.sort(displayItems);
                        if(displayItems.size() > pageIndex * pageSize3) {
                            List<PurchaseLineVo> res1 = SelectionDiffer.head(displayItems, pageIndex * pageSize3);
                            pageIndex++;
                            displayItems.clear();
                            displayItems.addAll(res1);
                        }

                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if(isFinishing() || isActivityDestroyed() || adapter == null){
                                    return;
                                }
                                onRefresh();
                                stopRefreshing();
                                showSumBar();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // With no earlier selection the empty tip appears after 1000 ms, and the
                        // sum bar is hidden at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                                emptyBgTip.setVisibility(View.VISIBLE);
                                stopRefreshing();
                            }
                        }, 1000);
                        hideSumBar();
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                            showNullView();
                            stopRefreshing();
                        }
                    }, 1000);
                }
            } else {
                // For an empty PULLDOWN or LOADMORE the list keeps its data. When entered from
                // edit, it is rebuilt with oldSelectedItems, and pageIndex is raised before the
                // limit is taken. For example, pageIndex 1 with 20 merged items becomes pageIndex
                // 2 and a limit of 30.
                if(fromEdit && selectedItems != null && selectedItems.size() > 0){

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRefreshing();
                        }
                    }, 1000);
                    if(displayItems == null)
                        displayItems = new ArrayList<PurchaseLineVo>();
                    displayItems.clear();
                    List<PurchaseLineVo> res = SelectionDiffer.head(loadedItems, loadedItems.size());
                    displayItems.addAll(res);
                    displayItems.addAll(oldSelectedItems);

                    Collections.sort(displayItems);
                    if(displayItems.size() > pageIndex * pageSize3) {
                        pageIndex++;
                        List<PurchaseLineVo> res1 = SelectionDiffer.head(displayItems, pageIndex * pageSize3);
                        displayItems.clear();
                        displayItems.addAll(res1);
                    }

                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(isFinishing() || isActivityDestroyed() || adapter == null){
                                return;
                            }
                            showSumBar();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    // Otherwise only the pull animation is ended, after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRefreshing();
                        }
                    }, 1000);
                }
            }
        }
    }



    /**
     * Ends both pull directions whichever one started the load, and stamps the header's last
     * update time with now.
     */
    protected void stopRefreshing() {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    @Override
    public void showNullView(){
        View nullRefresView = findViewById(R.id.tv_null_refresh);
        if(nullRefresView != null){
            nullRefresView.setVisibility(View.VISIBLE);
        }
    }

    public void showSumBar(){
        View nullRefresView = findViewById(R.id.rl_consume_choose_sum);
        if(nullRefresView != null){
            nullRefresView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSumBar(){
        View nullRefresView = findViewById(R.id.rl_consume_choose_sum);
        if(nullRefresView != null){
            nullRefresView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideNullView(){
        View nullRefresView = findViewById(R.id.tv_null_refresh);
        if(nullRefresView != null){
            nullRefresView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips items already in loadedItems by equality, so a page that overlaps the previous one
     * adds no duplicates. Each check scans the whole list.
     */
    protected void appendItems(List<PurchaseLineVo> newItems) {
        if (newItems != null && loadedItems != null) {
            for (PurchaseLineVo item : newItems) {
                if (!loadedItems.contains(item))
                    loadedItems.add(item);
            }
        }
    }

    /**
     * Needs the views bound in loadData. A count below 1 or a negative sum resets both totals to 0
     * and makes confirm unclickable; for example, (0, 12.0) is stored as 0 and 0.0. Otherwise both
     * values are stored and confirm is enabled.
     */
    protected void updateSummary(int selectedCount, double selectedSum){
        if(selectedCount < 1 || selectedSum < 0){
            this.selectedCount = 0;
            this.selectedSum = 0;
            this.confirmButton.setClickable(false);
            sumLayout.setBackgroundResource(R.color.expenses_gray);
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_gray_coner_press));
            confirmButton.setTextColor(getResources().getColor(R.color.expenses_dadada));
        }else{
            this.confirmButton.setClickable(true);
            sumLayout.setBackgroundResource(R.color.expenses_ff7f00);
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_gray_coner));
            confirmButton.setTextColor(getResources().getColor(R.color.expenses_ff7f00));
            this.selectedCount = selectedCount;
            this.selectedSum = selectedSum;
        }
        // The labels are built from the stored totals, not the arguments, so a clamped call shows
        // 0.
        String sumTitle = String.format(getResources().getString(
                R.string.expense_purchase_sum_label), this.selectedCount);;
        String sumNum = String.format(getResources().getString(
                R.string.expense_purchase_num_sum_label), this.selectedSum);
        this.sumText.setText(sumTitle);
        this.sumNumText.setText(sumNum);
    }
}
