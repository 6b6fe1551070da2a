package com.garsadex.pocket.IM.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussListActivity;
import com.garsadex.pocket.IM.activity.refact.AbsMsgFragment;
import com.garsadex.pocket.IM.activity.subscriptonnumber.SubscriptionNumberActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.IM.service.ChatHistoryLoader;
import com.garsadex.pocket.IM.service.ImSubscriptionLoader;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.Session;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.common.callback.DataCallback;
import com.garsadex.pocket.common.callback.ListCallback;
import com.garsadex.pocket.common.callback.SingleCallback;
import com.garsadex.pocket.common.interfaces.MessageFragmentHost;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.util.UserPhotoHelper;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.utils.NetworkUtils;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.main.activity.MainActivityCallback;
import com.garsadex.pocket.main.activity.MainTabHost;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.entity.NotifyItem;
import com.garsadex.pocket.notify.service.NotifyMessageLookup;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DpUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新消息界面(应用消息界面使用)
 *
 * @see com.garsadex.pocket.IM.activity.refact.AbsMsgFragment
 */
public class MessageFragment extends AbsMsgFragment implements AdapterView.OnItemClickListener {

    private View headerView;
    private View searchBarView;

    /**
     * 待处理事件头
     */
    private View untreatView;
    /**
     * 待处理事件的小红点icon
     */
    private TextView untreatIconView;
    /**
     * Remembers the last dot visibility so a later refresh, where every server id is already
     * cached, leaves a dot shown earlier as it is instead of hiding it.
     */
    private int untreatVisibility = View.GONE;

    /**
     * Kept from onCreate so setupHeaders and addUntreatHeader can inflate views again when
     * onActivityCreated runs without a fresh onCreate; addUntreatHeader does nothing while this is
     * null.
     */
    private LayoutInflater inflater;
    private TextView netStatusView;
    private LinearLayout photoContainer;
    private MainTabHost mainTabHost;
    private MainActivityCallback mainActivityCallback;
    private MessageOnClickListener clickListener;
    private ConnectManager connectManager = ConnectManager.getInstance();

    private List<MsgItemVo> msgItems;
    private MoaFragmentTabActivity tabActivity;

    /**
     * Count of untreated notices, held apart from msgItems. It is added to the header total and
     * summary, and it is cached under "untreat_notify_number" so a failed load can reuse the last
     * value.
     */
    private int notifyCount;
    /**
     * 宿主监听者
     */
    private MessageFragmentHost hostListener;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and adapter are created here, before any view exists, so setImItems and
        // setMsgItems can be called by the host as soon as onFragmentCreated fires below.
        imListVoList = new ArrayList<ImListVO>();
        msgItems = new ArrayList<MsgItemVo>();
        adapter = new ConversationAdapter(imListVoList);
        inflater = LayoutInflater.from(getActivity());
        // 搜索栏
        searchBarView = inflater.inflate(R.layout.view_searchbar, null);
        clickListener = new MessageOnClickListener();
        searchBarView.setOnClickListener(clickListener);
        // 网络状态栏头
        headerView = inflater.inflate(R.layout.new_status_list_header, null);
        // Called last, so the host sees a fragment whose lists, adapter and headers are already
        // built. hostListener is only set in onAttach, which runs before onCreate.
        if (hostListener != null) {
            hostListener.onFragmentCreated(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the fragment is only hosted by MoaFragmentTabActivity. Any other host
        // throws ClassCastException here.
        if (tabActivity == null) {
            tabActivity = (MoaFragmentTabActivity) getActivity();
        }
        tabActivity.setupMessageTitleBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (clickListener == null) {
            clickListener = new MessageOnClickListener();
        }
        // Headers must be added before setAdapter. On older ListView versions addHeaderView after
        // setAdapter throws.
        setupHeaders();
        // 设置底层列表内容
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Tells listeners the list and its adapter are ready, so data pushed after this broadcast
        // has a list to show in.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.ACTION_MESSAGE_LIST_READY);
            getActivity().sendBroadcast(intent);
        }
    }

