/*
 * Filter condition embedded in the export, list and member service target requests; each field
 * that is set narrows which sales chances match.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * stype is a plain int32 rather than an enum, so the wire format accepts any value; only the codes
 * documented on the field carry meaning.
 */
public final class PB_ScFilterCond extends Message{

    /**
     * 销售机会阶段
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32,label = Message.Label.REPEATED)
    public List<Integer> scsteps;

    /**
     * 年份季度月份条件
     */
    @ProtoField(tag = 2)
    public PB_ScYearCond time_cond;

    /**
     * 成员id列表
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT64,label = Message.Label.REPEATED)
    public List<Long> pids;

    /**
     * 销售机会类型
     * 0：所有，1：我的，2：下属，3：审批
     */
    @ProtoField(tag = 4,type = Message.Datatype.INT32)
    public Integer stype;

    /**
     * 排除的成员id列表
     */
    @ProtoField(tag = 5,type = Message.Datatype.INT64,label = Message.Label.REPEATED)
    public List<Long> except_pids;

    /**
     * 客户id
     */
    @ProtoField(tag = 6,type = Message.Datatype.INT64)
    public Long custmid;

    /**
     * 分组id列表
     */
    @ProtoField(tag = 7,type = Message.Datatype.INT64,label = Message.Label.REPEATED)
    public List<Long> gids;

    /**
     * 筛选出的销售机会要符合的阶段信息（由多字段构成）
     */
    @ProtoField(tag = 8,label = Message.Label.REPEATED)
    public List<PB_SalesChanceStep> step_infos;


    /**
     * Period condition nested in the filter; year, quarter and month are separate optional int32
     * values.
     */
    public static final class PB_ScYearCond extends Message{

        @ProtoField(tag = 1,type = Message.Datatype.INT32)
        public Integer year;

        @ProtoField(tag = 2,type = Message.Datatype.INT32)
        public Integer quarter;

        /**
         * Month number, kept alongside year and quarter as separate nullable fields that callers
         * may set independently.
         */
        @ProtoField(tag = 3,type = Message.Datatype.INT32)
        public Integer month;

    }

}
