/*
 * Wire message describing one attendance base setting: whom it covers, where clocking counts and
 * when it starts. Staff ids, department ids, a whitelist and a blacklist are repeated 64-bit id
 * lists, and the GPS and Wi-Fi positions are nested PB_PwLocation messages. It travels inside
 * PB_PwBaseCreateReq beside a PB_PwList, and inside PB_PwBaseModifyReq beside PB_PwBaseCtrl flags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwBase extends Message{

    /** 基础设置标识,不用传入，服务器直接回传*/
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    
    /** 考勤规则类型: 1-固定班制; 2-月轮班; 3-周轮班; 4-无班制*/
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;
    
    /** 考勤人员ids(员工id)*/
    @ProtoField(tag = 3, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> pids;
    
    /** 考勤人员部门ids*/
    @ProtoField(tag = 4, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> gids;
    
    /** 考勤打卡白名单*/
    @ProtoField(tag = 5, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> look_up_pids;
    
    /** 考勤打卡黑名单*/
    @ProtoField(tag = 6, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> exclude_pids;
    
    /** 允许打卡范围*/
    @ProtoField(tag = 7, type = Datatype.DOUBLE)
    public Double deviation;
    
    /** gps地理位置设置*/
    @ProtoField(tag = 8)
    public PB_PwLocation gps_location;
    
    /** wifi定位*/
    @ProtoField(tag = 9)
    public PB_PwLocation wifi_location;

    /** 版本号*/
    @ProtoField(tag = 10, type = Datatype.INT32)
    public Integer version;

    /** 具体日期时间,零点0分0秒0毫秒的时间戳,这些人开始工作时间*/
    @ProtoField(tag = 11, type = Datatype.INT64)
    public Long date;
}
