/*
 * Shows the address book tab: a list header with search, organization, team, subscription and
 * report entries plus an approval badge, followed by a list of favorite contacts. Lifecycle
 * callbacks and the host activity's page callbacks both refresh the approval badge and start a
 * LoadTask. That task fills the favorites from the local database and pulls them from the server
 * again when no pull time is stored or the stored time is not after the last login check. The
 * shared "loading" flag keeps LoadTask and reloadAsync from running loadCollections at the same
 * time, and every list change is handed to the adapter on the UI thread.
 */
package com.garsadex.pocket.main.fragment;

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

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.dao.PersonalConfigureDaoImpl;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.AccountService;
import com.garsadex.pocket.main.activity2.ActivityLifecycleCallback;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.main.activity2.LaunchCallback;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.activity.joincompany.AdminApprovalActivity;
import com.garsadex.pocket.roster.activity.team.show.ShowTeamActivity;
import com.garsadex.pocket.roster.net.CollectionRecentlyManager;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.RecentCollectionLoader;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.sync.service.PullData;
import com.garsadex.pocket.uin.common.AlertPopup;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself with the host LaunchActivity for page shown and hidden events, handles header
 * and row clicks, and opens a one-item action sheet on long press to remove a favorite.
 */
public class AddressbookFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, LaunchCallback, ActivityLifecycleCallback {
	
	private static String TAG = "AddressbookFragment";
	private TextView applyNumText;// 审批的数字
	private View applyView;
	private BroadcastReceiver receiver;
	
	private View headerView = null;

	/**
	 * Header icons are picked by index to match the titles array: 0 company, 1 group, 3
	 * subscription, 4 report.
	 */
	private int[] icons = new int[] {
			R.drawable.company_ico,
			R.drawable.group_ico,
			R.drawable.new_department,
			R.drawable.subscrition_ico,
			R.drawable.report_ico
			};
	/**
	 * Filled from a string array in onCreateView, with entry 0 replaced by the domain type so the
	 * company row shows that label.
	 */
	private String[] titles;
	private LayoutInflater inflater;
	/**
	 * The working favorites list, built off the UI thread by loadCollections; the adapter only
	 * gets copies of it through setItems.
	 */
	List<CollectionRecently> collections;
	private ListView listView;
	private ImageWorker imageLoader;
	LaunchActivity activity;
	CollectionRecentlyManager rosterNet;

	/**
	 * The signed-in user's own entry. It is built once for non-admin users and kept at index 0 on
	 * every reload.
	 */
	private CollectionRecently currentCollection;

	private LoadTask loadTask;
	
