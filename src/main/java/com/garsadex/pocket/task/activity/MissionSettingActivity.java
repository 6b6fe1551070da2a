/*
 * Lets the user change the settings of one task: its principal, members, details, deadline and
 * priority, and delete or quit it. The task arrives as a TaskVo in the launching intent. Its head
 * and member persons are flattened into one ordered contacts list, in which index 0 is the
 * principal and the rest are members, and the viewer's MissionRole decides which rows are shown.
 * Each edit is sent through TaskService first. Only after success are contacts, principalServerId
 * and taskVo changed locally, memberLayout refreshed, the principal row recomputed and
 * pushTaskContacts run to copy the list back into taskVo. Added members come back through
 * onNewIntent from the shared roster chooser; the principal, details and priority pickers return
 * through onActivityResult with request codes 1001 to 1003.
 */
package com.garsadex.pocket.task.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter.MiscIntents;
import com.garsadex.pocket.AppRouter.MissionIntents;
import com.garsadex.pocket.AppRouter.MissionIntents.MissionRole;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.discuss.DiscussListActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.task.data.LongRange;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ListContactsWithActionActivity;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.ImageTextImageNormalForm;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Acts as the click listener for its own form rows and the bottom button; onClick tells them apart
 * by view id.
 */
public class MissionSettingActivity extends BaseUmengStatisActivity implements View.OnClickListener {
    /**
     * Task snapshot read from the extra_task_vo extra. Local edits keep it up to date, but
     * finishWithResult returns an empty intent, so the updated object leaves this screen only
     * through the navigation calls after delete or quit.
     */
    private TaskVo taskVo;
    /**
     * Copy of taskVo.serverId and the key for every TaskService call here; it stays 0 when the
     * intent carries no task.
     */
    private long taskId;

    /*
     * The activity class this page was opened from.
     */
    private Class fromClass;
    /**
     * Role of the current user for this task. It decides which rows are visible, whether members
     * can be deleted and whether the bottom button deletes or quits. It falls back to PRINCIPAL
     * when the extra is missing or unknown, and downgradeViewType can lower it to MEMBER after the
     * principal changes.
     */
    protected MissionRole viewType;
    /*
     * The contacts, we assume the first one is team leader.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * The ultimate principal
     */
    protected long principalServerId;

    /**
     * The creator
     */
    protected long creatorServerId;
    /**
     * Deadline in epoch milliseconds; a value of 0 or less means no deadline is set.
     */
    protected long deadlineMillis;
    /**
     * Keeps {@link Task#priority}.
     */
    protected int priority;
    /* Dialog */
    private MoaAlertDialog actionDialog;
    /**
     * Built lazily on first use and then reused, so its year range is fixed from the deadline as
     * it was at first opening.
     */
    private DateTimeWheelDialog deadlineDialog;

    private TitleBar titleBar;
    /**
     * Forms that onClick dispatches to; initViews hides the details, deadline and priority rows
     * for every role except CREATOR.
     */
    protected TextImageNormalForm principalForm,
                                  detailsForm,
                                  deadlineForm;
    protected ImageTextImageNormalForm priorityForm;
    /**
     * Shown exactly when principalForm is hidden; refreshPrincipalVisibility toggles the two views
     * together.
     */
    protected View staffDividerView;
    protected IsolatedFormButton deleteOrQuitButton;
    /**
     * Displays the same contacts list this activity mutates, so every local change is followed by
     * memberLayout.refresh().
     */
    private MemberLayout memberLayout;
    private int grayColor = Color.parseColor("#999999");
    private int lightGrayColor = Color.parseColor("#cccccc");
    /**
     * Created lazily and shared by the add, remove and quit paths to update the task's chat group
     * membership locally.
     */
    private AddMembersTask contactGroupHandler;
    /**
     * Labels for the member layout's add and remove items, loaded from resources on first request
     * and then cached.
     */
    private String memberLabel;
    private String removeLabel;

    /**
     * The order matters: loadTaskFromIntent fills viewType and taskVo, which initViews reads, and
     * updatePriorityForm needs the priorityForm that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_setting);
        loadTaskFromIntent();
        initViews();
        updatePriorityForm();
    }

    /**
     * Draws a small rounded icon of 5dp on the left of the priority row, then picks the label and
     * icon background from priority. Only PRIORITY_NORMAL and PRIORITY_HIGH are matched; any other
     * value leaves the label and background as they were.
     */
    protected void updatePriorityForm() {
      int margin5 = DensityUtils.dpToPx(this, 5.0F);
      priorityForm.getHelper().getLeftPart().setIconSize(margin5, margin5);
      priorityForm.getHelper().getLeftPart().setCornerRadius(margin5);
        if (priority == Task.PRIORITY_NORMAL) {
            priorityForm.setValue(getString(R.string.task_general));
          priorityForm.getHelper().getLeftPart().setIconBackground(R.drawable.priority_gray_bg);
        } else if (priority == Task.PRIORITY_HIGH) {
            priorityForm.setValue(getString(R.string.task_priority));
          priorityForm.getHelper().getLeftPart().setIconBackground(R.drawable.priority_org_bg);
        }
    }

    /**
     * Returns the resource string used as this screen's page name for the base activity.
     */
    @Override
    public String getPageName() {
        return getString(R.string.umengpage_mission_setting);
    }

    /**
     * Releases the member layout's click lock each time the activity becomes visible again, for
     * example after returning from the contact chooser it launched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        memberLayout.resetClickLock();
    }

    /**
     * Chooser results reach this existing instance as a new intent rather than through
     * onActivityResult, so they are handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleChooseResult(intent);
    }

    /**
     * Copies the deadline into taskVo and splits contacts into headPersons (index 0) and
     * memberPersons (the rest). For example [A,B,C] gives head [A] and members [B,C], [A] gives
     * head [A] and an empty member list, and [] sets both to null.
     */
    private void pushTaskContacts() {
        taskVo.deadTime = deadlineMillis;
        if (contacts.size() > 0) {
            List<Contact> temp = new ArrayList<>();
            temp.add(contacts.get(0));
            taskVo.headPersons = SimpleContact.SimpleContactConverter.fromContactList(temp);
            taskVo.memberPersons = SimpleContact.SimpleContactConverter.fromContactList(contacts.subList(1, contacts.size()));
        } else {
            taskVo.headPersons = null;
            taskVo.memberPersons = null;
        }
    }

