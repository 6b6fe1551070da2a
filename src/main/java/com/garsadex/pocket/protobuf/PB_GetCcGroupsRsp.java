/*
 * Wire protobuf message with an int32 result and a repeated list of nested PB_GroupStatic entries,
 * each holding an int64 gid and two int32 counts, pscount and lwcount.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCcGroupsRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_GroupStatic> groups;

    /**
     * A nested message has its own tag space, so its tags 1 to 3 do not clash with the outer tags
     * 1 and 2.
     */
    public static final class PB_GroupStatic extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long gid;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer pscount;

        @ProtoField(tag = 3, type = Datatype.INT32)
        public Integer lwcount;
    }
}
