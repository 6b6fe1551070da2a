/*
 * A form screen for entering or editing one question and its expiry time, which hands its outcome
 * back to the caller through setResult. onCreate must read the intent extras before building the
 * views, because isBound chooses the delete-button text and the title bar's left item. It then
 * fills the form and attaches a TextChangeWatcher. Edits and expiry picks set the modified flag,
 * which the overridden finish checks to confirm discarding changes. submit and deleteQuestion call
 * super.finish to skip that prompt. A submit returns key_question and key_expire, while a delete
 * returns key_is_delete.
 */
package com.garsadex.pocket.notify.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

/**
 * 添加提问页面
 */
public class NotifyAddQuestionActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The number of days ahead the expiry picker allows, read once from a resource when the class
     * is loaded.
     */
    private static final int expireDaySpace = MoaApplication.getInstance2().getResources().getInteger(R.integer.notice_expire_date_space);

    private FormTips tipsView;
    private TextEditableForm questionForm;
    private TextImageNormalForm expireForm;
    private IsolatedFormButton deleteButton;

    private String[] weekNames;
    private long todayStart;
    private long todayEnd;
    private String dateFormat;
    private long expireTime;

    private boolean isBound; // 是否是绑定提问
    private String questionText;
    private TitleBar titleBar;

    /**
     * Set by the text watcher and by a confirmed expiry pick, and never reset. finish() reads it
     * to decide whether to ask before closing.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_add_question);
        readExtras();
        initViews();
        bindListeners();
        loadData();
    }

    private void readExtras() {
        Intent intent = getIntent();
        questionText = intent.getStringExtra("key_question");
        expireTime = intent.getLongExtra("key_expire", 0);
        // A missing or zero key_expire extra falls back to defaultExpireTime, so expireTime is
        // nonzero once readExtras has run.
        if (expireTime == 0) {
            expireTime = defaultExpireTime();
        }
        isBound = intent.getBooleanExtra("key_is_bind_question", false);
    }

    private void initViews() {
        questionForm = (TextEditableForm) findViewById(R.id.form_question);
        tipsView = (FormTips) findViewById(R.id.form_tips_question);
        expireForm = (TextImageNormalForm) findViewById(R.id.form_expire);
        deleteButton = (IsolatedFormButton) findViewById(R.id.form_btn_delete);

        questionForm.setName(R.string.notice_add_question_label);
        questionForm.setHint(R.string.notice_add_question_input_tip);
        questionForm.applyEditStyle();
        questionForm.showTopDivider(true);
        questionForm.showBottomDivider(true);

        tipsView.setTips(R.string.notice_add_question_tip);

        expireForm.setName(R.string.notice_add_vote_expire);
        expireForm.useSingleLine();
        expireForm.showTopDivider(true);
        expireForm.showBottomDivider(true);

        deleteButton.showTopDivider(true);
        deleteButton.showBottomDivider(true);

        if (isBound) {
            deleteButton.setText(R.string.notice_add_question_delete_all);
        } else {
            deleteButton.setText(R.string.delete);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        submit();
                        break;
                }
            }
        };

        // A bound question gets a back icon on the left, and an unbound one gets a cancel text.
        // Both use the same listener, which sends left to finish() and right to submit().
        if (isBound) {
            titleBar = TitleBar.create(this, this, this, this, R.string.notice_add_question_title, clickListener, ImageButton.class,
                    R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        } else {
            titleBar = TitleBar.create(this, this, this, this, R.string.notice_add_question_title, clickListener, TextView.class,
                    R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        }
    }

    private void bindListeners() {
        expireForm.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void loadData() {
        // An existing question is filled in, and locked if it is bound. A new, empty form only
        // gets the watcher.
        if (!TextUtils.isEmpty(questionText)) {
            fillQuestion();
            if (isBound) {
                lockEditing();
            }
        } else {
            questionForm.addTextChangedListener(new TextChangeWatcher());
        }
        showExpire();

    }

    private void lockEditing() {
        // Hiding the right title item removes the finish action, so a bound question cannot be
        // submitted from this screen.
        titleBar.hideRightItem(0);
        questionForm.setEnabled(false);
        questionForm.getEditText().setFocusable(false);
        expireForm.setEnabled(false);
    }

    private void showExpire() {
        expireForm.setValue(TimeUtils.formatTime(expireTime));
        // The expiry is stored as a boxed Long in the tag. submit reads it back from there, and it
        // is never null after showExpire.
        expireForm.setTag(expireTime);
    }

    private long defaultExpireTime() {
        return CalendarUtils.dayEnd(3).getTimeInMillis(); // 默认截止时间比当前时间多3天
    }

    private void fillQuestion() {
        questionForm.setValue(questionText);
        questionForm.setSelection(questionForm.getValue().length());
        // The watcher is attached after setValue, so filling in the existing text does not mark
        // the form as modified.
        questionForm.addTextChangedListener(new TextChangeWatcher());
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // When there are unsaved changes, "yes" closes through super.finish, which skips this
        // override, and "no" only dismisses the dialog.
        if (modified) {
            final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.TWO);
            dialog.setMessage(getString(R.string.notice_vote_question_quit_modify));
            dialog.setPositiveText(getString(R.string.yes));
            dialog.setNegativeText(getString(R.string.no));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyAddQuestionActivity.super.finish();
                    dialog.dismissDialog();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog();
        } else {
            super.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_expire:
                showExpirePicker();
                break;
            case R.id.form_btn_delete:
                deleteQuestion();
                break;
            default:
                break;
        }

    }

    private void showExpirePicker() {
        if (weekNames == null) {
            weekNames = getResources().getStringArray(R.array.sign_week_arrays);
        }
        // The selectable range runs from the start of today to the start of the day expireDaySpace
        // days ahead.
        Calendar start = CalendarUtils.dayStart(0);
        Calendar end = CalendarUtils.dayStart(expireDaySpace);
        Calendar current = null;

        // expireTime is set in readExtras before the picker can open, so this branch runs only if it
        // was later reset to 0.
        if (expireTime == 0) {
            current = CalendarUtils.dayOffset(0);
        } else {
            current = CalendarUtils.toCalendar(expireTime);
        }

        // The start and end of today are cached in fields so the formatter below can label today's
        // date column.
        todayStart = start.getTimeInMillis();
        todayEnd = CalendarUtils.dayEnd(0).getTimeInMillis();

        final DateTimeWheelDialog dateWheelDialog = new DateTimeWheelDialog(this, start, end, current, new int[]{Calendar.DATE,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE}, new int[]{2, 1, 1}, new DateTimeWheelDialog.WheelTextFormatter() {
            @Override
            public String format2(int column, Calendar time, boolean isHeaderOp, int calendarFiled) {

                long timeMillis;
                switch (calendarFiled) {
                    case Calendar.DATE:
                        timeMillis = time.getTimeInMillis();
                        // Times in [todayStart, todayEnd) show the "today" string, and other days
                        // show the formatted date plus a weekday name. Calendar numbers Sunday to
                        // Saturday as 1 to 7, so subtracting 1 indexes weekNames from 0 to 6; for
                        // example, Monday (2) reads weekNames[1].
                        if (timeMillis >= todayStart && timeMillis < todayEnd) {
                            return getString(R.string.today);
                        } else {
                            if (dateFormat == null) {
                                dateFormat = getString(R.string.date_format_day_month);
                            }
                            return TimeUtils.formatTime(time.getTimeInMillis(), dateFormat, TimeUtils.getLocale()) + "  "
                                    + weekNames[time.get(Calendar.DAY_OF_WEEK) - 1];
                        }
                    case Calendar.HOUR_OF_DAY:
                    case Calendar.MINUTE:
                        // The hour and minute columns show the column argument as plain text.
                        return String.valueOf(column);
                    default:
                        return null;
                }
            }
        }, true);
        dateWheelDialog.setTitle(R.string.notice_expire_dialog_label);
        dateWheelDialog.setConfirmListener(new WheelDialog.ConfirmListener() {
            @Override
            public boolean confirm(Context context, WheelDialog dialog, int... cols) {
                Calendar selects = ((DateTimeWheelDialog) dialog).getSelectedDate();
                // Seconds and milliseconds are cleared so the stored time is a whole minute; for
                // example, 10:15:42.500 becomes 10:15:00.000.
                TimeUtils.clearFields(selects, new int[]{Calendar.SECOND, Calendar.MILLISECOND});
                long pickedTime = selects.getTimeInMillis();
                // A time earlier than the current time is rejected with a toast, and returning
                // false leaves expireTime and the form unchanged.
                if (pickedTime < ApplicationUtils.getCurrentTime()) {
                    showCenterToastById(R.string.notice_new_tip_end_date_too_early);
                    return false;
                }
                expireTime = pickedTime;
                expireForm.setValue(TimeUtils.formatTime(pickedTime));
                expireForm.setTag(pickedTime);
                modified = true;
                return true;
            }
        });
        dateWheelDialog.show();
    }

    private void submit() {
        // The question is trimmed before both the empty check and the result, so a question of
        // only spaces counts as empty.
        if (TextUtils.isEmpty(questionForm.getValueTrim())) {
            showError3(getString(R.string.notice_add_question_tip_empty_question));
            return;
        }
        if (expireForm.getTag() == null) {
            showError3(getString(R.string.notice_expire_tip_empty));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("key_question", questionForm.getValueTrim());
        intent.putExtra("key_expire", (Long) expireForm.getTag());
        setResult(Activity.RESULT_OK, intent);
        // super.finish closes without the unsaved-changes prompt, because the result has already
        // been set.
        super.finish();
    }

    private void deleteQuestion() {
        // Deletion is ignored while the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        // Deleting a bound question needs a confirmation dialog, while an unbound one returns
        // key_is_delete at once. Both paths close through super.finish.
        if (isBound) {
            final MoaAlertDialog dialog = new MoaAlertDialog(this);
            dialog.setPositiveText(getString(R.string.yes));
            dialog.setNegativeText(getString(R.string.no));
            dialog.setMessage(getString(R.string.notice_add_question_delete_all_dialog_content));
            dialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("key_is_delete", true);
                    setResult(Activity.RESULT_OK, intent);
                    dialog.dismissDialog();
                    NotifyAddQuestionActivity.super.finish();
                }
            });
            dialog.showDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_is_delete", true);
            setResult(Activity.RESULT_OK, intent);
            super.finish();
        }

    }

    /**
     * The toast is skipped once the activity is finishing.
     */
    private void showError3(String msg) {
        if (isFinishing()) {
            return;
        }
        this.showCenterToast(msg);
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change to the question text marks the form as modified.
            modified = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
