/*
 * Request with no fields, so its encoded body is empty.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;

public final class PB_WtTimeGetListReq extends Message {

}
