package com.garsadex.pocket.salesopp.vo;

/**
 * 修改记录中可见范围的一项（部门或成员），以 json 存储
 */
public class VisibleRangeVo {

    public long id;

    public String name;
}
