/*
 * Runs the chat screen for a discussion group tied to a workflow, task, expense or notification
 * record, on top of the ordinary people chat. readIntentExtras takes the source type and any group
 * already known. With no group, onMessagesLoaded queues query type 14, and resolveRelation looks
 * up the related group id, loads the group, syncs members, checks membership and refreshes the UI.
 * Flags such as relationResolved, groupLoaded and initialized let retry buttons re-run
 * resolveRelation on new threads and skip steps already done. Query type 16 pulls the newest
 * server page and then reads the first local page; type 15 pages older messages, using the cursors
 * that addMessages moves. A collapsible panel above the chat shows the related record parsed from
 * the group's relatedInfo JSON.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.ChatNavigator.ChatSourceType;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImListConverter;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussHelper;
import com.garsadex.pocket.IM.activity.discuss.WorkDiscussSettingActivity;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.handler.WorkflowGroupBinder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 讨论组聊天
public class DiscussChatController extends PeopleChatController {

    // 讨论组详情相关视图
    private class DetailViews {
        /**
         * Looked up once by initDetailViews. titleText, lineTwoText and lineThreeText hold up to
         * three lines of the related record. detailLayout is the panel that slides in and out, and
         * checkDetailText names the record kind.
         */
        TextView titleText;
        TextView lineTwoText;
        TextView lineThreeText;
        ImageView arrowImage;
        LinearLayout detailLayout;
        TextView retryText;
        TextView checkDetailText;
    }

    /**
     * Starts from the intent extra. It is replaced by DiscussHelper.resolveGroupType for
     * job-related groups and by showRelatedDetail once it parses relatedInfo. It picks the lookup
     * branch in resolveRelation and the push setting in ensureGroupLoaded.
     */
    private ChatSourceType discussType; // 讨论组类型；
    /**
     * Read from the intent only for discussions opened without a group. The NOTIFICATION and
     * MISSION lookups parse it as a long. After a workflow group loads, it is replaced by the
     * processId from relatedInfo.
     */
    private String sessionServerId;         // 会话类型对应的索引值
    private boolean isDiscuss;      // 是讨论组
    private boolean fromDiscussList; // 是否是从讨论组列表进来
    /**
     * Comes either from group.serverId or from the lookups in resolveRelation. The group is loaded
     * only when this is above zero.
     */
    private long relatedGroupId;    // 关联的讨论组 id
    private String discussGroupName; // 讨论组名（用于设置标题）

    /**
     * Assigned only in readIntentExtras, so it records whether a group came with the intent.
     * Loading a group later in resolveRelation does not set it to true.
     */
    private boolean hasGroup; // 是否有群组

    private boolean firstLoad;

    private DetailViews detailViews;
    /**
     * Stops hideDetailTitle from starting a second slide-out while the panel is already hidden;
     * showDetailTitle clears it.
     */
    private boolean detailHidden = false;
    /**
     * True only after bindAssistAction has attached the workflow tap handler. The title click uses
     * it to choose between sliding the existing panel back in and rebuilding the panel from
     * relatedInfo.
     */
    private boolean hasAssistDetail = false;

    /**
     * Created lazily by the first query that pulls messages from the server, then reused.
     */
    private ImGroupMessageService netLoader; // 拉取网络数据

    private boolean isMember;         // 是不是群员

    /**
     * Set only inside the loadGroup callback. While it stays false, resolveRelation stops before
     * the member sync.
     */
    private boolean groupLoaded; // group 是否加载好了
    /**
     * Once true, later resolveRelation passes skip the member sync, membership check and UI
     * refresh.
     */
    private boolean initialized; // 群成员关系初始化完成后为 true
    /**
     * Set once a lookup produces a positive group id. Retries then skip the lookup and resume at
     * the group load.
     */
    private boolean relationResolved; // 关联关系是否已解析（拿到群 id)
    /**
     * Set at the start of each resolve pass and cleared once initialization finishes. A failed
     * group load or a failed member sync offers a retry button only while it is set.
     */
    private boolean retryPending; // 是否有需要重试的操作
    /**
     * Set before the group request starts and cleared by onLoadFinished.
     */
    private boolean isLoading; // 正在加载数据
    /**
     * While true, onMessagesLoaded and onSyncFinished do not queue another type 15 page.
     * onLoadFinished releases it.
     */
    private boolean loadingMore; // IM是否正在同步更多聊天记录
    private long lastMsgId; // 向服务器拉取更早消息的起点(已显示的最早一条的服务器id)
    private long messageOffset; // 本地分页位置(已显示的最早一条的排序号)

    /**
     * The detail views are looked up right after the parent constructor, so every later method can
     * use detailViews without a null check.
     */
    public DiscussChatController(MoaChatActivity act, ImageWorker imageWorker) {
        super(act, imageWorker);

        initDetailViews();
    }

    @Override
    public boolean isLoadable() {
        // Paging stays enabled even before a group is resolved.
        return true;
    }

    /**
     * 加载聊天记录
     */
    @Override
    public void loadMessages() {
        // Type 16 selects the branch in queryData that pulls the latest 20 server messages for
        // group.serverId, so it needs a loaded group.
        QueryParams params = new QueryParams();
        params.type = 16;
        executeQuery(params);
    }

    @Override
    public boolean hasGroup() {
        return hasGroup;
    }

    @Override
    public void readIntentExtras(Intent data) {
        // Runs first because the code below reads group after the parent has handled the intent.
        super.readIntentExtras(data);

        String type = data.getStringExtra("extra_discuss_type");
        isDiscuss = data.getBooleanExtra("extra_discuss", false);

        // Enum.valueOf throws IllegalArgumentException for a name that is not a ChatSourceType
        // constant; without the extra, discussType keeps its current value.
        if(type != null)
            discussType = ChatSourceType.valueOf(type);
        fromDiscussList = data.getBooleanExtra("extra_from_discuss_list", false);

        // 讨论组进入
        if(isDiscuss) {
            // 讨论组名
            discussGroupName = data.getStringExtra("extra_discuss_group_name");
            // 默认展示讨论组名
            setTitle(discussGroupName);
            // Shows the name from the intent right away. refreshUi replaces it with group.name
            // once a group exists.
            firstLoad = true;
        }

        // PS: group 存在时，sessionId 将不再被使用
        if (isDiscuss && group == null) {
            // Only the lookup path in resolveRelation uses this id. When a group is present, the
            // group's own server id is used instead.
            sessionServerId = data.getStringExtra("extra_session_server_id");
        }

        if (group != null) {
            hasGroup = true;
            relatedGroupId = group.serverId;

            // For job-related groups, the record type stored in relatedInfo overrides the intent's
            // type. If the JSON is malformed, the stack trace is printed and the intent's value
            // stays.
            if(isDiscuss && group.type == GroupType.JOB_RELATED  && group.relatedInfo != null) {
                JSONObject jo;
                try {
                    jo = new JSONObject(group.relatedInfo);
                    discussType = DiscussHelper.resolveGroupType(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            hasGroup = false;
        }

        // Only job-related groups have a business record, so only they fetch the title details.
        if(group != null && group.type == GroupType.JOB_RELATED) {
            loadRelatedData();
        }
    }

    /**
     * 获取关联数据
     */
    @Override
    public void loadRelatedData() {
        // Delegates to requestTitleInfo in the parent class.
        requestTitleInfo();
    }

    /**
     * IM 拉取完毕
     */
    @Override
    public void onMessagesLoaded(int result) {
        // Without a group, a type 14 query starts resolution. With a group, a result of zero or
        // less ends loading and refreshes the list, and a positive result pages older messages.
        // For example, result 3 with loadingMore false sets the flag and queues type 15; a
        // following result of 5 queues nothing until onLoadFinished.
        if (!isDiscuss) {
            onLoadFinished(result);
        } else if (hasGroup) {
            if (result <= 0) {
                onLoadFinished(result);
                // 更新列表
                refreshMessageList();
            } else {
                if(!loadingMore) {
                    loadingMore = true;
                    QueryParams params = new QueryParams();
                    // 加载更多
                    params.type = 15;
                    executeQuery(params);
                }
            }

        } else {
            // 第一次进入，开始拉取对应的群
            isLoading = true;
            activity.showError("");
            requestGroup();
        }
    }

    @Override
    public void onSyncFinished(long gid) {
        // The gid argument is not read; this uses the same single-page guard as onMessagesLoaded.
        if(!loadingMore) {
            loadingMore = true;
            QueryParams params = new QueryParams();
            // 加载更多
            params.type = 15;
            executeQuery(params);
        }
    }

    /**
     * 加载结束：清掉加载状态并刷新界面
     */
    public void onLoadFinished(int result) {
        // The result code is ignored. Both loading flags are cleared before the activity refresh,
        // so the next page request can be queued.
        isLoading = false;
        loadingMore = false;
        activity.onRefresh();
    }

    /**
     * 第一次进入还没有对应的群：按关联信息查找讨论组
     */
    public void requestGroup() {
        // Type 14 reaches resolveRelation with discussType and sessionServerId as read from the
        // intent.
        QueryParams params = new QueryParams();
        params.type = 14;
        executeQuery(params);
    }

    @Override
    public boolean isGroupMember() {
        return isMember;
    }

    @Override
    public void setLoadingMore(boolean flag) {
        loadingMore = flag;
    }

    /**
     * Requests 20 messages older than lastMsgId for group.serverId, so group must be set. The
     * callback adds the delivered list in reverse order: for a delivered [a, b, c], the returned
     * list holds [c, b, a]. Errors add nothing.
     */
    public List<IMBaseChatMessage> loadMoreFromNet() {
        final List<IMBaseChatMessage> messages = new ArrayList<>();
        if (netLoader == null) {
            netLoader = new ImGroupMessageService();
        }
        Log.i("Discuss", "discussLoadMoreFromNet gid:"+group.serverId + "  lastMsgId:"+lastMsgId);
        netLoader.pullGroupMessages(group.serverId, 20, lastMsgId, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> callbackInfo) {
                if (!callbackInfo.error) {
                    ArrayList<IMGroupChatMessage> resultHandled = (ArrayList<IMGroupChatMessage>) callbackInfo.dataList;
                    if (resultHandled != null) {
                        for (int i = resultHandled.size() - 1; i >= 0; i--) {
                            messages.add(resultHandled.get(i));
                        }
                    }
                }
            }
        }, false);
        // The on-screen list is refreshed before the collected list is returned.
        refreshMessageList();
        return messages;
    }

    /**
     * 加入一页(更早的)消息：去重后按顺序排好，并把分页位置移到这页最早的一条
     */
    @Override
    public void addMessages(List<IMBaseChatMessage> messages) {
        // Null or empty input returns early and leaves both paging cursors where they are.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<IMBaseChatMessage> list = activity.getChatMessages();
        IMBaseChatMessage oldest = null;
        // The activity's list is locked while it is being changed. Messages already present by
        // equals are not added twice, but they still count when finding the oldest.
        synchronized (list) {
            for (IMBaseChatMessage m : messages) {
                if (m == null) {
                    continue;
                }
                if (!list.contains(m)) {
                    list.add(m);
                }
                if (oldest == null || m.orderBy < oldest.orderBy) {
                    oldest = m;
                }
            }
        }
        // Both cursors move to the lowest orderBy in the page. For orderBy values 120, 95 and 110,
        // messageOffset becomes 95 and lastMsgId becomes that message's msgServerId.
        if (oldest != null) {
            messageOffset = oldest.orderBy;
            lastMsgId = oldest.msgServerId;
        }
        // New messages are appended at the end, so the list is re-sorted before the adapter is
        // told it changed.
        activity.sortMessages();
        activity.notifyAdapterChanged();
    }

    @Override
    public void refreshMessageList() {
        super.refreshMessageList();
    }

    @Override
    public void refreshUi() {
        // After the parent sets up the title bar, the extra button is hidden and the settings
        // entry is shown only to members.
        super.refreshUi();
        titleBar.extraButton.setVisibility(View.INVISIBLE);
        titleBar.settingLayout.setVisibility(View.VISIBLE);
        // 是群员才显示设置入口，否则都不显示
        if (!isMember) {
            titleBar.settingLayout.setVisibility(View.INVISIBLE);
            titleBar.settingButton.setVisibility(View.INVISIBLE);
        } else {
            titleBar.settingButton.setImageResource(R.drawable.title_setting);
            titleBar.settingButton.setVisibility(View.VISIBLE);
            titleBar.settingLayout.setVisibility(View.VISIBLE);
        }
        titleBar.titleView.setVisibility(View.VISIBLE);
        titleBar.countView.setVisibility(View.GONE);

        // The group name, when known, replaces the discussion name set in readIntentExtras.
        if (group != null) {
            setTitle(group.name);
        }

        titleBar.settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        // The stored enter status is read on a worker thread, and the panel is updated on the UI
        // thread. With no stored status, the panel opens automatically; otherwise it stays
        // collapsed with the arrow turned. hideDetailTitle stores the status through
        // syncDiscussGroup.
        if (fromDiscussList && group != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (new SyncTableService().isDiscussEnterStatusMissing(group.getServerId())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showRelatedDetail(group.relatedInfo, true);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showRelatedDetail(group.relatedInfo, false);
                            }
                        });
                    }
                }
            }, "loadTitleDetail").start();
        }
    }

    @Override
    public void onInputChanged(Editable s, ArrayList<ImJsonParser.ImAtContactPos> positions) {
        // Input changes, including @-mention positions, reach the parent only once a group exists.
        if(group != null) {
            super.onInputChanged(s, positions);
        }
    }

    @Override
    public void applyChatMode(MoaChatActivity.ChatMode mode) {
        // Only Chat mode changes the title bar here; other modes leave it as it is.
        if (mode == MoaChatActivity.ChatMode.Chat) {
            titleBar.settingLayout.setVisibility(View.VISIBLE);
            titleBar.countView.setVisibility(View.GONE);
            titleBar.leftButton.setVisibility(View.INVISIBLE);
            titleBar.settingButton.setImageResource(R.drawable.title_setting);
            titleBar.settingButton.setVisibility(View.VISIBLE);
            titleBar.titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public QueryResult queryData(QueryParams params) {
        QueryResult result;
        int taskType = params.type;
        switch(taskType) {
            // 解析关联的讨论组
            case 14:
                // The boolean from resolveRelation is not used. Progress shows up through the
                // flags, the retry button and the UI refresh.
                resolveRelation(discussType, sessionServerId);
                break;
            // 加载更多
            case 15:
                setLoadingMore(true);
                result = new QueryResult();
                result.type = params.type;
                List<IMBaseChatMessage> netMessages = null;
                // Only job-related groups pull older messages from the server; other groups get an
                // empty list.
                if (group != null && group.type == GroupType.JOB_RELATED) {
                    netMessages = loadMoreFromNet();
                }
                if (netMessages == null) {
                    netMessages = new ArrayList<>();
                }

                // Local rows are read from messageOffset, 20 at a time, only when the server
                // returned something. Rows that fail isDisplayable are logged and left out.
                if (netMessages != null && netMessages.size() > 0) {
                    List<IMBaseChatMessage> messages = new ArrayList<>();
                    try {
                        List<IMGroupChatMessage> groupMessages = chatDao.queryMessages(group.getServerId(), messageOffset, 20);
                        for (IMGroupChatMessage message : groupMessages) {
                            if (isDisplayable(message)) {
                                messages.add(message);
                            } else {
                                if(message != null)
                                    AppLogger.error("DiscussChatController", "get error message:"+message.toString());
                            }
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    result.offset = messageOffset;
                    result.data = messages;
                    return result;
                }
                break;
            // 同步并加载
            case 16:
                result = new QueryResult();
                result.type = params.type;
                List<IMBaseChatMessage> messages = new ArrayList<>();
                // The loader is shared with loadMoreFromNet, so it is created at most once.
                if (netLoader == null) {
                    netLoader = new ImGroupMessageService();
                }
                // result is assigned in several switch branches, so the anonymous callback cannot
                // capture it; resultRef is a single-assignment alias it can write to.
                QueryResult resultRef = result;
                netLoader.pullLatestGroupMessages(group.serverId, 20, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        // The callback does nothing once the activity is finishing.
                        if(!activity.isFinishing()) {
                            if (!callbackInfo.error) {
                                List<IMGroupChatMessage> netMessages = (ArrayList<IMGroupChatMessage>) callbackInfo.dataList;
                                if (netMessages == null) {
                                    netMessages = new ArrayList<>();
                                }

                                // The messages added come from the local page at offset 0. The
                                // server list is only null-checked here.
                                List<IMBaseChatMessage> localDatas = loadLocalMessages(0);
                                messages.addAll(localDatas);
                                Log.i("Mission", "load net data:"+messages);
                            } else {
                                // When the server reports the group deleted, a toast is shown and
                                // the group's local messages are removed. Any error sets
                                // resultCode to -1.
                                if(callbackInfo.errorCode == CommonConstants.ErrorCodes.GROUP_DELETED) {
                                    try {
                                        activity.showCenterToast(new ErrorMessages().resolveErrorString(activity,callbackInfo.errorCode));
                                        new GroupChatMessageDaoImpl().deleteByToServerId(group.serverId);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                resultRef.resultCode = -1;
                            }
                        }
                    }
                }, false);

                // messages is the same list that the callback fills.
                result.data = messages;
                return result;

            // 查询是否群员
            case 17:
                try {
                    // Membership is read from the local contact-group table for the current user;
                    // on SQLException, isMember keeps its previous value.
                    isMember = new ContactGroupDao().isMember(MoaApplication.getInstance2().getCurrentUserId(), group.getServerId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            // 加入讨论组
            case 18:
                // Type 18 joins the current user to the group.
                ensureGroupLoaded();
                break;
            default:
                return super.queryData(params);
        }
        result = super.queryData(params);
        return result;
    }

    // 加载本地历史数据
    public ArrayList<IMBaseChatMessage> loadLocalMessages(int offset) {
        // Reads 20 local rows starting at offset and keeps only displayable ones. A
        // NumberFormatException or SQLException is printed, and the rows collected so far are
        // returned.
        ArrayList<IMBaseChatMessage> netData = new ArrayList<>();
        try {
            List<IMGroupChatMessage> groupMessages = chatDao.queryMessages(group.getServerId(), offset, 20);
            for (IMGroupChatMessage message : groupMessages) {
                if (isDisplayable(message)) {
                    netData.add(message);
                } else {
                    if(message != null)
                        AppLogger.error("DiscussChatController", "get error message:"+message.toString());
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return netData;
    }

    @Override
    public void onQueryResult(QueryResult result) {
        super.onQueryResult(result);
    }

    /**
     * Looks up the detail-panel views once. The constructor calls it before anything else uses
     * detailViews.
     */
    public void initDetailViews() {
        detailViews = new DetailViews();
        detailViews.titleText = (TextView)activity.findViewById(R.id.tv_discuss_details_content);
        detailViews.lineTwoText = (TextView)activity.findViewById(R.id.tv_discuss_details_content_line2);
        detailViews.lineThreeText = (TextView)activity.findViewById(R.id.tv_discuss_details_content_line3);
        detailViews.arrowImage = (ImageView)activity.findViewById(R.id.img_open);
        detailViews.detailLayout = (LinearLayout)activity.findViewById(R.id.linear_discuss_details);
        detailViews.retryText = (TextView)activity.findViewById(R.id.tv_touch_to_retry);
        detailViews.checkDetailText = (TextView)activity.findViewById(R.id.check_detail);
    }

    public void showRelatedDetail(String relatedDetail, boolean autoShow) {
        // Blank detail skips parsing, but the title-bar click handler below is still installed.
        // The JSON keys decide the record kind in this order: processId, taskInstId and taskOrigin
        // together mean workflow, then taskid means mission, then reimTitle means expense. So a
        // JSON with both workflow keys and taskid is treated as a workflow.
        if(!isBlank(relatedDetail)) {
            View checkDetailText = activity.findViewById(R.id.check_detail);
            try {
                JSONObject json = new JSONObject(relatedDetail);
                if(json.has("processId") && json.has("taskInstId") && json.has("taskOrigin")) {
                    showInfoDetail(json, autoShow);
                    discussType = ChatSourceType.WORKFLOW;
                    String workflow = activity.getString(R.string.workflow);
                    detailViews.checkDetailText.setText(activity.getString(R.string.check_detail_alert, workflow));
                } else if(json.has("taskid")) {
                    showTaskDetail(json, autoShow);
                    discussType = ChatSourceType.MISSION;
                    String mission = activity.getString(R.string.mission);
                    detailViews.checkDetailText.setText(activity.getString(R.string.check_detail_alert, mission));
                } else if(json.has("reimTitle")) {
                    showExpenseDetail(json, autoShow);
                    discussType = ChatSourceType.EXPENSES;
                    String expense = activity.getString(R.string.expenses_main_title);
                    detailViews.checkDetailText.setText(activity.getString(R.string.check_detail_alert, expense));
                } else {
                    // For any other JSON, the panel shows a fixed prompt to upgrade and hides the
                    // check-detail label.
                    detailViews.lineTwoText.setSingleLine(false);
                    detailViews.lineTwoText.setMaxLines(2);
                    detailViews.titleText.setVisibility(View.VISIBLE);
                    detailViews.arrowImage.setVisibility(View.VISIBLE);
                    // A height of 0 means the panel has no laid-out size to slide by, so it is
                    // only made visible; otherwise it slides in. When autoShow is false, the panel
                    // stays put and the arrow is turned 180 degrees.
                    int height = detailViews.detailLayout.getHeight();
                    if(autoShow) {
                        if(height == 0)
                            detailViews.detailLayout.setVisibility(View.VISIBLE);
                        else
                            showDetailTitle();
                    } else {
                        com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(180);
                    }
                    hasAssistDetail = false;
                    detailViews.titleText.setText("当前版本太旧，无法显示，请升级");
                    if(checkDetailText != null)
                        checkDetailText.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Tapping the title toggles the panel. An INVISIBLE panel, which is the state
        // hideDetailTitle leaves, is slid back in when the workflow action is bound, or rebuilt
        // from relatedDetail otherwise. Any other visibility hides it.
        titleBar.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailViews.detailLayout.getVisibility() == View.INVISIBLE) {
                    if(hasAssistDetail)
                        showDetailTitle();
                    else
                        showRelatedDetail(relatedDetail, true);
                } else {
                    Log.i("Mission", "onClick");
                    hideDetailTitle();
                }
            }
        });
    }

    /**
     * 确保群存在
     */
    private void ensureGroupLoaded() {
        // Without a group, the user is told it could not be fetched, and a dialog that cannot be
        // cancelled closes the activity when confirmed.
        if (group == null) {
            AppLogger.error("DiscussChatController", "Discuss group is null");
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.onRefresh();
                    MoaAlertDialog.Builder builder1 = new MoaAlertDialog.Builder(activity, MoaAlertDialog.AlertButtonStyle.ONE);
                    builder1.setMessage(activity.getString(R.string.discuss_group_not_fetched)).setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    MoaAlertDialog dialog = builder1.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
            return;
        }

        // Builds a single membership entry that links the current user and contact to this group.
        List<ContactGroup> contactGroups = new ArrayList<>();
        ContactGroup contactGroup = new ContactGroup();
        contactGroup.contactServerId = MoaApplication.getInstance2().getCurrentUserId();
        contactGroup.relatedSId = group.getServerId();
        contactGroup.contact = MoaApplication.getInstance2().getCurrentContact();
        contactGroup.group = group;
        contactGroups.add(contactGroup);
        // A local group marked deleted is marked not deleted before joining. With no local row at
        // all, the join is skipped and a toast says the group does not exist.
        Group dbGroup = new GroupService2().getGroup(group.serverId);
        if (dbGroup != null && dbGroup.isDelete == IsDelete.YES){
            dbGroup.isDelete = IsDelete.NO;
            try {
                new GroupDao().update(dbGroup);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (dbGroup == null){
            activity.onRefresh();
            activity.showCenterToastById(R.string.workdiscuss_group_not_exist);
        } else {
            try {
                // The notify type is null when discussType is null, NO_PUSH for notification
                // discussions, and PUSH for every other type.
                new AddMembersTask().addMembers(contactGroups, discussType == null ? null : discussType == ChatSourceType.NOTIFICATION ? ContactGroup.GroupNotifyType.NO_PUSH : ContactGroup.GroupNotifyType.PUSH, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> t) {
                        // The activity refresh runs whether or not the join succeeded.
                        activity.onRefresh();
                        if (!t.error) {
                            // 缓存该群最新的会话
                            try {
                                ImListConverter converter = new ImListConverter();
                                ImListVO latestList = converter.findLatestListVO(group.serverId);
                                if (latestList != null) {
                                    MessageCacheService messageCacheService = new MessageCacheService();
                                    MessageCache messageCache = messageCacheService.convertVoToCache(latestList);
                                    if (messageCache != null) {
                                        messageCacheService.saveCache(messageCache);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            isMember = true;
                            if (activity instanceof MoaChatActivity) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        activity.setCallback(MoaChatActivity.ChatMode.Chat);
                                    }
                                });
                            }
                        } else {
                            isMember = false;
                            activity.showCenterToast(new ErrorMessages().resolveErrorString(activity, t.errorCode));
                        }
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void hideDetailTitle() {
        Log.i("Mission", "dismissDetailTitle");
        // Does nothing when the panel is already hidden or no group is known, since saving the
        // enter status needs group.
        if(detailHidden || group == null) {
            return;
        }
        detailHidden = true;
        if(detailViews.detailLayout.getVisibility() != View.INVISIBLE) {
            try {
                // The enter status is saved off the UI thread. An OutOfMemoryError from starting
                // the thread is caught so the slide-out still runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        syncDiscussGroup();
                    }
                }).start();
            } catch (OutOfMemoryError e) {

            }
            com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(180);

            // The panel slides up by its own height, for example from 0 to -240 for a 240-pixel
            // panel. It becomes INVISIBLE only when the animation ends.
            com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(detailViews.detailLayout, "translationY", new float[]{0, -detailViews.detailLayout.getHeight()});
            animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    detailViews.detailLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }
            });
            animator.start();
        }
    }

    public void syncDiscussGroup() {
        // Uses group.getServerId(), so it must run only when group is set, as hideDetailTitle
        // checks.
        SyncTableService service = new SyncTableService();
        service.saveDiscussEnterStatus(group.getServerId());
    }

    private void openSettings() {
        // Opens the group settings with the group id and whether to return to the main screen.
        // Request code 1 identifies the result.
        Intent intent = new Intent(activity, WorkDiscussSettingActivity.class);
        intent.putExtra("extra_gid", group.getServerId());
        intent.putExtra("extra_return_to_main", fromDiscussList);
        activity.startActivityForResult(intent, 1);
    }

    public boolean isFromDiscussList() {
        return fromDiscussList;
    }

    public void showInfoDetail(JSONObject rootJson, boolean autoShow) throws JSONException {
        // The info array's length sets the layout. One entry fills only line two, up to two lines,
        // with the title hidden. Two entries fill the title and a two-line line two. Three or more
        // fill three single lines and ignore the rest. An empty array shows nothing, but the tap
        // action is still bound.
        hasAssistDetail = false;
        JSONArray infoJson = rootJson.getJSONArray("info");
        if (infoJson.length() > 0) {
            if (infoJson.length() == 1) {
                String temp = infoJson.getString(0);
                if (temp == null) {
                    temp = "";
                }
                detailViews.lineTwoText.setSingleLine(false);
                detailViews.lineTwoText.setMaxLines(2);
                detailViews.lineTwoText.setText(RichTextCodec.toPlainText(temp));
                detailViews.titleText.setVisibility(View.GONE);
            } else if (infoJson.length() == 2) {
                String temp = infoJson.getString(0);
                if (temp == null) {
                    temp = "";
                }
                String temp2 = RichTextCodec.toPlainText(temp);
                detailViews.titleText.setText(temp2);

                temp = RichTextCodec.toPlainText(infoJson.getString(1));
                detailViews.lineTwoText.setSingleLine(false);
                detailViews.lineTwoText.setMaxLines(2);
                detailViews.lineTwoText.setText(temp);
            } else if (infoJson.length() >= 3) {
                String temp = infoJson.getString(0);
                if (temp == null) {
                    temp = "";
                }
                temp = RichTextCodec.toPlainText(temp);
                String temp2 = infoJson.getString(1);
                if (temp2 == null) {
                    temp2 = "";
                }
                temp2 = RichTextCodec.toPlainText(temp2);
                String temp3 = RichTextCodec.toPlainText(infoJson.getString(2));

                detailViews.titleText.setText(temp);
                detailViews.lineTwoText.setSingleLine();

                detailViews.lineTwoText.setText(temp2);
                detailViews.lineThreeText.setSingleLine();
                detailViews.lineThreeText.setText(temp3);
                detailViews.lineThreeText.setVisibility(View.VISIBLE);
            }
            detailViews.arrowImage.setVisibility(View.VISIBLE);
            int height = detailViews.detailLayout.getHeight();
            if(autoShow) {
                if(height == 0)
                    detailViews.detailLayout.setVisibility(View.VISIBLE);
                else
                    showDetailTitle();
            } else {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(180);
            }
        }
        // Reads processId, taskOrigin and taskInstId with getString, which throws JSONException
        // when a key is missing. This caller reaches it only after checking all three.
        bindAssistAction(rootJson);
    }

    public void showTaskDetail(JSONObject json, boolean autoShow) throws JSONException {
        // Missing keys fall back to id 0 and empty strings. For example, name "Report" and content
        // "due" display as "Report : due".
        Log.i("Mission", "json:" + json.toString());
        hasAssistDetail = false;
        long taskId = 0;
        String name = "";
        String content = "";

        if(json.has("taskid")){
            taskId = json.getLong("taskid");
        }

        if(json.has("name")){
            name = json.getString("name");
        }

        if(json.has("content")){
            content = json.getString("content");
        }
        detailViews.lineTwoText.setText(RichTextCodec.toPlainText(name + " : " + content));
        detailViews.lineTwoText.setSingleLine(false);
        detailViews.lineTwoText.setMaxLines(2);
        detailViews.titleText.setVisibility(View.GONE);
        detailViews.arrowImage.setVisibility(View.VISIBLE);
        int height = detailViews.detailLayout.getHeight();
        if(autoShow) {
            if(height == 0)
                detailViews.detailLayout.setVisibility(View.VISIBLE);
            else
                showDetailTitle();
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(180);
        }

        // The task id is copied into a final local so the click handler can open that mission's
        // details.
        final long missionId = taskId;
        detailViews.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.MissionIntents.startMissionDetails(activity, missionId, MoaChatActivity.class, MoaChatActivity.class, false);
            }
        });
    }

    public void showExpenseDetail(JSONObject json, boolean autoShow) throws JSONException {
        hasAssistDetail = false;
        String reimTitle = "";
        String amount = "";
        String expenseId = "";
        if(json.has("reimTitle")) {
            reimTitle = json.getString("reimTitle");
        }

        if(json.has("amount")){
            amount = json.getString("amount");
        }

        if(json.has("processInstId")){
            expenseId = json.getString("processInstId");
        }

        detailViews.titleText.setText(RichTextCodec.toPlainText(reimTitle));
        try {
            // A numeric amount is formatted; for example "12.5" goes through formatAmount(12.5). A
            // non-numeric amount such as "" throws NumberFormatException, and the raw string is
            // shown instead.
            double tmpPrice = Double.parseDouble(amount);
            detailViews.lineTwoText.setText(activity.getString(R.string.purchase_price, ExpenseWorkflowUtils.formatAmount(tmpPrice)));
        } catch (Exception | Error e) {
            // 兼容没有数字的金额
            detailViews.lineTwoText.setText(activity.getString(R.string.purchase_price, amount));
        }

        detailViews.arrowImage.setVisibility(View.VISIBLE);
        // The processInstId is kept in a final local so the tap can open that expense approval; it
        // is an empty string when the key is absent.
        final String eid = expenseId;
        int height = detailViews.detailLayout.getHeight();
        if(autoShow) {
            if(height == 0)
                detailViews.detailLayout.setVisibility(View.VISIBLE);
            else
                showDetailTitle();
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(180);
        }
        detailViews.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpenseNavigator.openExpenseApproval(activity, eid, true, "enter_from_im");
            }
        });
    }

    public void showDetailTitle() {
        Log.i("Mission", "showDetailTitle");
        // The hidden flag is cleared even when the panel is already visible, so a later
        // hideDetailTitle can run.
        detailHidden = false;
        if(detailViews.detailLayout.getVisibility() != View.VISIBLE) {
            // The panel is made visible before animating so the slide from minus its height down
            // to 0 can be seen, and the arrow is turned back to 0.
            detailViews.detailLayout.setVisibility(View.VISIBLE);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(detailViews.arrowImage).rotation(0);
            com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(detailViews.detailLayout, "translationY", new float[]{-detailViews.detailLayout.getHeight(), 0});

            animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }
            });
            animator.start();
        }
    }

    public void bindAssistAction(JSONObject json) throws JSONException{
        String processId = json.getString("processId");
        String taskOrigin = json.getString("taskOrigin");
        String taskInstId = json.getString("taskInstId");

        detailViews.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.WorkflowIntents.startApprovalActivity(activity, processId, taskInstId, taskOrigin, true,"enter_from_assist");
            }
        });
        // Set last, after showInfoDetail reset it, so only a bound workflow action marks the panel
        // as able to be re-shown without rebuilding.
        hasAssistDetail = true;
    }

    @Override
    public void showRetry(final View.OnClickListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.onRefresh();
                detailViews.retryText.setVisibility(View.VISIBLE);
                detailViews.retryText.setOnClickListener(listener);
            }
        });
    }

    @Override
    public void hideRetry() {
        // Also drops the listener, so a hidden retry view cannot start another resolve pass.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (detailViews.retryText.getVisibility() == View.VISIBLE) {
                    detailViews.retryText.setVisibility(View.GONE);
                }
                detailViews.retryText.setOnClickListener(null);
            }
        });
    }

    /**
     * 解析关系（拿到该会话对应的后台 gid)
     */
    private boolean resolveRelation(final ChatSourceType type, final String serverId) {

        // 关系解析
        if(!relationResolved && group == null) {
            // Each pass through the lookup marks retries as pending until initialization finishes.
            retryPending = true;

            if (type == ChatSourceType.NOTIFICATION) {
                // Long.parseLong throws NumberFormatException for a non-numeric session id. A
                // group id of zero or less offers a retry that re-runs resolveRelation on a new
                // thread.
                long sid = Long.parseLong(serverId);
                relatedGroupId = new FavoriteManager().getRelatedGroupId(sid, true);
                if (relatedGroupId <= 0) {
                    showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetry();
                            activity.showError("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveRelation(discussType, sessionServerId);
                                }
                            }).start();
                        }
                    });
                    return false;
                }
                relationResolved = true;
            } else if (type == ChatSourceType.WORKFLOW) {
                // Looks up the workflow's group with an empty second argument. On failure, this
                // branch alone also calls onLoadFinished(0) to clear the loading flags.
                relatedGroupId = new WorkflowGroupBinder().fetchDiscussGroupId(serverId,"");
                if(relatedGroupId <= 0 ) {
                    showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetry();
                            activity.showError("");

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveRelation(discussType, sessionServerId);
                                }
                            }).start();
                        }
                    });

                    onLoadFinished(0);
                    return false;
                }
                relationResolved = true;
            } else if (type == ChatSourceType.MISSION) {
                // The task id is parsed from sessionServerId, in the same way as the notification
                // branch.
                relatedGroupId = TaskService.getTaskGroupId(Long.parseLong(serverId));
                if(relatedGroupId <= 0 ) {
                    showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetry();
                            activity.showError("");

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveRelation(discussType, sessionServerId);
                                }
                            }).start();

                        }
                    });

                    return false;
                }
                relationResolved = true;
            } else if (type == ChatSourceType.EXPENSES) {
                OnReturnResultWithCode<Long> result = ExpenseService.getGroupId(serverId);
                // A null result, a null value or a non-positive id is treated as "no group yet"
                // and offers a retry, instead of storing zero as the group id.
                if (result == null || result.data == null || result.data.longValue() <= 0) {
                    showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetry();
                            activity.showError("");

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveRelation(discussType, sessionServerId);
                                }
                            }).start();

                        }
                    });

                    return false;
                }
                // The id is stored only after the checks above have passed.
                relatedGroupId = result.data.longValue();
                relationResolved = true;
            }
        } else if (!relationResolved && group != null){

        }


        // 群主体获取
        if(!groupLoaded && relatedGroupId > 0){
            Group temp = new Group();
            temp.serverId = relatedGroupId;
            new GroupService2().loadGroup(temp, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    if(activity != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
                        if (!callbackInfo.error) {
                            if(!hasGroup) {
                                refreshMessageList();
                            }
                            // A successful response with no group offers a retry. Since
                            // relationResolved stays true, the retry resumes at this load.
                            if(callbackInfo.data == null) {
                                activity.onRefresh();
                                showRetry(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideRetry();
                                        activity.showError("");

                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                resolveRelation(discussType, sessionServerId);
                                            }
                                        }).start();
                                    }
                                });
                            } else {
                                // Once the group is stored, its id is written back to the related
                                // record. For workflows, the processId from relatedInfo replaces
                                // sessionServerId first. For expenses, the serverId argument is
                                // used.
                                group = (Group) callbackInfo.data;
                                groupLoaded = true;

                                // 回写业务数据关联的群 id
                                if (discussType != null) {
                                    if (discussType == ChatSourceType.WORKFLOW) {
                                        if(group.relatedInfo != null) {
                                            JSONObject jo;
                                            try {
                                                jo = new JSONObject(group.relatedInfo);
                                                String processId = jo.getString("processId");
                                                if(processId != null) {
                                                    sessionServerId = processId;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (sessionServerId != null)
                                            new WorkflowGroupBinder().bindGroupToWorkflow(sessionServerId, relatedGroupId);
                                    } else if (discussType == ChatSourceType.EXPENSES) {
                                        if (serverId != null)
                                            ExpenseService.updateGroupId(serverId, relatedGroupId);
                                    }
                                }
                            }
                        } else {
                            // A failed load shows a retry only while retryPending is set.
                            if (retryPending) {
                                showRetry(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideRetry();
                                        activity.showError("");

                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                resolveRelation(discussType, sessionServerId);
                                            }
                                        }).start();
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // When groupLoaded is still false at this point, the pass returns false, and a retry
            // continues from the group load.
            if(!groupLoaded) {
                return false;
            }
        }

        if(!initialized) {
            // A sync result of -1 while retries are pending offers a retry and stops before the
            // membership check.
            int err = new AddMembersTask().syncMembers(group.serverId);
            if(err == -1 && retryPending) {
                showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideRetry();
                        activity.showError("");

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                resolveRelation(discussType, sessionServerId);
                            }
                        }).start();
                    }
                });
                return false;
            }

            try {
                isMember = new ContactGroupDao().isMember(MoaApplication.getInstance2().getCurrentUserId(), group.getServerId());
            } catch (SQLException e) {
                AppLogger.logException("DiscussChatController", e);
            }

            // The UI refresh is posted to the UI thread so the settings entry reflects the new
            // membership.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshUi();
                }
            });

            firstLoad = false;
            initialized = true;
            retryPending = false;
        }

        // When the group did not come with the intent, onLoadFinished clears the flags set when
        // loading began.
        activity.onRefresh();
        if(!hasGroup) {
            onLoadFinished(0);
        }

        return true;
    }
}
