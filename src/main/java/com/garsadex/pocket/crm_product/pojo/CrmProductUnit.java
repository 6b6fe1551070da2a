/*
 * Holds one product unit (its server id, name and sort position) and converts it to and from the
 * PB_PdUnit message and an Android Parcel. fromPb and toPb handle single units. The list forms run
 * each element through them and drop nulls. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.garsadex.pocket.crm_product.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.product.PB_PdUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品单位
 */
public class CrmProductUnit implements Parcelable {

	@SerializedName("id")
	public long id;

	@SerializedName("name")
	public String name;

	@SerializedName("sId")
	public int sortId;

	public CrmProductUnit() {
	}

	public CrmProductUnit(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: id, name, sortId. Changing one
	 * order without the other shifts every later field.
	 */
	protected CrmProductUnit(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.sortId = in.readInt();
	}

	public static CrmProductUnit fromPb(PB_PdUnit pb) {
		if (pb == null) {
			return null;
		}
		CrmProductUnit unit = new CrmProductUnit();
		// Unset optional PB fields arrive as null and become 0, so a unit missing its id or sid
		// reads as id 0 or sort position 0.
		unit.id = pb.id == null ? 0 : pb.id;
		unit.name = pb.name;
		unit.sortId = pb.sid == null ? 0 : pb.sid;
		return unit;
	}

	public static PB_PdUnit toPb(CrmProductUnit unit) {
		PB_PdUnit pb = new PB_PdUnit();
		// The id is always written, so a unit with id 0 sends 0 rather than leaving the field
		// unset.
		pb.id = unit.id;
		pb.name = unit.name;
		pb.sid = unit.sortId;
		return pb;
	}

	/** Null items are dropped; a null list gives an empty one. */
	public static List<CrmProductUnit> fromPbList(List<PB_PdUnit> pbList) {
		List<CrmProductUnit> list = new ArrayList<CrmProductUnit>();
		if (pbList != null) {
			for (PB_PdUnit pb : pbList) {
				CrmProductUnit unit = fromPb(pb);
				if (unit != null) {
					list.add(unit);
				}
			}
		}
		return list;
	}

	public static List<PB_PdUnit> toPbList(List<CrmProductUnit> units) {
		List<PB_PdUnit> list = new ArrayList<PB_PdUnit>();
		if (units != null) {
			for (CrmProductUnit unit : units) {
				if (unit != null) {
					list.add(toPb(unit));
				}
			}
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.sortId);
	}

	/**
	 * Lets Android rebuild units from a Parcel through the protected constructor, and size arrays
	 * of them.
	 */
	public static final Parcelable.Creator<CrmProductUnit> CREATOR = new Parcelable.Creator<CrmProductUnit>() {
		@Override
		public CrmProductUnit createFromParcel(Parcel source) {
			return new CrmProductUnit(source);
		}

		@Override
		public CrmProductUnit[] newArray(int size) {
			return new CrmProductUnit[size];
		}
	};
}
