/*
 * Static formatting helpers for the store: a GMT+8 date label, money strings from amounts in
 * cents, coupon-adjusted prices, period counts read from product attribute maps, and two
 * installed-app checks. Most methods catch exceptions and fall back to an empty string, "0" or
 * false rather than throwing.
 */
package com.garsadex.pocket.store.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.procuratorate.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class StoreFormatUtils {

	/**
	 * @param time1 时间1
	 * @param time2 时间2
	 * @category 按东八区格式化时间1的年月日，与时间2同年时省略年份
	 * @return
	 */
	public static String formatDateRange(long time1, long time2) {
		String dateRange = "";

		try {
			Calendar calendarEst = Calendar.getInstance();
			// Both the year comparison and the formatters use GMT+8, so the year check matches
			// what is printed whatever the device zone is.
			calendarEst.setTimeZone(TimeZone.getTimeZone("GMT+8"));

			calendarEst.setTimeInMillis(time1);
			int firstyear = calendarEst.get(Calendar.YEAR);
			int firstmonth = calendarEst.get(Calendar.MONTH) + 1;
			int firstday = calendarEst.get(Calendar.DAY_OF_MONTH);
			int first_maxday = calendarEst
					.getActualMaximum(Calendar.DAY_OF_MONTH);

			calendarEst.setTimeInMillis(time2);
			int lastyear = calendarEst.get(Calendar.YEAR);
			int lastmonth = calendarEst.get(Calendar.MONTH) + 1;
			int lastday = calendarEst.get(Calendar.DAY_OF_MONTH);

			// Only the years are compared. When time2 falls in the same GMT+8 year, the label
			// shows month and day (M月d日); otherwise the year is included. time2 itself is never
			// printed.
			if (firstyear == lastyear) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				dateRange = dateFormat.format(new Date(time1));
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				dateRange = dateFormat.format(new Date(time1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateRange;
	}
	
	
	/**
	 * Scans every installed package name for an exact match and returns false if the package
	 * manager call throws.
	 */
	public static boolean isPackageInstalled(final Context context, String packageName) {
		boolean retValue = false;
		try{
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			List<String> pNames = new ArrayList<String>();
			if(packages != null){
				for(int i=0;i<packages.size();i++){
					PackageInfo packageInfo = packages.get(i);
					pNames.add(packageInfo.packageName);
				}
			}
			retValue = pNames.contains(packageName);			
		}catch(Exception e){
			e.printStackTrace();
		}
		return retValue;
	}
	
	/**
	 * 优惠价格
	 * 
	 * @param productPrice
	 * @param coupon
	 * @return
	 */
	public static String formatCouponPrice(long productPrice, Coupon coupon) {
	    // Amounts are in cents. Coupon.DEFAULT is compared by identity and, like null, leaves the
	    // price unchanged.
	    MoaApplication app = MoaApplication.getInstance2();
		String yuanStr = app.getString(R.string.yuan_name);
		// 计算优惠之后的价格
		if (coupon != null && coupon != Coupon.DEFAULT) {
			// Type 1 treats num as a percentage of the price, truncated toward zero, so 10000 with
			// num 80 gives 8000. Type 2 subtracts num cents. Other types change nothing.
			if (coupon.type == 1) {
				productPrice = (long) (productPrice * (coupon.num / 100d));
			} else if (coupon.type == 2) {
				productPrice -= coupon.num;
			}
		}

		// Results at or below zero are clamped to 1 cent, which formatMoney prints as 0.01.
		if (productPrice <= 0) {
			productPrice = 1L;
		}

		return (formatMoney(productPrice) + yuanStr);
	}
	
	
	/**
	 * @param moneyNum
	 * @category 格式化钱数字符串
	 * @return
	 */
	public static String formatMoney(long moneyNum) {
		String strWeight = "";

		try {
			DecimalFormat dff = new DecimalFormat();
			dff.applyPattern("###,###,##0.##");
			// Divides cents by 100 and prints up to two decimals with grouping, dropping trailing
			// zeros: 123456 gives 1,234.56, 120 gives 1.2 and 100 gives 1. Separators follow the
			// default locale.
			double moneyWarp = (double) moneyNum / 100;
			strWeight = dff.format(moneyWarp);
		} catch (Exception e) {
			e.printStackTrace();
			strWeight = "0";
		}

		return strWeight;
	}
	
	
	public static String getPeriodTimeType(HashMap<String, String> attrMap) {
		if (attrMap == null)
			return "";

		// Returns null, not the empty string, when the map lacks the key.
		String periodTimeType = attrMap.get("periodTimeType");
		return periodTimeType;
	}
	
	
	public static String getPeriodTimeText(HashMap<String, String> attrMap) {
		if (attrMap == null)
			return "";

		String text = "";
		String numStr = attrMap.get("periodTimeNum");
		
		// A missing or empty periodTimeNum yields the empty string, and a non-numeric value is
		// caught and yields it as well.
		if((!TextUtils.isEmpty(numStr))) {
			try {
				int num = Integer.parseInt(numStr);
				String periodTimeType = attrMap.get("periodTimeType");
				
				// A count of 1 is hidden for every type. Month counts above 1 get the store_ge
				// string, so periodTimeNum 3 with periodTimeType 2 gives 3 followed by that
				// string.
				if("2".equals(periodTimeType)) {//月
					text += num;
					if(num == 1) {
						text = "";
					} else {
						text += MoaApplication.getInstance2().getResources().getString(R.string.store_ge);
					}
				} else if("1".equals(periodTimeType)) {//年
					if(num == 1) {
						text = "";
					} else {
						text += num;
					}
				} else {
                    if(num == 1){
                        text = "";
                    } else {
                        text += num;
                    }
				}
			} catch(Exception e) {
				e.printStackTrace();
				text = "";
			}
		}
		return text;
	}
	
	
	/**
	 * Same rules as getPeriodTimeText for types 1 and 2, but for any other type the number is kept
	 * even when it is 1.
	 */
	public static String formatPeriod(int num, String periodTimeType) {
		String text = "";
		
		try {
			text += num;
			if("2".equals(periodTimeType)) {//月
				if(num == 1) {
					text = "";
				} else {
					text += MoaApplication.getInstance2().getResources().getString(R.string.store_ge);
				}
				
			} else if("1".equals(periodTimeType)) {//年
				if(num == 1) {
					text = "";
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			text = "";
		}
		
		return text;
	}

	/**
	 * 手机上是否安装了该包名的应用
	 */
	public static boolean isInstalled(android.content.Context context, String packageName) {
		// Looks the package up directly instead of listing all packages; a null context or an
		// empty name returns false without a lookup.
		if (context == null || android.text.TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
