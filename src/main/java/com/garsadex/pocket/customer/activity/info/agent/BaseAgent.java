/*
 * Defines one list tab of a customer's related records. Each subclass loads rows for customerId,
 * draws them, opens a clicked row or a create screen, and compares rows. The activity and customer
 * are fixed at construction. The callback and customer line are set afterwards, and subclasses
 * that support adding need customerLineVo set first.
 */
package com.garsadex.pocket.customer.activity.info.agent;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

public abstract class BaseAgent {
	protected Activity activity;
	protected long customerId;
	/**
	 * Stays null unless setCallback is called, and subclasses then skip registering or reporting
	 * to it.
	 */
	protected Callback callback;
	protected CustomerLineVo customerLineVo;
	
	public BaseAgent(Activity activity, long customerId) {
		this.activity = activity;
		this.customerId = customerId;
	}
	
	public void setCustomerLineVo(CustomerLineVo customerLineVo) {
		this.customerLineVo = customerLineVo;
	}
	
	/**
	 * Subclasses return false when the list has no further pages to fetch.
	 */
	public boolean canLoadMore() {
		return true;
	}
	
	/**
	 * 默认返回true，不对传入是对象做检验。如果有具体检验需求，可以重写
	 */
	public boolean isValidItem(Object object) {
		return true;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Returns a color resource id, not a resolved color value.
	 */
	public int getBackgroundColor() {
		return R.color.activity_bg2;
	}

	public abstract Object getItem(Object object);
	
	public abstract OnReturnResultWithCode<Object> loadData(Object object, int type, boolean laodMore);
	
	public abstract String getEmptyHint();
	
	public abstract View getView(Object item, int type, View convertView, ViewGroup parent, LayoutInflater inflater);
	
	public abstract void onClickItem(Object clickedObject);
	
	public abstract void onClickAdd();

	/**
	 * if both are null they are the same item
	 * @return true if they are the same item, false or not
	 */
	public abstract boolean isSameItem(Object first, Object second);
}
