package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 合同高级搜索
 *
 */
public final class PB_CtSearchFilter extends Message {
    // 合同名称
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String ct_name;
    // 客户单位名称
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String custm_name;
    // 开始日期
    @ProtoField(tag = 3)
    public PB_CtSearchTime stime;
    // 结束日期
    @ProtoField(tag = 4)
    public PB_CtSearchTime etime;
    // 开始日期类型
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer sttype;
    // 结束日期类型
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer ettype;
    // 查看权限
    @ProtoField(tag = 7)
    public PB_LookPerson look_person;
    // 动态属性
    @ProtoField(tag = 8, label = Label.REPEATED)
    public List<PB_CtSearchProp> props;
    // 要排除的属性id
    @ProtoField(tag = 9, label = Label.REPEATED, type = Datatype.INT32)
    public List<Integer> no_prop_ids;
    // 编号
    @ProtoField(tag = 10, type = Datatype.STRING)
    public String serial_number;
    // 是否排除编号为空的合同
    @ProtoField(tag = 11, type = Datatype.INT32)
    public Integer no_sn;
    // 备注
    @ProtoField(tag = 12, type = Datatype.STRING)
    public String remark;
    // 是否排除备注为空的合同
    @ProtoField(tag = 13, type = Datatype.INT32)
    public Integer no_rk;
}
