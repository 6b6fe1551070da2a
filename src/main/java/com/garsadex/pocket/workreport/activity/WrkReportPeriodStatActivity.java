/*
 * Lists, for one report period, each department or set of contacts with its submitted and
 * unsubmitted counts, and opens the matching detail list when either count is tapped.
 * loadFirstPage fetches every row for the report type and startTime in one request, sorts the rows
 * with ReportComparator and sums the submitted counts for the header. It then hands the rows to
 * the base list on the UI thread. StatAdapter binds each row and tags its two clickable areas with
 * that row; the two click listeners read the tag back to build the detail screen's arguments.
 * Subclasses supply the report type and decide how the total is shown.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.subscribe.func.wrkreport_report.WrkReportReportActivity;
import com.garsadex.pocket.workreport.adapter.ReportBaseAdapter;
import com.garsadex.pocket.workreport.data.ReportGroupQuery;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract list screen for per-period report statistics. Each row is a ReportGroupQuery whose startTime
 * holds the submitted count and endTime the unsubmitted count.
 */
public abstract class WrkReportPeriodStatActivity extends WrkReportBaseStatListActivity<ReportGroupQuery> {
    private String fromActivity;

    @Override
    protected void readIntent() {
        super.readIntent();
        Intent intent = getIntent();
        // Read here so setupViews can tell a screen opened from the subscription.
        fromActivity = intent.getStringExtra("from_activity");
    }

    /**
     * Called on the UI thread after a successful load with the sum of every row's submitted count,
     * which is held in startTime.
     */
    protected abstract void showTotalCount(int count);

