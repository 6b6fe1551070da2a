/*
 * Supplies the back-payment rows for one customer's list. loadData hands the given row, when it is
 * a CrmBpLineVo, to BpService as the from row and copies the typed result into an Object list. On
 * load-more calls it also registers the callback. getView and onClickItem accept only CrmBpLineVo
 * rows, and onClickAdd needs customerLineVo to be set first.
 */
package com.garsadex.pocket.customer.activity.info.agent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.display.CrmBpListAdapters;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.service.BpService;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class BpAgent extends BaseAgent {

	public BpAgent(Activity activity, long customerId) {
		super(activity, customerId);
	}

	@Override
	public void onClickItem(Object clickedObject) {
		if(isValidItem(clickedObject)){
			CrmBp bp = ((CrmBpLineVo)clickedObject).backpay;
			// A row without a backpay object is ignored rather than opened.
			if(bp != null)
			CrmBpNavigator.openBpDetail(activity, bp.serverId, true, false);
		}
	}

	@Override
	public void onClickAdd() {
		// Without the customer line the create screen gets nothing to start from, so the call only
		// logs and returns.
		if (customerLineVo == null) {
			AppLogger.warn("BaseAgent", "onClickItem mCustomerLineVo == null");
			return;
		}
		CrmBpNavigator.openBpCreate(activity, null, true, customerLineVo);
	}

	@Override
	public Object getItem(Object object) {
		return object;
	}

	@Override
	public OnReturnResultWithCode<Object> loadData(Object object, int type, boolean laodMore) {
		CrmBpLineVo from = null;
        // For null or a non-CrmBpLineVo object, from stays null, and isValidItem still logs its
        // warning in that case.
        if (isValidItem(object)) {
            CrmBpLineVo bpLineVo = (CrmBpLineVo)object;
            from = bpLineVo;
        }
        OnReturnResultWithCode<CrmBpLineVo> result = BpService.getBpsByCustomer(customerId,
                15, from);

        // Registration happens only on load-more calls that have a callback set.
        if (laodMore && callback != null) {
            BpService.registerCallback(customerId, callback);
        }

        OnReturnResultWithCode<Object> ret = new OnReturnResultWithCode<Object>();
        ret.error = result.error;
        ret.errorCode = result.errorCode;
        // dataList is assigned only when the result holds at least one row, while error and
        // errorCode are copied either way.
        if (CollectionUtils.isNotEmpty(result.dataList)) {
            ret.dataList = new ArrayList<Object>();
            ret.dataList.addAll(result.dataList);
        }
        return ret;
	}

	@Override
	public String getEmptyHint() {
		return activity.getString(R.string.crm_backpay_list_nono);
	}

	@Override
	public View getView(Object item, int type, View convertView, ViewGroup parent, LayoutInflater inflater) {
		if(isValidItem(item)){
			return CrmBpListAdapters.BpLineListAdapter.bindView(activity, item, convertView, parent, inflater, 2);
		}else if (convertView == null) {
			// Rows that are not CrmBpLineVo get an empty View or the reused convertView, so the
			// list never receives null.
			return new View(activity);
		} else {
			return convertView;
		}
	}
	
	@Override
	public boolean isValidItem(Object object){
		if(object == null || !(object instanceof CrmBpLineVo)){
			AppLogger.warn("BaseAgent", "item == null && !(item instanceof CrmBpLineVo)");
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public boolean isSameItem(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 == null || obj2 == null) {
			return false;
		} else {
			// Both branches call obj1.equals(obj2), so sameness rests on the row class's equals.
			if (obj1 instanceof CrmBpLineVo) {
				return ((CrmBpLineVo) obj1).equals(obj2);
			} else {
				return obj1.equals(obj2);
			}
		}
	}
}
