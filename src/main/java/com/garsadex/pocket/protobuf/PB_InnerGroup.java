/*
 * Wire message for a group: a REQUIRED gid, a PB_GroupType, name, owner_pid, a PB_Attachment
 * photo, create_time, address, department_gid and related_info, then udversion, gm and two
 * repeated id lists at tags 41 to 45.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_InnerGroup extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_GroupType gtype;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long owner_pid;

    @ProtoField(tag = 5)
    public PB_Attachment photo;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public String address;

    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long department_gid;

    @ProtoField(tag = 11, type = Datatype.STRING)
    public String related_info;

    /**
     * UINT32 is held in a Java Integer, so a sent value of 4294967295 reads back as -1.
     */
    @ProtoField(tag = 41, type = Datatype.UINT32)
    public Integer udversion;

    /**
     * Fields are matched by tag and not by declaration order, so tag 45 decodes the same even
     * though it sits before 43 and 44.
     */
    @ProtoField(tag = 45)
    public PB_InnerGroupMember gm;

    @ProtoField(tag = 43, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 44, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;
}
