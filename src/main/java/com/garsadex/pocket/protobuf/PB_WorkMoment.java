/*
 * Wire protobuf message holding one work-moment post: ids, text, reminder targets, publish time,
 * replies, attachments, categories and a map position. PB_WorkMomentAddReq, PB_WorkMomentGetRsp
 * and PB_WorkMomentListRsp carry it as their payload. On the wire, each public field is identified
 * by its @ProtoField tag number, not by where it is declared.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 工作圈
 */
public final class PB_WorkMoment extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long wmid; // 服务器产生wmid，客户端添加wmid置0，下同
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long did; // 所属企业id，freeuid
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid; // 员工id，登陆用户id
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long version;
    @ProtoField(tag = 10, type = Datatype.STRING)
    public String content; // 工作圈内容
    @ProtoField(tag = 20, type = Datatype.INT32)
    public Integer wm_type; // 0为所有，1为不带签到打卡，2为仅显示签到打卡
    /**
     * Label.REPEATED fields hold a Java list, and the field may appear any number of times,
     * including none.
     */
    @ProtoField(tag = 21, type = Datatype.INT64, label = Label.REPEATED)
    public java.util.List<Long> wm_gids; // 要提醒的组
    @ProtoField(tag = 22, type = Datatype.INT64, label = Label.REPEATED)
    public java.util.List<Long> wm_pids; // 要提醒的人
    @ProtoField(tag = 23, type = Datatype.INT64)
    public Long publish_time; // 发布时间
    /**
     * A nested message list needs no Datatype because the element class supplies the type.
     */
    @ProtoField(tag = 30, label = Label.REPEATED)
    public java.util.List<PB_RpReply> replys; // 回复列表
    @ProtoField(tag = 31, type = Datatype.STRING)
    public String note;
    /**
     * Tags 11 to 13 are declared after 30 and 31. Changing any tag number breaks decoding of data
     * that is already encoded.
     */
    @ProtoField(tag = 11, label = Label.REPEATED)
    public java.util.List<PB_Attachment> atts; // 附件列表
    @ProtoField(tag = 12, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> categories; // 分类名
    @ProtoField(tag = 13)
    public PB_MapPostion post;
}
