/*
 * Wire message with no fields; it encodes to an empty byte sequence.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;

public final class PB_VerifyPersonPushChangeInfo extends Message {
}
