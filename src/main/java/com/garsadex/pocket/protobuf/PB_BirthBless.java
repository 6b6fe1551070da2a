/*
 * Wire protobuf message with an int id and version, a nested PB_Attachment in bless_word, and two
 * flags, isvalid and isedit. The Boolean fields are boxed, so an unset flag reads as null rather
 * than false.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_BirthBless extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer     id;

    @ProtoField(tag = 2)
    public PB_Attachment bless_word;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer     version;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean     isvalid;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean     isedit;

}
