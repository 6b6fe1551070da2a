/*
 * One permission rule for a user: visible groups and employees, allowed function modules, and a
 * sort position.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_Permit extends Message {
    @ProtoField(tag = 1, type = INT64)
    public Long uid;                  //权限所有者
    
	@ProtoField(tag = 2, type = INT64, label = REPEATED)
    public List<Long> gids;           // -1表示所有分组

    @ProtoField(tag = 3, type = INT32)
    public Integer sortid;            //权限规则排序，自定义规则之前将值设为 -1

    /**
     * The same employee list sits at tag 1 in PB_PermitItem, so the two messages use different
     * layouts.
     */
    @ProtoField(tag = 4, type = INT64, label = REPEATED)
    public List<Long> pids;           //可查看员工

    /**
     * Each entry is a PB_PmtModule constant, encoded by its enum number.
     */
    @ProtoField(tag = 5, type = ENUM, label = REPEATED)
    public List<PB_PmtModule> modules;           // 功能权限
}
