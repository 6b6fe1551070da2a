/*
 * Request carrying an optional PB_ACH5WhiteList under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACH5GetWhiteListReq extends Message {

    @ProtoField(tag = 1)
    public PB_ACH5WhiteList white;
}
