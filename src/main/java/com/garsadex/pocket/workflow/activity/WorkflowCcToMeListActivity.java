/*
 * Shows the workflows copied to the current user, reusing the handled-list screen and changing its
 * query type, title, empty text, date column, unread badge and item handling. A load result
 * arrives as JSON in onWorkflowsLoaded. It is parsed with Gson on a background task, and its first
 * page of entries is tagged as copyto. updateView then merges those entries into workflowList and
 * decides which list, empty or offline view to show. Opening an item uses request code 250, and on
 * return the matching list entry is marked read so its badge disappears.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.analysis.WorkflowAnalysisActivity;
import com.garsadex.pocket.workflow.activity.approval.WorkflowCCToMeApprovalActivity;
import com.garsadex.pocket.workflow.common.ApprovalListTab;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WorkflowCcToMeListActivity extends WorkflowHandledListActivity
{

    /**
     * The base class uses this value to pick the list tab, here the ordinal of CC_TO_ME.
     */
    @Override
    protected int getQueryType()
    {
        return ApprovalListTab.ApprovalListType.CC_TO_ME.ordinal();
    }

    @Override
    protected void applyTitle()
    {
        titleBar.setCenterItemResource(R.string.cc_to_me_workflow);
    }

    @Override
    protected String getEmptyTipText()
    {
        return getString(R.string.no_cc_to_me_workflow);
    }

    /**
     * Pull-down refresh and pull-up loading are turned on, and automatic loading on scroll is
     * turned off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(listView != null) {
            listView.setScrollLoadEnabled(false);
            listView.setPullLoadEnabled(true);
            listView.setPullRefreshEnabled(true);
        }
    }

    /**
     * The analysis screen is told to work on the "copyto" query type, the same tag assigned to the
     * loaded entries.
     */
    @Override
    protected void openAnalysis()
    {
        Intent intent = new Intent(this, WorkflowAnalysisActivity.class);
        intent.putExtra("queryType", "copyto");
        startActivity(intent);
    }

    /**
     * Adds the unread-flag image to each row holder; bindWorkflowItem relies on it being looked up
     * here.
     */
    @Override
    protected void bindViewHolder(ItemViewHolder holder, View view)
    {
        super.bindViewHolder(holder, view);

        holder.badgeView = (ImageView)view.findViewById(R.id.is_read_flag);
    }

    /**
     * createTime is expected as a 14-digit year-month-day-hour-minute-second string. It is parsed,
     * passed through TimeUtils.toMillis, and shown in the short form from formatDate. If parsing
     * fails the stack trace is printed and the time view keeps whatever text it already had.
     */
    @Override
    protected void setSubmitTime(WorkflowEntity wfe, ItemViewHolder holder)
    {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
            long time = sdf.parse(wfe.createTime).getTime();

            long normalized = TimeUtils.toMillis(time);
            holder.timeView.setText(formatDate(normalized));

        } catch(ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the pattern by comparing the item's year with the current year. A time in the
     * current year prints only a two-digit month and day, such as "03-05". A time in any other
     * year also gets a two-digit year in front. Both patterns use the default-locale
     * SimpleDateFormat.
     */
    public static String formatDate(long date)
    {

        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat();

        if(currentYear == calendar.get(Calendar.YEAR)) {
            dateFormat.applyLocalizedPattern("MM-dd");
        } else {
            dateFormat.applyLocalizedPattern("yy-MM-dd");
        }

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Any readState other than "0" or "1" leaves the badge visibility as it was when the row was
     * bound.
     */
    @Override
    protected void bindWorkflowItem(WorkflowEntity wfe, ItemViewHolder holder,
        int position, View convertView, ViewGroup parent)
    {
        super.bindWorkflowItem(wfe, holder, position, convertView, parent);

        // "0" marks an unread item, "1" a read one
        if("0".equals(wfe.readState)) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else if("1".equals(wfe.readState)) {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Rapid repeat taps reported by FastClickUtils are dropped, so two approval screens are not
     * opened at once. The tapped entity is passed as the "dataitem" extra under request code 250,
     * which onActivityResult checks for.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(FastClickUtils.isFastClick()) {
            return;
        }

        WorkflowEntity item = workflowList.get(position);
        Intent intent = new Intent(this, WorkflowCCToMeApprovalActivity.class);
        intent.putExtra("dataitem", item);
        startActivityForResult(intent, 250);
    };

    /**
     * The entity that comes back is a separate parcel, so it is matched to the list's own instance
     * by processInstanceId, and that instance is marked read. Other request codes go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 250) {
            if(resultCode == RESULT_OK) {
                WorkflowEntity item = data.getParcelableExtra("dataitem");
                if(item != null) {
                    WorkflowEntity wf = parseProcessTypes(item.processInstanceId);
                    if(wf != null) {
                        wf.readState = "1";
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does a linear search of workflowList and returns the first entry with the same
     * processInstanceId. Null entries are skipped, and it returns null for an empty id, a null
     * list or no match.
     */
    private WorkflowEntity parseProcessTypes(String processInstanceId)
    {
        if(TextUtils.isEmpty(processInstanceId)) {
            return null;
        }

        if(workflowList != null) {
            for(WorkflowEntity wfe : workflowList) {
                if(wfe != null && processInstanceId.equals(wfe.processInstanceId)) {
                    return wfe;
                }
            }
        }
        return null;
    }

    /**
     * The screen is checked before starting work, and checked again in updateView, because the
     * activity may end while parsing runs.
     */
    @Override
    protected void onWorkflowsLoaded(Loader<String> loader, final String json)
    {
        if(isFinishing() || isActivityDestroyed()) {
            return;
        }

        BackgroundTask2<Object, Void, WorkFlowData> bgTask = new BackgroundTask2<Object, Void, WorkFlowData>() {

            @Override
            protected WorkFlowData doInBackground(Object... params)
            {
                return parseResponse(params);
            }

            @Override
            protected void onPostExecute(WorkFlowData workFlowData)
            {
                updateView(workFlowData);
            }

            // Runs off the main thread. Only the first inner list of datas is tagged with
            // TaskType.copyto, and malformed JSON yields null instead of throwing.
            protected WorkFlowData parseResponse(Object... params)
            {
                WorkFlowData workFlowData = null;

                try {
                    Gson gson = new Gson();
                    workFlowData = gson.fromJson(json, WorkFlowData.class);

                    if(workFlowData != null) {
                        List<List<WorkflowEntity>> datas = workFlowData.datas;
                        if(datas != null && datas.size() > 0) {
                            List<WorkflowEntity> wfeList = datas.get(0);
                            assignTaskType(wfeList, TaskType.copyto);
                        }
                    }

                } catch(JsonSyntaxException e) {
                    e.printStackTrace();
                    workFlowData = null;
                }

                return workFlowData;
            }

            // A null result while offline shows the null view and stops early. A retCode of "0"
            // means success. Any other code only logs retMsg and leaves the list as it was.
            protected void updateView(WorkFlowData workFlowData)
            {
                if(isFinishing() || isActivityDestroyed()) {
                    return;
                }

                finishRefresh();
                onRefresh();
                if(!NetChangeReciver.isNetworkAvailable() && workFlowData == null) {
                    onRefresh();
                    showNullView();
                    if(noContentView.getVisibility() == View.VISIBLE) {
                        noContentView.setVisibility(View.GONE);
                    }
                    return;
                }

                if(workFlowData != null) {
                    String retCode = workFlowData.retCode;
                    String retMsg = workFlowData.retMsg;
                    if("0".equals(retCode)) {
                        // A refresh or first load replaces the list, while load-more appends to
                        // it.
                        if(refreshType != RefreshType.LOADMORE) {
                            workflowList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        List<List<WorkflowEntity>> datas = workFlowData.datas;
                        if(datas != null && datas.size() > 0) {
                            List<WorkflowEntity> wfeList = datas.get(0);
                            if(wfeList != null) {
                                workflowList.addAll(wfeList);
                            }

                            adapter.notifyDataSetChanged();
                            // A page shorter than pageSize is taken as the last one, and all
                            // further loading is turned off. For example, with pageSize 20 and 12
                            // entries returned, pull-up loading stops.
                            if(wfeList == null || wfeList.size() < pageSize) {
                                listView.setPullLoadEnabled(false);
                                listView.setScrollLoadEnabled(false);
                                listView.setHasMoreData(false);
                            } else {
                                listView.setPullLoadEnabled(true);
                            }
                        } else {
                            listView.setPullLoadEnabled(false);
                            listView.setScrollLoadEnabled(false);
                        }
                    } else {
                        AppLogger.error("tag_view", retMsg);
                    }
                }

                // The createTime of the last entry is stored in lastSortTime, and an empty list
                // sets it to "-1".
                if(workflowList != null && workflowList.size() > 0) {
                    analysisButton.setVisibility(View.VISIBLE);
                    int lastIndex = workflowList.size() - 1;
                    WorkflowEntity wfe = workflowList.get(lastIndex);
                    lastSortTime = wfe.createTime;
                    setListVisibility(View.VISIBLE, View.INVISIBLE);
                    if(noContentView.getVisibility() == View.VISIBLE) {
                        noContentView.setVisibility(View.GONE);
                    }
                } else {
                    analysisButton.setVisibility(View.GONE);
                    lastSortTime = "-1";
                    if(!NetChangeReciver.isNetworkAvailable()) {
                        showNullView();
                        if(noContentView.getVisibility() == View.VISIBLE) {
                            noContentView.setVisibility(View.GONE);
                        }
                    } else if(timeIndex == 0 && typeIndex == 0 && memberIndex == 0) {

                        if(refreshType == RefreshType.CREATE) {
                            resetFilterBar();
                            setListVisibility(View.INVISIBLE, View.VISIBLE);
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                noContentView.setVisibility(View.VISIBLE);
                                noContentView.setText(R.string.no_apply_content);
                            }
                        });
                    }
                }
            }

        };

        bgTask.execute();
    }

    /**
     * Refreshing here redraws rows whose read state changed while another screen was in front.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
