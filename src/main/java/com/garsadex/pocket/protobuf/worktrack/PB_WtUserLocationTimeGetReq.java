/*
 * Request with no fields, so it encodes as zero bytes on the wire.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;

public final class PB_WtUserLocationTimeGetReq extends Message {
}
