/*
 * Wire message with no fields, so it encodes to zero bytes.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;

public final class PB_VerifyPersonGetReq extends Message {
}
