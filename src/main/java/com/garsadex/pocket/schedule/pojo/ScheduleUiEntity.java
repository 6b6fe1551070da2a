/*
 * Form-side model of a to-do that converts to and from the stored Schedule. toSchedule begins with
 * writeToModel, then copies fields and derives the rest. The subject text becomes a text
 * attachment, endTime is fixed one day after beginTime, remindTime follows beginTime, and weekday
 * lists are renumbered by repeat type. fromSchedule begins with readFromModel and copies back,
 * taking the text from the first text attachment that parses.
 */
package com.garsadex.pocket.schedule.pojo;

import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.BaseModelSnapshot;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.schedule.ScheduleDayUtils;

import java.util.ArrayList;
import java.util.List;

/**待办界面实体，和待办本身是区分开的*/
public class ScheduleUiEntity extends BaseModelSnapshot {

    /** 默认构造器 */
    public ScheduleUiEntity() {

    }


    /**
     * 对应Schedule同名属性
     */
    public long serverId;

    /**
     * 待办主题
     */
    @EntityField(index = 1)
    public String text;

    /**
     * 起始时间
     */
    @EntityField(index = 2)
    public long beginTime;

    /**
     * 重复类型
     */
    @EntityField(index = 3)
    public int repeatType;

    /**
     * 重复结束时间<br/>
     * 注意：若repeatType为一次性不重复，则转为待办时该值取待办的endTime。
     */
    @EntityField(index = 4)
    public long repeatEndTime;

    /**
     * 参与人
     */
    @EntityField(index = 5)
    public List<Long> participantIds;


    /**
     * 共享人
     */
    @EntityField(index = 6)
    public List<Long> sharerIds;

    /**
     * 提醒时间
     */
    public long remindTime;

    /**
     * 重复频率
     */
    @EntityField(index = 8)
    public int repeatFrequency;

    /**
     * 按周或按月重复时的重复日期
     */
    @EntityField(index = 9)
    public List<Integer> repeatWeekdays;

    /**
     * 记录和日程项相关的对象的id
     */
    @EntityField(index = 10)
    public ArrayList<Long> relateIds;

    /**
     * These fields have no EntityField index, and both conversions copy them one-for-one with the
     * same-named Schedule fields.
     */
    public int entryType;

    public long relateServerId;

    public long lastAwokeTime;

    public boolean valid;

    public long lastScheduleTime;

    public long nextScheduleTime;

    /**
     * 相关联的模块
     */
    public int relateModule;

    /**
     * 已读状态
     */
    public int readState;

    /**
     * 退出状态
     */
    public int quitStatus;

    /**
     * 转为待办对象
     */
    public Schedule toSchedule() {
        Schedule s = new Schedule();
        // Runs before the explicit copies, so they win for any field writeToModel also sets.
        writeToModel((BaseModel) s);

        s.serverId = serverId;
        s.relateModule = relateModule;
        s.attachments = new ArrayList<Attachment>();
        // A new one-entry list, so the schedule's attachments hold only the subject text.
        s.attachments.add(new Attachment(10001, "text", text, 0L, null));

        s.repeatType = repeatType;

        s.beginTime = beginTime;

        // One day later; for example, beginTime 1,000,000 gives endTime 87,400,000.
        s.endTime = s.beginTime + 24 * 60 * 60 * 1000;

        // 一次性不重复时，重复结束时间等于结束时间
        if (s.repeatType == 1) {
            s.repeatEndTime = s.endTime;
        } else {
            s.repeatEndTime = repeatEndTime;
        }

        s.participantIds = participantIds;

        s.sharerIds = sharerIds;

        // The entity's own remindTime is not carried over; the schedule's reminder time always
        // equals beginTime.
        s.remindTime = s.beginTime;

        s.repeatFrequency = repeatFrequency;

        // Only types 3 and 4 set a weekday list; for any other type s.repeatWeekdays stays null.
        if (s.repeatType == 3) {
            s.repeatWeekdays = ScheduleDayUtils.toSundayFirst(repeatWeekdays);
        } else if (s.repeatType == 4) {
            s.repeatWeekdays = ScheduleDayUtils.toDayOfMonth(repeatWeekdays);
        }

        // participantIds, sharerIds and relateIds are assigned by reference, so later changes to
        // these lists show on both objects.
        s.relateIds = relateIds;

        s.entryType = entryType;

        s.relateServerId = relateServerId;

        s.lastAwokeTime = lastAwokeTime;

        s.valid = valid;

        s.lastScheduleTime = lastScheduleTime;

        s.nextScheduleTime = nextScheduleTime;

        s.quitStatus = quitStatus;

        s.readState = readState;
        return s;
    }

    /**
     * 把一个待办（Schedule）转换到待办实体
     */
    public static ScheduleUiEntity fromSchedule(Schedule other) {
        if (null == other) {
            return null;
        }

        ScheduleUiEntity s = new ScheduleUiEntity();
        s.readFromModel(other);

        s.serverId = other.serverId;

        if (other.attachments != null) {
            Gson gson = new Gson();
            for (Attachment attachment : other.attachments) {
                if (attachment.attachType == Attachment.ATTACH_TYPE_TEXT && attachment.attachInfo != null && new String(attachment.attachInfo).equals("text")
                        && attachment.attachValue != null) {
                    try {
                        // The value is parsed as ImText JSON; the first attachment that parses
                        // supplies the text, and a failure is logged before the next one is tried.
                        s.text = gson.fromJson(new String(attachment.attachValue), ImJsonParser.ImText.class).getText();
                        break;
                    } catch (Exception e) {
                        AppLogger.error("UiEntity", Log.getStackTraceString(e));
                    }
                }
            }
        }

        s.beginTime = other.beginTime;

        s.repeatType = other.repeatType;

        s.repeatEndTime = other.repeatEndTime;

        s.participantIds = other.participantIds;

        s.sharerIds = other.sharerIds;

        s.remindTime = other.remindTime;

        s.repeatFrequency = other.repeatFrequency;

        if (other.repeatType == 3) {
            // Uses the same type split as toSchedule, with toMondayFirst and toZeroBasedDays;
            // other types leave the list null.
            s.repeatWeekdays = ScheduleDayUtils.toMondayFirst(other.repeatWeekdays);
        } else if (other.repeatType == 4) {
            s.repeatWeekdays = ScheduleDayUtils.toZeroBasedDays(other.repeatWeekdays);
        }

        if (other.relateIds != null) {
            // Copied because the field here is an ArrayList while Schedule holds a List, so unlike
            // participantIds it is not shared.
            s.relateIds = new ArrayList<Long>(other.relateIds);
        }

        s.relateModule = other.relateModule;

        s.entryType = other.entryType;

        s.relateServerId = other.relateServerId;

        s.lastAwokeTime = other.lastAwokeTime;

        s.valid = other.valid;

        s.lastScheduleTime = other.lastScheduleTime;

        s.nextScheduleTime = other.nextScheduleTime;

        s.quitStatus = other.quitStatus;

        s.readState = other.readState;

        return s;
    }
}
