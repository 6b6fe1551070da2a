/*
 * Screen where the user picks one contact, browsing down through nested groups, and hands it back
 * to the caller. Intent extras set the title, task name, DLNAMIC or STATIC mode, a preselected
 * contact and the enter animation. onCreate builds the title bar and a root chooser for group 1
 * from them. Picking a group pushes its id on historyStack and swaps the visible chooser between
 * currentFragment and secondFragment; back pops the stack to rebuild the previous level, or
 * finishes at the root. In DLNAMIC mode a picked contact only updates the alert banner until send
 * is tapped; in STATIC mode it is returned at once. The contact comes back with RESULT_OK under
 * "extra_result_contact".
 */
package com.garsadex.pocket.workflow.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.roster.activity.chooser.WorkflowChooseFragment;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.HeaderStateListener;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

import java.util.Stack;

/**
 * 选择抄送人和联系人界面
 */
public class SelectContactActivity extends BaseWorkflowActivity implements ChooseCallback2, HeaderStateListener {

	/**
	 * DLNAMIC keeps the screen open after a contact is picked and shows send; STATIC hides send
	 * and returns the first contact picked.
	 */
	public static enum ChooseType {
		DLNAMIC, STATIC,
	}

	/**
	 * Chosen through "extra_is_enter_anim"; the same value drives both the enter transition in
	 * onCreate and the exit transition in finish.
	 */
	public static enum AnimType {
		ANIM_SCALE, ANIM_DOWN_UP
	}

	/**
	 * Two chooser slots used in turn: each group step removes whichever slot is added and fills
	 * the other, so the screen alternates between them.
	 */
	private WorkflowChooseFragment currentFragment;
	private WorkflowChooseFragment secondFragment;

	private FragmentManager fragmentManager;

	/**
	 * Group ids from the root 1 down to the level on screen; the top is the group shown, and the
	 * size decides which left title item is visible.
	 */
	private Stack<Long> historyStack;
	private TextView alertText;
	private String title;

	private TitleBar titleBar;

	/** 按照个人选择或者群组选择 */
	private ChooseType chooseType;

	/** 入场动画 */
	private AnimType animType;

	/** 任务名称 */
	private String taskName = "";

	/** 选择的数据 */
	private Contact selectedContact;

	/**
	 * readIntent must run before setupTitleBar, because setupTitleBar reads title, chooseType and
	 * selectedContact. refreshAlert must run after setupTitleBar, because it needs alertText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_chooser);

		// Set before readIntent so a missing "extra_title" leaves an empty title rather than null.
		title = "";

		// 实例化控件
		readIntent();
		setupTitleBar();
		refreshAlert();
		// When no animation extra was passed, animType is null, matches neither branch, and the
		// platform default transition applies.
		if (animType == AnimType.ANIM_SCALE) {
			ActivityUtils.startScaleInAnimation(this);
		} else if (animType == AnimType.ANIM_DOWN_UP) {
			overridePendingTransition(R.anim.activity_open_down_up, R.anim.scale_enter_nochange);
		}
	}

	/**
	 * The exit transition is set right after super.finish so it replaces the default closing
	 * animation, mirroring the enter choice made in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		if (animType == AnimType.ANIM_SCALE) {
			ActivityUtils.startScaleOutAnimation(this);
		} else if (animType == AnimType.ANIM_DOWN_UP) {
			overridePendingTransition(R.anim.scale_enter_nochange, R.anim.activity_close_up_down);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super; the new intent is not stored, so getIntent keeps returning the extras
		// the screen was created with.
		super.onNewIntent(intent);
	}

	/**
	 * 实例化控件，按钮绑定响应事件
	 */
	protected void setupTitleBar() {
		alertText = (TextView) findViewById(R.id.txt_alert_approval);

		// Left items are cancel then the back button, right items are send then delete approver;
		// clickListener receives their clicks.
		titleBar = TitleBar.create(this, this, this, this, 0, clickListener, TextView.class, R.string.cancel,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.send,
				TextView.class, R.string.delete_approvaler);
		// At the root only cancel shows; onObjectSelected and onBackClicked switch to the back
		// button once deeper levels are on the stack.
		titleBar.hideLeftItem(1);
		titleBar.setCenterTextValue(title);

		// STATIC hides send because a pick confirms itself; both branches keep the alert banner
		// visible.
		if (chooseType == ChooseType.STATIC) {
			titleBar.hideRightItem(0);
			alertText.setVisibility(View.VISIBLE);
		} else {
			titleBar.showRightItem(0);
			alertText.setVisibility(View.VISIBLE);
		}
		// Delete approver shows only when the caller passes "extra_show_delete_approvaler" as
		// true.
		boolean show = getIntent().getBooleanExtra("extra_show_delete_approvaler", false);
		if (show) {
			titleBar.showRightItem(1);
		} else {
			titleBar.hideRightItem(1);
		}

		fragmentManager = getSupportFragmentManager();
		// A fragment restored by the fragment manager is dropped, since the stack restarts at the root.
		Fragment restored = fragmentManager.findFragmentById(R.id.fragmentContent);
		if (restored != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(restored);
			FragmentUtils.commit(transaction);
		}
		// Root id 1 is both the stack's base and the first chooser's group, so back from the root
		// empties the stack and finishes.
		historyStack = new Stack<Long>();
		historyStack.push(1L);
		currentFragment = WorkflowChooseFragment.newInstance(1L, selectedContact);
		// The root chooser is added without animation; later levels go through the open and remove
		// methods.
		addFragment(currentFragment);
	}

