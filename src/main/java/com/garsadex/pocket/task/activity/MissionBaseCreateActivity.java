/*
 * Drives a mission create-or-edit screen. It collects a details text, an ordered list of contacts
 * whose first entry is the principal, a deadline day and a priority, and exposes overridable hooks
 * for subclasses. onCreate runs parseIntentData, initViews and bindClickListeners in that order,
 * so the form views exist before listeners are attached. Contacts arrive from the member layout,
 * from the roster chooser through onNewIntent, and from the principal picker through
 * onActivityResult; each path changes selectedContacts and then refreshes the principal row.
 * handleSubmit calls submit only after validateInput passes, and buildTask turns the shared fields
 * into a Task.
 */
package com.garsadex.pocket.task.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.ImageTextImageNormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MissionBaseCreateActivity extends BaseUmengStatisActivity implements View.OnClickListener {

	protected TitleBar titleBar;
	protected View staffDivider;

	protected MemberLayout memberLayout;
	private String memberLabel;
	private String removeLabel;

	/**
	 * Ordered member list shared by all pickers and hooks; index 0 is treated as the principal by
	 * refreshPrincipal and buildTask.
	 */
	protected ArrayList<Contact> selectedContacts = new ArrayList<Contact>();

	protected TextImageNormalForm principalForm;
	protected TextImageNormalForm deadlineForm;
	protected ImageTextImageNormalForm priorityForm;
	protected EditText detailsEdit;

	/**
	 * Zero means no deadline chosen; hasDeadline and buildTask both rely on that.
	 */
	protected long deadlineMillis;
	protected Long deadlineDefault;
	protected int hintColor = Color.parseColor("#999999");
	protected int normalColor = Color.parseColor("#cccccc");

	/**
	 * Changed only through applyPriority, which also decides whether onPriorityChanged fires.
	 */
	protected int priority = Task.PRIORITY_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_base_create);

		// parseIntentData runs before initViews so subclasses can read the intent before any view is
		// bound.
		parseIntentData();
		initViews();
		bindClickListeners();
	}

	//解析intent中的数据
	protected void parseIntentData() {
		//子类用到再实现
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_mission_create_edit);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Subclasses returning false here also skip the memberLayout refresh in handleIntent.
		if (shouldRefreshOnStart()) {
			memberLayout.resetClickLock();
		}
	}

	protected boolean shouldRefreshOnStart() {
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	/**
	 * Consumes a roster-chooser result. Contacts are taken only when has_choose_type is 1 and
	 * extension_tag is 15, the tag this screen gives the member layout. They are appended to the
	 * existing list unless allowsClearMembers returns true, which it does not by default. The
	 * app-wide chooser is cleared in every case, so a stale selection cannot be reused by a later
	 * intent.
	 */
	public void handleIntent(Intent intent) {
		int choosed = intent.getIntExtra("has_choose_type", 0);
		if (choosed == 1) {
			List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
			int extool = intent.getIntExtra("extension_tag", -1);
			if (extool == 15) {
				if (allowsClearMembers()) {
					selectedContacts.clear();
				}

				selectedContacts.addAll(contacts);
				if (shouldRefreshOnStart()) {
					memberLayout.refresh();
				}
				refreshPrincipal();
			}
		}
		MoaApplication.getInstance2().getRosterChooser().clear();
	}

	protected void initTitleBar() {
		titleBar = TitleBar

				.create(this, this, this, this, getTitleRes(), this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish);
	}

	protected void setDetailsText(String detail) {
		if (detail != null && detailsEdit != null) {
			detailsEdit.setText(detail);
			// Puts the cursor at the end of the prefilled text.
			detailsEdit.setSelection(detail.length());
		}
	}

	private void bindMemberLayout() {
		memberLayout = (MemberLayout) findViewById(R.id.ml_member);
		memberLayout.setActivity(this);
		memberLayout.setImageWorker(imageCache);
		// Must match the extension_tag value that handleIntent checks for.
		memberLayout.setExtensionTag(15);
		memberLayout.setChooseContactTitle(getString(R.string.choose_mission_men_title));
		memberLayout.setCanSelfDelete(true);
		memberLayout.highlightContacts();
		memberLayout.setItemManager(new MemberLayout.ItemManager() {
			@Override
			public boolean shouldShowDeleteItem(List<Contact> selectedContacts) {
				// The delete entry is shown only when at least one contact is present; the add
				// entry is always shown.
				if (selectedContacts == null || selectedContacts.size() <= 0) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public boolean shouldShowAddItem(List<Contact> selectedContacts) {
				return true;
			}
		});
		memberLayout.setContactWatcher(new MemberLayout.ContactWatcher() {

			@Override
			public void onContactAdded(Contact c) {
			}

			@Override
			public void onContactRemoved(Contact c) {
				// Removing a contact can drop the list to one entry, which hides the principal
				// row.
				refreshPrincipal();
			}

			@Override
			public boolean canRemoveContact(Contact c) {
				return true;
			}
		});

		memberLayout.setTextSetter(new MemberLayout.TextSetter() {

			@Override
			public String getAddText() {
				// Labels are resolved once, on first request, and cached in the fields.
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
		memberLayout.setContacts(selectedContacts);
	}

	protected int getDetailsHint() {
		return R.string.mission_enter_details;
	}

	protected void initViews() {
		initTitleBar();

		detailsEdit = (EditText) findViewById(R.id.et_details);
		detailsEdit.setHint(getDetailsHint());

		bindMemberLayout();

		principalForm = (TextImageNormalForm) findViewById(R.id.tinf_principal);
		deadlineForm = (TextImageNormalForm) findViewById(R.id.tinf_deadline);
		priorityForm = (ImageTextImageNormalForm) findViewById(R.id.tinf_priority);

		staffDivider = findViewById(R.id.view_staff_divider_long);

		// Called here so the priority row shows the default priority before the user touches it.
		refreshPriorityForm();
	}

	protected void bindClickListeners() {
		principalForm.setOnClickListener(this);
		deadlineForm.setOnClickListener(this);
		priorityForm.setOnClickListener(this);
	}

	/**
	 * The principal row is shown only when more than one contact is selected, and it then displays
	 * the first one. With one contact the row is hidden and the long staff divider shows instead.
	 * With three contacts the row shows the name at index 0. The visibility checks keep repeated
	 * calls from toggling the dividers again.
	 */
	protected void refreshPrincipal() {
		if (selectedContacts != null && selectedContacts.size() > 1) {
			principalForm.setValue(selectedContacts.get(0).getName());

			if (principalForm.getVisibility() != View.VISIBLE) {
				principalForm.setVisibility(View.VISIBLE);
				staffDivider.setVisibility(View.GONE);
				principalForm.setTopDividerIndent(true);
			}
		} else {
			if (principalForm.getVisibility() != View.GONE) {
				principalForm.setVisibility(View.GONE);
				staffDivider.setVisibility(View.VISIBLE);
				principalForm.setTopDividerIndent(false);
			}
		}
	}

	protected void handleCancel() {
		if (shouldFinishOnCancel()) {
			finish();
			// onFinishLeave runs only on this cancel path, after finish has been requested.
			onFinishLeave();
		}
	}

	protected void handleSubmit() {
		if (validateInput()) {

			submit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				handleCancel();
				break;
			case R.id.view_title_right:
				handleSubmit();
				break;
			case R.id.tinf_principal:
				openPrincipalPicker();
				break;
			case R.id.tinf_deadline:
				openDeadlinePicker();
				break;
			case R.id.tinf_priority:
				openPriorityPicker();
				break;
		}
	}

	protected void openPriorityPicker() {
		Intent intent = new Intent(this, SelectMissionPriority.class);
		intent.putExtra("extra_key_priority", priority);
		// Request code 1112 is routed back to applyPriority in onActivityResult.
		startActivityForResult(intent, 1112);
	}

	protected void applyPriority(Intent data) {
		if (data != null) {
			// Defaults to normal priority when the extra is missing. The form is refreshed even
			// when the value is unchanged, but the hook fires only on a real change.
			int priority = data.getIntExtra("extra_key_priority", Task.PRIORITY_NORMAL);
			if (priority != this.priority) {
				this.priority = priority;

				onPriorityChanged();
			}

			refreshPriorityForm();
		}
	}

	protected void refreshPriorityForm() {
		// Builds a 5dp square icon whose corner radius equals its side, giving a round dot.
		// Priorities other than normal and high leave the value text and icon as they were.
		int wh = DensityUtils.dpToPx(this, 5.0F);
		priorityForm.getHelper().getLeftPart().setIconSize(wh, wh);
		priorityForm.getHelper().getLeftPart().setCornerRadius(wh);

		if (priority == Task.PRIORITY_NORMAL) {
			priorityForm.setValue(getString(R.string.task_general));
			priorityForm.getHelper().getLeftPart().setIconBackground(R.drawable.priority_gray_bg);

		} else if (priority == Task.PRIORITY_HIGH) {
			priorityForm.setValue(getString(R.string.task_priority));
			priorityForm.getHelper().getLeftPart().setIconBackground(R.drawable.priority_org_bg);

		}
	}

	protected void onPriorityChanged() {

	}

	@Override
	public void onBackPressed() {
		handleCancel();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are cancelled or not OK are ignored; 1001 comes from openPrincipalPicker
		// and 1112 from openPriorityPicker.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1001:
					applyPrincipal(data);
					break;
				case 1112:
					applyPriority(data);
					break;
			}
		}
	}

	protected void applyPrincipal(Intent data) {
		if (data != null) {
			Contact contact = data.getParcelableExtra("extra_contact_selected");
			// Moves the chosen contact to the front rather than duplicating it. For example, [A,
			// B, C] with C chosen becomes [C, A, B].
			if (selectedContacts.contains(contact)) {
				selectedContacts.remove(contact);
			}

			selectedContacts.add(0, contact);
			memberLayout.refresh();
			refreshPrincipal();
		}
	}

	protected void openPrincipalPicker() {
		// Subtask screens get a different prompt, chosen by the runtime type of this activity.
		String hint =
				(this instanceof MissionSubCreateActivity || this instanceof MissionSubEditActivity) ?
						getString(R.string.mission_select_sub_mission_principal) :
						getString(R.string.mission_select_person_responsible);

		AppRouter.MiscIntents.startListContacts(this, selectedContacts, hint, 1001);
	}

	protected void setDeadline(long millSec) {
		deadlineMillis = millSec;
		// Only the day is displayed, in the time zone from TimeUtils.
		deadlineForm.setValue(TimeUtils.formatTime(deadlineMillis, "yyyy-MM-dd", TimeUtils.getTimeZone()));
	}

	private DateTimeWheelDialog deadlineDialog;

	/**
	 * The dialog is built once and reused, so its range and default are fixed at the first
	 * opening. The default is tomorrow in server-adjusted time. The range runs from 1 January of
	 * the previous year to the last second of the year after next: for a default in year Y, that
	 * is Y-1 Jan 1 00:00:00 to Y+1 Dec 31 23:59:59.
	 */
	protected void openDeadlinePicker() {
		if (deadlineDefault == null) {
			deadlineDefault = ApplicationUtils.getServerTimeOffset();
		}

		if (deadlineDialog == null) {
			Calendar def =
					TimeUtils.toCalendar(System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset());

			def.add(Calendar.DAY_OF_MONTH, 1);
			Calendar min = TimeUtils.getCalendar();
			min.set(def.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 0, 0, 0);
			Calendar max = TimeUtils.getCalendar();
			max.set(def.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1, 0, 0, 0);
			// Stepping back one second from the next 1 January makes the upper bound inclusive of
			// the whole final year.
			max.add(Calendar.SECOND, -1);

			deadlineDialog =
					new DateTimeWheelDialog(this, min, max, def, new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH }, null, new DateTimeWheelDialog.DefaultWheelFormatter(this), false);
			deadlineDialog.setCanceledOnTouchOutside(true);
			deadlineDialog.setCancelable(false);
			deadlineDialog.setTitle(R.string.mission_select_deadline);

			deadlineDialog.setConfirmListener(new WheelDialog.ConfirmListener() {
				@Override
				public boolean confirm(Context cxt, WheelDialog dialog, int... indice) {
					Calendar calendar = ((DateTimeWheelDialog) dialog).getSelectedDate();
					// The chosen day is stored with its time cleared, so deadlineMillis marks the
					// start of that day.
					TimeUtils.clearTime(calendar);
					setDeadline(calendar.getTimeInMillis());

					return true;
				}
			});
		}

		deadlineDialog.show();
	}

	/**
	 * Whitespace-only text counts as no details.
	 */
	protected boolean hasDetails() {
		String details = detailsEdit.getText().toString().trim();
		return !TextUtils.isEmpty(details);
	}

	/**
	 * Reports whether any members are selected; cancel handling uses it to detect unsaved input.
	 */
	protected boolean hasSelectedMembers() {
		return selectedContacts != null && selectedContacts.size() > 0;
	}

	/**
	 * Reports whether a deadline has been set.
	 */
	protected boolean hasDeadline() {
		return deadlineMillis > 0;
	}

	protected int getTitleRes() {
		return R.string.title_null;
	}

	protected boolean shouldFinishOnCancel() {
		return true;
	}

	/**
	 * Splits selectedContacts by position: index 0 becomes the only head person, and every later
	 * entry becomes a member. For example, [A, B, C] gives head A and members B and C.
	 * memberPersons stays unset with fewer than two contacts, and deadTime stays unset when no
	 * deadline was chosen.
	 */
	protected Task buildTask() {
		Task task = new Task();

		// content
		task.taskContent = detailsEdit.getText().toString().trim();

		// creator && head persons && member persons
		Contact contact = ApplicationUtils.getCurrentContact();
		task.creator = new SimpleContact(contact);
		task.headPersons = new ArrayList<SimpleContact>();
		if (selectedContacts.size() > 0) {
			task.headPersons.add(new SimpleContact(selectedContacts.get(0)));
		}
		if (selectedContacts.size() > 1) {
			task.memberPersons = new ArrayList<SimpleContact>();
			for (int i = 1; i < selectedContacts.size(); i++) {
				task.memberPersons.add(new SimpleContact(selectedContacts.get(i)));
			}
		}

		// dead time
		if (deadlineMillis != 0) {
			task.deadTime = deadlineMillis;
		}

		// priority
		task.priority = this.priority;

		return task;
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a message dialog. Content is
	 * trimmed before its length is checked, so " a " fails the two-character minimum. Either check
	 * can be turned off by a subclass through needsContentCheck or needsPrincipal.
	 */
	protected boolean validateInput() {
		if (needsContentCheck()) {
			if (TextUtils.isEmpty(detailsEdit.getText().toString().trim())) {
				DialogUtils.showMessage(this, R.string.mission_validate_enter_content);
				return false;
			} else if (detailsEdit.getText().toString().trim().length() < 2) {
				DialogUtils.showMessage(this, R.string.mission_validate_content_at_least_2_words);
				return false;
			}
		}

		if (needsPrincipal()) {
			if (selectedContacts == null || selectedContacts.size() < 1) {
				DialogUtils.showMessage(this, R.string.mission_validate_select_principal);
				return false;
			}
		}
		return true;
	}

	protected boolean needsContentCheck() {
		return true;
	}

	protected boolean needsPrincipal() {
		return true;
	}

	/**
	 * Empty hook; handleSubmit calls it only after validation has passed.
	 */
	protected void submit() {
	}

	protected void onFinishLeave() {

	}

	/**
	 * When false, roster-chooser results are added to the current members instead of replacing
	 * them.
	 */
	protected boolean allowsClearMembers() {
		return false;
	}

}
