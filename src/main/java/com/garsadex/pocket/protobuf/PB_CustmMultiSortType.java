package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 排序属性
 */
public enum PB_CustmMultiSortType {

    /**
     * 新建时间正序
     */
    @ProtoEnum(0)
    CUSTM_CREATE_TIME_ASC,

    /**
     * 新建时间倒序
     */
    @ProtoEnum(1)
    CUSTM_CREATE_TIME_DESC,

    /**
     * 修改时间正序
     */
    @ProtoEnum(2)
    CUSTM_MODIFY_TIME_ASC,

    /**
     * 修改时间倒序
     */
    @ProtoEnum(3)
    CUSTM_MODIFY_TIME_DESC,

    /**
     * 指定自定义属性正序
     */
    @ProtoEnum(4)
    CUSTM_SELF_PROP_ASC,

    /**
     * 指定自定义属性倒序
     */
    @ProtoEnum(5)
    CUSTM_SELF_PROP_DESC,

    /**
     * 生日顺序(早->晚)
     */
    @ProtoEnum(6)
    CUSTM_CONTACT_BIRTH_ASC,

    /**
     * 生日倒序(晚->早)
     */
    @ProtoEnum(7)
    CUSTM_CONTACT_BIRTH_DESC,

}
