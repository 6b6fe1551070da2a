/*
 * Maps protobuf result operation types to the four app change kinds; fromOpType returns null for
 * any other value, including null.
 */
package com.garsadex.pocket.common.vo;

import com.garsadex.pocket.protobuf.PB_RstOpType;

public enum OpType {
    ADD,
    UPDATE,
    DELETE,
    NOCHANGE;

    public static OpType fromOpType(PB_RstOpType opType) {
        return PB_RstOpType.ROT_CREATE == opType ? ADD :
                PB_RstOpType.ROT_UPDATE == opType ? UPDATE :
                        PB_RstOpType.ROT_DELETE == opType ? DELETE :
                                PB_RstOpType.ROT_NOCHANGE == opType ? NOCHANGE : null;
    }
}
