/*
 * Wire protobuf message of BOOL fields that mostly share names with PB_Customer fields, plus a
 * repeated PB_CustContactCtrol list for contacts and a STRING reason. Its tags start at 2 and skip
 * 7 and 8, so they do not line up with PB_Customer's tags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustomerCtrol extends Message {

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean name;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean addr;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean post;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean note;

    @ProtoField(tag = 6, label = Label.REPEATED)
    public List<PB_CustContactCtrol> contacts;


    /**
     * reason is the only STRING field; the rest are BOOL flags or the contacts list.
     */
    @ProtoField(tag = 9, type = Datatype.STRING)
    public String reason;

    @ProtoField(tag = 10, type = Datatype.BOOL)
    public Boolean followers;

    @ProtoField(tag = 11, type = Datatype.BOOL)
    public Boolean ctype;

    @ProtoField(tag = 12, type = Datatype.BOOL)
    public Boolean lbl;

    @ProtoField(tag = 13, type = Datatype.BOOL)
    public Boolean custmno;

    @ProtoField(tag = 14, type = Datatype.BOOL)
    public Boolean websites;

    @ProtoField(tag = 15, type = Datatype.BOOL)
    public Boolean introduction;

    @ProtoField(tag = 16, type = Datatype.BOOL)
    public Boolean properties;
}
