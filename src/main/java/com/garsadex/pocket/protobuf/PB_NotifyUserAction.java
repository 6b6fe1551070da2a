/*
 * Per-user action state on a notification, made up of Boolean flags, a text answer, an INT64
 * feedback time, and the id of a liked reply.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/*
 * 用户操作
 */
public final class PB_NotifyUserAction extends Message {

    /**
     * Each Boolean here has three states: true, false, or null when the field is not sent.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BOOL)
    public Boolean read;	//已读

    @ProtoField(tag = 2, type = Message.Datatype.BOOL)
    public Boolean like;	//赞

    @ProtoField(tag = 3, type = Message.Datatype.BOOL)
    public Boolean archive;	//是否归档

    @ProtoField(tag = 4, type = Message.Datatype.BOOL)
    public Boolean obstain;	//弃权

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String answer;	//签收回复的回复内容

    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public Boolean vote;	//投票

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long fbtime; //用户做投票，签收回复的操作时间 feedback time

    /**
     * Tag 21 sits apart from tags 1-7, so fields may be added in between without renumbering.
     */
    @ProtoField(tag = 21, type = Message.Datatype.INT64)
    public Long like2reply_id; //赞了哪条回复, reply id
}
