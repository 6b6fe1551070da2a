/*
 * Lets the user browse the device phone book, see which numbers already have accounts, and send
 * invitations. The activity hosts CursorLoaderListFragment, whose ContactLoader reads contacts
 * through ContactQueryHelper on a worker thread, sorts them, can check account status through
 * ContactNet, drops already-joined contacts and collects side-bar letters. onLoadFinished copies
 * the result into the fragment's contacts list, which is the same list ContactListAdapter draws,
 * so it is changed in place rather than replaced. Search hands that list to ContactSearchActivity
 * through the application object and merges the returned parcelled SimpleContacts back by id.
 * StoreVo and SimpleContact compare equal through an MD5 of the name plus account numbers.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.adapters.SectionIndexAdapter;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.customer.activity.PhoneContactSelectActivity;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.protobuf.PB_RstAccountStatus;
import com.garsadex.pocket.protobuf.PB_RstChkAccountResult;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.PinyinConverter;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 从本地通信录中查找邀请成员
 */
public class ContactListActivity extends BaseImageCacheActivity implements HeaderStateListener {

	/**
	 * Both arrays hold 17 entries in the same order, so the label at an index belongs with the
	 * number at that index; keep their lengths equal when editing either.
	 */
	public static final String[] PHONE_NUMBERS = new String[] { "4000000000", "0000-00000001",
			"0000-00000002", "0000-00000003", "0000-00000004", "0000-00000005", "0000-00000006", "0000-00000007",
			"0000-00000008", "0000-00000009", "0000-00000010", "0000-00000011", "0000-00000012",
			"0000-00000013", "0000-00000014", "0000-00000015", "0000-00000016" };
	public static final String[] PHONE_LABELS = new String[] { "客服热线", "产品咨询", "产品咨询", "产品咨询", "产品咨询",
			"产品咨询", "产品咨询", "产品咨询", "产品咨询", "产品咨询", "产品咨询", "产品咨询", "产品咨询", "产品咨询", "使用帮助", "使用帮助",
			"使用帮助" };

