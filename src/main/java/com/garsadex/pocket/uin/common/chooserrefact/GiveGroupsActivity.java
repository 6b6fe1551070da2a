/*
 * Lets the user pick contacts by walking through groups one level at a time in the
 * fragmentContent1 container, then returns the picks to the caller. Each level sits on
 * fragmentStack as a group list or a Long group id. pushFragment and popFragment rebuild a
 * fragment for an entry and alternate it between the primaryFragment and secondaryFragment slots,
 * removing whichever slot is added. Group taps from child fragments arrive through
 * onObjectSelected and push a level; picked contacts go to the selection bar and the
 * application-wide roster chooser, which the confirm button returns with RESULT_OK.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.roster.activity.chooser.SelectedContactsBar;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class GiveGroupsActivity extends AbstractChooserActivity implements ChooseCallback2 {
	private ArrayList<Group> groups;
	private long groupId;
	private ArrayList<Contact> existContacts;
	private SelectedContactsBar selectionBar;
	private String title;
	/**
	 * Read from the animtype extra; when true, the custom transition runs on entering and after
	 * finish.
	 */
	private boolean animated2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readExtras();
		if (animated2) {
			ActivityUtils.applyTransition(this);
		}
		setupViews();
	}

	@Override
	public void finish() {
		super.finish();
		if (animated2) {
			ActivityUtils.onActivityFinish(this);
		}
	}

	@SuppressWarnings("unchecked")
	public void readExtras() {
		Intent intent = getIntent();
		title = intent.getStringExtra("extraTitle");
		groups = intent.getParcelableArrayListExtra("groups");
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		existContacts = intent.getParcelableArrayListExtra("existContacts");// 已经有的联系人
		if (existContacts == null) {
			existContacts = new ArrayList<Contact>();
		}
		animated2 = intent.getBooleanExtra("animtype", false);
	}

	public void setupViews() {
		setupActionBar();
		titleBar.setCenterTextValue(title);
		titleBar.setLeftItemClickListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current level is popped first; the new top, if any, is the level to rebuild,
				// and an empty stack means the first level was showing.
				fragmentStack.pop();
				if (!fragmentStack.isEmpty()) {
					popFragment();
				} else {
					finish();
				}
			}
		});
		// If any passed group has server id 1, the chooser opens directly on that group's
		// contents; otherwise it opens on the passed group list. For example, groups with ids 5
		// and 1 start a query fragment for id 1 with one entry on the stack.
		boolean isContain = false;
		for (Group group : groups) {
			if (group.getServerId() == 1) {
				groupId = group.getServerId();
				isContain = true;
				break;
			}
		}
		if (!isContain) {
			primaryFragment = GroupsChooserFragment.newInstance(groups);
			fragmentStack.push(groups);
		} else {
			primaryFragment = GroupsQueryChooserFragment.newInstance(groupId, existContacts);
			fragmentStack.push(groupId);
		}
		attachFragment(primaryFragment);
	}

	public void setupActionBar() {
		selectionBar = new SelectedContactsBar(this);
		selectionBar.setPictureLoader(imageCache);
		selectionBar.setListener(new SelectedContactsBar.OnItemRemovedListener() {
			@Override
			public void onItemRemoved(Object item) {
				// Only the slot that is currently added redraws, primary checked first, so a
				// contact removed from the bar is unchecked in the visible list.
				if (primaryFragment != null && primaryFragment.isAdded()) {
					primaryFragment.refresh();
				} else if (secondaryFragment != null && secondaryFragment.isAdded()) {
					secondaryFragment.refresh();
				}
			}
		});
		selectionBar.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Contact> content = new ArrayList<Contact>();
				// The returned list is copied from the application-wide roster chooser, which
				// onContactSelected fills; existContacts is sent back unchanged beside it.
				content.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
				Intent intent = new Intent();
				intent.putExtra("existContacts", existContacts);
				intent.putExtra("choosedContacts", content);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	public void attachFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Adds primaryFragment with no animation, then gives it the title bar.
		transaction.add(R.id.fragmentContent1, primaryFragment);
		FragmentUtils.commit(transaction);
		primaryFragment.setTitleBar(titleBar);
	}

	@Override
	public void onObjectSelected(Object item) {
		if (item instanceof Group) {
			// A tapped group opens its contents as a new level, keyed by its server id.
			pushFragment(((Group) item).getServerId());
		} else {
			Contact contact = (Contact) item;
			// Contacts whose work status is INIT, and contacts already in existContacts by equals,
			// are ignored.
			if (contact.getWorkStatus() != WorkStatus.INIT) {
				if (!existContacts.contains(contact)) {
					onContactSelected((Contact) item);
				}
			}
		}
	}

	@Override
	public void onContactSelected(Contact contact) {
		// Selection is recorded in two places: the bar displays it, and the roster chooser is what
		// the confirm button reads.
		selectionBar.toggleContact(contact, true);
		MoaApplication.getInstance2().getRosterChooser().add(contact);
	}

	@Override
	public void onBackPressed() {
		// Works like the title bar back button, except that an empty stack goes straight to the
		// default back behaviour instead of popping.
		if (fragmentStack.isEmpty()) {
			super.onBackPressed();
		} else {
			fragmentStack.pop();
			if (!fragmentStack.isEmpty()) {
				popFragment();
			} else {
				super.onBackPressed();
			}
		}
	}

	public void pushFragment(Object obj) {
		// Trace: with the stack holding id 1 and primaryFragment shown, tapping group 7 makes the
		// stack [1, 7], removes primaryFragment and shows a query fragment for 7 in
		// secondaryFragment; the next push goes the other way, back into primaryFragment.
		fragmentStack.push(obj);
		if (primaryFragment != null && primaryFragment.isAdded()) {
			removeFragmentForward(primaryFragment);
			showSecondaryBackward(obj);
		} else {
			removeFragmentForward(secondaryFragment);
			showGroupsBackward(obj);
		}
	}

	public void popFragment() {
		if (!fragmentStack.isEmpty()) {
			// The top entry is read, not popped, because callers have already popped the level
			// being left. Continuing the trace, back from [1, 7] leaves [1], removes
			// secondaryFragment and builds a new query fragment for 1 in primaryFragment.
			Object obj = fragmentStack.lastElement();
			if (primaryFragment != null && primaryFragment.isAdded()) {
				removeFragmentBackward(primaryFragment);
				showSecondaryForward(obj);
			} else {
				removeFragmentBackward(secondaryFragment);
				showGroupsForward(obj);
			}
		}
	}

	/**
	 * The four show methods differ only in the slot they fill and the animation pair: the Forward
	 * ones, called when popping, use slide_left_in with slide_right_out, and the Backward ones,
	 * called when pushing, use slide_right_in with slide_left_out. A Long entry becomes a query
	 * fragment for that id, a List entry becomes a group list fragment, and any other entry
	 * returns before a transaction starts.
	 */
	public void showGroupsForward(Object object) {
		if (object instanceof Long) {
			groupId = (Long) object;
			primaryFragment = GroupsQueryChooserFragment.newInstance(Long.parseLong(String.valueOf(object)),
					existContacts);
		} else if (object instanceof List<?>) {
			groups = (ArrayList<Group>) object;
			primaryFragment = GroupsChooserFragment.newInstance(groups);
		} else {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent1, primaryFragment);
		FragmentUtils.commit(transaction);
		primaryFragment.setTitleBar(titleBar);
	}

	public void showGroupsBackward(Object object) {
		if (object instanceof Long) {
			groupId = (Long) object;
			primaryFragment = GroupsQueryChooserFragment.newInstance(Long.parseLong(String.valueOf(object)),
					existContacts);
		} else if (object instanceof List<?>) {
			groups = (ArrayList<Group>) object;
			primaryFragment = GroupsChooserFragment.newInstance(groups);
		} else {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent1, primaryFragment);
		FragmentUtils.commit(transaction);
		primaryFragment.setTitleBar(titleBar);
	}

	public void showSecondaryForward(Object object) {
		if (object instanceof Long) {
			groupId = (Long) object;
			secondaryFragment = GroupsQueryChooserFragment.newInstance(Long.parseLong(String.valueOf(object)),
					existContacts);
		} else if (object instanceof List<?>) {
			groups = (ArrayList<Group>) object;
			secondaryFragment = GroupsChooserFragment.newInstance(groups);
		} else {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.add(R.id.fragmentContent1, secondaryFragment);
		FragmentUtils.commit(transaction);
		secondaryFragment.setTitleBar(titleBar);
	}

	public void showSecondaryBackward(Object object) {
		if (object instanceof Long) {
			groupId = (Long) object;
			secondaryFragment = GroupsQueryChooserFragment.newInstance(Long.parseLong(String.valueOf(object)),
					existContacts);
		} else if (object instanceof List<?>) {
			groups = (ArrayList<Group>) object;
			secondaryFragment = GroupsChooserFragment.newInstance(groups);
		} else {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.add(R.id.fragmentContent1, secondaryFragment);
		FragmentUtils.commit(transaction);
		secondaryFragment.setTitleBar(titleBar);
	}

	public void removeFragmentForward(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

	public void removeFragmentBackward(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		transaction.remove(fragment);
		FragmentUtils.commit(transaction);
	}

}
