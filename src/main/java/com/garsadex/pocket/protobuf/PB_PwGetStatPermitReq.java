/*
 * Request message with no fields, so its protobuf encoding has no bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_PwGetStatPermitReq extends Message {

}
