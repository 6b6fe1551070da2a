/*
 * Edits one existing schedule, named by a server id in the launching intent. initValidators starts
 * a background load of that schedule from the local database. When it arrives, the screen decides
 * between the old and new repeat form, adds the repeat fragment, fills the text, time and repeat
 * fields, and then loads the customer and the participant contacts. The filled values are kept as
 * baselines. Cancel and submit compare the form against them to decide whether to ask before
 * leaving or to send an update through ScheduleSyncHelper. A separate button asks to confirm and
 * then deletes the schedule on the server.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.fragment.NewRepeatFragment;
import com.garsadex.pocket.schedule.fragment.OldRepeatFragment;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.remote.ScheduleSyncHelper;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class CustmScheduleEditActivity extends CustmScheduleBaseEditActivity {
    /**
     * Server id read from "extra_schedule_sid"; it is 0 when the extra is absent, and isDataReady
     * then rejects the screen.
     */
    private long scheduleSid;

    private Schedule schedule;
    private String originalText = "";
    /**
     * Set only after a non-null schedule has loaded, so refreshView never fills the form from a
     * null schedule.
     */
    private boolean scheduleLoaded;
    private MoaAlertDialog giveUpDialog;

    /**
     * Both task references are kept so that finish can cancel whichever loads were started.
     */
    private BackgroundTask<Long, Void, Schedule> loadScheduleTask;
    private BackgroundTask<List<Long>, Void, List<Contact>> loadContactsTask;
    /**
     * Set only when the loaded schedule has relateModule 2 and never reset here; it decides which
     * repeat fragment class repeatFragment is cast to.
     */
    private boolean custmRelated = false;

    @Override
    protected boolean usesOldRepeatForm() {
        return this.custmRelated;
    }

    @Override
    public void finish() {
        if (loadScheduleTask != null) {
            loadScheduleTask.cancel(true);
        }
        if (loadContactsTask != null) {
            loadContactsTask.cancel(true);
        }
        super.finish();
    }

    @Override
    protected Intent readIntentExtras(Intent i) {
        super.readIntentExtras(i);
        scheduleSid = i.getLongExtra("extra_schedule_sid", 0);
        return i;
    }

    @Override
    protected boolean isDataReady() {
        if (super.isDataReady()) {
            if (scheduleSid <= 0) {
                setErrorMessageResId(R.string.schedule_not_visible_or_exist);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        buttonContainer.setVisibility(View.VISIBLE);

        View rootView = findViewById(R.id.ll_root);
        // Making the root focusable and requesting focus lets the root view hold the initial
        // focus, not an input field.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
    }

    @Override
    protected void initValidators() {
        super.initValidators();
        // The schedule load starts only for a positive id, the same condition isDataReady
        // enforced.
        if (scheduleSid > 0) {
            buildContentAttachment();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_schedule;
    }

    private void initMemberLayout() {

        // Despite its name, this shows a confirmation to delete the current schedule. On yes it
        // sends a one-element id list to ScheduleSyncHelper.deleteSchedules. The callback result
        // is handled on the UI thread: an error shows a toast for its code, and success closes the
        // screen.
        new MoaAlertDialog.Builder(this).setMessage(getString(R.string.delete_schedule_prompt))
            .setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgress(R.string.deleting_now);
                    List<Long> l = new ArrayList<Long>();
                    l.add(scheduleSid);
                    ScheduleSyncHelper syncHelper = new ScheduleSyncHelper();
                    syncHelper.deleteSchedules(l, new Callback() {

                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The delete result can arrive after the user has left, so a
                                    // finishing or destroyed activity ignores it.
                                    if (isFinishing() || isActivityDestroyed()) {
                                        return;
                                    }
                                    onRefresh();
                                    if (info.error) {
                                        new ErrorMessages().showErrorToast(
                                            CustmScheduleEditActivity.this, info.errorCode);
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }
                    });

                }
            }).show();
    }

    protected boolean isContentChanged() {
        // Compares the trimmed text with the baseline set when the form was filled. Before a load
        // the baseline is "", so an empty field counts as unchanged.
        return !contentEditText.getTextTrim().equals(originalText);
    }

    @Override
    protected void onCustomerMissing() {
        showAlertDialog(R.string.customer_not_visible_or_not_exist, false);
    }

    private void markCustmRelated(Schedule s) {
        // Any other relateModule value leaves the flag as it was, so the new repeat form is used.
        if (s.relateModule == 2) {
            custmRelated = true;
        }
    }

    private void buildContentAttachment() {
        if (scheduleSid > 0) {
            loadScheduleTask = new BackgroundTask<Long, Void, Schedule>() {

                @Override
                protected Schedule doInBackground(Long... ids) {
                    Schedule schedule = null;
                    try {
                        schedule = new ScheduleDaoImpl().findByServerId(ids[0]);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return schedule;
                }

                @Override
                protected void onPostExecute(Schedule result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        showAlertDialog(R.string.load_schedule_failed, true);
                    } else {
                        // markCustmRelated must run before addRepeatFragment, since usesOldRepeatForm
                        // depends on custmRelated.
                        markCustmRelated(result);
                        addRepeatFragment();
                        schedule = result;
                        // A non-positive related customer id goes to onCustomerMissing, which
                        // shows an alert; otherwise the customer is loaded.
                        custmServerId = result.relateServerId;
                        scheduleLoaded = true;
                        // If the fragment's view does not exist yet, filling waits for a later
                        // refreshView, which checks scheduleLoaded.
                        if (repeatFragment.isViewCreated()) {
                            fillScheduleView(result);
                        }

                        if (custmServerId <= 0) {
                            onCustomerMissing();
                        } else {
                            loadCustomer();
                        }
                    }
                }
            };
            loadScheduleTask.execute(scheduleSid);
        }
    }

    private void removeTypedAttachments(List<Long> sids) {
        // Loads the participant contacts off the UI thread. The ids are deduplicated through a
        // HashSet, and the callback keeps only contacts not marked deleted. The task returns
        // whatever list the callback stored by the time loadContacts returns. If none was stored,
        // as on an error, the result is null and onPostExecute shows the staff-load failure.
        loadContactsTask = new BackgroundTask<List<Long>, Void, List<Contact>>() {
            List<Contact> contacts;

            @Override
            protected List<Contact> doInBackground(List<Long>... input) {
                HashSet<Long> sidSet = new HashSet<Long>(input[0]);
                Callback cb = new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (!info.error) {
                            contacts = new ArrayList<Contact>();
                            List<T> data = info.dataList;
                            if (data != null) {
                                for (T item : data) {
                                    Contact contact = (Contact) item;
                                    if (contact.isDelete != IsDelete.YES) {
                                        contacts.add(contact);
                                    }
                                }
                            }
                        }
                    }
                };
                ContactService.loadContacts(sidSet, cb);
                return contacts;
            }

            @Override
            protected void onPostExecute(List<Contact> result) {
                super.onPostExecute(result);
                if (result == null) {
                    showAlertDialog(R.string.load_schedule_staff_failed, false);
                } else {
                    // The loaded contacts are appended to the selection and also replace
                    // originalContacts, which keeps an unchanged copy of the loaded participants.
                    selectedContacts.addAll(result);
                    originalContacts.clear();
                    originalContacts.addAll(result);
                    memberLayout.refresh();
                }
            }
        };
        loadContactsTask.execute(sids);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        if (scheduleLoaded) {
            fillScheduleView(schedule);
        }
    }

    private void fillScheduleView(Schedule schedule) {
        String content = extractText(schedule);
        contentEditText.setTextValue(content);
        // Putting the selection at the text length places the cursor after the loaded content.
        contentEditText.setSelection(contentEditText.length());
        // Stored as the baseline that isContentChanged compares against to detect edited text.
        originalText = content;

        Calendar calendar = TimeUtils.getCalendar();
        // For example, a remindTime of 10:30:45.123 becomes 10:30:00.000 before it is shown and
        // backed up.
        calendar.setTimeInMillis(schedule.remindTime);
        // drop seconds and milliseconds
        TimeUtils.clearFields(calendar, new int[]{Calendar.SECOND, Calendar.MILLISECOND});

        updateScheduledTime(calendar);
        // The current time value is backed up in the time form as the starting value.
        scheduledTimeForm.setBackup(scheduledTimeForm.getExtra());

        // Repeat type 1 is shown as "never repeat" in the old form, and the end time is only
        // marked as set for other types.
        RepeatOption repeatOption = findRepeatOption(schedule.repeatType);
        if (usesOldRepeatForm()) {
            OldRepeatFragment f = (OldRepeatFragment) repeatFragment;
            f.setModeValue(repeatOption.type == 1 ? getString(R.string.never_repeat)
                                                  : repeatOption.label);
            f.getFrequencyList(repeatOption);
            f.setModeBackup(repeatOption);
            f.setEndTimeSet(repeatOption.type != 1);
        } else {
            NewRepeatFragment f = (NewRepeatFragment) repeatFragment;
            f.setRepeatType(RepeatTypeVo.findByCode(this, schedule.repeatType));
            // The new form marks an end time only when one is stored and the type is not 1. The
            // weekdays are copied into a fresh list before being handed to the fragment.
            if (schedule.repeatEndTime != 0 && schedule.repeatType != 1) {
                f.setEndTimeSet(true);
            }
            f.setFrequency(schedule.repeatFrequency);
            f.setDays(new ArrayList<Integer>(schedule.repeatWeekdays));
            f.refreshModeValue();
            f.openModeSelect();
        }

        if (repeatOption.type != 1 && usesOldRepeatForm()) {
            // The stored frequency is 1-based while the item index is 0-based: frequency 3 selects
            // item 2.
            int nth = schedule.repeatFrequency - 1;
            RepeatChoice r = ((OldRepeatFragment) repeatFragment).getFrequencyItem(repeatOption, nth);
            OldRepeatFragment f = (OldRepeatFragment) repeatFragment;
            f.setFreqValue(r.toString());
            f.setFreqExtra(r);
            f.setFreqBackup(r);
        }

        // An end time is shown only for repeating schedules that have one. The label is formatted
        // as yyyy-MM-dd in the app time zone, while the millisecond value keeps its hours and
        // minutes.
        if (repeatOption.type != 1 && schedule.repeatEndTime != 0) {
            Calendar endCal = TimeUtils.getCalendar();
            endCal.setTimeInMillis(schedule.repeatEndTime);
            TimeUtils.clearFields(endCal, new int[]{Calendar.SECOND, Calendar.MILLISECOND});
            long time = endCal.getTimeInMillis();

            repeatFragment.setEndTime(time, TimeUtils.formatTime(time, "yyyy-MM-dd", TimeUtils.getTimeZone()));
            if (usesOldRepeatForm()) {
                OldRepeatFragment f = (OldRepeatFragment) repeatFragment;
                f.setEndBackup(time);
            } else {
                ((NewRepeatFragment) repeatFragment).openFrequencySelect();
            }
        } else {
            // A missing end time, or a non-repeating schedule, clears the end time in either form.
            repeatFragment.setEndTime(null, null);
            if (!usesOldRepeatForm()) {
                ((NewRepeatFragment) repeatFragment).openFrequencySelect();
            }
        }

        // Participant contacts are loaded only when the schedule lists at least one id.
        if (schedule.participantIds != null && schedule.participantIds.size() > 0) {
            removeTypedAttachments(schedule.participantIds);
        }
    }

    private String extractText(Schedule schedule) {
        // Returns the text of the first text-type attachment whose info bytes read as "text" and
        // that has a value. The value is parsed as JSON into ImJsonParser.ImText. Attachments that
        // do not match, or that parse to null, are skipped. With no match, or no attachments at
        // all, the result is "". Bytes are turned into strings with the platform default charset.
        if (schedule.attachments != null && schedule.attachments.size() > 0) {
            for (Attachment attachment : schedule.attachments) {
                if (attachment.attachType == Attachment.ATTACH_TYPE_TEXT) {
                    if (attachment.attachInfo != null) {
                        String info = new String(attachment.attachInfo);
                        if ("text".equals(info) && attachment.attachValue != null) {
                            String value = new String(attachment.attachValue);
                            ImJsonParser.ImText im = new Gson().fromJson(value, ImJsonParser.ImText.class);
                            if (im != null) {
                                String text = im.getText();
                                return text != null ? text : "";
                            }
                        }
                    }
                }
            }
            return "";
        } else {
            return "";
        }
    }

    private void buildRepeatOptions() {
        // Built once, on the first cancel with changes, and reused afterwards. Choosing yes closes
        // the screen without saving.
        giveUpDialog = new MoaAlertDialog.Builder(this).setMessage(getString(R.string.confirm_to_giveup_modify))
            .setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }).create();
    }

    @Override
    protected void onCancel() {
        // Any difference from the loaded content, time, repeat settings or contacts asks before
        // discarding; otherwise the screen closes directly.
        if (isContentChanged() || isTimeChanged() || isRepeatChanged() || isContactsChanged()) {
            if (giveUpDialog == null) {
                buildRepeatOptions();
            }
            giveUpDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The R.id.btn button starts the delete confirmation; all other ids go to the base
            // class.
            case R.id.btn:
                initMemberLayout();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void submitSchedule() {
        // With nothing changed the screen just closes, and no update request is sent.
        if (!hasChanges()) {
            finish();
        } else {
            showProgress(R.string.submitting);

            // The request is built by fillSchedule from the loaded schedule. As with delete, an
            // error shows a toast and success finishes once the result is back on the UI thread.
            Schedule formSchedule = fillSchedule(schedule);
            final ScheduleSyncHelper syncHelper = new ScheduleSyncHelper();
            syncHelper.updateSchedule(formSchedule, new Callback() {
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
                                new ErrorMessages().showErrorToast(CustmScheduleEditActivity.this, info.errorCode);
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same four checks as onCancel.
     */
    protected boolean hasChanges() {
        return isContentChanged() || isTimeChanged() || isRepeatChanged() || isContactsChanged();
    }
}
