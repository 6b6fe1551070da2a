/*
 * Base screen for picking one approver contact by walking a group tree. A stack of group ids
 * records the path from root group 1. Each step into or back out of a group replaces the shown
 * list with a new WorkflowChooseFragment for the group on top. The two fragment fields take turns:
 * the one found added is removed and the other is created, so each move animates one list out and
 * one in. Contacts passed in the intent go into the application's shared list for the life of the
 * screen and cannot be picked. Subclasses draw the choice in refreshSelection and handle the right
 * title button.
 */
package com.garsadex.pocket.workflow.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.WorkflowChooseFragment;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Stack;

public abstract class BaseChooseApprovalerActivity extends BaseWorkflowActivity implements
		ChooseCallback2 {
	protected TitleBar titleBar;
	protected TextView alertTextView;
	protected FragmentManager fragmentManager;
	/**
	 * Null until a contact is picked in a list or returned for request 1. Every newly created list
	 * fragment is given it, so it can show the current choice.
	 */
	protected Contact selectedContact = null;
	/**
	 * Path of group ids from the root (1) to the group now shown. The top is the current group,
	 * and the stack's size decides which left title item is visible.
	 */
	protected Stack<Long> groupIdStack;
	/**
	 * Whichever of the two lists is added is the one on screen. Navigation removes it and creates
	 * the other one for the next group.
	 */
	protected WorkflowChooseFragment primaryChooseFragment;
	protected WorkflowChooseFragment secondaryChooseFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the shared contact list is filled before any fragment exists, and the
		// title bar is built before refreshSelection or a selection can touch it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_chooser);
		AppLogger.info("BaseChooseApprovalerActivity", "进入公共选人选人界面。");
		loadExtraContacts();
		setupTitleBar();
		initAlertView();
		initFragments();
	}

	/**
	 * Adds the intent's contacts to the application-wide list that onObjectSelected checks; a
	 * missing extra adds nothing. onDestroy empties that list again.
	 */
	protected void loadExtraContacts() {
		Intent intent = getIntent();
		ArrayList<Contact> jsonContacts = intent.getParcelableArrayListExtra("extra_contacts");
		if (jsonContacts == null) {
			jsonContacts = new ArrayList<Contact>();
		}

		// 保存到全局变量
		MoaApplication.getContactsStatic().addAll(jsonContacts);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MoaApplication.getContactsStatic().clear();
	}

	protected void setupTitleBar() {
		int leftStringId = R.string.pre_step;

		titleBar = TitleBar.create(this, this, this, this, 0, titleClickListener, TextView.class, leftStringId,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
				R.string.finish);

		// The screen starts at the root, so only left item 0 shows. Left item 1 replaces it once a
		// group is entered, and goBack swaps them back at the root.
		titleBar.hideLeftItem(1);

	}

	protected void initAlertView() {
		alertTextView = (TextView) findViewById(R.id.txt_alert_approval);
		// selectedContact is still null on this first call, so subclasses draw an empty selection
		// here.
		refreshSelection();
	}

	protected void initFragments() {
		fragmentManager = getSupportFragmentManager();
		// A fragment restored by the fragment manager is dropped, since the stack restarts at the root.
		Fragment restored = fragmentManager.findFragmentById(R.id.fragmentContent);
		if (restored != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(restored);
			FragmentUtils.commit(transaction);
		}

		// 存放最外层第一级的id
		groupIdStack = new Stack<Long>();
		// The root group id is 1. While it is the only entry, a back press pops it and finishes
		// the activity.
		groupIdStack.push(1L);
		primaryChooseFragment = WorkflowChooseFragment
				.newInstance(1L, selectedContact);
		addFragment(primaryChooseFragment);
	}

	public void addFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentContent, fragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * The Next/Prev names only pick the slide direction. onObjectSelected uses the Prev variants
	 * to enter a group, and goBack uses the Next variants to leave one.
	 */
	public void showNextFragment(long groupId) {
		primaryChooseFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent, primaryChooseFragment);
		FragmentUtils.commit(transaction);

	}

	public void showPrevFragment(long groupId) {
		primaryChooseFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent, primaryChooseFragment);
		FragmentUtils.commit(transaction);
	}

	public void showNextSecondaryFragment(long groupId) {
		secondaryChooseFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent, secondaryChooseFragment);
		FragmentUtils.commit(transaction);

	}

	public void showPrevSecondaryFragment(long groupId) {
		secondaryChooseFragment = WorkflowChooseFragment.newInstance(groupId, selectedContact);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent, secondaryChooseFragment);
		FragmentUtils.commit(transaction);
	}

	/**
	 * Paired with the Prev show methods so the outgoing and incoming lists slide the same way;
	 * removeFragmentForward pairs with the Next ones.
	 */
	public void removeFragmentBack(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

	public void removeFragmentForward(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

	@Override
	public void onObjectSelected(Object object) {
		if (object instanceof Contact) {

			// 存在于原来的选项中的就不让选
			if (!MoaApplication.getContactsStatic().contains(object)) {
				selectedContact = (Contact) object;
				// 更新界面
				refreshSelection();

				titleBar.getRightView(0).setEnabled(true);
			}
		} else if (object instanceof Group) {
			Group group = (Group) object;

			// Example from the root: picking group 5 makes the stack [1, 5]. If the primary list
			// is added, it is removed and a secondary list for 5 is shown. Picking group 7 next
			// gives [1, 5, 7] and a new primary list.
			groupIdStack.push(group.getServerId());

			if (titleBar != null) {
				titleBar.showLeftItem(1);
				titleBar.hideLeftItem(0);
			}

			// 移除当前显示的页面，用另一个页面显示所选的组
			if (primaryChooseFragment != null && primaryChooseFragment.isAdded()) {
				removeFragmentBack(primaryChooseFragment);
				showPrevSecondaryFragment(group.getServerId());
			} else if (secondaryChooseFragment != null && secondaryChooseFragment.isAdded()) {
				removeFragmentBack(secondaryChooseFragment);
				showPrevFragment(group.getServerId());
			}

		}
	}

	protected abstract void refreshSelection();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 is handled. The returned contact becomes the
		// selection and is passed to the list on screen, so that list shows it without being
		// recreated.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case 1:
						selectedContact = data.getParcelableExtra("contact");
						refreshSelection();
						// 设置右侧可点，
						titleBar.getRightView(0).setEnabled(true);
						if (primaryChooseFragment != null && primaryChooseFragment.isAdded()) {
							primaryChooseFragment.setSelectedContact(selectedContact);
						} else if (secondaryChooseFragment != null && secondaryChooseFragment.isAdded()) {
							secondaryChooseFragment.setSelectedContact(selectedContact);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	protected View.OnClickListener titleClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// Both left items go back one level; the right item goes to the subclass hook.
			switch (v.getId()) {
				case R.id.view_title_left:
				case R.id.view_title_left2:
					goBack();
					break;
				case R.id.view_title_right:
					onTitleRightBtnClick(v);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 根据栈的实际内容返回上一界面
	 */
	public void goBack() {
		// Only true if the stack is already empty. Normally the root id is still present, and the
		// pop below empties it.
		if (groupIdStack.isEmpty()) {
			// 本身就是最外层，直接退出
			finish();
		} else {

			// Continuing the example, a back press at [1, 5, 7] pops to [1, 5]. Size 2 keeps left
			// item 1, and a list for 5 replaces whichever is shown. At [1, 5] it pops to [1], left
			// item 0 returns and group 1 is shown. At [1] it pops to empty and the activity
			// finishes.
			groupIdStack.pop();
			// 先判断左侧标题
			// 出栈后，根据当前栈空间内容来处理
			if (groupIdStack.size() > 1) {
				titleBar.hideLeftItem(0);
				titleBar.showLeftItem(1);
			} else {
				titleBar.hideLeftItem(1);
				titleBar.showLeftItem(0);
			}

			if (!groupIdStack.isEmpty()) {
				long nextGroupId = groupIdStack.peek();;

				// 删除之前的使用新的
				if (primaryChooseFragment != null && primaryChooseFragment.isAdded()) {
					removeFragmentForward(primaryChooseFragment);
					showNextSecondaryFragment(nextGroupId);
				} else if (secondaryChooseFragment != null && secondaryChooseFragment.isAdded()) {
					removeFragmentForward(secondaryChooseFragment);
					showNextFragment(nextGroupId);
				}
			} else {
				finish();
			}

		}
	}

	/**
	 * 按下Back 處理
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Empty hook for the right title button, which is enabled once a contact is chosen; subclasses
	 * override it.
	 */
	public void onTitleRightBtnClick(View v) {
	}

}
