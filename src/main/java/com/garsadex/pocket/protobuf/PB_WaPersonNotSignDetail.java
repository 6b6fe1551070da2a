/*
 * Wire message for one person's missed sign. It holds a required pid, an all_not_sign flag, and
 * INT32 date, type and index. Here date is INT32, whereas PB_WaMyHisDate and several sibling
 * messages send it as INT64.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaPersonNotSignDetail extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean all_not_sign;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer date;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer index;
}
