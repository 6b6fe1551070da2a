/*
 * Wire protobuf message nesting PB_PwBase, PB_PwShift and PB_PwUserSet messages with a BOOL
 * clocks, an INT32 future_days and a BOOL server_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwSyncCtrl extends Message {

    @ProtoField(tag = 1)
    public PB_PwBase bs;

    @ProtoField(tag = 2)
    public PB_PwShift sf;

    @ProtoField(tag = 3)
    public PB_PwUserSet user_set;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean clocks;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer future_days;

    /**
     * Tags 6 to 9 are not declared, so server_time sits at tag 10.
     */
    @ProtoField(tag = 10, type = Datatype.BOOL)
    public Boolean server_time;

}
