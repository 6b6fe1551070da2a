/*
 * Wire request creating a base setting from a PB_PwBase plus its PB_PwList.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseCreateReq extends Message
{
    @ProtoField(tag = 1)
    public PB_PwBase bs;
    
    @ProtoField(tag = 2)
    public PB_PwList b_list;
}
