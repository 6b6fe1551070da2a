/*
 * Entry of PB_SalesChance.followers holding a pid, an INT64 start_time, a name string and a ctype
 * carried as a PB_SalesChanceFollowerChangeType enum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalesChanceFollower extends Message {
    /**
     * Tags start at 2; no field here uses tag 1.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long start_time;
    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_SalesChanceFollowerChangeType ctype;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String name;
}
