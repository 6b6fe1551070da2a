/*
 * Carries which bound-data counters a report request should fetch, as eight boolean flags that
 * Gson maps under the SerializedName keys and that Parcel writes in one fixed order.
 * describeSelectedItems turns the flags into a localized label separated by 、. equals treats two
 * selections as equal when both ask for everything, or when all seven item flags match. The order
 * and count flags start true because no constructor argument sets them.
 */
package com.garsadex.pocket.workreport.service.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.procuratorate.R;

/**
 * 请求绑定数据列表条件
 *
 */
public class WrkGetReportBindDataParamContoller implements Parcelable {

    @SerializedName("isGetnewALL")
    public boolean allSelected;//是否获取全部;
    @SerializedName("isGetnewCustomerCount")
    public boolean customerCountSelected;//是否获取提交报告时新建客户数量
    @SerializedName("isGetnewCusvisCount")
    public boolean cusvisCountSelected;// 是否获取客户拜访数量
    @SerializedName("isGetnewCustalkCount")
    public boolean custalkCountSelected;// 是否获取客户沟通数量
    @SerializedName("isGetnewSaleOppCount")
    public boolean saleOppCountSelected;// 是否获取商机数量
    @SerializedName("isGetnewSalefollowcount")
    public boolean salefollowCountSelected;//是否获取商机跟进数量
    /**
     * The public constructor leaves this true; only the Parcel constructor or direct assignment
     * can change it.
     */
    @SerializedName("isGet_newOrderCount")
    public boolean orderCountSelected = true;// 是否获取订单数量
    @SerializedName("isGet_newBpcount")
    public boolean bpCountSelected = true;// 是否获取触点数量

    /**
     * Sets the six flags other than the order and count flags, which keep their true defaults.
     */
    public WrkGetReportBindDataParamContoller(boolean allSelected, boolean customerCountSelected,
                                              boolean cusvisCountSelected, boolean custalkCountSelected,
                                              boolean saleOppCountSelected, boolean salefollowCountSelected) {
        this.allSelected = allSelected;
        this.customerCountSelected = customerCountSelected;
        this.cusvisCountSelected = cusvisCountSelected;
        this.custalkCountSelected = custalkCountSelected;
        this.saleOppCountSelected = saleOppCountSelected;
        this.salefollowCountSelected = salefollowCountSelected;
    }

    /**
     * Reads one byte per flag, any nonzero byte meaning true, in exactly the order writeToParcel
     * writes them; reordering either side shifts every later flag.
     */
    protected WrkGetReportBindDataParamContoller(Parcel in) {
        allSelected = in.readByte() != 0;
        customerCountSelected = in.readByte() != 0;
        cusvisCountSelected = in.readByte() != 0;
        custalkCountSelected = in.readByte() != 0;
        saleOppCountSelected = in.readByte() != 0;
        salefollowCountSelected = in.readByte() != 0;
        orderCountSelected = in.readByte() != 0;
        bpCountSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allSelected ? 1 : 0));
        dest.writeByte((byte) (customerCountSelected ? 1 : 0));
        dest.writeByte((byte) (cusvisCountSelected ? 1 : 0));
        dest.writeByte((byte) (custalkCountSelected ? 1 : 0));
        dest.writeByte((byte) (saleOppCountSelected ? 1 : 0));
        dest.writeByte((byte) (salefollowCountSelected ? 1 : 0));
        dest.writeByte((byte) (orderCountSelected ? 1 : 0));
        dest.writeByte((byte) (bpCountSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<WrkGetReportBindDataParamContoller> CREATOR = new Creator<WrkGetReportBindDataParamContoller>() {
        @Override
        public WrkGetReportBindDataParamContoller createFromParcel(Parcel in) {
            return new WrkGetReportBindDataParamContoller(in);
        }

        @Override
        public WrkGetReportBindDataParamContoller[] newArray(int size) {
            return new WrkGetReportBindDataParamContoller[size];
        }
    };

    /**
     * 对所选内容简单描述
     */
    public String describeSelectedItems(Context context) {
        String items = "";
        // Either the all flag or all seven item flags set yields the single all label instead of a
        // list of items.
        if (allSelected || (customerCountSelected && cusvisCountSelected && custalkCountSelected
                && saleOppCountSelected && salefollowCountSelected && orderCountSelected && bpCountSelected)) {
            items = context.getString(R.string.workreport_binddata_itemall);
        } else {
            // Items are appended in fixed order, each followed by 、; for example, customer and
            // order selected give customer、order、 before trimming.
            if (customerCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemcustomer) + "、";
            }
            if (cusvisCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemcustmvis) + "、";
            }
            if (custalkCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemcustmtalk) + "、";
            }
            if (saleOppCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemsaleopp) + "、";
            }
            if (salefollowCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemsosaleoppfollow) + "、";
            }
            if (orderCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itemorder) + "、";
            }
            if (bpCountSelected) {
                items = items + context.getString(R.string.workreport_binddata_itembp) + "、";
            }
        }
        // Drops the separator left by the last appended item; with no item selected, the result
        // stays an empty string.
        if (items.endsWith("、")) {
            items = items.substring(0, items.length() - 1);
        }
        return items;
    }

    @Override
    public boolean equals(Object compare) {
        // Null or a different type falls back to Object.equals, which returns false here because
        // this is never null.
        if (compare == null || !(compare instanceof WrkGetReportBindDataParamContoller)) {
            return super.equals(compare);
        }
        // Two selections that both have allSelected true are equal whatever their item flags.
        // Otherwise all seven item flags must match and allSelected itself is not compared, so
        // all=true with items X equals all=false with the same items X.
        return (this.allSelected && this.allSelected == ((WrkGetReportBindDataParamContoller) compare).allSelected)
                || (this.custalkCountSelected == ((WrkGetReportBindDataParamContoller) compare).custalkCountSelected
                && this.cusvisCountSelected == ((WrkGetReportBindDataParamContoller) compare).cusvisCountSelected
                && this.customerCountSelected == ((WrkGetReportBindDataParamContoller) compare).customerCountSelected
                && this.salefollowCountSelected == ((WrkGetReportBindDataParamContoller) compare).salefollowCountSelected
                && this.saleOppCountSelected == ((WrkGetReportBindDataParamContoller) compare).saleOppCountSelected
                && this.orderCountSelected == ((WrkGetReportBindDataParamContoller) compare).orderCountSelected
                && this.bpCountSelected == ((WrkGetReportBindDataParamContoller) compare).bpCountSelected
        );
    }

    @Override
    public String toString() {
        // Lists the all flag and the five customer and sales-opportunity flags; the order and
        // count flags are not printed.
        return "isGet_newALL=" + allSelected + ",isGet_newCustomerCount=" + customerCountSelected
                + ",isGet_newCustalkCount=" + custalkCountSelected + ",isGet_newCusvisCount=" + cusvisCountSelected
                + ",isGet_newSaleOppCount=" + saleOppCountSelected + ",isGet_newSalefollowcount=" + salefollowCountSelected;
    }
}
