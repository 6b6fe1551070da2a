/*
 * Payment-receipt record (回款) that lives in an ORMLite table, travels between Android components
 * as a Parcelable, and converts to and from PB_ReceivedPayments. The Parcel constructor and
 * writeToParcel must handle fields in the same order, each after the BaseModel part. toProto
 * builds the full outgoing message. toBriefProto carries only identity, version, create time and
 * money. fromProto builds a new instance from a received message. payWay has no column and is not
 * parceled, so only the copy held in memory carries it.
 */
package com.garsadex.pocket.crm_backpay.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;

/**
 * 订单回款
 */
@DatabaseTable(tableName = "t_crm_bp")
public class CrmBp extends BaseModel {

    /** 回款状态*/
    @DatabaseField(columnName = "bp_status")
    public int bpStatus;

    /**
     * 回款ID
     */
    @DatabaseField(columnName = "server_id")
    public long serverId;
    /** 订单id */
    @DatabaseField(columnName = "order_id")
    public long orderId;
    /** 金额 */
    @DatabaseField(columnName = "money")
    public long money;
    /** 币种*/
    @DatabaseField(columnName = "unit")
    public long unit;
    /** 回款时间*/
    @DatabaseField(columnName = "bp_time")
    public long bpTime;
    /** 负责人*/
    @DatabaseField(columnName = "owner_pid")
    public long ownerPid;
    /** 可查看*/
    @DatabaseField(columnName = "can_view")
    public boolean canView;
    /** 备注*/
    @DatabaseField(columnName = "remark")
    public String remark;
    /** 回款方式*/
    @DatabaseField(columnName = "json_pay_way")
    public String jsonPayWay;
    /** 客户id*/
    @DatabaseField(columnName = "customer_id")
    public long customerId;
    /** 取消退款原因*/
    @DatabaseField(columnName = "cancel_reason")
    public int cancelReason;
    /** 回款确认时间*/
    @DatabaseField(columnName = "confirm_time")
    public long confirmTime;
    /** 工作流id*/
    @DatabaseField(columnName = "workflow_id")
    public long workflowId;
    /** 回款分类，1 为退款*/
    @DatabaseField(columnName = "bp_model")
    public int bpModel;
    /** 回款方式*/
    public CrmBpPayWay payWay;
    /** 退款原因*/
    @DatabaseField(columnName = "refund_reason")
    public String refundReason;

