/*
 * Controls the two-row group SMS item. The first row shows the remaining SMS balance and opens the
 * send record; the second shows how many staff may send and opens the send privilege screen. The
 * balance lives in the item's value as a Long, and the staff count in extraValue as an Integer.
 * Each is loaded once, the first time a bind finds it missing. Loads run asynchronously, then on
 * the UI thread find the item by the mass text type, write the number and refresh the list, which
 * rebinds this controller. Returning OK from the privilege screen reloads the staff count.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedDoubleRowController;
import com.garsadex.pocket.store.activity.setting.SmsGSendPrivilegeActivity;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filter.Filter;
import com.garsadex.procuratorate.R;

import java.util.HashSet;

/**
 * 短信群发的独立控制器
 */
public class SmsSendController2 extends ProductUsedDoubleRowController {

	/**
	 * One-shot guards for the two loads. The enabled and disabled branches share them, so
	 * switching state does not trigger a reload.
	 */
	private boolean remainderLoaded;
	private boolean staffCountLoaded;

	/**
	 * Created lazily on the first enabled bind and reused afterwards, so rebinds attach the same
	 * listener instances.
	 */
	private View.OnClickListener sendClickListener;
	private View.OnClickListener recordClickListener;

	public SmsSendController2(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
	}

	@Override
	public void bindItem(ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			h.setFirstSecondaryIconVisible(true);
			h.setFirstVisibility(View.VISIBLE);
			h.setFirstClickable(true);
			h.setSecondVisibility(View.VISIBLE);

			if (sendClickListener == null) {
				sendClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppRouter.startSmsGroupSendsRecord(activity);
					}
				};
			}
			h.setFirstClickListener(sendClickListener);

			if (recordClickListener == null) {
				recordClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SmsGSendPrivilegeActivity.class);
						// Request code 10300 is matched in onActivityResult to reload the staff
						// count when the screen returns OK.
						activity.startActivityForResult(intent, 10300);
					}
				};
			}
			h.setSecondClickListener(recordClickListener);

			if (info.value != null) {
				// The value is cast to Long; loadRemainder only ever stores a Long (the fetched
				// one, or 0L on error).
				h.setTitle(activity.getString(R.string.store_sms_remainder_sms_to_send, (Long) info.value));
				h.setSubtitle(R.string.store_sms_send_record);
				h.setFirstVisibility(View.VISIBLE);
			} else {
				// The first row stays hidden until the balance arrives; the refresh after loading
				// brings it back.
				h.setFirstVisibility(View.GONE);
				if (!remainderLoaded) {
					remainderLoaded = true;
					loadRemainder();
				}
			}

			if (info.extraValue != null) {
				h.setSecondName(R.string.store_sms_the_staff_can_send);
				// extraValue is written as an int count by loadStaffCount, so here it unboxes as
				// an Integer.
				h.setSecondValue(activity.getString(R.string.store_sms_count_of__staff_can_send, (Integer) info.extraValue));
				h.setSecondVisibility(View.VISIBLE);
			} else {
				h.setSecondVisibility(View.GONE);
				if (!staffCountLoaded) {
					staffCountLoaded = true;
					loadStaffCount();
				}
			}
		} else {
			h.setFirstSecondaryIconVisible(false);
			h.setFirstClickable(false);
			h.setSubtitle("");
			h.setFirstClickListener(null);
			h.setSecondVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the action view's space in the layout while hiding
			// it.
			h.firstActionView.setVisibility(View.INVISIBLE);
			if (info.value != null) {
				h.setTitle(activity.getString(R.string.store_sms_remainder_sms_to_send, (Long) info.value));
			} else {
				h.setFirstVisibility(View.GONE);
				if (!remainderLoaded) {
					remainderLoaded = true;
					loadRemainder();
				}
			}
		}
	}

	private void loadRemainder() {
		CustomerNetExecutor.dispatchBatchRequest(new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> data) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing() || activity.isActivityDestroyed()) {
							return;
						}
						ServerItemInfo smsItem = activity.findItem(new Filter<ServerItemInfo>() {

							@Override
							public boolean matches(ServerItemInfo o) {
								if (o.product != null && o.product.getFunction() == ProductType.MASS_TEXT) {
									return true;
								}
								return false;
							}
						});
						// On error the balance becomes 0, so the row is shown rather than staying
						// hidden. A result that is neither an error nor a Long leaves the item
						// unchanged.
						if (data.error) {
							if (smsItem != null) {
								smsItem.value = 0L;
								activity.notifyDataChanged();
							}
						} else if (data.data instanceof Long) {
							if (smsItem != null) {
								smsItem.value = data.data;
								activity.notifyDataChanged();
							}
						}
					}
				});
			}
		}, true);

	}

	private void loadStaffCount() {
		new AclRequest().queryMembers(27, new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> data) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On an error, extraValue stays null. Because staffCountLoaded is already
						// true, later binds do not retry; only an OK return from the privilege
						// screen reloads.
						if (activity.isFinishing() || activity.isActivityDestroyed() || data.error) {
							return;
						}
						AclResponse response = (AclResponse) data.data;
						ServerItemInfo smsItem = activity.findItem(new Filter<ServerItemInfo>() {

							@Override
							public boolean matches(ServerItemInfo o) {
								if (o.product != null && o.product.getFunction() == ProductType.MASS_TEXT) {
									return true;
								}
								return false;
							}
						});
						if (smsItem == null) {
							return;
						}
						// A missing response or entry list counts as zero staff.
						if (response == null || response.entries == null) {
							smsItem.extraValue = 0;
							activity.notifyDataChanged();
							return;
						}
						// An empty entry list, or a first entry of another type, leaves the item
						// and the display untouched.
						if (response.entries.size() <= 0 || response.entries.get(0).type != 27) {
							return;
						}
						if (CollectionUtils.isNotEmpty(response.entries.get(0).ids)) {
							// Ids are deduplicated through a set before counting, so ids 5, 5 and
							// 9 give a count of 2.
							HashSet<?> oids = new HashSet<>(response.entries.get(0).ids);
							smsItem.extraValue = oids.size();
						} else {
							smsItem.extraValue = 0;
						}
						activity.notifyDataChanged();
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Results that are not OK go to the base controller.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 10300:
				loadStaffCount();
				break;
		}
	}
}
