/*
 * Carries one sales-opportunity search hit on top of the BaseContactVo fields: its text, update
 * time, the customer's id and name, a price, and whether that customer is deleted. writeToParcel
 * writes the parent fields and then these six values in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

/**
 * 销售机会搜索的对象
 * <p/>
 */
public class SearchSalesOppLineVo extends BaseContactVo implements Parcelable{

    /**
     * 正文
     */
    public String content;

    public long updatedTime;

    public long customerServerId;

    public String customerName;

    public double salePrice;

    public boolean customerIsDeleted;

	public SearchSalesOppLineVo() {
		super();
	}

    /**
     * The order here is updatedTime, content, customerServerId, customerName, salePrice, then the
     * flag, matching writeToParcel rather than the declaration order. A new field must go at the
     * same position in both methods.
     */
    protected SearchSalesOppLineVo(Parcel in) {
        super(in);
        updatedTime=in.readLong();
        content=in.readString();
        customerServerId=in.readLong();
        customerName=in.readString();
        salePrice=in.readDouble();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        customerIsDeleted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(updatedTime);
        dest.writeString(content);
        dest.writeLong(customerServerId);
        dest.writeString(customerName);
        dest.writeDouble(salePrice);
        dest.writeByte((byte) (customerIsDeleted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchSalesOppLineVo> CREATOR = new Creator() {
        public SearchSalesOppLineVo create(Parcel in) {
            return new SearchSalesOppLineVo(in);
        }

        public SearchSalesOppLineVo[] createArray(int size) {
            return new SearchSalesOppLineVo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toString() {
        return "SearchSalesOppLineVo{" +
                "content='" + content + '\'' +
                ", updatedTime=" + updatedTime +
                ", customerServerId=" + customerServerId +
                ", customerName='" + customerName + '\'' +
                ", salePrice=" + salePrice +
                ", customerIsDeleted=" + customerIsDeleted +
                "} " + super.toString();
    }
}