	// 手机号码格式
	private String PHONE_PATTERN = "^[\\+]?\\d{0,3}[1]\\d{10}$";
	protected TitleBar titleBar;
	/**
	 * Columns requested from the Contacts provider: id, display name, status, presence, has-number
	 * flag, lookup key, both sort keys and phonetic name.
	 */
	protected static final String[] CONTACT_PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_STATUS, Contacts.CONTACT_PRESENCE,
			Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY, Contacts.SORT_KEY_PRIMARY, Contacts.SORT_KEY_ALTERNATIVE,
			Contacts.PHONETIC_NAME
	};
	/**
	 * Either the fragment restored by the FragmentManager or a new one from createFragment;
	 * handleSearchResult pushes search results into it.
	 */
	private CursorLoaderListFragment contactFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_contact_choose);
		AppLogger.info("ContactListActivity", "进入查询本地通讯录界面");
		setupTitleBar();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager has already re-added the old fragment, so reusing
		// it avoids stacking a second list fragment in the same container.
		Fragment restored = fragmentManager.findFragmentById(R.id.fragmentContent);
		if (restored instanceof CursorLoaderListFragment) {
			contactFragment = (CursorLoaderListFragment) restored;
		} else {
			contactFragment = createFragment();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// 添加子Fragment
			fragmentTransaction.add(R.id.fragmentContent, contactFragment);
			FragmentUtils.commit(fragmentTransaction);
		}

		if (AppConstants2.TRACK_ACTIVITY_LIFECYCLE) {
		}

	}

	/**
	 * Override point for a different fragment subclass; onCreate only calls it when no fragment
	 * was restored.
	 */
	protected CursorLoaderListFragment createFragment() {
		return new CursorLoaderListFragment();
	}

	/**
	 * Builds the title bar with a back image button; the click listener only reacts to the left
	 * view id, where it finishes the activity.
	 */
	public void setupTitleBar() {
		titleBar = TitleBar.create(this, ContactListActivity.this, ContactListActivity.this, ContactListActivity.this,
				R.string.phone_contact_input, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.view_title_left:
							finish();
							break;
						default:
							break;
						}
					}
				}, ImageButton.class, R.drawable.new_back_btn);
		titleBar.hideBottomLine();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is what openSearch uses, and because openSearch starts the search from
		// the activity, the result arrives here and not in the fragment. The result code is not
		// examined; only a non-null Intent leads to a merge.
		if (requestCode == 1) {
			Log.i("ContactListActivity", "requestcode:" + requestCode);

			handleSearchResult(data);

		}

	}

	/**
	 * 处理通讯录搜索返回及选择操作
	 */
	public void handleSearchResult(Intent data) {
		if (data != null) {
			// The search screen returns its list under the "simpleContact" extra; updateContacts
			// replaces entries with the same id, so selection and invite state chosen there show
			// up in this list.
			ArrayList<SimpleContact> contacts = data.getParcelableArrayListExtra("simpleContact");
			
			contactFragment.updateContacts(contacts);
		}
	}

	/**
	 * The activity is handed to the fragment as its HeaderStateListener in onAttach; these
	 * callbacks take no action here.
	 */
	@Override
	public void onHeaderExpanded() {

	}

	@Override
	public void onHeaderPinned() {

	}

	@Override
	public void onHeaderHidden() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// openSearch stores the fragment's list in the application object; clearing it here stops
		// that list from outliving the screen.
		MoaApplication.getInstance2().setSimpleContacts(null);
		if (AppConstants2.TRACK_ACTIVITY_LIFECYCLE) {
		}

	}

	/**
	 * 查询通讯录信息
	 */
	public static class ContactLoader extends AsyncTaskLoader<ContactLoadResult> {

		/**
		 * Passed to ContactQueryHelper.buildSimpleContacts on every load; one instance per loader.
		 */
		private PinyinConverter contactQuery;
		/**
		 * When true, loadContacts runs the remote account check and then removes contacts whose
		 * accounts have one of the excluded statuses.
		 */
		private boolean ignoreWhenNoNumber;
		/**
		 * Passed straight to ContactQueryHelper.buildSimpleContacts.
		 */
		private boolean checkAccounts;

		public ContactLoader(Context context, boolean ignoreWhenNoNumber, boolean checkAccounts) {
			super(context);
			this.ignoreWhenNoNumber = ignoreWhenNoNumber;
			this.checkAccounts = checkAccounts;
			contactQuery = new PinyinConverter();
		}

		@Override
		public ContactLoadResult loadInBackground() {

			return loadContacts();
		}

		@Override
		protected void onStartLoading() {
			// Forces a fresh query every time the loader is started; no previous result is cached
			// or redelivered.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
		}

		/**
		 * Runs on the loader's worker thread. Steps: query and build contacts, sort them,
		 * optionally fill in account statuses and filter, then derive side-bar letters. The result
		 * is never null and its contacts list is never null, even when the query fails.
		 */
		public ContactLoadResult loadContacts() {
			// Starts empty and is handed to buildSimpleContacts; the account check below only runs
			// if it is non-empty afterwards.
			ArrayList<String> phones = new ArrayList<String>();
			long start = System.currentTimeMillis();
			List<SimpleContact> contacts = null;
			try {
				AppLogger.info("ContactListActivity", "开始查询通讯录 ignoreWhenNoNumber:" + checkAccounts);

				contacts = ContactQueryHelper.buildSimpleContacts(getContext(), contactQuery, checkAccounts, phones);

				// With fewer than 10 contacts the whole list is logged; otherwise only the first
				// one, to keep the log short.
				if (contacts.size() < 10) {
					AppLogger.info("ContactListActivity", "通讯录查询结束 result:" + contacts);
				} else {

					AppLogger.info("ContactListActivity", "通讯录查询结束 result:" + contacts.get(0));

				}

			} catch (Exception e) {
				// A missing contacts permission arrives as SecurityException and is logged
				// separately; either way contacts stays null and is replaced by an empty list
				// below, so loading continues.
				if (e instanceof SecurityException) {
					AppLogger.info("ContactListActivity", "没有通讯录访问权限!");
				} else {
					AppLogger.info("ContactListActivity", "查询通讯录出现问题.");
				}

			}
			if (contacts == null) {
				contacts = new ArrayList<SimpleContact>();
			}
			long end = System.currentTimeMillis();
			Log.i("ContactListActivity", "查询花费时间:" + (end - start));
			// Sorting happens before the letters are collected, so the side-bar letters come out
			// in sorted-list order.
			sortContacts(contacts);
			Log.i("ContactListActivity", "排序花费时间:" + (System.currentTimeMillis() - end));
			ContactLoadResult result = new ContactLoadResult();

			result.contacts = contacts;

			// The callback marks account statuses, and removeAuthorizedContacts only sees the
			// statuses the callback has written by the time it runs.
			if (ignoreWhenNoNumber) {
				try {
					AppLogger.info("ContactListActivity", "开始检查联系人信息:" + contacts.size());

					if (CollectionUtils.isNotEmpty(phones)) {
						// Captures the list reference for the anonymous callback, since contacts
						// is not effectively final; it is the same list object, not a copy.
						final List<SimpleContact> snapshot = contacts;
						ContactNet.checkAccounts(phones, new Callback() {

							@Override
							public <T> void deliver(Callback.CallbackInfo<T> info) {
								// For each account of each contact, every result whose account
								// string matches writes its status. Accounts with no matching
								// result keep their previous status, which is null for freshly
								// built contacts.
								if (!info.error) {
									// The refresh time is only recorded when the check succeeds.
									DataRefreshService.setLastRefreshTime(System.currentTimeMillis());
									List<T> chkResults = info.dataList;
									for (int i = 0; i < snapshot.size(); i++) {
										SimpleContact simpleContact = snapshot.get(i);
										for (SimpleAccount sa : simpleContact.accounts) {

											for (int j = 0; j < chkResults.size(); j++) {
												PB_RstChkAccountResult rst = (PB_RstChkAccountResult) chkResults.get(j);
												if (sa.account.equals(rst.account)) {
													sa.mAccountStatus = rst.status;
												}
											}
										}

									}
								} else {
									// Makes onLoadFinished show the retry view instead of the
									// list.
									result.hasError = true;
								}

							}

						});
					}

				} catch (RuntimeException e) {
					// A RuntimeException from the check is logged and swallowed; filtering and
					// letter collection still run on whatever statuses were set.
					AppLogger.info("ContactListActivity", "检查联系人异常:");
					e.printStackTrace();
				}

				// Also runs when the phone list was empty, in which case no statuses were set by
				// this load.
				removeAuthorizedContacts(contacts);

				AppLogger.info("ContactListActivity", "检查联系人信息后数据条数:" + contacts.size());

			}

			// Takes the first character of each non-empty sortKey, uppercased; non-letters become
			// '#'. Duplicates are skipped. For sorted keys "1abc", "li", "lu", "zhang" this yields
			// [#, L, Z]. Character.isLetter is also true for CJK characters, so a key starting
			// with a Chinese character keeps that character.
			List<Character> letters = new ArrayList<Character>();
			for (SimpleContact contact : contacts) {
				if (!TextUtils.isEmpty(contact.sortKey)) {
					char charAt = contact.sortKey.toUpperCase().substring(0, 1).charAt(0);
					if (!Character.isLetter(charAt)) {
						charAt = '#';
					}
					if (!letters.contains(charAt)) {
						letters.add(charAt);
					}
				}
			}
			// onLoadFinished sorts this list again before giving it to the side bar.
			result.sideLetters = new ArrayList<Character>();
			result.sideLetters.addAll(letters);
			return result;
		}

		/**
		 * 去除存在的联系人
		 */
		public void removeAuthorizedContacts(List<SimpleContact> contacts) {
			List<SimpleContact> removed = new ArrayList<SimpleContact>();
			for (SimpleContact contact : contacts) {
				for (SimpleAccount account : contact.getAccounts()) {
					if (account.mAccountStatus == PB_RstAccountStatus.SAME_AUTH_DOMAIN
							|| account.mAccountStatus == PB_RstAccountStatus.SAME_NO_AUTH_DOMAIN
							|| account.mAccountStatus == PB_RstAccountStatus.RAS_ACCOUNT_INVALID) {
						removed.add(contact);
						break;
					}
				}
			}

			contacts.removeAll(removed);
		}

		/**
		 * 排序
		 */
		public void sortContacts(List<SimpleContact> contacts) {
			try {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				java.util.Collections.sort(contacts, new ContactNameComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示通讯录的列表页fragment
	 */
	public static class CursorLoaderListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ContactLoadResult> {

		private ContactListAdapter adapter;
		/**
		 * Only set when the hosting activity implements HeaderStateListener; otherwise stays null
		 * and is passed to the list view as such.
		 */
		private HeaderStateListener headerWatcher;
		/**
		 * The same instance is given to ContactListAdapter in createAdapter, so later updates must
		 * use clear/addAll/set on it rather than assigning a new list.
		 */
		protected List<SimpleContact> contacts;
		protected HeaderWatchedListView listView;
		/**
		 * Created in onCreate and used by addSearchBar to inflate the header row.
		 */
		private LayoutInflater inflater;
		/** 数据为空时显示的空view */
		private TextView txtNoData;
		/** 刷新数据的view */
		private TextView txtNullFesh;
		/** 头部的搜索框 */
		private View searchBar = null;
		/** 侧边栏 */
		private SideBar sideBar;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must exist before onActivityCreated, where createAdapter wraps it.
			contacts = new ArrayList<SimpleContact>();
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof HeaderStateListener) {
				this.headerWatcher = (HeaderStateListener) activity;
			}
		}

		@Override
		public void onStop() {
			super.onStop();
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
			// The layout's android.R.id.list view must be a HeaderWatchedListView or this cast
			// throws ClassCastException.
			listView = (HeaderWatchedListView) view.findViewById(android.R.id.list);
			// 空数据
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNullFesh = (TextView) view.findViewById(R.id.txt_null_fresh);

			sideBar = (SideBar) view.findViewById(R.id.sideBar);

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The adapter is built before the list view is given it, and the search header is
			// added first, so the header row sits at position 0.
			adapter = createAdapter();
			addSearchBar();
			listView.setDivider(null);
			listView.setAdapter(adapter);
			
			sideBar.setListView(listView);
			sideBar.setVisibility(View.VISIBLE);
			// Loader id 0 is also the id the retry view passes to restartLoader; the first start
			// calls onCreateLoader, which shows the progress dialog.
			getLoaderManager().initLoader(0, null, this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View view, int position, long id) {
					if (getActivity() == null) {
						return;
					}
					// Positions include header rows such as the search bar. With one header,
					// tapping position 1 toggles contacts.get(0), while the header itself gives -1
					// and is ignored.
					int headerCount = ((ListView) av).getHeaderViewsCount();
					position = position - headerCount;
					if (position >= 0 && position < contacts.size()) {
						// 执行联系人选择与反选择

						contacts.get(position).setSelected(!contacts.get(position).selected);
						adapter.notifyDataSetChanged();
					}
				}
			});
			listView.setHeaderWatcher(headerWatcher);
		}

		protected ContactListAdapter createAdapter() {
			return new ContactListAdapter(getActivity(), contacts);
		}

		@Override
		public void onResume() {
			super.onResume();

		}

		/**
		 * 跟新联系人列表中的联系人
		 */
		public void updateContacts(List<SimpleContact> updateContacts) {
			// Each incoming contact that equals an entry by id replaces that entry at the same
			// index; contacts not present are ignored. The adapter is only refreshed when the
			// input is non-empty.
			int index = -1;
			if (CollectionUtils.isNotEmpty(updateContacts)) {
				for (SimpleContact contact : updateContacts) {

					if (contacts.contains(contact)) {
						index = contacts.indexOf(contact);
						contacts.set(index, contact);
					}
				}

				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * The list is passed through the application object rather than in the Intent, and the
		 * request goes through the activity, so ContactListActivity.onActivityResult receives code
		 * 1.
		 */
		protected void openSearch() {
			Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
			MoaApplication.getInstance2().setSimpleContacts(contacts);

			this.getActivity().startActivityForResult(intent, 1);
		}

		/**
		 * The hint is written as the view's text, not as an input hint; tapping anywhere on the
		 * bar opens the search screen.
		 */
		public void addSearchBar() {
			searchBar = inflater.inflate(R.layout.view_searchbar, listView, false);
			TextView searchTextView = (TextView) searchBar.findViewById(R.id.search_input_edittext);
			String hint = getSearchHint();
			if (hint != null) {
				searchTextView.setText(hint);
			}
			searchBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSearch();
				}
			});
			listView.addHeader(searchBar);
			searchBar.setTag("search");
		}

		protected String getSearchHint() {
			return getString(R.string.search_by_name_or_pinyin);
		}

		/**
		 * Returns null when the fragment is detached. Otherwise it shows the progress dialog,
		 * which onLoadFinished dismisses, and sets both loader flags false for
		 * PhoneContactSelectActivity and true for every other host.
		 */
		@Override
		public Loader<ContactLoadResult> onCreateLoader(int id, Bundle args) {
			Loader<ContactLoadResult> loader = null;
			if (getActivity() == null) {
				return null;
			}

			ProgressDialogUtils.showProgress(getActivity(), getEmptyMessageRes());
			// 是否过滤没有号码的联系人
			boolean ignoreWhenNoNumber;
			boolean checkAccounts;
			if (getActivity() instanceof PhoneContactSelectActivity) {
				ignoreWhenNoNumber = false;
			} else {
				ignoreWhenNoNumber = true;
			}

			if (getActivity() instanceof PhoneContactSelectActivity) {
				checkAccounts = false;
			} else {
				checkAccounts = true;
			}

			loader = new ContactLoader(getActivity(), ignoreWhenNoNumber, checkAccounts);

			return loader;

		};

		/**
		 * Used as the progress dialog's message while loading.
		 */
		protected int getEmptyMessageRes() {
			return R.string.loading;
		}

		/**
		 * With hasError, only the retry view is shown; tapping it restarts loader 0, which shows
		 * the progress dialog again. An empty result shows the no-data view and keeps the previous
		 * contacts. Otherwise the list is replaced in place and the side bar rebuilt.
		 */
		@Override
		public void onLoadFinished(Loader<ContactLoadResult> loader, ContactLoadResult result) {

			ProgressDialogUtils.dismissProgress();
			if (result.hasError) {
				txtNullFesh.setVisibility(View.VISIBLE);
				txtNullFesh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						getLoaderManager().restartLoader(0, null, CursorLoaderListFragment.this);
						txtNullFesh.setVisibility(View.GONE);
					}
				});
			} else {

				List<SimpleContact> newDatas = result.contacts;

				// The negated isNotEmpty treats both null and empty lists as no data.
				if (!CollectionUtils.isNotEmpty(newDatas)) {

					if (txtNoData != null) {
						txtNoData.setVisibility(View.VISIBLE);
					}

				} else {
					if (txtNoData != null) {
						txtNoData.setVisibility(View.GONE);
					}
					contacts.clear();
					contacts.addAll(newDatas);

					List<Character> sideLetters = result.sideLetters;
					AppLogger.info("CursorLoaderListFragment", "通讯录加载完毕:" + contacts.size() + " 侧边栏字母:" + sideLetters);

					if (sideLetters == null) {
						sideLetters = new ArrayList<Character>();
					}
					// Characters sort by code, so '#' (35) comes before 'A' (65); for [Z, #, L]
					// the side bar gets # L Z.
					Collections.sort(sideLetters);
					char[] things = new char[sideLetters.size()];
					for (int i = 0; i < things.length; i++) {
						things[i] = sideLetters.get(i);
					}
					
					//设置侧边栏
					sideBar.setIndexChar(things);

					// 加载完毕以后,设置侧边栏
					sideBar.setHead(true);
					sideBar.refresh();
					sideBar.requestLayout();

					adapter.notifyDataSetChanged();
				}

			}
		}

		@Override
		public void onLoaderReset(Loader<ContactLoadResult> loader) {

		}
	}

	/**
	 * Renders each contact with a section header, a divider, its numbers as tappable spans and an
	 * invite button whose look follows the invite and account states.
	 */
	public static class ContactListAdapter extends SectionIndexAdapter<SimpleContact>
			implements
			ItemActionListener {

		protected LayoutInflater inflater2;
		private SpannableStringBuilder hasJoinedHint;
		private Context context2;

		public ContactListAdapter(Context context, List<SimpleContact> contacts) {
			super(context, contacts);
			inflater2 = LayoutInflater.from(context);
			this.context2 = context;

			// Built once and appended after every struck-through number whose account status is
			// OTHER_DOMAIN.
			hasJoinedHint = new SpannableStringBuilder(context.getString(R.string.has_join_other_componey));
			hasJoinedHint.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), 0, hasJoinedHint.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		@Override
		public int getCount() {
			// Counts items2 directly.
			return items2.size();
		}

		@Override
		public SimpleContact getItem(int position) {
			return getContact(position);
		}

		public SimpleContact getContact(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return super.getSections();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder;
			// A recycled row may have had its button disabled by an earlier bind, so it is
			// re-enabled before the new contact is applied.
			if (convertView == null) {
				holder = new ContactViewHolder();
				convertView = inflater2.inflate(R.layout.new_item_content_list, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

				holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
				holder.numberView = (TextView) convertView.findViewById(R.id.tv_number_muti_line);
				holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
				holder.sectionView = (TextView) convertView.findViewById(R.id.txt_sections);
				holder.lineView = (ImageView) convertView.findViewById(R.id.img_line);

				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
				holder.inviteButton.setEnabled(true);
			}

			final SimpleContact contact = items2.get(position);
			holder.nameView.setText(contact.getName());
			// The number view is filled with append below, so it is cleared first to drop the
			// previous row's numbers.
			holder.numberView.setText("");
			holder.inviteButton.setVisibility(View.VISIBLE);

			bindSectionHeader(position, holder.sectionView, holder.sectionContainer);
			bindSectionDivider(position, holder.lineView);

			List<SimpleAccount> accounts = contact.getAccounts();
			
			// A non-zero inviteStatus is a button type set when the button was tapped (2 or 4) or
			// carried over through a parcel; it takes priority over account statuses and keeps the
			// button disabled.
			if (contact.inviteStatus != 0) {
				updateInviteButton(contact.inviteStatus, holder.inviteButton);
				holder.inviteButton.setEnabled(false);
			} else {
				// A single account with NONE_DOMAIN shows "add and send", one invited already shows
				// invited, as several accounts do. With OTHER_DOMAIN the button is hidden. Any other
				// status keeps whatever text the recycled row had.
				if (accounts.size() == 1) {
					SimpleAccount account = accounts.get(0);
					if (account.mAccountStatus != null) switch (account.mAccountStatus) {
					case NONE_DOMAIN:
						updateInviteButton(3, holder.inviteButton);
						break;
					case RAS_INVITE_SENDED:
						holder.inviteButton.setEnabled(false);
						updateInviteButton(2, holder.inviteButton);
						break;
					case OTHER_DOMAIN:
						holder.inviteButton.setVisibility(View.GONE);
						break;
					default:
						break;
					}

				} else {
					// With several accounts, any one with RAS_INVITE_SENDED shows the disabled
					// invited state; otherwise the send-message state (type 1). An empty account
					// list leaves the recycled button look unchanged.
					if (CollectionUtils.isNotEmpty(accounts)) {
						boolean invited = false;
						for (SimpleAccount sa : accounts) {
							if (sa.mAccountStatus == PB_RstAccountStatus.RAS_INVITE_SENDED) {
								holder.inviteButton.setEnabled(false);
								updateInviteButton(2, holder.inviteButton);
								holder.inviteButton.setText(R.string.has_invited);
								invited = true;
								break;
							}
						}
						if (!invited) {
							updateInviteButton(1, holder.inviteButton);
						}

					}
				}
			}

			// Each account number becomes its own span line, with no newline after the last one;
			// two accounts give "a\nb". OTHER_DOMAIN numbers get a strikethrough followed by the
			// grey hint.
			for (int i = 0; i < accounts.size(); i++) {
				SimpleAccount account = accounts.get(i);
				SpannableStringBuilder spannableNumber = new SpannableStringBuilder(account.account);

				// The span is given this adapter as its listener, so onItemAction receives the
				// number string and dials it.
				spannableNumber.setSpan(new NoLineClickSpan(this, account.account, Color.WHITE, "#999999"), 0, spannableNumber.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (account.mAccountStatus == PB_RstAccountStatus.OTHER_DOMAIN) {
					spannableNumber.setSpan(new StrikethroughSpan(), 0, spannableNumber.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					holder.numberView.append(spannableNumber);
					holder.numberView.append(hasJoinedHint);
				} else {
					holder.numberView.append(spannableNumber);
				}

				if (i != accounts.size() - 1) {
					holder.numberView.append("\n");
				}
			}

			// Needed for click spans inside the TextView to receive taps.
			holder.numberView.setMovementMethod(LinkMovementMethod.getInstance());

			// Without a network only a toast is shown. Otherwise the invite is sent, any exception
			// it throws is ignored, and the button switches to type 4 (one account or none) or
			// type 2 (several). The type is stored in contact.inviteStatus so a later rebind keeps
			// it.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetChangeReciver.isNetworkAvailable()) {
						Toast.makeText(context2, R.string.network_is_not_currently_available, Toast.LENGTH_SHORT).show();
					} else {
						try {
							inviteContact(contact);
						} catch (Exception e) {

						}

						if (contact.getAccounts().size() <= 1) {
							updateInviteButton(4, holder.inviteButton);
							contact.inviteStatus = 4;
						} else {
							updateInviteButton(2, holder.inviteButton);
							contact.inviteStatus = 2;
						}

						holder.inviteButton.setEnabled(false);

					}

				}

			});
			return convertView;
		}

		@Override
		public String getSortName(int position) {
			// Requires a non-empty sortKey; returns its first character uppercased.
			return items2.get(position).sortKey.substring(0, 1).toUpperCase();
		}

		@Override
		public void bindSectionDivider(int position, ImageView dividerView) {
			char letter = getSortKey(position).toLowerCase(Locale.US).charAt(0);

			if (position != items2.size() - 1) {
				char nextLetter = getSortKey(position + 1).toLowerCase(Locale.US).charAt(0);

				if (!Character.isLetter(letter) && Character.isLetter(nextLetter)) {
					dividerView.setVisibility(View.GONE);
					return;
				}

				if (!Character.isLetter(letter) && !Character.isLetter(nextLetter)) {
					dividerView.setVisibility(View.VISIBLE);
					return;
				}

				if (letter != nextLetter) {
					dividerView.setVisibility(View.GONE);
				} else {
					dividerView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public boolean isSortable(int position) {
			return false;
		}

		public class ContactViewHolder {
			public TextView nameView;
			public Button inviteButton;
			public TextView numberView;
			public FrameLayout sectionContainer;
			public TextView sectionView;
			public ImageView lineView;
		}

		// 邀请按钮的四种状态显示 1.send message，2，invited，3,add and send,4. has added and notify

		public void updateInviteButton(int type, Button inviteButton) {
			switch (type) {
			case 1:
				inviteButton.setText(R.string.invite_send_message);
				inviteButton.setBackgroundResource(R.drawable.shape_button_orange);
				inviteButton.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 2:
				inviteButton.setText(R.string.has_invited);
				inviteButton.setBackgroundResource(R.drawable.shape_button_disabled);
				inviteButton.setTextColor(Color.parseColor("#aaaaaa"));
				break;
			case 3:
				inviteButton.setText(R.string.add_and_send_message);
				inviteButton.setBackgroundResource(R.drawable.shape_button_green);
				inviteButton.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 4:
				inviteButton.setText(R.string.has_added_and_notify);
				inviteButton.setBackgroundResource(R.drawable.shape_button_disabled);
				inviteButton.setTextColor(Color.parseColor("#aaaaaa"));
				break;
			}
		}

		/**
		 * One account or fewer sends a single invite with the first account and the contact's
		 * name; with no accounts get(0) throws, and onClick swallows that. Several accounts are
		 * sent together through inviteAccounts.
		 */
		public void inviteContact(SimpleContact contact) {
			if (contact.getAccounts().size() <= 1) {

				ContactNet.inviteAccount(contact.getAccounts().get(0).account, contact.getName(), new CallbackWithType(0) {

					@Override
					public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> info) {
						if (!info.error) {
							List<?> results = info.dataList;
						}

					}
				});
			} else {
				ContactNet.inviteAccounts(contact.getAccounts(), new CallbackWithType(0) {

					@Override
					public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> info) {
						if (!info.error) {
							List<?> results = info.dataList;
						}

					}
				});
			}

		}

		@Override
		public void onItemAction(View view, String action, Object data) {
			// The action string is the account number the span was built with, so tapping a number
			// opens the dialler for it.
			IntentUtils.dial(context2, action);
		}

	}

	/**
	 * 排序
	 */
	public static class ContactNameComparator implements Comparator<SimpleContact> {

		@Override
		public int compare(SimpleContact lhs, SimpleContact rhs) {
			return compareByName(lhs, rhs);
		}

		/**
		 * Compares only the first character of each sortKey, lowercased. An empty key against "li"
		 * gives -108, so empty keys sort first; two empty keys give 0. "li" against "lu" gives 0,
		 * and since Collections.sort is stable, such ties keep the order they had before sorting.
		 */
		public int compareByName(SimpleContact lhs, SimpleContact rhs) {
			int result = 0;
			if (TextUtils.isEmpty(lhs.sortKey) && !TextUtils.isEmpty(rhs.sortKey)) {
				result = -Character.valueOf(rhs.sortKey.toLowerCase().charAt(0));
			} else if (TextUtils.isEmpty(rhs.sortKey) && !TextUtils.isEmpty(lhs.sortKey)) {
				result = Character.valueOf(lhs.sortKey.toLowerCase().charAt(0));
			} else if (!TextUtils.isEmpty(rhs.sortKey) && !TextUtils.isEmpty(lhs.sortKey)) {
				result = Character.valueOf(lhs.sortKey.toLowerCase().charAt(0))
						- Character.valueOf(rhs.sortKey.toLowerCase().charAt(0));
			}

			return result;
		}

	}

	/**
	 * Plain result holder; hasError stays false unless the account-check callback sets it.
	 */
	public static class ContactLoadResult {
		public boolean hasError;
		public List<SimpleContact> contacts;
		public List<Character> sideLetters;
	}

	/**
	 * 通讯录类
	 */
	public static class SimpleContact implements Parcelable {
		public int id;
		public String name;
		public List<SimpleAccount> accounts;
		public boolean selected;
		/**
		 * 0 means nothing has been sent from this list; other values are updateInviteButton types.
		 */
		public int inviteStatus;
		/**
		 * Drives sort order, section headers, dividers and side-bar letters.
		 */
		public String sortKey;
		public String note;

		public List<String> phoneNumbers;

		/** Id of the phone-book contact this entry was read from (see ContactQueryHelper). */
		public int contactId;
		/** Full pinyin spelling of the name. */
		public String pinyin;
		/** Initials and full spelling joined as "initials-full", e.g. "zs-zhangsan". */
		public String pinyinKey;
		/** Email addresses of the contact. */
		public List<String> emails;
		/** Same list as emails, under the name the customer editor reads. */
		public List<String> emailAccounts;

		public int getInviteStatus() {
			return inviteStatus;
		}

		public void setInviteStatus(int inviteStatus) {
			this.inviteStatus = inviteStatus;
		}

		public String getName() {
			return name;
		}

		public String getNote() {
			// Replaces a null note with an empty string and keeps it, so callers never get null.
			if (note == null) {
				note = "";
			}
			return note;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<SimpleAccount> getAccounts() {
			// Creates and stores an empty list on first access, so callers never get null.
			if (accounts == null) {
				this.accounts = new ArrayList<SimpleAccount>();
			}
			return accounts;
		}

		public void setAccounts(List<SimpleAccount> accounts) {
			this.accounts = accounts;
		}

		@Override
		public String toString() {
			return "[" + this.name + "]";
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof SimpleContact) {
				SimpleContact sc = (SimpleContact) o;
				if (sc.id == this.id) {
					result = true;
				}

			} else if (o instanceof StoreVo) {
				StoreVo vo = (StoreVo) o;
				String key = computeContactKey(this);
				if (!TextUtils.isEmpty(key)) {
					result = key.equals(vo.getStoreMd5());
				}

			}
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
			dest.writeString(String.valueOf(selected));
			dest.writeString(new Gson().toJson(accounts));
			dest.writeInt(inviteStatus);
			dest.writeString(sortKey);
			dest.writeString(note);
			dest.writeStringList(phoneNumbers);
			dest.writeInt(contactId);
			dest.writeString(pinyin);
			dest.writeString(pinyinKey);
			dest.writeStringList(emails);
		}

		public static final Creator<SimpleContact> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			@Override
			public Object[] newArray(int size) {
				return newArrayOf(size);
			}

			public SimpleContact readFromParcel(Parcel in) {
				SimpleContact contact = new SimpleContact();
				contact.id = in.readInt();
				contact.name = in.readString();
				contact.selected = Boolean.parseBoolean(in.readString());
				String aList = in.readString();
				List<SimpleAccount> accounts = null;
				try {

					// Malformed JSON yields an empty account list instead of failing the whole
					// parcel.
					accounts = new Gson().fromJson(aList, new TypeToken<List<SimpleAccount>>() {
					}.getType());
				} catch (JsonSyntaxException e) {

					accounts = new ArrayList<SimpleAccount>();
				}
				contact.accounts = accounts;
				contact.inviteStatus = in.readInt();
				contact.sortKey = in.readString();
				contact.note = in.readString();
				// readStringList fills a list that already exists, so one is created first for
				// each string list.
				contact.phoneNumbers = new ArrayList<String>();
				in.readStringList(contact.phoneNumbers);
				contact.contactId = in.readInt();
				contact.pinyin = in.readString();
				contact.pinyinKey = in.readString();
				contact.emails = new ArrayList<String>();
				in.readStringList(contact.emails);
				// Restored as the same list object as emails, not a copy.
				contact.emailAccounts = contact.emails;

				return contact;
			}

			public SimpleContact[] newArrayOf(int size) {
				return null;
			}

		};
	}

	/**
	 * Carries one number and its status. It is parcelled as two strings and also serialised by
	 * Gson inside SimpleContact's parcel, so renaming its fields changes that JSON.
	 */
	public static class SimpleAccount implements Parcelable {
		public String account;
		public PB_RstAccountStatus mAccountStatus;

		public SimpleAccount() {

		}

		/**
		 * An empty status string or a name that matches no enum constant gives a null status
		 * rather than an exception.
		 */
		public SimpleAccount(Parcel parcel) {
			account = parcel.readString();
			String status = parcel.readString();

			if (TextUtils.isEmpty(status)) {
				mAccountStatus = null;
			} else {
				try {
					mAccountStatus = PB_RstAccountStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					mAccountStatus = null;
				}
			}
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public PB_RstAccountStatus getmAccountStatus() {
			return mAccountStatus;
		}

		public void setmAccountStatus(PB_RstAccountStatus mAccountStatus) {
			this.mAccountStatus = mAccountStatus;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(account);
			// Writes the enum constant's name, or an empty string for null, which the parcel
			// constructor maps back to null.
			if (mAccountStatus != null) {
				dest.writeString(mAccountStatus.toString());
			} else {
				dest.writeString("");
			}
		}

		public static final Creator<SimpleAccount> CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			@Override
			public Object[] newArray(int size) {
				return newArrayOf(size);
			}

			public SimpleAccount readFromParcel(Parcel in) {
				return new SimpleAccount(in);
			}

			public SimpleAccount[] newArrayOf(int size) {
				return null;
			}

		};
	}

	/**
	 * 从联系人对象生成Md5码
	 */
	public static String computeContactKey(SimpleContact contact) {
		String name = contact.getName();
		if (contact.getAccounts() == null) {

			return BytesDigest.md5(name);
		} else {
			for (int i = 0; i < contact.getAccounts().size(); i++) {
				name += contact.getAccounts().get(i).account;
			}

			return BytesDigest.md5(name);
		}
	}

	/**
	 * Records an invitation by contact key and the time the record was made, so it can be matched
	 * against SimpleContact in either direction of equals.
	 */
	public static class StoreVo {

		private String storeMd5;
		private long inviteTime;

		/**
		 * The key is computed from the contact's current name and accounts and the time is taken
		 * now; later edits to the contact do not change it.
		 */
		public StoreVo(SimpleContact contact) {
			this.storeMd5 = computeContactKey(contact);
			this.inviteTime = System.currentTimeMillis();
		}

		public String getStoreMd5() {
			return storeMd5;
		}

		public void setStoreMd5(String storeMd5) {
			this.storeMd5 = storeMd5;
		}

		public long getInviteTime() {
			return inviteTime;
		}

		public void setInviteTime(long inviteTime) {
			this.inviteTime = inviteTime;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o != null) {
				if (o instanceof StoreVo) {
					StoreVo vo = (StoreVo) o;
					if (!TextUtils.isEmpty(vo.getStoreMd5())) {
						result = vo.getStoreMd5().equals(this.storeMd5);
					}

				} else if (o instanceof SimpleContact) {
					String key = computeContactKey((SimpleContact) o);
					if (!TextUtils.isEmpty(key)) {
						result = key.equals(this.storeMd5);
					}

				} else {
					result = super.equals(o);
				}
			}

			return result;
		}

	}

}
