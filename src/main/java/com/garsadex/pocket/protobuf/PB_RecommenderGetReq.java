/*
 * Request message with no fields, so its encoded form is empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_RecommenderGetReq extends Message {

}
