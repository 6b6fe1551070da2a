package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;

/**
 * 公海帮助说明<br>
 */
public final class PB_CustmPsHelpReq extends Message {

}
