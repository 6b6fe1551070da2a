/*
 * Wire message for one entry with an int64 id, a name, repeated int64 lists gids, pids and
 * managers, and int32 type and max_aquire. It also holds an int64 limit_time, two repeated
 * PB_CustmTimerRule lists, create fields, an int32 version and alreay_get. The create, modify, get
 * and list messages in this package nest it.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 公海<br>
 */
public final class PB_CustmPublicSea extends Message {

    /**
     * 公海标志<br>
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

    @ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
    public List<Long> gids;

    /**
     * 可以看该公海的成员<br>
     */
    @ProtoField(label = Label.REPEATED, tag = 4, type = Datatype.INT64)
    public List<Long> pids;

    /**
     * 可以管理该公海的员工<br>
     */
    @ProtoField(label = Label.REPEATED, tag = 5, type = Datatype.INT64)
    public List<Long> managers;

    /**
     * 0：手动获取, 1：自动回收<br>
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer type;

    /**
     * Tag 8 is skipped between max_aquire and limit_time.
     */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer max_aquire;

    /**
     * 公海限制 及 自动回收规则
     */
    @ProtoField(tag = 9, type = Datatype.INT64)
    public Long limit_time;

    /**
     * autorecyclings and reminders share PB_CustmTimerRule as their element type, so one rule
     * shape serves both lists.
     */
    @ProtoField(label = Label.REPEATED, tag = 10)
    public List<PB_CustmTimerRule> autorecyclings;

    /**
     * 即将回收的提醒<br>
     */
    @ProtoField(label = Label.REPEATED, tag = 11)
    public List<PB_CustmTimerRule> reminders;

    @ProtoField(tag = 12, type = Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 13, type = Datatype.INT64)
    public Long create_pid;

    /**
     * 0：代表没有该公海
     */
    @ProtoField(tag = 14, type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 15, type = Datatype.INT32)
    public Integer alreay_get;
}
