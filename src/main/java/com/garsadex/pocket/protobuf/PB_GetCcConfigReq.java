/*
 * Wire protobuf message with no fields, so an instance encodes to zero bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_GetCcConfigReq extends Message {

}
