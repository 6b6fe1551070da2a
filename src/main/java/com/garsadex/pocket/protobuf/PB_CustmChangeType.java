/*
 * Add, modify or delete modes for a customer attribute table change, wire values 0 to 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//客户属性表变更模式
public enum PB_CustmChangeType
{
    @ProtoEnum(0)
    CCT_ADD, //添加
    @ProtoEnum(1)
    CCT_MOD, //修改
    @ProtoEnum(2)
    CCT_DEL, //删除
    ;
}
