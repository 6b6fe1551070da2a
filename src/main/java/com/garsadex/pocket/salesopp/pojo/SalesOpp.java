/*
 * Holds one sales opportunity, both as a row of t_sales_opportunity through ORMLite and as a
 * Parcel passed between Android components. Only fields with a column annotation are stored:
 * stage, customer, followerList and remark live only in memory. Parcelling writes the BaseModel
 * fields first and then a fixed subset of this class's fields, and the Parcel constructor must
 * read them back in exactly that order. Equality rests on server ids: serverId for the opportunity
 * and pid for each Follower.
 */
package com.garsadex.pocket.salesopp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.roster.pojo.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商机对象
 */
@DatabaseTable(tableName = "t_sales_opportunity")
public class SalesOpp extends BaseModel implements Serializable {
    private static final long serialVersionUID = -7468447955011747980L;

    /**
     * One person tracking the opportunity. A parcel carries pid, followTime and the contact, but
     * Java serialization keeps only pid and followTime, because changeType and follower are
     * transient.
     */
    public static class Follower implements Parcelable, Serializable {
        private static final long serialVersionUID = -1472030932924689115L;

        //添加/删除跟踪人变动标记 0添加 1删除
        public static enum ChangeType {
            ADD, DEL
        }

        /**
         * Reads in the same order writeToParcel writes; changeType is never parcelled and comes
         * back null.
         */
        public Follower(Parcel in) {
            pid = in.readLong();
            followTime = in.readLong();
            follower = in.readParcelable(Contact.class.getClassLoader());
        }

        public Follower(long pid, long followTime, Contact follower) {
            this.pid = pid;
            this.followTime = followTime;
            this.follower = follower;
        }

        public Follower() {
        }

        public long pid;
        public long followTime;
        // 变动标记
        public transient ChangeType changeType;
        public transient Contact follower;

        @Override
        public boolean equals(Object o) {
            // Followers match on pid alone, whatever their time, contact or change mark, so list
            // lookups such as contains or indexOf find a follower by pid.
            return o != null && o instanceof Follower ? ((Follower) o).pid == pid : false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(pid);
            dest.writeLong(followTime);
            dest.writeParcelable(follower, flags);
        }

        public static final Creator<Follower> CREATOR = new Creator<Follower>() {
            @Override
            public Follower createFromParcel(Parcel source) {
                return new Follower(source);
            }

            @Override
            public Follower[] newArray(int size) {
                return new Follower[size];
            }
        };
    }

    /**
     * 唯一标记
     */
    @DatabaseField(canBeNull = false, columnName = "server_id")
    public long serverId;

    /**
     * 名称
     */
    @DatabaseField(columnName = "f_content")
    public String content;

    /**
     * 阶段
     */
    @DatabaseField(columnName = "f_sale_step")
    public int salesStep;

    /**
     * 销售阶段
     */
    public SalesStage stage;

    /**
     * 成交截止日期
     */
    @DatabaseField(columnName = "f_sale_deadline")
    public long deadline;

    /**
     * 预计销售价格
     */
    @DatabaseField(columnName = "f_sale_price")
    public double salePrice;

    /**
     * 备注
     */
    @DatabaseField(columnName = "f_sale_note")
    public String note;

    /**
     * 所属客户id
     */
    @DatabaseField(columnName = "f_customer_sid")
    public long custSid;

    /**
     * 所属客户
     */
    public transient Customer customer;

    /**
     * 跟踪人集合
     */
    public List<Follower> followerList;

    /**
     * 阶段集合之json串形式
     */
    @DatabaseField(columnName = "json_step_stage")
    public String jsonStepStage;

    /**
     * 是否已夸踪
     */
    @DatabaseField(columnName = "f_is_follow")
    public boolean isFollow;

    /**
     * 最后一次跟进时间
     */
    @DatabaseField(columnName = "f_follow_time")
    public long lastFollowTime;

    /**
     * Stored as a raw BLOB column that is not parcelled; nothing in this class converts between it
     * and followerList.
     */
    @DatabaseField(columnName = "f_sale_followers", dataType = DataType.BYTE_ARRAY)
    public byte[] bFollowers;

    // 变动字段
    public String remark;

    @Override
    public boolean equals(Object o) {
        // Opportunities match on serverId alone, so copies with different local ids but the same
        // server id are equal; non-SalesOpp arguments fall back to BaseModel's equals.
        return o instanceof SalesOpp ? ((SalesOpp) o).serverId == serverId : super.equals(o);
    }

    @Override
    public String toString() {
        return "[ serverId:" + serverId + "  localId:" + id + "]";
    }

    /**
     * jsonStepStage, isFollow, lastFollowTime, bFollowers, customer and remark are not written, so
     * they come back with their defaults; a new field must be written here and read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(serverId);
        dest.writeString(content);
        dest.writeInt(salesStep);
        dest.writeLong(deadline);
        dest.writeDouble(salePrice);
        dest.writeString(note);
        dest.writeLong(custSid);
        dest.writeParcelableArray(followerList != null ? followerList.toArray(new Follower[followerList.size()]) : null, flags);
        dest.writeParcelable(stage, flags);
    }

    public SalesOpp(Parcel in) {
        super(in);
        serverId = in.readLong();
        content = in.readString();
        salesStep = in.readInt();
        deadline = in.readLong();
        salePrice = in.readDouble();
        note = in.readString();
        custSid = in.readLong();
        // An empty list is the default, so a parcel that carried a null array still yields a
        // non-null followerList.
        followerList = new ArrayList<SalesOpp.Follower>();
        Parcelable[] followers = in.readParcelableArray(Follower.class.getClassLoader());
        if (followers != null) {
            // Arrays.asList gives a fixed-size list, so add or remove on an unparcelled
            // followerList throws UnsupportedOperationException, while set still works.
            followerList = Arrays.asList(Arrays.asList(followers).toArray(new Follower[followers.length]));
        }
        stage = in.readParcelable(SalesStage.class.getClassLoader());
    }

    public SalesOpp() {
    }

    public static final Creator<SalesOpp> CREATOR = new Creator<SalesOpp>() {
        @Override
        public SalesOpp createFromParcel(Parcel source) {
            return new SalesOpp(source);
        }

        @Override
        public SalesOpp[] newArray(int size) {
            return new SalesOpp[size];
        }
    };
}
