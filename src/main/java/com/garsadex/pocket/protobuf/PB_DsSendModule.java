/*
 * Protobuf enum of send modules whose one constant, customer management, encodes as wire value 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_DsSendModule {

    @ProtoEnum(1)
    DS_SEND_MODULE_CUSTOMER,        //客户管理
}
