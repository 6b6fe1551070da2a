/*
 * Fetches and submits the users of one purchased product for ProductInUseListActivity. loadUsers
 * asks the server for the product's user map and writes the users and verifier id into the item
 * found by itemKey. commit reads the contact chooser's result and posts the chosen ids with that
 * item's verifierId, then mirrors the new users into the item. Each server callback returns early
 * when the activity is destroyed or finishing, and switches to the UI thread before touching the
 * item.
 */
package com.garsadex.pocket.store.activity.controller.productused;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已购产品加载器
 */
public class ProductUsedLoader {
	private ProductInUseListActivity activity;
	private ProductType itemKey;
	/**
	 * Server-side product id sent with both the load and the commit requests.
	 */
	private int productId;

	public ProductUsedLoader(ProductInUseListActivity activity,ProductType itemKey,int productId) {
		this.activity = activity;
		this.itemKey = itemKey;
		this.productId = productId;
	}

	/** 加载该产品当前使用人员 */
	public void loadUsers(){
		// The request is keyed by the current contact's did and this loader's productId, and the
		// result maps list names to contacts.
		StoreService3.loadProductUsers(MoaApplication.getInstance2().getCurrentContact().did, productId, new LoadCallback<Map<String, List<Contact>>>(){
			@Override
			public void onSuccess(final Map<String, List<Contact>> result) {
				// Checked before posting, so a reply that arrives after the screen closes changes
				// no item.
				if (activity.isActivityDestroyed() || activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							//加载使用人成功，刷新页面
							ServerItemInfo info = activity.getItem(itemKey);
							if (info != null) {
								// Copying into a new list means a missing "man_pids" entry leaves
								// users empty rather than null.
								List<Contact> list = result.get("man_pids");
								ArrayList<Contact> linkPids = new ArrayList<Contact>();
								if (list != null) {
									linkPids.addAll(list);
								}
								info.users = linkPids;
								List<Contact> tagPids = result.get("verify_pids");
								// Only the first "verify_pids" contact counts: for [serverId 42,
								// serverId 7], verifierId becomes 42, and a missing or empty list
								// gives 0.
								info.verifierId = (tagPids == null || tagPids.size() <= 0) ? 0 : tagPids.get(0).serverId;
								activity.notifyDataChanged();
							}
						}
					}
				});
			}

			@Override
			public void onError(int error_code, String err_msg) {
			}

		});
	}

	/**
	 * 提交使用人
	 * @param data  选择结果
	 */
	public void commit(Intent data){
		// Only a choose type of 1 is handled; any other value, including the default 0 when the
		// extra is absent, makes commit do nothing.
		int chooseType = data.getIntExtra("has_choose_type", 0);

		if (chooseType == 1) {
			final List<Contact> contacts = new ArrayList<Contact>();
			List<Contact> rens = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
			contacts.addAll(rens);
			if (CollectionUtils.isNotEmpty(contacts) || ChooserFragmentFactory.isAllMembersChosen()) {
				final ArrayList<Long> ids = new ArrayList<Long>();
				if (CollectionUtils.isNotEmpty(contacts)) {
					for(Contact c : contacts) {
						if (c != null) {
							ids.add(c.serverId);
						}
					}
				} else if (ChooserFragmentFactory.isAllMembersChosen()) {
					// When no individual contacts were picked but every member was chosen, the
					// request carries the single id 1.
					ids.clear();
					ids.add(1l);
				}
				try{
					final ServerItemInfo info = activity.getItem(itemKey);
					Long tId = (Long) info.verifierId;
					if (ids != null && ids.size() > 0 && info != null && tId != null) {
						activity.showProgress(R.string.commiting);
						StoreService3.commitProductUsers(ApplicationUtils.getDid(), productId, ids, tId, new LoadCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean result) {
								if (activity.isActivityDestroyed() || activity.isFinishing()) {
									return;
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										activity.onRefresh();
										int size = ids == null ? 0 : ids.size();
										List<Contact> list = new ArrayList<Contact>();
										// Rebuilds users to match what was sent: ids [1] yields
										// one contact with serverId 1, and otherwise the contacts
										// picked in the chooser are used.
										if (size == 1 && ids.get(0) == 1) {
											Contact c = new Contact();
											c.serverId = 1;
											list.add(c);
										} else {
											list.addAll(contacts);
										}
										if (info != null) {
											info.users = list;
											activity.notifyDataChanged();
										}
									}
								});
							}

							@Override
							public void onError(final int error_code, String err_msg) {
								if (activity.isActivityDestroyed() || activity.isFinishing()) {
									return;
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										activity.onRefresh();
										// An error code with no resolved text falls back to the
										// generic failure string.
										String errorMessage = new ErrorMessages().resolveErrorString(activity, error_code);
										if (!TextUtils.isEmpty(errorMessage)) {
											activity.showToast(errorMessage);
										} else {
											activity.showToastById(R.string.workflow_failed_msg);
										}
									}
								});
							}
						});
					}
				}catch(Exception e){
					// Any exception while preparing the request is printed and dropped, so commit
					// returns normally.
					e.printStackTrace();
				}
			}
		}
	}
}
