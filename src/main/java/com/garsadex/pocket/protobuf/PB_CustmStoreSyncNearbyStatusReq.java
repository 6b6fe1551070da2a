/*
 * Wire protobuf request with no fields, so it encodes to an empty message body.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_CustmStoreSyncNearbyStatusReq extends Message {

}
