/*
 * ORMLite-mapped cache row for one work report in table t_wrk_report, which can also travel as a
 * Parcelable. The list fields attachments, lookIds and formDataList are not columns. Their stored
 * forms are jsonAttachments, jsonLookIds and bFormData, and this class does no conversion between
 * the two forms. The Parcel carries only part of the fields. dataType, errCode, the new* counters,
 * bFormData, attachments, sortKey and the recved flags are not written, so they arrive at their
 * defaults after a round trip. Adding a field to the Parcel means editing writeToParcel and the
 * Parcel constructor in the same position.
 */
package com.garsadex.pocket.workreport.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.SendStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作报告 缓存表结构对象
 */
@DatabaseTable(tableName = "t_wrk_report")
public class WrkReport extends BaseModel implements Parcelable {
    /**
     * 服务器的主键
     */
    @DatabaseField(columnName = "server_id")
    public long serverId;

    /**
     * 内容
     */
    @DatabaseField(columnName = "f_report_content", dataType = DataType.STRING)
    public String content;

    /**
     * 附件
     */
    @DatabaseField(columnName = "b_attachments", dataType = DataType.STRING)
    public String jsonAttachments;

    /**
     * 附件List
     */
    public List<Attachment> attachments;

    /**
     * 报告类型
     */
    @DatabaseField(columnName = "f_report_type", dataType = DataType.ENUM_STRING)
    public ReportType reportType;

    /**
     * 报告日期
     */
    @DatabaseField(columnName = "f_report_time")
    public long reportDate;

    /**
     * 所属部门
     */
    @DatabaseField(columnName = "f_depart_id")
    public long departId;

    /**
     * 发送状态 {@link SendStatus}
     */
    @DatabaseField(columnName = "f_send_status", dataType = DataType.ENUM_STRING)
    public SendStatus sendStatus;

    /**
     * 列表的增加一列供排序使用的列
     */
    public long sortKey = 0;


    /**
     * The value is either NORMAL or DRAFT, stored by name. Rows inserted without a value get
     * NORMAL from the column default. It is not written to the Parcel.
     */
    @DatabaseField(columnName = "f_data_type", dataType = DataType.ENUM_STRING, defaultValue = "NORMAL")
    public ReportDataType dataType;

    /**
     * 获得评论数
     */
    @DatabaseField(columnName = "f_comment_num")
    public int commentNum;
    
    /**
     * 拜访客户数
     */
    @DatabaseField(columnName = "f_customer_num")
    public int visitCustomerNum;

    /**
     * {@link WrkReport#lookIds} 的json序列化形式，供数据库缓存使用
     */
    @DatabaseField(columnName = "f_json_look_ids")
    public String jsonLookIds;


    /**
     * errCode is stored and shown by toString but is not parcelled.
     */
    @DatabaseField(columnName = "f_err_code")
    public long errCode;

    /**
     * 新外勤数
     */
    @DatabaseField(columnName = "new_legwork_count")
    public long newLegworkCount;

    /**
     * 新跟进客户
     */
    @DatabaseField(columnName = "new_customer_count")
    public long newCustomerCount;
    /**
     * 新客户商谈进展
     */
    @DatabaseField(columnName = "new_customer_talk_count")
    public long newCustomerTalkCount;

    /**
     * 新销售机会
     */
    @DatabaseField(columnName = "new_sale_opp_count")
    public long newSalesOppCount;


    /**
     * 新销售机会商谈进展
     */
    @DatabaseField(columnName = "new_sales_opp_talk_count")
    public long newSalesOppTalkCount;
    /**
     * 今日新订单
     */
    @DatabaseField(columnName = "new_order_count")
    public long newOrderCount;

    /**
     * 今日新拜访公司
     */
    @DatabaseField(columnName = "new_bp_count")
    public long newBpcount;
    /**
     * 设定可见区域的id
     */

    public List<Long> lookIds = new ArrayList<Long>();

    /**
     * 上报数据的表单
     */

    public List<FormData> formDataList = new ArrayList<FormData>();

