/*
 * Supplies the order rows for one customer's list. loadData takes the server id of the given row's
 * order as the from value and asks CrmOrderConverter for orders in a fixed set of status codes. It
 * copies the typed result into an Object list, and on load-more calls it registers the callback
 * with the flag true. A clicked row launches order info with both the row and its server id, and
 * onClickAdd opens order creation once customerLineVo is set.
 */
package com.garsadex.pocket.customer.activity.info.agent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.display.CrmOrderListAdapters;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAgent extends BaseAgent {



	public OrderAgent(Activity activity, long customerId) {
		super(activity, customerId);
	}

	@Override
	public void onClickItem(Object clickedObject) {
		if(isValidItem(clickedObject)){
			CrmOrderLineVo order = (CrmOrderLineVo) clickedObject;
			// Rows without an order object are not opened.
			if (order.order != null) {
				// The launch params carry the whole row as well as its order's server id.
				CrmOrderLauncher.CrmOrderLaunchParams launchParams = new CrmOrderLauncher.CrmOrderLaunchParams();
				launchParams.order = order;
				launchParams.orderSid = order.order.serverId;
				CrmOrderLauncher.startInfo(activity, launchParams);
			}
		}

	}

	@Override
	public void onClickAdd() {
		// Until setCustomerLineVo is called, add only logs and returns.
		if (customerLineVo == null) {
			AppLogger.warn("BaseAgent", "onClickItem mCustomerLineVo == null");
			return;
		}
		CrmOrderLauncher.startCreateFromCustomer(activity, customerLineVo, null);
	}

	@Override
	public Object getItem(Object object) {
		return object;
	}

	@Override
	public OnReturnResultWithCode<Object> loadData(Object object, int type, boolean laodMore) {
		// from stays 0 when the row is null, of another type, or has no order. For a row whose
		// order has serverId 42, from becomes 42.
		long from = 0;
		if (isValidItem(object)) {
			CrmOrder order = ((CrmOrderLineVo)object).order;
			if (order != null)
				from = order.serverId;
		}
		// order status codes to include
		List<Integer> statusList = new ArrayList<Integer>();
		// Code 4 is absent, so only codes 1, 2, 3 and 5 are passed to the converter.
		statusList.add(1);
		statusList.add(2);
		statusList.add(3);
		statusList.add(5);
		OnReturnResultWithCode<CrmOrderLineVo> orders = CrmOrderConverter.getOrdersByCustomer(customerId,
				15, from, statusList, true);

		if (laodMore && callback != null) {
			// Registration uses true here, unlike ContractAgent's false.
			CrmOrderConverter.registerCallback(customerId, true, callback);
		}

		OnReturnResultWithCode<Object> ret = new OnReturnResultWithCode<Object>();
		ret.error = orders.error;
		ret.errorCode = orders.errorCode;
		// dataList is set only for a non-empty result, and the error fields are copied either way.
		if (CollectionUtils.isNotEmpty(orders.dataList)) {
			ret.dataList = new ArrayList<Object>();
			ret.dataList.addAll(orders.dataList);
		}
		return ret;
	}

	@Override
	public String getEmptyHint() {
		return activity.getString(R.string.crm_order_list_nono);
	}

	@Override
	public View getView(Object item, int type, View convertView, ViewGroup parent, LayoutInflater inflater) {
		if(isValidItem(item)){
			// The cast holds because isValidItem has just confirmed the type.
			return CrmOrderListAdapters.OrderLineListAdapter.bindView(activity, (CrmOrderLineVo)item, convertView, parent, inflater, 2);
		}else if (convertView == null) {
			// Other items get a blank View or the reused convertView, never null.
			return new View(activity);
		} else {
			return convertView;
		}
	}

	@Override
	public boolean isSameItem(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 == null || obj2 == null) {
			return false;
		} else {
			// Both branches end in obj1.equals(obj2).
			if (obj1 instanceof CrmOrderLineVo) {
				return ((CrmOrderLineVo) obj1).equals(obj2);
			} else {
				return obj1.equals(obj2);
			}
		}
	}
	
	@Override
	public boolean isValidItem(Object object) {
		if (object == null || !(object instanceof CrmOrderLineVo)) {
			AppLogger.warn("BaseAgent", "item == null && !(item instanceof CrmOrderLineVo)");
			return false;
		} else {
			return true;
		}
	}

}
