/*
 * Wire message of per-field change markers, carried beside a PB_PwBase in PB_PwBaseModifyReq.
 * Apart from the integer rule type, each field is a Boolean sharing its name with a PB_PwBase
 * field. A null Boolean is left out of the encoding rather than sent as false.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseCtrl extends Message{
    
    /** 员工规则类型*/
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;
    
    /** 员工id修改*/
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean pids;
    
    /** 部门id修改*/
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean gids;
    
    /** 考勤白名单*/
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean look_ups;
    
    /** 考勤距离修改*/
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean deviation;
    
    /** gps位置信息修改*/
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean gps_location;
    
    /** wifi信息修改*/
    @ProtoField(tag = 7, type = Datatype.BOOL)
    public Boolean wifi_location;
}
