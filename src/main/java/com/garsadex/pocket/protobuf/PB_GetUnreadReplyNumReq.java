package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * Get unread reply number request
 * 
 */
public final class PB_GetUnreadReplyNumReq extends Message {

}
