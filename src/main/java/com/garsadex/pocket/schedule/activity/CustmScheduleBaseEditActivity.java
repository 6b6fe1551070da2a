/*
 * Hosts the form for creating or editing a schedule tied to a customer: content text, scheduled
 * time, repeat settings and staff members. onCreate runs overridable hooks in a fixed order
 * (readIntentExtras, isDataReady, onPrepareData, title bar, findViews, initValidators, initData),
 * so subclasses fill the form only after views and validators exist. The picked time is stored as
 * a millisecond Long in scheduledTimeForm's extra, which validation, fillSchedule and the repeat
 * fragment (through provideValue) all read back. Contacts chosen in the roster chooser return
 * through onNewIntent into selectedContacts, one list object shared with memberLayout and the
 * validator.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.validator.FormValidator;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.fragment.BaseRepeatFragment;
import com.garsadex.pocket.schedule.fragment.NewRepeatFragment;
import com.garsadex.pocket.schedule.fragment.OldRepeatFragment;
import com.garsadex.pocket.schedule.fragment.ValueProvider;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Base screen for editing a customer-related schedule. Subclasses choose the repeat editor through
 * usesOldRepeatForm(): true uses OldRepeatFragment, false uses NewRepeatFragment.
 */
public abstract class CustmScheduleBaseEditActivity extends BaseImageCacheActivity implements View.OnClickListener,
		ValueProvider, BaseFragment.BaseFragmentListener, WheelDialog.ConfirmListener,
		DateTimeWheelDialog.WheelTextFormatter {

	/**
	 * A repeat kind: a type code plus the label that toString returns for display. equals needs
	 * both type and label to match.
	 */
	public static class RepeatOption implements Serializable {
		public int type;
		public String label;

		public RepeatOption() {

		}

		public RepeatOption(int type, String label) {
			this.type = type;
			this.label = label;

		}

		@Override
		public String toString() {
			return label;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof RepeatOption))
				return false;
			RepeatOption other = (RepeatOption) o;
			// A null label makes every comparison false, even against an option with the same
			// type; only the identity check above returns true.
			if (label == null) {
				return false;
			} else {
				return type == other.type && label.equals(other.label);
			}

		}
	}

	/**
	 * One interval within a repeat kind, for example type 2 with value 3 for "every 3 days".
	 * equals compares type and value only, so the label plays no part.
	 */
	public static class RepeatChoice implements Serializable {
		public int type;
		public int value;
		public String label;

		public RepeatChoice() {

		}

		public RepeatChoice(int type, int value, String label) {
			this.type = type;
			this.value = value;
			this.label = label;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof RepeatChoice)) {
				return false;
			}
			RepeatChoice other = (RepeatChoice) o;
			return type == other.type && value == other.value;
		}

		@Override
		public String toString() {
			return label;
		}

		/**
		 * Type 0, value 0 and an empty label. getRepeatChoice returns this when no real choice
		 * exists.
		 */
		public static RepeatChoice empty() {
			return new RepeatChoice(0, 0, "");
		}

	}

	protected LinearLayout contentRoot;
	protected FrameLayout buttonContainer;
	protected Button deleteButton;
	protected FormEditText contentEditText;
	protected TextImageNormalForm relatedCustmForm;
	protected TextImageNormalForm scheduledTimeForm;
	protected FrameLayout repeatModeContainer;
	protected FrameLayout memberContainer;

	protected TitleBar titleBar;

	protected BaseRepeatFragment repeatFragment;
	protected MemberLayout memberLayout;

	/**
	 * Filled lazily by findRepeatOption from the schedule_mode string array.
	 */
	protected ArrayList<Serializable> repeatOptions;

	protected FormValidator validator;

	/**
	 * Starts as the extra_custm_sid intent extra (0 if absent). A successful customer load
	 * replaces it with the loaded serverId, and fillSchedule copies it into relateServerId.
	 */
	protected long custmServerId;
	/**
	 * Stays null until initDefaultTimes runs. It is added to the device clock to get the server's
	 * current time, and onPickRemindTime unboxes it.
	 */
	protected Long timeOffset;
	/**
	 * The validator and the member layout both hold this exact list, and getErrorMessage matches
	 * it by identity, so it is changed in place and never reassigned.
	 */
	protected List<Contact> selectedContacts = new ArrayList<Contact>();
	protected List<Contact> originalContacts = new ArrayList<Contact>();
	private BackgroundTask<Long, Void, Customer> customerLoader;

	/**
	 * Bounds of the server's current day; format2 shows "today" for any time t with todayStart <=
	 * t < tomorrowStart.
	 */
	private long todayStart;
	private long tomorrowStart;
	private String todayLabel;
	private String dateFormatLabel;
	private String[] weekDayNames;
	/**
	 * Choice lists keyed by repeat type, built on first request.
	 */
	private Map<Integer, List<RepeatChoice>> repeatChoicesCache;
	private int errorMessageResId;
	private MoaAlertDialog alertDialog;
	/**
	 * Type codes matched by position to the schedule_mode labels. The loop in buildRepeatOptions
	 * indexes this array, so that string array may hold at most five entries.
	 */
	private int[] scheduleModeIds = new int[] { 1, 2, 3, 4, 5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custm_schedule_base_edit);

		Intent intent = getIntent();
		intent = readIntentExtras(intent);
		// A failed check only shows a dialog that finishes the activity on close; setup below
		// still runs, so the views exist behind the dialog.
		if (!isDataReady()) {
			showAlertDialog(getErrorMessageResId(), true);
		}

		onPrepareData();

		initTitleBar();
		findViews();

		// Must follow findViews, because it registers contentEditText and scheduledTimeForm. It
		// also sets timeOffset and the day bounds that the time picker needs.
		initValidators();
		initData();

		// Paired with removeActivity in finish.
		ActivityUtils.addActivity(this);
	}

	/**
	 * Not called from onCreate; subclasses add the fragment when they need it. Passing this as
	 * value provider lets the fragment read the scheduled time through provideValue.
	 */
	protected void addRepeatFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (usesOldRepeatForm()) {
			repeatFragment = new OldRepeatFragment();
		} else {
			repeatFragment = new NewRepeatFragment();
		}
		repeatFragment.setValueProvider(this);
		transaction.add(R.id.fl_repeat_mode_container, repeatFragment);
		FragmentUtils.commit(transaction);
	}

	protected abstract boolean usesOldRepeatForm();

	@Override
	protected void onStart() {
		super.onStart();

		// memberLayout stays null when hasMemberLayout returns false.
		if (memberLayout != null) {
			memberLayout.resetClickLock();
		}
	}

	@Override
	public void finish() {
		// Cancels a customer load that may still be pending before the activity closes.
		if (customerLoader != null) {
			customerLoader.cancel(true);
		}
		super.finish();

		ActivityUtils.removeActivity(this);
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		// The contact chooser reports back through a new intent carrying has_choose_type.
		if (data.hasExtra("has_choose_type")) {
			handleChooseResult(data);
		}
	}

	/**
	 * Only type 1 with extension tag 15, the tag set in initMemberLayout, appends the chooser's
	 * contacts. addAll does not skip contacts already in the list. The chooser is cleared in every
	 * case, so one pick cannot carry into the next.
	 */
	public void handleChooseResult(Intent data) {
		int type = data.getIntExtra("has_choose_type", 0);
		if (type == 1) {
			List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();

			int extraTag = data.getIntExtra("extension_tag", -1);
			if (extraTag == 15) {
				selectedContacts.addAll(contacts);
				memberLayout.refresh();
			}
		}
		MoaApplication.getInstance2().getRosterChooser().clear();
	}

	protected Intent readIntentExtras(Intent intent) {
		custmServerId = intent.getLongExtra("extra_custm_sid", 0);
		return intent;
	}

	protected boolean isDataReady() {
		return true;
	}

	protected int getErrorMessageResId() {
		return errorMessageResId;
	}

	/**
	 * Returns the previous message id, so a caller can restore it.
	 */
	protected int setErrorMessageResId(int resId) {
		int oldResId = errorMessageResId;
		errorMessageResId = resId;
		return oldResId;
	}

	private void initTitleBar() {
		// The activity passes itself as every listener. The title and buttons come from the two
		// overridable hooks below.
		titleBar = TitleBar.create(this, this, this, this, getTitleResId(), this, getTitleButtons());
	}

	protected int getTitleResId() {
		return R.string.title_null;
	}

	protected Object[] getTitleButtons() {
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class,
				R.string.title_finish };
	}

	protected void onPrepareData() {

	}

	/** After findViews: fill the form. */
	protected void initData() {
	}

	/** The repeat fragment's views exist (called by BaseRepeatFragment): fill them. */
	public void refreshView() {
	}

	protected void findViews() {
		contentRoot = (LinearLayout) findViewById(R.id.ll_content_root);
		buttonContainer = (FrameLayout) findViewById(R.id.fl_button_container);
		deleteButton = (Button) findViewById(R.id.btn);
		// The layout's generic button is relabelled as the delete button.
		deleteButton.setText(R.string.delete);
		deleteButton.setOnClickListener(this);

		contentEditText = (FormEditText) findViewById(R.id.et_content);
		relatedCustmForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_related);

		scheduledTimeForm = (TextImageNormalForm) findViewById(R.id.tinf_scheduled_time);
		repeatModeContainer = (FrameLayout) findViewById(R.id.fl_repeat_mode_container);
		relatedCustmForm.setOnClickListener(this);
		scheduledTimeForm.setOnClickListener(this);
		// In Android, setOnClickListener makes a view clickable, so this call must come after it
		// to keep the customer field inert.
		relatedCustmForm.setClickable(false);

		memberContainer = (FrameLayout) findViewById(R.id.fl_member_container);
		// Without a member layout, memberLayout stays null and the staff rule can only pass if
		// selectedContacts is filled another way.
		if (hasMemberLayout()) {
			initMemberLayout();
		}
	}

	/**
	 * Takes the server's current time (device clock plus offset), clears its time of day and adds
	 * one calendar day. This yields the start of today and of tomorrow; Calendar.add keeps the
	 * step a calendar day rather than a fixed 24 hours.
	 */
	private void initDefaultTimes() {
		timeOffset = ApplicationUtils.getServerTimeOffset();

		Calendar calendar = TimeUtils.getCalendar();
		calendar.setTimeInMillis(timeOffset + System.currentTimeMillis());

		TimeUtils.clearTime(calendar);

		todayStart = calendar.getTimeInMillis();

		// set calendar to tomorrow
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowStart = calendar.getTimeInMillis();
	}

	/**
	 * Writes the visible text (date, weekday name, HH:mm) and stores the raw millis as the form's
	 * extra, which every later reader uses. The new repeat form is told the start time as well.
	 */
	protected void updateScheduledTime(Calendar calendar) {
		long time = calendar.getTimeInMillis();

		String dateText = TimeUtils.formatTime(time, getString(R.string.time_format_m_d),
				getString(R.string.year_month_day), null, ApplicationUtils.getCurrentTime());

		if (weekDayNames == null) {
			weekDayNames = getResources().getStringArray(R.array.sign_week_arrays);
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7. A Monday (2) therefore takes weekDayNames[1], and
		// the length check drops the suffix if the array is shorter.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek != -1 && weekDayNames != null && dayOfWeek <= weekDayNames.length) {
			dateText += " " + weekDayNames[dayOfWeek - 1];
		}

		dateText += " " + TimeUtils.formatTime(time, "HH:mm", TimeUtils.getTimeZone());

		scheduledTimeForm.setValue(dateText);
		scheduledTimeForm.setExtra(time);

		// The cast matches addRepeatFragment's choice for the same flag, and repeatFragment must
		// already exist here.
		if (!usesOldRepeatForm()) {
			NewRepeatFragment fragment = (NewRepeatFragment) repeatFragment;
			fragment.setStartTime(time);
		}
	}

	/**
	 * Looks the customer up through the DAO off the main thread. A SQLException is logged and
	 * returns null, so it is handled the same way as a missing customer.
	 */
	protected void loadCustomer() {
		customerLoader = new BackgroundTask<Long, Void, Customer>() {

			@Override
			protected Customer doInBackground(Long... params) {
				Customer customer = null;
				try {
					customer = new CustomerDaoImpl().findById(params[0]);
				} catch (SQLException e) {
					AppLogger.error("ScheduleBaseEditActivity", Log.getStackTraceString(e));
				}
				return customer;
			}

			@Override
			protected void onPostExecute(Customer customer) {
				super.onPostExecute(customer);
				if (customer == null) {
					onCustomerMissing();
				} else {
					custmServerId = customer.serverId;
					relatedCustmForm.setValue(customer.name);
				}
			}

		};

		// Uses the current custmServerId, so readIntentExtras must have run first.
		customerLoader.execute(new Long[] { custmServerId });
	}

	/**
	 * By default tells the user the customer cannot be seen and finishes on close; subclasses may
	 * override.
	 */
	protected void onCustomerMissing() {
		showAlertDialog(R.string.customer_not_visible_or_not_exist, true);
	}
	
	/**
	 * A single-button dialog. The field keeps only the newest dialog, and the click handler
	 * dismisses whatever the field holds.
	 */
	protected void showAlertDialog(int textResid, final boolean finishOnClose) {
		alertDialog = new MoaAlertDialog.Builder(CustmScheduleBaseEditActivity.this,
				MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(textResid)).setPositiveListener(
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (finishOnClose) {
					finish();
				}
			}
		}).create();
		alertDialog.show();

	}

	/**
	 * Registers three rules in order (content, time, staff). Their values come from the provider
	 * in validateAndSave, and an empty value fails its rule.
	 */
	protected void initValidators() {
		initDefaultTimes();

		validator = new FormValidator();
		List<Validator.Validation> validations = new ArrayList<Validator.Validation>();
		// A plain dot does not match line terminators, so (\s|.) accepts any text of at least one
		// character, newlines included.
		validations.add(new Validator.Validation("(\\s|.){1,}", getString(R.string.validate_enter_schedule_content)));
		validator.addValidations(contentEditText, validations);

		validations = new ArrayList<Validator.Validation>();
		validations.add(new Validator.Validation(".+", getString(R.string.validate_schedule_time_limit)));
		validator.addValidations(scheduledTimeForm, validations);

		validations = new ArrayList<Validator.Validation>();
		validations.add(new Validator.Validation(".+", getString(R.string.validate_select_staff)));
		// The contact rule sees "1" or "" (see getErrorMessage), never the list itself.
		validator.addValidations(selectedContacts, validations);
	}

	/**
	 * Inflates the followers view and points it at selectedContacts itself. Tag 15 is what
	 * handleChooseResult checks when the chooser returns. Add and delete items always show, with
	 * empty texts.
	 */
	private void initMemberLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_followers, null);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(R.string.schedule_staff);

		memberLayout = (MemberLayout) view.findViewById(R.id.ml_followmen);
		memberLayout.setActivity(this);// 设置Activity
		memberLayout.setImageWorker(imageCache);
		memberLayout.setExtensionTag(15);// 设置ExtensionTag

		memberLayout.setTextSetter(new MemberLayout.TextSetter() {

			@Override
			public String getAddText() {
				return "";
			}

			@Override
			public String getDeleteText() {
				return "";
			}
		});

		memberLayout.setCanSelfDelete(true);// 可以删除自己
		memberLayout.setChooseContactTitle(getString(R.string.add_schedule_member));// 设置选人界面的标题
		memberLayout.setItemManager(new MemberLayout.ItemManager() {

			@Override
			public boolean shouldShowDeleteItem(List<Contact> contacts) {
				return true;
			}

			@Override
			public boolean shouldShowAddItem(List<Contact> contacts) {
				return true;
			}
		});

		memberContainer.addView(view);
		memberContainer.setVisibility(View.VISIBLE);
		memberLayout.setContacts(selectedContacts);
	}

	protected boolean hasMemberLayout() {
		return true;
	}

	protected boolean hasContent() {
		return !TextUtils.isEmpty(contentEditText.getTextTrim());
	}

	/**
	 * Compares the form against its own current extra; false when the form is absent.
	 */
	protected boolean isTimeChanged() {
		return scheduledTimeForm == null ? false : scheduledTimeForm.isChanged(scheduledTimeForm.getExtra());
	}

	protected boolean isRepeatChanged() {
		// Throws if no repeat fragment was added.
		return repeatFragment.isModified();
	}

	protected boolean isContactsChanged() {
		// List.equals needs the same size and Contact.equals to hold pairwise in order, so a
		// reordering counts as a change.
		return !selectedContacts.equals(originalContacts);
	}

	protected void submitSchedule() {
	}

	protected void onValidationFailed(String message) {
		showCenterToast(message);
	}

	/**
	 * Removes text attachments through the iterator, which avoids ConcurrentModificationException.
	 * The schedule then ends up with exactly one text attachment.
	 */
	private void removeTypedAttachments(List<Attachment> attachList) {
		if (attachList != null) {
			ListIterator<Attachment> listIterator = attachList.listIterator();
			while (listIterator.hasNext()) {
				Attachment attach = listIterator.next();
				if (attach.attachType == Attachment.ATTACH_TYPE_TEXT) {
					listIterator.remove();
				}
			}
		}
	}

	/**
	 * Reuses the given schedule or makes a new one. It returns null with a toast when the form
	 * holds no Long time, but by then the text attachment of a passed-in schedule has already been
	 * replaced.
	 */
	protected Schedule fillSchedule(Schedule schedule) {
		// 填充提醒信息
		Schedule result = null;
		if (schedule == null) {
			schedule = new Schedule();
			schedule.attachments = new ArrayList<Attachment>();
		}

		removeTypedAttachments(schedule.attachments);
		schedule.attachments.add(buildContentAttachment());

		// 提醒时间
		boolean fill = true;
		List<Long> participants = null;
		Object result1 = scheduledTimeForm.getExtra();
		if (result1 != null && result1 instanceof Long) {
			long time = (Long) result1;
			Calendar calendar = TimeUtils.getCalendar();
			calendar.setTimeInMillis(time);

			// Drops seconds and milliseconds, so 09:30:45.123 is stored as 09:30:00.000.
			TimeUtils.clearFields(calendar, new int[] { Calendar.SECOND, Calendar.MILLISECOND });

			schedule.beginTime = calendar.getTimeInMillis();
			// end time is one day after begin time; remind at begin time
			schedule.endTime = (schedule.beginTime + 86400000);
			schedule.remindTime = schedule.beginTime;

			// Only contacts with a positive serverId become participants.
			participants = getParticipantIds();

			schedule.participantIds = participants;

			schedule.relateServerId = custmServerId;

			// relateModule is 2 with the old repeat form and 4 with the new one.
			int relateModule = usesOldRepeatForm() ? 2 : 4;
			schedule.relateModule = relateModule;

			// Runs last, so the fragment sees the begin and end times already set.
			repeatFragment.fillSchedule(schedule);
		} else {
			showCenterToastById(R.string.data_missed_quit_and_retry);
			fill = false;
		}

		result = fill ? schedule : null;
		return result;
	}

	/**
	 * Example: contacts with serverIds 7, 0 and 12 give [7, 12].
	 */
	List<Long> getParticipantIds() {
		List<Long> participants = new ArrayList<Long>();
		for (Contact contact : selectedContacts) {
			if (contact.serverId > 0) {
				participants.add(contact.serverId);
			}
		}
		return participants;
	}

	/**
	 * The content goes in as a text attachment: attachInfo is the bytes of "text" and attachValue
	 * is ImText JSON of the trimmed content. getBytes uses the platform default charset, which is
	 * UTF-8 on Android.
	 */
	private Attachment buildContentAttachment() {
		Attachment attach = new Attachment();
		attach.attachType = Attachment.ATTACH_TYPE_TEXT;
		attach.attachInfo = "text".getBytes();
		ImJsonParser.ImText text = new ImJsonParser.ImText();
		text.setText(contentEditText.getTextTrim());
		attach.attachValue = new Gson().toJson(text).getBytes();

		return attach;
	}

	protected void onCancel() {
		finish();
	}

	protected void validateAndSave() {
		// A valid form goes to submitSchedule and an invalid one to onValidationFailed's toast.
		validator.validate(new ValidatorCallback() {
			@Override
			public void onValid(String formName) {
				submitSchedule();
			}

			@Override
			public void onInvalid(String error) {
				onValidationFailed(error);
			}
		}, new FormValidator.ValidationValueProvider() {
			@Override
			public String getErrorMessage(Object object) {
				String value = "";
				if (object == selectedContacts) {
					value = selectedContacts.size() <= 0 ? "" : "1";
				} else if (object == contentEditText) {
					value = contentEditText.getTextTrim();
				} else if (object == scheduledTimeForm) {
					// Old form: the time fails only when an end is set and is earlier than the
					// scheduled time. For example, end 1000 with start 2000 gives "".
					if (usesOldRepeatForm()) {
						OldRepeatFragment fragment = (OldRepeatFragment) repeatFragment;
						if (fragment.isEndSet()) {
							Long endValue = (Long) fragment.getEndExtra();
							if (endValue != null) {
								Long tmpValue = (Long) scheduledTimeForm.getExtra();
								if (endValue < tmpValue) {
									value = "";
								} else {
									value = "ok";
								}
							} else {
								value = "ok";
							}
						} else {
							value = "ok";
						}
					} else {
						NewRepeatFragment fragment = (NewRepeatFragment) repeatFragment;
						RepeatTypeVo rpt = fragment.getRepeatType();
						long repeatEnd = fragment.getRepeatEndTime();
						Long scheduledTime = (Long) scheduledTimeForm.getExtra();
						// New form: passes with no repeat type, code 1, no end (0), or
						// compareDays(repeatEnd, scheduledTime) at zero or above.
						if (rpt == null || rpt.code == 1 || repeatEnd == 0
								|| TimeUtils.compareDays(repeatEnd, scheduledTime) >= 0) {
							value = "ok";
						} else {
							value = "";
						}

					}

				}
				return value;
			}

		});
	}

	protected void onSelectCustm() {
	}

	/**
	 * Text for the time wheel's columns. The date column shows "today" or a day-month date plus
	 * weekday, hour and minute show the plain number, and any other field gives null.
	 */
	@Override
	public String format2(int value, Calendar calendar, boolean shortText, int field) {
		String result = null;

		long ts = calendar.getTimeInMillis();
		switch (field) {
		case Calendar.DATE:
			// Example: 18:00 on the current day falls in [todayStart, tomorrowStart) and reads as
			// "today"; 00:00 the next day equals tomorrowStart and gets the dated form.
			if (ts >= todayStart && ts < tomorrowStart) {
				if (todayLabel == null) {
					todayLabel = getString(R.string.today);
				}
				result = todayLabel;
			} else {
				if (dateFormatLabel == null) {
					dateFormatLabel = getString(R.string.date_format_day_month);
				}
				// weekDayNames is loaded lazily in updateScheduledTime, so this line needs that
				// method to have run first.
				result = TimeUtils.formatTime(calendar.getTimeInMillis(), dateFormatLabel, TimeUtils.getTimeZone()) + "  "
						+ weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			}
			break;
		case Calendar.HOUR_OF_DAY:
		case Calendar.MINUTE:
			result = String.valueOf(value);
			break;
		}
		return result;
	}

	/**
	 * Needs a Long already in the form's extra. The wheel spans three months before to nine months
	 * after the server's current time and opens at the stored value; confirming clears seconds and
	 * milliseconds before updating the form.
	 */
	protected void onPickRemindTime() {
		Object tmp = scheduledTimeForm.getExtra();
		if (tmp == null || !(tmp instanceof Long)) {
			showCenterToastById(R.string.data_missed_quit_and_retry);
			return;
		}

		long serverNow = timeOffset + System.currentTimeMillis();
		Calendar min = TimeUtils.getCalendar();
		min.setTimeInMillis(serverNow);
		min.add(Calendar.MONTH, -3);

		Calendar max = TimeUtils.getCalendar();
		max.setTimeInMillis(serverNow);
		max.add(Calendar.MONTH, +9);

		Calendar selected = TimeUtils.getCalendar();
		selected.setTimeInMillis((Long) tmp);

		DateTimeWheelDialog dialog = new DateTimeWheelDialog(this, min, max, selected, new int[] {
				Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE }, new int[] { 2, 1, 1 }, this, true);
		dialog.setTitle(R.string.select_remind_time);
		dialog.setConfirmListener(new WheelDialog.ConfirmListener() {
			@Override
			public boolean confirm(Context context, WheelDialog dialog, int... flags) {
				Calendar calendar = ((DateTimeWheelDialog) dialog).getSelectedDate();
				TimeUtils.clearFields(calendar, new int[] { Calendar.SECOND, Calendar.MILLISECOND });
				updateScheduledTime(calendar);
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * Type 1 with the repeat_no label.
	 */
	protected RepeatOption createNoRepeatOption() {
		return new RepeatOption(1, getString(R.string.repeat_no));
	}

	/**
	 * Pairs labels with type codes by position, so the second label gets type 2.
	 */
	private ArrayList<RepeatOption> buildRepeatOptions() {
		String[] scheduleModelArr = getResources().getStringArray(R.array.schedule_mode);
		ArrayList<RepeatOption> options = new ArrayList<RepeatOption>();
		for (int i = 0; i < scheduleModelArr.length; i++) {
			options.add(new RepeatOption(scheduleModeIds[i], scheduleModelArr[i]));
		}
		return options;
	}

	/**
	 * Returns the first option whose type matches, or null; the list is built on first use.
	 */
	protected RepeatOption findRepeatOption(int type) {

		RepeatOption result = null;

		if (repeatOptions == null) {
			repeatOptions = new ArrayList<Serializable>(buildRepeatOptions());
		}

		for (Serializable serializable : repeatOptions) {
			RepeatOption option = (RepeatOption) serializable;
			if (type == option.type) {
				result = option;
				break;
			}
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button.
		onCancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			onCancel();
			break;
		case R.id.view_title_right:
			validateAndSave();
			break;
		case R.id.tinf_custm_related:
			onSelectCustm();
			break;
		case R.id.tinf_scheduled_time:
			onPickRemindTime();
			break;
		}

	}

	/**
	 * Null for a null option. Types 2, 4, 3 and 5 give 31 day, 12 month, 4 week and 4 year
	 * choices, valued from 1. A miss caches and returns the built list itself, while a hit returns
	 * a copy. Unknown types give an empty list that is not cached.
	 */
	protected List<RepeatChoice> getRepeatChoices(RepeatOption option) {
		List<RepeatChoice> result = null;
		if (option == null) {
			result = null;
		} else {
			if (repeatChoicesCache == null) {
				repeatChoicesCache = new HashMap<Integer, List<RepeatChoice>>();
			}
			
			result = new ArrayList<RepeatChoice>();
			List<RepeatChoice> choices = repeatChoicesCache.get(option.type);
			if (choices != null) {
				result.addAll(choices);
			} else {
				switch (option.type) {
				case 2:
					for (int i = 0; i < 31; i++) {
						result.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_day, i + 1)));
					}
					break;
				case 4:
					for (int i = 0; i < 12; i++) {
						result.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_month, i + 1)));
					}
					break;
				case 3:
					for (int i = 0; i < 4; i++) {
						result.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_week, i + 1)));
					}
					break;
				case 5:
					for (int i = 0; i < 4; i++) {
						result.add(new RepeatChoice(option.type, i + 1, getString(R.string.every_n_year, i + 1)));
					}
					break;
				}
				if (result.size() > 0) {
					repeatChoicesCache.put(option.type, result);
				}
			}
		}
		return result;
	}

	protected RepeatChoice getRepeatChoice(RepeatOption option, int which) {
		List<RepeatChoice> choices = getRepeatChoices(option);
		// which is a 0-based index, so type 2 with which 2 gives value 3; an index past the end
		// gives RepeatChoice.empty().
		return choices != null && which < choices.size() ? choices.get(which) : RepeatChoice.empty();
	}

	@Override
	public boolean confirm(Context context, WheelDialog dialog, int... resIds) {
		// Accepts every confirmation.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Object provideValue() {
		// The repeat fragment reads the scheduled time here: a Long in millis, or null before one
		// is set.
		return scheduledTimeForm.getExtra();
	}

	@Override
	public void onFragmentDismissed() {
		// NO op
	}

}
