/*
 * Wire message with no fields, so it encodes to an empty payload.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_WRGetAggagretionInfoReq extends Message {

}
