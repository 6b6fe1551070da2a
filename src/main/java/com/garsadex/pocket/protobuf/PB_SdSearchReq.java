package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 搜索日程信息的请求消息
 * 
 */
public final class PB_SdSearchReq extends Message {

    /**
     * 所属部门
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * 所属用户
     * @optional
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * 关键字
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String keyword;

    /**
     * 开始查询的日程开始时间，分页查询用
     * @optional
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long prev_sdtime;

    /**
     * 返回的最大日程个数
     * @optional
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer count;

    /**
     * 开始查询的日程修改时间，分页查询用
     * @optional
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long prev_mdtime;
}
