/*
 * Wire push message carrying one optional PB_LocateMode, encoded as its enum number under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

/**
 * 设置员工为单次或两次定位
 */
public final class PB_LocateModePush extends Message {

    @ProtoField(tag = 1, type = ENUM)
    public PB_LocateMode mode;
}
