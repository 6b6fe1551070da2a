/*
 * Operation kinds for PB_PersonContral.op, with two numbered values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PersonContralType {
    @ProtoEnum(0) PCT_PART,
    @ProtoEnum(1) PCT_ALL
}
