/*
 * Wire response to the extra clock request: result code, clock time, clock result and id, the
 * staff's PB_PwShift setting, and the server's current time under tag 15. clock_result is a plain
 * integer, so enum values must be mapped to their numbers by the caller.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwClockExtraRsp extends Message {
    
    /**
     * 结果  （0：成功     大于1： 失败）
     */
    @ProtoField(tag = 1,type = Datatype.INT32)
    public Integer result;

    /**
     * Ndt类型 ，服务器时间 
     */
    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long clock_time;
    
    /**
     * Ndt类型 ，打卡结果 
     */
    @ProtoField(tag = 3 , type = Datatype.INT32)
    public Integer clock_result;
    
    /**
     * Ndt类型 ，打卡标识id
     */
    @ProtoField(tag = 4 , type = Datatype.INT64)
    public Long clock_id;

    /**
     * Ndt类型 ，员工考勤设置
     */
    @ProtoField(tag = 5)
    public PB_PwShift sf;
    
    /**
     * 服务器当前时间
     */
    @ProtoField(tag = 15 , type = Datatype.INT64)
    public Long  server_current_time;
}