    @SuppressLint("InflateParams")
    public void setupHeaders() {
        if (searchBarView == null) {
            searchBarView = inflater.inflate(R.layout.view_searchbar, null);
            searchBarView.setOnClickListener(clickListener);
        }
        TextView search_input_textview = ((TextView) searchBarView.findViewById(R.id.search_input_edittext));
        search_input_textview.setText(R.string.search);
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.new_status_list_header, null);
        }
        // Header order sets the positions: search bar, network status header, then the untreat
        // header. onItemClick subtracts getHeaderViewsCount to reach adapter rows.
        listView.addHeaderView(searchBarView);
        listView.addHeaderView(headerView);
        netStatusView = (TextView) headerView.findViewById(R.id.txt_moa_net_status);
        photoContainer = (LinearLayout) headerView.findViewById(R.id.set_user_photo_container);
        TextView onlineStatus = (TextView) headerView.findViewById(R.id.txt_online_status);
        onlineStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_login, 0, 0, 0);
        // Gives 11dp of spacing between the web-login icon and its text, converted to pixels for
        // the screen density.
        onlineStatus.setCompoundDrawablePadding((int) DpUtils.dpToPx(getResources(), 11));
        photoContainer.setOnClickListener(clickListener);
        // true delays the connect-state check by 5 seconds when the network is up, so the first
        // draw does not show a state that may still be changing.
        refreshNetStatus(true);
        addUntreatHeader();
    }

    public void addUntreatHeader() {
        if (inflater != null) {
            // The tag "untreat_event" is how refreshUntreatHeader finds this header again and how
            // onItemClick tells a tap on it apart from other rows.
            untreatView = inflater.inflate(R.layout.swipe_im_mainview, listView, false);
            untreatView.setTag("untreat_event");
            listView.addHeaderView(untreatView);
            refreshUntreatHeader();
        }
    }

    /**
     * 刷新待处理事件的头
     */
    public void refreshUntreatHeader() {
        // The method uses getString and getResources, which need an attached fragment, and it can
        // be reached from async callbacks after detach.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // The view reference can be lost while the header is still in the list. It is looked up by
        // tag first and only added again if missing, so a second copy is not added.
        if (untreatView == null && listView != null) {
            untreatView = listView.findViewWithTag("untreat_event");
            if (untreatView == null) {
                addUntreatHeader();
            }
        }
        if (untreatView != null) {
            untreatView.findViewById(R.id.txt_draft_tag).setVisibility(View.GONE);
            // 1.显示标题
            TextView untreatTitle = (TextView) untreatView.findViewById(R.id.txt_chat_name);
            ImageView imageView = (ImageView) untreatView.findViewById(R.id.img_head);
            // 2.显示图标
            try {
                // The icon is decoded and rounded on every refresh. The source bitmap is recycled
                // only when rounding returned a different, non-null bitmap, so the bitmap on
                // screen is never recycled.
                Bitmap bm = BitmapUtils.decodeResource(getResources(), R.drawable.icon_untreat);
                Bitmap roundedPhoto = BitmapUtils.getRoundedCornerBitmap(bm);
                if (roundedPhoto != null && !roundedPhoto.equals(bm) && !bm.isRecycled()) {
                    bm.recycle();
                }
                if (roundedPhoto != null) {
                    imageView.setImageBitmap(roundedPhoto);
                }
            } catch (OutOfMemoryError e) {
                // 释放一些可回收对象
                System.gc();
                AppLogger.info(MessageFragment.class.getSimpleName(), Log.getStackTraceString(e));
            } catch (Exception e) {
                AppLogger.info(MessageFragment.class.getSimpleName(), Log.getStackTraceString(e));
            }

            // 3.显示小图标
            untreatIconView = (TextView) untreatView.findViewById(R.id.txt_icon);
            // Shows the last known dot state at once. updateUntreatDot and the async notify check
            // may change it after this.
            untreatIconView.setVisibility(untreatVisibility);
            // 18dp turned into pixels, for example 54px at density 3.0, so the dot is a square
            // 18dp wide on every screen.
            int newDoxLen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            untreatIconView.getLayoutParams().height = newDoxLen;
            untreatIconView.getLayoutParams().width = newDoxLen;


            // 待处理事件的数量
            untreatTitle.setText(getString(R.string.unhandle_problem) + "(" + getUntreatTotal() + ")");

            // 4.显示摘要
            TextView untreatSummary = (TextView) untreatView.findViewById(R.id.txt_chat_last_content);
            String untreatSummaryStr = buildUntreatSummary();
            untreatSummary.setText(untreatSummaryStr);
            // The "so_fierce" text is what buildUntreatSummary returns when nothing is pending. It
            // is drawn grey (#999999), and any real summary is drawn orange (#ff7f00).
            untreatSummary.setTextColor(getString(R.string.so_fierce).equals(untreatSummaryStr)
                    ? Color.parseColor("#999999") : Color.parseColor("#ff7f00"));

            // 5.处理红点
            updateUntreatDot(untreatIconView);
        }
    }

    /**
     * 是否显示待处理红点的方案:<br>
     * 1.存储有待处理事件项目:针对待审批，待办个数：存储时需存储id,如果服务器返回的任务都存在于已存储的id中，则不显示红点;反之只要有一个不存在于存储的id中，则显示红点。针对通知：存储时存储最新通知的时间戳,如果服务器返回的最新通知时间戳更大，则显示红点。
     * <p/>
     * 2.不存在待处理事件项目：则显示红点。
     */
    public void updateUntreatDot(TextView dot) {
        // 只玩toDo跟wa的数据
        List<String> serverWas = new ArrayList<String>();
        List<String> serverWorkflows = new ArrayList<String>();

        PreferenceStore settings = MoaApplication.getInstance2().getKvStore();

        // Cached ids the user has already seen, stored as JSON string lists. A missing or
        // unparsable value counts as an empty cache.
        String waJsonStr = settings.getString("untreat_wa_json");
        String workflowJsonStr = settings.getString("untreat_workflow_json");
        // 1. 数据源获取
        boolean isEmptyWas = TextUtils.isEmpty(waJsonStr);
        List<String> cachesWas;
        if (isEmptyWas) {
            cachesWas = new ArrayList<String>();
        } else {
            try {
                cachesWas = new Gson().fromJson(waJsonStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                cachesWas = new ArrayList<String>();
            }
        }

        boolean isEmptyWorkflows = TextUtils.isEmpty(workflowJsonStr);
        List<String> cachesWorkflows;
        if (isEmptyWorkflows) {
            cachesWorkflows = new ArrayList<String>();
        } else {
            try {
                cachesWorkflows = new Gson().fromJson(workflowJsonStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                cachesWorkflows = new ArrayList<String>();
            }
        }

        // 2. 服务器获取
        for (MsgItemVo t : msgItems) {
            switch (t.msgType) {
                case WA:
                    serverWas.add(t.serverId + "");
                    break;
                case WORKFLOW:
                    serverWorkflows.add(t.serverId + "");
                    break;
            }
        }

        // 3.只判断审批和待办的红点

        {

            // 流程审批
            if (cachesWas.size() <= 0 && serverWas.size() > 0) {

                dot.setVisibility(View.VISIBLE);
            } else if (serverWas.size() > 0) {
                // 获取两者的差集
                serverWas.removeAll(cachesWas);

                // 如有差集，则显示
                if (serverWas.size() > 0) {
                    dot.setVisibility(View.VISIBLE);
                    untreatVisibility = dot.getVisibility();
                } else if (untreatVisibility == View.GONE) {
                    dot.setVisibility(View.GONE);
                }
            }

            // After removeAll this is true only when unseen approvals remain. Then the dot is
            // already on and workflows and notices are not checked.
            if (serverWas.size() > 0) {
                return;
            }

            // wa成功结束以后继续做工作流的红点判断
            // 待办
            if (cachesWorkflows.size() <= 0 && serverWorkflows.size() > 0) {

                dot.setVisibility(View.VISIBLE);
            } else if (serverWorkflows.size() > 0) {
                // 获取两者的差集
                serverWorkflows.removeAll(cachesWorkflows);
                // 如有差集，则显示
                if (serverWorkflows.size() > 0) {
                    dot.setVisibility(View.VISIBLE);
                    untreatVisibility = dot.getVisibility();
                } else if (untreatVisibility == View.GONE) {
                    dot.setVisibility(View.GONE);
                }
            }

            if (serverWorkflows.size() > 0) {
                return;
            }

        }
        // 4.通知单独处理
        // 以上都没通过，尝试查看通知事件
        refreshNotifyDot();
    }

    /**
     * 拉取通知的数量
     */
    public void loadNotifyCount() {
        NotifyMessageLookup lookup = new NotifyMessageLookup();
        lookup.loadUntreatCount(new RequestSingleCallbackImpl() {

            @Override
            public void onResult(SingleCallback.Result<?> result) {
                // On failure the cached count is used, so the header keeps showing the last known
                // number and does not drop to zero.
                if (result.failed) {
                    notifyCount = MoaApplication.getInstance2().getKvStore()
                            .getInt("untreat_notify_number");
                    // 有错误，使用缓存的值;有数据独立持有notify数量
                    AppLogger.info(MessageFragment.class.getSimpleName(), "加载通知数量失败，使用原来的数量:" + notifyCount);
                } else {
                    // Assumes the success payload is an Integer. A null payload would throw when
                    // it is unboxed.
                    Integer countObj = (Integer) result.data;
                    notifyCount = countObj;
                    MoaApplication.getInstance2().getKvStore()
                            .putInt("untreat_notify_number",
                                    notifyCount);
                }
                refreshUntreatHeader();
            }
        });
    }

    /**
     * 刷新通知的的红点
     */
    public void refreshNotifyDot() {
        // 获取存储的时间
        final long notifyTime = MoaApplication.getInstance2().getKvStore().getLong("untreat_notify");

        NotifyMessageLookup lookup = new NotifyMessageLookup();
        lookup.loadLatestNotify(new ListCallback() {


            @Override
            public void onResult(DataCallback.Result<?> result) {

                if (!result.failed) {
                    // Cached results are ignored, so only a network answer can change the dot.
                    // untreatVisibility is still updated from the current view.
                    if (result.source == DataCallback.Source.NET) {// 只判断网络回调的数据
                        // 服务器最新通知的时间比保存的时间新，才显示红点
                        List<?> items = result.list;
                        if (CollectionUtils.isNotEmpty(items)) {
                            NotifyItem item = (NotifyItem) items.get(0);
                            // The first list item is taken as the newest notice. The dot shows
                            // only if it was created after the saved "untreat_notify" time.
                            untreatIconView.setVisibility(item.getCreatedTime() > notifyTime ? View.VISIBLE : View.GONE);
                        } else {
                            untreatIconView.setVisibility(View.GONE);
                        }

                    }
                    untreatVisibility = untreatIconView.getVisibility();
                }
            }
        });
    }

    public String buildUntreatSummary() {
        StringBuilder longStr = new StringBuilder();

        int waCount = 0;
        int workflowCount = 0;
        int mmCount = 0;
        int legwrkCount = 0;
        // Draft counts are shown separately in the summary. Every msgItem still counts in the
        // header total.
        int drawCount = 0;//草稿箱：1.刷新界面的时候，如果有草稿箱，显示 有X个待处理事件待处理
        int mmDrawCount = 0;
        int exCount = 0;
        for (MsgItemVo o : msgItems) {
            if (o.msgType == null) {
                continue;
            }

            switch (o.msgType) {
                case WA_DRAFT:
                    drawCount += 1;
                    break;
                case LEGWRK_DRAFT:
                    mmDrawCount += 1;
                    break;
                case WA:
                    waCount += 1;
                    break;
                case WORKFLOW:
                    workflowCount += 1;
                    break;
                case MISSION:
                    mmCount += 1;
                    break;
                case LEGWRK:
                    legwrkCount += 1;
                    break;
                case EXPENSES:
                    exCount += 1;
                    break;
                case NOTIFY:
                    break;
                default:
                    break;
            }
        }

        // The order of these parts is the order shown to the user. Each part ends with "、", and
        // the last one is removed below.
        if (waCount > 0) {
            longStr.append(getString(R.string.wa_untreat_alert,
                    String.valueOf(waCount)) + "、");
        }
        // 草稿箱要处理
        if (drawCount > 0) {
            longStr.append(getString(R.string.wa_draft_untreat_alert,
                    String.valueOf(drawCount)) + "、");
        }

        if (notifyCount > 0) {
            longStr.append(getString(R.string.notify_untreat_alert,
                    String.valueOf(notifyCount)) + "、");
        }

        if (workflowCount > 0) {
            longStr.append(getString(R.string.workflow_untreat_alert,
                    String.valueOf(workflowCount)) + "、");
        }

        if (mmCount > 0) {
            longStr.append(getString(R.string.mission_untreat_alert,
                    String.valueOf(mmCount)) + "、");
        }

        if (legwrkCount > 0) {
            longStr.append(getString(R.string.legwrk_untreat_alert,
                    String.valueOf(legwrkCount)) + "、");
        }
        // 草稿箱要处理
        if (mmDrawCount > 0) {
            longStr.append(getString(R.string.legwrk_draft_untreat_alert,
                    String.valueOf(mmDrawCount)) + "、");
        }

        if (exCount > 0) {
            longStr.append(getString(R.string.expense_untreat_alert,
                    String.valueOf(exCount)) + "、");
        }

        String longStrFinal;
        if (longStr.length() > 0) {
            // Removes only the final separator. For example "A、B、" becomes "A、B".
            longStr.deleteCharAt(longStr.lastIndexOf("、"));
            longStrFinal = longStr.substring(0,
                    longStr.length());
        } else {
            longStrFinal = getString(R.string.so_fierce);
        }
        return longStrFinal;
    }

    public int getUntreatTotal() {
        return msgItems.size() + notifyCount;
    }

    /**
     * 更新网络状态栏
     */
    public void refreshNetStatus(boolean reTryConnect) {
        if (getActivity() == null) {
            return;
        }
        if (netStatusView != null) {

            if (!NetChangeReciver.isNetworkAvailable()) {
                try {
                    netStatusView.setText(R.string.netwrk_error_new);
                } catch (Resources.NotFoundException e) {

                }
                setStatusVisibility(View.VISIBLE, View.GONE, View.GONE);
            } else {
                // Posted on a new Handler with no reference kept, so it can run after the view is
                // gone. updateConnectStatus only touches views through null checks.
                if (reTryConnect) {
                    // 网络良好时在5s后再更新连接状态
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            updateConnectStatus();
                        }
                    }, 5 * 1000);
                } else {
                    updateConnectStatus();
                }
            }
        }
    }

    /**
     * 更新连接状态
     */
    private void updateConnectStatus() {
        int photoPos = View.VISIBLE;
        // On success the avatar prompt shows only when the user has no avatar. Without a network
        // the current visibility stays unchanged.
        if (connectManager.isConnected2()) {
            if (hasUserThumb()) {
                checkWebLogin();
                photoPos = View.GONE;
            }
            setStatusVisibility(View.GONE, photoPos, View.GONE);

        } else if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
            AppLogger.info(MessageFragment.class.getSimpleName(), "没有连接成功，显示没有连接成功的状态");
            setStatusVisibility(View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * onlinePos is accepted but does not change any view.
     */
    private void setStatusVisibility(int netPos, int photoPos, int onlinePos) {
        if (netStatusView != null) {
            netStatusView.setVisibility(netPos);
        }
        if (photoContainer != null) {
            photoContainer.setVisibility(photoPos);
        }
    }

    /**
     * 检查自己是否有头像
     *
     * @return 返回是否存在有自己的头像
     */
    public boolean hasUserThumb() {
        if (getActivity() == null) {
            // With no activity or no contact this answers true, so no avatar prompt is shown when
            // the data can't be checked.
            return true;
        } else {
            Contact c = Session.getCurrentContact();
            if (c != null) {
                String thumbLabel = c.thumbLabel;
                return thumbLabel != null && (thumbLabel.length() > 0) ? true
                        : false;
            }
            return true;
        }
    }

    public void checkWebLogin() {
        if (getActivity() == null) {
            return;
        }

        PreferenceStore settings = new PreferenceStore(getActivity());
        String state = settings.getString("web_login_status");

        handleWebLoginState(state);
    }

    public void handleWebLoginState(String state) {
        if (netStatusView == null) {
            return;
        }
        Log.i(MessageFragment.class.getSimpleName(), "checkWebStateWithString:"
                + state);
        if (!TextUtils.isEmpty(state)) {
            // valueOf throws IllegalArgumentException for a stored string that is not a
            // WebMode name.
            WebMode realState = WebMode.valueOf(state);
            if (realState == WebMode.WEB_ONLINE) {
                if (netStatusView.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {

        Object tag = view.getTag();
        if (tag instanceof ViewHolder
                && ((ViewHolder) tag).isDiscuss) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, DiscussListActivity.class);
                // Discuss data is handed over through a static field before the activity starts,
                // then chat history is loaded on a background thread.
                DiscussListActivity.discussList = mainActivityCallback.getImList();
                startActivity(intent);
                new Thread() {
                    @Override
                    public void run() {
                        ChatHistoryLoader loader = new ChatHistoryLoader();
                        loader.load();
                    }
                }.start();
            }
        } else if (view.getTag() != null
                && view.getTag().toString().equals("untreat_event")) {
            // 处理待处理事件头部的点击事件
            Intent intent = new Intent(getActivity(),
                    UnTreatEventActivity.class);
            intent.putExtra("count", getUntreatTotal());
            startActivity(intent);
        } else {
            // Taps on the search or status headers fall below the header count and are ignored.
            // realPos maps the list position to an adapter index.
            if (position >= listView.getHeaderViewsCount()) {
                ActivityUtils.hideKeyboard(getActivity());
                int realPos = position - listView.getHeaderViewsCount();
                Object obj = adapter.getItem(realPos);
                if (obj instanceof ImListVO) {
                    ImListVO vo = (ImListVO) obj;

                    if (mainTabHost == null || adapter == null) {
                        return;
                    }

                    if (vo.imType == ImListVO.ImType.COMMENT) {
                        openUnreadComments(vo);
                    } else if (vo.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST) {
                        openSubscriptionList(vo);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ImSubscriptionLoader loader = new ImSubscriptionLoader();
                                loader.clearUnread(ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
                            }
                        }).start();
                    } else {
                        // 更新tabhost中的提示红点
                        int changeCount = adapter.getUnreadCount() - (int) vo.unreadCount;

                        changeCount = changeCount > 0 ? changeCount : 0;
                        mainTabHost.updateTabMark(MainTabHost.TabType.MESSAGE, changeCount);

                        // 更新列表中点击到的消息项
                        vo.unreadCount = 0;
                        vo.tipText = "";
                        adapter.notifyDataSetChanged();
                        // 把该部分代码从message activity 中独立出来以便各个子消息店家都能到处使用
                        openChat(vo, vo.badgeCount);
                    }
                } else if (obj instanceof MsgItemVo) {
                    MsgItemVo vo = (MsgItemVo) obj;

                    Intent intent = null;
                    switch (vo.msgType) {
                        case SIGN:
                            break;
                        case WORKFLOW: // 待办
                            intent = new Intent(getActivity(),
                                    WorkflowMainActivity.class);
                            break;
                        case NOTIFY:
                            // 跳转到大消息列表
                            intent = new Intent(getActivity(), NotifyContentListActivity.class);
                            break;
                        default:
                            break;
                    }

                    // For any type other than WORKFLOW or NOTIFY the intent is still null.
                    startActivity(intent);
                }
            }
        }
    }

    private void openSubscriptionList(ImListVO vo) {
        Intent intent = new Intent(getActivity(),
                SubscriptionNumberActivity.class);
        startActivity(intent);

    }

    private void openUnreadComments(ImListVO vo) {
        Intent intent = new Intent(getActivity(),
                UnReadCommentActivity.class);
        intent.putExtra("sid", vo.sid);
        startActivity(intent);
    }

    /**
     * 刷新红点
     */
    @Override
    public void refreshUnreadCount() {
        if (mainTabHost == null || adapter == null) {
            return;
        }
        int total = adapter.getUnreadCount();
        mainTabHost.updateTabMark(MainTabHost.TabType.MESSAGE, total);
    }

    /**
     * 装载消息列表并排序
     *
     * @param obj
     */
    public void setImItems(Object obj) {
        if (adapter != null && obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            // The list is rebuilt from scratch each time. Only ImListVO entries are kept, then
            // sorted with ImListComparator before the adapter is notified.
            imListVoList.clear();
            for (int i = 0; i < list.size(); i++) {
                Object rawObj = list.get(i);
                if (rawObj instanceof ImListVO) {
                    ImListVO vo = (ImListVO) rawObj;
                    addOrUpdateItem(vo);
                }
            }
            if (imListVoList != null) {
                Collections.sort(imListVoList, new ImItemComparator());
                // 这个可能耗时
                adapter.notifyDataSetChanged();
            }

            refreshUnreadCount();
        }
    }

    /**
     * 更新(或加入)一个会话项，再排序并刷新列表和未读数
     */
    public void updateImItem(ImListVO vo) {
        if (adapter == null || vo == null) {
            return;
        }
        addOrUpdateItem(vo);
        Collections.sort(imListVoList, new ImItemComparator());
        adapter.notifyDataSetChanged();
        refreshUnreadCount();
    }

    /**
     * 设置应用消息列表内容 ，即第一列表
     *
     * @param obj
     * @param loadNotifyFromCache
     */
    public void setMsgItems(Object obj, boolean loadNotifyFromCache) {
        // Replaces all items, keeping only MsgItemVo entries. A non-list argument leaves the list
        // empty.
        msgItems.clear();
        if (obj instanceof List<?>) {
            for (Object rawObj : (List<?>) obj) {
                if (rawObj instanceof MsgItemVo) {
                    MsgItemVo vo = (MsgItemVo) rawObj;
                    msgItems.add(vo);
                }
            }
        }
        // true reuses the cached notice count with no network call. false starts an async load
        // that refreshes the header again when it returns.
        if (loadNotifyFromCache) {
            notifyCount = MoaApplication.getInstance2().getKvStore().getInt("untreat_notify_number");
        } else {
            loadNotifyCount();
        }
        refreshUntreatHeader();
    }


    /**
     * 替换原有的msg
     *
     * @param obj
     */
    public void replaceMsgItems(Object obj) {
        setMsgItems(obj, false);
    }

    private class MessageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_user_photo_container:
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MoaFragmentTabActivity) {
                        MoaFragmentTabActivity host = (MoaFragmentTabActivity) activity;

                        // 被监听的对象标志
                        host.monitorTag = "main_message_list";


                        UserPhotoHelper uihelper = new UserPhotoHelper();
                        uihelper.show(host);
                    }
                    break;
                case R.id.ll_search: {
                    Intent intent =  new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * 传递当前Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainTabHost) {
            mainTabHost = (MainTabHost) activity;
        }
        if (activity instanceof MainActivityCallback) {
            mainActivityCallback = (MainActivityCallback) activity;
        }
        if (activity instanceof MessageFragmentHost) {
            hostListener = (MessageFragmentHost) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.statisticsEnabled && getActivity() != null) {
            // 模块进入
            com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.umengpage_message));
        }

        refreshNetStatus(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 发送失败状态改变：需要更改ImListVo 及ImDao
     *
     * @param msgId  消息id
     * @param status 更改后的状态
     */
    public void updateMsgSendStatus(int msgId, String status) {

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof MsgItemVo) {
                    MsgItemVo vo = (MsgItemVo) item;
                    if (vo.serverId == msgId) {
                        // 设置状态
                        vo.sendStatus = SendStatus.valueOf(status);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (AppConfig.statisticsEnabled && getActivity() != null) {
            // 模块返回
            com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.umengpage_message));
        }
    }

    /**
     * 按id更新列表中ImListVO的发送状态
     *
     * @param id     消息id
     * @param status 更改后的状态
     * @return 是否找到并更新
     */
    public boolean updateSendStatusById(long id, SendStatus status) {
        // Only the first ImListVO with a matching id is changed. adapter must be non-null here.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ImListVO) {
                ImListVO vo = (ImListVO) item;
                if (id == vo.id) {
                    vo.sendStatus = status;
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }
}
