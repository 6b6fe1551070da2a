/*
 * ORMLite entity for the t_schedule table. Fields marked with DatabaseField map to the named
 * columns, while the List fields, ownerId, remindId, attachmentVo and attachments exist only in
 * memory. Some lists sit beside string columns (relateIds and relateIdsStr, repeatWeekdays and
 * repeatingDaysStr, remindGids and remindGidsStr), and nothing in this class converts between
 * them. Equality and hashing use the server ID alone.
 */
package com.garsadex.pocket.schedule.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentVO;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.util.List;

/**
 * 日程模型对象
 */
@DatabaseTable(tableName = "t_schedule")
public class Schedule extends BaseModel {

    //附件
    @DatabaseField(columnName = "json_attachments")
    public String jsonAttachments;

    //服务器ID
    @DatabaseField(columnName = "server_id")
    public long serverId;

    @DatabaseField(columnName = "relate_module")
    public int relateModule;

    /**
     * ScheduleUiEntity.toSchedule sets endTime to beginTime plus 86,400,000, that is 24 hours in
     * milliseconds.
     */
    @DatabaseField(columnName = "begin_time")
    public long beginTime;

    @DatabaseField(columnName = "end_time")
    public long endTime;

    @DatabaseField(columnName = "remind_time")
    public long remindTime;

    public List<Long> participantIds;

    public List<Long> sharerIds;
    /** groups reminded of the schedule (stored in remindGidsStr) */
    public List<Long> remindGids;

    //重复类型
    @DatabaseField(columnName = "repeat_type")
    public int repeatType;

    /**
     * The field name differs from its column, repeated_days, so column-based queries must use the
     * column name.
     */
    @DatabaseField(columnName = "repeated_days")
    public String repeatingDaysStr;

    public List<Integer> repeatWeekdays;

    @DatabaseField(columnName = "remind_gids")
    public String remindGidsStr;

    @DatabaseField(columnName = "remind_pids")
    public String remindPidsStr;

    @DatabaseField(columnName = "repeat_frequency")
    public int repeatFrequency;

    /**
     * Stored in the has_read column as an int.
     */
    @DatabaseField(columnName = "has_read")
    public int readState;

    @DatabaseField(columnName = "repeat_end_time")
    public long repeatEndTime;

    @DatabaseField(columnName = "valid")
    public boolean valid;

    @DatabaseField(columnName = "last_schedule_time")
    public long lastScheduleTime;

    @DatabaseField(columnName = "last_awoke_time")
    public long lastAwokeTime;

    @DatabaseField(columnName = "next_schedule_time")
    public long nextScheduleTime;

    //记录和日程项相关的对象的id
    @DatabaseField(columnName = "relate_ids")
    public String relateIdsStr;

    public List<Long> relateIds;

    @DatabaseField(columnName = "entry_type")
    public int entryType;

    @DatabaseField(columnName = "relate_server_id")
    public long relateServerId;

    @DatabaseField(columnName = "quit_status")
    public int quitStatus;

    public Long ownerId;

    public Long remindId;

    public AttachmentVO attachmentVo;

    public List<Attachment> attachments;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Schedule)) return false;

        Schedule schedule = (Schedule) o;
        // Only serverId is compared, so schedules that differ in every other field are still
        // equal, and all schedules whose serverId is 0 equal each other.
        if (serverId != schedule.serverId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same folding of the high 32 bits into the low bits as Long.hashCode, so equal serverIds
        // give equal hashes.
        return (int) (serverId ^ (serverId >>> 32));
    }

}
