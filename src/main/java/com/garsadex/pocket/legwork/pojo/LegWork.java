/*
 * ORMLite entity for one field-work visit in t_legwork, covering both server records and local
 * drafts, which dataType tells apart. Sign-in data (lwtime, position) and sign-out data
 * (signOutTime, signOutPosition) sit side by side in one row. Positions, attachments and id lists
 * are stored as SERIALIZABLE blobs, so their classes must stay deserializable for existing rows to
 * load.
 */
package com.garsadex.pocket.legwork.pojo;

import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 外勤记录（含本地草稿）
 */
@DatabaseTable(tableName = "t_legwork")
public class LegWork extends BaseModel {

    /** 正式记录或草稿 */
    public enum WorkType {
        /**
         * dataType saves these by ordinal, so NORMAL is stored as 0 and DRAFT as 1. New constants
         * belong at the end.
         */
        NORMAL,
        DRAFT
    }

    @DatabaseField(columnName = "server_id", index = true)
    public long serverId;

    /** 关联客户的serverId */
    @DatabaseField(columnName = "f_customer_id")
    public long customerId;

    /** 签到时间 */
    @DatabaseField(columnName = "f_lwtime")
    public long lwtime;

    @DatabaseField(columnName = "f_data_type", dataType = DataType.ENUM_INTEGER)
    public WorkType dataType;

    /**
     * Also stored by ordinal (ENUM_INTEGER), so the order of the SendStatus constants is part of
     * the saved format.
     */
    @DatabaseField(columnName = "f_send_status", dataType = DataType.ENUM_INTEGER)
    public SendStatus sendStatus;

    /** 签到位置 */
    @DatabaseField(columnName = "b_position", dataType = DataType.SERIALIZABLE)
    public MapPosition position;

    /**
     * Stays 0 unless a sign-out time is set.
     */
    @DatabaseField(columnName = "signout_time")
    public long signOutTime;

    @DatabaseField(columnName = "signout_position", dataType = DataType.SERIALIZABLE)
    public MapPosition signOutPosition;

    /** 文本、图片、语音、位置等附件 */
    @DatabaseField(columnName = "b_attachments", dataType = DataType.SERIALIZABLE)
    public ArrayList<RichAttachment> attachments;

    /** 抄送人 */
    @DatabaseField(columnName = "b_ccs", dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> ccList;

    /** 查看过的人 */
    @DatabaseField(columnName = "json_look_ids", dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> lookIdList;

    /**
     * Kept as a plain int column that is updated separately from the reply list.
     */
    @DatabaseField(columnName = "reply_count")
    public int replyCount;

    /** 定位次数：0 签到，1 签到后还需签出 */
    @DatabaseField(columnName = "location_times")
    public int locationTimes;

    /** 随外勤发出的短信 */
    @DatabaseField(columnName = "sms_uid")
    public long smsUid;

    /** 关联日程的提醒时间 */
    @DatabaseField(columnName = "schedule_time")
    public Long scheduleTime;

    public LegWork() {
    }

    @Override
    public String toString() {
        return "LegWork{id=" + id + ", serverId=" + serverId + ", customerId=" + customerId
                + ", dataType=" + dataType + ", sendStatus=" + sendStatus + "}";
    }
}