    @Override
    protected void loadFirstPage() {
        // The request carries a callback, and every view change it causes is posted through
        // runOnUiThread. An error result passes only its error code to onLoadFailed, and the rows
        // are not replaced.
        WrkReportService.loadReports(new Callback() {
            @Override
            public <K> void deliver(CallbackInfo<K> ci) {
                if (ci.error) {// 失败
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onLoadFailed(ci.errorCode);
                        }
                    });
                } else {
                    final List<K> dataList = ci.dataList;
                    try {
                        // Sorting happens in the callback, before anything is posted to the UI
                        // thread. If the comparator throws, the exception is only logged, and the
                        // rows are still summed and shown.
                        Collections.sort(dataList, new ReportComparator());
                    } catch (Exception e) {
                        AppLogger.info(activityName, Log.getStackTraceString(e));
                    }
                    // Only submitted counts are totalled. For example, rows with 3, 0 and 5
                    // submitted give 8, whatever their unsubmitted counts are.
                    int totalCount = 0;
                    // The raw List cast treats the callback's generic list as ReportGroupQuery
                    // rows, so an element of any other type would throw ClassCastException here.
                    for (ReportGroupQuery t : (List<ReportGroupQuery>) (List) dataList) {
                        totalCount += t.startTime;
                    }
                    final int count = totalCount;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showContent();
                            showTotalCount(count);
                            replaceItems((List<ReportGroupQuery>) (List) dataList);
                            showEmptyView();
                        }
                    });
                }
            }
        }, getReportType().ordinal(), startTime);
    }

    /**
     * Null rows sort first. Rows with a group come ahead of rows built from contacts, unless the
     * group row has no submissions and the contact row has some. Two rows of the same kind compare
     * equal, so the stable Collections.sort keeps them in the order they were received.
     */
    private class ReportComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareReports((ReportGroupQuery) lhs, (ReportGroupQuery) rhs);
        }

        public int compareReports(ReportGroupQuery left, ReportGroupQuery right) {
            // Worked cases: a group row with 2 submitted against a contact row with 0 returns -1,
            // so the group goes first. A group row with 0 against a contact row with 4 returns 1,
            // so the contact row goes first. Two nulls return 0, and a null left against a
            // non-null right falls through to the final -1.
            if (left != null || right == null) {
                if (right == null && left != null) {
                    return 1;
                } else if (left == null && right == null) {
                    return 0;
                } else if (left.group != null && right.group == null) {
                    if (left.startTime <= 0 && right.startTime > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (left.group == null && right.group != null) {
                    if (left.startTime > 0 && right.startTime <= 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }
    }

    /** One request returns every row, so there is no next page. */
    @Override
    protected void loadNextPage() {
        updateHasMore(false);
    }

    /** The title bar has only the back button. */
    @Override
    protected void onRightClick() {
    }

    /**
     * Opens the submitted-people list, passing 0 as the last argument. A group row passes the
     * group's serverId and name and no id list. A contact row passes its contacts' serverIds and
     * summarized names, with a null group id and name.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof ReportGroupQuery) {
                ReportGroupQuery wgs = (ReportGroupQuery) tag;
                boolean hasGroup = wgs.group != null;
                List<Long> serverIds = null;
                if (!hasGroup) {
                    serverIds = new ArrayList<Long>();
                    // Deleted contacts are still added to the id list here, although
                    // summarizeContacts leaves them out of the displayed names. Null contacts are
                    // skipped.
                    if (wgs.contacts != null) {
                        for (Contact ac : wgs.contacts) {
                            if (ac != null) {
                                serverIds.add(ac.serverId);
                            }
                        }
                    }
                }
                Long groupId = hasGroup ? wgs.group.serverId : null;
                String groupName = hasGroup ? wgs.group.name : null;
                String personNames = !hasGroup ? summarizeContacts(wgs.contacts) : null;
                // hasGroup tells the target screen which of the two argument sets is filled.
                // startTime and the report type carry over the period being shown.
                AppRouter.WorkReportIntents.startReportDepartStat(WrkReportPeriodStatActivity.this, groupId,
                        groupName, hasGroup ? null : serverIds, personNames, hasGroup, startTime, getReportType(), 0);
            }
        }
    };

    // 未提交列表
    private View.OnClickListener unsubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the same arguments as submitClickListener, but the last argument 1 opens the
            // unsubmitted list instead.
            Object tag = v.getTag();
            if (tag != null && tag instanceof ReportGroupQuery) {
                ReportGroupQuery wgs = (ReportGroupQuery) tag;
                boolean hasGroup = wgs.group != null;
                List<Long> serverIds = null;
                if (!hasGroup) {
                    serverIds = new ArrayList<Long>();
                    if (wgs.contacts != null) {
                        for (Contact ac : wgs.contacts) {
                            if (ac != null) {
                                serverIds.add(ac.serverId);
                            }
                        }
                    }
                }
                Long groupId = hasGroup ? wgs.group.serverId : null;
                String groupName = hasGroup ? wgs.group.name : null;
                String personNames = !hasGroup ? summarizeContacts(wgs.contacts) : null;
                AppRouter.WorkReportIntents.startReportDepartStat(WrkReportPeriodStatActivity.this, groupId,
                        groupName, hasGroup ? null : serverIds, personNames, hasGroup, startTime, getReportType(), 1);
            }
        }
    };

    @Override
    protected BaseAdapter createAdapter() {
        // Both listeners must be set before the first getView, because they are attached only when
        // a row view is first inflated.
        StatAdapter statAdapter = new StatAdapter(this, items);
        statAdapter.setSubmitClickListener(submitClickListener);
        statAdapter.setUnsubmitClickListener(unsubmitClickListener);
        return statAdapter;
    }

    /**
     * Binds a ReportGroupQuery to item_period_stat. Each row has a department or contact-name
     * line, a submitted line from startTime and an unsubmitted line from endTime. Each count line
     * is disabled and dimmed to 0.4 alpha when its count is zero or less.
     */
    protected class StatAdapter extends ReportBaseAdapter<ReportGroupQuery> {
        private String submitLabel;
        private String unsubmitLabel;
        private String noDepartLabel;
        /**
         * These zero-duration alpha animations use fillAfter, so they hold a whole row at 0.4 or
         * full alpha right away. They are used only below API 11, where the icon alpha call is
         * skipped.
         */
        private AlphaAnimation fadeInAnimation;
        private AlphaAnimation fadeOutAnimation;

        private View.OnClickListener submitListener;
        private View.OnClickListener unsubmitListener;

        public void setSubmitClickListener(View.OnClickListener l) {
            submitListener = l;
        }

        public void setUnsubmitClickListener(View.OnClickListener l) {
            unsubmitListener = l;
        }

        public class ViewHolder {
            public TextView departmentView;
            public TextView submitView;
            public TextView unsubmitView;
            public ImageView submitIcon;
            public ImageView unsubmitIcon;
            public View submitRow;
            public View unsubmitRow;
        }

        public StatAdapter(Context context, List<ReportGroupQuery> objects) {
            super(context, objects);
            submitLabel = getString(R.string.submit_count_is);
            unsubmitLabel = getString(R.string.unsubmit_count_is);
            noDepartLabel = getString(R.string.no_depart);
            fadeInAnimation = new AlphaAnimation(0.4f, 1f);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setDuration(0);
            fadeOutAnimation = new AlphaAnimation(1f, 0.4f);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setDuration(0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated once and then reused through the ViewHolder stored in its
            // tag. Click listeners are attached only at inflation, so later binds change just the
            // row tags.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_period_stat, listView, false);
                holder.departmentView = ((TextView) convertView.findViewById(R.id.tv_depart));
                holder.submitView = (TextView) convertView.findViewById(R.id.tv_submit);
                holder.unsubmitView = (TextView) convertView.findViewById(R.id.tv_unsubmit);
                holder.submitIcon = (ImageView) convertView.findViewById(R.id.iv_submit);
                holder.unsubmitIcon = (ImageView) convertView.findViewById(R.id.iv_unsubmit);
                holder.submitRow = convertView.findViewById(R.id.rl_submit);
                holder.unsubmitRow = convertView.findViewById(R.id.rl_unsubmit);
                holder.submitRow.setOnClickListener(submitListener);
                holder.unsubmitRow.setOnClickListener(unsubmitListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportGroupQuery wgs = getItem(position);
            // The tag is reset on every bind so that recycled views report the current row's
            // ReportGroupQuery when clicked.
            holder.submitRow.setTag(wgs);
            holder.unsubmitRow.setTag(wgs);
            // A group serverId above 1 shows the group's name, and a serverId of exactly 1 shows
            // the no-department label. Any other id sets no text. A row without a group shows up
            // to three contact names instead.
            if (wgs.group != null) {
                if (wgs.group.serverId > 1) {
                    holder.departmentView.setText(wgs.group.name);
                } else if (wgs.group.serverId == 1) {
                    holder.departmentView.setText(noDepartLabel);
                }
            } else if (wgs.contacts != null) {
                holder.departmentView.setText(summarizeContacts(wgs.contacts));
            } else {
                AppLogger.info(logTag, "wgs.group == null && wgs.contactList == null");
            }
            // personLabel is loaded from resources once and shared with summarizeContacts. The
            // line text is the label, a space, the count and the person label, for example the
            // submit label followed by " 4" and the person label.
            String personStr = personLabel == null ? (personLabel = getString(R.string.person)) : personLabel;
            holder.submitView.setText(submitLabel + " " + wgs.startTime + personStr);
            holder.unsubmitView.setText(unsubmitLabel + " " + wgs.endTime + personStr);
            // On API 11 and later only the icon is dimmed; older versions dim the whole row
            // through an animation. A disabled row fires no click, so a zero count never opens its
            // detail list.
            if (wgs.startTime <= 0) {
                holder.submitRow.setEnabled(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.submitIcon.setAlpha(0.4f);
                } else {
                    holder.submitRow.startAnimation(fadeOutAnimation);
                }
            } else {
                holder.submitRow.setEnabled(true);
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.submitIcon.setAlpha(1f);
                } else {
                    holder.submitRow.startAnimation(fadeInAnimation);
                }
            }
            // The same enable-and-dim rule applies to the unsubmitted count held in endTime.
            if (wgs.endTime <= 0) {
                holder.unsubmitRow.setEnabled(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.unsubmitIcon.setAlpha(0.4f);
                } else {
                    holder.unsubmitRow.startAnimation(fadeOutAnimation);
                }
            } else {
                holder.unsubmitRow.setEnabled(true);
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.unsubmitIcon.setAlpha(1f);
                } else {
                    holder.unsubmitRow.startAnimation(fadeInAnimation);
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onLeftClick() {
        finish();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Replaces the list's default item selector with plain white. Turning off scroll loading
        // pairs with loadNextPage, which reports that no more pages exist.
        contentListView.setSelector(new ColorDrawable(Color.WHITE));
        listView.setScrollLoadEnabled(false);
        // The base onCreate loads the first page for every opener, WrkReportReportActivity included.
    }

    /**
     * The ordinal of this type is sent with the load request, and the value itself is passed on to
     * the detail screen.
     */
    protected abstract WrkReport.ReportType getReportType();

    private String commaLabel;
    private String personLabel;

    /**
     * Joins up to three non-deleted contact names with the comma resource. If contacts remain
     * after the loop stops, it appends "...(N" plus the person label and ")", where N is the list
     * size minus the deleted contacts seen so far. Example: A, deleted, B, C, D gives the names A,
     * B, C, then "...(4" plus the label. A null or empty list gives an empty string.
     */
    private String summarizeContacts(List<Contact> list) {
        if (list == null) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            int validCount = 0, index = 0, totalCount = 0;
            Contact contact;
            // stops after three shown names; deleted contacts are skipped but counted
            for (; index < list.size() && validCount < 3; index++) {
                contact = list.get(index);
                if (ContactViewUtils.isDeleted(contact)) {
                    totalCount++;
                    continue;
                }

                // validCount is incremented inside the test, so a separator goes before every name
                // except the first.
                if ((validCount++) > 0) {
                    result.append(commaLabel == null ? (commaLabel = getString(R.string.comma)) : commaLabel);
                }
                result.append(contact.name);
            }
            // If exactly three names use up the list, index equals its size and no count suffix is
            // added.
            if (index < list.size()) {
                result.append("...(").append(list.size() - totalCount).append(personLabel == null ? (personLabel = getString(R.string.person)) : personLabel)
                        .append(")");
            }
            return result.toString();
        }
    }
}
