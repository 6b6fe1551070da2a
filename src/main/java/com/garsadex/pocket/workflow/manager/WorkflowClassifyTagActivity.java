/*
 * Lets the user pick one workflow catalog from a list fetched over HTTP, and hands the chosen id
 * and name back to the caller as an activity result under "classify_tag_id" and
 * "classify_tag_key". loadCatalogs clears the shared catalogs list and starts a GET request.
 * handleCatalogResponse then parses the reply on the UI thread, refills catalogs, refreshes
 * CatalogAdapter and picks one of three screen states through showState. selectedId comes from the
 * starting intent and is updated in onNewIntent; it marks the highlighted row and decides what
 * back returns. The title-bar edit item opens the edit page with the current list, and that page
 * comes back here through onNewIntent, which reloads.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread.Builder;
import com.garsadex.pocket.loader.HttpAsyncThread.Callback;
import com.garsadex.pocket.loader.HttpAsyncThread.HttpMethod;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.entity.response.CatalogListResponse;
import com.garsadex.pocket.workflow.entity.response.CatalogResponse;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流程分类标签选择页面
 *
 */
public class WorkflowClassifyTagActivity extends BaseWorkflowActivity implements View.OnClickListener {

    // 标题
    private TitleBar titleBar;

    // 数据布局
    private RelativeLayout dataLayout;

    // 无数据布局
    private LinearLayout noDataLayout;

    // 主数据
    private PullListView pullListView;

    protected CusListView listView;

    // 新建分类标签
    private Button newButton;

    // 点击加载
    private TextView tryLoadView;

    /**
     * Shared by the adapter, the click handlers and findCatalog. It is cleared at the start of
     * every load and refilled only when a load succeeds with real data.
     */
    private List<CatalogResponse> catalogs = new ArrayList<>();

    /**
     * Id of the current selection, -1 when the caller passed none. findCatalog does not match -1
     * unless a catalog itself has that id.
     */
    private long selectedId = -1;

    private CatalogAdapter adapter;

    private Context context;

