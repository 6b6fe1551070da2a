/*
 * Wire protobuf message describing one cloud disk entry, carried singly or in lists by the CD
 * request and response messages. It holds an int64 id and version, two int32 codes (type and
 * cloud_disk_type), a name, a nested PB_Attachment, a parent_id, sharing fields, three nested
 * PB_PermitItem messages, and creator and modifier fields. Tags run from 1 to 12 and then from 21
 * to 26. Only the tag numbers matter on the wire, so a new field needs a number not already in
 * use. Every field is optional and may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * cloud_disk
 */
public final class PB_CloudDisk extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long                id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long                version;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer             type;

    /**
     * Separate from type at tag 3; PB_CDGetListReq also sends a cloud_disk_type of its own at the
     * top level.
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer             cloud_disk_type;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String              name;

    @ProtoField(tag = 6)
    public PB_Attachment       attr;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long                parent_id;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer             shared_permit;

    /**
     * Root group id, int64.
     */
    @ProtoField(tag = 9, type = Datatype.INT64)
    public Long                root_group_id;

    /**
     * 查看权限
     */
    @ProtoField(tag = 10)
    public PB_PermitItem       look;

    /**
     * Same PB_PermitItem type as look and upload; each of the three is an independent optional
     * nested message.
     */
    @ProtoField(tag = 11)
    public PB_PermitItem       all;

    @ProtoField(tag = 12)
    public PB_PermitItem       upload;

    @ProtoField(tag = 21, type = Datatype.INT64)
    public Long                create_pid;

    @ProtoField(tag = 22, type = Datatype.STRING)
    public String              create_name;

    /**
     * int64 creation time; its unit is not set here.
     */
    @ProtoField(tag = 23, type = Datatype.INT64)
    public Long                create_time;

    @ProtoField(tag = 24, type = Datatype.INT64)
    public Long                modify_pid;

    /**
     * int64 modification time, encoded in the same way as create_time.
     */
    @ProtoField(tag = 25, type = Datatype.INT64)
    public Long                modify_time;

    @ProtoField(tag = 26, type = Datatype.STRING)
    public String              py_name;
}
