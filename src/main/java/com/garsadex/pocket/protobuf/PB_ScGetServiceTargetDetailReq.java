/*
 * Request for one member's service target detail for a year; tag 2 is declared before tag 1, which
 * does not affect encoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetServiceTargetDetailReq extends Message {

    /**
     * 成员ID，如果为0，代表查询自己的
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * 年份
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer year;

}
