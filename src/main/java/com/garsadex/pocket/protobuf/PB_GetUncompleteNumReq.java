package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/**
 * Check the number of the unfinished
 * 
 */
public final class PB_GetUncompleteNumReq extends Message {

}
