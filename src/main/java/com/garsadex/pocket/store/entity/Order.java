/*
 * Represents a store order that Gson reads from server JSON, that OrmLite stores in the t_order
 * table, and that can be passed in a Parcel. product, contact and personInfos have no
 * DatabaseField, so they are not stored in the table. Extra details such as period length, unit
 * price and coupons are kept as JSON text in attrJson. The getters parse that text on every call,
 * and each one returns a default instead of throwing.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.parser.CouponJsonParser;

import java.util.List;

/**
 * 商城订单实体
 */

@DatabaseTable(tableName = "t_order")
public class Order extends BaseModel implements Parcelable {

    @SerializedName("id")
    @DatabaseField(columnName = "order_id")
    public String orderId;

    @SerializedName("tradeId")
    @DatabaseField(columnName = "trade_id")
    public String tradeId;

    @DatabaseField(columnName = "time")
    public long time;

    @SerializedName("productId")
    @DatabaseField(columnName = "product_id")
    public String productId;

    /**
     * Not a database column. It is carried through the Parcel, and getPrice uses it as the
     * fallback source of a price.
     */
    public Product product;

    @SerializedName("num")
    @DatabaseField(columnName = "num")
    public int num;

    @SerializedName("did")
    @DatabaseField(columnName = "did")
    public long did;

    @SerializedName("pid")
    @DatabaseField(columnName = "pid")
    public long pid;

    public Contact contact;

    /**
     * Raw JSON object text from which the getters below read periodTimeNum, periodTimeType, price
     * and coupons.
     */
    @SerializedName("attr")
    @DatabaseField(columnName = "attr_json")
    public String attrJson;

    @SerializedName("price")
    @DatabaseField(columnName = "price")
    public long price;

    @SerializedName("feeType")
    @DatabaseField(columnName = "fee_type")
    public String feeType = "CNY";

    @SerializedName("stat")
    @DatabaseField(columnName = "stat")
    public int stat;

    @SerializedName("errorMsg")
    @DatabaseField(columnName = "error_msg")
    public String errorMsg;

    @SerializedName("payTime")
    @DatabaseField(columnName = "pay_time")
    public long payTime;

    @SerializedName("invoiceId")
    @DatabaseField(columnName = "invoice_id")
    public String invoiceId;

    @DatabaseField(columnName = "express_info_json")
    public String expressInfoJson;

    /**
     * Not a database column. It is parcelled as a typed list through PersonInfo.CREATOR.
     */
    public List<PersonInfo> personInfos;


    public Order() {
    }

    /**
     * Reads BaseModel's part first through super(in), then each field in exactly the order
     * writeToParcel writes them. The two methods must change together.
     */
    protected Order(Parcel in) {
        super(in);
        orderId = in.readString();
        tradeId = in.readString();
        time = in.readLong();
        productId = in.readString();
        product = in.readParcelable(Product.class.getClassLoader());
        num = in.readInt();
        did = in.readLong();
        pid = in.readLong();
        contact = in.readParcelable(Contact.class.getClassLoader());
        attrJson = in.readString();
        price = in.readLong();
        feeType = in.readString();
        stat = in.readInt();
        errorMsg = in.readString();
        payTime = in.readLong();
        invoiceId = in.readString();
        expressInfoJson = in.readString();
        personInfos = in.createTypedArrayList(PersonInfo.CREATOR);
    }

    public void onBeforeSave() {
    }

    public void onAfterSave() {
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns 1 when attrJson is empty, lacks periodTimeNum, or cannot be read. For example,
     * {"periodTimeNum":3} gives 3, while {"periodTimeNum":"x"} throws inside, is logged, and gives
     * 1.
     */
    public int getPeriodTimeNum() {
        int num = 1;
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(attrJson);
                JsonObject object = element.getAsJsonObject();
                if (object.has("periodTimeNum"))
                    num = object.get("periodTimeNum").getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Order","getPeriodTimeNum-->" + e.toString());
        }
        return num;
    }

    /**
     * Returns "1" in the same fallback cases. A numeric value is accepted too, since getAsString
     * converts primitives, so {"periodTimeType":2} gives "2".
     */
    public String getPeriodTimeType() {
        String type = "1";
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(attrJson);
                JsonObject object = element.getAsJsonObject();
                if (object.has("periodTimeType"))
                    type = object.get("periodTimeType").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Order","getPeriodTimeType-->" + e.toString());
        }
        return type;
    }

    /**
     * -1 marks "not found". The result is the attrJson price when present, else product.price when
     * product is set, else -1. For example, {"price":500} gives 500, {} with product.price 300
     * gives 300, and {} with no product gives -1. An explicit price of -1 also falls through to
     * the product. The price field of this object is not read.
     */
    public long getPrice() {
        long priceJson ;
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(attrJson);
                JsonObject object = element.getAsJsonObject();
                if (object.has("price"))
                    priceJson = object.get("price").getAsLong();
                else
                    priceJson = -1L;
            }else{
                priceJson = -1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(Order.class.getSimpleName(),e);
            priceJson = -1L;
        }
        return priceJson == -1L && product != null ? product.price : priceJson;
    }

    /**
     * Returns only the first coupon that CouponJsonParser parses from "coupons". It returns null
     * when attrJson is empty, the key is missing, the list is empty, or parsing throws.
     */
    public Coupon getCoupon() {
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(attrJson);
                JsonObject obj = element.getAsJsonObject();
                if (obj != null) {
                    if (obj.has("coupons")) {
                        List<Coupon> couponList = CouponJsonParser.parseCoupons(obj, "coupons");
                        if (couponList != null && couponList.size()>0)
                            return couponList.get(0);
                    }
                }
            }
        }catch (Exception e){
            AppLogger.error("Order", Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes BaseModel's part first, so that super(in) in the Parcel constructor reads it back
        // before the order fields.
        super.writeToParcel(dest, flags);
        dest.writeString(orderId);
        dest.writeString(tradeId);
        dest.writeLong(time);
        dest.writeString(productId);
        dest.writeParcelable(product, flags);
        dest.writeInt(num);
        dest.writeLong(did);
        dest.writeLong(pid);
        dest.writeParcelable(contact, flags);
        dest.writeString(attrJson);
        dest.writeLong(price);
        dest.writeString(feeType);
        dest.writeInt(stat);
        dest.writeString(errorMsg);
        dest.writeLong(payTime);
        dest.writeString(invoiceId);
        dest.writeString(expressInfoJson);
        // Pairs with createTypedArrayList(PersonInfo.CREATOR) in the Parcel constructor.
        dest.writeTypedList(personInfos);
    }
}
