/*
 * Supplies the product rows for one customer's list as a single page. loadData ignores the given
 * row and the load-more flag, forwards type to CrmProductThirdService and copies the typed rows
 * into an Object list. It also reports ret.extra to the callback as a success value. A clicked row
 * opens product info by server id, onClickAdd does nothing and canLoadMore is false.
 */
package com.garsadex.pocket.customer.activity.info.agent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.display.ProductLineAdapter;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.service.CrmProductThirdService;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class ProductAgent extends BaseAgent {

	public ProductAgent(Activity activity, long customerId) {
		super(activity, customerId);
	}

	@Override
	public void onClickItem(Object clickedObject) {
		if(isValidItem(clickedObject)){
			CrmProduct product = ((CrmProductLineVo)clickedObject).product;
			// A row without a product object is not opened.
			if(product != null){
				CrmProductNavigator.openInfo(activity, product.serverId, null);
			}
		}
	}

	/**
	 * Left empty, so the add action does nothing for products.
	 */
	@Override
	public void onClickAdd() {
	}

	@Override
	public Object getItem(Object object) {
		return object;
	}

	@Override
	public OnReturnResultWithCode<Object> loadData(Object object, int type, boolean laodMore) {
		// type is passed through unchanged, while the object and laodMore arguments are not used.
		OnReturnResultWithCode<CrmProductLineVo> ret = CrmProductThirdService.getProductsByCustomer(customerId,
				15, type);
		OnReturnResultWithCode<Object> result = new OnReturnResultWithCode<Object>();
		result.error = ret.error;
		result.errorCode = ret.errorCode;

		// dataList is set only for a non-empty result, and the error fields are copied either way.
		if (CollectionUtils.isNotEmpty(ret.dataList)) {
			result.dataList = new ArrayList<Object>();
			result.dataList.addAll(ret.dataList);
		}

		// extra is cast to Long, so the service must put a Long there whenever it sets one. A null
		// extra or a null callback skips the report.
		if (ret.extra != null && callback != null) {
			CallbackUtils.successCallback(callback, (Long) ret.extra);
		}
		return result;
	}

	@Override
	public String getEmptyHint() {
		return activity.getString(R.string.crm_product_list_nono);
	}

	@Override
	public View getView(Object item, int type, View convertView, ViewGroup parent, LayoutInflater inflater) {
		if(isValidItem(item)){
			return ProductLineAdapter.ItemRenderer.getView(activity, item, convertView, parent, inflater, 2);
		}else if (convertView == null) {
			// Invalid items get a blank View or the reused convertView, never null.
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
			if (obj1 instanceof CrmProductLineVo) {
				return ((CrmProductLineVo) obj1).equals(obj2);
			} else {
				return obj1.equals(obj2);
			}
		}
	}
	
	/**
	 * Returning false keeps the list from asking for further pages, which matches loadData
	 * ignoring its start row.
	 */
	@Override
	public boolean canLoadMore() {
		return false;
	}
	
	@Override
	public boolean isValidItem(Object object) {
		if (object == null || !(object instanceof CrmProductLineVo)) {
			AppLogger.warn("BaseAgent", "item == null && !(item instanceof CrmProductLineVo)");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * White from the pull-refresh library's resources replaces the base color.
	 */
	@Override
	public int getBackgroundColor() {
		return com.jalnenix.pullrefresh.R.color.white;
	}
}
