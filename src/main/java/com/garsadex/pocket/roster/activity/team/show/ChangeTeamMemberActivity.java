/*
 * Shows the members of one group as a letter-sectioned list, with the group owner pinned in a list
 * header. It also lets the user add members, remove members, or hand over ownership, depending on
 * the mode. Data moves one way: MemberLoadTask reads the locally stored members and publishes
 * them, may check the server and publish again, and then updateList sorts the list on the UI
 * thread, takes the owner out into the header and redraws. The mode in memberAction is shared by
 * the title bar, the adapter's row drawing, the header and click handling. Reloads start from
 * onResume, change notifications for this group, a tap on the empty tip, a pull-down, and a
 * finished add or remove.
 */
package com.garsadex.pocket.roster.activity.team.show;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.ContactSectionAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.GroupMemberHolder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.RosterContactsResponse;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.service.MemberLoadOptions;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 展示联系人分组人员的activity
 */
public class ChangeTeamMemberActivity extends BaseImageCacheActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in initViews before the adapter or header is first built; both getView and
     * updateLeaderHeader inflate with it.
     */
    private LayoutInflater inflater;//装换工具

    private ProgressBar titleProgressBar;//标题的进度条

    private TitleBar titleBar;//标题

    private TextView emptyTip;//空页面

    private TextView transferTip;//转让群主界面的提示语

    /**
     * Null until updateLeaderHeader first runs with a leader; the null check there is what makes
     * the header inflate only once.
     */
    private View headerView; //群主的view

    private MemberViewHolder headerHolder;//群主的holder

    private LinearLayout mainLayout; //主要页面的显示（群名称和成员页面）

    private PullListView memberList;//群成员的分组listview

    /**
     * Only one row is kept swiped open: opening another row's delete button closes this one first
     * and then replaces it.
     */
    private SwipeItem selectedSwipeItem;//选中的item  触发左滑的item

    private SideBar sideBar ;//右侧的滚动条

    private MemberAdapter memberAdapter;//成员的adapter

    /**
     * Dropdown under the title bar's right item 0; initMenu fills its entries from ownership and
     * relation, and position 0 is always "add".
     */
    private StringListPopup popupMenu;

    //按位置提供成员头像信息
    public ImageWorker.PictureProvider thumbCallback = new ImageWorker.PictureProvider() {
        @Override
        public PictureInfo getPictureInfo(int position) {
            Contact contact = memberList2.get(position);
            return PictureInfo.newContactSmall(contact.thumbLabel);
        }
    };


    //序列化头像信息
    private Gson gson7;

    //群ID
    private long groupId = 0L;

    //群信息
    private Group group;

    //群成员
    private List<Contact> memberList2 = new ArrayList<Contact>();

    //群主
    private Contact leader;

    // 关系下进入
    private boolean isRelation;

    //群组Service
    private GroupService2 groupService;


    //判断是公开讨论组和部门还是一般的群组
    private String groupType;

    //成员操作状态
    private MemberAction memberAction = MemberAction.AddMember;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_left:
                    finish();
                    break;
                case R.id.view_title_right:
                    // Shows the expanded icon while the popup is open; the popup's dismiss
                    // listener puts the shrink icon back.
                    titleBar.setRightItemResource(0, R.drawable.menu_expand);
                    // Lines the popup's right edge up with the button's right edge, pulled 14 px
                    // further left; e.g. popup 300 wide and button 100 wide gives -300 + 100 - 14
                    // = -214.
                    int xOffset = -popupMenu.getWidth() + v.getWidth() - 14;
                    int yOffset = 0;
                    popupMenu.showAsDropDown(v, xOffset, yOffset);
                    break;
                // The "finish" item is shown only in delete mode; it restores the back and menu
                // items, closes any open swipe row, clears the selection and redraws the rows
                // without delete buttons.
                case R.id.view_title_right2:
                    titleBar.hideRightItem(1);
                    titleBar.showLeftItem(0);
                    titleBar.showRightItem(0);
                    if (selectedSwipeItem != null) {
                        selectedSwipeItem.close();
                    }
                    // -1 means no row is open, so getView resets every row's swipe state.
                    memberAdapter.selectedPosition = -1;
                    memberAction = MemberAction.AddMember;

                    //刷新为加人状态
                    memberAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Screen mode, chosen by the intent extra or by the popup menu; it decides the title, whether
     * the owner header is shown and what a row tap does.
     */
    public enum MemberAction {
        AddMember, //群主显示加人、减人两条
        DeleteMember,  //显示减成员控制条
        TransferAdmin, // 转让群主
        WorkDiscussMember //工作圈讨论组加人
    }

    //从选人界面选中的成员
    private Collection<Contact> selectedContacts = new HashSet<Contact>();

    /**
     * The provider must be set before any row is drawn. readIntent must run before initViews,
     * because the menu, title and pull-refresh setup read group, isRelation, groupType and
     * memberAction.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCache.setProvider(thumbCallback);
        setContentView(R.layout.activity_show_team_member);
        groupService = new GroupService2();
        readIntent();
        if (groupId <= 0) {
            showToastById(R.string.team_dismissed);
        } else {
            // Key is the change action string followed by the id, e.g. id 42 gives the action text
            // plus "42"; onDestroy unregisters with this same key.
            groupKey = new StringBuilder(GroupMemberHolder.GroupMemberChangeAction.action).append(this.groupId).toString();
            Group group = groupService.getGroup(this.groupId);
            if (group != null) {
                this.group = group;
            }
            initViews();
            // Registered only after initViews, since the listener starts a load whose pre-execute
            // step touches views.
            GroupMemberHolder.helper.register(groupKey, refreshListener);
        }
    }

    /**
     * Stays null when groupId is zero or below, as onCreate then never builds it.
     */
    private String groupKey;
    /**
     * The latest load started; each trigger replaces it, onStop cancels it only while running, and
     * pull-down skips starting a new one while it runs.
     */
    private MemberLoadTask loadTask = null;
    /**
     * Called when members of this group change; it moves to the UI thread first, because the
     * task's pre-execute step sets views.
     */
    private TaskCallback refreshListener = new TaskCallback() {
        @Override
        public void onResult(Object source) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTask = new MemberLoadTask();
                    // A new task object is built for each trigger; the guard starts it only while
                    // it is still pending and not cancelled.
                    if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
                        loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key and listener as the registration, so notifications stop reaching this
        // finished screen.
        GroupMemberHolder.helper.unregister(groupKey, refreshListener);
    }

    //从intent读取
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            this.groupId = intent.getLongExtra("extra_team_id", 0L);
            this.group = intent.getParcelableExtra("extra_team_group");
            String actionStr = intent.getStringExtra("extra_team_member_action");
            if (!TextUtils.isEmpty(actionStr)) {
                // The extra must be an exact enum constant name, e.g. "TransferAdmin"; any other
                // non-empty text makes valueOf throw IllegalArgumentException.
                memberAction = MemberAction.valueOf(actionStr);
            } else {
                memberAction = null;
            }
            groupType = intent.getStringExtra("type");
            isRelation = intent.getBooleanExtra("extra_team_relation", false);
        }

    }

    //初始化页面
    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.team_member, clickListener, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class, R.string.team_finish);

        // Custom center view with a title and a spinner; MemberLoadTask shows the spinner when
        // fewer members are stored locally than the group's count, and loadMembers hides it at the
        // end.
        View centerView = this.getLayoutInflater().inflate(R.layout.title_center_textview_progressbar, null, false);
        ((TextView) centerView.findViewById(R.id.title_text)).setText(R.string.team_member);
        titleProgressBar = (ProgressBar) centerView.findViewById(R.id.title_progressbar);
        titleProgressBar.setVisibility(View.GONE);
        titleBar.replaceItem(R.id.view_title_center, centerView, null);

        initMenu();

        if (!TextUtils.isEmpty(groupType) && "public".equals(groupType)) {
            titleBar.hideRightItem(0);
        }

        sideBar = (SideBar) findViewById(R.id.sideBar);
        transferTip = (TextView) findViewById(R.id.transfer_team_tip);
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        titleBar.setRightItemResource(0, R.drawable.menu_shrink);
        gson7 = new Gson();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // On this first call leader is still null, so it only turns off the side bar head; the
        // header is built later by updateList.
        updateLeaderHeader();
        memberAdapter = new MemberAdapter(memberList2);
        // Tapping the empty tip hides both the member panel and the tip, then starts a fresh load.
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisibility(View.GONE, View.GONE);
                loadTask = new MemberLoadTask();
                if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
                    loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                }
            }
        });
        initListView();
        sideBar.setListView(memberList.getRefreshableView());

        // Applies the mode from the intent once the views exist; right item 1 is hidden afterwards
        // even for DeleteMember, so the finish item appears only after delete is picked from the
        // menu.
        applyMemberAction(memberAction);
        titleBar.hideRightItem(1);
    }

    private void initListView(){
        memberList = (PullListView) findViewById(R.id.list);
        memberList.getRefreshableView().setAdapter(memberAdapter);
        memberList.getRefreshableView().setOnItemClickListener(this);
        // Loading more and pull-refresh start off; only the check below can turn pull-refresh on.
        memberList.setPullLoadEnabled(false);
        memberList.setScrollLoadEnabled(false);
        memberList.setPullRefreshEnabled(false);
        memberList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new load starts only if none is running, so repeated pulls do not stack loads.
                if (loadTask == null || loadTask.getStatus() != BackgroundTask.Status.RUNNING) {
                    loadTask = new MemberLoadTask();
                    if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
                        loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        if (group != null) {
            long userId = MoaApplication.getInstance2().getCurrentUserId();
            try {
                // Enabled only when opened under a relation and the current user is not a member,
                // e.g. isRelation true and isMember false; if the lookup throws, it stays
                // disabled.
                memberList.setPullRefreshEnabled(!ContactGroupDao.INSTANCE.isMember(userId, group.getServerId()) && isRelation);
            } catch (SQLException e) {
                AppLogger.error("ChangeTeamMemberActivity", e);
            }
        }
    }

    /**
     * Builds menu entries by role: outside a relation the owner gets add and remove and other
     * members get add only; under a relation both right items are hidden and the menu is empty.
     * With no group and no relation, the menu is empty too.
     */
    private void initMenu(){
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        String[] extras = new String[0];
        // 非关系里群主可以添加、删除成员
        if (group != null && group.groupOwnId == ownId && !isRelation) {
            extras = new String[]{getString(R.string.admin_add_member), getString(R.string.remove_member)};
        }
        // 非关系里普通成员可以添加成员
        else if (group != null && group.groupOwnId != ownId && !isRelation) {
            extras = new String[]{getString(R.string.admin_add_member)};
        }
        // 关系  右边什么都不显示
        else if (isRelation) {
            titleBar.hideRightItem(0);
            titleBar.hideRightItem(1);
        }

        popupMenu = new StringListPopup(this, extras);

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String title) {
                // Positions follow the extras array order, so position 1 (remove) exists only for
                // the owner.
                switch (position) {
                    case 0:
                        // The +1 counts the leader, who is kept out of memberList2; e.g. 499
                        // listed plus the leader reaches 500, so the chooser is refused and a
                        // centered toast appears instead.
                        if (memberList2.size() + 1 >= 500) {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.team_numer_alert, 500), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            openMemberChooser();
                        }
                        popupMenu.dismiss();
                        break;
                    case 1:
                        // Enters delete mode directly, without applyMemberAction: the finish item
                        // shows, back and menu hide, and the redraw adds delete buttons to each
                        // row.
                        titleBar.showRightItem(1);
                        titleBar.hideLeftItem(0);
                        titleBar.hideRightItem(0);

                        memberAction = MemberAction.DeleteMember;
                        memberAdapter.notifyDataSetChanged();
                        popupMenu.dismiss();
                        break;
                }
                // Runs for every selection, so the icon is restored even when no case matched.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();
            }
        });
    }

    //通过不同的操作 来改变界面状态
    private void applyMemberAction(MemberAction action) {
        memberAction = action;
        if (action == MemberAction.AddMember) {
            titleBar.setCenterItemResource(R.string.team_member);

            titleBar.showLeftItem(0);
            titleBar.showRightItem(0);
            titleBar.hideRightItem(1);
            transferTip.setVisibility(View.GONE);
        } else if (action == MemberAction.DeleteMember) {
            titleBar.setCenterItemResource(R.string.team_member);

            titleBar.hideLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.showRightItem(1);
            transferTip.setVisibility(View.GONE);
        } else if (action == MemberAction.TransferAdmin) {
            // 转让群主时，除了群主、其他成员都可以点击
            titleBar.setCenterItemResource(R.string.transfer_team);

            titleBar.showLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.hideRightItem(1);
            transferTip.setVisibility(View.VISIBLE);
        } else if (action == MemberAction.WorkDiscussMember) { //工作圈讨论组加人
            // 添加讨论组成员时
            titleBar.setCenterItemResource(R.string.workdiscuss_setting_discuss_menber);

            titleBar.showLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.hideRightItem(1);
            transferTip.setVisibility(View.GONE);
        }
    }

    //找leader
    private void findLeader() {
        if (memberList2 == null || memberList2.isEmpty()) {
            return;
        }
        for (Contact contact : memberList2) {
            if (contact == null) {
                continue;
            }
            if (contact.serverId == group.groupOwnId) {
                leader = contact;
                return;
            }
        }
    }

    /**
     * Posts to the UI thread because server callbacks call it; the first value is for the main
     * layout and the second for the empty tip, e.g. (GONE, VISIBLE) shows only the tip.
     */
    private void setPanelVisibility(final int nameVisible, final int emptyVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(nameVisible);
                emptyTip.setVisibility(emptyVisible);
            }
        });
    }

    /**
     * Ends the pull animation and labels the list with the current time to the minute.
     */
    private void refreshTimestamp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberList.onPullDownRefreshComplete();
                String time = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                memberList.setLastUpdatedLabel(time);
            }
        });
    }

    /**
     * Shared by list rows and the owner header, so both layouts are searched for the same ids; an
     * id missing from a layout leaves that field null.
     */
    public void bindHolder(MemberViewHolder holder, View convertView) {
        holder.topLine = (ImageView) convertView.findViewById(R.id.team_top_line);
        holder.bottomLine = (ImageView) convertView.findViewById(R.id.team_bottom_line);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.member_delete);
        holder.photo = (ImageView) convertView.findViewById(R.id.member_photo);
        holder.nameView = (TextView) convertView.findViewById(R.id.member_name);
        holder.departmentView = (TextView) convertView.findViewById(R.id.member_department);
        holder.sectionView = (TextView) convertView.findViewById(R.id.member_section);
        holder.postView = (TextView) convertView.findViewById(R.id.member_post);
        holder.deleteHeader = convertView.findViewById(R.id.team_member_item_right_delete_header);//"删除"字符的背景
        holder.deleteText = (TextView) convertView.findViewById(R.id.team_member_item_right_delete);//"删除"字符
    }

    /**
     * Stored as the row view's tag; contact is what onItemClick reads to know which member was
     * tapped.
     */
    private class MemberViewHolder {
        ImageView topLine;
        ImageView bottomLine;
        ImageView deleteButton;// 右边的删除按钮
        Contact contact;
        ImageView photo;
        TextView nameView;
        TextView departmentView;
        TextView postView;

        TextView sectionView;

        View deleteHeader;//"删除"字符的背景
        TextView deleteText;//"删除"字符
    }

    /**
     * Draws member rows with swipe-to-delete in delete mode and letter section headers, reading
     * the list passed to the superclass.
     */
    private class MemberAdapter extends ContactSectionAdapter {

        public MemberAdapter(List<Contact> items) {
            super(items);
        }

        /**
         * Position of the row whose swipe stays open across redraws in delete mode; -1 means none.
         */
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            View itemView = convertView;
            // A new row is inflated and its holder cached in the tag; a recycled row reuses its
            // holder.
            if (itemView == null) {
                holder = new MemberViewHolder();
                try {
                    itemView = inflater.inflate(R.layout.item_team_member_list_swipeview, null);
                } catch (InflateException e) {
                } catch (OutOfMemoryError error) {
                }
                bindHolder(holder, itemView);
                itemView.setTag(holder);
            } else {
                holder = (MemberViewHolder) itemView.getTag();
            }
            // The position is stored on the button so its click reads the row's current position
            // after recycling.
            holder.deleteButton.setTag(position);
            final Contact model = contacts.get(position);
            imageCache.displayImageInView(imageCache.getProvider().getPictureInfo(position), model.name, holder.photo, position, itemView, parent, model.thumbLabel);
            holder.contact = model;
            final SwipeItem contentLayout = (SwipeItem) itemView;//这里需要强制转为contentLayout，因为要调用方法
            // In delete mode only the selected row is drawn open and every other row is reset;
            // outside it, every row is reset and the button hidden.
            if (memberAction == MemberAction.DeleteMember) {
                if (selectedPosition == position) {
                    contentLayout.open();
                } else {
                    contentLayout.reset();
                }
                holder.deleteButton.setVisibility(View.VISIBLE);
                final View finalItemView = itemView;
                // Opens this row, closes a different row left open and records this one, so at
                // most one row stays open.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = (Integer) v.getTag();
                        selectedPosition = id;
                        SwipeItem swipeItemTmp = (SwipeItem) (finalItemView);
                        swipeItemTmp.open();
                        if (selectedSwipeItem != null && selectedSwipeItem != swipeItemTmp) {
                            selectedSwipeItem.close();
                        }
                        selectedSwipeItem = swipeItemTmp;
                    }
                });

                // Tapping the delete text closes the row, clears the selection and shows progress,
                // then removes the member. The callback does nothing once the screen is finishing;
                // a null result only calls onRefresh, an error shows its localized message, and
                // success calls onRefresh and starts a reload.
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedSwipeItem != null) {
                            selectedSwipeItem.close();
                        }
                        selectedPosition = -1;
                        try {
                            showProgress(R.string.team_member_removing);
                            // The group is re-read from local storage by server id; when none is
                            // found, no removal is sent.
                            Group currentGroup = GroupDao.RosterGroupService.getGroupByServerId(groupId);
                            if (currentGroup != null) {
                                new AddMembersTask().removeMember(model, currentGroup, new Callback() {
                                    @Override
                                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                                        if (isFinishing() || isActivityDestroyed()) {
                                            return;
                                        }

                                        if (result == null) {
                                            onRefresh();
                                        } else if (result.error) {
                                            updateLoadingMessage(getLocalizedString(result.errorCode));
                                        } else {
                                            onRefresh();
                                            loadTask = new MemberLoadTask();
                                            if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
                                                loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (SQLException e) {
                            AppLogger.error("ChangeTeamMemberActivity", e);
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                contentLayout.reset();
            }
            holder.nameView.setText(model.name);
            // Strips one leading slash from the department path, e.g. "/Sales/East" becomes
            // "Sales/East".
            String treeName = model.department;
            if (treeName != null && treeName.startsWith("/")) {
                treeName = treeName.substring(treeName.indexOf("/") + 1);
            }
            holder.departmentView.setText(treeName);
            holder.postView.setText(model.getPost());
            // A null nameAcronym is kept as null and goes under the "#" header.
            String oldPingYin = model.nameAcronym == null ? null : model.nameAcronym.toUpperCase(Locale.US);
            Character oldCh = null;
            if (!TextUtils.isEmpty(oldPingYin)) {
                oldCh = oldPingYin.toUpperCase(Locale.US).charAt(0);
            }
            // A header is drawn on the first row, and on any row whose initial differs from the
            // row above. A missing initial and any non-letter initial all count as one "#"
            // section. E.g. "AN" then "BAI" gives a "B" header; "BAI" then "BO" gives none, just
            // the top line.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
                setLetterHeader(holder.sectionView, oldPingYin);
                // The delete text's background is shown together with each section header and
                // hidden on rows without one.
                holder.deleteHeader.setVisibility(View.VISIBLE);
            } else {
                Contact old = contacts.get(position - 1);
                String pingYin = old.nameAcronym;
                Character ch = null;
                if (!TextUtils.isEmpty(pingYin)) {
                    ch = pingYin.toUpperCase(Locale.US).charAt(0);
                }
                // ch is the row above's initial, oldCh this row's; when both are missing they
                // share the "#" section.
                if (ch == null && oldCh == null) {// 两个特殊情况合并
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.deleteHeader.setVisibility(View.GONE);
                } else if (ch == null && oldCh != null) {
                    if (CharacterUtils.isNonLetter((oldCh.charValue()))) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);
                    } else {
                        holder.topLine.setVisibility(View.GONE);
                        setLetterHeader(holder.sectionView, oldPingYin);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    }
                } else if (ch != null && oldCh == null) {
                    if (CharacterUtils.isNonLetter(ch.charValue())) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);
                    } else {
                        holder.topLine.setVisibility(View.GONE);
                        setLetterHeader(holder.sectionView, oldPingYin);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    }
                } else {// 这个情况合并 不可能两个对象都为null了
                    // Both initials present: two non-letters share "#", while a letter after a
                    // non-letter opens its own section.
                    if (CharacterUtils.isNonLetter(oldCh.charValue()) && CharacterUtils.isNonLetter(ch.charValue())) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);
                    } else if (!CharacterUtils.isNonLetter(oldCh.charValue()) && CharacterUtils.isNonLetter(ch.charValue())) {
                        holder.topLine.setVisibility(View.GONE);
                        setLetterHeader(holder.sectionView, oldPingYin);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    } else if (ch != oldCh) {
                        holder.topLine.setVisibility(View.GONE);
                        setLetterHeader(holder.sectionView, oldPingYin);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    } else {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);

                    }
                }
            }
            // The line under the row is drawn only on the last row, e.g. position 9 of 10; the
            // null check covers a layout without that view.
            if (holder.bottomLine != null) {
                if (position == getCount() - 1) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.GONE);
                }
            }

            return itemView;
        }

        /**
         * Shows "#" for an empty value or a non-letter first character, else that character
         * upper-cased, e.g. "wang" gives "W" and "3d" gives "#".
         */
        public void setLetterHeader(TextView view, String pingyin) {
            view.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(pingyin)) {
                view.setText("#");
            } else if (CharacterUtils.isNonLetter((pingyin.charAt(0)))) {
                view.setText("#");
            } else {
                view.setText(pingyin.substring(0, 1).toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Sorts contacts by spell, or by nameAcronym when a contact has no spell. Nulls go last.
     */
    private class ContactComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Contact first = (Contact) o1;
            Contact second = (Contact) o2;
            return compareContacts(first, second);
        }

        public int compareContacts(Contact o1, Contact o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return 1;
            }
            if (o1 != null && o2 == null) {
                return -1;
            }
            // Uses String.compareTo, which is case-sensitive, e.g. "Zhou" sorts before "li". An
            // empty key sorts first, so a contact with neither spell nor acronym comes first even
            // though the adapter labels it "#".
            return sortKey(o1).compareTo(sortKey(o2));
        }

        private String sortKey(Contact c) {
            if (!TextUtils.isEmpty(c.spell)) {
                return c.spell;
            }
            return TextUtils.isEmpty(c.nameAcronym) ? "" : c.nameAcronym;
        }
    }

    /**
     * Skipped when there is no leader, and in TransferAdmin and WorkDiscussMember modes. In
     * TransferAdmin, updateList still removes the leader from the list, so the owner cannot be
     * picked; in WorkDiscussMember the leader stays in the sorted list.
     */
    private void updateLeaderHeader() {

        if (leader == null || memberAction == MemberAction.TransferAdmin || memberAction == MemberAction.WorkDiscussMember) {
            sideBar.setHead(false);
            return;
        }
        if (headerView == null) {
            // The adapter is detached before the header is added; updateList sets it back right
            // after calling this method.
            memberList.getRefreshableView().setAdapter(null);
            headerView = inflater.inflate(R.layout.item_team_member_show, null);
            headerHolder = new MemberViewHolder();
            bindHolder(headerHolder, headerView);
            memberList.getRefreshableView().addHeaderView(headerView);
        }
        headerHolder.deleteButton.setVisibility(View.GONE);

        headerHolder.sectionView.setText(R.string.team_leader);

        headerHolder.sectionView.setVisibility(View.VISIBLE);

        // Header images are keyed by the JSON form of the leader's PictureInfo, whereas rows use
        // the position-based provider.
        PictureInfo info = PictureInfo.newContactSmall(leader.getThumbLabel());
        String cache = gson7.toJson(info);
        imageCache.displayImage(cache, leader.name, headerHolder.photo);

        headerHolder.nameView.setText(leader.getName());

        // With no other members, the header itself draws the closing bottom line.
        if (memberList2.size() == 0) {
            headerHolder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            headerHolder.bottomLine.setVisibility(View.GONE);
        }

        String treeName = leader.getDepartment();
        if (treeName != null && treeName.startsWith("/")) {
            treeName = treeName.substring(treeName.indexOf("/") + 1);
        }
        headerHolder.departmentView.setText(treeName);

        headerHolder.postView.setText(leader.getPost());
        // Opens the leader's detail page unless in delete mode; the listener is set again on every
        // call and reads the current leader field.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (memberAction != MemberAction.DeleteMember) {
                    if (leader == null) {
                        return;
                    }
                    long groupUserId = leader.serverId;
                    RosterNavigator.openPersonDetail(ChangeTeamMemberActivity.this, groupUserId);
                }
            }
        });
        sideBar.setHead(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
        // Taps are ignored in delete mode, so rows act only through their delete controls.
        if (memberAction == MemberAction.DeleteMember) {
            return;
        }
        // The header view has no tag, so a tap on it gives a null holder and only its own click
        // listener acts.
        MemberViewHolder holder = (MemberViewHolder) container.getTag();
        if (holder != null && null != holder.contact && memberAction == MemberAction.TransferAdmin) {
            showTransferDialog(holder.contact);
        } else if (holder != null && null != holder.contact) {
            Contact contact = holder.contact;
            long id2 = 0;
            if (contact != null) {
                id2 = contact.serverId;
            }
            RosterNavigator.openPersonDetail(this, id2);
        }
    }

    /**
     * Needs a group, which supplies the current owner id and the name shown in the message; on
     * confirm it sends a transfer from group.groupOwnId to the chosen contact's server id.
     */
    private void showTransferDialog(final Contact model) {
        if (group == null) {
            showToastById(R.string.team_dismissed);
            return;
        }
        if (model == null) {
            return;
        }
        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.team_transfer));
        builder.setMessage(getString(R.string.team_transfer_dialog_tip, group.getName(), model.getName()));
        builder.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showProgress(R.string.team_transfering);
                    new AddMembersTask().transferAdmin(group.groupOwnId, model.getServerId(), groupId, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> result) {
                            // The callback is ignored once the screen is finishing or destroyed,
                            // since it may arrive after the user left.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            if (result == null) {
                                onRefresh();
                            } else if (result.error) {
                                updateLoadingMessage(getLocalizedString(result.errorCode));
                            } else {
                                // Data is read as an Integer; only the value 1 with a known group
                                // opens group chat and closes this screen, and -1 stands in when
                                // data is null.
                                int num = result.data == null ? -1 : ((Integer) result.data).intValue();
                                if (num == 1 && group != null) {
                                    Intent intent = new Intent(ChangeTeamMemberActivity.this, MoaChatActivity.class);
                                    intent.putExtra("type", "group");
                                    intent.putExtra("entity", group);
                                    // CLEAR_TOP with SINGLE_TOP reuses a chat screen already in
                                    // the task and drops the screens above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                                onRefresh();
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // This dialog is opened from onItemClick in TransferAdmin mode, so it closes once
                // the transfer request has been sent.
                if (memberAction == MemberAction.TransferAdmin) {
                    builder.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Clears the app-level chooser and resets chooser params before building new ones. Current
     * members plus the leader are passed as cached contacts with the disabled selection type. The
     * picked contacts come back through onNewIntent.
     */
    public void openMemberChooser() {
        MoaApplication.getInstance2().getRosterChooser().clear();
        List<Contact> cachedList = new ArrayList<Contact>();
        cachedList.addAll(memberList2);
        cachedList.add(leader);
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setTitle(getResources().getString(R.string.choose_group_member))
                .setMaxNum(0)
                .setChoiceMode(false)
                .setEnabled(false)
                .setActivity(this)
                .setConfirmRequired(true)
                .setSingleChoice(true)
                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setCachedContacts(cachedList);
        if (memberList2 != null) {
            //500-已有成员数-当前用户
            int num = 499 - memberList2.size();
            builder.setLimit(num >= 0 ? num : 0);
        }
        Intent intent = new Intent(ChangeTeamMemberActivity.this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }


    /**
     * Handles the chooser's return when "has_choose_type" is 1. The selection is copied out of the
     * app-level chooser, and the chooser is cleared so it is not read twice. Each positive id
     * becomes a ContactGroup row for this group and is sent in one add request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int chooseType = intent.getIntExtra("has_choose_type", -1);
            if (chooseType == 1) {
                List<Contact> contacts = new ArrayList<Contact>();
                List<Contact> dataList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                if (dataList != null) {
                    contacts.addAll(dataList);
                }
                MoaApplication.getInstance2().getRosterChooser().clear();
                if (contacts != null) {
                    selectedContacts.clear();
                    selectedContacts.addAll(contacts);
                }
                List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();
                for (Long contactId : getSelectedIds()) {
                    // Null or non-positive server ids are skipped, so they never reach the add
                    // request.
                    if (contactId == null || contactId <= 0) {
                        continue;
                    }
                    ContactGroup contactGroup = new ContactGroup();
                    contactGroup.relatedSId = groupId;
                    contactGroup.group = group;
                    contactGroup.contactServerId = contactId;
                    contactGroups.add(contactGroup);
                }
                try {
                    showProgress(R.string.adding);
                    new AddMembersTask().addMembers(contactGroups, null, new Callback() {

                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> result) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            // A null result or an error only ends or updates the progress; success
                            // starts a reload, so the new members show.
                            if (result == null) {
                                onRefresh();
                            } else if (result.error) {
                                updateLoadingMessage(getLocalizedString(result.errorCode));
                            } else {
                                loadTask = new MemberLoadTask();
                                if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
                                    loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
                                }
                                onRefresh();
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                    onRefresh();
                }
            }
        }
    }

    /**
     * One entry per selected contact, in the HashSet's iteration order, which is not the chooser's
     * order.
     */
    List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Contact contact : selectedContacts) {
            ids.add(contact.getServerId());
        }
        return ids;
    }

    /**
     * Reloads every time the screen comes to the front, including the first start and the return
     * from the chooser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTask = new MemberLoadTask();
        if (!loadTask.isCancelled() && loadTask.getStatus() == BackgroundTask.Status.PENDING) {
            loadTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running load is cancelled; server callbacks already sent still arrive and check
        // isFinishing.
        if (loadTask != null && loadTask.getStatus() == BackgroundTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * Progress values are member lists shown as they arrive; the result is -1 when there is no
     * group or the group is deleted, and null otherwise.
     */
    private class MemberLoadTask extends BackgroundTask<Integer, List<Contact>, Integer> {

        /**
         * Filled from local storage in doInBackground and passed to loadMembers, which may refill
         * it in place from the server.
         */
        private List<Contact> members;

        @Override
        protected void onProgressUpdate(List<Contact>... values) {
            // Each published list goes to showResult and then updateList on the UI thread.
            showResult(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!TextUtils.isEmpty(groupType) && "public".equals(groupType)) {

                if (memberList2 == null || memberList2.size() <= 0) {
                    showError("");
                }
            } else if (groupId > 0) {
                long count = 0;
                try {
                    count = new ContactGroupDao().countMembers(groupId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (count == 0) {
                    showError("");
                }
                // The group is re-read on every load. The current one is kept when the local lookup finds nothing.
                Group localGroup = groupService.getGroup(groupId);
                if (localGroup != null) {
                    group = localGroup;
                }
                if (group != null && group.memberCount > count) {
                    titleProgressBar.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The public path returns at once, and its results arrive later through the server
            // callback.
            if (!TextUtils.isEmpty(groupType) && "public".equals(groupType)) {
                loadFromServer();
            } else if (groupId > 0) {
                if (group == null) {
                    return -1;
                }
                members = new AddMembersTask().getLocalMembers(groupId);
                if (members == null) {
                    members = new ArrayList<Contact>();
                }
                // Local members are shown first, before any server check runs. A copy is shown,
                // as the server check below refills members while the UI thread reads it.
                if (members.size() > 0) {
                    publishProgress(new ArrayList<Contact>(members));
                }

                // The local list has already been published above, so a deleted group still shows
                // its stored members before this stops.
                if (group.isDelete == IsDelete.YES) {
                    AppLogger.info("ChangeTeamMemberActivity", " group is delete ; group = " + group.toString());
                    return -1;
                }

                // Runs the count check and server refresh; it publishes again and ends the spinner
                // and pull animation.
                loadMembers(members);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Returns nothing more; the -1 or null result is not used.
            super.onPostExecute(result);
        }

        /**
         * Calls the base progress step, then passes the first list on; a null list changes
         * nothing.
         */
        protected void showResult(List<Contact>... values) {
            super.onProgressUpdate(values);

            final List<Contact> list = values[0];
            if (list != null) {
                updateList(list);
            }
        }

        /**
         * Order matters: sort, find the leader, take the leader out, rebuild the header, then
         * re-set the adapter. The adapter must be set again because updateLeaderHeader may have
         * detached it.
         */
        private void updateList(final List<Contact> contacts) {
            if (contacts != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        memberList2.clear();
                        memberList2.addAll(contacts);
                        try {
                            synchronized (memberList2) {
                                Collections.sort(memberList2, new ContactComparator());
                            }
                        } catch (IllegalArgumentException e) {
                            AppLogger.error("ChangeTeamMemberActivity", e);
                        }
                        findLeader();
                        if ((null != leader) && (MemberAction.WorkDiscussMember != memberAction)) {
                            // Removes the leader so it shows only in the header, except in
                            // WorkDiscussMember mode, where no header is drawn.
                            memberList2.remove(leader);
                        }
                        updateLeaderHeader();
                        ((ListView) memberList.getRefreshableView()).setAdapter(memberAdapter);
                        memberAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Public members come only from the server. A null result or an error shows the empty tip.
         * A good response shows the main layout and lists each item's contact, and if items is
         * null the old list stays.
         */
        private void loadFromServer() {
            if (groupId > 0) {
                new GroupService2().loadPublicMembers(groupId, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> result) {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        // Runs for every result that reaches here, so the pull animation ends and
                        // the time label updates even on failure.
                        onRefresh();
                        refreshTimestamp();
                        if (result == null) {
                            setPanelVisibility(View.GONE, View.VISIBLE);
                        } else if (result == null || !result.error) {
                            RosterContactsResponse response = (RosterContactsResponse) result.data;
                            if (response != null) {
                                List<RosterContactsResponse.RosterContactItem> itemList = response.items;
                                if (itemList != null) {
                                    List<Contact> list = new ArrayList<Contact>();
                                    for (RosterContactsResponse.RosterContactItem item : itemList) {
                                        list.add(item.contact);
                                    }
                                    updateList(list);
                                }
                                setPanelVisibility(View.VISIBLE, View.GONE);
                            }
                        } else {
                            setPanelVisibility(View.GONE, View.VISIBLE);
                        }
                    }
                });
            }
        }

        /*
        * 1.本地成员列表大小与群信息中的成员数一致时不需要请求server
        * 2.如果不一致,先刷新群信息,仍不一致再向server请求成员列表*/
        private void loadMembers(final List<Contact> contacts) {
            if (contacts == null) {
                return;
            }


            // Offline, no server work and no second publish happen; only the UI cleanup below
            // runs, so the list shown is the first local publish.
            if (NetChangeReciver.isNetworkAvailable()) {
                // E.g. 25 stored against memberCount 30 starts a group refresh; equal counts skip
                // the server.
                if (contacts.size() != group.memberCount) {

                    new GroupService2().refreshGroup(group, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> result) {
                            if (!result.error) {
                                Group group = (Group) result.data;
                                if (group != null) {
                                    // Only the member count is copied from the refreshed group
                                    // into the group this screen holds.
                                    ChangeTeamMemberActivity.this.group.memberCount = group.memberCount;
                                }
                                // Checked again after the count update, e.g. a refreshed count of
                                // 25 matching 25 stored members means no member fetch.
                                if (contacts.size() != ChangeTeamMemberActivity.this.group.memberCount) {
                                    MemberLoadOptions options = new MemberLoadOptions();
                                    options.fromCache = false;
                                    new GroupService2().loadMembers(groupId, options, new Callback() {
                                        @Override
                                        public <T> void deliver(CallbackInfo<T> result) {
                                            if (!result.error) {
                                                List<T> tmp = result.dataList;
                                                if (tmp != null) {
                                                    // Fills the list in place; the callbacks run on
                                                    // this worker thread, so it is published below.
                                                    if (contacts != null) {
                                                        contacts.clear();
                                                    }
                                                    contacts.addAll((List<Contact>) tmp);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                AppLogger.info("ChangeTeamMemberActivity", "group load failed");
                            }
                        }
                    });

                    if (contacts == null) {
                        List<Contact> list = new AddMembersTask().getLocalMembers(groupId);
                        if (list != null) {
                            contacts.addAll(list);
                        }
                    }
                }

                if (contacts != null) {
                    // Publishes the list object itself, not a copy; updateList copies it into
                    // memberList2 on the UI thread.
                    publishProgress(contacts);
                    // A count still differing after the refresh is only logged; the list is shown
                    // as it is.
                    if (contacts.size() != group.memberCount) {
                        AppLogger.info("ChangeTeamMemberActivity", "group member  load failed");
                    }
                }
            }
            // Runs online or offline: it hides the spinner if shown, ends the pull animation and
            // calls onRefresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && titleProgressBar != null && titleProgressBar.getVisibility() == View.VISIBLE) {
                        titleProgressBar.setVisibility(View.GONE);
                    }
                    memberList.onPullDownRefreshComplete();
                    onRefresh();

                }

            });

        }
    }

}
