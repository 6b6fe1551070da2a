/*
 * Lists the contract properties by wire value: the four built-in fields take 1 to 4, while remark
 * and picture take 51 and 52.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

public enum PB_CONTRACT_PROPERTY_ID {
    @ProtoEnum(1)
    TITLE,
    @ProtoEnum(2)
    SERIAL_NUMBER,
    @ProtoEnum(3)
    START_TIME,
    @ProtoEnum(4)
    END_TIME,
    @ProtoEnum(51)
    CONTRACT_REMARK,
    @ProtoEnum(52)
    CONTRACT_PICTURE
}
