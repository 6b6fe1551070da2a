/*
 * Carries no fields, so its encoded form is empty and only its type identifies the request.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

public final class PB_GetLwConfigReq extends Message {

}
