/*
 * Wire enum of privilege roles; each constant is encoded by its @ProtoEnum number, not its
 * ordinal.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrvlgRole {
    /** 普通用户*/
    @ProtoEnum(0) PRVLG_ROLE_NORMAL,
    
    /** 管理员*/
    @ProtoEnum(1) PRVLG_ROLE_ADMIN,
    
    /** 审核人*/
    @ProtoEnum(2) PRVLG_ROLE_VERIFY;
}
