/*
 * Event carrying a StructureEventType tag together with a time value and a StructureData payload
 * for the contact structure module.
 */
package com.garsadex.pocket.roster.activity;

/**
 * 联系人模块组织结构相关事件
 */
public class StructureEvent {

    public static enum StructureEventType {
        /**
         * 获取到更新时间
         */
        UPDATE_TIME,

        /**
         * 实体数据
         */
        ENTITY_DATA,

        /**
         * 企业人员个数
         */
        PERSON_NUMBER;
    }

    /**
     * Tells which kind of structure result this event reports.
     */
    public StructureEventType type;
    public long time;
    public StructureData data;

}
