/*
 * Shows a group hierarchy one level at a time and keeps a bar of chosen contacts and groups, both
 * for plain roster browsing and for the chooser modes set up by a ChooserParamHolder.
 * IntentInitTask reads the intent extras and builds the first level; handleIntent must run before
 * setupViews, because setupViews uses the ids it stores. Going deeper (onChildSelected) and going
 * back (back key or back arrow) each remove the fragment on screen and rebuild the other of two
 * fragment slots. backStack and titleStack hold one entry per level. onResume refills the
 * selection bar from the chooser settings and app-wide state, and onObjectSelected toggles items
 * and records each chosen group's parent ids.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.activity.chooser.ChooserConfig;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.OnChooseCompleteListener;
import com.garsadex.pocket.roster.activity.chooser.SelectedContactsBar;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.uin.common.HeaderStateListener;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class CoStructActivity extends BaseImageCacheActivity implements ChooseCallback2,
        CoStructFragment.OnGroupSelectedListener, HeaderStateListener {
    /**
     * Root group id from the "serverid" extra, or 0 when the extra is missing; used as the bottom
     * of backStack when no group list was passed.
     */
    private long rootServerId;
    private String rootGroupName;
    private CoStructFragment primaryFragment;
    private CoStructFragment secondaryFragment;
    private FragmentManager fragmentManager;
    /**
     * Holds one entry per level, from the root to the level on screen: a Long group id for tree
     * levels, or the passed ArrayList of groups for a group-list root. Its size is the depth, so
     * size 1 means the root is showing.
     */
    private Stack<Object> backStack;
    /**
     * One title per level, seeded with rootGroupName, which can be null when the extra is absent.
     * onTitleChanged pushes and back navigation pops, so it grows and shrinks with backStack.
     */
    protected Stack<String> titleStack;
    /**
     * Stays -1 until handleIntent copies rootServerId into it. After that, every fragment built
     * from a Long updates it, while group-list fragments leave it unchanged.
     */
    private long currentGroupId = -1;
    /**
     * Set when the "manager_change" extra equals 1. It pins the title, shows the manager alert,
     * and makes finishFlow go through the finish override.
     */
    private boolean managerChange = false;
    /**
     * True whenever a "groups" extra is present, even an empty one. It swaps the back arrow for
     * the cancel item at the root and changes how the confirm button behaves.
     */
    private boolean fromGroupList = false;
    /**
     * Replaced by the intent extra in handleIntent, and later by any List taken from backStack
     * when a level is rebuilt.
     */
    private ArrayList<Group> groups;

    protected TitleBar titleBar;
    private SelectedContactsBar chooser;
    /**
     * Null means plain roster browsing. Otherwise it decides titles, the alert view, the
     * preselected items and the confirm behaviour.
     */
    private ChooserParamHolder chooserParams;

    private TextView alertView;

    private CoStructMenuHelper popupMenu;
    /**
     * Dispatches title-bar clicks by view id. The back-arrow branch mirrors onBackPressed, but
     * also restores the chooser title and catches an empty title stack.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The cancel item ends the whole flow, however deep the user is.
                case R.id.view_title_left2:
                    finishFlow();
                    break;
                case R.id.view_title_left:
                    // 退到上一层，维护group id 栈
                    if (!backStack.isEmpty() && backStack.peek() != null) {
                        backStack.pop();
                    }
                    if (!titleStack.isEmpty() && titleStack.peek() != null) {
                        titleStack.pop();
                    }
                    // When going back leaves one level or fewer, the back arrow (left item 0) is
                    // swapped for cancel (left item 1). Example: backStack [root, 5] pops to
                    // [root]; size 1 shows cancel.
                    if ((fromGroupList || managerChange) && backStack.size() <= 1) {
                        titleBar.hideLeftItem(0);
                        titleBar.showLeftItem(1);
                    }
                    // An empty stack means the root itself was popped, so there is no level to
                    // return to.
                    if (backStack.isEmpty()) {
                        finishFlow();
                    } else {
                        // The new top is read but not removed, because it stays as the level now
                        // on screen.
                        Object object = backStack.lastElement();
                        if (chooserParams != null && !TextUtils.isEmpty(chooserParams.getTitle())) {
                            titleBar.setCenterTextValue(chooserParams.getTitle());
                        } else {
                            if (!managerChange) {
                                // lastElement throws NoSuchElementException on an empty title
                                // stack; here that is caught, and the title is left unchanged.
                                try {
                                    titleBar.setCenterTextValue(titleStack.lastElement());
                                } catch (NoSuchElementException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 返回到最顶层，标题显示正确
                        if (chooserParams != null) {
                            if (titleBar == null) {
                                break;
                            }
                            // Without a chooser title, the title falls back by choose type:
                            // department text for single-department and work-attendance choosing,
                            // contact text for every other type.
                            String title = chooserParams.getTitle();
                            if (TextUtils.isEmpty(title)) {
                                switch (chooserParams.getChooseType()) {
                                    case TYPE_CHOOSE_DEPART_SINGLE:
                                    case TYPE_CHOOSE_WORKATTENDANCE:
                                        titleBar.setCenterItemResource(R.string.depart_choose);
                                        break;
                                    default:
                                        titleBar.setCenterItemResource(R.string.contact_choose);
                                        break;
                                }
                            } else {
                                titleBar.setCenterTextValue(title);
                            }
                        }
                        // The visible slot slides out and the other slot is rebuilt for the
                        // previous level, so both fragments can animate at once. Which slot is in
                        // use flips on every move.
                        if (primaryFragment != null && primaryFragment.isAdded()) {
                            removeFragmentLeft(primaryFragment);
                            pushSecondaryFragment(object);
                        } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                            removeFragmentLeft(secondaryFragment);
                            pushPrimaryFragment(object);
                        }
                        // Runs after the new fragment is pushed, so setConfirmEnabled finds a
                        // fragment to update.
                        updateConfirmState();

                    }
                    break;
                case R.id.view_title_right:
                    // The right text item only does something in chooser mode, where the chooser's
                    // configured click action runs.
                    if (chooserParams != null) {
                        CommonChooseActivity.runClickListener(CoStructActivity.this, chooserParams);
                    }
                    break;
                case R.id.view_title_right2:
                    // The menu only opens outside chooser mode; the icon switches to the expanded
                    // drawable first.
                    if (chooserParams == null) {
                        titleBar.setRightItemResource(1, R.drawable.menu_expand);
                        popupMenu.showMenuAt(v);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Read from "extra.search" and passed to every tree fragment this activity builds.
     */
    private boolean searchMode = false;

    public long getCurrentGroupId() {
        return currentGroupId;
    }

    public String getCurrentTitle() {
        // Returns "" when the title stack is not yet built or is empty.
        return titleStack != null && !titleStack.isEmpty() ? titleStack.lastElement() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing below runs unless a current contact is logged in. In that case the stacks and
        // title bar stay null, and onBackPressed falls back to the default behaviour.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_contact_costruct);
        groups = new ArrayList<Group>();
        MoaApplication moaApplication = MoaApplication.getInstance2();
        if (moaApplication.getCurrentContact() != null) {
            new IntentInitTask(this);
            // initChooser reads chooserParams and fromGroupList, so it relies on the controller
            // having filled them first.
            initChooser();

            alertView = (TextView) findViewById(R.id.txt_alert_approval);

            updateAlertView();
        }

    }

    /**
     * update the alert view
     */
    public void updateAlertView() {
        // The chooser's title size, resource id, colour and text are passed straight to the alert
        // view as its visibility, background colour, text colour and text. Without chooser
        // settings the view is hidden.
        if (alertView != null) {
            if (chooserParams != null) {
                alertView.setVisibility(chooserParams.getTitleSize());
                alertView.setBackgroundColor(chooserParams.getTitleResId());
                alertView.setTextColor(chooserParams.getTitleColor());
                alertView.setText(chooserParams.getTitleText());
            } else {
                alertView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the selected-items bar. Its confirm action depends on fromGroupList: the shared
     * complete listener, or finishing the choice and closing.
     */
    public void initChooser() {
        chooser = new SelectedContactsBar(this);
        chooser.setPictureLoader(imageCache);

        if (chooserParams != null) {
            applyChooserMode();
            // Both flags are applied only when chooser settings exist; otherwise the bar keeps its
            // own defaults.
            chooser.setDisableWhenEmpty(chooserParams.isShowAll());// 列表设置为空时确认键是否可点击
            chooser.setButtonVisible(chooserParams.isShowHeaderView());// 添加顶部选择栏
        }
        if (!fromGroupList) { // 非通讯录模块被调用
            // Gets chooserParams even when it is null, as in plain roster browsing.
            chooser.setOnConfirmClickListener(new OnChooseCompleteListener(this, chooserParams, chooser, false));
        } else {
            chooser.setOnConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入新建页面
                    ChooserFragmentFactory.finishChoose(CoStructActivity.this, true, chooserParams);
                    // Closes this screen after the factory has been told the choice is done.
                    CoStructActivity.this.finish();
                }
            });
        }
    }

    /**
     * set mode of chooser
     */
    public void applyChooserMode() {
        // When search is allowed, the selected list is hidden.
        chooser.setListVisible(!chooserParams.isAllowSearch());
    }

    /**
     * Enables confirm when nothing is chosen, or when the only item is the all-members group
     * (server id 1). Examples: [] is enabled, [Group 1] is enabled, [Group 1, a contact] is
     * disabled, [Group 7] is disabled.
     */
    public void updateConfirmState() {
        // 更新选择区域
        List<Object> items = chooser.getItems();
        // 更新确定按钮状态
        if (CollectionUtils.isNotEmpty(items)) {
            Object object = items.get(0);
            if (object instanceof Group && items.size() == 1) {
                Group group = (Group) object;
                if (group.getServerId() == 1) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            } else {
                setConfirmEnabled(false);
            }
        } else {
            setConfirmEnabled(true);
        }

    }

    public void setConfirmEnabled(boolean enabled) {
        // Only the slot that is currently added is updated. If neither is added, the call does
        // nothing.
        if (primaryFragment != null && primaryFragment.isAdded()) {
            primaryFragment.setConfirmEnabled(enabled);
        } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
            secondaryFragment.setConfirmEnabled(enabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen shows the current pending
        // selection again.
        updateAlertView();
        refreshChooserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The first level is added without animation. fragmentManager and primaryFragment must already
     * be set, as setupViews does just before calling this.
     */
    public void addInitialFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContent1, primaryFragment);
        FragmentUtils.commit(transaction);
        primaryFragment.setTitleBar(titleBar);
    }

    public void pushPrimaryFragment(Object object) {
        // A Long builds a tree fragment for that group id, and a List builds a group-list
        // fragment. Any other type returns before a transaction starts, so the slot keeps its old
        // fragment.
        if (object instanceof Long) {
            currentGroupId = (Long) object;
            // Parsing the string form of the Long gives the same id back.
            primaryFragment = CoStructFragment.newInstance(Long.parseLong(String.valueOf(object)), chooserParams, managerChange, fromGroupList,
                    searchMode);
        } else if (object instanceof List) {
            groups = (ArrayList<Group>) object;
            primaryFragment = CoStructFragment.newGroupListInstance(groups);
        } else {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Slide left-in / right-out is the pair used when moving back up a level.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.add(R.id.fragmentContent1, primaryFragment);
        FragmentUtils.commit(transaction);
        primaryFragment.setTitleBar(titleBar);
    }

    /**
     * Same as pushPrimaryFragment, but with the opposite slide pair. onChildSelected uses it when
     * moving down a level.
     */
    public void pushPrimaryFragmentBack(Object object) {
        if (object instanceof Long) {
            currentGroupId = (Long) object;
            primaryFragment = CoStructFragment.newInstance(Long.parseLong(String.valueOf(object)), chooserParams, managerChange, fromGroupList,
                    searchMode);
        } else if (object instanceof List) {
            groups = (ArrayList<Group>) object;
            primaryFragment = CoStructFragment.newGroupListInstance(groups);
        } else
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.add(R.id.fragmentContent1, primaryFragment);
        FragmentUtils.commit(transaction);
        primaryFragment.setTitleBar(titleBar);
    }

    /**
     * Counterpart of pushPrimaryFragment for the other slot. It has the same type rules and the
     * same back-up animation.
     */
    public void pushSecondaryFragment(Object object) {
        if (object instanceof Long) {
            currentGroupId = (Long) object;
            secondaryFragment = CoStructFragment.newInstance(Long.parseLong(String.valueOf(object)), chooserParams, managerChange, fromGroupList,
                    searchMode);
        } else if (object instanceof List) {
            groups = (ArrayList<Group>) object;
            secondaryFragment = CoStructFragment.newGroupListInstance(groups);
        } else {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.add(R.id.fragmentContent1, secondaryFragment);
        FragmentUtils.commit(transaction);
        secondaryFragment.setTitleBar(titleBar);
    }

    /**
     * Counterpart of pushPrimaryFragmentBack for the other slot, used when moving down a level.
     */
    public void pushSecondaryFragmentBack(Object object) {
        if (object instanceof Long) {
            currentGroupId = (Long) object;
            secondaryFragment = CoStructFragment.newInstance(Long.parseLong(String.valueOf(object)), chooserParams, managerChange, fromGroupList,
                    searchMode);
        } else if (object instanceof List) {
            groups = (ArrayList<Group>) object;
            secondaryFragment = CoStructFragment.newGroupListInstance(groups);
        } else {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.add(R.id.fragmentContent1, secondaryFragment);
        FragmentUtils.commit(transaction);
        secondaryFragment.setTitleBar(titleBar);
    }

    /**
     * Paired with the *Back pushes when descending, so the outgoing and incoming animations match.
     */
    public void removeFragmentRight(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.remove(fragment);
        FragmentUtils.commit(transaction);
    }

    /**
     * Paired with the plain pushes when going back up.
     */
    public void removeFragmentLeft(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.remove(fragment);
        FragmentUtils.commit(transaction);
    }

    @Override
    public void onBackPressed() {
        // Null fields mean initialisation never ran, for example with no current contact, so the
        // default back behaviour applies.
        if (titleBar == null || backStack == null) {
            super.onBackPressed();
            return;
        }
        // A visible progress indicator is hidden before the level changes.
        if (titleBar.isProgressVisible()) {
            titleBar.hideProgress();
        }

        // 退到上一层，维护group id 栈
        if (!backStack.isEmpty() && backStack.peek() != null) {
            backStack.pop();
        }
        if (!titleStack.isEmpty() && titleStack.peek() != null) {
            titleStack.pop();
        }
        if ((fromGroupList || managerChange) && backStack.size() <= 1) {
            titleBar.hideLeftItem(0);
            titleBar.showLeftItem(1);
        }
        if (backStack.isEmpty()) {
            finishFlow();
        } else {
            // Unlike the title-bar back path, no type-based fallback title is applied here.
            Object object = backStack.lastElement();
            if (chooserParams != null && !TextUtils.isEmpty(chooserParams.getTitle())) {
                titleBar.setCenterTextValue(chooserParams.getTitle());
            } else {
                if (!managerChange) {
                    titleBar.setCenterTextValue(titleStack.lastElement());
                }
            }
            if (primaryFragment != null && primaryFragment.isAdded()) {
                removeFragmentLeft(primaryFragment);
                pushSecondaryFragment(object);
            } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                removeFragmentLeft(secondaryFragment);
                pushPrimaryFragment(object);
            }
        }
    }

    /**
     * Clears and refills the selected-items bar from the chooser settings, or from the app-wide
     * roster chooser when there are none.
     */
    public void refreshChooserData() {

        if (chooserParams != null) { // 已选择列表
            chooser.clearSelection();
            switch (chooserParams.getChooseType()) {
                case TYPE_CHOOSE_DEPART_SINGLE:
                    // Single-department choosing shows no selected list.
                    chooser.setListVisible(false);
                    break;
                case TYPE_CHOOSE_WORKATTENDANCE:
                    loadWorkAttendanceGroups();
                    break;
                case TYPE_CHOOSE_GROUP:
                    // The all-members-chosen flag means only the all-member group is preselected.
                    // Otherwise the configured groups are toggled in.
                    if (MoaApplication.getInstance2().isAllMembersChosen()) {
                        addAllMemberGroup();
                    } else {
                        toggleConfiguredGroups();
                    }
                    // Removing an item from the bar refreshes the checkmarks of whichever fragment
                    // is visible.
                    chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
                        @Override
                        public void onItemRemoved(Object obj) {
                            if (primaryFragment != null && primaryFragment.isAdded()) {
                                primaryFragment.refreshSelection();
                            } else {
                                secondaryFragment.refreshSelection();
                            }
                        }
                    });
                    break;
                case TYPE_CHOOSE_MIX:
                    if (MoaApplication.getInstance2().isAllMembersChosen()) {
                        addAllMemberGroup();
                    } else {
                        // In mix mode, preselected contacts are toggled in first, then configured
                        // groups.
                        loadContacts();
                        toggleConfiguredGroups();
                    }
                    chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
                        @Override
                        public void onItemRemoved(Object obj) {
                            if (primaryFragment != null && primaryFragment.isAdded()) {
                                primaryFragment.refreshSelection();
                            } else {
                                secondaryFragment.refreshSelection();
                            }
                        }
                    });
                    break;
                case TYPE_CHOOSE_CUSTOMIZE:
                    loadChosenItems();
                    break;
                default:
                    loadContacts();
                    break;
            }
        } else { // 通讯录
            // Plain roster mode: the list is shown only for a group-list root whose choice mode is
            // not single choice.
            if (chooser != null) {
                loadCustomContacts();
                chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
                    @Override
                    public void onItemRemoved(Object obj) {
                        if (primaryFragment != null && primaryFragment.isAdded()) {
                            primaryFragment.refreshSelection();
                        } else {
                            secondaryFragment.refreshSelection();
                        }
                    }
                });
                if (fromGroupList && MoaApplication.getInstance2().getRosterChooser().getChoiceMode() != ChooserConfig.ChoiceMode.SINGLE_CHOICE) {
                    chooser.setListVisible(true);
                } else {
                    chooser.setListVisible(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single preselected group with server id 1 becomes just the all-members entry. Otherwise
     * the groups are added, then the configured contacts are inserted at index -1.
     */
    public void loadChosenItems() {
        chooser.clearSelection();
        List<Group> list = chooserParams.getSelectedGroups();
        List<Contact> cSelectedList;
        if (list.size() == 1 && list.get(0).serverId == 1) {
            addAllMemberGroup();
        } else {
            for (Group group : list) {
                chooser.addGroup(group, false);
            }
            cSelectedList = chooserParams.getChooserConfig().getSelectedContacts();
            if (cSelectedList != null) {
                for (Contact contact : cSelectedList) {
                    chooser.insertContact(contact, false, -1);
                }
            }
        }
        // While the factory's all-members flag is set, the app's pending groups are reduced to one
        // newly built all-members group.
        if (ChooserFragmentFactory.isAllMembersChosen()) {
            MoaApplication.getInstance2().getPendingGroups().clear();
            MoaApplication.getInstance2().getPendingGroups().add(ChooserFragmentFactory.createAllMembersGroup(this));
        }
        chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {

            @Override
            public void onItemRemoved(Object obj) {
                if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.refreshSelection();
                } else {
                    secondaryFragment.refreshSelection();
                }
            }
        });
    }

    /**
     * Builds a local group with server id 1 and the all-member name. That id is what
     * updateConfirmState and loadChosenItems treat as the all-members choice.
     */
    public void addAllMemberGroup() {
        // get group items
        chooser.clearSelection();
        Group allMember = new Group();
        allMember.setServerId(1);
        allMember.setName(getString(R.string.all_member));
        chooser.addGroup(allMember, false);
    }

    /**
     * The removal listener here also updates the confirm state and, in work-attendance mode, tells
     * the visible fragment which group was removed.
     */
    public void loadWorkAttendanceGroups() {
        // get group items
        chooser.clearSelection();
        chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {

            @Override
            public void onItemRemoved(Object obj) {
                if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.refreshSelection();
                } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                    secondaryFragment.refreshSelection();
                }
                updateConfirmState();
                if (chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
                    if (obj instanceof Group) {
                        Group group = (Group) obj;
                        if (primaryFragment != null && primaryFragment.isAdded()) {
                            primaryFragment.onGroupRemoved(group);
                        } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                            secondaryFragment.onGroupRemoved(group);
                        }
                    }
                }
            }
        });

        // While the all-members-chosen flag is set, only the all-member group is shown. Otherwise the
        // configured selected groups are added without notifying.
        if (MoaApplication.getInstance2().isAllMembersChosen()) {
            Group allGroup = new Group();
            allGroup.setServerId(1);
            allGroup.setName(getString(R.string.all_member));
            chooser.addGroup(allGroup, false);

        } else {
            // Each configured group is added with the second argument false, as in the other bulk
            // loaders, while onObjectSelected passes true.
            List<Group> list = chooserParams.getSelectedGroups();
            for (Group group : list)
                chooser.addGroup(group, false);
        }
    }

    /**
     * Does not clear the bar itself. refreshChooserData clears it first, and the configured
     * contacts are then toggled in one by one.
     */
    public void loadContacts() {
        // get group items

        List<Contact> list = chooserParams.getChooserConfig().getSelectedContacts();
        for (int i = 0; i < list.size(); i++) {
            Contact contact = list.get(i);
            chooser.toggleContact(contact, false);
        }
        chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Object obj) {
                if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.refreshSelection();
                } else {
                    secondaryFragment.refreshSelection();
                }
            }
        });

    }

    public void loadCustomContacts() {
        chooser.clearSelection();
        // Confirm stays usable with an empty selection in plain roster mode.
        chooser.setDisableWhenEmpty(false);
        // Reads the app-wide roster chooser rather than chooserParams, which is null on this path.
        List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        for (int i = 0; i < list.size(); i++) {
            Contact contact = list.get(i);
            chooser.insertContact(contact, false, -1);
        }
        chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Object obj) {
                if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.refreshSelection();
                } else {
                    secondaryFragment.refreshSelection();
                }
            }
        });
    }

    /**
     * Toggles the configured groups into the bar without clearing it, so calling code controls
     * what else stays selected.
     */
    public void toggleConfiguredGroups() {

        // get group items
        List<Group> list = chooserParams.getSelectedGroups();
        for (int i = 0; i < list.size(); i++) {
            Group group = list.get(i);
            chooser.toggleGroup(group, false);
        }
    }

    /**
     * Controller that feeds intent extras into the activity fields, builds the first level and the
     * title bar. Its data and listener callbacks are empty.
     */
    private class IntentInitTask extends BaseActivityController {

        public IntentInitTask(Activity activity) {
            super(activity);
        }

        @Override
        public void loadData() {

        }

        @Override
        public void handleIntent(Intent intent) {
            // Missing extras give root id 0, a null group name, null chooser settings, null groups
            // and search off.
            rootServerId = intent.getLongExtra("serverid", 0);
            currentGroupId = rootServerId;
            rootGroupName = intent.getStringExtra("groupname");
            chooserParams = intent.getParcelableExtra("choose_param");
            groups = intent.getParcelableArrayListExtra("groups");
            searchMode = intent.getBooleanExtra("extra.search", false);
            // Any groups extra, even an empty one, switches on group-list behaviour.
            if (groups != null) {
                fromGroupList = true;
            }
            if (intent.getIntExtra("manager_change", 0) == 1) {
                managerChange = true;
            }
        }

        @Override
        public void setupViews(Activity activity) {

            // The bottom of each stack is the root level, and backStack entries are never popped
            // below it without ending the flow.
            backStack = new Stack<Object>();
            titleStack = new Stack<String>();
            titleStack.push(rootGroupName);
            fragmentManager = getSupportFragmentManager();
            // An empty groups list falls through to the root-id tree, even though fromGroupList is
            // true.
            if (CollectionUtils.isNotEmpty(groups)) {
                backStack.push(groups);
                primaryFragment = CoStructFragment.newGroupListInstance(groups);
            } else {
                backStack.push(rootServerId);
                primaryFragment = CoStructFragment.newInstance(rootServerId, chooserParams, managerChange, fromGroupList, searchMode);
            }
            addInitialFragment();
        }

        @Override
        public void setupListeners(Activity activity) {

        }

        @Override
        public void onPostInit() {
            // Left item 0 is the back image and left item 1 is cancel text. Right item 0 is the
            // confirm text and right item 1 is the menu image. The visibility rules below rely on
            // these indices.
            titleBar = TitleBar.create(CoStructActivity.this, CoStructActivity.this,
                    CoStructActivity.this, CoStructActivity.this, R.string.title_null, titleClickListener, ImageButton.class,
                    R.drawable.new_back_btn, TextView.class, R.string.title_cancel,
                    TitleBar.LEFT_MARKER, TextView.class, R.string.ok, ImageButton.class,
                    R.drawable.menu_shrink);

            titleBar.hideLeftItem(1);
            titleBar.hideRightItem(1);
            // These modes start at the root with cancel instead of the back arrow.
            if (managerChange || fromGroupList) {
                titleBar.hideLeftItem(0);
                titleBar.showLeftItem(1);
            }

            // The menu is offered only with the roster-management privilege and outside group-list
            // mode; otherwise both right items are hidden.
            if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER) && !fromGroupList) {
                titleBar.showRightItem(1);
                titleBar.hideRightItem(0);
            } else {
                titleBar.hideRightItem(0);
                titleBar.hideRightItem(1);
            }

            // Manager change fixes the title and shows its alert layout. Its confirm item stays
            // hidden.
            if (managerChange) {
                titleBar.setCenterTextValue(getString(R.string.move_right));
                titleBar.hideRightItem(0);
                findViewById(R.id.layout_change_manager_alert).setVisibility(View.VISIBLE);
            } else {
                if (chooserParams != null && !TextUtils.isEmpty(chooserParams.getTitle())) {
                    titleBar.setCenterTextValue(chooserParams.getTitle());
                } else {
                    titleBar.setCenterTextValue(rootGroupName);
                }

                if (chooserParams != null) {
                    titleBar.hideRightItem(0);
                }
            }
            // The group-list title overrides the title set above.
            if (fromGroupList) {
                titleBar.setCenterItemResource(R.string.contact_choose);
            }
            titleBar.hideProgress();

            titleBar.setLeftTextColor(0, getResources().getColor(R.color.admin_special_color));

            // A custom right-button text shows the confirm item with that text and hides the menu.
            if (chooserParams != null && !TextUtils.isEmpty(chooserParams.getRightButtonText())) {
                titleBar.setRightItemText(0, chooserParams.getRightButtonText());
                titleBar.setLeftTextColor(0, getResources().getColor(R.color.selector_title_left_right_text_color));
                titleBar.showRightItem(0);
                titleBar.hideRightItem(1);
            }
            // Runs last, so a chooser title, or its type-based fallback, wins over every title set
            // earlier.
            if (chooserParams != null) {
                String title = chooserParams.getTitle();
                if (TextUtils.isEmpty(title)) {
                    switch (chooserParams.getChooseType()) {
                        case TYPE_CHOOSE_DEPART_SINGLE:
                        case TYPE_CHOOSE_WORKATTENDANCE:
                            titleBar.setCenterItemResource(R.string.depart_choose);
                            break;
                        default:
                            titleBar.setCenterItemResource(R.string.contact_choose);
                            break;
                    }
                } else {
                    titleBar.setCenterTextValue(title);
                }
            }
            // Created after the title bar, which it needs.
            popupMenu = new CoStructMenuHelper(CoStructActivity.this, titleBar);
            popupMenu.showMenu();
        }

        @Override
        public void setupData(Activity activity) {

        }

    }

    /**
     * Called when a level reports its title. The bar shows that title unless a chooser title or
     * manager change takes priority, and the title is pushed so titleStack matches the new level.
     */
    @Override
    public void onTitleChanged(String title) {
        if (chooserParams != null && !TextUtils.isEmpty(chooserParams.getTitle())) {
            titleBar.setCenterTextValue(chooserParams.getTitle());
        } else {
            if (!managerChange) {
                titleBar.setCenterTextValue(title);
            }
        }
        // 返回到最顶层，标题显示正确
        if (chooserParams != null) {
            if (titleBar == null) {
                return;
            }
            String rtitle = chooserParams.getTitle();
            if (TextUtils.isEmpty(rtitle)) {
                switch (chooserParams.getChooseType()) {
                    case TYPE_CHOOSE_DEPART_SINGLE:
                    case TYPE_CHOOSE_WORKATTENDANCE:
                        titleBar.setCenterItemResource(R.string.depart_choose);
                        break;
                    default:
                        titleBar.setCenterItemResource(R.string.contact_choose);
                        break;
                }
            } else {
                titleBar.setCenterTextValue(rtitle);
            }
        }
        titleStack.push(title);
    }

    @Override
    public void onChildSelected(String groupId) {
        // Moving down: the visible slot slides out to the right, and the other slot is built for
        // the child id. Long.valueOf throws NumberFormatException for a non-numeric id.
        if (primaryFragment != null && primaryFragment.isAdded()) {
            removeFragmentRight(primaryFragment);
            pushSecondaryFragmentBack(Long.valueOf(groupId));
        } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
            removeFragmentRight(secondaryFragment);
            pushPrimaryFragmentBack(Long.valueOf(groupId));
        }
        // The child id becomes the new top, which back navigation later pops.
        backStack.push(Long.valueOf(groupId));
        // Below the root the back arrow returns in place of cancel.
        if (managerChange || fromGroupList) {
            titleBar.showLeftItem(0);
            titleBar.hideLeftItem(1);
        }
        updateConfirmState();
    }

    @Override
    public void onCountChanged(final long count) {
        // Posted to the UI thread and skipped while finishing or in manager/group-list modes. A
        // count of 12 shows as the domain type followed by "(12)".
        CoStructActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CoStructActivity.this.isFinishing()) {
                    return;
                }
                if (managerChange || fromGroupList) {
                    return;
                }
                titleBar.setCenterTextValue(DomainService.getDomainType() + "(" + count + ")");
            }
        });
    }

    @Override
    public void onObjectSelected(Object object) {
        // While all members are chosen, the preselected all-member entry is dropped and the
        // flag is reset. This makes the next refreshChooserData take the normal branch. The
        // visible tree is then rebuilt.
        if (MoaApplication.getInstance2().isAllMembersChosen()) {
            chooser.clearSelection();
            MoaApplication.getInstance2().setAllMembersChosen(false);
            // 刷新 树状图
            if (primaryFragment != null && primaryFragment.isAdded()) {
                primaryFragment.refreshSelection();
            } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                secondaryFragment.refreshSelection();
            }
        }

        // In customize mode with the factory's all-members flag set, the first pending group with
        // id 1 is dropped. That keeps the all-members entry from staying next to a specific pick.
        if (chooserParams != null && chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE &&
                ChooserFragmentFactory.isAllMembersChosen() && CollectionUtils.isNotEmpty(
                MoaApplication.getInstance2().getPendingGroups())) {
            for (Iterator<Group> iterator = MoaApplication.getInstance2().getPendingGroups().iterator(); iterator.hasNext(); ) {
                Group g = iterator.next();
                if (g.serverId == 1) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (object instanceof Contact) {
            Contact contact = (Contact) object;
            // User picks toggle with true, unlike the bulk loaders, which pass false.
            chooser.toggleContact(contact, true);
        } else if (object instanceof Group) {
            Group group = (Group) object;
            chooser.toggleGroup(group, true);
            // For a group that is pending, every Long on backStack is added to the pending copy's
            // parent ids. Example: backStack [1, 7, 12] adds 1, 7 and 12. A group-list root adds
            // nothing.
            List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
            if (pendingGroups.contains(group)) {
                Group index = pendingGroups.get(pendingGroups.indexOf(group));
                for (Object o : this.backStack) {
                    if (o instanceof Long) {
                        Long gid = (Long) o;
                        index.parentServerids.add(gid);
                    }
                }
                // Ancestors are then resolved from pid links on the passed group, which matches
                // the pending entry only by equals.
                addParentGroups(group);
            }
            updateConfirmState();
        }
    }

    /**
     * Work-attendance only. Walks pid links upward through all groups, adding each ancestor's id
     * to parentServerids and a sub-group status for it to the chooser's status list, skipping
     * entries already present.
     */
    public void addParentGroups(Group group) {
        if (chooserParams != null && chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            List<Group> groupList = MoaApplication.getAllGroupsStatic();
            List<WorkAttendanceGroupStatueResponse> watList = chooserParams.getWaEntity().getGroupStatuses();
            // 沿父部门向上查找，直到父部门为根部门
            Group parent;
            for (Group t = group; t != null; t = parent) {
                // Example: group pid 12, group 12 pid 7, group 7 pid 1. The walk adds 12, then 7,
                // then 1 if group 1 is listed, and stops at pid 1.
                long pid = t.pid;
                parent = t;
                for (Group g : groupList) {
                    if (pid == g.serverId) {
                        if (!group.parentServerids.contains(g.serverId)) {
                            group.parentServerids.add(g.serverId);
                        }
                        WorkAttendanceGroupStatueResponse w = WorkAttendanceGroupStatueResponse.create(g, PB_WaGroupStatus.WA_SUB_GROUP_MARK);
                        if (!watList.contains(w)) {
                            watList.add(w);
                        }
                        parent = g;
                        break;
                    }
                }
                // An unmatched pid on any step keeps parent equal to t, which ends the walk.
                if (parent == t) {
                    parent = null;
                }
                // Pid 1 ends the walk after its group has been handled.
                if (pid == 1) {
                    parent = null;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, whatever the request code, reloads the visible level.
        if (resultCode == RESULT_OK) {
            if (primaryFragment != null && primaryFragment.isAdded()) {
                primaryFragment.reloadData();
            } else if (secondaryFragment != null && secondaryFragment.isAdded()) {
                secondaryFragment.reloadData();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After the screen finishes, the home screen is started when the chooser asked to go back
        // home.
        if (chooserParams != null) {
            if (chooserParams.isBackToHome()) {
                ActivityUtils.startHome(this);
            }
        }
    }

    public void finishFlow() {
        // Only manager change goes through the finish override with its home redirect; other modes
        // call the base finish directly.
        if (managerChange) {
            finish();
        } else {
            super.finish();
        }
    }

    /**
     * Header state changes need no handling here.
     */
    @Override
    public void onHeaderExpanded() {

    }

    @Override
    public void onHeaderPinned() {

    }

    @Override
    public void onHeaderHidden() {

    }
}
