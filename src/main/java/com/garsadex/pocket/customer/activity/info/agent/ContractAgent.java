/*
 * Supplies the contract rows for one customer's list. loadData passes the given row, when it is a
 * CrmContractLineVo, to ContractService as the from row and copies the typed result into an Object
 * list. On load-more calls it registers the callback through CrmOrderConverter with the flag
 * false. A clicked row opens the contract detail by server id, and onClickAdd opens contract
 * creation once customerLineVo is set.
 */
package com.garsadex.pocket.customer.activity.info.agent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.display.ContractListAdapterFactory;
import com.garsadex.pocket.crm_contract.service.ContractService;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class ContractAgent extends BaseAgent {

	public ContractAgent(Activity activity, long customerId) {
		super(activity, customerId);
	}

	@Override
	public void onClickItem(Object clickedObject) {
		if(isValidItem(clickedObject)){
			CrmContractLineVo contract = (CrmContractLineVo) clickedObject;
			// A row without a contract object is not opened.
			if (contract.contract != null) {
				ContractNavigator.startContractDetail(activity, contract.contract.serverId, true);
			}
		}

	}

	@Override
	public void onClickAdd() {
		// Add only logs and returns until setCustomerLineVo has supplied the customer line.
		if (customerLineVo == null) {
			AppLogger.warn("BaseAgent", "onClickItem mCustomerLineVo == null");
			return;
		}
		ContractNavigator.startContractCreateForCustomer(activity, customerLineVo);
	}

	@Override
	public Object getItem(Object object) {
		return object;
	}

	@Override
	public OnReturnResultWithCode<Object> loadData(Object object, int type, boolean laodMore) {
		CrmContractLineVo from = null;
		// For null or a different type, from stays null, and isValidItem still logs its warning.
		if (isValidItem(object)) {
			CrmContractLineVo contractLineVo = (CrmContractLineVo) object;
			from = contractLineVo;
		}
		OnReturnResultWithCode<CrmContractLineVo> contracts = ContractService.getContractsByCustomer(customerId,
				15, from);

		// OrderAgent makes the same registration call with true, while this one passes false.
		if (laodMore && callback != null) {
			CrmOrderConverter.registerCallback(customerId, false, callback);
		}

		OnReturnResultWithCode<Object> ret = new OnReturnResultWithCode<Object>();
		ret.error = contracts.error;
		ret.errorCode = contracts.errorCode;
		// dataList is set only for a non-empty result, and the error fields are copied regardless.
		if (CollectionUtils.isNotEmpty(contracts.dataList)) {
			ret.dataList = new ArrayList<Object>();
			ret.dataList.addAll(contracts.dataList);
		}
		return ret;
	}

	@Override
	public String getEmptyHint() {
		return activity.getString(R.string.crm_contract_list_nono);
	}

	@Override
	public View getView(Object item, int type, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		if(isValidItem(item)){
			return ContractListAdapterFactory.ContractLineAdapter.bindView(activity, item, convertView, parent, inflater, 2);
		}else if(convertView == null){
			// Invalid rows get a blank View or the reused convertView, never null.
			return new View(activity);
		}else{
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
			// Either branch ends in obj1.equals(obj2), so the row class's equals decides.
			if (obj1 instanceof CrmContractLineVo) {
				return ((CrmContractLineVo) obj1).equals(obj2);
			} else {
				return obj1.equals(obj2);
			}
		}
	}

	@Override
	public boolean isValidItem(Object object) {
		if (object == null || !(object instanceof CrmContractLineVo)) {
			AppLogger.warn("BaseAgent", "item == null && !(item instanceof CrmContractLineVo)");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Overrides the base color with white taken from the pull-refresh library's resources.
	 */
	@Override
	public int getBackgroundColor() {
		return com.jalnenix.pullrefresh.R.color.white;
	}

}