    /**
     * Title-bar edit view that is disabled when tapped; onResume re-enables it when this page
     * comes back to the front.
     */
    private View pendingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_classify_tag);
        // The preselected id is read before initViews starts the first load.
        readIntentExtras();
        context = this;
        showLoading("");
        initViews();
        // initViews has already started loadCatalogs; initList then creates the adapter and the
        // item and refresh listeners that the load result fills and uses.
        initList();
    }

    private void readIntentExtras() {
        // A missing extra yields -1, meaning nothing is preselected.
        selectedId = getIntent().getLongExtra("classify_tag_id", -1);
    }

    private void initViews() {
        // The left item is the back image button and the right item is the edit label. The right
        // item stays hidden until showState(1003) shows it after a successful load with data.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.workflow_selection_classify_tag, this, new Object[] {
                        ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                        TextView.class, R.string.workflow_edit_classify_tag });
        titleBar.hideRightItem(0);

        dataLayout = (RelativeLayout) findViewById(R.id.layout_rl_data);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_ll_no_data);

        pullListView = (PullListView) findViewById(R.id.listView);
        // The pull-to-refresh wrapper holds the real CusListView, which gets the adapter and the
        // item clicks.
        listView = (CusListView) pullListView.getRefreshableView();

        newButton = (Button) findViewById(R.id.btn_new_classify_tag);
        newButton.setOnClickListener(this);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);
        loadCatalogs();
    }

    private void initList() {
        adapter = new CatalogAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only pull-down refresh is enabled; pull-up and scroll loading are turned off.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes catalogs directly. The tapped catalog's id and name are
                // returned under the same keys the caller sent, and the page closes.
                intent.putExtra("classify_tag_id", catalogs.get(position).catalogId);
                intent.putExtra("classify_tag_key", catalogs.get(position).catalogName);
                setResult(RESULT_OK, intent);
                WorkflowClassifyTagActivity.this.finish();
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reruns the whole load, which clears catalogs first.
                loadCatalogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新启用点击过的编辑按钮
        if (pendingView != null) {
            pendingView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 标题 返回
            case R.id.view_title_left:
                returnSelectedResult();
                break;
            // 标题 编辑
            case R.id.view_title_right:
                // Disabling the view stops repeated taps from opening the edit page again before
                // it returns; onResume re-enables it.
                pendingView = v;
                pendingView.setEnabled(false);
                openEditClassify();
                break;
            case R.id.try_load:
                // Retrying from the failure state shows the loading indicator again before
                // reloading.
                showLoading("");
                loadCatalogs();
                break;
            case R.id.btn_new_classify_tag:
                openNewClassify();
                break;
            default:
                break;
        }
    }

    /**
     * 返回选择结果
     */
    private void returnSelectedResult() {
        Intent intent = new Intent();
        // findCatalog never returns null. If selectedId is not in catalogs, for example -1 or an
        // id deleted on the edit page, the result is the no_title placeholder with id -1.
        CatalogResponse one = findCatalog(selectedId);
        String key = one.catalogName;
        intent.putExtra("classify_tag_id", one.catalogId);
        intent.putExtra("classify_tag_key", key);
        // Back also ends with RESULT_OK, so the caller always receives a selection, possibly the
        // placeholder.
        setResult(RESULT_OK, intent);
        WorkflowClassifyTagActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through returnSelectedResult instead of the default finish, so the caller
        // still gets a result.
        returnSelectedResult();
    }

    /**
     * 获取模板分类列表
     */
    private void loadCatalogs() {
        try {
            // Clearing before the request makes a reload replace the old rows instead of appending
            // to them.
            catalogs.clear();
            Builder builder = new Builder();
            String url = WorkflowUrls.loadCatalogListUrl();
            builder.setUrl(url);
            AppLogger.info("WorkflowClassifyTagActivity", "获取分类列表:URL:\n" + url + "\n");
            builder.setMethod(HttpMethod.GET);
            builder.setCallback(new Callback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(String resultData) {
                    // handleCatalogResponse posts its work with runOnUiThread, so this callback
                    // may arrive on a background thread.
                    handleCatalogResponse(resultData);
                }
            });
            builder.start();
        } catch (Exception e) {
            AppLogger.info("WorkflowClassifyTagActivity", "获取分类列表:Exception:\n" + e.getMessage() + "\n");
        }
    }

    private void handleCatalogResponse(final String resultData) {
        // A reply that arrives after the page has started closing is dropped, so views of a
        // finishing activity are not touched.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                AppLogger.info("WorkflowClassifyTagActivity", "获取分类列表:resultData" + resultData);
                onRefresh();
                // The pull-down spinner is stopped on every outcome, success or failure.
                pullListView.onPullDownRefreshComplete();
                CatalogListResponse catalogResp = null;
                Gson gson = new Gson();
                BaseWorkflowResp baseResp = null;
                try {
                    // The first parse reads only the common success flag. A malformed reply leaves
                    // baseResp null and falls through to failure state 1001.
                    baseResp = gson.fromJson(resultData, BaseWorkflowResp.class);
                } catch (JsonParseException e) {
                    AppLogger.info("WorkflowClassifyTagActivity", "获取分类列表:JsonParseException:\n" + e.getMessage() + "\n");
                }
                if (baseResp != null && baseResp.success) {
                    if (TextUtils.isEmpty(resultData)) {
                        showState(1001);
                    } else {
                        // A second parse of the same text reads the catalog list itself.
                        catalogResp = gson.fromJson(resultData, CatalogListResponse.class);
                        if (catalogResp != null) {
                            if (catalogResp.success) {
                                if (CollectionUtils.isNotEmpty(catalogResp.data)) {
                                    // A list holding only one catalog named like the no_title
                                    // string counts as empty. For example, data = [{catalogName:
                                    // no_title}] gives state 1002 and nothing is added to
                                    // catalogs.
                                    if (catalogResp.data.size() == 1
                                            && catalogResp.data.get(0).catalogName.equals(getString(R.string.no_title))) {
                                        showState(1002);
                                    } else {
                                        // Only this branch refills catalogs; every other outcome
                                        // leaves the list empty after the clear in loadCatalogs.
                                        catalogs.addAll(catalogResp.data);
                                        adapter.notifyDataSetChanged();
                                        showState(1003);
                                    }
                                } else {
                                    showState(1002);
                                }
                            } else {
                                showState(1001);
                            }
                        } else {
                            showState(1001);
                        }
                    }
                } else {
                    showState(1001);
                }
            }
        });
    }

    /**
     * 根据列表内容显示状态：1001 读取失败，1002 无数据，1003 读取成功
     */
    private void showState(int state) {
        switch (state) {
            case 1003:
                dataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // The edit entry is offered only in this state, when there are rows to edit.
                titleBar.showRightItem(0);
                break;
            case 1002:
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                titleBar.hideRightItem(0);
                break;
            case 1001:
                // Failure keeps the data area visible but swaps the list for the tap-to-retry
                // text, whose click reloads through onClick.
                listView.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.VISIBLE);
                tryLoadView.setText(getString(R.string.touch_the_screen_to_retry));
                noDataLayout.setVisibility(View.GONE);
                titleBar.hideRightItem(0);
                break;
            default:
                break;
        }
    }

    /**
     * 打开新建分类标签页面
     */
    private void openNewClassify() {
        startActivity(new Intent(this, WorkflowNewClassifyTagActivity.class));
    }

    /**
     * 打开编辑页面
     */
    private void openEditClassify() {
        Intent intent = new Intent(this, WorkflowEditClassifyTagActivity.class);
        // catalogs is created as an ArrayList, so the cast holds. The list and the current
        // selection go to the edit page, which reads them under the same keys.
        intent.putParcelableArrayListExtra("classify_tag_list", (ArrayList<? extends Parcelable>) catalogs);
        intent.putExtra("classify_tag_id", selectedId);
        startActivity(intent);
    }

    /**
     * Returns a new CatalogResponse holding only the name and id of the first non-null match. When
     * nothing matches or the list is empty, it returns a no_title placeholder with id -1, so
     * callers never get null.
     */
    private CatalogResponse findCatalog(long selectedId) {
        CatalogResponse catalog = null;
        if (CollectionUtils.isNotEmpty(catalogs)) {
            for (CatalogResponse one : catalogs) {
                if (one != null) {
                    if (one.catalogId == selectedId) {
                        catalog = new CatalogResponse();
                        catalog.catalogName = one.catalogName;
                        catalog.catalogId = one.catalogId;
                        break;
                    }
                }
            }
        }
        if (catalog == null) {
            catalog = new CatalogResponse();
            catalog.catalogName = getString(R.string.no_title);
            catalog.catalogId = -1;
        }
        return catalog;
    }

    /**
     * Binds catalogs to rows and reads the activity's list and selectedId directly, so
     * notifyDataSetChanged must follow any change to catalogs.
     */
    class CatalogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id; catalog ids are read from catalogs instead.
            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            View view = convertView;
            CatalogItemHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, so only fresh rows are inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_work_flow_classify_item, parent, false);
                holder = new CatalogItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (CatalogItemHolder) view.getTag();
            }
            CatalogResponse one = catalogs.get(position);
            holder.nameForm.setName(one.catalogName);
            holder.nameForm.setEditable(false);
            // Only the row whose catalogId equals selectedId is set editable, which marks the
            // current selection. Every other row is reset, because a recycled view may carry the
            // flag from an earlier row.
            if (one.catalogId == selectedId) {
                holder.nameForm.setEditable(true);
            } else {
                holder.nameForm.setEditable(false);
            }

            return view;
        }
    }

    /**
     * Caches the row's name widget so getView does not call findViewById on every bind.
     */
    class CatalogItemHolder {

        private TextImageNormalForm nameForm;

        public CatalogItemHolder(View view) {
            nameForm = (TextImageNormalForm) view.findViewById(R.id.text_form);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the edit page restarts this activity with CLEAR_TOP and SINGLE_TOP. The old
        // selection is kept if the extra is missing, and the list is reloaded so it shows the
        // saved edits.
        selectedId = intent.getLongExtra("classify_tag_id", selectedId);
        loadCatalogs();
    }
}
