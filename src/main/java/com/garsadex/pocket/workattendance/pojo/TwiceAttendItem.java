/*
 * Stores one dated twice-attendance record in the ORMLite table t_twice_item: location, flags and
 * JSON string columns are persisted, while the List fields and signOut live only in memory.
 * AttendData describes one scheduled slot and AttendResult one sign outcome; both sort by index
 * and then by AttendType ordinal, highest first. overTime is stored as its enum constant name.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.vo.WifiInfo;

import java.util.List;

@DatabaseTable(tableName = "t_twice_item")
// 二次考勤数据
public class TwiceAttendItem extends BaseModel {
    @DatabaseField(columnName = "server_id")
    public long serverId;
    /**
     * The column is named data, not date; queries and stored rows use that column name.
     */
    @DatabaseField(columnName = "data", dataType = DataType.LONG)
    public long date;

    @DatabaseField(columnName = "longitude", dataType = DataType.DOUBLE)
    public double longitude;
    @DatabaseField(columnName = "latitude", dataType = DataType.DOUBLE)
    public double latitude;
    @DatabaseField(columnName = "errvalue", dataType = DataType.DOUBLE)
    public double errValue;

    @DatabaseField(columnName = "address", dataType = DataType.STRING)
    public String address;

    // 是否是自动签到
    @DatabaseField(columnName = "is_auto", dataType = DataType.BOOLEAN)
    public boolean isAuto;

    // 单次结果信息
    @DatabaseField(columnName = "json", dataType = DataType.STRING)
    public String jsonData;
    public List<AttendData> dataList;
    // 单次考勤规则扩展信息 (dataList 的 JSON)
    @DatabaseField(columnName = "extra_json", dataType = DataType.STRING)
    public String jsonExtraData;
    // 多地点考勤的其它地点
    public List<WaPosition> moreAddressList;
    // 当天最后一次下班打卡 (没有时为 null), 读出记录时由 attendResults 得出
    public AttendResult signOut;
    @DatabaseField(columnName = "position_list_json", dataType = DataType.STRING)
    public String stdPositionListJson;
    public List<WaPosition> positionList;
    public List<WifiInfo> wifiList;
    @DatabaseField(columnName = "wifi_json", dataType = DataType.STRING)
    public String jsonWifiData;

    // 单次考勤结果
    @DatabaseField(columnName = "result", dataType = DataType.STRING)
    public String jsonResult;
    public List<AttendResult> attendResults;
    // 签到结果扩展信息
    @DatabaseField(columnName = "extra_result", dataType = DataType.STRING)
    public String jsonExtraResult;
    public List<AttendResult> signResults;

    // 是否是在班次固定工作时间外打的卡
    @DatabaseField(columnName = "over_time", dataType = DataType.ENUM_STRING)
    public AttendOverTime overTime = AttendOverTime.WORK_UN_OVER_TIME;

    public List<AttendData> attendDataList;

    /**
     * AttendResult carries these inside its JSON, and Gson maps enums by constant name, so the
     * names are part of the stored format.
     */
    public enum AttendResultStatue {
        WA_NOT_START,WA_CAN_SIGN,WA_SIGN_SUCCESS,WA_SIGN_EXCEPTION,WA_INVALID,WA_AUTO_SIGN_EXCEPTION_NO_REASON;
    }
    // 单次考勤规则
    public static class AttendData implements Comparable<AttendData>{
        //开班时间
        public long beginTime;
        // 迟到时间
        public long lateTime;
        //下班时间
        public long endTime;
        public int index;
        public AttendType twiceType;//上下班类型
        //开启状态
        public boolean isEnable;

        // 按index、上下班类型降序
        @Override
        public int compareTo(AttendData another) {

            // A null argument gives 1; equal indexes fall through to twiceType, which must be
            // non-null or ordinal() throws NullPointerException. Example: slots (1,E_WORK),
            // (0,B_WORK), (1,B_WORK) sort to (1,E_WORK), (1,B_WORK), (0,B_WORK).
            int ret = -1;

            if ((this == null && another != null)) {

                ret = -1;
            } else if ((this != null && another == null) ){
                ret = 1;
            } else if ((this == null && another == null) ) {
                ret = 0;
            } else {

                if (this.index > another.index)
                {
                    ret = -1;
                }else if (this.index < another.index)
                {
                    ret = 1;
                }else {
                    if  (this.twiceType.ordinal() > another.twiceType.ordinal())
                    {
                        ret = -1;
                    }else if (this.twiceType.ordinal() < another.twiceType.ordinal())
                    {
                        ret = 1;
                    }else {
                        ret = 0;
                    }
                }

            }

            return ret;

        }
    }
    // 签到结果
    public static class AttendResult implements Comparable<AttendResult>{
        /**
         * Gson keys equal the field names; renaming a field alone keeps stored JSON readable,
         * while changing a key breaks it.
         */
        @SerializedName("orderId")
        public long orderId;

        @SerializedName("index")
        public int index;
        @SerializedName("twiceType")
        public AttendType twiceType;//上下班类型
        @SerializedName("status")
        public AttendResultStatue status;
        @SerializedName("signTime")
        public long signTime;
        @SerializedName("boundType")
        public int boundType = -1;//-1:无绑定类型结果

        // 按index、上下班类型降序
        @Override
        public int compareTo(AttendResult another) {

            // Same ordering as AttendData.compareTo, so results and slots with equal index and
            // twiceType line up; for indexes 2 and 0, index 2 sorts first.
            int ret = -1;

            if ((this == null && another != null)) {

                ret = -1;
            } else if ((this != null && another == null) ){
                ret = 1;
            } else if ((this == null && another == null) ) {
                ret = 0;
            } else {

                if (this.index > another.index)
                {
                    ret = -1;
                }else if (this.index < another.index)
                {
                    ret = 1;
                }else {
                    if  (this.twiceType.ordinal() > another.twiceType.ordinal())
                    {
                        ret = -1;
                    }else if (this.twiceType.ordinal() < another.twiceType.ordinal())
                    {
                        ret = 1;
                    }else {
                        ret = 0;
                    }
                }

            }

            return ret;

        }
    }
    /**
     * ENUM_STRING stores the constant name in over_time, so renaming WORK_OVER_TIME or
     * WORK_UN_OVER_TIME stops existing rows from loading; new items default to WORK_UN_OVER_TIME.
     */
    public enum AttendOverTime {
        WORK_UN_OVER_TIME,
        WORK_OVER_TIME;
    }

    /**
     * Prints the main JSON strings and lists but omits the extra JSON, wifi, positions and
     * signOut; attendResults appears under the label attendResultList.
     */
    @Override
    public String toString() {
        return "TwiceAttendItem{" +
                "serverId=" + serverId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", errValue=" + errValue +
                ", address='" + address + '\'' +
                ", jsonResult='" + jsonResult + '\'' +
                ", attendResultList=" + attendResults +
                ", jsonData='" + jsonData + '\'' +
                ", attendDataList=" + attendDataList +
                ", date=" + date +
                ", overTime=" + overTime +
                ", isAuto=" + isAuto +
                '}';
    }
}
