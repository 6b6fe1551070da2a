/*
 * Plain data holder for a workflow type: its name, numeric type and description.
 */
package com.garsadex.pocket.workflow.common;

/**
 * 工作流类型实体定义
 */
public class WorkflowItem {
    /**
     * 名称
     */
    public String name;

    /**
     * 类型
     */
    public int type;

    public String description;
}
