/*
 * Mission creation screen built on the picture-capable create form. It can prefill members from a
 * group id or a single contact id passed in the intent, loading them in a background task and
 * merging them into selectedContacts. A snapshot of that prefilled list is used to decide whether
 * cancelling should ask for confirmation. submit uploads the built task through TaskService; on
 * success it broadcasts a change if the current user is involved, routes to a return screen or to
 * the task details, and finishes.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MissionCreateActivity extends MissionWithPicCreateActivity {

    /**
     * Snapshot of selectedContacts right after a prefill load; hasSelectedMembers compares against
     * it.
     */
    private List<Contact> originalContacts;

    /**
     * fromClass and returnToClass come from the launching intent and decide where submit navigates
     * after creation.
     */
    private Class fromClass;
    private Class returnToClass;

    private BackgroundTask<Long, Void, List<Contact>> groupLoadTask;
    private BackgroundTask<Long, Void, Contact> contactLoadTask;

    private MoaAlertDialog cancelDialog;

    private long groupSid;
    private long contactSid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInitialMembers();
    }

    private void loadInitialMembers() {
        Intent intent = getIntent();
        if (intent != null) {
            // A group id takes precedence: the contact id is loaded only when no positive group id
            // is given.
            fromClass = (Class) intent.getSerializableExtra("extra_from_what");
            returnToClass = (Class) intent.getSerializableExtra("extra_return_to");
            groupSid = intent.getLongExtra("extra_group_sid", 0);
            contactSid = intent.getLongExtra("extra_contact_sid", 0);

            if (groupSid > 0) {
                groupLoadTask = new BackgroundTask<Long, Void, List<Contact>>() {
                    List<Contact> loadedContacts;

                    @Override
                    protected List<Contact> doInBackground(Long... params) {
                        long groupSid = params[0];
                        AddMembersTask imt = new AddMembersTask();
                        // loadedContacts is read right after loadMembers returns, so only a result
                        // delivered during that call reaches onPostExecute.
                        imt.loadMembers(groupSid, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (!info.error) {
                                    List<Contact> contact = (List<Contact>) info.dataList;
                                    if (contact != null) {
                                        loadedContacts = new ArrayList<Contact>();
                                        loadedContacts.addAll(contact);
                                    }
                                }
                            }
                        });

                        // The current user is stripped from the group, matched by serverId, so the
                        // creator is not added as a member.
                        removeCurrentContact(loadedContacts);
                        return loadedContacts;
                    }

                    @Override
                    protected void onPostExecute(List<Contact> c) {
                        super.onPostExecute(c);
                        if (c != null) {
                            for (Contact contact : c) {
                                // Merges without duplicates, keeping members the user already
                                // picked ahead of the loaded ones.
                                if (!selectedContacts.contains(contact)) {
                                    selectedContacts.add(contact);
                                }
                            }

                            originalContacts = new ArrayList<Contact>(selectedContacts);

                            memberLayout.refresh();
                        }
                    }

                    private void removeCurrentContact(List<Contact> loadedContacts) {
                        if (loadedContacts != null) {
                            Contact contact = ApplicationUtils.getCurrentContact();
                            if (contact != null) {
                                ListIterator<Contact> iterator = loadedContacts.listIterator();
                                while (iterator.hasNext()) {
                                    Contact next = iterator.next();
                                    if (next.serverId == contact.serverId) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                };

                groupLoadTask.execute(groupSid);
            } else if (contactSid > 0) {
                contactLoadTask = new BackgroundTask<Long, Void, Contact>() {

                    @Override
                    protected Contact doInBackground(Long... params) {
                        long contactSid = params[0];
                        // Looks up a single contact by its server id.
                        return ContactService.getContactReturnCallback(contactSid).contact;
                    }

                    @Override
                    protected void onPostExecute(Contact c) {
                        super.onPostExecute(c);
                        if (c != null) {
                            if (!selectedContacts.contains(c)) {
                                selectedContacts.add(c);

                                memberLayout.refresh();
                            }

                            // Snapshot is taken even when the contact was already present, so an
                            // unchanged list counts as no member input.
                            originalContacts = new ArrayList<Contact>(selectedContacts);
                        }
                    }
                };

                contactLoadTask.execute(contactSid);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        View rootView = findViewById(R.id.ll_root);
        // Gives focus to the root container when the screen opens.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
    }

    @Override
    public void finish() {
        // Stops pending member loads when the screen closes, so no load is left running for a
        // closed screen.
        if (groupLoadTask != null) {
            groupLoadTask.cancel(true);
        }
        if (contactLoadTask != null) {
            contactLoadTask.cancel(true);
        }
        super.finish();
    }

    @Override
    protected int getTitleRes() {
        return R.string.mission_create_mission;
    }

    @Override
    protected boolean shouldFinishOnCancel() {
        boolean shouldFinish;
        // Finishes immediately only when nothing was entered: no pictures, no deadline, no member
        // change and no details. Otherwise it returns false and shows a yes/no dialog, built once;
        // choosing yes calls finish directly.
        if (!hasPictures() && !hasDeadline() && !hasSelectedMembers() && !hasDetails()) {
            shouldFinish = true;
        } else {
            shouldFinish = false;
            if (cancelDialog == null) {
                cancelDialog = new MoaAlertDialog.Builder(this)
                        .setMessage(getString(R.string.is_cancel_create))
                        .setPositiveText(getString(R.string.yes))
                        .setNegativeText(getString(R.string.no))
                        .setPositiveListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).create();
            }
            cancelDialog.show();
        }
        return shouldFinish;
    }

    @Override
    protected boolean hasSelectedMembers() {
        // With a prefill id, members count as entered only if the list differs from the snapshot.
        // For example, a loaded group [B, C] left unchanged gives no prompt. Before the load
        // completes the snapshot is null, so the comparison is unequal and this returns true.
        return groupSid > 0 || contactSid > 0 ? !selectedContacts.equals(originalContacts) : super.hasSelectedMembers();
    }

    @Override
    protected void submit() {
        Task task = buildTask();

        showProgress(R.string.mission_submit);
        TaskService.uploadPictures(task, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The result is dropped if the screen is already closing or destroyed.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                onRefresh();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (info.error) {
                            new ErrorMessages()
                                    .showErrorToast(MissionCreateActivity.this, info.errorCode);
                        } else {
                            if (info.data != null) {
                                Task createdTask = (Task) info.data;

                                // Other screens are told about the new task only when the current
                                // user's server id is among its people.
                                if (TaskService.containsMember(createdTask, ApplicationUtils.getServerId())) {
                                    Intent intent = new Intent();
                                    intent.setAction(BroadcastActions.UNFINISH_TASK_CHANGE);
                                    intent.putExtra(BroadcastActions.EXTRA_TASK_SID, createdTask.serverId);
                                    sendBroadcast(intent);
                                }

                                // Three exits: when returnToClass equals fromClass, the id is
                                // returned as an activity result; when they differ, returnToClass
                                // is brought to the top, clearing the activities above it; when
                                // returnToClass is null, the task details screen is opened.
                                if (returnToClass != null) {
                                    if (returnToClass == fromClass) {
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_task_sid_just_created",
                                                createdTask.serverId);
                                        setResult(RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(MissionCreateActivity.this, returnToClass);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("extra_task_sid_just_created",
                                                createdTask.serverId);
                                        startActivity(intent);
                                    }
                                } else {
                                    AppRouter.MissionIntents.startMissionDetailsDefault(MissionCreateActivity.this, createdTask.serverId,
                                            MissionCreateActivity.class, fromClass);
                                }

                                finish();
                            } else {
                                // No task came back, so the screen stays open for the user to
                                // retry.
                                showCenterToastById(R.string.mission_fail_to_create);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onFinishLeave() {
        ActivityUtils.onActivityFinish(this);
    }

}
