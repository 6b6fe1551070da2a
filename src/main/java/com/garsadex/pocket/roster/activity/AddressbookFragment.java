/*
 * Builds the contacts tab: a list header with a search entry, company and group entries, an
 * optional subscription entry and a pending-approval entry with its count, followed by rows of
 * favorite contacts. onCreate sets up helpers and the adapter, listens for apply-count broadcasts
 * and may show a one-time admin guide. onCreateView inflates the list, hooks the tab activity's
 * interceptors and builds the header, and onResume refreshes the approval badge and starts
 * LoadRecentTask. Loads fill the shared recentList off the UI thread and post it to RecentAdapter
 * on the UI thread, while the shared loading flag makes a second load return early when one is
 * already marked running.
 */
package com.garsadex.pocket.roster.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.Privilege;
import com.garsadex.pocket.acl.service.AclService;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.interfaces.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.store.PersonalConfigureStore;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.service.ApplyCountRequest;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.main.activity.TabType;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.joincompany.AdminApprovalActivity;
import com.garsadex.pocket.roster.activity.team.show.ShowTeamActivity;
import com.garsadex.pocket.roster.net.ContactNetOperation;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.vo.CollectionManager;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.subscribe.SubscribeMainActivity;
import com.garsadex.pocket.sync.service.SyncService;
import com.garsadex.pocket.uin.common.GuidePopup;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.utils.AsyncLoadTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通讯录界面
 */
