package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Group
 */
public final class PB_Group extends Message {

    /** Group ID */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long               gid;

    /** Group type */
    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_GroupType       gtype;

    /** Group name */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String             name;

    /** Creator PID */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long               owner_pid;

    /** Group Icon */
    @ProtoField(tag = 5)
    public PB_Attachment      photo;

    /** Creation time */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long               create_time;

    /** Group address */
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String             address;

    /** The group belongs to departments */
    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long               department_gid;

    /** The group member count */
    @ProtoField(tag = 9, type = Datatype.INT64)
    public Long               person_cnt;

    /** Child group quantity */
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long               group_cnt;

    /** Organizations to associate strings */
    @ProtoField(tag = 11, type = Datatype.STRING)
    public String             related_info;

    /** Version */
    @ProtoField(tag = 41, type = Datatype.UINT32)
    public Integer            udversion;

    /** Member PID list */
    @ProtoField(tag = 43, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>         pids;

    /** Group ID list */
    @ProtoField(tag = 44, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>         gids;
}
