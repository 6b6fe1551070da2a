/*
 * Holds the order customization settings, an integer serial-number setting and a list of custom
 * property definitions. It converts them to and from PB_OrderCustomSetting, passing the list
 * through CrmOrderProperty's list converters. It also supports deep cloning and Parcel transport.
 */
package com.garsadex.pocket.crm_order.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSetting;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * crm 订单自定义
 * */
public class CrmOrderInfoSetting  implements Parcelable, Cloneable {
	@SerializedName(value = "snumberSetting")
	public int snumberSetting = 0;

	@SerializedName(value = "propertys")
	public List<CrmOrderProperty> propertys;

	public CrmOrderInfoSetting() {
	}

	protected CrmOrderInfoSetting(Parcel in) {
		this.snumberSetting = in.readInt();
		// Uses CrmOrderProperty.CREATOR to match writeTypedList in writeToParcel, and it reads the
		// int before the list in the same order.
		this.propertys = in.createTypedArrayList(CrmOrderProperty.CREATOR);
	}

	public static CrmOrderInfoSetting fromPb(PB_OrderCustomSetting pb) {
		if (pb == null) {
			return null;
		}
		CrmOrderInfoSetting ret = new CrmOrderInfoSetting();
		// snumberSetting keeps its default 0 when the message leaves snumber_setting unset.
		if (pb.snumber_setting != null) {
			ret.snumberSetting = pb.snumber_setting;
		}
		ret.propertys = CrmOrderProperty.fromPbList(pb.custom_propertys);

		return ret;
	}

	public static PB_OrderCustomSetting toPb(CrmOrderInfoSetting info) {
		if (info == null) {
			return null;
		}
		PB_OrderCustomSetting ret = new PB_OrderCustomSetting();
		ret.snumber_setting = info.snumberSetting;
		ret.custom_propertys = CrmOrderProperty.toPbList(info.propertys);
		return ret;
	}
	@Override
	public Object clone() {
		// Deep copy in which each non-null property is cloned into a new list and null entries are
		// dropped. A null or empty source list leaves propertys null in the copy. If an exception
		// occurs, it is printed and the partly filled copy is still returned.
		CrmOrderInfoSetting setting = new CrmOrderInfoSetting();
		try{
			setting.snumberSetting=this.snumberSetting;
			if(CollectionUtils.isNotEmpty(this.propertys)){
				setting.propertys=new ArrayList<CrmOrderProperty>();
				for(CrmOrderProperty property:this.propertys){
					if(property!=null){
						setting.propertys.add((CrmOrderProperty) property.clone());
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return setting;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.snumberSetting);
		dest.writeTypedList(this.propertys);
	}

	public static final Parcelable.Creator<CrmOrderInfoSetting> CREATOR = new Parcelable.Creator<CrmOrderInfoSetting>() {
		public CrmOrderInfoSetting createFromParcel(Parcel source) {
			return new CrmOrderInfoSetting(source);
		}

		public CrmOrderInfoSetting[] newArray(int size) {
			return new CrmOrderInfoSetting[size];
		}
	};
}