	/**
	 * Each extra is read only if present, so absent ones keep their defaults: taskName "", title
	 * as onCreate set it, selectedContact null, and chooseType falling back to DLNAMIC.
	 */
	protected void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("extra_task_name")) {
				taskName = intent.getStringExtra("extra_task_name");
			}
			if (intent.hasExtra("extra_title")) {
				this.title = intent.getStringExtra("extra_title");
			}

			// 类型选择
			if (intent.hasExtra("extra_choose_type")) {
				chooseType = (ChooseType) intent.getSerializableExtra("extra_choose_type");
			} else {
				chooseType = ChooseType.DLNAMIC;
			}

			if (intent.hasExtra("extra_show_selected_approvaler")) {
				selectedContact = intent.getParcelableExtra("extra_show_selected_approvaler");
			}

			// Read without a hasExtra check, so an absent extra yields a null animType.
			animType = (AnimType) intent.getSerializableExtra("extra_is_enter_anim");
		}
	}

	/**
	 * DLNAMIC with a selection shows the approver's name on the after-selection background;
	 * DLNAMIC without one shows the prompt with the task name coloured; STATIC shows just the task
	 * name. alertText must already be bound by setupTitleBar.
	 */
	public void refreshAlert() {
		if (chooseType == ChooseType.DLNAMIC) {
			alertText.setTextColor(0xFFFFFFFF);
			// 选择的联系人，显示相应的内容
			if (selectedContact != null) {
				String apporover = selectedContact.getName();
				String alertStr = getString(R.string.choose_approver_alert, apporover);
				alertText.setBackgroundColor(getResources().getColor(R.color.top_dynamic_after_tip_bg));
				alertText.setText(alertStr);
			} else {
				alertText.setBackgroundColor(getResources().getColor(R.color.top_dynamic_before_tip_bg));
				String alertStr = getString(R.string.please_choose_approver, taskName);
				// The span covers the first place taskName appears in the formatted prompt; for
				// instance, a prompt "Choose approver for Leave" with taskName "Leave" gives start
				// 20 and end 25.
				int start = alertStr.indexOf(taskName);
				int end = start + taskName.length();
				SpannableStringBuilder sp = new SpannableStringBuilder(alertStr);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf00")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				alertText.setText(sp);
			}
		} else {
			alertText.setTextColor(0xFFFFFFFF);
			alertText.setBackgroundColor(getResources().getColor(R.color.top_static_tip_bg));
			alertText.setText(taskName);
		}
	}

	/**
	 * Adds on top of whatever is in the container, with no animation.
	 */
	public void addFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentContent, fragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * Builds a fresh chooser for groupId with the current selectedContact into currentFragment,
	 * sliding in from the left; onBackClicked uses it when secondFragment was showing.
	 */
	public void openChooser(long groupId) {
		currentFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent, currentFragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * Same as openChooser but with right-in and left-out slides; onObjectSelected uses it when
	 * stepping into a group from secondFragment.
	 */
	public void openChooserReverse(long groupId) {
		currentFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent, currentFragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * Counterpart of openChooser that fills secondFragment; onBackClicked uses this form, and
	 * onObjectSelected uses the Reverse form.
	 */
	public void openSubChooser(long groupId) {
		secondFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent, secondFragment);
		FragmentUtils.commit(transaction);
	}

	public void openSubChooserReverse(long groupId) {
		secondFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent, secondFragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * Each remove uses the same slide pair as the open that accompanies it, so the leaving and
	 * arriving choosers move in one direction.
	 */
	public void removeFragmentForward(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

	public void removeFragmentBackward(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * A Contact becomes the selection; a Group opens one level deeper. Other item types are
	 * ignored.
	 */
	@Override
	public void onObjectSelected(Object item) {
		if (item instanceof Contact) {
			// 选择项刷新界面
			Contact selectItem = (Contact) item;
			selectedContact = selectItem;
			if (chooseType == ChooseType.DLNAMIC) {
				refreshAlert();
			} else {
				// The programmatic click on send confirms straight away even though STATIC mode
				// hides send.
				titleBar.getRightView(0).performClick();
			}
		} else if (item instanceof Group) {
			// Any group step leaves the root, so cancel gives way to the back button.
			titleBar.hideLeftItem(0);
			titleBar.showLeftItem(1);

			Group group = (Group) item;
			// E.g. stack [1] and group 42 tapped while currentFragment is added: the stack becomes
			// [1, 42], currentFragment is removed and secondFragment shows group 42.
			historyStack.push(group.getServerId());

			// If neither slot is added, the id is still pushed but no chooser changes.
			if (currentFragment != null && currentFragment.isAdded()) {
				removeFragmentForward(currentFragment);
				openSubChooserReverse(group.getServerId());
			} else if (secondFragment != null && secondFragment.isAdded()) {
				removeFragmentForward(secondFragment);
				openChooserReverse(group.getServerId());
			}
		}
	}

	@Override
	public void onHeaderExpanded() {

	}

	@Override
	public void onHeaderPinned() {

	}

	@Override
	public void onHeaderHidden() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code is ignored and the selection stays as it was.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 1:
			// Request 1 returns the contact under the "contact" key. It then follows the same
			// DLNAMIC and STATIC handling as onObjectSelected.
			Contact selectItem = data.getParcelableExtra("contact");
			selectedContact = selectItem;
			if (chooseType == ChooseType.DLNAMIC) {
				refreshAlert();
			} else {
				titleBar.getRightView(0).performClick();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Both left items lead to onBackClicked and send to onConfirmClicked; delete approver clears
	 * the selection before sending, so the caller gets RESULT_OK with a null contact.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_title_left:
				onBackClicked(v);
				break;
			case R.id.view_title_left2:
				onBackClicked(v);
				break;
			case R.id.view_title_right:
				onConfirmClicked(v);
				break;
			case R.id.view_title_right2:
				selectedContact = null;
				titleBar.getRightView(0).performClick();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clicks left item 0, so it goes through clickListener the same way as a tap;
		// the key is reported handled either way.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			titleBar.getLeftView(0).performClick();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 返回按钮事件
	 */
	protected void onBackClicked(View v) {
		// Pops the current level; e.g. [1, 42] becomes [1], size 1 restores cancel, and the added
		// slot is swapped for a chooser of group 1. At the root, [1] pops to empty and the
		// activity finishes.
		if (!historyStack.isEmpty()) {
			historyStack.pop();
			// Size 1 means the root is the level about to be shown.
			if (historyStack.size() <= 1) {
				titleBar.hideLeftItem(1);
				titleBar.showLeftItem(0);
			} else {
				titleBar.hideLeftItem(0);
				titleBar.showLeftItem(1);
			}
			if (!historyStack.isEmpty()) {
				long id = historyStack.peek();
				if (currentFragment != null && currentFragment.isAdded()) {
					removeFragmentBackward(currentFragment);
					openSubChooser(id);
				} else if (secondFragment != null && secondFragment.isAdded()) {
					removeFragmentBackward(secondFragment);
					openChooser(id);
				}
			} else {
				this.finish();
			}

		} else {
			// An already empty stack also just finishes, without a result.
			finish();
		}
	}

	/**
	 * 全中联系人或者群组，点击确认
	 */
	protected void onConfirmClicked(View v) {
		// selectedContact may be null here, as after delete approver; the caller always gets
		// RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("extra_result_contact", selectedContact);
		setResult(RESULT_OK, intent);
		finish();

	}
}
