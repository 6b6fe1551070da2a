/*
 * Department lookup reply with a result code, the department name, the admin's name and a sex
 * code; the two strings are Wire STRING fields that stay null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SearchDomainRsp extends Message {

    /**
     * 成功：1，其他见错误码
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * 部门名称
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String dname;

    /**
     * 管理员名称
     */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String admin_name;

    /**
     * 性别
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer sex;
}
