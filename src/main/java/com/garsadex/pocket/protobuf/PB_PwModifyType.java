package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Values start at 1, not 0; keep these numbers fixed for compatibility.
 */
public enum PB_PwModifyType {
	@ProtoEnum(1) PW_ADD,	//add action
    @ProtoEnum(2) PW_DELETE,	//delete action
    @ProtoEnum(3) PW_MODIFY,	//modify action
    @ProtoEnum(4) PW_FULL_MODIFY;
}
