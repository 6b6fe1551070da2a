/*
 * Runs the message tab: a list view with three header rows (search bar, network and web-login
 * status, pending work) above the conversation rows held in imListVoList. LaunchActivity's loaders
 * are started from onCreateView and push their results in through setMessageList and
 * setUntreatInfo, which may arrive before or after the headers exist. Clicks on header rows open
 * search, the user's own detail page, the web console or the pending-work screen. Clicks on
 * conversation rows open discussion or subscription lists, or a chat. The unread total is reported
 * back to LaunchActivity as the count on tab 0.
 */
package com.garsadex.pocket.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussListActivity;
import com.garsadex.pocket.IM.activity.refact.AbsMsgFragment;
import com.garsadex.pocket.IM.activity.subscriptonnumber.SubMessageActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.IM.vo.UnTreatCounts;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.WebConsoleActivity;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * The message tab of LaunchActivity: conversations (filled by loader 0), a search bar, a network
 * and web-login status header and the header of pending work (filled by loader 1).
 */
public class MessageFragment extends AbsMsgFragment implements AdapterView.OnItemClickListener {

    /**
     * Tag on the pending-work header; onItemClick recognises that row by this tag rather than by
     * its position.
     */
    private static final String UNTREAT_TAG = "untreat_event";

    private LayoutInflater inflater;
    private View searchBarView;
    private View statusView;
    private View untreatView;
    private TextView netStatusView;
    private View photoContainer;
    private TextView onlineStatusView;
    /**
     * Holds the delayed connect checks posted by refreshNetStatus; onDestroyView removes them so
     * none runs after the view is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Null until loader 1 delivers; null is treated as nothing pending (total 0).
     */
    private UnTreatCounts untreatCounts;
    /**
     * Stays true when the view is recreated on the same instance, so initMessageLoaders runs at
     * most once per fragment instance.
     */
    private boolean loadersStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists, so setMessageList and the status methods can edit this list
        // even before onCreateView.
        imListVoList = new ArrayList<ImListVO>();
        adapter = new ConversationAdapter(imListVoList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loaders 0 and 1 feed this fragment, so they start once it exists.
        if (!loadersStarted && getActivity() instanceof LaunchActivity) {
            loadersStarted = true;
            ((LaunchActivity) getActivity()).initMessageLoaders();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Headers go in before setAdapter: search bar, status header, pending work header.
        setupHeaders();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(BroadcastActions.ACTION_MESSAGE_LIST_READY));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNetStatus(true);
    }

    @Override
    public void onDestroyView() {
        // Drops every pending delayed connect check.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @SuppressLint("InflateParams")
    private void setupHeaders() {
        View.OnClickListener clickListener = new HeaderClickListener();
        searchBarView = inflater.inflate(R.layout.view_searchbar, null);
        ((TextView) searchBarView.findViewById(R.id.search_input_edittext)).setText(R.string.search);
        searchBarView.setOnClickListener(clickListener);
        listView.addHeaderView(searchBarView);

        statusView = inflater.inflate(R.layout.new_status_list_header, null);
        netStatusView = (TextView) statusView.findViewById(R.id.txt_moa_net_status);
        photoContainer = statusView.findViewById(R.id.set_user_photo_container);
        photoContainer.setOnClickListener(clickListener);
        onlineStatusView = (TextView) statusView.findViewById(R.id.txt_online_status);
        onlineStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_login, 0, 0, 0);
        onlineStatusView.setOnClickListener(clickListener);
        listView.addHeaderView(statusView);

        // Inflated with the list view as parent but not attached, so its layout params fit a list
        // row; the two headers above are inflated with no parent.
        untreatView = inflater.inflate(R.layout.swipe_im_mainview, listView, false);
        untreatView.setTag(UNTREAT_TAG);
        listView.addHeaderView(untreatView);
        // If loader 1 answered before the view existed, the counts were stored but not shown; this
        // call shows them.
        refreshUntreatHeader();
    }

