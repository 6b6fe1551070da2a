/*
 * Carries the parameters of a bound-data list through an Intent: a time range, a period code, an
 * item code, customer and related id lists, an enabled flag and a note. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. Each id list travels as a
 * count followed by a long array. getDateText and getDescText turn the codes into localized
 * strings for display.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class InitIntentData implements Parcelable{

	//开始时间和结束时间
	public long startTime;
	public long endTime;
	//日期类型,1天周期为day,2周周期为week,3月周期为month
	public int dateType;
	//条目类型
	//1.维护的客户 2.有效拜访 3.客户拜访 4.销售机会 5.待执行销售行动 6.订单 7.回款
	public int itemType = 0;
	/**
	 * Parcelled as the int 1 or 0.
	 */
	public boolean enabled;
	/**
	 * Either list may be null on a fresh object, but writeToParcel replaces null with an empty
	 * list.
	 */
	public List<Long> customerIds;
	public List<Long> relatedIds;
	//编辑的备注
	public String note;


	/**
	 * Leaves both id lists null and itemType 0.
	 */
	public InitIntentData() {
		super();
	}

	/**
	 * Reads in writeToParcel's order; reordering one side without the other scrambles every later
	 * field.
	 */
	protected InitIntentData(Parcel in) {
		startTime = in.readLong();
		endTime = in.readLong();
		dateType = in.readInt();
		itemType = in.readInt();
		// readLongArray fills an existing array, so it is sized from the count written just before
		// it.
		long[] customerIdsarray = new long[in.readInt()];
		in.readLongArray(customerIdsarray);
		customerIds = new ArrayList<Long>();
		for(long customerId : customerIdsarray){
			customerIds.add(customerId);
		}
		long[] relatedIdsarray = new long[in.readInt()];
		in.readLongArray(relatedIdsarray);
		relatedIds = new ArrayList<Long>();
		for(long relatedId : relatedIdsarray){
			relatedIds.add(relatedId);
		}
		// Any value other than 1 reads back as false.
		enabled = (in.readInt()==1?true:false);
		// A null note survives the round trip as null.
		note = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeInt(dateType);
		dest.writeInt(itemType);
		// Mutates this object: a null list becomes an empty one and is written as count 0 with an
		// empty array.
		if(customerIds == null){
			customerIds =  new ArrayList<Long>();
		}
		long[] customerIdsarray = new long[customerIds.size()];
		for(int i = 0; i<customerIdsarray.length; i++){
			// Unboxing here throws NullPointerException if the list holds a null element.
			customerIdsarray[i] = customerIds.get(i);
		}
		dest.writeInt(customerIdsarray.length);
		dest.writeLongArray(customerIdsarray);
		if(relatedIds == null){
			relatedIds =  new ArrayList<Long>();
		}
		long[] relatedIdsarray = new long[relatedIds.size()];
		for(int i = 0; i<relatedIdsarray.length; i++){
			relatedIdsarray[i] = relatedIds.get(i);
		}
		dest.writeInt(relatedIdsarray.length);
		dest.writeLongArray(relatedIdsarray);
		dest.writeInt(enabled?1:0);
		dest.writeString(note);

	}

	public static final Parcelable.Creator<InitIntentData> CREATOR = new Parcelable.Creator<InitIntentData>() {
		@Override
		public InitIntentData createFromParcel(android.os.Parcel source) {
			return new InitIntentData(source);
		}

		@Override
		public InitIntentData[] newArray(int size) {
			return new InitIntentData[size];
		}
	};

	/**
	 * 1 gives the day text, 2 week, 3 month; any other dateType returns the empty string.
	 */
	public String getDateText(Context context) {
		String dateText = "";
		if (1 == dateType) {
			dateText = context.getString(R.string.workreport_binddata_date_day);
		} else if (2 == dateType) {
			dateText = context.getString(R.string.workreport_binddata_date_week);
		} else if (3 == dateType) {
			dateText = context.getString(R.string.workreport_binddata_date_month);
		}
		return dateText;
	}

	/**
	 * Joins a period prefix with an item suffix. For example, dateType 2 and itemType 6 give the
	 * week text followed by the order text. Unknown codes add nothing, so two unknown codes give
	 * "".
	 */
	public String getDescText(Context context) {
		String descText = "";
		if (1 == dateType) {
			descText = context.getString(R.string.workreport_binddata_day);
		} else if (2 == dateType) {
			descText = context.getString(R.string.workreport_binddata_week);
		} else if (3 == dateType) {
			descText = context.getString(R.string.workreport_binddata_month);
		}
		// Codes 1 to 7 follow the list on itemType; 0 and out-of-range codes leave only the period
		// prefix.
		switch (itemType) {
		case 1:
			descText += context.getString(R.string.workreport_binddata_itemcustomer);
			break;
		case 2:
			descText += context.getString(R.string.workreport_binddata_itemcustmtalk1);
			break;
		case 3:
			descText += context.getString(R.string.workreport_binddata_itemcustmvis);
			break;
		case 4:
			descText += context.getString(R.string.workreport_binddata_itemsaleopp);
			break;
		case 5:
			descText += context.getString(R.string.workreport_binddata_itemsofollow);
			break;
		case 6:
			descText += context.getString(R.string.workreport_binddata_itemorder);
			break;
		case 7:
			descText += context.getString(R.string.workreport_binddata_itembp);
			break;
		case 0:
		default:
			break;
		}
		return descText;
	}


}