    public CrmBp() {
        // ORM 需要无参构造
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(in) consumes the
     * BaseModel part; adding, removing or reordering a field on one side without the other shifts
     * every later read. canView comes back from an int, where any non-zero value means true.
     */
    protected CrmBp(Parcel in) {
        super(in);
        serverId = in.readLong();
        orderId = in.readLong();
        money = in.readLong();
        unit = in.readLong();
        bpTime = in.readLong();
        ownerPid = in.readLong();
        canView = in.readInt() != 0;
        remark = in.readString();
        bpStatus = in.readInt();
        jsonPayWay = in.readString();
        customerId = in.readLong();
        cancelReason = in.readInt();
        confirmTime = in.readLong();
        workflowId = in.readLong();
        bpModel = in.readInt();
        refundReason = in.readString();
    }

    /**
     * Creator that Android uses to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<CrmBp> CREATOR = new Parcelable.Creator<CrmBp>() {
        @Override
        public CrmBp createFromParcel(Parcel in) {
            return new CrmBp(in);
        }

        @Override
        public CrmBp[] newArray(int size) {
            return new CrmBp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the BaseModel part first and then the fields in the order the Parcel constructor
     * reads them. payWay is not written, so a parceled copy arrives with payWay null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(serverId);
        dest.writeLong(orderId);
        dest.writeLong(money);
        dest.writeLong(unit);
        dest.writeLong(bpTime);
        dest.writeLong(ownerPid);
        dest.writeInt(canView ? 1 : 0);
        dest.writeString(remark);
        dest.writeInt(bpStatus);
        dest.writeString(jsonPayWay);
        dest.writeLong(customerId);
        dest.writeInt(cancelReason);
        dest.writeLong(confirmTime);
        dest.writeLong(workflowId);
        dest.writeInt(bpModel);
        dest.writeString(refundReason);
    }

    /**
     * 转换pb格式
     */
    public PB_ReceivedPayments toProto() {
        // Id-like fields (serverId, orderId, ownerPid, customerId) are set only when positive, so
        // 0 leaves the message field unset; for example, serverId 0 sends no id. unit,
        // confirmTime, workflowId, cancelReason and canView are not sent.
        PB_ReceivedPayments pb = new PB_ReceivedPayments();
        if (serverId > 0) {
            pb.id = serverId;
        }
        // version from BaseModel is an int, widened here to the long the message expects.
        pb.version = (long)version;

        if (orderId > 0) {
            pb.order_id = orderId;
        }

        pb.money = money;
        pb.rp_time = bpTime;

        if (ownerPid > 0) {
            pb.owner_pid = ownerPid;
        }
        pb.remark = remark;
        // bpStatus and bpModel are always sent, even when 0, unlike the id fields above.
        pb.status = bpStatus;
        if (payWay != null) {
            pb.pay_way = payWay.toProto();
        }
        if (customerId > 0) {
            pb.customer_id = customerId;
        }

        pb.refunds = bpModel;
        if (bpModel == 1) {//只有退款才有退款原因
            pb.refund_reason = refundReason;
        }

        return pb;
    }

    /**
     * Minimal form carrying id, version, create time and money. CrmBpLineReq sends it as the
     * paging cursor and as the list of locally held items. createdTime is sent only when positive.
     */
    public PB_ReceivedPayments toBriefProto() {
        PB_ReceivedPayments pb = new PB_ReceivedPayments();
        if (serverId > 0) {
            pb.id = serverId;
        }
        pb.version = (long)version;
        if (createdTime > 0) {
            pb.create_time = createdTime;
        }
        pb.money = money;

        return pb;
    }

    /**
     * Copies each boxed message field only when it is non-null, so absent fields keep the
     * constructor defaults (0, false or null). remark is copied directly and may be null.
     */
    public static CrmBp fromProto(PB_ReceivedPayments pb) {
        CrmBp bp = new CrmBp();

        if (pb.id != null) {
            bp.serverId = pb.id.longValue();
        }
        if (pb.version != null) {
            // The long version is narrowed with intValue, so a value outside the int range wraps.
            bp.version = pb.version.intValue();
        }
        if (pb.create_time != null) {
            bp.createdTime = pb.create_time.longValue();
        }

        if (pb.order_id != null) {
            bp.orderId = pb.order_id.longValue();
        }

        if (pb.money != null) {
            bp.money = pb.money.longValue();
        }

        if (pb.unit != null) {
            bp.unit = pb.unit.longValue();
        }

        if (pb.rp_time != null) {
            bp.bpTime = pb.rp_time.longValue();
        }

        if (pb.owner_pid != null) {
            bp.ownerPid = pb.owner_pid.longValue();
        }
        bp.remark = pb.remark;
        if (pb.status != null) {
            bp.bpStatus = pb.status.intValue();
        }

        if (pb.pay_way != null) {
            bp.payWay = CrmBpPayWay.fromProto(pb.pay_way);
        }

        if (pb.customer_id != null) {
            bp.customerId = pb.customer_id.longValue();
        }

        // The message field confirm_reason is stored in cancelReason.
        if (pb.confirm_reason != null) {
            bp.cancelReason = pb.confirm_reason.intValue();
        }
        if (pb.rp_confirm_time != null) {
            bp.confirmTime = pb.rp_confirm_time;
        }
        if (pb.create_pid != null) {
            // Creator and modifier person ids arrive as numbers and are kept as their decimal
            // strings in BaseModel's createdBy and updatedBy.
            bp.createdBy = String.valueOf(pb.create_pid);
        }
        if (pb.flow_id != null) {
            bp.workflowId = pb.flow_id;
        }
        if (pb.modify_pid != null) {
            bp.updatedBy = String.valueOf(pb.modify_pid);
        }
        // refunds becomes bpModel, so a message with refunds 1 yields a record whose refund reason
        // toProto will send back.
        if (pb.refunds != null) {
            bp.bpModel = pb.refunds;
        }
        if (pb.refund_reason != null) {
            bp.refundReason = pb.refund_reason;
        }

        return bp;
    }

    @Override
    public String toString() {
        return "CrmBp{" +
            "bpStatus=" + bpStatus +
            ", serverId=" + serverId +
            ", orderId=" + orderId +
            ", money=" + money +
            ", unit=" + unit +
            ", bpTime=" + bpTime +
            ", ownerPid=" + ownerPid +
            ", canView=" + canView +
            ", remark='" + remark + '\'' +
            ", jsonPayWay='" + jsonPayWay + '\'' +
            ", customerId=" + customerId +
            ", cancelReason=" + cancelReason +
            ", confirmTime=" + confirmTime +
            ", workflowId=" + workflowId +
            ", bpModel=" + bpModel +
            ", payWay=" + payWay +
            "} " + super.toString();
    }
}
