/*
 * Edits an existing sub-task, sending each change to the server through TaskService and handing
 * the edited TaskVo back to the caller. readIntentExtras loads the TaskVo and copies its parent
 * id, deadline, first head person and priority into the base-class fields, then initFromTask saves
 * baselines. Priority and deadline changes are sent at once, each as its own single-section
 * update. Principal and detail changes are held locally until submit diffs them against the
 * baselines. The details editor and the principal picker return through onActivityResult under
 * request codes 1345 and 1001.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 任务编辑页面
 */
public class MissionSubEditActivity extends MissionSubBaseCreateActivity {
    /**
     * TaskVo received in the intent. It is updated in place after each accepted change, so
     * handleCancel and confirmDelete return its current state.
     */
    protected TaskVo task;

    protected TextImageNormalForm detailsForm;
    protected IsolatedFormButton deleteButton;

    /**
     * Baselines captured once by initFromTask; submit compares the current principal, details and
     * deadline against them to choose which sections to send.
     */
    private Contact originalPrincipal;
    private String originalDetails;
    private long originalDeadline;

    /**
     * Built on first use in confirmDelete and reused afterwards.
     */
    private MoaAlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Hides the default left button and puts an ImageButton with the new_back_btn image in the
        // left title slot.
        titleBar.setLeftButtonStyle(0);
        ImageButton back = new ImageButton(this);
        back.setImageResource(R.drawable.new_back_btn);
        titleBar.replaceItem(R.id.view_title_left, back, null);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        // A missing TaskVo shows a toast and finishes the screen, and none of the fields below are
        // set.
        task = getIntent().getParcelableExtra("extra_task_vo");
        if (task == null) {
            showCenterToastById(R.string.mission_not_exist);
            finish();
        } else {
            parentServerId = task.parentServerId;
            deadlineMillis = task.deadTime;
            // Only the first head person becomes the principal; a null or empty list leaves
            // selectedContact null.
            selectedContact = (task.headPersons == null || task.headPersons.size() <= 0) ? null
                    : SimpleContact.SimpleContactConverter.toContact(task.headPersons.get(0));
            priority = task.priority;
            // Must run after selectedContact and the other fields are set, because initFromTask
            // snapshots them as the baselines for submit.
            initFromTask();
        }

    }

    /**
     * 优先级changed
     */
    @Override
    protected void onPriorityChanged() {
        // Sends an update carrying only the PRIORITY section and the new value.
        if (task != null) {
            final Task update = new Task();
            update.serverId = task.serverId;
            update.ctrl = Task.TaskSection.PRIORITY.name();
            update.priority = priority;

            showProgress(R.string.mission_modifying);
            TaskService.uploadPictureIds(update, new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may arrive after the screen has closed, so UI work is
                            // skipped then.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            // Called on both success and failure, before the result is checked.
                            onRefresh();

                            if (info.error) {
                                new ErrorMessages().showErrorToast(MissionSubEditActivity.this, info.errorCode);
                            } else {
                                // The local copy takes the new priority only after the server
                                // accepts it.
                                task.priority = priority;
                            }
                        }
                    });
                }

            });

        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.mission_edit_sub_mission;
    }

    @Override
    protected boolean shouldFinishOnCancel() {
        return true;
    }

    @Override
    protected void handleCancel() {
        // Returns the TaskVo with RESULT_OK so the caller picks up changes already saved by
        // onPriorityChanged, setDeadline or the details editor.
        Intent intent = new Intent();
        intent.putExtra("extra_taskvo_just_edited", task);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected Task buildTask() {
        // Replaces the head-person list with a single entry built from selectedContact, or null
        // when no principal is chosen.
        Task task = super.buildTask();
        if (selectedContact != null) {
            task.headPersons = new ArrayList<SimpleContact>();
            task.headPersons.add(new SimpleContact(selectedContact));
        } else {
            task.headPersons = null;
        }
        return task;
    }

    @Override
    protected void openPrincipalPicker() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // Contacts marked deleted (IsDelete.YES) are left out of the list passed to the picker.
        for (Contact contact : selectedContacts) {
            if (contact.isDelete != IsDelete.YES) {
                contacts.add(contact);
            }
        }

        // The current principal's serverId, or 0L when none is chosen, goes to the picker args;
        // request code 1001 is routed to applyContactResult.
        AppRouter.MiscIntents.startListContactsWithAction(this, contacts,
                getString(R.string.mission_select_sub_mission_principal),
                new MissionSettingActivity.PrincipalPicker(), new MissionSettingActivity.PrincipalArgs(task.serverId,
                        selectedContact != null ? selectedContact.serverId : 0L), 1001);
    }

    /**
     * 设置截止时间
     */
    @Override
    protected void setDeadline(final long deadline) {
        // Sends only the DEADLINE section immediately, unlike the principal and details, which
        // wait for submit.
        final Task update = new Task();
        update.serverId = task.serverId;
        update.ctrl = Task.TaskSection.DEADLINE.name();
        update.deadTime = deadline;

        showProgress(R.string.mission_modifying);
        TaskService.uploadPictureIds(update, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        onRefresh();

                        if (info.error) {
                            new ErrorMessages().showErrorToast(MissionSubEditActivity.this, info.errorCode);
                        } else {
                            // The base-class deadline and the local TaskVo change only after the
                            // server accepts the new deadline; on failure both keep the old value.
                            MissionSubEditActivity.super.setDeadline(deadline);
                            task.deadTime = deadline;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void submit() {
        // Each changed section appends its name and a space, so a new deadline plus a new
        // principal gives "DEADLINE HEAD ".
        StringBuilder ctrl = new StringBuilder();
        // Acts as a flag for whether any section changed; 0 means nothing to send.
        int deleteOldRecord = 0;
        if (isDeadlineChanged()) {
            deleteOldRecord |= 1;
            ctrl.append(Task.TaskSection.DEADLINE.name() + " ");
        }

        if (isPrincipalChanged()) {
            deleteOldRecord |= 1;
            ctrl.append(Task.TaskSection.HEAD.name() + " ");
        }

        if (isDetailsChanged()) {
            deleteOldRecord |= 1;
            ctrl.append(Task.TaskSection.CONTENT.name() + " ");
        }

        // When nothing differs from the baselines, the screen closes with no request and no result
        // set.
        if (deleteOldRecord == 0) {
            finish();
            return;
        }

        // buildTask supplies the form values; the server id and the list of changed sections are
        // set on top.
        final Task update = buildTask();
        update.serverId = task.serverId;
        update.ctrl = ctrl.toString();

        showProgress(R.string.mission_modifying);
        TaskService.uploadPictureIds(update, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                onRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.error) {
                            new ErrorMessages().showErrorToast(MissionSubEditActivity.this, info.errorCode);
                        } else {
                            // The new TaskVo is built from the sent Task, so created time, finish
                            // id and time, local id and status are copied over from the old
                            // TaskVo.
                            TaskVo newVo = TaskVo.TaskVoFactory.fromTask(update);
                            newVo.createdTime = task.createdTime;
                            newVo.finishId = task.finishId;
                            newVo.finishTime = task.finishTime;
                            newVo.localId = task.localId;
                            newVo.taskStatue = task.taskStatue;
                            Intent intent = new Intent();
                            intent.putExtra("extra_taskvo_just_edited", newVo);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        return false;
    }

    @Override
    protected void refreshPrincipal() {
        // Shows the first selected contact's name unless it is marked deleted; otherwise the form
        // is reset.
        if (selectedContacts != null && selectedContacts.size() > 0 && selectedContacts.get(0).isDelete != IsDelete.YES) {
            principalForm.setValue(selectedContacts.get(0).getName());
        } else {
            principalForm.resetLayout();
        }

        // The principal row is made visible, and its top divider indent turned off, only if it is
        // not already visible.
        if (principalForm.getVisibility() != View.VISIBLE) {
            principalForm.setVisibility(View.VISIBLE);
            principalForm.setTopDividerIndent(false);
        }
    };

    @Override
    protected void refreshPrincipalsView() {

    };

    @Override
    protected void bindMemberLayout() {
        super.bindMemberLayout();
        deleteButton = (IsolatedFormButton) findViewById(R.id.ifb_delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);

        // The inline content block is hidden; details are shown in the tinf_to_edit row instead,
        // and tapping it opens the separate details editor.
        findViewById(R.id.ll_content).setVisibility(View.GONE);

        detailsForm = (TextImageNormalForm) findViewById(R.id.tinf_to_edit);
        detailsForm.setVisibility(View.VISIBLE);
        detailsForm.setOnClickListener(this);

        // Runs after the views above are bound; populateForm does nothing when no task was loaded.
        populateForm();
    }

    protected void openDetailsEditor() {
        // Request code 1345 is routed to applyDetailsResult.
        AppRouter.MissionIntents.startMissionSubEditDetails(this, task, 1345);
    }

    @Override
    protected void setDetailsText(String text) {
        // A null text leaves the shown value unchanged.
        if (text != null) {
            detailsForm.setValue(text);
        }
    };

    protected void applyDetailsResult(Intent data) {
        // Takes the text and pictures returned by the details editor under request 1345.
        String details = data.getStringExtra("extra_details_after_edited");

        setDetailsText(details);
        // Stored even when null, while setDetailsText ignores a null text.
        task.taskContent = details;

        ArrayList<ImPictureOrFile> pictures = data.getParcelableArrayListExtra("extra_pictures_after_edited");
        // When the editor returns no picture list, this sets the task's pictures to null.
        task.pictureAttachments = pictures;
    }

    protected void applyContactResult(Intent data) {
        Contact contact = data.getParcelableExtra("extra_contact_selected");
        // A null contact leaves everything unchanged.
        if (contact != null) {
            if (task.headPersons == null) {
                task.headPersons = new ArrayList<SimpleContact>();
            }
            SimpleContact headPerson = new SimpleContact(contact);
            // The head-person list is replaced, never extended, so the task keeps exactly one
            // principal.
            task.headPersons.clear();
            task.headPersons.add(headPerson);
            principalForm.setValue(headPerson.name);
            selectedContact = contact;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for 1001 and 1345 are handled here; any other result goes to the
        // base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    applyContactResult(data);
                    break;
                case 1345:
                    applyDetailsResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ifb_delete:
                confirmDelete();
                break;
            case R.id.tinf_to_edit:
                openDetailsEditor();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void initFromTask() {
        originalPrincipal = selectedContact;
        // Null content is stored as "", and the stored text is trimmed, so isDetailsChanged treats
        // null and empty content as equal.
        originalDetails = (task.taskContent == null ? "" : task.taskContent.trim());
        originalDeadline = task.deadTime;
    }

    protected void populateForm() {
        if (task != null) {
            detailsForm.setValue(task.taskContent);

            // A principal marked deleted is not shown.
            if (originalPrincipal != null && originalPrincipal.isDelete != IsDelete.YES) {
                principalForm.setValue(originalPrincipal.name);
            }

            // A deadline of 0 or below leaves the deadline form unset; otherwise it is formatted
            // as yyyy-MM-dd in TimeUtils.getTimeZone().
            if (task.deadTime > 0) {
                deadlineForm
                        .setValue(TimeUtils.formatTime(task.deadTime, "yyyy-MM-dd", TimeUtils.getTimeZone()));
            }
        }
    }

    protected boolean isDetailsChanged() {
        // Compares the trimmed editor text with the trimmed baseline, so edits that only add
        // leading or trailing spaces do not count as changes.
        return !detailsEdit.getText().toString().trim().equals(originalDetails);
    }

    protected boolean isPrincipalChanged() {
        // Principals are compared by serverId. For example, no baseline and a chosen contact gives
        // true, and two contacts with the same serverId give false.
        return (originalPrincipal == null && selectedContact != null)
                || (originalPrincipal != null && (selectedContact == null || originalPrincipal.serverId != selectedContact.serverId));
    }

    protected boolean isDeadlineChanged() {
        // Compares the base-class deadline with the value captured in initFromTask.
        return deadlineMillis != originalDeadline;
    }

    private void confirmDelete() {
        if (deleteDialog == null) {
            MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
            // Builds a two-button dialog with yes and no labels.
            deleteDialog = builder.setPositiveText(getString(R.string.yes))
                    .setNegativeText(getString(R.string.no)).create();
        }
        deleteDialog.setMessage(getString(R.string.mission_delete_sub_mission_alert));
        // The positive listener is set again on every call, so the reused dialog always deletes
        // the current task.
        deleteDialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress(R.string.deleting_now);
                TaskService.deleteTask(task.serverId, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        // A result that arrives after the screen has closed is dropped before any
                        // UI work.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        onRefresh();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (info.error) {
                                    new ErrorMessages().showErrorToast(MissionSubEditActivity.this, info.errorCode);
                                } else {

                                    Intent intent = new Intent();
                                    intent.putExtra("extra_taskvo_just_edited", task);
                                    // The caller receives the old TaskVo plus
                                    // extra_task_deleted=true, which marks the returned task as
                                    // deleted.
                                    intent.putExtra("extra_task_deleted", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });

                    }
                });
            }
        });
        deleteDialog.show();
    }
}
