/*
 * Shows the groups and contacts of a roster load that is limited to chosen set and group ids, and
 * lets the user switch between adding members through a chooser and removing them from the list.
 * updateFilters stores the ids and reloadWithFilters packs them into a Bundle and restarts loader
 * 1. onCreateLoader turns them into sets for a RosterLoader, and onRosterLoaded hands the result
 * to a single-thread executor. There LoadMembersTask filters and sorts the entries and posts a
 * MembersLoadedEvent, which onEventMain applies on the main thread together with a new section
 * indexer. The shared currentAction field decides delete buttons, side bar and title bar buttons,
 * and is saved and restored across instance state.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.RosterLoader;
import com.garsadex.pocket.cloud.vo.CloudItemVo;
import com.garsadex.pocket.cloud.vo.ContactItemVo;
import com.garsadex.pocket.cloud.vo.GroupItemVo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.ContactSectionIndexer;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.Choosers;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.sections.NewSideBar;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Delete clicks, new intents and the chooser keyword go through onItemDelete, handleIntent and
 * getSearchKeyword, which here do nothing or return an empty string.
 */
public class FilterGroupAndContactListActivity extends BaseListActivity<CloudItemVo> implements
		LoaderManager.LoaderCallbacks {
	/**
	 * The two list modes; AddMember is the starting mode, and the mode is kept in instance state
	 * by its ordinal.
	 */
	public enum MemberAction {
		AddMember, DeleteMember
	}

	/**
	 * Carries the sorted items and their section array from the background task to onEventMain on
	 * the main thread.
	 */
	public static class MembersLoadedEvent {
		public List<CloudItemVo> items;
		public Object[] sectionData;
	}

	/**
	 * Created on the first onResume2; setSideBarVisible, updateSectionIndex and onEventMain
	 * dereference it.
	 */
	NewSideBar sideBar;

	/**
	 * Null until the first MembersLoadedEvent or updateSectionIndex; createItemView reads it for
	 * every row.
	 */
	private ContactSectionIndexer sectionIndexer;

	/**
	 * A single worker runs LoadMembersTask jobs one at a time in submission order.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();

	protected MemberAction currentAction = MemberAction.AddMember;

	/**
	 * Both filter lists are null until setFilterIds or reloadWithFilters creates them, and are
	 * then reused and refilled in place.
	 */
	List<Long> filterSetIds;

	List<Long> filterGroupIds;

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		// The callbacks are implemented raw, so the loader and data are cast; onCreateLoader only
		// ever creates a RosterLoader.
		onRosterLoaded((Loader<RosterLoader.RosterLoadResult>) loader, (RosterLoader.RosterLoadResult) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before super.onCreate, so the subscriber is in place before any
		// base-class setup runs.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	ItemActionListener itemListener;

	@Override
	public void onShowLoading() {
		super.onShowLoading();
		// The listener is made once and reused by every row holder: a photo click opens the detail
		// page for the item's id, a delete click goes to onItemDelete.
		if (itemListener == null) {
			itemListener = new ItemActionListener() {

				@Override
				public void onPhotoClick(int index) {
					CloudItemVo item = getItem2(index);
					long personId = item.getId();
					RosterNavigator.openPersonDetail((Context) FilterGroupAndContactListActivity.this, personId);
				}

				@Override
				public void onDeleteClick(int index) {
					onItemDelete(index);
				}
			};
		}
	}

	/**
	 * Empty here, so delete clicks change nothing unless this is overridden.
	 */
	protected void onItemDelete(int position) {

	}

	@Override
	public void onResume2() {
		super.onResume2();
		// The side bar is inflated and added once, on the first onResume2 call. It starts hidden and
		// only appears in DeleteMember mode, via onActionChanged.
		if (sideBar == null) {
			sideBar = (NewSideBar) inflateView(R.layout.widget_side_bar, getContentContainer(), false);
			sideBar.setHead(true);
			sideBar.setListView(getListView());
			setSideBarVisible(false);
			addViewOnContent(sideBar);
		}
		// Runs on every onResume2, replacing the popup with a new one each time.
		initActionMenu();
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		titleBar.refresh();
	}

	@Override
	public void onTitleShown() {
		super.onTitleShown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// shutdownNow interrupts a running task and drops queued ones; an event posted after the
		// unregister above no longer reaches this activity.
		executor.shutdownNow();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("action", currentAction.ordinal());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Any stored ordinal other than AddMember's becomes DeleteMember; a missing key reads
			// as 0 and gives AddMember.
			currentAction = savedInstanceState.getInt("action") == MemberAction.AddMember.ordinal() ? MemberAction.AddMember
					: MemberAction.DeleteMember;
		}
	}

	@Override
	public Object[] getTitleArgs() {
		// Right items are used by index elsewhere: index 0 is the menu image button, index 1 the
		// text button that reads finish or add.
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
				ImageButton.class, R.drawable.menu_shrink, TextView.class,
				R.string.privilege_finish };
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		CloudItemVo item = getItem2(position);
		// View type 1 is a contact row, built from item_privilege_manage_show; every other type is
		// shown as a group row.
		if (getItemViewType2(position) == 1) {
			ViewContactHolder holder = null;
			if (convertView == null) {
				holder = new ViewContactHolder();
				convertView = inflateView(R.layout.item_privilege_manage_show, null, false);
				bindContactHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewContactHolder) convertView.getTag();
			}
			// Position and listener are set on each bind because a recycled view's holder still
			// holds the previous row's values.
			holder.position = position;
			holder.listener = itemListener;
			holder.deleteButton.setOnClickListener(holder);
			holder.photoView.setOnClickListener(holder);
			final Contact contact = (Contact) item.getData();
			// A deleted contact keeps its position but its row collapses to nothing.
			if (contact.isDelete == IsDelete.YES) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				if (currentAction == MemberAction.DeleteMember) {
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
				holder.nameView.setText(contact.getName());
				PictureInfo picInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
				getImageCache().displayImage(picInfo, contact.name, holder.photoView);
				String concatDepts = contact.getDepartment();
				// Only one leading slash is stripped: "/A/B" becomes "A/B".
				if (concatDepts != null && concatDepts.startsWith("/")) {
					concatDepts = concatDepts.substring(concatDepts.indexOf("/") + 1);
				}
				holder.departmentView.setText(concatDepts);
				holder.postView.setText(contact.getPost());
				if (position == 0) {
					holder.topLine.setVisibility(View.GONE);
				}
				String acronym = contact.getNameAcronym();
				acronym = acronym.substring(0, 1);
				acronym = acronym.toUpperCase();
				// The contact row at the start position of the indexer's first section gets the
				// members header and no top line; every other contact row shows the top line.
				int firstSection = sectionIndexer.findFirstSectionIndex();
				int firstDataPosition = sectionIndexer.getPositionForSection(firstSection);
				if (position == firstDataPosition) {
					holder.topLine.setVisibility(View.GONE);
					holder.sectionView.setVisibility(View.VISIBLE);
					holder.sectionView.setText(getString(R.string.section_title_of_member));
				} else {
					holder.topLine.setVisibility(View.VISIBLE);
					holder.sectionView.setVisibility(View.GONE);
				}
			}
			// Only the final row draws the bottom line: with 5 rows, position 4.
			holder.bottomLine.setVisibility((getCount2() == position + 1) ? View.VISIBLE
					: View.GONE);
		} else {
			ViewGroupHolder holder = null;
			if (convertView == null) {
				holder = new ViewGroupHolder();
				convertView = inflateView(R.layout.item_member_group, null, false);
				bindGroupHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewGroupHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.topLine.setVisibility(View.GONE);
			}
			if (currentAction == MemberAction.DeleteMember) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			holder.position = position;
			holder.listener = itemListener;
			holder.deleteButton.setOnClickListener(holder);
			Group gp = (Group) item.getData();
			holder.nameView.setText(gp.getName());
			// The group row at the start of section 0 gets the departments header; other group
			// rows show the top line instead.
			int firstDataPosition = sectionIndexer.getPositionForSection(0);
			if (position == firstDataPosition) {
				holder.topLine.setVisibility(View.GONE);
				holder.sectionView.setVisibility(View.VISIBLE);
				holder.sectionView.setText(getString(R.string.section_title_of_depart));
			} else {
				holder.topLine.setVisibility(View.VISIBLE);
				holder.sectionView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
	}

	/**
	 * Copies the arguments into the field lists, creating them on first use. A null argument
	 * clears an existing list but leaves a null field null, e.g. (null, [7]) keeps the group ids
	 * empty and sets the set ids to [7].
	 */
	public void setFilterIds(List<Long> groupIds, List<Long> setIds) {
		if (groupIds != null) {
			if (filterGroupIds == null) {
				filterGroupIds = new ArrayList<Long>(groupIds.size());
			}
			filterGroupIds.clear();
			filterGroupIds.addAll(groupIds);
		} else {
			if (filterGroupIds != null) {
				filterGroupIds.clear();
			}
		}
		if (setIds != null) {
			if (filterSetIds == null) {
				filterSetIds = new ArrayList<Long>(setIds.size());
			}
			filterSetIds.clear();
			filterSetIds.addAll(setIds);
		} else {
			if (filterSetIds != null) {
				filterSetIds.clear();
			}
		}
	}

	/**
	 * Both lists are made non-null first, so both arrays always go into the Bundle, empty when
	 * there is no filter. The lists must hold no null elements, as unboxing them into long[] would
	 * throw. restartLoader drops any running loader with id 1, and onCreateLoader then reads the
	 * new arguments.
	 */
	public void reloadWithFilters() {
		if (filterSetIds == null) {
			filterSetIds = new ArrayList<Long>(0);
		}
		if (filterGroupIds == null) {
			filterGroupIds = new ArrayList<Long>(0);
		}
		showProgressMessage("");
		Bundle loaderParam = new Bundle();
		if (filterSetIds != null) {
			long[] setIds = new long[filterSetIds.size()];
			for (int i = 0; i < filterSetIds.size(); i++) {
				Long id = filterSetIds.get(i);
				setIds[i] = id;
			}
			loaderParam.putLongArray("filterSet", setIds);
		}
		if (filterGroupIds != null) {
			long[] groupIds = new long[filterGroupIds.size()];
			for (int i = 0; i < filterGroupIds.size(); i++) {
				Long id = filterGroupIds.get(i);
				groupIds[i] = id;
			}
			loaderParam.putLongArray("filterGroup", groupIds);
		}
		getSupportLoaderManager().restartLoader(1, loaderParam, this);
	}

	/**
	 * Stores the ids before reloading, since reloadWithFilters reads the fields.
	 */
	public void updateFilters(List<Long> groupIds, List<Long> setIds) {
		setFilterIds(groupIds, setIds);
		reloadWithFilters();
	}

	/**
	 * Removes the row, then rebuilds the section array and indexer from the remaining data on the
	 * calling thread, as onEventMain does after a load, and gives the indexer to both the list and
	 * the side bar.
	 */
	protected void updateSectionIndex(int index) {
		removeItemAt(index);
		String sectionName = getString(R.string.section_of_depart);
		Object[] sections = ContactSectionIndexer.buildSectionArray(getDataList(), sectionName);
		ContactSectionIndexer indexer = new ContactSectionIndexer(
				getString(R.string.section_of_depart), sections, getDataList());
		setSectionIndexer(indexer);
		sideBar.setSectionIndexer(indexer);
	}

	StringListPopup actionMenu;

	/**
	 * Choice 0 switches to AddMember and opens the chooser. Choice 1 switches to DeleteMember,
	 * hides the menu and back buttons, shows the finish button and redraws rows so delete buttons
	 * appear. Either way the menu icon is reset and the popup closed.
	 */
	public void initActionMenu() {
		final String[] items = new String[] { getString(R.string.admin_add_member),
				getString(R.string.remove_member) };
		actionMenu = new StringListPopup(this, items);
		actionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the collapsed icon that onClick swapped to the expanded one when
				// opening the popup.
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
			}
		});
		actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

			@Override
			public void onItemSelected(int position, String item) {
				switch (position) {
				case 0:
					setAction(MemberAction.AddMember);
					openMemberChooser();
					break;
				case 1:
					setAction(MemberAction.DeleteMember);
					titleBar.hideRightItem(0);
					titleBar.hideLeftItem(0);
					titleBar.showRightItem(1);
					notifyDataChanged();
					break;
				default:
					break;
				}
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
				actionMenu.dismiss();
			}
		});
	}

	/**
	 * Splits the current rows into contacts and groups and passes both to the chooser; an empty or
	 * null list gives two empty lists.
	 */
	protected void openMemberChooser() {
		List<Group> groups;
		List<Contact> contacts;
		List<CloudItemVo> items = getDataList();
		if (CollectionUtils.isNotEmpty(items)) {
			groups = new ArrayList<Group>();
			contacts = new ArrayList<Contact>();
			for (CloudItemVo item : items) {
				// Type 1 is a contact; every other type is cast to Group, matching
				// getItemViewType2.
				if (item.getType() == 1) {
					contacts.add((Contact) item.getData());
				} else {
					groups.add((Group) item.getData());
				}
			}
		} else {
			groups = new ArrayList<Group>(0);
			contacts = new ArrayList<Contact>(0);
		}
		IntentManager.MiscIntents.startChooserFromParam(this, createChooser(groups, contacts));
	}

	protected Choosers.ChooserParams createChooser(List<Group> groups, List<Contact> contacts) {
		return Choosers.ChooserFactory.create(this, getSearchKeyword(), contacts, groups);
	}

	protected String getSearchKeyword() {
		return "";
	}

	@Override
	protected boolean isPullDownEnabled() {
		return false;
	}

	@Override
	protected boolean isPullUpEnabled() {
		return false;
	}

	protected boolean isSearchEnabled() {
		return false;
	}

	/**
	 * In AddMember mode an empty list shows only the "add" text button and a non-empty list only
	 * the menu button; in DeleteMember mode only the finish button shows.
	 */
	protected void updateActionButton() {
		TextView button = (TextView) titleBar.getRightView(1);
		if (currentAction == MemberAction.AddMember) {
			if (getCount2() == 0) {
				titleBar.showRightItem(1);
				titleBar.hideRightItem(0);
				button.setText(R.string.add);
			} else {
				titleBar.showRightItem(0);
				titleBar.hideRightItem(1);
				button.setText(R.string.privilege_finish);
			}
		} else if (currentAction == MemberAction.DeleteMember) {
			titleBar.showRightItem(1);
			titleBar.hideRightItem(0);
			button.setText(R.string.privilege_finish);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_right:
			titleBar.setRightItemResource(0, R.drawable.menu_expand);
			// Right-aligns the popup with the tapped button, shifted 14 px more: a 300 px popup
			// under a 48 px button gives -266.
			int xoffset = -actionMenu.getWidth() + v.getWidth() - 14;
			actionMenu.showAsDropDown(v, xoffset, 0);
			break;
		case R.id.view_title_right2:
			// The label decides: "add" means an empty list, so the chooser opens; any other label
			// ends delete mode, restores the back and menu buttons, returns to AddMember and
			// redraws.
			String title = ((TextView) titleBar.getRightView(1)).getText().toString();
			if (title.equals(getString(R.string.add))) {
				setAction(MemberAction.AddMember);
				openMemberChooser();
			} else {
				titleBar.hideRightItem(1);
				titleBar.showLeftItem(0);
				titleBar.showRightItem(0);
				setAction(MemberAction.AddMember);
				notifyDataChanged();
				updateActionButton();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.title_member_of_file_group);
	}

	@Override
	public Loader<RosterLoader.RosterLoadResult> onCreateLoader(int id, Bundle args) {
		// Each id array becomes a set; a missing key leaves that set null. The second RosterLoader
		// argument is always null here.
		long[] filterSetIds = args.getLongArray("filterSet");
		Set<Long> filterSetIdSet = null;
		if (filterSetIds != null) {
			filterSetIdSet = new HashSet<Long>(filterSetIds.length);
			for (long setId : filterSetIds) {
				filterSetIdSet.add(setId);
			}
		}
		long[] filterGroupIds = args.getLongArray("filterGroup");
		Set<Long> filterGroupIdSet = null;
		if (filterGroupIds != null) {
			filterGroupIdSet = new HashSet<Long>(filterGroupIds.length);
			for (long groupId : filterGroupIds) {
				filterGroupIdSet.add(groupId);
			}
		}
		return new RosterLoader(this, filterSetIdSet, null, filterGroupIdSet);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void onRosterLoaded(Loader<RosterLoader.RosterLoadResult> loader,
			final RosterLoader.RosterLoadResult result) {
		// A null result ends the loading state with an error toast; a non-null result is processed
		// only for loader id 1.
		if (result == null) {
			dismissLoadingSafely();
			showToast(R.string.error_backend_operation_error);
		} else {
			if (loader.getId() == 1) {
				List<Contact> contacts = result.contacts;
				if (contacts == null) {
					contacts = new ArrayList<Contact>(0);
				}
				List<Group> groups = result.groups;
				if (groups == null) {
					groups = new ArrayList<Group>(0);
				}
				// The section title is resolved here because the static task holds no Context;
				// null lists were replaced by empty ones.
				executor.execute(new LoadMembersTask(groups, contacts, getString(R.string.section_of_depart)));
			}
		}
	}

	/**
	 * Static, so it keeps no reference to the activity; its only output is the event posted to
	 * EventBus.
	 */
	public static class LoadMembersTask implements Runnable {

		private List<Group> groups;
		private List<Contact> contacts;
		String sectionTitle;

		LoadMembersTask(List<Group> groups, List<Contact> contacts, String title) {
			this.groups = groups;
			this.contacts = contacts;
			this.sectionTitle = title;
		}

		@Override
		public void run() {
			List<CloudItemVo> items = buildItems(groups, contacts);
			Object[] sectionData = ContactSectionIndexer.buildSectionArray(items, sectionTitle);
			MembersLoadedEvent ev = new MembersLoadedEvent();
			ev.items = items;
			ev.sectionData = sectionData;
			EventBus.getDefault().post(ev);
		}

		/**
		 * Groups are added before contacts, skipping deleted groups and contacts that are deleted
		 * or have left, then everything is sorted by CloudVoComparator. With 3 groups, 1 deleted,
		 * and 4 contacts, 1 left, the result has 5 items; the capacity 7 is just an upper bound.
		 */
		static List<CloudItemVo> buildItems(List<Group> groups, List<Contact> contacts) {
			int groupCount = groups != null ? groups.size() : 0;
			int contactCount = contacts != null ? contacts.size() : 0;
			List<CloudItemVo> items = new ArrayList<CloudItemVo>(groupCount + contactCount);
			if (groups != null) {
				for (Group group : groups) {
					if (group.isDelete != IsDelete.YES) {
						items.add(new GroupItemVo(group));
					}
				}
			}
			if (contacts != null) {
				for (Contact cc : contacts) {
					if (cc.isDelete != IsDelete.YES && cc.workStatus != WorkStatus.LEAVE) {
						items.add(new ContactItemVo(cc));
					}
				}
			}
			Collections.sort(items, new ImComparators.CloudVoComparator());
			return items;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMain(MembersLoadedEvent ev) {
		setDataAndRefresh(ev.items, true);
		ContactSectionIndexer ssectionIndexer = new ContactSectionIndexer(
				getString(R.string.section_of_depart), ev.sectionData, ev.items);
		setSectionIndexer(ssectionIndexer);
		sideBar.setSectionIndexer(ssectionIndexer);
		dismissLoadingSafely();
	}

	/**
	 * INVISIBLE, not GONE, so the side bar keeps its space when hidden.
	 */
	public void setSideBarVisible(boolean show) {
		if (show) {
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onItemChanged(int position) {
		super.onItemChanged(position);
		// Recomputes the title buttons after any item change, e.g. removing the last member in
		// AddMember mode brings back the "add" button.
		updateActionButton();
	}

	/**
	 * The field is set before onActionChanged so later reads see the new mode.
	 */
	protected void setAction(MemberAction action) {
		currentAction = action;
		onActionChanged(action);
	}

	/**
	 * The side bar shows only in DeleteMember mode.
	 */
	public void onActionChanged(MemberAction action) {
		if (action == MemberAction.AddMember) {
			setSideBarVisible(false);
		} else {
			setSideBarVisible(true);
		}
	}

	public static interface ItemActionListener {
		void onPhotoClick(int index);

		void onDeleteClick(int index);
	}

	@Override
	public int getViewTypeCount2() {
		return 2;
	}

	@Override
	public int getItemViewType2(int position) {
		// Type 2 maps to view type 0 (group); all other types to 1 (contact).
		return getItem2(position).getType() == 2 ? 0 : 1;
	}

	/**
	 * Caches a contact row's views and sends delete and photo clicks, by view id, to the listener
	 * with the row position of the last bind.
	 */
	private static class ViewContactHolder implements View.OnClickListener {

		ImageView topLine;
		ImageView bottomLine;
		ImageView photoView;

		ImageView deleteButton;

		TextView nameView;

		TextView departmentView;

		TextView postView;

		TextView sectionView;

		int position;

		ItemActionListener listener;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.privilege_member_delete:
				if (listener != null) {
					listener.onDeleteClick(position);
				}
				break;
			case R.id.privilege_member_photo:
				if (listener != null) {
					listener.onPhotoClick(position);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches a group row's views; only the delete button is handled.
	 */
	private static class ViewGroupHolder implements View.OnClickListener {
		ImageView topLine;
		ImageView deleteButton;
		TextView sectionView;
		TextView nameView;

		int position;

		ItemActionListener listener;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.privilege_member_delete:
				if (listener != null) {
					listener.onDeleteClick(position);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 查找res/layout/item_privilege_manage_show.xml布局中的视图并保存到holder中
	 */
	private void bindContactHolder(ViewContactHolder holder, View view) {
		holder.topLine = (ImageView) view.findViewById(R.id.privilege_top_line);
		holder.deleteButton = (ImageView) view.findViewById(R.id.privilege_member_delete);
		holder.photoView = (ImageView) view.findViewById(R.id.privilege_member_photo);
		holder.nameView = (TextView) view.findViewById(R.id.privilege_member_name);
		holder.departmentView = (TextView) view.findViewById(R.id.privilege_member_department);
		holder.sectionView = (TextView) view.findViewById(R.id.privilege_member_section);
		holder.postView = (TextView) view.findViewById(R.id.privilege_member_post);
		holder.sectionView.setVisibility(View.GONE);
		holder.bottomLine = (ImageView) view.findViewById(R.id.privilege_bottom_line);
	}

	/**
	 * 查找res/layout/item_member_group.xml布局中的视图并保存到holder中
	 */
	public void bindGroupHolder(ViewGroupHolder holder, View view) {
		holder.deleteButton = (ImageView) view.findViewById(R.id.privilege_member_delete);
		holder.sectionView = (TextView) view.findViewById(R.id.privilege_member_section);
		holder.sectionView.setVisibility(View.GONE);
		holder.topLine = (ImageView) view.findViewById(R.id.top_line);
		holder.nameView = (TextView) view.findViewById(R.id.txt_contact_group);
	}

	/**
	 * Only stores the indexer for createItemView; callers hand it to the side bar separately.
	 */
	public void setSectionIndexer(ContactSectionIndexer indexer) {
		this.sectionIndexer = indexer;
	}

}
