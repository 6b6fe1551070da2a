/*
 * Request with no fields, so it encodes to zero bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_CustmGetExportPermitReq extends Message {
}
