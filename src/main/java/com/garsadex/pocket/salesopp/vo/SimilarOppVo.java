/*
 * One existing sales opportunity listed as similar to a new one, passed between Android components
 * as a Parcelable. SimilarOppVoHelper builds these rows from the server's PB_SalesChance list and
 * takes the customer name from a local customer lookup. writeToParcel and the Parcel constructor
 * must handle the four fields in the same order.
 */
package com.garsadex.pocket.salesopp.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.PB_SalesChance;

import java.util.ArrayList;
import java.util.List;

/**
 * 与新建商机相似的已有商机的一行
 */
public class SimilarOppVo implements Parcelable {

    public long serverId;

    /** 商机名称 */
    public String name;

    /** 客户名称 */
    public String customerName;

    /** 金额（元） */
    public double price;

    public SimilarOppVo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: serverId, name, customerName,
     * price. Changing one order without the other mixes up the fields.
     */
    protected SimilarOppVo(Parcel in) {
        serverId = in.readLong();
        name = in.readString();
        customerName = in.readString();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        dest.writeString(name);
        dest.writeString(customerName);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimilarOppVo> CREATOR = new Creator<SimilarOppVo>() {
        @Override
        public SimilarOppVo createFromParcel(Parcel in) {
            return new SimilarOppVo(in);
        }

        @Override
        public SimilarOppVo[] newArray(int size) {
            return new SimilarOppVo[size];
        }
    };

    public static class SimilarOppVoHelper {

        /** 服务器返回的相似商机转为显示行；客户名取自本地客户 */
        public static ArrayList<SimilarOppVo> fromResults(List<PB_SalesChance> chances) {
            ArrayList<SimilarOppVo> result = new ArrayList<SimilarOppVo>();
            if (chances == null) {
                return result;
            }
            for (PB_SalesChance c : chances) {
                if (c == null) {
                    continue;
                }
                SimilarOppVo vo = new SimilarOppVo();
                // A missing id or price becomes 0, so a null wrapper value is never unboxed.
                vo.serverId = c.scid == null ? 0 : c.scid;
                vo.name = c.scname;
                vo.price = c.scprice == null ? 0 : c.scprice;
                // The customer name stays null when there is no positive customer id or no local
                // customer with that id.
                if (c.custmid != null && c.custmid > 0) {
                    Customer customer = CustomerService.queryCustomer(c.custmid);
                    if (customer != null) {
                        vo.customerName = customer.name;
                    }
                }
                result.add(vo);
            }
            return result;
        }
    }
}
