/*
 * Shows who has and has not read a group message as two tabs, unread and read, each listing
 * contacts whose ids arrive in the launching Intent. parseIntentExtras fills the two id lists.
 * onResume2 builds the tab bar and starts loading the unread tab. loadData dispatches a task whose
 * runTask takes the tab's next page of at most 30 ids through getCidPage and queries
 * ContactService. onTaskResult appends the returned contacts, and refreshList shows the tab's list
 * and restores a scroll position. Each tab keeps its own ids, loaded contacts, offset and saved
 * scroll position, and a pull-up loads the next page of the tab held in currentType.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.activity.ContactListItemHelper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.TabBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;

public class GroupMsgReadInfoActivity extends BaseListActivity<Contact> implements TabBar.TabSelectListener {

	/**
	 * These two values serve as both the task index and the action in dispatchAction, and they
	 * select which tab's state is used everywhere else.
	 */
	private final int UNREAD_TYPE = 201;
	private final int READ_TYPE = 202;
	private int currentType = UNREAD_TYPE;
	private int readScrollPosition = 0;
	private int unreadScrollPosition = 0;
	private final int PAGE_SIZE = 30;
	/**
	 * An offset grows by PAGE_SIZE only when a page actually returned contacts. With 65 ids,
	 * successive pages cover indices 0–29, 30–59 and 60–64.
	 */
	private int unreadOffset = 0;
	private int readOffset = 0;
	/**
	 * 未读联系人ID
	 */
	private ArrayList<Long> unreadCids = new ArrayList<Long>();
	/**
	 * 已读联系人ID
	 */
	private ArrayList<Long> readCids = new ArrayList<Long>();
	/**
	 * 未读联系人Contact对象
	 */
	private ArrayList<Contact> unreadContacts = new ArrayList<Contact>();
	/**
	 * 已读联系人Conatct对象
	 */
	private ArrayList<Contact> readContacts = new ArrayList<Contact>();

	// listview的适配器
	private ContactListItemHelper adapter = new ContactListItemHelper();

	@Override
	public void onResume2() {
		super.onResume2();
		
		// Saved scroll positions are dropped on every resume, so refreshList starts from the
		// current first visible item.
		readScrollPosition = 0;
		unreadScrollPosition = 0;
		
		View tabBar = getLayoutInflater().inflate(R.layout.view_tab_bar, getContentLayout(), false);
		TabBar tb = (TabBar) tabBar.findViewById(R.id.tb_tab_bar);
		tb.addTab(getString(R.string.unread));
		tb.addTab(getString(R.string.read));
		tb.setOnTabSelectChangedListener(this);
		addViewOnFrame(tabBar, (FrameLayout.LayoutParams) null);

		tb.setSelectedTab(0);
		showLoadingView();
		loadData(UNREAD_TYPE);
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
	}

	@Override
	protected View createItemView(int position, View view, ViewGroup parent,
			LayoutInflater inflater) {
		return adapter.getView((Contact) getItem2(position), getImageCache(), view, parent, inflater);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of data indices. Position 0 and any position past getCount2
		// are ignored, and position p opens the contact at index p-1.
		if (position > 0 && position <= getCount2()) {
			Contact contact = (Contact) getItem2(position - 1);
			adapter.openContactDetail(GroupMsgReadInfoActivity.this, contact);
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.msg_received_list);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn };
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// Both lists are read as parcelable array lists of ids. Null entries are kept here and
		// skipped later by getCidPage.
		ArrayList ids = intent.getParcelableArrayListExtra("unread_cid");
		if (ids != null && ids.size() > 0) {
			unreadCids.addAll(ids);
		}
		ids = intent.getParcelableArrayListExtra("read_cid");
		if (ids != null && ids.size() > 0) {
			readCids.addAll(ids);
		}
		return intent;
	}

	protected void loadData(int index) {
		dispatchAction(index, index);
	}

	@Override
	public void onTabSelected(int cur_index, boolean isSelected) {
		if (isSelected) {
			if (cur_index == 0) {// 未读
				// The first visit to a tab loads its first page; later visits redisplay the
				// contacts already loaded without a query.
				if (unreadContacts.size() == 0) {
					loadData(UNREAD_TYPE);
				} else {
					refreshList(UNREAD_TYPE, false);
				}
				currentType = UNREAD_TYPE;
				// The position recorded here is consumed once by restoreScrollPosition on a later
				// refresh and then reset to 0.
				unreadScrollPosition = getListView().getFirstVisiblePosition();
			} else if (cur_index == 1) {// 已读
				if (readContacts.size() == 0) {
					loadData(READ_TYPE);
				} else {
					refreshList(READ_TYPE, false);
				}
				currentType = READ_TYPE;
				readScrollPosition = getListView().getFirstVisiblePosition();
			}
		}
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return true;
	}
	
	@Override
	protected boolean isScrollLoadEnabled() {
		// Only pull-up loading is active: scroll-triggered loading and pull-down refresh are off,
		// so later pages load only when the user pulls up.
		return false;
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	protected void onPullUpRefresh() {
		super.onPullUpRefresh();
		loadData(currentType);
	}

	@Override
	public Object runTask(int index, int action, Object... params) {
		// runTask returns an empty list when the tab has no ids left to page through, and
		// onTaskResult then shows the list unchanged.
		ArrayList<Contact> contacts = null;
		ArrayList<Long> cids = getCidPage(index);
		if (!CollectionUtils.isNotEmpty(cids)) {
			contacts = new ArrayList<Contact>();
		} else {
			ContactQueryCallback callback = new ContactQueryCallback();
			// The HashSet removes duplicate ids but does not keep the page's order. The result is
			// read right after this call, so the code relies on loadContacts delivering to the
			// callback before it returns.
			ContactService.loadContacts(new HashSet<Long>(cids), callback);
			// On failure the callback never sets contacts, so null is returned and the offset does
			// not advance.
			if (callback.failed) {

			}
			contacts = callback.contacts;

			if (CollectionUtils.isNotEmpty(contacts)) {
				if (index == UNREAD_TYPE) {
					unreadOffset += PAGE_SIZE;
				} else if (index == READ_TYPE) {
					readOffset += PAGE_SIZE;
				}
			}
		}
		return contacts;
	}

	private ArrayList<Long> getCidPage(int index) {
		ArrayList<Long> result = null;
		ArrayList<Long> cids = null;
		int offset = 0;
		if (index == UNREAD_TYPE) {
			cids = unreadCids;
			offset = unreadOffset;
		} else if (index == READ_TYPE) {
			cids = readCids;
			offset = readOffset;
		}
		if (cids != null) {
			int size = cids.size();
			result = new ArrayList<Long>(PAGE_SIZE);
			// The loop stops at PAGE_SIZE ids or at the end of the list, whichever comes first.
			// For example, offset 60 with 65 ids takes indices 60–64.
			for (int i = 0; i < PAGE_SIZE && i + offset < size; i++) {
				Long id = cids.get(i + offset);
				if (id != null) {
					result.add(id);
				}
			}
		}
		return result;
	}

	@Override
	public void onTaskResult(int index, int action, Object params) {
		showRefreshView();
		ArrayList<Contact> contacts = (ArrayList<Contact>) params;
		// An empty or missing page adds nothing but still ends the pull-up and redraws the current
		// tab.
		if (!CollectionUtils.isNotEmpty(contacts)) {
			completePullUp();
			refreshList(index, true);
		} else {
			if (index == UNREAD_TYPE) {
				unreadContacts.addAll(contacts);
			} else if (index == READ_TYPE) {
				readContacts.addAll(contacts);
			}
			refreshList(index, true);
			completePullUp();
		}
	}

	private void refreshList(int index, boolean isNext) {
		showRefreshView();
		if (index == UNREAD_TYPE) {
			setData(unreadContacts);
			// completePullUp is also called once the number of loaded contacts equals the number
			// of ids for the tab.
			if (unreadContacts.size() == unreadCids.size()) {
				completePullUp();
			}
		} else if (index == READ_TYPE) {
			setData(readContacts);
			if (readContacts.size() == readCids.size()) {
				completePullUp();
			}
		}
		notifyDataChanged();
		restoreScrollPosition(index, isNext);
	}

	private void restoreScrollPosition(int index, boolean isNext) {
		int position = getListView().getFirstVisiblePosition();
		// For index 201 this uses readScrollPosition, and for 202 it uses unreadScrollPosition.
		// The saved value is then cleared so it applies only once. A saved 0 keeps the current
		// first visible item.
		if (index == 201) {
			if (readScrollPosition > 0) {
				position = readScrollPosition;
				readScrollPosition = 0;
			}
		} else if (index == 202) {
			if (unreadScrollPosition > 0) {
				position = unreadScrollPosition;
				unreadScrollPosition = 0;
			}
		}
		// After a page load (isNext) the selection moves one row past the chosen position.
		getListView().setSelection(isNext ? position + 1 : position);
	}

	/**
	 * Records either that the query failed or the delivered contact list. The fields are read by
	 * runTask right after loadContacts returns.
	 */
	private class ContactQueryCallback implements Callback {
		public boolean failed;
		public ArrayList<Contact> contacts = null;

		@Override
		public <T> void deliver(Callback.CallbackInfo<T> info) {
			if (info.error) {
				failed = true;
			} else {
				contacts = (ArrayList<Contact>) info.dataList;
			}
		}
	}

}
