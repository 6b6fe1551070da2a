/*
 * Wire enum with three constants, numbered 1 to 3 on the wire.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.ProtoEnum;

public enum PB_PdSetClassType {

    @ProtoEnum(1) PSCT_CREATE, @ProtoEnum(2) PSCT_MODIFY, @ProtoEnum(3) PSCT_DELETE
}
