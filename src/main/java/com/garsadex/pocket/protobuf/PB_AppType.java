package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * <pre >
 * app包类型
 * </pre>
 */
public enum PB_AppType {
    /**
     * Numbers identify the package build on the wire, so keep them unchanged.
     */
    @ProtoEnum(1) APP_RELEASE,// 发行版本
    @ProtoEnum(2) APP_DEBUG,// 调试版本
    @ProtoEnum(3) APP_ENTERPRISE,// Enterprise版本
}
