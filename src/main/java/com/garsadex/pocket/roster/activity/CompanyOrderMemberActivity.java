/*
 * Lets the user reorder the members of one group by dragging, then saves the new order to the
 * server. Members load in a background task on each resume and land in two lists that hold the
 * same Contact objects. One list is a fixed snapshot and the other is handed to the adapter, whose
 * drag callbacks reorder it. The title bar's buttons compare the two lists by serverId to decide
 * whether to warn, submit or just close. A successful submit returns RESULT_OK to the caller.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.touch.DragStartListener;
import com.garsadex.pocket.common.touch.TouchHelperCallback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstResortMembersReq;
import com.garsadex.pocket.roster.helper.ContactGroupHelper;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CompanyOrderMemberActivity extends BaseImageCacheActivity implements View
        .OnClickListener, DragStartListener {
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ItemTouchHelper itemTouchHelper;
    private ContactListAdapter adapter;

    private long groupId;
    private String titleContent;

    /**
     * Snapshot of the members in load order; isOrderChanged compares the edited list against it.
     */
    private ArrayList<Contact> originalMembers = new ArrayList<Contact>(0);

    /**
     * The list the adapter displays; dragging rows reorders this list in place.
     */
    private ArrayList<Contact> members = new ArrayList<Contact>();

    BackgroundTask<Object, Void, List<Contact>> loadTask = new BackgroundTask<Object, Void,
            List<Contact>>() {

        @Override
        protected List<Contact> doInBackground(Object... params) {
            return queryMembers();
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            super.onPostExecute(result);
            if (result != null) {
                // The same Contact instance goes into both lists, so after a drag only the order
                // of the two lists differs, not their entries.
                for (Contact contact : result) {
                    members.add(contact);
                    originalMembers.add(contact);
                }
                // Both lists start empty, so this refresh is what first shows the loaded rows.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_edit);
        readExtras();
        initTitleBar();
        initViews();
    }

    public void initViews() {
        EditText editText = (EditText) findViewById(R.id.edit_center);
        editText.setVisibility(View.VISIBLE);
        editText.setText("13233");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The helper's return value is cast to LinearLayoutManager, and the adapter receives it as
        // well.
        layoutManager = (LinearLayoutManager) RecyclerViewUtils.setLinearLayout(recyclerView, LinearLayoutManager.VERTICAL);
        adapter = new ContactListAdapter(this, members, this, layoutManager);
        recyclerView.setAdapter(adapter);
        // TouchHelperCallback wraps the adapter so drag gestures move items in the members list;
        // onStartDrag hands the held row to this helper.
        ItemTouchHelper.Callback callback = new TouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void initTitleBar() {
        // Cancel goes on the left and finish on the right; their clicks arrive in onClick as
        // view_title_left and view_title_right.
        TitleBar bar = TitleBar.create(this, this, this, this, R.string.title_null, this, TextView.class, Integer.valueOf(R.string.cancel), TitleBar.LEFT_MARKER, TextView.class, Integer.valueOf(R
                .string.finish));
        bar.setCenterTextValue(titleContent);
    }

    public void readExtras() {
        Intent intent = getIntent();
        // A missing extra yields -1, which queryMembers sends to the DAO; only 0 short-circuits to
        // an empty list.
        groupId = intent.getLongExtra("groupsid", -1);
        titleContent = intent.getStringExtra("titleContent");
        if (titleContent == null) {
            // Defaults to an empty string so the title bar gets a non-null value.
            titleContent = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same task instance runs on every resume, and its results are appended to members and
        // originalMembers.
        loadTask.execute();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter through DragStartListener when a row's drag starts.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: {
                // The confirmation is asked only when the order differs; its positive action
                // simply finishes without saving.
                if (isOrderChanged()) {
                    ConfirmDialog.show(this, R.string.notify_cancel_edit_message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            }
            case R.id.view_title_right: {
                // With the order unchanged, finish closes the screen without any request and
                // without setting a result.
                if (isOrderChanged()) {
                    submitMembers();
                } else {
                    finish();
                }
                break;
            }
        }

    }

    private void submitMembers() {
        // Null entries are skipped, so pids can be shorter than members; its order is the order
        // sent as the new sort.
        ArrayList<Long> pids = new ArrayList<Long>(members.size());
        for (Contact contact : members) {
            if(contact == null){
                continue;
            }
            pids.add(contact.serverId);
        }
        PB_RstResortMembersReq request = new PB_RstResortMembersReq();
        request.pids = pids;
        request.gid = groupId;
        // The progress dialog is dismissed in the callback on both the error and the success path.
        ProgressDialogUtils.createProgress(this, R.string.commiting);
        GroupConverter converter = new GroupConverter();
        converter.resortMembers(request, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                ProgressDialogUtils.dismissProgress();
                if(result.error){
                    // On error the activity stays open with the edited order, so the user can try
                    // again or cancel.
                    showCenterToast(new ErrorMessages().resolveErrorString(CompanyOrderMemberActivity.this, result.errorCode));
                } else {
                    DataRefreshService.setAppStartTime(System.currentTimeMillis());
                    // RESULT_OK is set only after the server accepts the new order.
                    setResult(Activity.RESULT_OK);
                    CompanyOrderMemberActivity.this.finish();
                }
            }
        });

    }

    /**
     * 排序是否发生了改变
     */
    private boolean isOrderChanged() {
        // Compares positions up to the snapshot's size, for example original [1,2] against edited
        // [2,1], where index 0 gives 1 != 2 and returns true. With an empty snapshot it returns
        // false, and members must hold at least as many entries as the snapshot.
        boolean changed = false;
        int size = originalMembers.size();
        for (int i = 0; i < size; i++) {
            Contact original = originalMembers.get(i);
            Contact memeber = members.get(i);
            if (original.serverId != memeber.serverId) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Runs on the background thread. It lists the department's contacts, caches the group and
     * passes the list to applyGroupOrder before returning it. A SQLException is logged and gives
     * an empty list, so nothing is shown.
     */
    private List<Contact> queryMembers() {
        List<Contact> result = null;
        try {
            if (groupId == 0) {
                result = new ArrayList<Contact>(0);
            } else {
                ContactDaoImpl dao = new ContactDaoImpl();
                result = dao.listByDepartment(groupId);
                Group group = new GroupService2().getGroup(groupId);
                ContactCache.cacheGroup(group);
                ContactGroupHelper.applyGroupOrder(group, result);
            }
        } catch (SQLException e) {
            AppLogger.logException("exception", e);
            result = new ArrayList<Contact>(0);
        }

        return result;
    }

}
