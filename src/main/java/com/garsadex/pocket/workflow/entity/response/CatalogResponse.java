/*
 * One catalog entry as Gson reads it: id, name, order, dates, parent id, leaf flag and remarks. It
 * can be written to a Parcel, rebuilt from one, and compared by value. writeToParcel and the
 * Parcel constructor walk the same eight fields in the same order, and equals and hashCode cover
 * those same eight fields. Each pair must therefore change together when a field is added.
 */
package com.garsadex.pocket.workflow.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 得到目录列表接口的返回类型
 *  
 */
public class CatalogResponse implements Parcelable {

	/** 目录ID */
	@SerializedName("catalogId")
	public long catalogId;

	/** 目录名称 */
	@SerializedName("catalogName")
	public String catalogName;

	/** 排列序号 */
	@SerializedName("orderId")
	public int orderId;

	/** 创建时间 */
	@SerializedName("creationDate")
	public String creationDate;

	/** 修改时间 */
	@SerializedName("lastUpdateDate")
	public long lastUpdateDate;

	/** 父目录id */
	@SerializedName("parentCatalogId")
	public long parentCatalogId;

	/** 是否叶子结点 */
	@SerializedName("isLeaf")
	public boolean isLeaf;

	/** 备注 */
	@SerializedName("remarks")
	public String remarks;

	@Override
	public String toString() {
		return "CatalogResponse{" + "catalogId=" + catalogId + ", catalogName='" + catalogName + '\''
				+ ", orderId=" + orderId + ", creationDate='" + creationDate + '\'' + ", lastUpdateDate="
				+ lastUpdateDate + ", parentCatalogId=" + parentCatalogId + ", isLeaf=" + isLeaf + ", remarks='"
				+ remarks + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.catalogId);
		dest.writeString(this.catalogName);
		dest.writeInt(this.orderId);
		dest.writeString(this.creationDate);
		dest.writeLong(this.lastUpdateDate);
		dest.writeLong(this.parentCatalogId);
		// isLeaf is stored as one byte, 1 for true and 0 for false, and read back as true when
		// nonzero.
		dest.writeByte(isLeaf ? (byte) 1 : (byte) 0);
		dest.writeString(this.remarks);
	}

	public CatalogResponse() {
	}

	protected CatalogResponse(Parcel in) {
		this.catalogId = in.readLong();
		this.catalogName = in.readString();
		this.orderId = in.readInt();
		this.creationDate = in.readString();
		this.lastUpdateDate = in.readLong();
		this.parentCatalogId = in.readLong();
		this.isLeaf = in.readByte() != 0;
		this.remarks = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass means an instance of a subclass never equals a plain CatalogResponse.
		if (o == null || getClass() != o.getClass())
			return false;

		CatalogResponse that = (CatalogResponse) o;

		if (catalogId != that.catalogId)
			return false;
		if (orderId != that.orderId)
			return false;
		if (lastUpdateDate != that.lastUpdateDate)
			return false;
		if (parentCatalogId != that.parentCatalogId)
			return false;
		if (isLeaf != that.isLeaf)
			return false;
		// Null-aware comparison: two null names count as equal, while null against a non-null name
		// does not.
		if (catalogName != null ? !catalogName.equals(that.catalogName) : that.catalogName != null)
			return false;
		if (creationDate != null ? !creationDate.equals(that.creationDate) : that.creationDate != null)
			return false;
		// Returns true only when remarks also match under the same null rule.
		return !(remarks != null ? !remarks.equals(that.remarks) : that.remarks != null);

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its high half onto its low half; for example,
		// id 1L<<32 gives 1.
		int result = (int) (catalogId ^ (catalogId >>> 32));
		// Each later field is mixed in as result*31 plus its hash, with 0 for a null string and 1
		// or 0 for isLeaf.
		result = 31 * result + (catalogName != null ? catalogName.hashCode() : 0);
		result = 31 * result + orderId;
		result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
		result = 31 * result + (int) (lastUpdateDate ^ (lastUpdateDate >>> 32));
		result = 31 * result + (int) (parentCatalogId ^ (parentCatalogId >>> 32));
		result = 31 * result + (isLeaf ? 1 : 0);
		result = 31 * result + (remarks != null ? remarks.hashCode() : 0);
		return result;
	}

	/**
	 * Lets Android rebuild single instances, and typed lists of them such as the one in
	 * CatalogListResponse, from a Parcel.
	 */
	public static final Parcelable.Creator<CatalogResponse> CREATOR = new Parcelable.Creator<CatalogResponse>() {
		public CatalogResponse createFromParcel(Parcel source) {
			return new CatalogResponse(source);
		}

		public CatalogResponse[] newArray(int size) {
			return new CatalogResponse[size];
		}
	};
}
