/*
 * Lists deleted workflow processes that are loaded page by page from the server through a JSON
 * POST. A pull down calls reload, which clears reqTime to fetch the first page. A pull up calls
 * loadMore, which sends the lastUpdateDate of the last item as reqTime. The HTTP callback parses
 * the reply, attaches contacts, and hands the page to showResult. showResult merges it into items
 * on the main thread according to loadMode. Tapping an item opens a menu to view the process or
 * restore it, and a successful restore removes the item and lowers the total shown in the title.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.RestoreWorkflowActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowDeleteListAdapter;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkflowDeleteListActivity extends BaseExpensesActivity implements AdapterView.OnItemClickListener
{
    private static final String TAG = WorkflowDeleteListActivity.class.getSimpleName();

    protected TextView emptyTipView;
    protected TextView emptyContentView;
    protected PullListView listView;
    protected WorkflowDeleteListAdapter adapter;
    /**
     * This is the same list instance that the adapter displays, so every change is followed by
     * notifyDataSetChanged.
     */
    protected List<DeletedProcess> items = new ArrayList<DeletedProcess>();
    /**
     * loadList sets this value and showResult reads it to decide whether to replace or append
     * items.
     */
    protected ListAction loadMode = ListAction.CREATE;
    protected Handler handler = new Handler();
    /**
     * Holds the server's total count of deleted processes, which appears in the title when it is
     * above zero.
     */
    protected int total = 0;
    /**
     * A value of 0 means no reqTime is sent and the first page is requested. Otherwise the request
     * asks for items after this value.
     */
    protected long reqTime = 0;

    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            reload();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            loadMore();
        }

    };

    /**
     * Remembers which item was sent to the restore screen so that onActivityResult can remove it.
     */
    private DeletedProcess pendingRestore = null;

    /**
     * The layout has to be set before initTitleBar and loadData look up views, and setupList
     * inside loadData must create listView before loadList uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workflow_delete_list_activity);

        initTitleBar();
        loadData();
        loadList(ListAction.CREATE);
    }

    /**
     * Only clicks on the left title item are handled, and they go to onLeftClick.
     */
    @Override
    protected void initTitleBar()
    {
        titleBar = TitleBar.create(this, this, this, this, R.string.workflow_deleted, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch(v.getId()) {
                    case R.id.view_title_left:
                        onLeftClick(v);
                        break;

                    default:
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    /**
     * Adds the count when it is positive; for example, a total of 7 gives the deleted title
     * followed by "(7)".
     */
    private void updateTitle()
    {
        if(titleBar != null) {
            TextView title = (TextView)titleBar.getCenterView();
            if(title != null && total > 0) {
                title.setText(getString(R.string.workflow_deleted) + "(" + total + ")");
            } else {
                title.setText(getString(R.string.workflow_deleted));
            }
        }
    }

    /**
     * Finds the empty-state views, builds the list, and wires the retry button that the null view
     * shows.
     */
    @Override
    protected void loadData()
    {
        emptyTipView = (TextView)findViewById(R.id.tv_empty_tip);
        emptyContentView = (TextView)findViewById(R.id.tv_empty_content);
        emptyTipView.setText(getEmptyTip());

        setupList();

        View btnNullRefresh = findViewById(R.id.tv_null_refresh);
        if(btnNullRefresh != null) {
            btnNullRefresh.setOnClickListener(new View.OnClickListener() {

                private long lastClick = 0;

                // The first click only records its time. After that, a click less than 300 ms
                // after the last accepted one is ignored; for example, clicks at 0, 200 and 400 ms
                // give two reloads. The list is cleared right away, and reload runs 500 ms later
                // through handler.
                @Override
                public void onClick(View v)
                {
                    // ignore repeated clicks within 300 ms
                    if(lastClick == 0) {
                        lastClick = System.currentTimeMillis();
                    } else if(System.currentTimeMillis() - lastClick < 300) {
                        return;
                    } else {
                        lastClick = System.currentTimeMillis();
                    }

                    if(emptyContentView.getVisibility() == View.VISIBLE) {
                        emptyContentView.setVisibility(View.GONE);
                    }
                    hideNullView();

                    showError("");
                    if(items != null && adapter != null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            reload();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * The adapter gets the items list itself, not a copy, and the pull listener is registered
     * last, once the adapter is in place.
     */
    protected void setupList()
    {
        listView = (PullListView)findViewById(R.id.list);

        adapter = new WorkflowDeleteListAdapter(this, items);
        listView.getRefreshableView().setAdapter(adapter);

        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setScrollLoadEnabled(false);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(refreshListener);
    }

    protected String getEmptyTip()
    {
        return getString(R.string.workflow_deleted_empty);
    }

    /**
     * Pull-up loading is turned back on, since an earlier short page may have turned it off, and
     * reqTime is reset so the first page is fetched again.
     */
    public void reload()
    {
        listView.setPullLoadEnabled(true);

        reqTime = 0;

        loadList(ListAction.PULLDOWN);
    }

    /**
     * reqTime comes from the last item's lastUpdateDate parsed as a long. If the list is empty or
     * the date is not numeric, reqTime keeps its previous value.
     */
    public void loadMore()
    {
        if(items != null && items.size() > 0) {
            int lastIndex = items.size() - 1;
            Object prj = items.get(lastIndex);
            if(prj instanceof DeletedProcess) {
                try {
                    reqTime = Long.parseLong(((DeletedProcess)prj).lastUpdateDate);
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        loadList(ListAction.LOADMORE);
    }

    /**
     * The body always carries limit (pageSize) and processTypeId 21, and it carries reqTime only
     * when it is positive. The callback does the parsing, and showResult is what touches the
     * views.
     */
    protected void loadList(ListAction action)
    {
        loadMode = action;

        listView.setPullLoadEnabled(true);

        if(loadMode == ListAction.CREATE) {
            showError("");
        }

        String url = WorkflowUrls.appendAuthParams("srv.action?method=getDelProcessList&v=32");
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(url);

        JsonObject post = new JsonObject();
        if(reqTime > 0) {
            post.addProperty("reqTime", reqTime);
        }
        post.addProperty("limit", pageSize);
        post.addProperty("processTypeId", 21);
        builder.setPostBody(post.toString());
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);

        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish(String resultData)
            {
                // total is reset before parsing so that a failed reply does not keep the previous
                // count.
                AppLogger.error(TAG, "del process resultData=" + resultData);

                String msg = "";
                boolean success = false;
                total = 0;
                List<DeletedProcess> processList = new ArrayList<DeletedProcess>();

                if(!TextUtils.isEmpty(resultData)) {
                    try {
                        JsonObject resultObject = new JsonParser().parse(resultData).getAsJsonObject();
                        success = resultObject.get("success").getAsBoolean();
                        if(resultObject.has("msg")) {
                            msg = resultObject.get("msg").getAsString();
                        }

                        // Data is read only when success is true. Any exception, including a
                        // missing field, is logged and reported with the action_fail message.
                        if(success && resultObject.has("data")) {
                            JsonObject dataObject = resultObject.get("data").getAsJsonObject();
                            if(dataObject.has("total")) {
                                total = dataObject.get("total").getAsInt();
                            }

                            Type type = new TypeToken<ArrayList<DeletedProcess>>() {
                            }.getType();
                            ArrayList<DeletedProcess> wfeList =
                                (ArrayList<DeletedProcess>)new Gson().fromJson(dataObject.get("delProcessList"), type);

                            if(wfeList != null && wfeList.size() > 0) {

                                // The person ids are collected into a set so that contacts are
                                // looked up once per distinct person. Each process then gets the
                                // contact whose serverId equals its personId, and processes with
                                // no match keep a null contact.
                                Set<Long> uids = new HashSet<Long>();
                                for(DeletedProcess process : wfeList) {
                                    uids.add(process.personId);
                                }

                                List<Contact> contacts = WorkflowJsonParser.findContacts(uids);
                                if(contacts != null && contacts.size() > 0) {
                                    for(DeletedProcess process : wfeList) {
                                        for(Contact contact : contacts) {
                                            if(process.personId == contact.serverId) {
                                                process.contact = contact;
                                            }
                                        }
                                    }
                                }

                                processList.addAll(wfeList);
                            }
                        }

                    } catch(Exception e) {
                        AppLogger.error(TAG, Log.getStackTraceString(e));
                        msg = getString(R.string.action_fail);
                    }
                } else {
                    msg = getString(R.string.action_fail);
                }

                showResult(msg, success, processList, total);
            }
        });

        builder.start();
    }

    /**
     * Returns at once if the activity is finishing. Otherwise all list and view changes are posted
     * to the main thread.
     */
    protected void showResult(final String msg, boolean success, final List<DeletedProcess> processList,
        final int serverTotal)
    {
        if(isFinishing() || isActivityDestroyed()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                onRefresh();

                finishRefresh();

                // A first load or a pull-down replaces the items, while load-more appends. An
                // empty load-more page turns off further pull-up loading.
                if(loadMode == ListAction.CREATE || loadMode == ListAction.PULLDOWN) {
                    items.clear();
                }

                if(processList != null && processList.size() > 0) {
                    items.addAll(processList);
                } else {
                    if(loadMode == ListAction.LOADMORE) {
                        listView.setPullLoadEnabled(false);
                    }
                }

                // When offline with nothing to show, the null view (with its retry button) is used
                // instead of the empty tip.
                if(!NetChangeReciver.isNetworkAvailable() && items.size() == 0) {
                    showNullView();
                    emptyTipView.setVisibility(View.GONE);
                } else if(items.size() == 0) {
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // When load-more adds exactly one item to a list of more than 15, the list scrolls
                // to that new last row.
                if(processList != null && processList.size() == 1 && items.size() > 15) {
                    listView.getRefreshableView().setSelection(items.size() - 1);
                }

                total = serverTotal;
                updateTitle();
            }
        });
    }

    /**
     * Both pull indicators are completed because the caller does not track which one started the
     * load.
     */
    protected void finishRefresh()
    {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * The menu's positions follow the order of the label array: 0 opens the detail view and 1
     * restores.
     */
    private void showItemMenu(final DeletedProcess process)
    {
        new MoaSelectDialog(this, R.string.operation, new int[] {
            R.string.check_detail, R.string.restore
        }, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String name)
            {
                switch(position) {
                    case 0:
                        openApproval(process);
                        break;
                    case 1:
                        restoreItem(process);
                        break;
                }
            }
        }).show();
    }

    /**
     * The two boolean extras tell the approval screen that it was opened from the deleted list.
     */
    protected void openApproval(DeletedProcess process)
    {
        Intent intent = new Intent(this, NewWorkFlowApprovalActivity.class);
        intent.putExtra("EXTRA_PROCESSINSTID", process.processInstId);
        intent.putExtra("extra_from_delete_flag", true);
        intent.putExtra("extra_from_delete_list", true);
        startActivity(intent);
    }

    /**
     * processInstId must be numeric for Long.parseLong; otherwise the exception is printed and the
     * restore screen is not opened. Request code 100 connects this call to onActivityResult.
     */
    protected void restoreItem(DeletedProcess process)
    {
        try {
            Intent intent = new Intent(this, RestoreWorkflowActivity.class);
            pendingRestore = process;
            intent.putExtra(RestoreWorkflowActivity.EXTRA_PROCESS_INST_ID, Long.parseLong(process.processInstId));
            startActivityForResult(intent, 100);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK) {
            return;
        }

        // DeletedProcess does not override equals, so remove matches the exact instance kept in
        // pendingRestore. The total is lowered by one so that the title count stays in step.
        switch(requestCode) {
            case 100:
                if(pendingRestore != null) {
                    items.remove(pendingRestore);
                    adapter.notifyDataSetChanged();
                    --total;
                    updateTitle();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        showItemMenu(items.get(position));
    }

    /**
     * Gson fills the fields through the JSON keys named in the annotations. contact is set only
     * after parsing, by matching personId against the contacts that were looked up.
     */
    public static class DeletedProcess
    {
        @SerializedName("delReaon")
        public String deleteReason;

        @SerializedName("pid")
        public long personId;

        @SerializedName("processName")
        public String processName;

        @SerializedName("processInstId")
        public String processInstId;
        
        @SerializedName("processLastUpdateDate")
        public String lastUpdateDate;

        public Contact contact;
    }
}
