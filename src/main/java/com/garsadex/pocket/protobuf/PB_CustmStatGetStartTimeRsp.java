/*
 * Reply giving an error number and the time from which daily customer statistics are counted, in
 * seconds as returned by time().
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStatGetStartTimeRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;            /* 错误号 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long stime;                           /* 开始计算时间,秒，time() */
    
}
