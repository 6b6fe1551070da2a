/*
 * Binds a purchased-product row as a list of the staff who bought the service. It sets the title
 * and a count subtitle, and when the first entry is clicked it opens KeyPayActivity with the
 * item's purchase keys.
 */
package com.garsadex.pocket.store.activity.controller.productused.base;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.order.KeyPayActivity;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 隶属于人名单的Controller
 */
public class StaffListController extends NullController {

	public StaffListController(ProductInUseListActivity activity, ProductUsedView view) {
		super(activity, view);
	}

	@Override
	public void bindItem(ViewHolder holder, ServerItemInfo info) {
		super.bindItem(holder, info);
		holder.setTitle(R.string.staff_who_brought_the_service);
		// The subtitle counts with StoreTextHelper.countExpiring over the item's purchaseKeys and
		// is formatted by persons_count.
		holder.setSubtitle(activity.getString(R.string.persons_count, StoreTextHelper.countExpiring(info.purchaseKeys)));
		holder.setFirstClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up at click time from the holder stored in the view's tag, so
				// the listener is not tied to the info bound now.
				Object tag = v.getTag();
				if (tag instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder)tag;
					ServerItemInfo p = activity.getItem2(vh.position);
					ArrayList pids = new ArrayList();
					pids.addAll(p.purchaseKeys);
					Intent intent = new Intent(activity,KeyPayActivity.class);
					// A copy of the purchase keys goes as a parcelable list, together with the
					// product key.
					intent.putParcelableArrayListExtra("key_extra", pids);
					intent.putExtra("extra_product_key", p.productKey);
					activity.startActivity(intent);
				}
			}
		});
		holder.setFirstSecondaryIconVisible(true);
		holder.setFirstEnabled(true);
	}


}