    /**
     * Acts only when has_choose_type is 1 and extension_tag is 15. The picked contacts are read
     * from the application-wide roster chooser, and the chooser is cleared at the end on every
     * path, including ignored ones. When the task has no contacts yet, the first pick is kept back
     * as the future principal and added on its own after the others. For example, with contacts
     * empty and picks [A,B,C], [B,C] go through addTaskMembers, then A through addTaskMemberSync.
     * newMembers [A,B,C] is appended, so A lands at index 0.
     */
    public void handleChooseResult(final Intent result) {
        int inputType = result.getIntExtra("has_choose_type", 0);
        if (inputType == 1) {
            // newMembers below is a separate list, so the failure removals work on their own copy
            // rather than on the list returned by the chooser.
            final List<Contact> selectedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            int tag = result.getIntExtra("extension_tag", -1);
            // 15 is the extension tag given to the member layout
            if (tag == 15) {
                final List<Contact> newMembers = new ArrayList<>(selectedContacts);
                final List<Contact> membersToAdd = new ArrayList<>();
                final Contact contactNeedToRefresh;
                // An empty task takes the first selected contact as principal candidate; otherwise
                // every pick becomes a plain member and contactNeedToRefresh stays null.
                if (contacts.size() <= 0) {
                    membersToAdd.addAll(newMembers.subList(1, newMembers.size()));
                    contactNeedToRefresh = newMembers.get(0);
                } else {
                    contactNeedToRefresh = null;
                    membersToAdd.addAll(newMembers);
                }
                // The server request is skipped when there is nothing to add as a member. The
                // principal-only case is then handled on a background thread in the else branch.
                if (membersToAdd.size() > 0) {
                    showProgress(R.string.mission_adding);
                    // A batch add of the pending members with TYPE_ADD. The callback checks
                    // isFinishing and isActivityDestroyed first, so a reply after the screen
                    // closes changes nothing.
                    TaskService.addTaskMembers(taskId, membersToAdd, ChangeType.TYPE_ADD, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            // On failure nothing local changes; onRefresh runs and the toast shows
                            // info.errorCode.
                            if (info.error) {
                                onRefresh();
                                new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                            } else {
                                // On success, dataList may list partial failures as LongRange
                                // pairs. Only the first pair's end is shown as an error code.
                                if (info.dataList != null) {
                                    ArrayList<LongRange> fails = (ArrayList<LongRange>) info.dataList;
                                    if (fails.size() > 0) {
                                        new ErrorMessages().showErrorToast(MissionSettingActivity.this, (int) fails.get(0).end);
                                        for (LongRange pair : fails) {
                                            // Each failed server id (start) is dropped from
                                            // newMembers so it is not appended locally. For
                                            // example, a failure pair with start 42 removes the
                                            // first picked contact whose serverId is 42.
                                            removeFirstContact(newMembers, pair.start);
                                        }
                                    }
                                }
                                // The principal candidate is added only after the batch succeeded.
                                // A non-zero return is shown as an error code, and the candidate
                                // is then left out of the local list.
                                if (contactNeedToRefresh != null) {
                                    int ret = TaskService.addTaskMemberSync(taskId, contactNeedToRefresh, ChangeType.TYPE_ADD);
                                    if (ret != 0) {
                                        new ErrorMessages().showErrorToast(MissionSettingActivity.this, ret);
                                        newMembers.remove(contactNeedToRefresh);
                                    }
                                }
                                // The chat group is updated before syncMembers appends newMembers
                                // to contacts.
                                notifyGroupContacts(newMembers);
                                syncMembers(newMembers);
                            }
                        }
                    });
                } else {
                    // With nothing to batch-add, only an empty task's principal candidate remains.
                    // The blocking addTaskMemberSync runs on a plain thread, and syncMembers posts
                    // its UI work back with runOnUiThread. When contacts already exist and
                    // membersToAdd is empty, nothing is sent.
                    if (contactNeedToRefresh != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int ret = TaskService.addTaskMemberSync(taskId, contactNeedToRefresh, ChangeType.TYPE_ADD);
                                if (ret != 0) {
                                    new ErrorMessages().showErrorToast(MissionSettingActivity.this, ret);
                                    newMembers.remove(contactNeedToRefresh);
                                }
                                notifyGroupContacts(newMembers);
                                syncMembers(newMembers);
                            }
                        }).start();
                    }
                }
            }
        }
        // Runs whatever the intent type, so no stale selection carries over to the next chooser
        // launch.
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    /**
     * Stores the full list, the current contacts followed by newMembers, through setTaskContacts
     * on the calling thread. It then appends newMembers to contacts on the UI thread so index 0
     * keeps the principal. newMembers is not checked against contacts for duplicates.
     */
    private void syncMembers(final List<Contact> newMembers) {
        List<SimpleContact> tempNewMember = new ArrayList<>();
        // Built from contacts before the UI-thread append below, so the stored list and the later
        // local list hold the same order.
        tempNewMember.addAll(SimpleContact.SimpleContactConverter.fromContactList(contacts));
        tempNewMember.addAll(SimpleContact.SimpleContactConverter.fromContactList(newMembers));
        TaskService.setTaskContacts(taskVo.serverId, tempNewMember);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                // Appended only after onRefresh, and only if the screen is still alive.
                contacts.addAll(newMembers);
                memberLayout.refresh();
                refreshPrincipalVisibility();
                pushTaskContacts();
            }
        });
    }

    /**
     * Runs only when the task has both a positive groupId and a loaded group object. It builds one
     * ContactGroup per new member, linking the member to taskVo.group, and passes them to
     * AddMembersTask with the PUSH notify type; the result callback is ignored. An empty
     * newMembers list passes an empty list and skips the group check.
     */
    private void notifyGroupContacts(List<Contact> newMembers) {
        // A task with only a groupId and no loaded group object is skipped here, unlike the remove
        // path, which builds a stub Group from the id.
        if ((taskVo.groupId > 0) && taskVo.group != null) {
            GroupService2 service = new GroupService2();
            if (contactGroupHandler == null) {
                contactGroupHandler = new AddMembersTask();
            }
            List<ContactGroup> contactGroup = new ArrayList<>();
            for (Contact contact : newMembers) {
                ContactGroup cg = new ContactGroup();
                cg.contactServerId = contact.serverId;
                cg.relatedSId = taskVo.groupId;
                cg.contact = contact;
                cg.group = taskVo.group;
                contactGroup.add(cg);
                // The group is read once per member inside the loop. A group flagged as deleted is
                // set back to IsDelete.NO and saved on the first pass, so later passes find it not
                // deleted.
                Group group = service.getGroup(taskVo.groupId);
                if (group != null && group.isDelete == IsDelete.YES) {
                    group.isDelete = IsDelete.NO;
                    service.updateGroup(group);
                }
            }
            // An SQLException from the local store is only logged; members already added on the
            // server stay added.
            try {
                contactGroupHandler.addMembers(contactGroup, ContactGroup.GroupNotifyType.PUSH, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the first element whose server id matches and returns it, or null for a null list
     * or when none matches.
     */
    private Contact removeFirstContact(List<Contact> members, long serverId) {
        if (members != null) {
            // Iterator removal avoids ConcurrentModificationException while scanning. Only the
            // first match goes, so a later duplicate with the same id stays in the list.
            ListIterator<Contact> iterator = members.listIterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (contact.serverId == serverId) {
                    iterator.remove();
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Fills the fields from the intent. A missing task or an id of 0 or less shows a toast and
     * returns early, leaving viewType null, contacts empty and the numeric fields at 0. Head
     * persons are added before member persons, so the first head becomes index 0 and thus the
     * principal; an empty list gives principalServerId 0.
     */
    private void loadTaskFromIntent() {
        Intent intent = getIntent();
        taskVo = intent.getParcelableExtra("extra_task_vo");
        // The early return still lets onCreate go on into initViews.
        if (taskVo == null) {
            showCenterToastById(R.string.mission_not_exist);
            return;
        }
        taskId = taskVo.serverId;
        if (taskId <= 0) {
            showCenterToastById(R.string.mission_not_exist);
            return;
        }
        creatorServerId = taskVo.creator.serverId;
        deadlineMillis = taskVo.deadTime;
        List<Contact> headMans = SimpleContact.SimpleContactConverter.toContactList(taskVo.headPersons);
        if (headMans != null) {
            contacts.addAll(headMans);
        }
        List<Contact> memberMans = SimpleContact.SimpleContactConverter.toContactList(taskVo.memberPersons);
        if (memberMans != null) {
            contacts.addAll(memberMans);
        }
        // Derived from list position rather than stored separately, so it must be reset whenever
        // index 0 changes, as the removal and principal-result paths do.
        principalServerId = contacts.size() > 0 ? contacts.get(0).serverId : 0;
        final String viewTypeStr = intent.getStringExtra("extra_view_type");
        // Enum.valueOf throws for a null or unknown name, and both cases land in the catch and
        // give PRINCIPAL.
        try {
            viewType = MissionRole.valueOf(viewTypeStr);
        } catch (Exception e) {
            viewType = MissionRole.PRINCIPAL;
        }
        priority = taskVo.priority;
        // Compared by identity in the delete and quit paths to choose where to go next. A null or
        // unlisted class means those paths just finish.
        fromClass = (Class)intent.getSerializableExtra("extra_from_what");
    }

    /**
     * Creates the title bar, finds the forms and wires their clicks. The creator sees priority,
     * details and deadline rows and a delete label on the button; other roles get those rows
     * hidden and the button keeps its layout text.
     */
    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.setting, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        principalForm = (TextImageNormalForm) findViewById(R.id.tinf_principal);
        deleteOrQuitButton = (IsolatedFormButton) findViewById(R.id.ifb_delete_or_quit);
        staffDividerView = findViewById(R.id.view_staff_divider_long);
        priorityForm = (ImageTextImageNormalForm) findViewById(R.id.tinf_priority);
        priorityForm.setOnClickListener(this);
        detailsForm = (TextImageNormalForm) findViewById(R.id.tinf_task_details);
        deadlineForm = (TextImageNormalForm) findViewById(R.id.tinf_deadline);
        detailsForm.setOnClickListener(this);
        deadlineForm.setOnClickListener(this);

        // CREATOR is the only role that sees the editable rows and the delete label.
        if (viewType == MissionRole.CREATOR) {
            priorityForm.setVisibility(View.VISIBLE);
            detailsForm.setVisibility(View.VISIBLE);
            deadlineForm.setVisibility(View.VISIBLE);
            deleteOrQuitButton.setText(R.string.mission_delete);
            detailsForm.setValue(taskVo.taskContent);
            // A positive deadTime is formatted with the date pattern resource in the app's time
            // zone; otherwise the row is reset to its empty layout.
            if (taskVo.deadTime > 0) {
                deadlineForm.setValue(TimeUtils.formatDateTime(taskVo.deadTime, getString(R.string.time_format_yyyy_M_d_Chinese), TimeUtils.getTimeZoneId()));
            } else {
                deadlineForm.resetLayout();
            }
        } else {
            priorityForm.setVisibility(View.GONE);
            detailsForm.setVisibility(View.GONE);
            deadlineForm.setVisibility(View.GONE);
        }
        principalForm.setOnClickListener(this);
        deleteOrQuitButton.setOnClickListener(this);
        // The member layout must exist before loadMissingContactThumbs, whose callback refreshes
        // it.
        initMemberLayout();
        loadMissingContactThumbs();
    }

    /**
     * Collects the distinct server ids of contacts that have a positive id but a null or empty
     * thumbLabel, and fetches them through ContactService.loadContacts. Each returned contact
     * replaces the entry that indexOf finds, which uses Contact.equals, so positions and therefore
     * the principal are kept. Only the first equal entry is replaced, and a callback with an error
     * or after finishing does nothing.
     */
    private void loadMissingContactThumbs() {
        if (contacts != null) {
            Set<Long> contactIds = new HashSet<>();
            for (Contact contact : contacts) {
                // Contacts with id 0 or less are never fetched.
                if (contact.serverId > 0 && (contact.thumbLabel == null || contact.thumbLabel.equals(""))) {
                    contactIds.add(contact.serverId);
                }
            }
            if (contactIds.size() > 0) {
                // The reply may come on another thread, so the list writes and the refresh are
                // posted with runOnUiThread.
                ContactService.loadContacts(contactIds, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        if (isFinishing() || info.error) {
                            return;
                        }
                        final List<T> list = info.dataList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() > 0) {
                                    for (Contact contact : (List<Contact>)list) {
                                        // Returned contacts that match no entry are ignored.
                                        int index = contacts.indexOf(contact);
                                        if (index != -1) {
                                            contacts.set(index, contact);
                                        }
                                    }
                                }
                                memberLayout.refresh();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Configures MemberLayout on the shared contacts list. Tag 15 ties chooser results to
     * handleChooseResult. A principal may not delete themselves, while other roles may. The
     * ItemManager, ContactWatcher and TextSetter hooks set the add and delete items, route every
     * removal through the server, and supply labels.
     */
    private void initMemberLayout() {
        memberLayout = (MemberLayout) findViewById(R.id.ml_member);
        memberLayout.setActivity(this);
        memberLayout.setImageWorker(imageCache);
        // Must match the tag 15 checked in handleChooseResult, or picks from this layout are
        // ignored.
        memberLayout.setExtensionTag(15);
        memberLayout.setChooseContactTitle(getString(R.string.choose_mission_men_title));
        // Only a principal is barred from removing themselves.
        memberLayout.setCanSelfDelete(viewType != MissionRole.PRINCIPAL);
        memberLayout.highlightContacts();
        updateLongClickDelete();
        // The delete item depends on role and count. MEMBER never sees it; PRINCIPAL sees it only
        // with two or more contacts, so never when they are alone; CREATOR sees it with any
        // contact. For example, a principal with [P] gets false and with [P,M] gets true.
        memberLayout.setItemManager(new MemberLayout.ItemManager() {
            @Override
            public boolean shouldShowDeleteItem(List<Contact> contacts) {
                return viewType == MissionRole.MEMBER ?
                        false : (viewType == MissionRole.PRINCIPAL ?
                        (contacts != null && contacts.size() > 1) : (contacts != null && contacts.size() > 0));
            }

            @Override
            public boolean shouldShowAddItem(List<Contact> contacts) {
                return true;
            }
        });
        // onContactAdded is left empty because added contacts come through handleChooseResult, not
        // this watcher.
        memberLayout.setContactWatcher(new MemberLayout.ContactWatcher() {
            @Override
            public void onContactAdded(Contact contact) {

            }

            @Override
            public void onContactRemoved(Contact contact) {
                refreshPrincipalVisibility();
            }

            // Always returns false so the layout never removes a contact itself. The real removal
            // happens in the callbacks below after the server confirms, by mutating contacts and
            // refreshing. Removing the principal sends one HEAD plus MEMBER update that promotes
            // the next contact; removing anyone else sends a TYPE_DEL member change.
            @Override
            public boolean canRemoveContact(final Contact contact) {
                final List<Contact> removedContact;
                // Matched by server id against the current principal, which is always index 0 of
                // contacts.
                if (principalServerId == contact.serverId) {
                    showProgress(R.string.mission_member_removing);
                    final Task dummy = new Task();
                    dummy.serverId = taskId;
                    // The new head is contacts[1] and the members are contacts[2..]. For example,
                    // removing P from [P,A,B,C] sends head [A] with groupInfo TYPE_ADD and members
                    // [B,C]; removing P from [P] sends null for both.
                    if (contacts.size() > 1) {
                        List<Contact> temp = new ArrayList<>();
                        temp.add(contacts.get(1));
                        dummy.headPersons = SimpleContact.SimpleContactConverter.fromContactList(temp);
                        dummy.groupInfo = ChangeType.TYPE_ADD;
                    } else {
                        dummy.headPersons = null;
                    }
                    // ctrl names the sections changed, separated by spaces, so here it becomes the
                    // HEAD name, a space, then the MEMBER name.
                    dummy.ctrl = Task.TaskSection.HEAD.name();
                    if (contacts.size() > 2) {
                        dummy.memberPersons = SimpleContact.SimpleContactConverter.fromContactList(contacts.subList(2, contacts.size()));
                    } else {
                        dummy.memberPersons = null;
                    }
                    dummy.ctrl += " " + Task.TaskSection.MEMBER.name();
                    // The same TaskService.uploadPictureIds call is used for the deadline and
                    // priority edits, each with its own ctrl section.
                    TaskService.uploadPictureIds(dummy, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if (info.error) {
                                onRefresh();
                                new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                            } else {
                                // Skipped when the removed contact is the creator. The group
                                // passed is the loaded taskVo.group, or else a stub holding only
                                // groupId; with neither, no group call is made.
                                if (creatorServerId != contact.serverId) {
                                    Group group = null;
                                    if (contactGroupHandler == null) {
                                        contactGroupHandler = new AddMembersTask();
                                    }
                                    // The loaded group object is preferred; the id-only stub is
                                    // the fallback.
                                    if (taskVo.group != null) {
                                        group = taskVo.group;
                                    } else if (taskVo.groupId > 0) {
                                        group = new Group();
                                        group.serverId = taskVo.groupId;
                                    }
                                    if (group != null) {
                                        try {
                                            contactGroupHandler.addContactToGroup(contact, group, new Callback() {
                                                @Override
                                                public <T> void deliver(CallbackInfo<T> info) {
                                                }
                                            });
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The stored list is contacts minus the removed one, matched by
                                // SimpleContact equality; the removed contact itself is still in
                                // contacts at this point.
                                List<SimpleContact> tempNewMember = new ArrayList<>();
                                tempNewMember.addAll(SimpleContact.SimpleContactConverter.fromContactList(contacts));
                                tempNewMember.remove(new SimpleContact(contact));
                                TaskService.setTaskContacts(taskVo.serverId, tempNewMember);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After removal the new index 0 becomes principal. For
                                        // example, [P,A,B] becomes [A,B] with principalServerId
                                        // set to A's id; an empty list gives 0.
                                        contacts.remove(contact);
                                        if (contacts.size() > 0) {
                                            principalServerId = contacts.get(0).serverId;
                                        } else {
                                            principalServerId = 0;
                                        }
                                        onRefresh();
                                        memberLayout.refresh();
                                        refreshPrincipalVisibility();
                                        pushTaskContacts();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // For a non-principal, a one-element list is sent with TYPE_DEL. Failure pairs
                    // in the reply remove the contact from removedContact, so it stays both in the
                    // stored list and locally.
                    removedContact = new ArrayList<>();
                    removedContact.add(contact);
                    showProgress(R.string.mission_member_removing);
                    TaskService.addTaskMembers(taskId, removedContact, ChangeType.TYPE_DEL, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if (info.error) {
                                onRefresh();
                                new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                            } else {
                                // Unlike the principal path, the handler is created before the
                                // creator check.
                                if (contactGroupHandler == null) {
                                    contactGroupHandler = new AddMembersTask();
                                }
                                if (creatorServerId != contact.serverId) {
                                    Group group = null;
                                    if (taskVo.group != null) {
                                        group = taskVo.group;
                                    } else if (taskVo.groupId > 0) {
                                        group = new Group();
                                        group.serverId = taskVo.groupId;
                                    }
                                    if (group != null) {
                                        try {
                                            contactGroupHandler.addContactToGroup(contact, group, new Callback() {
                                                @Override
                                                public <T> void deliver(CallbackInfo<T> info) {
                                                }
                                            });
                                        } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    }
                                }
                                // Same failure format as the add path: start is a server id and
                                // end the error code, and only the first code is shown.
                                if (info.dataList != null) {
                                    ArrayList<LongRange> fails = (ArrayList<LongRange>) info.dataList;
                                    if (fails.size() > 0) {
                                        new ErrorMessages().showErrorToast(MissionSettingActivity.this, (int) fails.get(0).end);
                                        for (LongRange pair : fails) {
                                            removeFirstContact(removedContact, pair.start);
                                        }
                                    }
                                }
                                // Only the removals the server accepted are taken out of the
                                // stored list; a failed removal leaves removedContact empty, so
                                // the stored list equals contacts.
                                List<SimpleContact> tempNewMember = new ArrayList<>();
                                tempNewMember.addAll(SimpleContact.SimpleContactConverter.fromContactList(contacts));
                                tempNewMember.removeAll(SimpleContact.SimpleContactConverter.fromContactList(removedContact));
                                TaskService.setTaskContacts(taskVo.serverId, tempNewMember);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removing a non-principal leaves index 0 untouched, so
                                        // principalServerId needs no update here.
                                        contacts.removeAll(removedContact);
                                        onRefresh();
                                        memberLayout.refresh();
                                        refreshPrincipalVisibility();
                                        pushTaskContacts();
                                    }
                                });
                            }
                        }
                    });
                }
                // Returning false keeps the layout from removing on its own; the async callbacks
                // above do it once the server agrees.
                return false;
            }
        });
        // Labels are read from resources on first request and cached in the memberLabel and
        // removeLabel fields.
        memberLayout.setTextSetter(new MemberLayout.TextSetter() {
            @Override
            public String getAddText() {
                if (memberLabel == null) {
                    memberLabel = getString(R.string.mission_member);
                }
                return memberLabel;
            }

            @Override
            public String getDeleteText() {
                if (removeLabel == null) {
                    removeLabel = getString(R.string.remove);
                }
                return removeLabel;
            }
        });
        // Passes the same contacts list the rest of this class changes.
        memberLayout.setContacts(contacts);
        refreshPrincipalVisibility();
    }

    /**
     * MEMBER never sees the principal row. Other roles see it, with the name of contacts[0], only
     * when there are at least two contacts. For example, [P] hides it, and [P,A] shows it with P's
     * name. The visibility checks keep the divider and indent from being toggled again when the
     * state has not changed.
     */
    protected void refreshPrincipalVisibility() {
        // For MEMBER the name is never set, only the hidden state.
        if (viewType == MissionRole.MEMBER) {
            if (principalForm.getVisibility() != View.GONE) {
                principalForm.setVisibility(View.GONE);
                staffDividerView.setVisibility(View.VISIBLE);
                principalForm.setTopDividerIndent(false);
            }
        } else {
            // The name is updated on every call, even when the row is already visible, so a new
            // principal shows at once.
            if (contacts != null && contacts.size() > 1) {
                principalForm.setValue(contacts.get(0).getName());
                // Showing the row hides the full-width divider and indents the row's top divider.
                if (principalForm.getVisibility() != View.VISIBLE) {
                    principalForm.setVisibility(View.VISIBLE);
                    staffDividerView.setVisibility(View.GONE);
                    principalForm.setTopDividerIndent(true);
                }
            } else {
                if (principalForm.getVisibility() != View.GONE) {
                    principalForm.setVisibility(View.GONE);
                    staffDividerView.setVisibility(View.VISIBLE);
                    principalForm.setTopDividerIndent(false);
                }
            }
        }
    }

    /**
     * The first opening starts at the current deadline, or now plus 86400000 ms (24 hours) if none
     * is set. For a starting year Y, the wheel covers Jan 1 00:00:00 of Y−1 to one second before
     * Jan 1 of Y+2, that is Dec 31 23:59:59 of Y+1. Only year, month and day columns are shown.
     */
    protected void showDeadlinePicker() {
        if (deadlineDialog == null) {
            // The min and max calendars start as copies of the selection and then have their
            // fields reset.
            Calendar selected = TimeUtils.toCalendar(deadlineMillis > 0 ? deadlineMillis : System.currentTimeMillis() + 86400000L);
            Calendar minCal = TimeUtils.toCalendar(selected.getTimeInMillis());
            Calendar maxCal = TimeUtils.toCalendar(selected.getTimeInMillis());
            // Calendar month 0 is January; set does not touch milliseconds, so they keep the
            // selection's value.
            minCal.set(selected.get(Calendar.YEAR) - 1, 0, 1, 0, 0, 0);
            maxCal.set(selected.get(Calendar.YEAR) + 2, 0, 1, 0, 0, 0);
            maxCal.add(Calendar.SECOND, -1);
            // The column array limits the wheels to the YEAR, MONTH and DAY_OF_MONTH fields.
            deadlineDialog = new DateTimeWheelDialog(this, minCal, maxCal, selected, new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH },
                    null, new DateTimeWheelDialog.DefaultWheelFormatter(this), false);
            deadlineDialog.setCanceledOnTouchOutside(true);
            deadlineDialog.setCancelable(false);
            deadlineDialog.setTitle(R.string.mission_select_deadline);
            deadlineDialog.setConfirmListener(new WheelDialog.ConfirmListener() {
                @Override
                public boolean confirm(Context context, WheelDialog dialog, int... newValue) {
                    // The picked date is normalized by TimeUtils before it is compared, so only a
                    // real change triggers a request.
                    Calendar cal = ((DateTimeWheelDialog)dialog).getSelectedDate();
                    TimeUtils.normalizeCalendar(cal);
                    final long millis = cal.getTimeInMillis();
                    // If the deadline is unchanged, the listener returns true without sending
                    // anything.
                    if (deadlineMillis == millis) {
                        return true;
                    }
                    // Stored before the upload, so a second confirm of the same value is skipped
                    // even while the request is still running.
                    deadlineMillis = millis;
                    Task dummy = new Task();
                    dummy.serverId = taskId;
                    dummy.deadTime = deadlineMillis;
                    dummy.ctrl = Task.TaskSection.DEADLINE.name();
                    showProgress(R.string.mission_modifying);
                    TaskService.uploadPictureIds(dummy, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            // onRefresh runs on both outcomes, before the UI-thread update.
                            onRefresh();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (info.error) {
                                        new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                                    } else {
                                        deadlineForm.setValue(TimeUtils.formatDateTime(millis, getString(R.string.time_format_yyyy_M_d_Chinese), TimeUtils.getTimeZoneId()));
                                        pushTaskContacts();
                                    }
                                }
                            });
                        }
                    });
                    return true;
                }
            });
        }
        deadlineDialog.show();
    }

    /**
     * Used by both the back key and the title bar's left button; the result intent carries no
     * extras.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back goes through finishWithResult so the caller always gets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Only the title bar's left button, the principal, deadline, priority and details rows, and
     * the bottom button are handled; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finishWithResult();
                break;
            case R.id.tinf_principal:
                openPrincipalPicker();
                break;
            case R.id.tinf_deadline:
                showDeadlinePicker();
                break;
            case R.id.tinf_priority:
                openPriorityPicker();
                break;
            case R.id.tinf_task_details:
                // Request code 1002 routes the editor's result to onDetailsResult.
                MissionIntents.startMissionEdit(this, taskVo.serverId, 1002);
                break;
            case R.id.ifb_delete_or_quit:
                showDeleteOrQuitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current priority so the picker can preselect it; the result returns under request
     * code 1003.
     */
    protected void openPriorityPicker() {
        Intent toSelect = new Intent(this, SelectMissionPriority.class);
        toSelect.putExtra("extra_key_priority", priority);
        startActivityForResult(toSelect, 1003);
    }

    /**
     * A missing extra counts as PRIORITY_NORMAL. Only a changed value is uploaded, but the field
     * and the form change at once, before the server replies.
     */
    protected void onPriorityResult(Intent data) {
        if (data == null) {
            return;
        }
        // The same extra key carries the priority in both directions.
        int newPriority = data.getIntExtra("extra_key_priority", Task.PRIORITY_NORMAL);
        if (newPriority != priority) {
            priority = newPriority;
            updatePriority();
        }
        updatePriorityForm();
    }

    /**
     * Sends only the PRIORITY section. On success it copies priority into taskVo and re-splits
     * contacts the same way pushTaskContacts does, but without touching deadTime.
     */
    protected void updatePriority() {
        final Task dummy = new Task();
        dummy.serverId = taskId;
        dummy.priority = priority;
        dummy.ctrl = Task.TaskSection.PRIORITY.name();
        showProgress(R.string.mission_modifying);
        TaskService.uploadPictureIds(dummy, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.error) {
                            new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                        } else {
                            // taskVo changes only on success, while the priority field already
                            // holds the new value from onPriorityResult.
                            taskVo.priority = priority;
                            if (contacts.size() > 0) {
                                List<Contact> temp = new ArrayList<>();
                                temp.add(contacts.get(0));
                                taskVo.headPersons = SimpleContact.SimpleContactConverter.fromContactList(temp);
                                taskVo.memberPersons = SimpleContact.SimpleContactConverter.fromContactList(contacts.subList(1, contacts.size()));
                            } else {
                                taskVo.headPersons = null;
                                taskVo.memberPersons = null;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reused on every touch to avoid allocating a new location array.
     */
    int memberLayoutHeight;
    int[] locationOnScreen = new int[2];
    /**
     * While the member layout is in delete mode, a finger-down outside its vertical span hides the
     * delete buttons; the event is always passed on. Only height is checked: with top 300 and
     * height 200, y of 250 or 520 hides the buttons, while 400 does not, whatever the x.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && memberLayout.isDeleteMode()) {
            memberLayout.getLocationOnScreen(locationOnScreen);
            memberLayoutHeight = memberLayout.getHeight();
            float y = ev.getY();
            // Compares the event's y with the layout's on-screen top and bottom.
            if (y > locationOnScreen[1] + memberLayoutHeight || y < locationOnScreen[1]) {
                memberLayout.hideDeleteButtons();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The dialog is built once with yes and no buttons. Its message and positive listener are
     * replaced on each call according to viewType, so CREATOR deletes the task and any other role
     * quits it.
     */
    private void showDeleteOrQuitDialog() {
        if (actionDialog == null) {
            MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this).
                    setPositiveText(getString(R.string.yes)).
                    setNegativeText(getString(R.string.no));
            actionDialog = builder.create();
        }

        // Creator path, in order: deleteTask, then deleteGroup on the task's group, then clearing
        // the group's local messages and cache, then going back to the screen it came from.
        if (viewType == MissionRole.CREATOR) {
                actionDialog.setMessage(getString(R.string.sure_to_delete_mission));
                actionDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress indicator appears as soon as the user confirms, before the
                        // delete request goes out.
                        showProgress(R.string.deleting_now);
                        // 删除任务, 删除聊天内容和缓存, 删除组
                        TaskService.deleteTask(taskId, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                if (info.error) {
                                    onRefresh();
                                    new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                                } else {
                                    // A stub group holding only the task's groupId and the
                                    // JOB_RELATED type is enough for deleteGroup here.
                                    Group group = new Group();
                                    group.serverId = taskVo.groupId;
                                    group.type = GroupType.JOB_RELATED;
                                    try {
                                        new GroupService2().deleteGroup(group, new Callback() {
                                            @Override
                                            public <T> void deliver(CallbackInfo<T> info) {
                                                if (isFinishing() || isActivityDestroyed()) {
                                                    return;
                                                }
                                                int res = 0;
                                                // 群组不存在，仍然继续后续的处理。
                                                if (info.error && info.errorCode != ErrorCodes.GROUP_NOT_EXIST) {
                                                    onRefresh();
                                                    new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                                                } else {
                                                    // The result is 1 on success (the group's id is
                                                    // delivered), otherwise the error code. 1 or
                                                    // GROUP_NOT_EXIST starts the local cleanup.
                                                    res = info.error ? info.errorCode : 1;
                                                    if (res == 1 || res == ErrorCodes.GROUP_NOT_EXIST) {
                                                        // Local messages are deleted by the group id alone,
                                                        // and an SQLException is only logged before the
                                                        // cache is cleared.
                                                        Set<Long> serverIds = new HashSet<>();
                                                        serverIds.add(taskVo.groupId);
                                                        try {
                                                            new GroupChatMessageDaoImpl().deleteByIds(serverIds);
                                                        } catch (SQLException e) {
                                                            e.printStackTrace();
                                                        }
                                                        new MessageCacheService().deleteGroupCache(group);
                                                        // isEmpty is true when no local group messages
                                                        // remain, including a null list; it is used below
                                                        // when returning to chat.
                                                        List<IMGroupChatMessage> list= new ImGroupMessageService().loadLocalGroupMessages();
                                                        final boolean isEmpty = !(list != null && list.size() > 0);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (isFinishing() || isActivityDestroyed()) {
                                                                    return;
                                                                }
                                                                onRefresh();
                                                                // The return screen depends on fromClass. The main
                                                                // and mine-release lists are reopened through
                                                                // MissionIntents; chat goes to the main screen at
                                                                // index 0 when no group messages remain, or else to
                                                                // the discussion list. Pending events and search are
                                                                // brought back with CLEAR_TOP and SINGLE_TOP; any
                                                                // other origin just finishes.
                                                                if (fromClass == MissionMainListActvity.class) {
                                                                    MissionIntents.startMissionMainList(MissionSettingActivity.this, taskVo, null);
                                                                } else if (fromClass == MissionMineReleaseListActvity.class) {
                                                                    MissionIntents.startMissionMineRelease(MissionSettingActivity.this, taskVo, null);
                                                                } else if (fromClass == MoaChatActivity.class) {
                                                                    // After its group is deleted, the task's chat cannot
                                                                    // be returned to, so a new destination is chosen.
                                                                    if (isEmpty) {
                                                                        new MainIntentManager().startAtIndex(MissionSettingActivity.this, 0, "from_im_activity");
                                                                    } else {
                                                                        Intent intents = new Intent(MissionSettingActivity.this, DiscussListActivity.class);
                                                                        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                        startActivity(intents);
                                                                    }
                                                                } else if (fromClass == UnTreatEventActivity.class) {
                                                                    Intent intents = new Intent(MissionSettingActivity.this, UnTreatEventActivity.class);
                                                                    intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                    startActivity(intents);//跳到未处理页面
                                                                } else if (fromClass == SearchMainActivity.class) {
                                                                    Intent intents = new Intent(MissionSettingActivity.this, SearchMainActivity.class);
                                                                    intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                    startActivity(intents);
                                                                }
                                                                finish();
                                                            }
                                                        });
                                                    } else {
                                                        onRefresh();
                                                        showCenterToastById(R.string.delete_err);
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Any exception thrown while starting deleteGroup shows a
                                        // fixed error code toast and leaves the screen open.
                                        onRefresh();
                                        new ErrorMessages().showErrorToast(MissionSettingActivity.this, 11);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
        } else {
                // For roles other than CREATOR, the current user's own server id is removed from
                // the task through deleteSubTask.
                actionDialog.setMessage(getString(R.string.mission_quit_alert));
                actionDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the delete path, this progress call takes the message text
                        // itself.
                        showProgressMessage(getString(R.string.mission_quiting));
                        long myId = ApplicationUtils.getServerId();
                        TaskService.deleteSubTask(taskId, myId, new Callback() {
                            @Override
                            public <T> void deliver(final CallbackInfo<T> info) {
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                onRefresh();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info.error) {
                                            new ErrorMessages().showErrorToast(MissionSettingActivity.this, info.errorCode);
                                        } else {
                                            // On success, the current contact and the loaded task
                                            // group are passed to addContactToGroup with the
                                            // result ignored. A task with only a groupId and no
                                            // loaded group skips this.
                                            if (contactGroupHandler == null) {
                                                contactGroupHandler = new AddMembersTask();
                                            }
                                            // An SQLException from reading the current contact or
                                            // updating the group is only logged, and navigation
                                            // goes on.
                                            if (taskVo.group != null) {
                                                final Contact newMember;
                                                try {
                                                    newMember = ApplicationUtils.getCurrentContact();
                                                    contactGroupHandler.addContactToGroup(newMember, taskVo.group, new Callback() {
                                                        @Override
                                                        public <T> void deliver(CallbackInfo<T> infor) {
                                                        }
                                                    });
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Same navigation as the delete path, except that
                                            // mine-release is not listed and chat returns to the
                                            // existing chat screen.
                                            if (fromClass == MissionMainListActvity.class) {
                                                MissionIntents.startMissionMainList(MissionSettingActivity.this, taskVo, null);
                                            } else if (fromClass == MoaChatActivity.class) {
                                                Intent intents = new Intent(MissionSettingActivity.this, MoaChatActivity.class);
                                                intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intents);
                                            } else if (fromClass == UnTreatEventActivity.class) {
                                                Intent intents = new Intent(MissionSettingActivity.this, UnTreatEventActivity.class);
                                                intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intents);//跳到未处理页面
                                            }  else if (fromClass == SearchMainActivity.class) {
                                                Intent intents = new Intent(MissionSettingActivity.this, SearchMainActivity.class);
                                                intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intents);
                                            }
                                            finish();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
        }
        actionDialog.show();
    }

    /**
     * Only RESULT_OK results are handled: 1001 for the principal picker, 1002 for the details
     * editor and 1003 for the priority picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    onPrincipalResult(data);
                    break;
                case 1002:
                    onDetailsResult(data);
                    break;
                case 1003:
                    onPriorityResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Edited details replace the form and taskVo only when present. The picture attachments are
     * always overwritten, so a missing extra clears them to null.
     */
    private void onDetailsResult(Intent data) {
        if (data != null) {
            String details = data.getStringExtra("extra_details_after_edited");
            ArrayList pictureAttachments = data.getParcelableArrayListExtra("extra_pictures_after_edited");
            // A null details string keeps the old content while still updating pictures.
            if (details != null) {
                detailsForm.setValue(details);
                taskVo.taskContent = details;
            }
            // Set outside the details check, so pictures are replaced even when details are null.
            taskVo.pictureAttachments = pictureAttachments;
        }
    }

    /**
     * The server change was already made by PrincipalPicker; this reorders contacts locally. The
     * old principal leaves index 0, the chosen contact is taken from any other position and put at
     * 0, and the old principal goes to the end when different. For example, [P,A,B] with B chosen
     * gives [B,A,P], and choosing P leaves [P,A,B].
     */
    private void onPrincipalResult(Intent data) {
        if (data != null) {
            Contact person = data.getParcelableExtra("extra_contact_selected");
            principalServerId = person.serverId;
            // Read before any removal, because index 0 is about to be replaced.
            Contact prePrincipal = contacts.get(0);
            contacts.remove(0);
            // contains and remove use Contact.equals, so the chosen contact is found even when it
            // is a different object.
            if (contacts.contains(person)) {
                contacts.remove(person);
            }
            contacts.add(0, person);
            // Re-adding only when the ids differ keeps the old principal from appearing twice when
            // it was chosen again.
            if (prePrincipal.serverId != person.serverId) {
                contacts.add(prePrincipal);
            }
            // The role is recomputed first, because updateLongClickDelete and
            // refreshPrincipalVisibility both read viewType.
            downgradeViewType();
            updateLongClickDelete();
            memberLayout.refresh();
            refreshPrincipalVisibility();
            pushTaskContacts();
        }
    }

    /**
     * Long-press deletion is allowed for every role except MEMBER.
     */
    private void updateLongClickDelete() {
        memberLayout.setLongClickDelete(viewType != MissionRole.MEMBER);
    }

    /**
     * Only a PRINCIPAL can be downgraded. It becomes MEMBER when the own server id is positive,
     * the list is not empty, and index 0 is someone else. A CREATOR is never changed here.
     */
    private void downgradeViewType() {
        if (viewType == MissionRole.PRINCIPAL && ApplicationUtils.getServerId() > 0 && contacts.size() > 0) {
            if (contacts.get(0).serverId != ApplicationUtils.getServerId()) {
                viewType = MissionRole.MEMBER;
            }
        }
    }

    /**
     * Serializable so it can go along with the picker launch; PrincipalPicker compares
     * principalServerId with the picked contact and uses taskId for the request.
     */
    public static class PrincipalArgs implements Serializable {
        public long taskId;
        public long principalServerId;

        public PrincipalArgs(long taskId, long principalServerId) {
            this.taskId = taskId;
            this.principalServerId = principalServerId;
        }
    }

    /**
     * Lists the current contacts and hands PrincipalPicker to the picker screen, which makes the
     * server change there. The picked contact comes back under request code 1001.
     */
    private void openPrincipalPicker() {
        MiscIntents.startListContactsWithAction(this, contacts,
                getString(R.string.mission_select_person_responsible),
                new PrincipalPicker(),
                new PrincipalArgs(taskId, principalServerId), 1001);
    }

    /**
     * 对应[选负责人]页面。
     */
    public static class PrincipalPicker implements ListContactsWithActionActivity.ContactAction {
        /**
         * Runs inside the picker activity. Picking the current principal finishes at once with the
         * contact as extra_contact_selected and no request. Any other pick is sent with
         * addTaskMember and TYPE_NONE, and only on success does the picker finish with that
         * contact for onPrincipalResult. On error the picker stays open and shows the code.
         */
        @Override
        public void perform(final BaseFragmentActivity activity, List<Contact> contacts, final Contact contact, Serializable extra) {
            final PrincipalArgs args = (PrincipalArgs) extra;
            if (args.principalServerId == contact.serverId) {
                Intent data = new Intent();
                data.putExtra("extra_contact_selected", contact);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else {
                activity.showProgress(R.string.mission_changing_principal_now);
                // TYPE_NONE is used here rather than TYPE_ADD or TYPE_DEL.
                TaskService.addTaskMember(args.taskId, contact, ChangeType.TYPE_NONE, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The picker may have closed before the reply; then nothing is done.
                        if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                            return;
                        }
                        activity.onRefresh();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(activity, info.errorCode);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent data = new Intent();
                                    data.putExtra("extra_contact_selected", contact);
                                    activity.setResult(RESULT_OK, data);
                                    activity.finish();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

}
