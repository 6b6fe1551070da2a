package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Group control request; each flag marks whether the matching group field is set
 * 
 */
public final class PB_GroupContral extends Message {

    /** To request the operation type */
    @ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
    public PB_GroupContralType op;
    /** Group type */
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean            gtype;
    /** Group name */
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean            name;
    /** Creator PID */
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean            owner_pid;
    /** Group Icon */
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean            photo;
    /** Creation time */
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean            create_time;
    /** Group address */
    @ProtoField(tag = 7, type = Datatype.BOOL)
    public Boolean            address;
    /** The group belongs to departments */
    @ProtoField(tag = 8, type = Datatype.BOOL)
    public Boolean            department_gid;
    /** The group member count */
    @ProtoField(tag = 9, type = Datatype.BOOL)
    public Boolean            person_cnt;
    /** Child group quantity */
    @ProtoField(tag = 10, type = Datatype.BOOL)
    public Boolean            group_cnt;
    /** Organizations to associate strings */
    @ProtoField(tag = 11, type = Datatype.BOOL)
    public Boolean            related_info;
    /** Version */
    @ProtoField(tag = 41, type = Datatype.BOOL)
    public Boolean            udversion;
    /** Member PID list */
    @ProtoField(tag = 43, type = Datatype.BOOL)
    public Boolean            pids;
    /** Group ID list */
    @ProtoField(tag = 44, type = Datatype.BOOL)
    public Boolean            gids;

}
