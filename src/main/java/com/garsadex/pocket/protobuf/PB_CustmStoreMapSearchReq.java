/*
 * Wire protobuf request that describes a map rectangle by two PB_MapPostion corners, top_left and
 * bottom_right. It also carries INT64 from and size values, INT64 pid and gid fields, and a
 * PB_CustmLabelDoc at tag 6.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreMapSearchReq extends Message {

    @ProtoField(tag = 1)
    public PB_MapPostion top_left;

    @ProtoField(tag = 2)
    public PB_MapPostion bottom_right;

    /**
     * from and size are boxed Long values, so null leaves either one unset rather than sending
     * zero.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long from;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long size;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 6)
    public PB_CustmLabelDoc lbl_doc;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long gid;
}
