/*
 * Wire entry holding a single 64-bit gid marked REQUIRED; PB_InnerGroupMember lists these as
 * gmgroup.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_InnerGMGroup extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;
}
