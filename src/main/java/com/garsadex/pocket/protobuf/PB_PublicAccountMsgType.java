/*
 * Wire enum with two public-account message types, encoded as 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PublicAccountMsgType {
    @ProtoEnum(0) PAMT_CLINET, 
    @ProtoEnum(1) PAMT_SERVER;    //  服务器类型
}
