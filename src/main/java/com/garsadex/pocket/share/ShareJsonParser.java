/*
 * Turns share payload JSON into plain holder objects with Gson, one parse method per holder. Each
 * method builds a fresh Gson, maps fields by name and returns null when the JSON is malformed.
 * Gson also returns null for null or empty input. Fields absent from the JSON keep their Java
 * defaults.
 */
package com.garsadex.pocket.share;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 分享的json转为对应的对象
 *
 */
public class ShareJsonParser {

    /**
     * Link payload. shareLinkInChat in the dialog fills one directly before building a chat
     * message.
     */
    public static class ShareLink {
        public String url;
        public String title;
    }

    /**
     * 签到的分享json封装数据对象
     */
    public static class ShareSign {
        public long sid;
        public long startDate;
        public long endDate;
        public long shareDate;
        public String title;
        public String content;
    }

    public static class ShareUserCard {
        public long sid;
        public String thumbLabel;//缩略头像名称
        public String name;//姓名
        public String mobile;
        public String position;
        public String departmentName;
    }

    public static class ShareNotify {
        public long sid;
        public String title;
        public String content;
    }

    public static class ShareWorkAttendance {
        public long sid;
        public String title;
        public String content;
        public long signDate;
        /**
         * Stays 0 when the JSON has no overTime field, because Gson builds the object through its
         * no-argument constructor.
         */
        public int overTime = 0;//是否加班


    }

    /**
     * 把签到的json 转为 ShareSign 实例
     */
    public static ShareSign parseShareSign(String json) {
        // Only JsonSyntaxException is caught. Gson also raises it when a value's type does not fit
        // the field, such as text for a long, and that case also returns null.
        ShareSign sign = null;
        try {
            Gson g = new Gson();
            sign = g.fromJson(json, ShareSign.class);
        } catch (JsonSyntaxException e) {
        }
        return sign;
    }

    /**
     * 分享名片数据封装对象
     */
    public static ShareUserCard parseShareCard(String json) {
        ShareUserCard sign = null;
        try {
            Gson g = new Gson();
            sign = g.fromJson(json, ShareUserCard.class);
        } catch (JsonSyntaxException e) {
        }
        return sign;
    }

    public static ShareLink parseShareLink(String json) {
        ShareLink sign = null;
        try {
            Gson g = new Gson();
            sign = g.fromJson(json, ShareLink.class);
        } catch (JsonSyntaxException e) {
        }
        return sign;
    }

    /**
     * 分享的公告对象
     */
    public static ShareNotify parseShareNotify(String json) {
        ShareNotify sign = null;
        try {
            Gson g = new Gson();
            sign = g.fromJson(json, ShareNotify.class);
        } catch (JsonSyntaxException e) {
        }
        return sign;
    }


    /**
     * 分享的考勤对象
     */
    public static ShareWorkAttendance parseShareWorkAttendance(String json) {
        ShareWorkAttendance sign = null;
        try {
            Gson g = new Gson();
            sign = g.fromJson(json, ShareWorkAttendance.class);
        } catch (JsonSyntaxException e) {
        }
        return sign;
    }
}
