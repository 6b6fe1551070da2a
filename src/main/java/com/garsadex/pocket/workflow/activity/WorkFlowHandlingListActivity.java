/*
 * Shows the user's pending workflow items from the shared WorkflowCache in a pull-to-refresh list,
 * and opens NewWorkFlowApprovalActivity for a tapped item. Each resume rereads the cache on the UI
 * thread. Each "action_workflow_table_change" broadcast repeats that read on a worker thread and
 * then applies it. Both paths keep only items whose currentState is "0", "1" or "2", and update
 * the count header, the empty tip or the offline null view. A pull-down asks the cache to pull
 * from the server. The one entities list is refilled in place and redrawn by the adapter, which
 * lazily resolves each submitter's contact and writes the name back onto the entity.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 待办
 */
public class WorkFlowHandlingListActivity extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = WorkFlowHandlingListActivity.class.getSimpleName();

    /**
     * Title strip above the list; updateSectionTitle puts the filtered count in it.
     */
    protected ListSeparator sectionHeader;
    protected PullListView listView;
    protected TextView emptyTip;
    protected WorkflowListAdapter adapter;
    /**
     * The same list object is handed to the adapter in initViews, so every update clears and
     * refills it and then calls notifyDataSetChanged instead of assigning a new list.
     */
    protected List<WorkflowEntity> entities = new ArrayList<WorkflowEntity>();
    /**
     * Shared cache singleton; every local query (queryTodo) and server pull (pullTodo) goes
     * through it.
     */
    protected WorkflowCache workflowManager = WorkflowCache.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the three init calls, because they look up views by id
        // in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_approval_list);
        setupTitleBar();
        initHeadBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the cache each time the screen returns to the foreground, for example after
        // coming back from the approval screen.
        loadWorkflows();
    }

    protected void setupTitleBar() {
        // Title bar whose back button simply finishes this activity.
        TitleBar.create(this, this, this, this, R.string.my_approval_workflow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    protected void initViews() {
        sectionHeader = (ListSeparator) findViewById(R.id.txt_sections);
        listView = (PullListView) findViewById(R.id.list);
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        adapter = new WorkflowListAdapter(this, entities);
        // The adapter and click listener go on the inner ListView returned by getRefreshableView,
        // not on the pull-to-refresh wrapper.
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);

        // Only pull-down is enabled, which matches the empty onPullUpToRefresh below.
        listView.setPullRefreshEnabled(true);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(refreshListener);
        // Until the first completed refresh, the "last updated" label shows the app start time;
        // applyResult later replaces it with the current time.
        listView.setLastUpdateTime(DataRefreshService.getAppStartTime());

        View nullViewRefresh = findViewById(R.id.tv_null_refresh);
        // The retry view may be absent from this layout, so the listener is attached only when it
        // exists.
        if (nullViewRefresh != null) {
            nullViewRefresh.setOnClickListener(new View.OnClickListener() {

                // Per-listener state; 0 means no tap has been accepted yet.
                private long lastClickTime = 0l;

                @Override
                public void onClick(View v) {
                    // ignore repeated taps within 300 ms
                    if (lastClickTime == 0l) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        long currentClickTime = System.currentTimeMillis();
                        long timeSpace = currentClickTime - lastClickTime;

                        // Example: accepted tap at 1000 ms, next at 1200 ms gives 200 < 300 and is
                        // dropped without moving lastClickTime; a tap at 1350 ms gives 350 and
                        // goes through.
                        if (timeSpace < 300) {
                            return;
                        } else {
                            lastClickTime = currentClickTime;
                        }
                    }
                    hideNullView();
                    showLoading(null);
                    // After a 500 ms delay it rereads the cache and then calls onRefresh.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadWorkflows();
                            onRefresh();
                        }
                    }, 500);
                }
            });
        }

    }

    /**
     * Synchronous cache read on the calling thread. If queryTodo returns null, nothing changes:
     * the list, header and tips keep their previous state. Any exception is printed and likewise
     * leaves the screen untouched.
     */
    protected void loadWorkflows() {
        try {
            List<WorkflowEntity> workflows = workflowManager.queryTodo("0");
            AppLogger.info(TAG, "workflows=" + workflows);
            if (workflows != null) {
                entities.clear();
                for (WorkflowEntity workflowEntity : workflows) {
                    // String comparison, so an entity with a null or any other state, such as "3",
                    // is dropped; the header count can be smaller than the query result.
                    if ("2".equals(workflowEntity.currentState) || "1".equals(workflowEntity.currentState) || "0".equals(workflowEntity.currentState)) {
                        entities.add(workflowEntity);
                    }
                }
                if (entities != null && entities.size() > 0) {
                    updateSectionTitle(entities.size());
                    emptyTip.setVisibility(View.GONE);
                } else {
                    updateSectionTitle(0);
                    // An empty result shows the null view (with its retry control) when offline,
                    // and the plain empty tip when online.
                    if (!NetChangeReciver.isNetworkAvailable()) {
                        showNullView();
                    } else {
                        emptyTip.setVisibility(View.VISIBLE);
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // Each broadcast starts a new AsyncTask. Several close together can run at once, and
        // whichever finishes last decides the list contents.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new AsyncTask<Void, Void, List<WorkflowEntity>>() {

                    @Override
                    protected List<WorkflowEntity> doInBackground(Void... params) {
                        List<WorkflowEntity> workflows = null;
                        try {
                            workflows = workflowManager.queryTodo("0");
                            // Runs on the worker thread alongside the query, before the list on
                            // the UI thread is touched.
                            fillSubmitContactsInBatch(workflows);
                            AppLogger.info(TAG, "workflows=" + workflows);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure becomes null, which applyResult treats as "no change"
                            // while still ending the refresh.
                            workflows = null;
                        }
                        return workflows;
                    }

                    @Override
                    protected void onPostExecute(List<WorkflowEntity> result) {
                        applyResult(result);
                    }

                    // Runs on the UI thread via onPostExecute. Same filtering and empty handling
                    // as loadWorkflows, but it always stops the pull-down indicator and stamps the
                    // current time, even when the result is null.
                    protected void applyResult(List<WorkflowEntity> workflows) {
                        if (workflows != null) {
                            entities.clear();
                            for (WorkflowEntity workflowEntity : workflows) {
                                if ("2".equals(workflowEntity.currentState) || "1".equals(workflowEntity.currentState) || "0".equals(workflowEntity.currentState)) {
                                    entities.add(workflowEntity);
                                }
                            }
                            if (entities != null && entities.size() > 0) {
                                updateSectionTitle(entities.size());
                                emptyTip.setVisibility(View.GONE);
                            } else {
                                updateSectionTitle(0);
                                if (!NetChangeReciver.isNetworkAvailable()) {
                                    showNullView();
                                } else {
                                    emptyTip.setVisibility(View.VISIBLE);
                                }
                            }
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        // In this class, the pull-down animation is closed only here; the refresh
                        // listener just starts the server pull.
                        listView.onPullDownRefreshComplete();
                        listView.setLastUpdateTime(System.currentTimeMillis());
                    }
                }.execute();
            }
        };
    }

    @Override
    public List<String> obtainActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("action_workflow_table_change");
        return actions;
    }

    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Starts a server pull and returns; the indicator keeps spinning until a table-change
            // broadcast reaches applyResult.
            refreshFromServer();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FastClickUtils debounces taps so one quick double tap does not open two approval
        // screens.
        if (!FastClickUtils.isFastClick()) {
            Intent intent = new Intent(this,NewWorkFlowApprovalActivity.class);
            // The position indexes entities directly; putting the entity in the Intent requires
            // WorkflowEntity to be Serializable or Parcelable.
            intent.putExtra("dataitem", entities.get(position));
            startActivity(intent);

        }
    }

    protected void updateSectionTitle(int count) {
        // Example: count 3 shows the handle_section text followed by "(3)"; 0 or less shows the
        // bare text.
        if (count > 0) {
            sectionHeader.setText(getString(R.string.handle_section) + "(" + count + ")");
        } else {
            sectionHeader.setText(R.string.handle_section);
        }
    }

    public void refreshFromServer() {
        // Passes Integer.MAX_VALUE and true to pullTodo; results come back only through the cache,
        // not through a return value.
        workflowManager.pullTodo(Integer.MAX_VALUE, true);
    }

    /**
     * Row adapter; inflater, items2 and imageCache come from BaseListAdapter.
     */
    protected class WorkflowListAdapter extends BaseListAdapter<WorkflowEntity> {

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
         */
        protected class ViewHolder {
            ImageView avatar;
            TextView applyType;
            TextView applyName;
            TextView applyState;
            TextView applyTime;
        }

        public WorkflowListAdapter(Context context, List<WorkflowEntity> listItems) {
            super(context, listItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given one; a new row is inflated and its holder stored by
            // bindViews.
            ViewHolder holder = null;
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.item_workflow_handle, null);
                bindViews(v, holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Binding the text happens inside loadAvatar, which may also fetch the submitter and
            // rebind later.
            loadAvatar(position, v, parent, holder, items2.get(position));
            // Every row shows the fixed "waiting for my approval" label, whatever the item's
            // currentState.
            holder.applyState.setText(R.string.waiting_my_approval);
            return v;
        }

        protected void bindViews(View v, ViewHolder holder) {
            holder.avatar = (ImageView) v.findViewById(R.id.img_rounded_head);
            holder.applyType = (TextView) v.findViewById(R.id.txt_apply_type);
            holder.applyName = (TextView) v.findViewById(R.id.txt_apply_name);
            holder.applyState = (TextView) v.findViewById(R.id.txt_apply_state);
            holder.applyTime = (TextView) v.findViewById(R.id.txt_apply_time);
            v.setTag(holder);
        }

        /**
         * applyName shows the workflow type, and applyType shows the submitter name. Both
         * replaceInfo branches give the same result: the workflow_wu placeholder when the name is
         * empty and the contact is missing or deleted, and otherwise the name, which can be empty.
         */
        protected void bindEntity(ViewHolder holder, WorkflowEntity entity) {
            holder.applyName.setText(entity.type);
            if (TextUtils.isEmpty(entity.replaceInfo) || "".equals(entity.replaceInfo.trim())) {
                String name = entity.submitUserName;
                if (TextUtils.isEmpty(name) && (entity.submitContact == null || entity.submitContact.isDelete == IsDelete.YES)) {
                    holder.applyType.setText(getStringRes(R.string.workflow_wu));
                } else {
                    holder.applyType.setText(name);
                }
            } else {
                String name = entity.submitUserName;
                if (TextUtils.isEmpty(name) && (entity.submitContact == null || entity.submitContact.isDelete == IsDelete.YES)) {
                    holder.applyType.setText(getStringRes(R.string.workflow_wu));
                } else {
                    holder.applyType.setText(name);
                }
            }
            holder.applyName.setMaxLines(2);
            holder.applyName.setEllipsize(TextUtils.TruncateAt.END);
            // createTime must be 14 digits: year, month, day, hour, minute and second in that
            // order. On ParseException the time view keeps whatever text it already had.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
            try {
                java.util.Date date = format.parse(entity.createTime);
                holder.applyTime.setText(TimeUtils.formatTime(TimeUtils.toMillis(date.getTime()), true));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * 加载头像
         *
         * @param holder
         * @param position
         */
        protected void loadAvatar(int position, View convertView, ViewGroup parent, final ViewHolder holder, final WorkflowEntity entity) {
            // Three cases. For a live contact, the name is copied onto the entity and its
            // thumbnail is shown. For a deleted contact, the name is cleared and a default avatar
            // is shown. With no contact, one is requested asynchronously. In all cases the row
            // text is bound at the end.
            if (entity != null) {
                String userId = entity.submitUser;
                final Contact contact = entity.submitContact;
                if (contact != null) {
                    if (entity.submitContact.isDelete() == IsDelete.NO) {
                        entity.submitUserName = entity.submitContact.name == null ? "" : entity.submitContact.name;
                        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
                        imageCache.displayImageInView(pictureInfo, contact.name, holder.avatar, position, convertView, parent, contact.thumbLabel);
                    } else {
                        // notifyDataSetChanged calls getView, which calls this method again. On
                        // that pass submitUserName is already "", so nameChanged is false and the
                        // redraw does not repeat. A null name counts as a change once.
                        boolean nameChanged = !"".equals(entity.submitUserName);
                        entity.submitUserName = "";
                        bindEntity(holder, entity);
                        imageCache.setDefaultImage(holder.avatar);
                        if (adapter != null && nameChanged)
                            adapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        // Long.valueOf throws for a null or non-numeric submitUser; that is caught
                        // below and only logged. Until a contact arrives, each bind of this row
                        // sends another request.
                        ContactService.refreshContact(Long.valueOf(userId), new Callback() {
                            @Override
                            public <T> void deliver(final CallbackInfo<T> callbackInfo) {
                                if (callbackInfo != null) {
                                    final Contact c = (Contact) callbackInfo.data;
                                    if (c != null) {
                                        // Storing the contact on the entity means later binds take
                                        // the contact != null branch and do not ask again.
                                        entity.submitContact = c;
                                        if (entity.submitContact != null && entity.submitContact.isDelete() == IsDelete.NO) {
                                            entity.submitUserName = entity.submitContact.name == null ? "" : entity.submitContact.name;
                                            // View updates are posted with runOnUiThread, because
                                            // the callback is not assumed to run on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bindEntity(holder, entity);
                                                    PictureInfo pictureInfo = PictureInfo.newContactSmall(c.thumbLabel);
                                                    imageCache.displayImage(pictureInfo, entity.submitUserName, holder.avatar);
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            entity.submitUserName = "";
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bindEntity(holder, entity);
                                                    imageCache.setDefaultImage(holder.avatar);
                                                    if (adapter != null)
                                                        adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }, false);
                    } catch (Exception e) {
                        AppLogger.info(TAG, Log.getStackTraceString(e));
                    }
                }
                // Binds immediately with whatever name is known now; the asynchronous branches
                // rebind once the contact arrives.
                bindEntity(holder, entity);
            }
        }
    }

    protected void initHeadBar() {
        RelativeLayout rl_head_bar_layout = (RelativeLayout) findViewById(R.id.view_head_bar_layout);
        TextView tv_head_bar = (TextView) findViewById(R.id.view_head_bar);
        // A header strip that opens WorkflowHandledListActivity, the list of already handled
        // items, when tapped.
        tv_head_bar.setText(R.string.workflow_handle);
        rl_head_bar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorkFlowHandlingListActivity.this, WorkflowHandledListActivity.class);
                startActivity(intent);
            }
        });
    }

}
