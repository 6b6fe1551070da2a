/*
 * Notification record covering identifiers, text and attachments, a sign-off question, vote and
 * signer ids, the publish scope, timing, state, and the viewing user's action plus like and reply
 * counts. Tags are grouped in the ranges 1-6, 11-18, 21-28, 31-32 and 41-42. The tag, not the Java
 * order, names each field on the wire, so renumbering breaks peers. None of the fields is marked
 * required, and all are boxed or lists, so an absent field reads as null or as an empty list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/*
 * 公文通知
 */
public final class PB_Notification extends Message {

    // 发布状态
    public enum PB_State {
        @ProtoEnum(0) UNPUBLISHED, // 未发布
        @ProtoEnum(1) PUBLISHED // 已发布
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long nid; // 通知id

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did; // 域id

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long uid; // 发布者id

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer ver; // 通知版本

    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long mid; // 通知最新更新消息id

    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long gid; // 群组id

    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String subject; // 主题

    /**
     * A STRING at tag 12, kept separate from subject at tag 11.
     */
    @ProtoField(tag = 12, type = Message.Datatype.STRING)
    public String title;

    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String content; // 内容

    /**
     * Repeated PB_Attachment messages; an empty list encodes nothing.
     */
    @ProtoField(tag = 14, label = Message.Label.REPEATED)
    public java.util.List<PB_Attachment> atts; // 附件

    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String question; // 签收回复的标题/问题

    /**
     * INT64 value paired with question, tag 16 beside tag 15.
     */
    @ProtoField(tag = 16, type = Message.Datatype.INT64)
    public Long question_expire; // 签收回复的过期时间

    /**
     * Votes and signs are both repeated INT64 id lists, tags 17 and 18.
     */
    @ProtoField(tag = 17, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> votes; // 投票id

    @ProtoField(tag = 18, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> signs; // 签收人列表

    /**
     * The scope is split into group ids and user ids, tags 21 and 22, which travel as independent
     * repeated lists.
     */
    @ProtoField(tag = 21, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> pub_gids; // 发布群组id集合

    @ProtoField(tag = 22, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> pub_uids; // 发布人员id集合

    @ProtoField(tag = 23, type = Message.Datatype.INT64)
    public Long publish_time; // 发布时间

    @ProtoField(tag = 24, type = Message.Datatype.INT64)
    public Long expire_time; // 过期时间

    @ProtoField(tag = 25, type = Message.Datatype.INT64)
    public Long modify_time; // 最后修改时间

    @ProtoField(tag = 26, type = Message.Datatype.ENUM)
    public PB_State state; // 状态

    @ProtoField(tag = 27, type = Message.Datatype.BOOL)
    public Boolean publisher_in_scope; // 发布人是否在收取人范围

    @ProtoField(tag = 28, type = Message.Datatype.BOOL)
    public Boolean from_assistant; // 自动由小助手创建的通知

    /**
     * Nested PB_NotifyUserAction message holding per-user flags; null when the sender leaves it
     * out.
     */
    @ProtoField(tag = 31)
    public PB_NotifyUserAction action;
    // 用户操作（是否已读，是否已归档）

    @ProtoField(tag = 32, type = Message.Datatype.BOOL)
    public Boolean complete; // 完整对象

    /**
     * INT32 count at tag 41, paired with reply_num at tag 42.
     */
    @ProtoField(tag = 41, type = Message.Datatype.INT32)
    public Integer like_num;

    @ProtoField(tag = 42, type = Message.Datatype.INT32)
    public Integer reply_num; // 回复数
}
