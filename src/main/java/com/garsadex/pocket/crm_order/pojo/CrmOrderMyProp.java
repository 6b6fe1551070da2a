/*
 * Holds one property value on an order: its id, data type and name, and either a selected item or
 * a text input. Converting to and from PB_OrderMyProp wraps the value as JSON in the data string.
 * Type 4 uses ItemValueWrapper, and every other type uses CustomPropertyJson. fromPropertyList
 * builds values from CrmOrderProperty definitions. The ChoiceItemHolder accessors expose the type,
 * name, input text and selected item to choice UI code.
 */
package com.garsadex.pocket.crm_order.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.crm_order.activity.manager.entity.CustomPropertyJson;
import com.garsadex.pocket.crm_order.activity.manager.entity.ItemValueWrapper;
import com.garsadex.pocket.protobuf.order.PB_OrderMyProp;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ui.ChoiceItemHolder;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.util.ArrayList;
import java.util.List;

public class CrmOrderMyProp  implements Parcelable, ChoiceItemHolder {

	@SerializedName(value = "propId")
	public int propId;

	@SerializedName(value = "type")
	public int type;

	@SerializedName(value = "selectItem")
	public ItemValue selectItem;

	@SerializedName(value = "inputItem")
	public String inputItem;
	@SerializedName(value = "name")
	public String name;

	public CrmOrderMyProp() {
	}

	protected CrmOrderMyProp(Parcel in) {
		this.propId = in.readInt();
		this.type = in.readInt();
		this.selectItem = in.readParcelable(ItemValue.class.getClassLoader());
		this.inputItem = in.readString();
		this.name = in.readString();
	}

	public static List<CrmOrderMyProp> fromPbList(List<PB_OrderMyProp> pblist) {
		List<CrmOrderMyProp> ret = null;
		// Unlike CrmOrder.fromPbList, a null or empty input gives null rather than an empty list;
		// null entries are skipped.
		if (!CollectionUtils.isNotEmpty(pblist)) {
			ret = null;
		} else {
			ret = new ArrayList<CrmOrderMyProp>();
			CrmOrderMyProp appMobileMyProp = null;
			for (PB_OrderMyProp pb : pblist) {
				appMobileMyProp = fromPb(pb);
				if (appMobileMyProp != null) {
					ret.add(appMobileMyProp);
				}
			}
		}
		return ret;
	}

	public static List<PB_OrderMyProp> toPbList(List<CrmOrderMyProp> plist) {
		List<PB_OrderMyProp> ret = null;
		// Same contract as fromPbList: null or empty input returns null, and elements that convert
		// to null are left out.
		if (!CollectionUtils.isNotEmpty(plist)) {
			ret = null;
		} else {
			ret = new ArrayList<PB_OrderMyProp>();
			PB_OrderMyProp pb = null;
			for (CrmOrderMyProp appMobileMyProp : plist) {
				pb = toPb(appMobileMyProp);
				if (pb != null) {
					ret.add(pb);
				}
			}
		}
		return ret;
	}

	public static CrmOrderMyProp fromPb(PB_OrderMyProp pb) {
		if (pb == null) {
			return null;
		}
		CrmOrderMyProp appMobileMyProp = new CrmOrderMyProp();

		// A missing prop_id or data_type leaves 0, which also routes the data through the
		// non-type-4 branch below.
		if (pb.prop_id != null) {
			appMobileMyProp.propId = pb.prop_id;
		}
		if (pb.data_type != null) {
			appMobileMyProp.type = pb.data_type;
		}
		appMobileMyProp.name = pb.prop_name;

		// When data is empty, both selectItem and inputItem stay null; a JSON string that parses
		// to null leaves them null as well.
		if (!TextUtils.isEmpty(pb.data)) {
			// type 4 carries a selected item, all other types a plain input value
			if (appMobileMyProp.type == 4) {
				ItemValueWrapper wrapper = GsonUtils.parseJson(pb.data, ItemValueWrapper.class);
				if (wrapper != null) {
					appMobileMyProp.selectItem = wrapper.item;
				}
			} else {
				CustomPropertyJson json = GsonUtils.parseJson(pb.data, CustomPropertyJson.class);
				if (json != null) {
					appMobileMyProp.inputItem = json.value;
				}
			}
		}
		return appMobileMyProp;
	}

	public static PB_OrderMyProp toPb(CrmOrderMyProp appMobileMyProp) {
		if (appMobileMyProp == null) {
			return null;
		}

		PB_OrderMyProp pb = new PB_OrderMyProp();
		pb.prop_id = appMobileMyProp.propId;
		pb.data_type = appMobileMyProp.type;
		pb.prop_name = appMobileMyProp.name;
		// An empty string is sent whenever the value for the type is absent. For example, a type 4
		// prop with only inputItem set goes out with empty data, because inputItem is ignored for
		// type 4.
		pb.data = "";

		if (appMobileMyProp.type == 4) {
			if (appMobileMyProp.selectItem != null) {
				ItemValueWrapper wrapper = new ItemValueWrapper();
				wrapper.item = appMobileMyProp.selectItem;
				pb.data = GsonUtils.toJson(wrapper);
			}
		} else {
			if (!TextUtils.isEmpty(appMobileMyProp.inputItem)) {
				CustomPropertyJson json = new CustomPropertyJson();
				json.value = appMobileMyProp.inputItem;
				pb.data = GsonUtils.toJson(json);
			}
		}
		return pb;
	}

	/**
	 * A null input returns null, and an empty list gives an empty list. Each definition's id,
	 * dataType, name, data and selectedValue are copied as they are, with no type check, so both
	 * value fields can be set at once.
	 */
	public static List<CrmOrderMyProp> fromPropertyList(List<CrmOrderProperty> propertys) {
		List<CrmOrderMyProp> list = null;
		if (propertys == null) {
			return list;
		}
		list = new ArrayList<CrmOrderMyProp>();
		CrmOrderMyProp prop = null;
		for (CrmOrderProperty property : propertys) {
			prop = new CrmOrderMyProp();
			prop.propId = property.id;
			prop.type = property.dataType;
			prop.name = property.name;
			prop.inputItem = property.data;
			prop.selectItem = property.selectedValue;
			list.add(prop);
		}
		return list;
	}

	@Override
	public boolean isChecked() {
		// Reports checked only for propId 2 and 3, whatever value the prop holds.
		return propId == 2 || propId == 3;
	}

	public int getPropId() {
		return propId;
	}

	/**
	 * Returns the data type, not a position in any list.
	 */
	@Override
	public int getIndex() {
		return this.type;
	}

	@Override
	public String getLabel() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.inputItem;
	}

	@Override
	public ItemValue getItem() {
		return this.selectItem;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CrmOrderMyProp goodsMyProp = (CrmOrderMyProp) o;

		if (propId != goodsMyProp.propId)
			return false;
		return  true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: propId, type, selectItem, inputItem,
		// name.
		dest.writeInt(this.propId);
		dest.writeInt(this.type);
		dest.writeParcelable(this.selectItem, flags);
		dest.writeString(this.inputItem);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<CrmOrderMyProp> CREATOR = new Parcelable.Creator<CrmOrderMyProp>() {
		public CrmOrderMyProp createFromParcel(Parcel source) {
			return new CrmOrderMyProp(source);
		}

		public CrmOrderMyProp[] newArray(int size) {
			return new CrmOrderMyProp[size];
		}
	};
}
