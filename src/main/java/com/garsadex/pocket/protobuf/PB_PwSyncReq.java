/*
 * Wire protobuf request wrapping one nested PB_PwSyncCtrl message, sync_ctrl.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwSyncReq extends Message {

    @ProtoField(tag = 1)
    public PB_PwSyncCtrl sync_ctrl;

}
