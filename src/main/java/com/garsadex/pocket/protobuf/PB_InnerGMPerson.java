/*
 * Wire entry pairing a REQUIRED 64-bit pid with an optional PB_GroupNotifyType ENUM;
 * PB_InnerGroupMember lists these as gmperson.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_InnerGMPerson extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long pid;	//人员id

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_GroupNotifyType gmnt;  // 提醒状态
}
