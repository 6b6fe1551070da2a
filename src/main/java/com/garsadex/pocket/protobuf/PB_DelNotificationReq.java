/*
 * Wire protobuf request carrying a repeated list of INT64 ids in the field nid, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除已接收通知
 *
 */
public final class PB_DelNotificationReq extends Message
{


    public PB_DelNotificationReq()
    {
    }

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> nid;
}
