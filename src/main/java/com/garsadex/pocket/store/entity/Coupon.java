/*
 * Represents a coupon that is both an ORMLite row in t_coupon and a Gson-parsed, parcelable model
 * built on BaseModel. Identity rests on couponId alone, shared by equals and hashCode, so two
 * instances with the same id collapse in sets and maps even if other fields differ. Columns, JSON
 * names and parcel fields are separate sets: couponDesc, rules and conditions are not columns,
 * while extra and remark are neither columns nor parceled.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.util.List;

/**
 * 优惠券
 */
@DatabaseTable(tableName = "t_coupon")
public class Coupon extends BaseModel {

    /**
     * One shared instance with public mutable fields; whatever a caller writes into it is seen by
     * every other user of DEFAULT.
     */
    public static final Coupon DEFAULT = new Coupon();

    public String extra;

    /** 有效期说明（如“还有3天过期”），由列表页按结束时间填写，不存储 */
    public String remark;

    /**
     * id
     */
    @SerializedName("id")
    @DatabaseField(columnName = "coupon_id")
    public String couponId;

    /**
     * 状态
     */
    @SerializedName("stat")
    @DatabaseField(columnName = "stat")
    public int stat;
    /**
     * The only status value defined here; isAvailable compares stat against it.
     */
    public static final int STAT_NOT_USED = 1; // 未使用

    /**
     * 领取时间
     */
    @SerializedName("time")
    @DatabaseField(columnName = "gained_time")
    public long gainedTime;

    /**
     * 起始时间
     */
    @SerializedName("begin")
    @DatabaseField(columnName = "begin_time")
    public long beginTime;

    /**
     * 结束时间
     */
    @SerializedName("end")
    @DatabaseField(columnName = "end_time")
    public long endTime;

    /**
     * 名字
     */
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * 优惠券类型
     */
    @DatabaseField(columnName = "type")
    public int type;

    /**
     * 折扣值，抵扣值
     */
    @DatabaseField(columnName = "num")
    public int num;

    /**
     * 描述
     */
    @SerializedName("coupon")
    public String couponDesc;

    /**
     * 优惠券使用规则
     */
    public CouponRules rules;


    /**
     * Stored as JSON text in its own column; the conditions list below has no column, so a row
     * loaded from the database has only this string.
     */
    @DatabaseField(columnName = "conditions_json")
    public String conditionsJson;

    /**
     * 优惠券规则转过来的集合
     */
    public List<CouponCondition> conditions;

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof Coupon) {
            Coupon other = (Coupon) o;
            // A null couponId makes this false even when the other id is also null, so id-less
            // coupons are equal only to the same instance through the check above.
            return couponId != null ? couponId.equals(other.couponId) : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0 for a null id keeps hashCode consistent with equals.
        return couponId != null ? couponId.hashCode() : 0;
    }

    public Coupon() {}

    /**
     * 查看优惠对象是否有效
     */
    public boolean isAvailable() {
        // Any stat other than 1, such as 2, reports unavailable.
        return stat == STAT_NOT_USED;
    }

    public Coupon(Parcel in) {
        // The BaseModel part is read first because writeToParcel writes it first; the fields then
        // follow the same order as there.
        super(in);
        this.couponId = in.readString();
        this.stat = in.readInt();
        this.gainedTime = in.readLong();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.num = in.readInt();
        this.couponDesc = in.readString();
        this.rules = in.readParcelable(CouponRules.class.getClassLoader());
        this.conditionsJson = in.readString();
        this.conditions = in.createTypedArrayList(CouponCondition.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.couponId);
        dest.writeInt(this.stat);
        dest.writeLong(this.gainedTime);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.num);
        dest.writeString(this.couponDesc);
        dest.writeParcelable(this.rules, flags);
        dest.writeString(this.conditionsJson);
        // A null conditions list is written as a null marker and read back as null by
        // createTypedArrayList.
        dest.writeTypedList(this.conditions);
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return createArray(size);
        }

        public Coupon createEntity(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] createArray(int size) {
            return new Coupon[size];
        }
    };
}
