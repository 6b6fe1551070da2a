/*
 * Holds one product as an ORMLite row in t_crm_product and as a Parcelable, and builds it from two
 * protobuf messages. fromProto fills the full record, including version, create and modify info,
 * and properties and attachments encoded as JSON. fromCusListInfo fills only the id, name, price,
 * class and unit. Both list converters skip null results and return null, not an empty list, when
 * the input is null or empty. Identity is the server id alone, for both equals and hashCode.
 */
package com.garsadex.pocket.crm_product.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListInfo;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * crm产品table
 */
@DatabaseTable(tableName = "t_crm_product")
public class CrmProduct extends BaseModel {

	// ------------业务字段-------------//

	/** 服务端ID */
	@DatabaseField(columnName = "server_id")
	public long serverId;

	/** 产品名称 */
	@DatabaseField(columnName = "pdname")
	public String pdName;

	// ------------业务字段-------------//
	/** 价格 */
	@DatabaseField(columnName = "price")
	public long price;

	/** 状态 */
	@DatabaseField(columnName = "status")
	public int status;

	/** 描述 */
	@DatabaseField(columnName = "desc")
	public String desc;

	/** 分类 */
	@DatabaseField(columnName = "class_id")
	public long classId;

	/** 单位 */
	@DatabaseField(columnName = "unit_id")
	public long unitId;
	// ------------业务字段-------------//

	// -----------关联信息------------//

	/** 产品属性 */
	@DatabaseField(columnName = "json_props")
	public String jsonProps;

	/** 附件 */
	@DatabaseField(columnName = "json_atts")
	public String jsonAtts;

	/** 类型名称 */
	@DatabaseField(columnName = "class_name")
	public String className;

	/** 单位名称 */
	@DatabaseField(columnName = "unit_name")
	public String unitName;
	// -----------关联信息----------//

	// -------销量和销售额---------//
	/** 销量 */
	@DatabaseField(columnName = "sales")
	public long sales = -1;
	/** 销售额 */
	@DatabaseField(columnName = "new_sales", dataType = DataType.DOUBLE)
	public double newSales = -1;
	// -------销量和销售额---------//

	public CrmProduct() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, after the base class's own
	 * fields. Changing one order without the other misreads every later field. sales is not in the
	 * parcel, so it keeps its initial -1.
	 */
	protected CrmProduct(Parcel p) {
		super(p);
		serverId = p.readLong();
		pdName = p.readString();
		price = p.readLong();
		status = p.readInt();
		desc = p.readString();
		classId = p.readLong();
		unitId = p.readLong();

		jsonProps = p.readString();
		jsonAtts = p.readString();

		className = p.readString();
		unitName = p.readString();

		newSales = p.readDouble();
	}

	public static List<CrmProduct> fromProtoList(List<PB_Product> list) {
		List<CrmProduct> result = null;
		if (CollectionUtils.isNotEmpty(list)) {
			result = new ArrayList<CrmProduct>();
			for (PB_Product pb : list) {
				CrmProduct product = fromProto(pb);
				if (product != null) {
					result.add(product);
				}
			}
		}

		return result;
	}

	public static CrmProduct fromProto(PB_Product pb) {
		CrmProduct result = null;
		if (pb == null) {
			return result;
		}

		result = new CrmProduct();
		// Boxed protobuf fields are null-checked before unboxing, so an absent field leaves the
		// Java default of 0 instead of throwing. The string fields are assigned directly and may
		// be null.
		if (pb.pdid != null) {
			result.serverId = pb.pdid;
		}
		if (pb.version != null) {
			result.version = pb.version;
		}
		result.pdName = pb.pdname;
		if (pb.price != null) {
			result.price = pb.price;
		}
		if (pb.status != null) {
			result.status = pb.status;
		}
		result.desc = pb.desc;
		if (pb.class_id != null) {
			result.classId = pb.class_id;
		}
		if (pb.unit_id != null) {
			result.unitId = pb.unit_id;
		}
		if (pb.create_time != null) {
			result.createdTime = pb.create_time;
		}
		if (pb.create_pid != null) {
			// Creator and modifier ids are stored in their string form.
			result.createdBy = pb.create_pid.toString();
		}
		if (pb.modify_time != null) {
			result.updatedTime = pb.modify_time;
		}
		if (pb.modify_pid != null) {
			result.updatedBy = pb.modify_pid.toString();
		}
		// Properties and attachments are converted first and then kept as JSON strings in
		// jsonProps and jsonAtts.
		result.jsonProps = GsonUtils.toJson(CrmProduct2.fromPbList(pb.props));
		result.jsonAtts = GsonUtils.toJson(AttachmentConverter.fromPbAttachments(pb.atts));
		result.unitName = pb.unit_name;
		result.className = pb.class_name;

		return result;
	}

	public static List<CrmProduct> fromCusListInfoList(List<PB_PdCusGetListInfo> list) {
		List<CrmProduct> result = null;
		if (CollectionUtils.isNotEmpty(list)) {
			result = new ArrayList<CrmProduct>();
			for (PB_PdCusGetListInfo pb : list) {
				CrmProduct product = fromCusListInfo(pb);
				if (product != null) {
					result.add(product);
				}
			}
		}

		return result;
	}

	public static CrmProduct fromCusListInfo(PB_PdCusGetListInfo pb) {
		CrmProduct result = null;
		if (pb == null) {
			return result;
		}

		// Status, version, times, description, properties and attachments stay at their defaults
		// here. The class and unit names are overwritten only when the message has them.
		result = new CrmProduct();
		if (pb.pdid != null) {
			result.serverId = pb.pdid;
		}
		result.pdName = pb.pdname;
		if (pb.price != null) {
			result.price = pb.price;
		}
		if (pb.class_id != null) {
			result.classId = pb.class_id;
		}
		if (pb.unit_id != null) {
			result.unitId = pb.unit_id;
		}
		if (pb.class_name != null) {
			result.className = pb.class_name;
		}
		if (pb.unit_name != null) {
			result.unitName = pb.unit_name;
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields are written first to match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeLong(serverId);
		dest.writeString(pdName);
		dest.writeLong(price);
		dest.writeInt(status);
		dest.writeString(desc);
		dest.writeLong(classId);
		dest.writeLong(unitId);
		dest.writeString(jsonProps);
		dest.writeString(jsonAtts);
		dest.writeString(className);
		dest.writeString(unitName);
		dest.writeDouble(newSales);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		CrmProduct crmProduct = (CrmProduct) o;
		// Two products with the same serverId are equal even if their other fields differ, for
		// example any two products whose serverId is still 0.
		return serverId == crmProduct.serverId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
		// consistent with equals.
		return (int) (serverId ^ (serverId >>> 32));

	}

	/**
	 * Lets Android rebuild products from a Parcel through the protected constructor.
	 */
	public static final Parcelable.Creator<CrmProduct> CREATOR = new Parcelable.Creator<CrmProduct>() {
		@Override
		public CrmProduct[] newArray(int size) {
			return new CrmProduct[size];
		}

		@Override
		public CrmProduct createFromParcel(Parcel p) {
			return new CrmProduct(p);
		}
	};
}
