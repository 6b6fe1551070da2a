/*
 * Three schedule list kinds, sent on the wire as 1, 2 and 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdListType {
    @ProtoEnum(1) SD_LIST_TYPE_CREATE,
    @ProtoEnum(2) SD_LIST_TYPE_DEAL,
    @ProtoEnum(3) SD_LIST_TYPE_REMIND
}
