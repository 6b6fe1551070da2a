/*
 * Shows a list of help topics and opens the chosen topic's web page. onCreate builds the topic
 * list first, then hands it to a row adapter and wires up the title bar and the list. Each row's
 * view holder keeps the topic it currently shows. The item click handler reads that holder from
 * the clicked view's tag and starts the web browser activity with the topic's URL. Whether the
 * current contact is an administrator decides which help page each topic links to.
 */
package com.garsadex.pocket.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**功能说明：使用帮助*/
public class AppGuidanceActivity extends BaseWorkflowListActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = AppGuidanceActivity.class.getSimpleName();
    protected GuidanceAdapter adapter;
    protected CusListView listView;
    /**
     * Help topics in display order; built once in initData and read by position in bindItem.
     */
    protected List<GuidanceItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guidance);
        // Must run before the adapter is created, because the adapter is given this list.
        initData();
        adapter = new GuidanceAdapter(this, items);
        initTitleBar();
        initListView();
    }

    /**
     * Fills items with five topics, each with a title and a URL. A missing current contact counts
     * as non-admin, so such users get the user pages.
     */
    private void initData() {
        this.items = new ArrayList<GuidanceItem>();
        //是否管理员
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        boolean isAdmin = false;
        if (c != null && c.pidType == PidType.ADMIN) {
            isAdmin = true;
        }
        //考勤篇
        GuidanceItem attendanceItem = new GuidanceItem();
        attendanceItem.title = "考勤篇";
        if (isAdmin) {
            attendanceItem.url = "http://help.example/guidance/Attendance.html";
        } else {
            attendanceItem.url = "http://help.example/guidance/AttendanceUser.html";
        }
        items.add(attendanceItem);
        //流程篇
        GuidanceItem processItem = new GuidanceItem();
        processItem.title = "流程篇";
        if (isAdmin) {
            processItem.url = "http://help.example/guidance/Process.html";
        } else {
            processItem.url = "http://help.example/guidance/ProcessUser.html";
        }
        items.add(processItem);
        //客户拜访篇
        GuidanceItem visitItem = new GuidanceItem();
        visitItem.title = "客户拜访篇";
        if (isAdmin) {
            visitItem.url = "http://help.example/guidance/CustomerVisit.html";
        } else {
            visitItem.url = "http://help.example/guidance/CustomerVisit.html";
        }
        items.add(visitItem);
        //工作汇报篇
        GuidanceItem reportItem = new GuidanceItem();
        reportItem.title = "工作汇报篇";
        if (isAdmin) {
            reportItem.url = "http://help.example/guidance/WorkReport.html";
        } else {
            reportItem.url = "http://help.example/guidance/WorkReport.html";
        }
        items.add(reportItem);
        //通知篇
        GuidanceItem notifyItem = new GuidanceItem();
        notifyItem.title = "通知篇";
        if (isAdmin) {
            notifyItem.url = "http://help.example/guidance/Notification.html";
        } else {
            notifyItem.url = "http://help.example/guidance/Notification.html";
        }
        items.add(notifyItem);
    }

    private void initTitleBar() {
        //标题栏
        TitleBar.create(this, this, this, this, R.string.feature_intro, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.view_title_left:
                        onBackPressed();
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    protected void initListView() {
        listView = (CusListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the GuidanceViewHolder set in initHolder. Its item field is refreshed on
        // every bind, so it names the topic this row shows now, even after the view is reused.
        GuidanceViewHolder h = (GuidanceViewHolder) view.getTag();
        // A row whose tag holds no holder, or a holder with no topic, does nothing on click.
        if (h != null) {
            GuidanceItem item = h.item;
            if (item != null) {
                Intent it = new Intent(this, WebBrowserActivity.class);
                // The topic's address is passed to the browser under the extra_url key.
                it.putExtra("extra_url", item.url);
                this.startActivity(it);
            }
        }
    }

    /**
     * Per-row cache of the title view plus the topic currently bound to that row.
     */
    private class GuidanceViewHolder {
        TextView titleView;
        GuidanceItem item;
    }

    private class GuidanceItem {
        public String title;
        public String url;
    }

    private class GuidanceAdapter extends BaseListAdapter<GuidanceItem> {
        public GuidanceAdapter(Context context, List<GuidanceItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            GuidanceViewHolder holder = null;
            // A new row inflates the layout and stores a holder in its tag; a recycled row takes
            // the holder from its tag.
            if (convertView == null) {
                holder = new GuidanceViewHolder();
                view = this.inflater.inflate(R.layout.item_app_guidance, null);
                initHolder(holder, view);
            } else {
                view = convertView;
                holder = (GuidanceViewHolder) convertView.getTag();
            }

            // Binding runs for both new and recycled rows, so a reused view never keeps a previous
            // topic.
            bindItem(position, holder);
            return view;
        }

        private void initHolder(GuidanceViewHolder holder, View view) {
            holder.titleView = (TextView) view.findViewById(R.id.txt_choose_type);
            view.setTag(holder);
        }

        private void bindItem(int position, GuidanceViewHolder holder) {
            // Looks up the topic in the activity's own list by position rather than through the
            // adapter.
            GuidanceItem item = AppGuidanceActivity.this.items.get(position);
            holder.item = item;
            holder.titleView.setText(item.title);
        }
    }
}
