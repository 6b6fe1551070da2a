/*
 * Wire response carrying a result code and an optional advertisement.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * body
 * </pre>
 */
public final class PB_AppGetAdRsp extends Message {

    /**
     * <pre >
     *上报结果, ErrType
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * Nested PB_AppAd at tag 2, null when the server leaves it out.
     */
    @ProtoField(tag = 2)
    public PB_AppAd ad;
}
