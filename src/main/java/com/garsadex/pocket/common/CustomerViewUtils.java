/*
 * Produces a customer's display name: a localized deleted label for customers flagged deleted and
 * an empty string for null.
 */
package com.garsadex.pocket.common;

import android.text.TextUtils;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.procuratorate.R;

/**
 * 客户的显示相关类
 * 
 */
public class CustomerViewUtils {
	
	/** 客户已被删除时显示的文本 */
	private static String deletedText;
	
	/**
	 * 设置客户名
	 * @param ctm
	 * @param customerTv
	 */
	public static void setCustomerName(Customer ctm, TextView customerTv) {
	    if (customerTv == null)
	        return;
	    customerTv.setText(getCustomerName(ctm));
	}
	
	/**
	 * 获取客户名
	 * @param ctm
	 * @return
	 */
	public static String getCustomerName(Customer ctm) {
	   String txt;
	   if (ctm == null) {
	       txt = "";
	   }else if (ctm.isDelete != null && ctm.isDelete == IsDelete.YES) {
	       // The deleted label is read from application resources on first use and then reused
	       // from the static field; an empty cached value triggers another lookup.
	       if(TextUtils.isEmpty(deletedText)){
	    	   txt = MoaApplication.getInstance2().getString(R.string.has_be_deleted);
	    	   deletedText = txt;
	       }else{
	    	   txt = deletedText;
	       }
	   }else {
	       // Returns the raw name, which may itself be null.
	       txt = ctm.name;
	   }
	   return txt;
	}
}
