/*
 * Message with no fields, so it encodes to zero bytes.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;

public final class PB_PdGetRiskNumReq extends Message {
}
