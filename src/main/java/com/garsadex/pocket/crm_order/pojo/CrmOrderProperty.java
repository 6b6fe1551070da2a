/*
 * Describes one custom property of an order and converts it to and from PB_OrderCustomProperty and
 * an Android Parcel. UI code reaches it through the PropFieldExtra getters and setters. The
 * protobuf carries flags as integers: they become booleans on the way in and integers again on the
 * way out, with disable inverted against changeable. Select items are not sent in the protobuf;
 * fromPb rebuilds them from the data string when dataType is 4. clone gives the copy its own
 * ItemValue clones.
 */
package com.garsadex.pocket.crm_order.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomProperty;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrmOrderProperty implements Parcelable, com.garsadex.pocket.utils.ui.PropFieldExtra, Serializable,
		Cloneable {

	private static final long serialVersionUID = 3707447248331360648L;

	/** 唯一id */
	@SerializedName("id")
	public int id;
	/** 名称 */
	@SerializedName("name")
	public String name;
	/** 类型 */
	@SerializedName("type")
	public int dataType;
	/** 内容 */
	@SerializedName("data")
	public String data;
	/** 下拉选项值 **/
	@SerializedName("selectItem")
	public List<ItemValue> selectItems;
	/** 下拉选项 **/
	@SerializedName("selectedValue")
	public ItemValue selectedValue;
	/** 顺序 */
	@SerializedName("sortId")
	public int sortId;
	/** 是否可更改 */
	@SerializedName("changeable")
	public boolean changeable;
	/** 是否开启 */
	@SerializedName("open")
	public boolean open;

	/** 是否是系统属性,true 为系统，false 为自定义属性 */
	@SerializedName("isSystem")
	public boolean isSystem;

	/**
	 * super.clone copies the fields shallowly, then selectedValue and each non-null item are
	 * replaced by their own clones. A null or empty selectItems list stays shared with the
	 * original. Any exception is printed, and the result may then be null or only partly copied.
	 */
	@Override
	public Object clone() {
		CrmOrderProperty o = null;
		try {
			o = (CrmOrderProperty) super.clone();
			if (selectedValue != null) {
				o.selectedValue = (ItemValue) selectedValue.clone();
			}
			if (CollectionUtils.isNotEmpty(selectItems)) {
				o.selectItems = new ArrayList<ItemValue>();
				for (ItemValue i : selectItems) {
					if (i != null) {
						o.selectItems.add((ItemValue) i.clone());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public boolean isOpen() {
		return open;
	}

	@Override
	public int getPropId() {
		return id;
	}

	@Override
	public int getKind() {
		// 数据类型转换为对应的种类，未知类型为0
		int dataType = 0;
		// Maps dataType 0→1, 1→2, 2→3, 3→5 and 4→4; any other value yields 0.
		switch (this.dataType) {
		case 0:
			dataType = 1;
			break;
		case 1:
			dataType = 2;
			break;
		case 2:
			dataType = 3;
			break;
		case 3:
			dataType = 5;
			break;
		case 4:
			dataType = 4;
			break;
		}
		return dataType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<ItemValue> getItems() {
		return selectItems;
	}

	@Override
	public void setSelectedItem(ItemValue selected) {
		selectedValue = selected;
	}

	@Override
	public void setValue(String value) {
		data = value;
	}

	@Override
	public String getValue() {
		return data;
	}

	@Override
	public ItemValue getSelectedItem() {
		return selectedValue;
	}

	/**
	 * 转换列表
	 */
	public static List<PB_OrderCustomProperty> toPbList(List<CrmOrderProperty> list) {
		List<PB_OrderCustomProperty> new_list = null;
		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}
		new_list = new ArrayList<PB_OrderCustomProperty>();
		for (CrmOrderProperty temp : list) {
			PB_OrderCustomProperty temp2 = CrmOrderProperty.toPb(temp);
			if (temp2 != null) {
				new_list.add(temp2);
			}
		}
		return new_list;
	}

	/**
	 * 定单中的自定义属性转化为pb类型
	 */
	public static PB_OrderCustomProperty toPb(CrmOrderProperty property) {
		PB_OrderCustomProperty pb = null;
		if (property == null) {
			return pb;
		}
		pb = new PB_OrderCustomProperty();
		// 唯一id，大于0时才设置
		if (property.id > 0) {
			pb.id = property.id;
		}
		pb.property_name = property.name;

		pb.data_type = property.dataType;

		pb.sort_id = property.sortId;

		pb.data = property.data;

		// disable is the inverse of changeable: changeable true sends 0, and false sends 1.
		pb.disable = property.changeable ? 0 : 1;

		pb.off_on = property.open ? 1 : 0;

		pb.is_system = property.isSystem ? 1 : 0;

		return pb;
	}

	/**
	 * 转换列表
	 */
	public static List<CrmOrderProperty> fromPbList(List<PB_OrderCustomProperty> list) {
		List<CrmOrderProperty> new_list = null;
		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}
		new_list = new ArrayList<CrmOrderProperty>();
		for (PB_OrderCustomProperty temp : list) {
			CrmOrderProperty temp2 = CrmOrderProperty.fromPb(temp);
			if (temp2 != null) {
				new_list.add(temp2);
			}
		}
		return new_list;
	}

	/**
	 * 转换
	 */
	public static CrmOrderProperty fromPb(PB_OrderCustomProperty pb) {
		CrmOrderProperty property = null;
		if (pb == null) {
			return property;
		}
		property = new CrmOrderProperty();
		// 唯一id
		if (pb.id != null) {
			property.id = pb.id;
		}

		property.name = pb.property_name;

		if (pb.data_type != null) {
			property.dataType = pb.data_type;
		}

		if (pb.sort_id != null) {
			property.sortId = pb.sort_id;
		}

		property.data = pb.data;

		if (pb.disable != null) {
			// Only disable 0 means changeable; any other value, not just 1, gives false.
			property.changeable = (pb.disable == 0);
		}

		if (pb.off_on != null) {
			// open, and isSystem below, are true only for a value of exactly 1.
			property.open = (pb.off_on == 1);
		}

		if (pb.is_system != null) {
			property.isSystem = (pb.is_system == 1);
		}

		// 还需要为下拉列表选项做转换
		if (property.dataType == 4
				&& !TextUtils.isEmpty(property.data)) {
			// selectedValue is not restored from the protobuf and stays null after conversion.
			property.selectItems = CrmCustomProperty.parseItems(property.data);
		}

		return property;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match the Parcel constructor. selectItems pairs writeTypedList with
		// createTypedArrayList, and selectedValue is read back with ItemValue's class loader.
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.dataType);
		dest.writeString(this.data);
		dest.writeTypedList(this.selectItems);
		dest.writeParcelable(this.selectedValue, flags);
		dest.writeInt(this.sortId);
		// Booleans go out as single bytes, and any non-zero byte reads back as true.
		dest.writeByte(this.changeable ? (byte) 1 : (byte) 0);
		dest.writeByte(this.open ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isSystem ? (byte) 1 : (byte) 0);
	}

	public CrmOrderProperty() {
	}

	protected CrmOrderProperty(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.dataType = in.readInt();
		this.data = in.readString();
		this.selectItems = in.createTypedArrayList(ItemValue.CREATOR);
		this.selectedValue = in.readParcelable(ItemValue.class.getClassLoader());
		this.sortId = in.readInt();
		this.changeable = in.readByte() != 0;
		this.open = in.readByte() != 0;
		this.isSystem = in.readByte() != 0;
	}

	public static final Parcelable.Creator<CrmOrderProperty> CREATOR = new Parcelable.Creator<CrmOrderProperty>() {
		public CrmOrderProperty createFromParcel(Parcel source) {
			return new CrmOrderProperty(source);
		}

		public CrmOrderProperty[] newArray(int size) {
			return new CrmOrderProperty[size];
		}
	};
}