    /** Takes the list of loader 0 (ImListVO items) and shows it sorted. */
    public void setMessageList(Object data) {
        // Input that is not a List leaves the current rows untouched; an empty list clears them,
        // and elements that are not ImListVO are skipped.
        if (imListVoList == null || !(data instanceof java.util.List<?>)) {
            return;
        }
        imListVoList.clear();
        for (Object obj : (java.util.List<?>) data) {
            if (obj instanceof ImListVO) {
                addOrUpdateItem((ImListVO) obj);
            }
        }
        notifyListChanged();
    }

    /** Takes the pending work summary of loader 1 and refreshes its header. */
    public void setUntreatInfo(Object data) {
        if (data instanceof UnTreatCounts) {
            untreatCounts = (UnTreatCounts) data;
            refreshUntreatHeader();
        }
    }

    private void refreshUntreatHeader() {
        // Before the headers exist or after detaching, this does nothing; the stored counts are
        // shown on the next call.
        if (untreatView == null || getActivity() == null || !isAdded()) {
            return;
        }
        untreatView.findViewById(R.id.txt_draft_tag).setVisibility(View.GONE);
        untreatView.findViewById(R.id.txt_chat_num).setVisibility(View.GONE);
        ((android.widget.ImageView) untreatView.findViewById(R.id.img_head)).setImageResource(R.drawable.icon_untreat);
        TextView title = (TextView) untreatView.findViewById(R.id.txt_chat_name);
        // With counts summing to 3, the title reads the unhandle_problem text followed by "(3)".
        title.setText(getString(R.string.unhandle_problem) + "(" + getUntreatTotal() + ")");
        TextView summaryView = (TextView) untreatView.findViewById(R.id.txt_chat_last_content);
        String summary = buildUntreatSummary();
        summaryView.setText(summary);
        // The nothing-pending text is recognised by comparing strings, and it gets a different
        // colour from a list of counts.
        summaryView.setTextColor(getString(R.string.so_fierce).equals(summary)
                ? Color.parseColor("#999999") : Color.parseColor("#ff7f00"));
        TextView dot = (TextView) untreatView.findViewById(R.id.txt_icon);
        dot.setText("");
        // The dot shows no number; it is visible only when the counts ask for a red point.
        dot.setVisibility(untreatCounts != null && untreatCounts.redPointVisible ? View.VISIBLE : View.GONE);
    }

    private int getUntreatTotal() {
        UnTreatCounts c = untreatCounts;
        if (c == null) {
            return 0;
        }
        // Sums all ten counts. The summary merges the two attendance counts and the two plan-work
        // counts, so it shows at most eight entries.
        return c.onetimesDraftCount + c.twoDraftCount + c.attendanceSignatureCount + c.attendanceLateCount
                + c.planWorkSignatureCount + c.planWorkLateCount + c.taskCount + c.workflowCount
                + c.expenseCount + c.notifyCount;
    }

