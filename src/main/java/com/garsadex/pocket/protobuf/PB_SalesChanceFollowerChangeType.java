/*
 * Two-value enum used by PB_SalesChanceFollower.ctype: SCFCT_ADD is 1 and SCFCT_DEL is 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SalesChanceFollowerChangeType {
    @ProtoEnum(1) SCFCT_ADD,
    @ProtoEnum(2) SCFCT_DEL
}
