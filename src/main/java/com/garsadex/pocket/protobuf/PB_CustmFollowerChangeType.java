/*
 * Two-value enum, sent on the wire as 0 for CFCT_ADD and 1 for CFCT_DEL.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmFollowerChangeType {
	@ProtoEnum(0) CFCT_ADD, @ProtoEnum(1) CFCT_DEL;
}
