/*
 * Wire message for one work report: content, attachments in attrs, form data in forms, and a type
 * code. It also carries report and creation dates, plus creator and modifier ids and times.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 工作报告
 */
public final class PB_WorkReport extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long work_report_id;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String content;
    @ProtoField(tag = 3, label = Label.REPEATED)
    public java.util.List<PB_Attachment> attrs; // 附件
    /**
     * type is a plain INT32, so the four listed codes are a convention only. Nothing in this
     * message rejects other values.
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer type; // 1 日报 2 周报 3 月报 4 旬报
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long wrdate; // 创建的时间
    /**
     * version is INT32 here, unlike the INT64 versions used in the work-moment messages.
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer version;
    @ProtoField(tag = 7, label = Label.REPEATED)
    public java.util.List<PB_Form> forms; // 底下的控件数据
    @ProtoField(tag = 20, type = Datatype.INT64)
    public Long create_pid;
    @ProtoField(tag = 21, type = Datatype.INT64)
    public Long gid; // 所在组
    @ProtoField(tag = 22, type = Datatype.INT64)
    public Long create_time; // 实际创建时间
    @ProtoField(tag = 23, type = Datatype.INT64)
    public Long modify_pid; // 修改人id
    @ProtoField(tag = 24, type = Datatype.INT64)
    public Long modify_time;

}
