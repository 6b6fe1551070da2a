/*
 * Wraps a single PB_PwSyncCtrl under tag 1 for change notifications.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 数据变更时通知
 */
public final class PB_PwChangePush extends Message {
    @ProtoField(tag = 1)
    public PB_PwSyncCtrl push;
}
