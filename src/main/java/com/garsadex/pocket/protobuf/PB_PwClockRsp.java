/*
 * Wire response to a clock request. Per its field comments, result is 0 on success, and clock_id
 * and the PB_PwShift setting come back only on success. clock_time and server_current_time are
 * separate 64-bit values under tags 2 and 15.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwClockRsp extends Message {
    /**
     * 结果 0 是操作成功，其他错误码
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * 打卡时间
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long clock_time;
    /**
     * 打卡结果
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer clock_result;
    /**
     * 班次打卡标识唯一id ,打卡成功才会有
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long clock_id;
    /**
     * 班次考勤设置 ,打卡成功才会有
     */
    @ProtoField(tag = 5)
    public PB_PwShift sf;
    
    /**
     * 服务器当前时间
     */
    @ProtoField(tag = 15 , type = Datatype.INT64)
    public Long  server_current_time;
}
