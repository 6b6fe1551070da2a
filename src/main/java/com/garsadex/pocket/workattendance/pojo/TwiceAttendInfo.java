/*
 * Stores a twice-attendance rule in the ORMLite table t_twice_info, where only annotated fields
 * become columns: id lists live in byte-array columns and structured lists in JSON string columns,
 * while the matching List fields exist only in memory. The nested BaseInfo, DayInfo and
 * DefineDayInfo describe time slots, repeats by day number and per-date entries, and serve as the
 * Gson schema of those JSON columns. copy builds a new instance by rebuilding the id lists and
 * re-parsing the JSON columns with Gson, so the copy's structured lists follow the JSON strings,
 * not the source's lists.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.vo.WifiInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "t_twice_info")
// 二次考勤基础信息
public class TwiceAttendInfo extends BaseModel {
    public List<Long> gids;
    public List<Long> lookUpPids;
    public List<Long> excludePids;
    public List<Long> excludeDays;
    public List<BaseInfo> baseInfoList;
    public List<DayInfo> repeatInfoList;
    public List<DefineDayInfo> defineDayInfoList;
    public List<WifiInfo> wifiInfoList;
    /**
     * Not parsed from moreSetJson anywhere in this class; copy shares this reference with the
     * source.
     */
    public WaConfig ruleInfo;
    /** 指定日期 (自定义日的日期), 读出规则时由 defineDayInfoList 得出 */
    public List<Long> specialDates;
    /** 考勤助理、抄送人、抄送部门 (同步时用来预取通讯录) */
    public List<Long> assistantIds;
    public List<Long> ccUserIds;
    public List<Long> ccGroupIds;
    public List<WaPosition> positions;//位置列表

    @DatabaseField(columnName = "server_id")
    public long serverId;
    @DatabaseField(columnName = "longitude", dataType = DataType.DOUBLE)
    public double longitude;
    @DatabaseField(columnName = "latitude", dataType = DataType.DOUBLE)
    public double latitude;
    @DatabaseField(columnName = "errvalue", dataType = DataType.DOUBLE)
    public double errValue;
    @DatabaseField(columnName = "address", dataType = DataType.STRING)
    public String address;
    @DatabaseField(columnName = "is_valid", dataType = DataType.BOOLEAN)
    public boolean isValid;
    /**
     * Byte-array columns hold the id lists in serialized form; copy shares these arrays rather
     * than cloning them, so writing into one array's bytes changes both instances.
     */
    @DatabaseField(columnName = "exclude_pids", dataType = DataType.BYTE_ARRAY)
    public byte[] excludePidBlob;
    @DatabaseField(columnName = "gids", dataType = DataType.BYTE_ARRAY)
    public byte[] gidBlob;
    @DatabaseField(columnName = "look_up_pids", dataType = DataType.BYTE_ARRAY)
    public byte[] lookUpBlob;
    /**
     * Gson JSON of the BaseInfo list; copy re-parses it into a List of BaseInfo.
     */
    @DatabaseField(columnName = "base_info_json", dataType = DataType.STRING)
    public String baseInfoJson;
    @DatabaseField(columnName = "loc_type", dataType = DataType.INTEGER)
    public int locType;
    @DatabaseField(columnName = "repeat_info_json", dataType = DataType.STRING)
    public String repeatInfoJson;
    @DatabaseField(columnName = "define_info_json", dataType = DataType.STRING)
    public String defineInfoJson;
    /**
     * Gson JSON of a WifiInfo list, the source copy parses for wifiInfoList.
     */
    @DatabaseField(columnName = "wifi_json", dataType = DataType.STRING)
    public String jsonWifiData;
    @DatabaseField(columnName = "exclude_days", dataType = DataType.BYTE_ARRAY)
    public byte[] excludeDayBlob;//排除时间固定日期列表

    @DatabaseField(columnName = "moreset_json", dataType = DataType.STRING)
    public String moreSetJson;//更多设置

    @DatabaseField(columnName = "position_list_json", dataType = DataType.STRING)
    public String waPositionListJson;//位置列表

    // base信息
    public static class BaseInfo {
        public long bT;// 开班时间
        public long lT;// 迟到时间
        public long eT;// 下班时间
        public int index;
        public AttendStatus adStatus;//出勤状态
        public AttendType adType;//打卡类型

        /**
         * Copies every field; valueOf(name()) returns the same enum constant, since enum constants
         * are singletons, and a null status or type stays null.
         */
        @Override
        protected BaseInfo clone() {
            BaseInfo baseInfo = new BaseInfo();
            baseInfo.bT = bT;
            baseInfo.lT = lT;
            baseInfo.eT = eT;
            baseInfo.index = index;
            baseInfo.adStatus = adStatus == null ? null : AttendStatus.valueOf(adStatus.name());
            baseInfo.adType = adType == null ? null : AttendType.valueOf(adType.name());
            return baseInfo;
        }
    }

    // 重复信息
    public static class DayInfo {
        public int day;
        public List<BaseInfo> baseInfoList;

        /**
         * Deep copy: the list is rebuilt from clones of each slot and null elements are dropped,
         * so [a, null, b] copies to two slots; a null list stays null.
         */
        @Override
        protected DayInfo clone() {
            DayInfo dayInfo = new DayInfo();
            dayInfo.day = day;
            if (baseInfoList != null) {
                dayInfo.baseInfoList = new ArrayList<BaseInfo>();
                for (BaseInfo info : baseInfoList) {
                    if(info != null) {
                        dayInfo.baseInfoList.add(info.clone());
                    }
                }
            } else {
                dayInfo.baseInfoList = null;
            }
            return dayInfo;
        }
    }

    // 自定义信息
    public static class DefineDayInfo {
        public long date;
        public List<BaseInfo> baseInfoList;

        /**
         * Same deep copy as DayInfo.clone, keeping date and dropping null slots.
         */
        @Override
        protected DefineDayInfo clone() {
            DefineDayInfo dayInfo = new DefineDayInfo();
            dayInfo.date = date;
            if (baseInfoList != null) {
                dayInfo.baseInfoList = new ArrayList<BaseInfo>();
                for (BaseInfo info : baseInfoList) {
                    if(info != null) {
                        dayInfo.baseInfoList.add(info.clone());
                    }
                }
            } else {
                dayInfo.baseInfoList = null;
            }
            return dayInfo;
        }
    }

    // 出勤状态
    public enum AttendStatus {
        /**
         * Gson writes and reads these by constant name inside the JSON columns, so renaming a
         * constant stops stored JSON from mapping back.
         */
        ENABLE,//启用
        DISABLE//不启用
    }

    /**
     * Delegates to copy() without calling super.clone, so it doesn't depend on Cloneable and never
     * actually throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies scalars and the BaseModel fields createdBy and version, rebuilds the Long lists, and
     * builds baseInfoList, repeatInfoList, defineDayInfoList and wifiInfoList only from their JSON
     * strings; when a JSON string is null the matching list stays null even if the source list is
     * set. specialDates, assistantIds, ccUserIds and ccGroupIds are left unset in the copy.
     */
    public TwiceAttendInfo copy() {
        TwiceAttendInfo other = new TwiceAttendInfo();

        other.createdBy = this.createdBy;
        other.version = this.version;

        other.serverId = this.serverId;
        other.longitude = this.longitude;
        other.latitude = this.latitude;
        other.errValue = this.errValue;
        other.address = this.address == null?null:new String(this.address);
        other.isValid = this.isValid;
        other.excludePidBlob = this.excludePidBlob;

        // copyLongList turns a null source into an empty list, so the copy's Long lists are never
        // null here even when the source's are.
        other.excludePids = copyLongList(excludePids);
        other.gids = copyLongList(gids);
        other.gidBlob = this.gidBlob;
        other.lookUpPids = copyLongList(lookUpPids);
        other.lookUpBlob = this.lookUpBlob;
        other.baseInfoJson = this.baseInfoJson==null?null:new String(this.baseInfoJson);
        other.locType = this.locType;

        // Parsing the copied JSON yields fresh BaseInfo objects, so editing them leaves the source
        // untouched; edits made to the source's list but not yet written to baseInfoJson are not
        // carried over.
        if(other.baseInfoJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<BaseInfo>>() {}.getType();
            other.baseInfoList = gson.fromJson(other.baseInfoJson, type);
        }
        other.repeatInfoJson = this.repeatInfoJson == null?null:new String(this.repeatInfoJson);
        if(other.repeatInfoJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DayInfo>>() {}.getType();
            other.repeatInfoList = gson.fromJson(other.repeatInfoJson, type);
        }
        other.defineInfoJson = this.defineInfoJson == null?null:new String(this.defineInfoJson);

        if(other.defineInfoJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DefineDayInfo>>() {}.getType();
            other.defineDayInfoList = gson.fromJson(other.defineInfoJson, type);
        }

        // wifiInfoList is re-parsed from the copied JSON; ruleInfo is shared with the source and
        // the positions list is rebuilt around the same elements.
        other.jsonWifiData = this.jsonWifiData;
        // moreSetJson and waPositionListJson are copied as strings only; ruleInfo and positions
        // are not re-parsed from them.
        other.moreSetJson = this.moreSetJson;
        other.waPositionListJson = this.waPositionListJson;
        other.ruleInfo = this.ruleInfo;
        other.positions = this.positions == null ? null : new ArrayList<WaPosition>(this.positions);
        if(other.jsonWifiData != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<WifiInfo>>() {}.getType();
            other.wifiInfoList = gson.fromJson(other.jsonWifiData, type);
        }

        // excludeDays gets a fresh list while excludeDayBlob keeps the shared array, as with the
        // other id lists.
        other.excludeDays = copyLongList(this.excludeDays);
        other.excludeDayBlob = this.excludeDayBlob;

        return other;
    }

    /**
     * Always returns a new mutable list: empty for null or empty input, otherwise one entry per
     * element in order. Elements must be non-null, because new Long(l) unboxes each one; [3, 5]
     * copies to a separate [3, 5].
     */
    public List<Long> copyLongList(List<Long> ls){
        List<Long> other = new ArrayList<>();
        if(ls==null || ls.size()==0)
            return other;

        for(Long l : ls){
            other.add(new Long(l));
        }
        return other;
    }

    /**
     * Prints blobs as element lists through Arrays.toString; nested list elements print as default
     * object identities since BaseInfo and the day classes define no toString, and wifi,
     * positions, locType, ruleInfo and the more-settings JSON are left out.
     */
    @Override
    public String toString() {
        return "TwiceAttendInfo{" +
                "serverId=" + serverId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", errValue=" + errValue +
                ", address='" + address + '\'' +
                ", isValid=" + isValid +
                ", excludePidBlob=" + Arrays.toString(excludePidBlob) +
                ", excludePids=" + excludePids +
                ", gidBlob=" + Arrays.toString(gidBlob) +
                ", gids=" + gids +
                ", lookUpBlob=" + Arrays.toString(lookUpBlob) +
                ", lookUpPids=" + lookUpPids +
                ", baseInfoJson='" + baseInfoJson + '\'' +
                ", baseInfoList=" + baseInfoList +
                ", repeatInfoJson='" + repeatInfoJson + '\'' +
                ", repeatInfoList=" + repeatInfoList +
                ", defineInfoJson='" + defineInfoJson + '\'' +
                ", defineDayInfoList=" + defineDayInfoList +
                ", excludeDayBlob=" + Arrays.toString(excludeDayBlob) +
                ", excludeDays=" + excludeDays +
                '}';
    }

}
