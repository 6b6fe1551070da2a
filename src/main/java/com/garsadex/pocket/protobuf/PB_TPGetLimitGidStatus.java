package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 获取分组状态enum
 */
public enum PB_TPGetLimitGidStatus {
    /**
     * Tag 3 overlaps with tag 2, since both include groups set up by oneself.
     */
    @ProtoEnum(0) PTGLGS_NOT_HAVE_TEMPLATE,       // 没有任何限制组(说明没有配置过)
    @ProtoEnum(1) PTGLGS_HAVE_TEMPLATE_OTHER,     // 配置过但是都不是自己配置的 其他人配置过
    @ProtoEnum(2) PTGLGS_HAVE_TEMPLATE_SELF,      // 配置过是自己配置的
    @ProtoEnum(3) PTGLGS_HAVE_SUB_GID_TEMPLATE    // 配置过是自己配置的 或者是 子部门的
}
