/*
 * Gson target for a push message: a title, a description and custom content. In the custom
 * content, type says which kind of push it is, and the object fields hold the data for the
 * matching kind. The enum constants are matched by name against the JSON values.
 */
package com.garsadex.pocket.moapush.service;

/**
 * 推送消息的JSON结构(Gson解析)：标题、描述和自定义内容。
 * 字段名与服务器下发的JSON键一致，不能改名。
 */
public class PushMessageJsonEntity {

    public String title;

    public String description;

    public CustomContentJsonData custom_content;

    /**
     * 自定义内容：推送类别和各类别的数据
     */
    public static class CustomContentJsonData {

        /**
         * 推送类别
         */
        public enum DataType {
            /**
             * Gson matches these constants by name; a value not listed here leaves type null.
             */
            IM, NOTIFY, REPEATNOTIFY, WORKFLOW, WORKATTENDANCE, REG, TASK, REIMBURSE, PLANEWORK, WORKTRACK, KICK
        }

        /**
         * 聊天推送的会话类别
         */
        public enum IMType {
            CONTACT, GROUP
        }

        public DataType type;

        public ImData im;

        /**
         * Declared as Object, so Gson fills it with generic maps, lists or primitives and not with
         * a typed class.
         */
        public Object notify;

        public Object repeatnotify;

        public Object workflow;

        public WorkTrackData worktrack;

        /**
         * 聊天推送：对方(联系人或群组)的服务器id
         */
        public static class ImData {
            public IMType imType;
            /**
             * Primitive longs: a key missing from the JSON leaves 0.
             */
            public long serverId;
            /**
             * 相关业务(如日程)的id
             */
            public long sid;
            public long pid;
        }

        /**
         * 工作轨迹推送：要打开的地址
         */
        public static class WorkTrackData {
            public String uri;
        }
    }
}
