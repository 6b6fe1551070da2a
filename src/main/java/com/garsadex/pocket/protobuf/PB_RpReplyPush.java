package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * Has no fields, so its encoded body is empty.
 */
public final class PB_RpReplyPush extends Message
{
}