    /**
     * formDataList 序列化后存入数据库的内容
     */
    @DatabaseField(columnName = "f_form_data", dataType = DataType.BYTE_ARRAY)
    public byte[] bFormData;

    /**
     * 未回复，全部已回复，特定已回复
     */
    @DatabaseField(columnName = "f_recved_type_unreplied")
    public boolean recvedTypeUnreplied;

    /**
     * None of these three flags, nor showInRecved, is written to the Parcel.
     */
    @DatabaseField(columnName = "f_recved_type_all")
    public boolean recvedTypeAll;

    @DatabaseField(columnName = "f_recved_type_replied")
    public boolean recvedTypeReplied;

    @DatabaseField(columnName = "f_show_in_recved")
    public boolean showInRecved;
    
    /**
     * ORMLite builds rows reflectively through this no-argument constructor.
     */
    public WrkReport() {

    }

    /**
     * 报告形式类型 日报 周报 月报
     */
    public static enum ReportType {
        /**
         * The constants are stored by name (ENUM_STRING) and rebuilt with valueOf. Renaming one
         * makes cached rows and parcels that carry the old name unreadable.
         */
        DAILY, WEEKLY, MONTHLY;
    }


    /**
     * Also stored by name, with the same renaming rule as ReportType.
     */
    public static enum ReportDataType {
        NORMAL, DRAFT;
    }

    public WrkReport(Parcel source) {
        // The base model state comes first. Every read below must keep the exact order of
        // writeToParcel.
        super(source);
        this.serverId = source.readLong();
        this.content = source.readString();
        this.jsonAttachments = source.readString();
        // A null enum travels as the empty string and stays null here. A name that is not a
        // constant makes valueOf throw.
        String types = source.readString();
        if (!TextUtils.isEmpty(types)) {
            this.reportType = ReportType.valueOf(types);
        }
        this.reportDate = source.readLong();
        this.departId = source.readLong();
        types = source.readString();
        if (!TextUtils.isEmpty(types)) {
            this.sendStatus = SendStatus.valueOf(types);
        }
        this.commentNum = source.readInt();
        this.visitCustomerNum =  source.readInt();
        // lookIds and formDataList are pre-initialized, so readList appends into them. FormData's
        // class loader is needed to rebuild its Parcelable entries.
        source.readList(lookIds, Long.class.getClassLoader());
        jsonLookIds = source.readString();
        source.readList(formDataList,FormData.class.getClassLoader());
    }

    public static final Parcelable.Creator<WrkReport> CREATOR = new Creator<WrkReport>() {

        @Override
        public WrkReport createFromParcel(Parcel source) {
            return new WrkReport(source);
        }

        @Override
        public WrkReport[] newArray(int size) {
            return new WrkReport[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, or every later field is
        // misread.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.serverId);
        dest.writeString(this.content);
        dest.writeString(this.jsonAttachments);
        // A null enum becomes the empty string, which the reader turns back into null.
        dest.writeString(this.reportType == null ? "" : this.reportType.name());
        dest.writeLong(this.reportDate);
        dest.writeLong(this.departId);
        dest.writeString(this.sendStatus == null ? "" : this.sendStatus.name());
        dest.writeInt(this.commentNum);
        dest.writeInt(this.visitCustomerNum);
        dest.writeList(this.lookIds);
        dest.writeString(this.jsonLookIds);
        dest.writeList(this.formDataList);
    }

    @Override
    public String toString() {
        // The attachments list is labelled attachmentList in this output.
        return "WrkReport{" +
                "serverId=" + serverId +
                ", content='" + content + '\'' +
                ", jsonAttachments='" + jsonAttachments + '\'' +
                ", attachmentList=" + attachments +
                ", reportType=" + reportType +
                ", reportDate=" + reportDate +
                ", departId=" + departId +
                ", sendStatus=" + sendStatus +
                ", dataType=" + dataType +
                ", commentNum=" + commentNum +
                ", visitCustomerNum=" + visitCustomerNum +
                ", errCode=" + errCode +
                ", lookIds=" + lookIds +
                ", jsonLookIds='" + jsonLookIds + '\'' +
                ", formDataList=" + formDataList +
                '}';
    }
}
