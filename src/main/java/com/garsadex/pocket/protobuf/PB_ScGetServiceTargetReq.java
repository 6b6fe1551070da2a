/*
 * Request for a member's expected sales total in a given year, optionally narrowed to listed
 * months or quarters; both lists are repeated int32 values, and the message allows sending both.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetServiceTargetReq extends Message {

    /**
     * 年份
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer year;

    /**
     * 成员ID，如果为0，代表查询自己的
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * 月份
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public List<Integer> months;

    /**
     * 季度
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public List<Integer> quarters;

}