public class AddressbookFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MoaFragmentTabActivity.BackInterceptor, MoaFragmentTabActivity.ViewClickInterceptor,
		MoaFragmentTabActivity.TouchListener {

	private static String LOG_TAG = "AddressbookFragment";
	/**
	 * Set in onCreate by an unchecked cast, so the host activity must be a MoaFragmentTabActivity.
	 */
	private MoaFragmentTabActivity activity;
	private ListView listView;
	/**
	 * Read from a string array in onCreateView; index 0 labels the company entry and index 1 the
	 * group entry, so the array needs at least two items.
	 */
	private String groupNames[];
	/**
	 * Indexes 0, 1 and 3 are used by initHeaderView for the company, group and subscription
	 * entries.
	 */
	private int headIcons[] = { R.drawable.company_ico, R.drawable.group_ico,
			R.drawable.new_department, R.drawable.subscrition_number };

	/**
	 * The logged-in user's own entry; loadRecentContacts builds it once for non-admin users and
	 * keeps it first in recentList.
	 */
	private CollectionRecently favoriteContact;
	/**
	 * Written by background loads and read on the UI thread; the adapter receives a copy through
	 * setItems rather than this list itself.
	 */
	private List<CollectionRecently> recentList;
	private RecentAdapter adapter;
	private ImageFetcher imageFetcher;
	private CollectionManager collectionManager;
	private ContactNetOperation contactOperation;
	/**
	 * Passed to CoStructActivity as "type" when the company entry is opened.
	 */
	private int addressType;
	/**
	 * A new task is created on every resume and cancelled in onPause.
	 */
	private LoadRecentTask loadTask;

	/**
	 * Reused while non-null; onDestroyView clears it.
	 */
	private View headerView = null;
	private View applyView;
	private TextView applyCountView;
	private View sectionView;

	private LayoutInflater inflater;

	/**
	 * Non-null only while the admin guide is on screen; onUserTouch removes it.
	 */
	private GuidePopup guideDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives for the whole fragment,
	 * not just its view.
	 */
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MoaFragmentTabActivity) getActivity();

		if (this.getArguments() == null) {
			// No arguments means type 1; with arguments but no "type" key, Bundle.getInt yields 0
			// instead.
			addressType = 1;
		} else {
			Bundle bundle = this.getArguments();
			addressType = bundle.getInt("type");
		}

		collectionManager = new CollectionManager(activity);
		contactOperation = new ContactNetOperation(activity);
		inflater = LayoutInflater.from(getActivity());
		ImageFetcherBuilder builder = new ImageFetcherBuilder(getActivity());
		imageFetcher = builder.imageFetcher;
		// Lets onUserTouch receive the first touch so it can dismiss the admin guide.
		activity.setTouchListener(this);

		try {
			// Each step of the chain is null-checked, and any exception is only logged, so a
			// failure here cannot stop the fragment from being created.
			if (MoaApplication.getInstance2() != null
					&& MoaApplication.getInstance2().getLoginContact() != null
					&& MoaApplication.getInstance2().getLoginContact().pidType != null
					&& MoaApplication.getInstance2().getLoginContact().pidType == PidType.ADMIN) {
				showAdminGuide();
			}
		} catch (Exception e) {
			AppLogger.info(LOG_TAG, "exception:" + e.toString());
		}

		// The list and adapter exist before onCreateView attaches the adapter, and the receiver
		// reacts only to apply-count changes.
		recentList = new ArrayList<CollectionRecently>();
		adapter = new RecentAdapter(activity);
		refreshReceiver = new ContactRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.ACTION_APPLY_COUNT_CHANGED);
		BroadcastUtils.registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Title bar is refreshed only when hosted by the tab activity; the cast below is guarded
		// by the instanceof check.
		if (getActivity() instanceof MoaFragmentTabActivity) {
			MoaFragmentTabActivity tabActivity = (MoaFragmentTabActivity) getActivity();
			tabActivity.updateTitleBar();
		}

		View view = inflater.inflate(R.layout.new_fragment_addressbook,
				container, false);
		listView = (ListView) view.findViewById(android.R.id.list);

		// onDestroyView clears both interceptors again, so they stay tied to the view's lifetime.
		registerTabCallbacks();
		// Must run before initHeaderView, which indexes groupNames while binding the company and
		// group entries.
		groupNames = activity.getResources().getStringArray(
				R.array.construst_data);
		// The header is added before setAdapter, which ListView on older platform versions
		// requires.
		initHeaderView();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		return view;
	}

	/**
	 * Inflates the header if needed, binds every entry and its click handler, and decides which
	 * entries are visible from privileges, configuration and stored counts.
	 */
	public void initHeaderView() {
		if (headerView == null) {
			headerView = inflater.inflate(R.layout.view_address_header, null);
		}
		View searchView = headerView.findViewById(R.id.search_view);
		TextView searchTextView = (TextView) searchView
				.findViewById(R.id.search_input_edittext);
		searchTextView.setText(R.string.contact_search_alert);

		applyView = headerView.findViewById(R.id.apply_view);
		applyCountView = (TextView) applyView.findViewById(R.id.apply_item_num);

		View companyView = headerView.findViewById(R.id.company_view);
		View groupView = headerView.findViewById(R.id.group_view);
		View leaveView = headerView.findViewById(R.id.leave_view);
		View subscribeView = headerView.findViewById(R.id.subscribe_view);

		sectionView = headerView.findViewById(R.id.section_view);
		// The separator stays hidden while there are no favorites; loadRecentContacts makes it
		// visible again after each load.
		if (sectionView != null && !CollectionUtils.isNotEmpty(recentList)) {
			sectionView.setVisibility(View.GONE);
		}
		// onDestroyView clears headerView, so each new view gets a newly inflated header.
		// The header is removed first so it isn't added twice.
		if (listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		listView.addHeaderView(headerView);

		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		// The approval entry appears only for users with the roster-management privilege and a
		// positive stored count; for example a stored 3 shows the entry with "3", while 0 hides
		// it.
		if (AclService.hasPrivilege(Privilege.PRVLG_MNG_ROSTER)) {
			int num = MoaApplication.getInstance2().getPreferences().getInt("address_marker_num");
			if (num > 0) {
				applyView.setVisibility(View.VISIBLE);
				applyCountView.setText(num + "");
			} else {
				applyView.setVisibility(View.GONE);
			}

			// Opens the approval screen; the count shown above is refreshed later by
			// refreshApplyBadge.
			applyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AdminApprovalActivity.class);
					startActivity(intent);
				}
			});
		} else {
			// Without the privilege, the divider image inside the subscription entry is hidden as
			// well as the approval entry.
			if (subscribeView != null) {
				ImageView imageView = (ImageView) subscribeView
						.findViewById(R.id.img_organization_line);
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			}

			applyView.setVisibility(View.GONE);
		}

		// 公司
		bindOrganizationItem(headIcons[0], groupNames[0], companyView);
		// Opens the company structure with server id 1, the first group name as title, this
		// fragment's addressType and an empty chooseType.
		companyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CoStructActivity.class);
				intent.putExtra("serverid", 1L);
				intent.putExtra("groupname", groupNames[0]);
				intent.putExtra("type", addressType);
				intent.putExtra("chooseType", "");
				startActivity(intent);
			}
		});

		// 群组
		bindOrganizationItem(headIcons[1], groupNames[1], groupView);
		// Opens the team list; no extras are passed.
		groupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowTeamActivity.class);
				startActivity(intent);
			}
		});

		// The subscription entry is shown and bound only when AppConfig.subscribeEnabled is set,
		// using icon index 3.
		if (AppConfig.subscribeEnabled) {
			subscribeView.setVisibility(View.VISIBLE);
			bindOrganizationItem(headIcons[3],
					getString(R.string.subscribe_account), subscribeView);
			subscribeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click may arrive after the fragment is detached; returning avoids building
					// an Intent without a context.
					if (getActivity() == null) {
						return;
					}

					Intent intent = new Intent(getActivity(),
							SubscribeMainActivity.class);
					startActivity(intent);
				}
			});
		} else {
			subscribeView.setVisibility(View.GONE);
		}

		// 离职入口两种情况下都不显示
		if (MoaApplication.getInstance2() == null
				|| MoaApplication.getInstance2().getLoginContact() == null
				|| MoaApplication.getInstance2().getLoginContact().pidType == null
				|| MoaApplication.getInstance2().getLoginContact().pidType != PidType.ADMIN) {
			leaveView.setVisibility(View.GONE);
		} else {
			leaveView.setVisibility(View.GONE);
		}

		// The separator's label is set only when the view really is a ListSeparator.
		if (sectionView != null && sectionView instanceof ListSeparator) {
			((ListSeparator) sectionView)
					.setText(getString(R.string.my_favorite_with_star));
		}
	}

	/**
	 * Binds one header entry: a zero icon leaves the layout's image as it is, a decoded bitmap is
	 * shown with rounded corners, and a failed decode also leaves the image unchanged.
	 */
	public void bindOrganizationItem(int icon, String text, View itemView) {
		ImageView iconView = (ImageView) itemView
				.findViewById(R.id.organization_item_head);
		if (icon != 0) {
			Bitmap bitmap = AndroidUtils
					.decodeResource(getResources(), icon);
			if (bitmap != null) {
				iconView.setImageBitmap(BitmapUtils
						.getRoundedCornerBitmap(bitmap));
			}
		}
		TextView nameView = (TextView) itemView
				.findViewById(R.id.organization_item_name);
		nameView.setText(text);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; the receiver stays active across view
		// recreation until the fragment itself is destroyed.
		super.onDestroy();
		BroadcastUtils
				.unregister(refreshReceiver);
	}

	@Override
	public void onDestroyView() {
		// 不再拦截后退键
		activity.setBackInterceptor(null);
		activity.setViewClickInterceptor(null);
		headerView = null;

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts, only when analytics are enabled.
		if (AppConfig.analyticsEnabled) {
			if (activity != null) {
				com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.umengpage_addressbook));
			}
		}

		// Because onResume makes a fresh task each time, the one from the previous resume is
		// cancelled here rather than left to finish.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.analyticsEnabled) {
			if (activity != null) {
				com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.umengpage_addressbook));
			}
		}

		// The badge is refreshed on every resume so counts changed elsewhere show when returning
		// to the tab.
		refreshApplyBadge();

		loadTask = new LoadRecentTask();
		executeLoadTask();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 注册tab的回调
	 */
	private void registerTabCallbacks() {
		activity.setBackInterceptor(this);
		activity.setViewClickInterceptor(this);
	}

	private void executeLoadTask() {
		// On newer platform versions the task is sent explicitly to the shared thread pool so it
		// is not queued behind other tasks on the serial executor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * Shared by refreshInBackground and LoadRecentTask; whichever sees it set returns without
	 * loading.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * Reloads favorites on a plain thread; it returns at once if a load is already marked running
	 * and clears the flag after loadRecentContacts returns.
	 */
	public void refreshInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (loading.get()) {
					return;
				}
				loading.set(true);
				loadRecentContacts();
				loading.set(false);
			}
		}).start();
	}

	/**
	 * Must run off the UI thread because it queries the database; it rebuilds recentList and then
	 * posts the result to the adapter.
	 */
	private void loadRecentContacts() {
		Contact myContact = MoaApplication.getInstance2().getLoginContact();
		// For a non-admin user the own entry is built once from the stored login contact and typed
		// as a collection entry.
		if (myContact != null && myContact.pidType != PidType.ADMIN) {
			if (favoriteContact == null || favoriteContact.contact == null) {
				com.garsadex.pocket.roster.pojo.Contact loginContact = ContactService
						.queryLoginContact();
				if (loginContact != null) {
					favoriteContact = new CollectionRecently();
					favoriteContact.contact = loginContact;
					favoriteContact.serverId = String
							.valueOf(loginContact.serverId);
					favoriteContact.type = CollectionRecentlyDataType.COLLECTION;
					// Adding here keeps the own entry in the list even if the query below throws
					// or returns null; on success the list is rebuilt and the entry re-added
					// first.
					recentList.add(favoriteContact);
				}
			}
		}

		try {
			List<CollectionRecently> result = collectionManager.queryList(0);
			// A null result leaves recentList as it was rather than emptying it.
			if (result != null && recentList != null) {
				recentList.clear();

				if (favoriteContact != null) {
					recentList.add(favoriteContact);
				}
				// Entries without a contact are dropped, and with an own entry present so is any
				// entry with its serverId; for example own id 42 and results 42, 57 and one with
				// no contact give the own entry followed by 57.
				for (CollectionRecently collectionRecently : result) {
					if (favoriteContact != null) {
						Contact login = favoriteContact.contact;
						if (collectionRecently.getContact() != null && login != null
								&& collectionRecently.getContact().serverId != login.serverId) {
							recentList.add(collectionRecently);
						}
					} else {
						if (collectionRecently.getContact() != null) {
							recentList.add(collectionRecently);
						}

					}
				}

			}
		} catch (SQLException e) {
			AppLogger.info(LOG_TAG, Log.getStackTraceString(e));
		}

		// UI work is posted only while the activity is alive, since the load may finish after it
		// starts finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The separator is shown, then hidden again only for an admin whose list is
					// empty, since admins get no own entry.
					if (sectionView != null) {
						sectionView.setVisibility(View.VISIBLE);
					}

					if (!CollectionUtils.isNotEmpty(recentList)) {
						if (MoaApplication.getInstance2() != null) {
							Contact myContact = MoaApplication.getInstance2().getLoginContact();
							if (myContact != null
									&& myContact.pidType == PidType.ADMIN) {
								if (sectionView != null) {
									sectionView.setVisibility(View.GONE);
								}
							}
						}
					}
					// setItems copies the list, so later background changes to recentList are not
					// shown until the next post.
					adapter.setItems(recentList);
					adapter.notifyDataSetChanged();

				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows take the first positions; with one header, position 1 maps to recentList
		// index 0.
		if (position < listView.getHeaderViewsCount()) {
			return;
		}

		if (this.recentList != null
				&& recentList.size() > position
						- listView.getHeaderViewsCount()) {
			// Without a contact the id stays 0 and is still passed to openPersonDetail.
			long serverId = 0;
			if (this.recentList.get(position - listView.getHeaderViewsCount())
					.getContact() != null) {
				serverId = this.recentList.get(position - listView.getHeaderViewsCount())
						.getContact().serverId;
			}
			RosterNavigator.openPersonDetail(activity, serverId);
		}
	}

	@Override
	public boolean onBackIntercepted() {

		// Back presses are never consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The left title icon opens the structure screen in favorite-choosing mode with type 2, so
		// contacts can be added as favorites.
		case R.id.left_icon: {
			Intent toCollectionIntent = new Intent(getActivity(),
					CoStructActivity.class);
			toCollectionIntent.putExtra("serverid", 1L);
			toCollectionIntent.putExtra("groupname",
					getString(R.string.add_favorite));
			toCollectionIntent.putExtra("type", 2);
			toCollectionIntent
					.putExtra(
							"chooseType",
							com.garsadex.pocket.roster.activity.chooser.ChooserType.TYPE_FAVORITE_CONTACT
									.name());
			startActivity(toCollectionIntent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 拦截标题栏左右图标的点击，如果拦截，则返回true。
	 */
	@Override
	public boolean onViewClick(View v) {
		// A null view is not consumed.
		if (v == null) {
			return false;
		}
		switch (v.getId()) {
		// Both title icons are reported as consumed, though onClick acts only on the left one.
		case R.id.left_icon:
		case R.id.right_icon:
			onClick(v);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Keeps its own copy of the favorites; getItem and getItemId return null and 0, so callers
	 * such as onItemLongClick use getItems instead.
	 */
	private class RecentAdapter extends BaseAdapter {

		private List<CollectionRecently> items = new ArrayList<CollectionRecently>();
		private LayoutInflater inflater;

		public RecentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public List<CollectionRecently> getItems() {
			// Recreates the list if it is ever null, so callers always get a list.
			if (items == null) {
				items = new ArrayList<CollectionRecently>();
			}
			return items;
		}

		/**
		 * A null argument is ignored and the current items are kept.
		 */
		public void setItems(List<CollectionRecently> items) {
			if (items != null) {
				this.items.clear();
				this.items.addAll(items);
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int pos, View v, ViewGroup p) {
			ViewHolder holder = null;
			// Recycled rows carry their ViewHolder in the tag, so lookups are done only when a row
			// is first inflated.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.new_item_favorite_contact, null);
				holder.ivHead = (ImageView) v
						.findViewById(R.id.contact_item_head);
				holder.tvName = (TextView) v
						.findViewById(R.id.contact_item_name);
				holder.tvAddress = (TextView) v
						.findViewById(R.id.contact_item_address);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// A position past the end yields a hidden row instead of an index error.
			if (this.items != null && items.size() > pos) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
				return v;
			}

			final Contact c = items.get(pos).getContact();

			// An entry without a contact is returned without binding.
			if (c == null) {
				return v;
			}
			// The small thumbnail is fetched asynchronously into the head image, passing the
			// position and parent for the fetcher's use.
			PictureInfo picInfo = PictureInfo.newContactSmall(c.getThumbLabel());

			imageFetcher.displayImageInView(picInfo, c.name, holder.ivHead, pos, v, p,
					c.thumbLabel);

			// Admin names get the manager suffix appended.
			if (c.pidType == PidType.ADMIN) {
				holder.tvName.setText(c.getName()
						+ getResources().getString(
								R.string.privilege_manager_append));
			} else {
				holder.tvName.setText(c.getName());
			}

			// A department of "/" or empty counts as none; otherwise a space separates it from the
			// post, so "Sales" and "Manager" give "Sales Manager", while "/" and "Manager" give
			// "Manager".
			String department = c.getDepartment();
			if ("/".equals(department) || TextUtils.isEmpty(department)) {
				department = "";
			} else {
				department += " ";
			}
			String post = TextUtils.isEmpty(c.getPost()) ? "" : c.getPost();
			holder.tvAddress.setText(department + post);

			// Contacts in the INIT work status are dimmed with half-alpha heads and faded text
			// colors; View.setAlpha(float) is used only under the version check.
			if (c.getWorkStatus() == WorkStatus.INIT) {
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					holder.ivHead.setAlpha(0.5f);
				}
				holder.tvName.setTextColor(getResources().getColor(
						R.color.alpha_text_color_black_info));
				holder.tvAddress.setTextColor(getResources().getColor(
						R.color.alpha_text_color_gray_info));
			} else {
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					holder.ivHead.setAlpha(1f);
				}
				// Other contacts get full alpha, with a special name color for admins and the
				// normal colors for everyone else.
				if (c.pidType == PidType.ADMIN) {
					holder.tvName.setTextColor(getResources().getColor(
							R.color.admin_special_color));
				} else {
					holder.tvName.setTextColor(getResources().getColor(
							R.color.text_color_black_info));
					holder.tvAddress.setTextColor(getResources().getColor(
							R.color.text_color_gray_info));
				}

			}

			return v;
		}
	}

	/**
	 * Cached in each row's tag by getView.
	 */
	private class ViewHolder {
		private ImageView ivHead;
		private TextView tvName;
		private TextView tvAddress;
	}

	/**
	 * Shows local favorites first, then resyncs the favorites list from the server when needed and
	 * reloads.
	 */
	private class LoadRecentTask extends AsyncLoadTask<Void, Object, Object> {

		@Override
		protected Object runInBackground(Void... params) {
			// Takes the shared flag for the whole run so refreshInBackground cannot load at the
			// same time.
			if (loading.get()) {
				return null;
			}
			loading.set(true);
			// The local load runs first only when nothing is listed yet, so cached favorites
			// appear before any server sync.
			if (recentList == null || recentList.size() == 0) {
				loadRecentContacts();
			}

			PersonalConfigureStore configStore = PersonalConfigureStore.INSTANCE;
			PersonalConfigure configure = configStore
					.query(ConfigureModule.COLLECTION_GET_LIST_TIME, null);
			PreferenceStore pref = MoaApplication.getInstance2().getPreferences();
			// The time of the last login verification, compared below with the time of the last
			// favorites sync.
			long loginTime = pref.getLong("login_verify_time");

			// 没有记录或记录早于登录时间时，重新同步收藏列表并记下同步时间
			if (configure == null) {
				// With no stored sync time, the list is synced, the current time is saved as the
				// sync time and favorites are reloaded.
				try {
					new SyncService().syncCollectionList();
					PersonalConfigure config = new PersonalConfigure();
					config.configureJson = String.valueOf(System
							.currentTimeMillis());
					config.configureModule = ConfigureModule.COLLECTION_GET_LIST_TIME;
					configStore.save(config,
							ConfigureModule.COLLECTION_GET_LIST_TIME);
					loadRecentContacts();
				} catch (SQLException e) {
					AppLogger.info(LOG_TAG, Log.getStackTraceString(e));
				}
			} else {
				String time = configure.configureJson;
				if (!TextUtils.isEmpty(time)) {
					// For example a stored sync time of 1000 with a login time of 1500 triggers a
					// resync, while 2000 with the same login time does not; an empty stored value
					// skips the check.
					long configTime = Long.valueOf(time);
					if (configTime <= loginTime) {
						try {
							new SyncService().syncCollectionList();
							PersonalConfigure config = new PersonalConfigure();
							config.configureJson = String.valueOf(System
									.currentTimeMillis());
							config.configureModule = ConfigureModule.COLLECTION_GET_LIST_TIME;
							configStore
									.save(config,
											ConfigureModule.COLLECTION_GET_LIST_TIME);
							loadRecentContacts();
						} catch (SQLException e) {
							AppLogger.info(LOG_TAG, Log.getStackTraceString(e));
						}
					}
				}
			}

			// Releases the flag so later loads can run.
			loading.set(false);
			return null;
		}

	}

	/**
	 * Does nothing without a network; users lacking the privilege get a stored count of 0 and a
	 * cleared tab badge without any request.
	 */
	private void refreshApplyBadge() {
		if (NetChangeReciver.isNetworkAvailable()) {
			if (!AclService.hasPrivilege(Privilege.PRVLG_MNG_ROSTER)) {
				MoaApplication.getInstance2().getPreferences().putInt("address_marker_num", 0);
				if (activity != null && !activity.isFinishing()) {
					activity.setTabBadge(TabType.ADDRESSBOOK, 0);
				}
				return;
			}
			ApplyCountRequest.request(new Callback() {

						@Override
						public <T> void deliver(final CallbackInfo<T> result) {
							// The callback may arrive after the activity is finishing, so nothing
							// is posted then.
							if (activity == null || activity.isFinishing()) {
								return;
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// A failed or empty reply hides the approval entry but
										// keeps the stored count and tab badge unchanged.
										if (result == null || result.isError
												|| result.data == null) {
											applyView
													.setVisibility(View.GONE);
										} else {
											// The count is stored so initHeaderView can show it
											// when the header is rebuilt, and the tab badge is set
											// to it in both branches, so 0 clears it.
											int cnt = (Integer) result.data;
											MoaApplication
													.getInstance2()
													.getPreferences()
													.putInt("address_marker_num",
															cnt);
											if (cnt > 0) {
												applyView
														.setVisibility(View.VISIBLE);
												applyCountView.setText(cnt + "");
												activity.setTabBadge(
														TabType.ADDRESSBOOK,
														cnt);
											} else {
												applyView
														.setVisibility(View.GONE);
												activity.setTabBadge(
														TabType.ADDRESSBOOK,
														cnt);
											}
										}

										// Redraws the list so the header's new visibility and
										// count show.
										listView.invalidate();
									} catch (Exception e) {
										AppLogger.info(LOG_TAG, e.toString());
									}
								}
							});
						}
					});
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Converts the list position to an adapter index by removing the header rows.
		int realPos = position - listView.getHeaderViewsCount();
		if (activity == null) {
			return false;
		}
		if (adapter == null) {
			return false;
		}
		if (realPos < 0 || realPos >= adapter.getItems().size()) {
			return false;
		}

		Contact c = MoaApplication.getInstance2().getLoginContact();
		// For non-admin users the first row is where loadRecentContacts puts their own entry, so
		// it gets no menu.
		if (c != null && c.pidType != PidType.ADMIN && realPos == 0) {
			return false;
		}

		final CollectionRecently contact = (CollectionRecently) adapter.getItems().get(
				realPos);
		if (contact == null || contact.getContact() == null)
			return false;

		// The menu has a single choice, so only index 0 cancels the favorite.
		String[] selections = { getString(R.string.cancel_favorite) };

		MoaSelectDialog dialog = new MoaSelectDialog(this.activity,
				contact.getContact().name, selections, new MoaSelectDialog.OnSelectListener() {

					@Override
					public void onItemSelected(int index, String text) {
						if (index != 0)
							return;

						// On success the entry is removed from recentList by identity and from the
						// adapter's copy at the index captured at long-press time, and the list is
						// refreshed; errors only show a toast.
						contactOperation.cancelFavorite(contact, new ResultCallback(1) {

							@Override
							public void onResult(int status, CallbackResult<?> result) {
								if (activity != null) {
									if (result.isError) {
										Toast.makeText(activity,
												R.string.cancel_favorite_error,
												Toast.LENGTH_SHORT).show();
									} else {
										if (recentList != null
												&& recentList.size() > 0) {
											recentList.remove(contact);
										}

										if (adapter != null
												&& adapter.getItems() != null
												&& adapter.getItems().size() > realPos)
											adapter.getItems().remove(realPos);
										adapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				});
		// Touching outside the dialog closes it without any action.
		dialog.setCloseOnTouchOutside(true);
		dialog.showDialog();

		// Returning true consumes the long press so no click follows it.
		return true;
	}

	@Override
	public void onUserTouch() {
		try {
			if (guideDialog != null) {
				activity.getWindowManager().removeView(guideDialog.getView());
				guideDialog = null;
				activity.setTouchListener(null);
			}
		} catch (Exception e) {
			AppLogger.info(LOG_TAG, "exception:" + e.toString());
		}
	}

	/**
	 * The guide appears once per stored preference: the flag is written before showing, so a
	 * failure while showing does not cause another try, and both exceptions and errors are only
	 * logged.
	 */
	private void showAdminGuide() {

		PreferenceStore p = MoaApplication.getInstance2().getPreferences();

		if (p.getBoolean("first_admin_login_in")) {
			return;
		} else {
			if (activity == null || activity.isFinishing()) {
				return;
			} else {
				p.putBoolean("first_admin_login_in", true);
				try {
					guideDialog = new GuidePopup(activity);
					guideDialog
							.setText(getString(R.string.add_colleague_guide));
					guideDialog.show(false, 40, 20);
				} catch (Exception|Error e) {
					AppLogger.info(LOG_TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Refreshes the approval badge when ACTION_APPLY_COUNT_CHANGED arrives; other actions and null
	 * intents are ignored.
	 */
	class ContactRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (BroadcastActions.ACTION_APPLY_COUNT_CHANGED
						.equals(action)) {
					refreshApplyBadge();
				}
			}
		}
	}

}
