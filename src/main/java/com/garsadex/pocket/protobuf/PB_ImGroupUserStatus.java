/*
 * Wire message carrying pid, jion_mid, exit_mid and read_mid as 64-bit ids, plus a version at tag
 * 10; tags 5 to 9 are left unused, so new fields can take them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImGroupUserStatus extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long jion_mid;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long exit_mid;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long read_mid;

    @ProtoField(tag = 10, type = Datatype.UINT32)
    public Integer version;

}
