/*
 * Parcelable holder for one contract search result. On top of the inherited contact fields it
 * carries the contract id and name, the customer name, the creation time and whether the customer
 * was deleted.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

/**
 *  合同查找的lineVo
 */
public class SearchContractLineVo extends BaseContactVo implements Parcelable {
    //id
    public long contractId;

    //合同名
    public String contractName;

    //客户名
    public String customerName;

    //创建时间
    public long createTime;

    //客户是否被删除
    public boolean customerDeleted = false;

    /**
     * Sets only this class's fields; the inherited contact fields are not touched here.
     */
    public SearchContractLineVo(long contractId, String contractName, String customerName, long createTime, boolean deleted) {
        this.contractId = contractId;
        this.contractName = contractName;
        this.customerName = customerName;
        this.createTime = createTime;
        this.customerDeleted = deleted;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the superclass block first, then this class's fields in the order writeToParcel writes
     * them. customerDeleted comes back true only for the value 1.
     */
    protected SearchContractLineVo(Parcel in) {
        super(in);
        contractId = in.readLong();
        contractName = in.readString();
        customerName = in.readString();
        createTime = in.readLong();
        customerDeleted = in.readInt() == 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(contractId);
        dest.writeString(contractName);
        dest.writeString(customerName);
        dest.writeLong(createTime);
        // The boolean travels as an int, 1 for true and 0 for false, matching the read in the
        // Parcel constructor.
        dest.writeInt(customerDeleted ? 1 : 0);
    }


    public static final Creator<SearchContractLineVo> CREATOR = new Creator<SearchContractLineVo>() {
        @Override
        public SearchContractLineVo createFromParcel(Parcel in) {
            return new SearchContractLineVo(in);
        }

        @Override
        public SearchContractLineVo[] newArray(int size) {
            return new SearchContractLineVo[size];
        }
    };

    /**
     * Builds a one-line summary of the contract fields only; inherited fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("contractId=").append(contractId);
        builder.append(",cusName=").append(customerName);
        builder.append(",contractName ").append(contractName);
        builder.append(",createTime=").append(createTime);
        builder.append(",isCustomerDelete=").append(customerDeleted);
        builder.append("}");
        return builder.toString();
    }
}
