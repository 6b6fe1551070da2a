/*
 * Wire protobuf message that declares no fields, so it encodes to an empty body.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_PwStatPermitPush extends Message {

}