	/**
	 * Set while loadCollections or LoadTask runs, so a second load that starts in the meantime
	 * does nothing.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	
	private RecentCollectionLoader collectionVo;
	FavoriteAdapter adapter;
	private AlertPopup guideTip;
	/**
	 * Read from the "type" argument, or 1 when there are no arguments, and passed on when the
	 * company structure is opened.
	 */
	private int type;
	private View sectionView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LaunchActivity) getActivity();
		// With no arguments bundle, type falls back to 1.
		if(getArguments() == null){
			type = 1;
		} else {
			type = getArguments().getInt("type");
		}
		collectionVo = new RecentCollectionLoader(activity);
		rosterNet = new CollectionRecentlyManager(activity);
		inflater = LayoutInflater.from(getActivity());
		imageLoader = new ImageWorker2(getActivity()).imageFetcher;
		collections = new ArrayList<CollectionRecently>();
		adapter = new FavoriteAdapter(activity);
		// The receiver is registered here and unregistered in onDestroy, so join-request
		// broadcasts refresh the badge for the fragment's whole life, not just while its view
		// exists.
		receiver = new AddressbookReceiver();
		IntentFilter filer = new IntentFilter();
		filer.addAction(BroadcastActions.JOIN_DOMAIN_REQUEST);
		BroadcastUtils.register(receiver, filer);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When activity is not yet set, it is taken from getActivity and its address book loader
		// is initialized before the view uses it.
		if (activity == null) {
			activity = (LaunchActivity) getActivity();
			activity.initAddressBookLoader();
		}
		View root = inflater.inflate(R.layout.new_fragment_addressbook, container, false);
		listView = (ListView) root.findViewById(android.R.id.list);
		// Registers this fragment as the activity's callback; onDestroyView clears it again.
		bindActivity();
		
		titles = activity.getResources().getStringArray(R.array.construst_data);
		titles[0] = DomainService.getDomainType();
		
		initHeader();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return root;
	}
	
	/**
	 * Builds the list header once per view. onDestroyView sets headerView to null, so a new view
	 * inflates a fresh header instead of reusing one tied to the old list.
	 */
	public void initHeader() {
		if(headerView == null) {
			headerView = inflater.inflate(R.layout.view_address_header, null);
		}
		View searchView = headerView.findViewById(R.id.search_view);
		((TextView)searchView.findViewById(R.id.search_input_edittext)).setText(R.string.contact_search_alert);
        applyView = headerView.findViewById(R.id.apply_view);
        applyNumText = (TextView) applyView.findViewById(R.id.apply_item_num);
		View companyView = headerView.findViewById(R.id.company_view);
		View groupView = headerView.findViewById(R.id.group_view);
		View leaveView = headerView.findViewById(R.id.leave_view);
		View subscribeView = headerView.findViewById(R.id.subscribe_view);
		View reportView = headerView.findViewById(R.id.report_view);
		sectionView = headerView.findViewById(R.id.section_view);
		
		// The favorites section title stays hidden until loadCollections has produced entries and
		// shows it again.
		if (sectionView != null && !CollectionUtils.isNotEmpty(collections)) {
		    sectionView.setVisibility(View.GONE);
        }
		
		// The header view is removed before being added again to avoid a duplicate.
		if(listView.getHeaderViewsCount() > 0 && headerView != null) {
			listView.removeHeaderView(headerView);
		}
		listView.addHeaderView(headerView);;
		
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
		// Only users with roster management privilege see the approval row, using the last count
		// saved under "address_marker_num". For example, a saved 3 shows the row with "3", while 0
		// hides it.
		if(PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER)) {
	        int num = MoaApplication.getInstance2().getKvStore().getInt("address_marker_num");
			if (num > 0 ) {
				applyView.setVisibility(View.VISIBLE);
				applyView.setOnClickListener(this);
				applyNumText.setText(num+"");
			} else {
				applyView.setVisibility(View.GONE);
			}
		}
		else {
		    if(reportView != null) {
		        ImageView imgLine = (ImageView) reportView.findViewById(R.id.img_organization_line);
		        if(imgLine != null) {
		            imgLine.setVisibility(View.GONE);
		        }
		    }
			applyView.setVisibility(View.GONE);
		}
		
		// Each entry gets its icon and label through bindItem, then its own click target.
		bindItem(icons[0], titles[0], companyView);
		companyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RosterNavigator.openCoStruct(getActivity(), titles[0], type);
			}
		});

		bindItem(icons[1], titles[1], groupView);
		groupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ShowTeamActivity.class);
				startActivity(i);
				return;
			}
		});
		
		// The subscription entry is shown only when subscriptions are enabled in the app
		// constants.
		if(AppConstants2.SUBSCRIBE_ENABLED) {
			subscribeView.setVisibility(View.VISIBLE);
			bindItem(icons[3], getString(R.string.subscribe_account), subscribeView);
			if (subscribeView != null) {
				subscribeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(getActivity() != null) {
							SubscribeIntentManager.startSubscribeMain((Context) getActivity());
						}
					}
				});
			}
		} else {
			subscribeView.setVisibility(View.GONE);
		}
		
		bindItem(icons[4], getString(R.string.report_title), reportView);
        if (reportView != null) {
        	reportView.findViewById(R.id.img_organization_line).setVisibility(View.GONE);
        	reportView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getActivity() != null) {
						SubscribeIntentManager.openReportMain((Context) getActivity());
					}
				}
			});
        }
        
        // The leave entry is hidden in both cases, for admins and for other users.
        if(MoaApplication.getInstance2() == null || MoaApplication.getInstance2().getCurrentContact() == null || 
				MoaApplication.getInstance2().getCurrentContact().pidType != PidType.ADMIN) {
			leaveView.setVisibility(View.GONE);
		} else {
			leaveView.setVisibility(View.GONE);
		}
        
        if(sectionView != null && sectionView instanceof ListSeparator) {
        	((ListSeparator)sectionView).setText(getString(R.string.my_favorite_with_star));
        }
	}
	
	/**
	 * Looks up the icon and name views inside an entry row. An imgRes of 0, or a resource that
	 * fails to decode, leaves the icon as it is; otherwise the bitmap gets rounded corners first.
	 */
	public void bindItem(int imgRes, String title, View itemView) {
		ImageView icon = (ImageView) itemView.findViewById(R.id.organization_item_head);
		if(imgRes != 0) {
			Bitmap img = FragmentUtils.decodeResource(getResources(), imgRes);
			if(img != null) {
				img = BitmapUtils.getRoundedCornerBitmap(img);
				icon.setImageBitmap(img);
			}
		}
		TextView name = (TextView) itemView.findViewById(R.id.organization_item_name);
		name.setText(title);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregister(receiver);
	};
	
	@Override
	public void onDestroyView() {
		// Detaches the fragment from the activity's page callbacks and drops the header, so
		// initHeader inflates a new one next time.
		activity.setCallback(null);
		headerView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(AppConstants2.ANALYTICS_ENABLED && activity != null) {
			MobclickAgent.onPageEnd(getString(R.string.umengpage_addressbook));
		}
		// A LoadTask still running when the page pauses is cancelled; onResume starts a new one.
		if(loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Each resume refreshes the badge and starts a new load, so favorites changed on other
		// screens show up.
		super.onResume();
		if(AppConstants2.ANALYTICS_ENABLED && activity != null) {
			MobclickAgent.onPageStart(getString(R.string.umengpage_addressbook));
		}
		
		//刷新申请数字
		refreshApplyBadge();
		//重新加载联系人
		startLoad();
	}
	
	private void bindActivity() {
		activity.setCallback(this);
	}

	/**
	 * On API levels above 10 the task runs on the shared thread pool executor, so it does not wait
	 * behind other tasks queued on the default executor. Older levels use execute.
	 */
	private void startLoad() {
		loadTask = new LoadTask();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			loadTask.execute(new Void[0]); 
		}
	}
	
	@Override
	public void onPageShown() {
		showAdminGuide();
		
		//刷新申请数字
		refreshApplyBadge();
		//重新加载联系人
		startLoad();
	}
	
	@Override
	public void onPageHidden() {
		try{
			if(activity != null && activity.getSelectedTab() == 1 && guideTip != null && guideTip.getContentView() != null) {
				guideTip.getContentView().setVisibility(View.GONE);
			}
		} catch(Exception e) {
			AppLogger.logException("exception", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_view: {
			Intent intent = new Intent(getActivity(), AdminApprovalActivity.class);
			startActivity(intent);
			break;
		}
		}
	}
	
	
	/** 重新加载联系人  */
	public void reloadAsync() {
        // Runs the load on a new plain thread. If the loading flag is already set, this call does
        // nothing and no reload is queued.
        new Thread(new Runnable() {
			@Override
			public void run() {
				if(!loading.get()) {
					loading.set(true);
					loadCollections();
					loading.set(false);
				}
			}
		}).start();
	}
	
	/**
	 * Must run off the UI thread. It reads the local database, rebuilds the collections list, and
	 * then posts the adapter update to the UI thread.
	 */
	private void loadCollections(){
		
	    ContactAvatarService.loadRestrictions();
	    
		Contact c = MoaApplication.getInstance2().getCurrentContact();
		// For non-admin users the self entry is created only once. It stays cached in
		// currentCollection and is appended right away in case the database read below fails.
		if(c != null && c.pidType != PidType.ADMIN && 
				(currentCollection == null || currentCollection.contact == null)) {
			Contact contact = ContactService.getSelfContact();
			if(contact != null) {
				currentCollection = new CollectionRecently();
				currentCollection.contact = contact;
				currentCollection.serverId = String.valueOf(currentCollection.contact.serverId);
				currentCollection.type = CollectionRecentlyDataType.COLLECTION;
				collections.add(currentCollection);
			}
		}

		try {
			// Loads stored favorites from offset 0. A null result or a SQLException leaves
			// collections as it was before this call.
			List<CollectionRecently> dbCollections = collectionVo.loadRecent(0);
			if(dbCollections != null && collections != null) {
				// The list is rebuilt from scratch: first the self entry, then each stored
				// favorite that has a contact. When a self entry exists, favorites with the same
				// serverId are skipped. For example, with self serverId 7 and stored favorites 7
				// and 9, the result is [self, 9].
				collections.clear();
				if(currentCollection != null) {
					collections.add(currentCollection);
				}
				for (CollectionRecently favorite : dbCollections) {
					if(currentCollection != null) {
						Contact contact = currentCollection.contact;
						if(favorite.getContact() != null && contact != null && favorite.getContact().serverId != contact.serverId) {
							collections.add(favorite);
						} 
					} else {
						if(favorite.getContact() != null) {
							collections.add(favorite);
						}
					}
				}
			}
		} catch (SQLException e) {
			AppLogger.error(TAG, Log.getStackTraceString(e));
		}

		// The UI update is posted only while the activity is not finishing, which means a load
		// that finishes late does not touch views that are being torn down.
		if(activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (sectionView != null) {
	                    sectionView.setVisibility(View.VISIBLE);
	                }
					
					//管理员不显示我的最爱
					if(!CollectionUtils.isNotEmpty(collections) && MoaApplication.getInstance2() != null) {
						
						Contact c = MoaApplication.getInstance2().getCurrentContact();
						if(c != null && c.pidType == PidType.ADMIN) {
							//隐藏该组件
							if (sectionView != null) {
								sectionView.setVisibility(View.GONE);
							}
						} 
					}
					
					// The adapter copies the list here, so later changes to collections on the
					// loader thread do not reach the ListView until the next setItems.
					adapter.setItems(collections);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Holds its own copy of the favorites list. getItem returns null and getItemId returns 0, so
	 * click handlers read entries from the lists directly by position.
	 */
	class FavoriteAdapter extends BaseAdapter {
		private List<CollectionRecently> items = new ArrayList<CollectionRecently>();
		private LayoutInflater inflater;
		
		public FavoriteAdapter(Context mContext) {
			super();
			this.inflater = LayoutInflater.from(mContext);
		}
		
		public List<CollectionRecently> getItems() {
			if(items == null) {
				items = new ArrayList<CollectionRecently>();
			}
			return items;
		}
		
		/**
		 * A null argument leaves the current items unchanged instead of clearing them.
		 */
		public void setItems(List<CollectionRecently> _items) {
			if(_items != null) {
				this.items.clear();
				this.items.addAll(_items);
			}
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			private ImageView icon;
			private TextView nameText;
			private TextView addressText;
			private View noPermitView;
		}
		@SuppressLint("NewApi")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ViewHolder holder = null;
			// Rows are reused through a ViewHolder stored in the view tag, which means each newly
			// inflated row looks up its child views only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_item_favorite_contact, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.contact_item_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.contact_item_name);
				holder.addressText = (TextView) convertView.findViewById(R.id.contact_item_address);
				holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
				convertView.setTag(holder);
				row = convertView;
			} else {
				holder = (ViewHolder)convertView.getTag();
				row = convertView;
			}
			// A position past the end of the items gives back a hidden row instead of failing.
			if(items != null && items.size() > position) {
				row.setVisibility(View.VISIBLE);
			} else {
				row.setVisibility(View.GONE);
				return row;
			}
			
			CollectionRecently info = items.get(position);
			final Contact contact = info.getContact();
			if(contact != null) {
			    
			    // The "no permission" marker is shown only for contacts that ContactAvatarService
			    // reports as restricted.
			    if (ContactAvatarService.isRestricted(contact)) {
			        holder.noPermitView.setVisibility(View.VISIBLE);
                } else {
                    holder.noPermitView.setVisibility(View.GONE);
                }
			    
				PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
				// The image loader is given the position, row and parent along with the thumbnail
				// label.
				imageLoader.displayImageInView(pictureInfo, contact.name, holder.icon, position, row, parent, contact.thumbLabel);
				
				if(contact.pidType == PidType.ADMIN) {
					holder.nameText.setText(contact.getName() + getResources().getString(R.string.privilege_manager_append));
				} else {
					holder.nameText.setText(contact.getName());
				}
				
				
                // A department of "/" or empty is dropped, and otherwise gets a trailing space
                // before the post. For example, "Sales" and "Lead" give "Sales Lead", while "/"
                // and "Lead" give "Lead".
                String department = contact.getDepartment();
                if("/".equals(department) || TextUtils.isEmpty(department)) department = "";
                else department += " ";
                String post = TextUtils.isEmpty(contact.getPost()) ? "" : contact.getPost();
                String departmentAndPosition = department + post;
                holder.addressText.setText(departmentAndPosition);

                // Contacts in INIT work status are drawn with a half-transparent icon and faded
                // text colors. On API levels above 11 the icon alpha is set back to 1 for all
                // other contacts, because recycled rows may still carry the faded values.
                if(contact.getWorkStatus() == WorkStatus.INIT) {
                	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) holder.icon.setAlpha(0.5f);
					holder.nameText.setTextColor(getResources().getColor(R.color.alpha_text_color_black_info));
					holder.addressText.setTextColor(getResources().getColor(R.color.alpha_text_color_gray_info));
                } else {
                	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) holder.icon.setAlpha(1f);
                	if(contact.pidType == PidType.ADMIN) {
                		holder.nameText.setTextColor(getResources().getColor(R.color.admin_special_color));
					} else {
						holder.nameText.setTextColor(getResources().getColor(R.color.text_color_black_info));
						holder.addressText.setTextColor(getResources().getColor(R.color.text_color_gray_info));
					}
					
                }
				
			}
			return row;
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// List positions include the header rows. With one header, position 3 maps to collections
    	// index 2, and a tap on the header itself is ignored here.
    	if(position < listView.getHeaderViewsCount()) return;
    	if(collections == null || collections.size() <= position  - listView.getHeaderViewsCount()) return;
        CollectionRecently collection = collections.get(position  - listView.getHeaderViewsCount());
        Contact contact = collection.getContact();
        if(contact != null) {
        	
        	// Restricted contacts only show a toast instead of opening the detail page.
        	if (ContactAvatarService.isRestricted(contact)) {
                toast(R.string.domain_limit_see_number_item_contatct_tip);
                return;
            }
        	//redirect to contact details page.
        	RosterNavigator.openPersonDetail(activity, contact.serverId);
        }
    }
	
	@Override
	public boolean isAutoLoad() {
		return false;
	}
	
	/**
	 * Runs the load in the background. The local list is filled only when it is still empty. The
	 * server pull happens when no pull time is stored, or when the stored time is not after the
	 * "login_verify_time" value.
	 */
	private class LoadTask extends BackgroundTask<Void, Object, Object>{
		@Override
		protected Object doInBackground(Void... params) {
			// Like reloadAsync, the task does nothing when another load has the flag set.
			if(!loading.get()) {
				loading.set(true);
				try {
				if(collections == null || collections.size() == 0) {
					loadCollections();
				}
				PersonalConfigureDaoImpl configureDao = PersonalConfigureDaoImpl.INSTANCE;
				PersonalConfigure configure = configureDao.findByModuleAndOption(ConfigureModule.COLLECTION_GET_LIST_TIME, null);
				long lastVisitTime = MoaApplication.getInstance2().getKvStore().getLong("login_verify_time");
				// With no stored pull time, favorites are pulled from the server, the current time
				// is saved as the pull time, and the local list is rebuilt.
				if(configure == null) {
					//以前没有联网刷新过收藏或者以前没有收藏
					try {
						PullData data = new PullData();
						data.pullCollectionContact();
						PersonalConfigure config = new PersonalConfigure();
						String currentTime = String.valueOf(System.currentTimeMillis());
						config.configureJson = currentTime;
						config.configureModule = ConfigureModule.COLLECTION_GET_LIST_TIME;
						configureDao.saveForModule(config, ConfigureModule.COLLECTION_GET_LIST_TIME);
						loadCollections();
					} catch (SQLException e) {
						AppLogger.error(TAG, Log.getStackTraceString(e));
					}
				} else {
					String configureJson = configure.configureJson;
					if(!TextUtils.isEmpty(configureJson)) {
						//上次拉取快速访问联系人与登陆验证时间进行比较，如果登陆验证时间晚于拉取快速访问联系人时间，则重新拉取
						long lastPullTime = Long.valueOf(configureJson);
						// For example, a stored pull time of 1000 and a login check at 1500
						// trigger a new pull, which stores the current time; a stored time of 2000
						// skips the pull.
						if(lastPullTime <= lastVisitTime) {
							try {
								PullData data = new PullData();
								data.pullCollectionContact();
								PersonalConfigure config = new PersonalConfigure();
								String currentTime = String.valueOf(System.currentTimeMillis());
								config.configureJson = currentTime;
								config.configureModule = ConfigureModule.COLLECTION_GET_LIST_TIME;
								configureDao.saveForModule(config, ConfigureModule.COLLECTION_GET_LIST_TIME);
								loadCollections();
							} catch (SQLException e) {
								AppLogger.error(TAG, Log.getStackTraceString(e));
							}
						} 
					}
				}
				} finally {
				// The flag is cleared even if anything other than SQLException is thrown above.
				loading.set(false);
				}
			}
			// The task returns nothing; every result reaches the UI through loadCollections.
			return null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping hides the guide popup in the same way as leaving the page.
		onPageHidden();
	}
	
	class AddressbookReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (BroadcastActions.JOIN_DOMAIN_REQUEST.equals(action)) {
				refreshApplyBadge();
			}
		}
	}
	
	/*
     * 刷新“申请”条目的提醒数字
     */
    private void refreshApplyBadge() {
        // With no network the badge keeps its last shown and stored value.
        if(!NetChangeReciver.isNetworkAvailable()) {
            return;
        }
        
        
        // Without roster privilege the stored count is set to 0 and the row is hidden. The
        // activity also gets 1 and 0 through onProgress, the same call that reports the fetched
        // count below.
        if(!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER)) {
            //没有权限时审批数据
            MoaApplication.getInstance2().getKvStore().putInt("address_marker_num", 0);
            if(activity != null && !activity.isFinishing()) {
        		activity.onProgress(1, 0);
        	}
            applyView.setVisibility(View.GONE);
            return;
        }
        // The count arrives through a callback and is applied on the UI thread. No update happens
        // once the activity is finishing.
        AccountService.fetchApplyCount(new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
            	if(activity == null || activity.isFinishing()) {	
            		return;
            	}
    			activity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					try {
    						// A successful result is stored as the new count and passed to the
    						// activity. Errors or empty data only hide the row and leave the
    						// stored count as it was.
    						if (callbackInfo != null && !callbackInfo.error && callbackInfo.data != null) {
    							int num = (Integer) callbackInfo.data;
    							MoaApplication.getInstance2().getKvStore().putInt("address_marker_num", num);
    							if(num <= 0) {
    								applyView.setVisibility(View.GONE);
    							    activity.onProgress(1, num);
    							} else {
    								applyView.setVisibility(View.VISIBLE);
    								applyView.setOnClickListener(AddressbookFragment.this);
    								applyNumText.setText(num+"");
    								activity.onProgress(1, num);
    							}
    						} else {
    							applyView.setVisibility(View.GONE);
    						}
    						listView.invalidate();
    					} catch(Exception e) {
    						AppLogger.logException("exception", e);
    					}
    				}
    			});
            }
        });
    }
    
	/**
	 * 管理员第一次登陆时显示引导条，只显示一次。
	 */
	private void showAdminGuide() {
		// Returns early when tab 1 is not selected, unless the activity marks an admin
		// registration.
		if (activity.getSelectedTab() != 1 && !activity.adminRegister) return;

		try {
			//只有管理员需要添加人员引导
			if(MoaApplication.getInstance2() == null || MoaApplication.getInstance2().getCurrentContact() == null || 
					MoaApplication.getInstance2().getCurrentContact().pidType == null || MoaApplication.getInstance2().getCurrentContact().pidType != PidType.ADMIN) {
				return;
			}
			PreferenceStore sp = MoaApplication.getInstance2().getKvStore();
			// The flag is written before the popup is built, so the guide is never tried a second
			// time, even when showing it fails.
			boolean firstLogin = sp.getBoolean("first_admin_login_in");
			if (!firstLogin) {
				if(activity == null || activity.isFinishing()) {
					return;
				}
			    sp.putBoolean("first_admin_login_in", true);
				try {
					guideTip = new AlertPopup(activity);
					guideTip.setContent(getString(R.string.add_colleague_guide));
					// The popup's failures, errors included, are logged without reaching the outer
					// handler.
					guideTip.showAt(false, 40, 20);
				} catch (Exception | Error te) {
					AppLogger.error(TAG, te.toString());
				}
			}
		} catch (Exception e) {
			AppLogger.logException("exception", e);
		}
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Converts the list position into an index into the adapter items by subtracting the
        // header rows. Long presses on a header, or past the end of the items, are not handled.
        final int realPosition = position - listView.getHeaderViewsCount();
        if(activity == null || adapter == null) {
        	return false;
        }
        if(realPosition < 0 || realPosition >= adapter.getItems().size()) {
        	return false;
        }
        
       Contact contact = MoaApplication.getInstance2().getCurrentContact();
    	
    	// For non-admin users index 0 is always the self entry from loadCollections, so it cannot
    	// be removed here.
    	if(contact != null && contact.pidType != PidType.ADMIN && realPosition == 0) {
    		//第一项是自己，不允许长按取消收藏
    		return false;
    	}
       
       final CollectionRecently recently = adapter.getItems().get(realPosition);
        
        if (recently == null || recently.getContact() == null) {
        	return false;
        }
        
        String name = recently.getContact().name;
        String[] items = new String[] { getString(R.string.cancel_favorite) };
        // The action sheet has one item at index 0, which removes this favorite on the server.
        final MoaSelectDialog ctlActionSheetDialog = new MoaSelectDialog(activity, name, items, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String value) {
                switch (position) {
                case 0:// 取消收藏
                    // After a successful removal, the entry is removed from collections by object
                    // and from the adapter copy by the index saved at long press, and then the
                    // list is redrawn. On error a toast is shown and the lists stay as they were.
                    rosterNet.removeCollectionRecently(recently, new CallbackWithType(1) {
                        @Override
                        public void onResult(int type, CallbackInfo<?> callbackInfo) {

                        	if(activity == null) {
                        		return;
                        	}
                            if (callbackInfo.error) {
                            	Toast.makeText(activity, R.string.cancel_favorite_error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            
                            if(collections != null && collections.size() > 0) {
                            	collections.remove(recently);
                            }
                            
                            if(adapter != null && adapter.getItems() != null && adapter.getItems().size() > realPosition) {
                            	adapter.getItems().remove(realPosition);
                            }
                            
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        });
        ctlActionSheetDialog.setCanceledOnTouchOutside(true);
        ctlActionSheetDialog.showDialog();
        // Returning true marks the long press as handled, so no item click follows it.
        return true;
         
    }

}
