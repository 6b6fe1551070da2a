/*
 * Local ORMLite row of a contract. fromPb builds it from the server message, copying a number only
 * when it is present, so missing numbers keep their defaults (0, and canView true). The custom
 * fields and the pictures go into the two transient lists, which have no @DatabaseField and are
 * not parcelled. fromPb leaves jsonProperty and jsonAttachment null. The Parcel constructor and
 * writeToParcel handle BaseModel's part first and then this class's fields in one fixed order.
 */
package com.garsadex.pocket.crm_contract.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.order.PB_Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同. The custom fields and pictures are kept as JSON columns (see CrmContractJsonUtil).
 */
@DatabaseTable(tableName = "t_crm_contract")
public class CrmContract extends BaseModel {

    /** 合同ID */
    @DatabaseField(columnName = "server_id")
    public long serverId;
    /** 所属订单 */
    @DatabaseField(columnName = "order_id")
    public long orderId;
    /** 负责人 */
    @DatabaseField(columnName = "owner_pid")
    public long ownerPid;
    /** 客户 */
    @DatabaseField(columnName = "customer_id")
    public long customerId;
    /** 标题 */
    @DatabaseField(columnName = "title")
    public String title;
    /** 合同编号 */
    @DatabaseField(columnName = "serial_number")
    public String serialNumber;
    /**
     * createPid, like the other plain numbers, is 0 when the server message lacks it.
     */
    @DatabaseField(columnName = "create_pid")
    public long createPid;
    /**
     * startTime and endTime are copied from the server as sent; 0 means the message had no value.
     */
    @DatabaseField(columnName = "start_time")
    public long startTime;
    @DatabaseField(columnName = "end_time")
    public long endTime;
    @DatabaseField(columnName = "remark")
    public String remark;
    @DatabaseField(columnName = "modify_time")
    public long modifyTime;
    @DatabaseField(columnName = "modify_pid")
    public long modifyPid;
    /**
     * status is copied from the server as sent, and toPb sends it back unchanged.
     */
    @DatabaseField(columnName = "status")
    public int status;
    /** 当前用户可查看 */
    @DatabaseField(columnName = "can_view")
    public boolean canView = true;
    /** 自定义字段 (json) */
    @DatabaseField(columnName = "json_property")
    public String jsonProperty;
    /** 图片附件 (json) */
    @DatabaseField(columnName = "json_attachment")
    public String jsonAttachment;

    /**
     * fromPb fills this with value entries (setting false), so each item carries its value and,
     * for a choice field, the parsed option. It is never null after fromPb.
     */
    public transient List<CrmContractProperty> properties;

    /**
     * fromPb creates this only when the message has a picture list, so otherwise it stays null.
     */
    public transient List<Attachment> attachments;

    public CrmContract() {
        // ORM 需要无参构造
    }

    /** Null proto fields leave the defaults in place. */
    public static CrmContract fromPb(PB_Contract pb) {
        if (pb == null) {
            return null;
        }
        CrmContract c = new CrmContract();
        if (pb.id != null) c.serverId = pb.id;
        // version and createdTime are BaseModel fields. The server's version is narrowed to int
        // here.
        if (pb.version != null) c.version = pb.version.intValue();
        if (pb.order_id != null) c.orderId = pb.order_id;
        if (pb.owner_pid != null) c.ownerPid = pb.owner_pid;
        // The customer id is taken only when both the nested customer and its id are present.
        if (pb.customer != null && pb.customer.custmid != null) c.customerId = pb.customer.custmid;
        c.title = pb.title;
        c.serialNumber = pb.serial_number;
        if (pb.create_time != null) c.createdTime = pb.create_time;
        if (pb.create_pid != null) c.createPid = pb.create_pid;
        if (pb.start_time != null) c.startTime = pb.start_time;
        if (pb.end_time != null) c.endTime = pb.end_time;
        c.remark = pb.remark;
        if (pb.modify_time != null) c.modifyTime = pb.modify_time;
        if (pb.modify_pid != null) c.modifyPid = pb.modify_pid;
        if (pb.status != null) c.status = pb.status;
        c.properties = CrmContractProperty.fromPbList(pb.custom_propertys, false);
        if (pb.picture != null) {
            // The capacity is the size of the proto list, but null pictures are skipped, so the
            // list can end up shorter.
            c.attachments = new ArrayList<Attachment>(pb.picture.size());
            for (PB_Attachment pa : pb.picture) {
                if (pa == null) continue;
                Attachment a = new Attachment();
                if (pa.id != null) a.attachId = pa.id;
                a.attachName = pa.name;
                if (pa.type != null) a.attachType = pa.type;
                if (pa.size != null) a.attachSize = pa.size;
                // value and typeinfo are binary proto fields turned into byte arrays. Absent ones
                // leave the attachment's defaults.
                if (pa.value != null) a.attachValue = pa.value.toByteArray();
                if (pa.typeinfo != null) a.attachInfo = pa.typeinfo.toByteArray();
                c.attachments.add(a);
            }
        }
        return c;
    }

    /**
     * BaseModel's fields are read first, then these in writeToParcel's order. properties and
     * attachments are not read, so they come back null.
     */
    protected CrmContract(Parcel in) {
        super(in);
        serverId = in.readLong();
        orderId = in.readLong();
        ownerPid = in.readLong();
        customerId = in.readLong();
        title = in.readString();
        serialNumber = in.readString();
        createPid = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        remark = in.readString();
        modifyTime = in.readLong();
        modifyPid = in.readLong();
        status = in.readInt();
        // canView travels as an int, where any non-zero value means true.
        canView = in.readInt() != 0;
        jsonProperty = in.readString();
        jsonAttachment = in.readString();
    }

    /** Write order mirrors the Parcel constructor; the lists travel as their JSON columns. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(serverId);
        dest.writeLong(orderId);
        dest.writeLong(ownerPid);
        dest.writeLong(customerId);
        dest.writeString(title);
        dest.writeString(serialNumber);
        dest.writeLong(createPid);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(remark);
        dest.writeLong(modifyTime);
        dest.writeLong(modifyPid);
        dest.writeInt(status);
        dest.writeInt(canView ? 1 : 0);
        dest.writeString(jsonProperty);
        dest.writeString(jsonAttachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CrmContract> CREATOR = new Parcelable.Creator<CrmContract>() {
        @Override
        public CrmContract createFromParcel(Parcel in) {
            return new CrmContract(in);
        }

        @Override
        public CrmContract[] newArray(int size) {
            return new CrmContract[size];
        }
    };
}
