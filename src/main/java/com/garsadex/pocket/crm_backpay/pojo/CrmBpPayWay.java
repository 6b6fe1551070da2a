/*
 * Payment method for a receipt: a type id, a display name and a sort position. It can be parceled,
 * read from JSON through Gson's SerializedName keys, and converted to and from
 * PB_OrderCustomPayWay, one at a time or as lists. createDefaults builds the six built-in methods,
 * and resetSortIds renumbers a list after the user reorders it.
 */
package com.garsadex.pocket.crm_backpay.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWay;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单回款-回款方式
 */
public class CrmBpPayWay implements Parcelable {

    // 回款方式类型 1-现金;2-微信;3-支付宝;4-银行卡,5-支票,6-其它
    @SerializedName("typeId")
    public int typeId;
    @SerializedName("name")
    public String name;
    @SerializedName("sortId")
    public int sortId;

    public CrmBpPayWay() {

    }

    /**
     * Reads typeId, name and sortId in the same order writeToParcel writes them; the two methods
     * must change together.
     */
    protected CrmBpPayWay(Parcel in) {
        typeId = in.readInt();
        name = in.readString();
        sortId = in.readInt();
    }

    public static final Creator<CrmBpPayWay> CREATOR = new Creator<CrmBpPayWay>() {
        @Override
        public CrmBpPayWay createFromParcel(Parcel in) {
            return new CrmBpPayWay(in);
        }

        @Override
        public CrmBpPayWay[] newArray(int size) {
            return new CrmBpPayWay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(name);
        dest.writeInt(sortId);
    }

    /**
     * typeId is sent only when positive, so 0 leaves type_id unset. name and sortId are always
     * copied, including a null name and a sortId of 0.
     */
    public PB_OrderCustomPayWay toProto() {
        PB_OrderCustomPayWay pb = new PB_OrderCustomPayWay();
        if (typeId > 0) {
            pb.type_id = typeId;
        }
        pb.name = name;
        pb.sort_id = sortId;

        return pb;
    }

    /**
     * Returns null for a null message. A null type_id or sort_id keeps the default 0, and name is
     * copied as is, possibly null.
     */
    public static CrmBpPayWay fromProto(PB_OrderCustomPayWay pb) {
        if (pb == null) {
            return null;
        }
        CrmBpPayWay payWay = new CrmBpPayWay();
        if (pb.type_id != null) {
            payWay.typeId = pb.type_id.intValue();
        }

        payWay.name = pb.name;

        if (pb.sort_id != null) {
            payWay.sortId = pb.sort_id;
        }
        return payWay;
    }

    /**
     * Always returns a new list, never null. A null or empty input gives an empty list, and null
     * elements are skipped; for example, [a, null, b] yields two pay ways.
     */
    public static List<CrmBpPayWay> fromProtoList(List<PB_OrderCustomPayWay> pbList) {
        List<CrmBpPayWay> pojoList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(pbList)) {
            for (PB_OrderCustomPayWay pb : pbList) {
                if (pb != null) {
                    pojoList.add(fromProto(pb));
                }
            }
        }

        return pojoList;
    }

    /**
     * Mirror of fromProtoList: returns an empty list for null or empty input and drops null
     * entries rather than failing.
     */
    public static List<PB_OrderCustomPayWay> toProtoList(List<CrmBpPayWay> pojoList) {
        List<PB_OrderCustomPayWay> pbList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(pojoList)) {
            for (CrmBpPayWay pojo : pojoList) {
                if (pojo != null) {
                    pbList.add(pojo.toProto());
                }
            }
        }

        return pbList;
    }

    /**
     * Sets each element's sortId to its index, starting at 0; a reordered list of three gets 0, 1,
     * 2. Every element must be non-null because each is written to directly. Elements from
     * createDefaults, numbered 1 to 6, become 0 to 5 after this call.
     */
    public static void resetSortIds(List<CrmBpPayWay> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            for (int i=0;i<list.size();i++) {
                CrmBpPayWay type = list.get(i);
                type.sortId = i;
            }
        }
    }

    /**
     * Builds six new entries in a fixed order, giving each the same value for typeId and sortId,
     * from 1 to 6. Names are resolved through the given Context at call time, so they follow the
     * current locale, and context must be non-null.
     */
    public static List<CrmBpPayWay> createDefaults(Context context) {
        List<CrmBpPayWay> defaultPayWays = new ArrayList<CrmBpPayWay>();

        CrmBpPayWay p1 = new CrmBpPayWay();
        p1.name = context.getString(R.string.crm_refund_pay_way_crash);// 现金
        p1.sortId = 1;
        p1.typeId = 1;
        defaultPayWays.add(p1);

        CrmBpPayWay p2 = new CrmBpPayWay();
        p2.name = context.getString(R.string.crm_refund_pay_way_weixin);// 微信
        p2.sortId = 2;
        p2.typeId = 2;
        defaultPayWays.add(p2);

        CrmBpPayWay p3 = new CrmBpPayWay();
        p3.name = context.getString(R.string.crm_refund_pay_way_alipay);// 支付宝
        p3.sortId = 3;
        p3.typeId = 3;
        defaultPayWays.add(p3);

        CrmBpPayWay p4 = new CrmBpPayWay();
        p4.name = context.getString(R.string.crm_refund_pay_way_blank);// 银行卡
        p4.sortId = 4;
        p4.typeId = 4;
        defaultPayWays.add(p4);

        CrmBpPayWay p5 = new CrmBpPayWay();
        p5.name = context.getString(R.string.crm_refund_pay_way_check);// 支票
        p5.sortId = 5;
        p5.typeId = 5;
        defaultPayWays.add(p5);

        CrmBpPayWay p6 = new CrmBpPayWay();
        p6.name = context.getString(R.string.crm_refund_pay_way_other);// 其它
        p6.sortId = 6;
        p6.typeId = 6;
        defaultPayWays.add(p6);

        return defaultPayWays;
    }

    @Override
    public String toString() {
        return "CrmBpPayWay{" +
                "typeId=" + typeId +
                ", name='" + name + '\'' +
                ", sortId=" + sortId +
                '}';
    }
}
