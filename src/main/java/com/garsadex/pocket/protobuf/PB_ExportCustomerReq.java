/*
 * Request message with no fields, so it encodes to an empty body.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_ExportCustomerReq extends Message {
}
