/*
 * Reply to a permission check. result is 0, -1, or -2 when no check was made. non_pemissions holds
 * one outcome per customer, and ops holds per-customer is_mng and can_get flags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 想用户提供非法的操作
 */
public final class PB_CustmPermissionRsp extends Message {


    /**
     * Each entry gives a customer and its result code. The codes are listed on
     * PB_CustmPemissionRuslt.result.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmPemissionRuslt> non_pemissions;

    /**
     * '0：成功',
     * '-1：失败',
     * '-2：没有检查权限',
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * 也是第一个负责人的人,可以进行下面的操作
     * 0是否允许，1客户权限id
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_CustmPsPermitType> ops;

    /**
     * Pairs one customer id with its result. The result codes are documented on the result field.
     */
    public static final class PB_CustmPemissionRuslt extends Message {

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long custmid;
        /**
         * '0：成功',0通用
         * '-1：失败',
         * '1：有，客户首要负责人',2
         * '2：有，客户负责人',3
         * '3：有，客户拜访',4
         * '4：有，客户转移',5
         * '5：有，关联客户',11
         * '6：有，新增联系人',6
         * '7：有，编辑',7
         * '8：有，删除',0
         * '9：有，查看下跟进（拜访）记录',15
         * '10：有，增加下跟进（拜访）记录',9
         * '11：有查看联系人详情',10
         */
        @ProtoField(tag = 1, type = Datatype.INT32)
        public Integer result;
    }

    /**
     * 是否有对客户进行权限的ID
     */
    public static final class PB_CustmPsPermitType extends Message {

        /**
         * An int32 flag. Its values are not defined in this message.
         */
        @ProtoField(tag = 1, type = Datatype.INT32)
        public Integer is_mng;

        /**
         * An int32 flag, kept apart from is_mng.
         */
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer can_get;

        /**
         * The customer that is_mng and can_get apply to.
         */
        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long custmid;

    }
}
