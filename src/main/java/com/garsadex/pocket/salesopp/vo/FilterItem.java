/*
 * Describes one filter-bar option; toString returns text, so anything that renders it through
 * toString shows the label.
 */
package com.garsadex.pocket.salesopp.vo;

/**
 * 商机列表筛选栏的一个选项
 */
public class FilterItem {

    /** 选项序号 */
    public int id;

    /** 显示文本 */
    public String text;

    /** 选中时传给查询的值（阶段类型、排序方式、时间段等） */
    public Object value;

    /** 是否由用户自定义（如选择的其他成员、自定义时间） */
    public boolean custom;

    public FilterItem() {
    }

    @Override
    public String toString() {
        return text;
    }
}
