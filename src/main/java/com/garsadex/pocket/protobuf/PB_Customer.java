/*
 * Wire protobuf record for one customer, holding text and number fields, a PB_MapPostion, a
 * PB_CustmTypeRecord, a PB_CustmLabelDoc, and repeated contacts, followers, attachments, websites
 * and properties. Tags fall in gapped ranges: 1 to 10 without 8, 20 to 27 without 26, 40 to 43, 50
 * to 52, 60, and 70 to 75. Only custmid is REQUIRED; every other field is a boxed value or a list
 * and may be absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_Customer extends Message {

    /**
     * custmid is the only field in this message with the REQUIRED label.
     */
    @ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
    public Long custmid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public String addr;

    @ProtoField(tag = 5)
    public PB_MapPostion post;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public String note;

    @ProtoField(tag = 7, label = Label.REPEATED)
    public List<PB_CustContact> contacts;

    /**
     * Tag 8 is skipped between contacts and name_swords; renumbering any tag would break reading
     * data encoded with the current numbers.
     */
    @ProtoField(tag = 9, label = Label.REPEATED, type = Datatype.STRING)
    public List<String> name_swords;

    @ProtoField(tag = 10, label = Label.REPEATED)
    public List<PB_CustmFollowerRecord> followers;

    @ProtoField(tag = 20, type = Datatype.INT64)
    public Long create_pid;

    @ProtoField(tag = 21, type = Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 22, type = Datatype.INT64)
    public Long modify_pid;

    @ProtoField(tag = 23, type = Datatype.INT64)
    public Long modify_time;

    @ProtoField(tag = 24, type = Datatype.INT32)
    public Integer status;

    @ProtoField(tag = 25, type = Datatype.STRING)
    public String del_reason;

    /**
     * Tag 26 is unused, so sort_member follows del_reason at 27.
     */
    @ProtoField(tag = 27, type = Datatype.INT64)
    public Long sort_member;

    @ProtoField(tag = 40)
    public PB_CustmTypeRecord ctype;

    /**
     * distance is a DOUBLE, like the distance in PB_CustmScoped.
     */
    @ProtoField(tag = 41, type = Datatype.DOUBLE)
    public Double distance;

    @ProtoField(tag = 42)
    public PB_CustmLabelDoc lbl_doc;

    @ProtoField(tag = 43, label = Label.REPEATED)
    public List<PB_Attachment> attrs;

    @ProtoField(tag = 50, type = Datatype.STRING)
    public String custmno;

    @ProtoField(tag = 51, label = Label.REPEATED, type = Datatype.STRING)
    public List<String> websites;

    @ProtoField(tag = 52, type = Datatype.STRING)
    public String introduction;

    @ProtoField(tag = 60, label = Label.REPEATED)
    public List<PB_CustmSelfProperty> properties;

    @ProtoField(tag = 70, type = Datatype.INT64)
    public Long lftime;

    @ProtoField(tag = 71, type = Datatype.INT32)
    public Integer fcnt;

    @ProtoField(tag = 72, type = Datatype.INT32)
    public Integer order_cnt;

    @ProtoField(tag = 73, type = Datatype.STRING)
    public String region;

    @ProtoField(tag = 74, type = Datatype.INT64)
    public Long psid;

    @ProtoField(tag = 75, type = Datatype.INT64)
    public Long lotime;
}