    /** Joins the non-zero counts with "、"; with nothing pending it is the so_fierce text. */
    private String buildUntreatSummary() {
        // For example, attendance counts 1 and 2 and a task count of 4 give two entries in this
        // fixed order: the wa_untreat_alert text with "3", then "、" and the mission text with "4".
        UnTreatCounts c = untreatCounts;
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            appendCount(sb, R.string.wa_untreat_alert, c.attendanceSignatureCount + c.attendanceLateCount);
            appendCount(sb, R.string.wa_draft_untreat_alert, c.onetimesDraftCount);
            appendCount(sb, R.string.notify_untreat_alert, c.notifyCount);
            appendCount(sb, R.string.workflow_untreat_alert, c.workflowCount);
            appendCount(sb, R.string.mission_untreat_alert, c.taskCount);
            appendCount(sb, R.string.planwork_untreat_alert, c.planWorkSignatureCount + c.planWorkLateCount);
            appendCount(sb, R.string.legwrk_draft_untreat_alert, c.twoDraftCount);
            appendCount(sb, R.string.expense_untreat_alert, c.expenseCount);
        }
        if (sb.length() == 0) {
            return getString(R.string.so_fierce);
        }
        return sb.toString();
    }

    private void appendCount(StringBuilder sb, int resId, int count) {
        if (count > 0) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            // The count is passed as the string's format argument.
            sb.append(getString(resId, String.valueOf(count)));
        }
    }

    /** Shows the network state; with a network the link state is checked now or after 5 s. */
    public void refreshNetStatus(boolean reTryConnect) {
        if (getActivity() == null || netStatusView == null) {
            return;
        }
        // With no network, the error text shows at once and the avatar prompt hides, and no
        // connect check is scheduled.
        if (!NetChangeReciver.isNetworkAvailable()) {
            netStatusView.setText(R.string.netwrk_error_new);
            netStatusView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        } else if (reTryConnect) {
            // onResume passes true, so the link state is read 5000 ms later; until then the
            // previous status text stays as it was. Each call posts another check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateConnectStatus();
                }
            }, 5 * 1000);
        } else {
            updateConnectStatus();
        }
    }

    private void updateConnectStatus() {
        if (getActivity() == null || netStatusView == null) {
            return;
        }
        if (ConnectManager.getInstance().isConnected2()) {
            netStatusView.setVisibility(View.GONE);
            // The prompt to set an avatar shows only for a user without one.
            photoContainer.setVisibility(hasUserThumb() ? View.GONE : View.VISIBLE);
            // The web-login row follows the state stored under "web_login_status".
            checkWebState(MoaApplication.getInstance2().getKvStore().getString("web_login_status"));
        } else {
            AppLogger.info(TAG, "not connected, show the connect state");
            netStatusView.setText(R.string.netwrk_error_new);
            netStatusView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
    }

    private boolean hasUserThumb() {
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        // An unknown current contact counts as having an avatar, which keeps the prompt hidden.
        return c == null || !TextUtils.isEmpty(c.thumbLabel);
    }

    /** Shows the "logged in on the web" row while the web session is online. */
    public void checkWebState(String state) {
        if (onlineStatusView == null) {
            return;
        }
        boolean online = false;
        if (!TextUtils.isEmpty(state)) {
            try {
                // valueOf throws on a name that is not a WebMode constant; that case, and an empty
                // state, leave the row hidden.
                online = WebMode.valueOf(state) == WebMode.WEB_ONLINE;
            } catch (IllegalArgumentException e) {
                AppLogger.info(TAG, "unknown web login state " + state);
            }
        }
        onlineStatusView.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    /** Sets the send state of the conversation whose id is given; false when none has it. */
    public boolean updateSendStatusById(long id, SendStatus status) {
        if (imListVoList == null) {
            return false;
        }
        // Only the first row with that id is updated.
        for (ImListVO vo : imListVoList) {
            if (vo != null && vo.id == id) {
                applySendStatus(vo, status);
                notifyListChanged();
                return true;
            }
        }
        return false;
    }

    /** Send state of a notice (NOTIFY_STATUS broadcast) on its conversation row. */
    public void updateMsgItemStatus(int id, String status) {
        if (id < 0 || TextUtils.isEmpty(status)) {
            return;
        }
        try {
            // The int id widens to the long ids used by the rows; a status that is not a
            // SendStatus name is logged and ignored.
            updateSendStatusById(id, SendStatus.valueOf(status));
        } catch (IllegalArgumentException e) {
            AppLogger.info(TAG, "unknown send status " + status);
        }
    }

    private void applySendStatus(ImListVO vo, SendStatus status) {
        vo.sendStatus = status;
        // extraCount holds a drawable resource for failed or sending rows and 0 otherwise; a
        // selected row or a null status always gets 0.
        if (status == null || vo.selected) {
            vo.extraCount = 0;
        } else if (status == SendStatus.FAILURE) {
            vo.extraCount = R.drawable.msg_send_fail;
        } else if (status == SendStatus.SENDING) {
            vo.extraCount = R.drawable.msg_sending;
        } else {
            vo.extraCount = 0;
        }
    }

    /** Daily: drops tip rows from an earlier day. */
    public void removeStaleUserItem() {
        if (imListVoList == null) {
            return;
        }
        // Midnight today in local time: a tip row from 23:50 yesterday is removed, one from 00:10
        // today is kept.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        boolean changed = false;
        for (Iterator<ImListVO> it = imListVoList.iterator(); it.hasNext(); ) {
            ImListVO vo = it.next();
            if (vo != null && vo.imType == ImListVO.ImType.USER_TIPS && vo.lastTime < today.getTimeInMillis()) {
                // Removing through the iterator avoids a ConcurrentModificationException in this
                // loop.
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            notifyListChanged();
        }
    }

    /** Scrolls to the first conversation with unread messages. */
    public void scrollToFirstUnread() {
        if (listView == null || imListVoList == null) {
            return;
        }
        // Adapter positions exclude headers. With the three headers, a first unread row at adapter
        // position 2 is selected as list position 5.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ImListVO && ((ImListVO) item).badgeCount > 0) {
                listView.setSelection(i + listView.getHeaderViewsCount());
                return;
            }
        }
    }

    @Override
    public void onItemsRemoved() {
        updateTabCount();
    }

    private void updateTabCount() {
        Activity activity = getActivity();
        if (activity instanceof LaunchActivity && adapter != null) {
            ((LaunchActivity) activity).onProgress(0, adapter.getUnreadCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Checked before the header guard below, because the pending-work row is itself a header.
        if (UNTREAT_TAG.equals(view.getTag())) {
            Intent intent = new Intent(activity, UnTreatEventActivity.class);
            intent.putExtra("count", getUntreatTotal());
            startActivity(intent);
            return;
        }
        // The search and status headers use their own click listener, so header clicks are ignored
        // here.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        KeyboardUtils2.hideKeyboard(activity);
        Object obj = adapter.getItem(position - listView.getHeaderViewsCount());
        if (!(obj instanceof ImListVO)) {
            return;
        }
        ImListVO vo = (ImListVO) obj;
        if (vo.imType == ImListVO.ImType.DISCUSSGROUP) {
            if (activity instanceof LaunchActivity) {
                // The discussion list is handed over through a static field, set before the
                // activity starts.
                DiscussListActivity.discussList = ((LaunchActivity) activity).getItems();
            }
            startActivity(new Intent(activity, DiscussListActivity.class));
        } else if (vo.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST) {
            Intent intent = new Intent(activity, SubMessageActivity.class);
            // Subscriptions and reports open the same activity and are told apart by the "params"
            // extra.
            intent.putExtra("params", ImListVO.ImType.SUBSCRIPTION_NUMBER.name());
            startActivity(intent);
        } else if (vo.imType == ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST) {
            Intent intent = new Intent(activity, SubMessageActivity.class);
            intent.putExtra("params", ImListVO.ImType.REPORT.name());
            startActivity(intent);
        } else {
            // The unread count is kept before clearing so openChat still receives it; the badge
            // and tab count are cleared first.
            int count = vo.badgeCount;
            vo.badgeCount = 0;
            vo.extraOne = "";
            adapter.notifyDataSetChanged();
            updateTabCount();
            openChat(vo, count);
        }
    }

    private class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Headers are told apart by view identity.
            if (v == searchBarView) {
                startActivity(new Intent(activity, SearchActivity.class));
            } else if (v == photoContainer) {
                Contact c = MoaApplication.getInstance2().getCurrentContact();
                // With no current contact, the tap does nothing.
                if (c != null) {
                    RosterNavigator.openPersonDetail(activity, c.serverId);
                }
            } else if (v == onlineStatusView) {
                startActivity(new Intent(activity, WebConsoleActivity.class));
            }
        }
    }
}
