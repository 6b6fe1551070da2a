/*
 * Describes one customer both as an ORMLite row of t_customer and as a Parcelable for passing
 * between components. Only fields annotated with @DatabaseField are stored; the lists, position
 * and label doc stay in memory only, next to string and byte-array columns. The Parcel constructor
 * and writeToParcel must keep the same order after the BaseModel part, and they cover a different
 * set of fields than the table does.
 */
package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.roster.pojo.Sex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客户表
 *
 */
@DatabaseTable(tableName = "t_customer")
public class Customer extends BaseModel implements Serializable {

    /**
     * Indexed and not nullable, so every stored customer needs a server id, and lookups by it can
     * use the index.
     */
    @DatabaseField(columnName = "server_id", index = true, canBeNull = false)
    public long serverId;

    /** 客户名称 */
    @DatabaseField(columnName = "f_name")
    public String name;

    /** 地址 */
    @DatabaseField(columnName = "f_addr")
    public String addr;

    /** 地理位置 */
    public MapPosition position;

    /** 描述信息 */
    @DatabaseField(columnName = "f_note")
    public String note;

    /** 联系人列表 */
    public List<CusContact> contacts;

    /** 联系人ID集合 */
    public List<Long> contactIds;

    /** 职业 */
    @DatabaseField(columnName = "f_property")
    public String property;

    /** 优先级 */
    public int priority;

    /** 信息完善度 */
    public double score;

    @DatabaseField(columnName = "no")
    public String no;

    /**
     * Not mapped to a column; only jsonCustomerLabel is stored in the table.
     */
    public CustomerLabelDoc customerLabelDoc;

    @DatabaseField(columnName = "json_customer_label_doc")
    public String jsonCustomerLabel;

    /** 信息完善度评价 */
    @DatabaseField(columnName = "introduction")
    public String introduction;

    // 客户资料字段集合
    @DatabaseField(columnName = "json_properties")
    public String jsonProperties;

    /**
     * In memory only; this list is parceled, while jsonProperties is stored but not parceled.
     */
    public List<CustomerProperty> properties;

    // 标签名列表
    public List<String> tagNames;

    // 最后一次跟进客户的时间
    @DatabaseField(columnName = "last_followed_time")
    public Long lastFollowedTime;

    // 客户已设置的资料属性的数量
    @DatabaseField(columnName = "attr_count")
    public int attrCount;

    // 关联的订单数量
    @DatabaseField(columnName = "order_count", defaultValue = "-1")
    public int orderCount;

    // 客户入公海时所在的公海ID
    @DatabaseField(columnName = "custmsea_id", defaultValue = "0")
    public long custmSeaId;

    /** 是否出现在公海中 */
    @DatabaseField(columnName = "is_show_in_sea")
    public boolean isShowInSea;

    // 网址列表
    @DatabaseField(columnName = "json_websites")
    public String jsonWebsites;
    // 网址列表（jsonWebsites 的解析结果，见 CustomerDaoUtils）
    public List<String> sharedUserNames;

    // 更多信息
    @DatabaseField(columnName = "json_extra_info")
    public String jsonExtraInfo;

    /**
     * These four byte-array columns, like isCCToMe, followTime and isFollow, are stored but not
     * parceled, so a copy made through a Parcel has them null, false or 0.
     */
    @DatabaseField(columnName = "b_contacts", dataType = DataType.BYTE_ARRAY)
    public byte[] bContacts;

    @DatabaseField(columnName = "b_position", dataType = DataType.BYTE_ARRAY)
    public byte[] bPosition;

    @DatabaseField(columnName = "b_followers", dataType = DataType.BYTE_ARRAY)
    public byte[] bFollowers;

    @DatabaseField(columnName = "b_name_swords", dataType = DataType.BYTE_ARRAY)
    public byte[] bNameSwords;

    @DatabaseField(columnName = "f_is_cc_to_me")
    public boolean isCCToMe;

    @DatabaseField(columnName = "f_follow_time")
    public long followTime;

    @DatabaseField(columnName = "f_is_follow")
    public boolean isFollow;

    /**
     * Neither stored nor parceled.
     */
    public List<String> followerNames;

    /**
     * ORMLite needs this no-arg constructor to create instances when it loads rows.
     */
    public Customer() {
    }

    public Customer(Parcel in) {
        // The BaseModel part is read first, matching super.writeToParcel at the top of
        // writeToParcel.
        super(in);
        serverId = in.readLong();
        name = in.readString();
        addr = in.readString();
        position = (MapPosition) in.readSerializable();
        note = in.readString();

        contacts = new ArrayList<Customer.CusContact>();// 保证不会 == null
        in.readList(contacts, null);

        // tagNames, contactIds and properties are created before reading because readStringList
        // and readList fill an existing list instead of returning a new one.
        tagNames = new ArrayList<>();
        in.readStringList(tagNames);

        contactIds = new ArrayList<>();
        in.readList(contactIds, null);

        property = in.readString();
        priority = in.readInt();
        score = in.readDouble();
        no = in.readString();
        customerLabelDoc = (CustomerLabelDoc) in.readSerializable();
        jsonCustomerLabel = in.readString();
        introduction = in.readString();

        properties = new ArrayList<>();
        in.readList(properties, CustomerProperty.class.getClassLoader());

        // lastFollowedTime is nullable, so it travels as a long array of zero or one element: null
        // writes a null array and reads back as null, while 1500 writes {1500} and reads back as
        // 1500; an empty array also becomes null.
        long[] lastTimes = in.createLongArray();
        lastFollowedTime = lastTimes == null || lastTimes.length <= 0 ? null : lastTimes[0];
        attrCount = in.readInt();
        orderCount = in.readInt();
        custmSeaId = in.readLong();
    }

    /**
     * Serializable contact entry; a customer holds these in contacts, which is parceled but not
     * mapped to a column.
     */
    public static class CusContact implements Serializable {
        private static final long serialVersionUID = -7624623505244532014L;

        public List<String> weiboList, wechatList, phones, mobiles, faxes, emails, qqs;

        public List<String> titles;

        public List<String> nameSwords;

        public String name, address, hobby, note;

        public List<CustomerProperty> properties;

        public Date birthday;

        public Sex sex;

        public long contactId;
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel item) {
            return new Customer(item);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(serverId);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeSerializable(position);
        dest.writeString(note);
        dest.writeList(contacts);
        dest.writeStringList(tagNames);
        dest.writeList(contactIds);
        dest.writeString(property);
        dest.writeInt(priority);
        dest.writeDouble(score);
        dest.writeString(no);

        dest.writeSerializable(customerLabelDoc);
        dest.writeString(jsonCustomerLabel);

        dest.writeString(introduction);

        dest.writeList(properties);

        // Wraps the nullable Long so that writeLongArray can carry null; the matching read is in
        // the Parcel constructor.
        long[] lastTimes = lastFollowedTime == null ? null : new long[] { lastFollowedTime };
        dest.writeLongArray(lastTimes);
        dest.writeInt(attrCount);
        dest.writeInt(orderCount);
        dest.writeLong(custmSeaId);
    }

    @Override
    public String toString() {
        // createdTime is inherited from BaseModel; only four fields are printed.
        return "Customer{" + "serverId=" + serverId + ", name='" + name + '\'' + ", lastFollowedTime="
                + lastFollowedTime + ", createdTime=" + createdTime + '}';
    }
}
