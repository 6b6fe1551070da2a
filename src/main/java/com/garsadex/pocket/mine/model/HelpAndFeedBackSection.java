/*
 * Holds one help-page section, with nested link and app types. All fields are private, with
 * getters but no setters or constructors, so their values must be set by reflection, as a JSON
 * parser does. The isLinkSection method decides whether the section lists links or apps.
 */
package com.garsadex.pocket.mine.model;

import java.util.List;

/**
 * 帮助与反馈页的一段 (由 json 读出): 标题、链接列表或应用列表; 可限于管理员, 或属于附加内容.
 */
public class HelpAndFeedBackSection {

    /** 段的类型: 链接 */
    public static final String TYPE_LINK = "link";

    private String title;
    private String type;
    /**
     * Defaults to false when the data leaves it out; the same holds for extra.
     */
    private boolean adminOnly;
    private boolean extra;
    private List<HelpAndFeedBackLink> links;
    private List<HelpAndFeedBackApp> apps;

    public String getTitle() {
        return title;
    }

    /** 是链接段 (否则为应用段). */
    public boolean isLinkSection() {
        // An explicit "link" type decides; with no type, the section counts as links only when it
        // has links and no apps. E.g. no type with both lists present makes an app section.
        return TYPE_LINK.equals(type) || (type == null && links != null && apps == null);
    }

    public boolean isAdminOnly() {
        return adminOnly;
    }

    public boolean isExtra() {
        return extra;
    }

    /**
     * May be null when the data has no links; getApps behaves the same way.
     */
    public List<HelpAndFeedBackLink> getLinks() {
        return links;
    }

    public List<HelpAndFeedBackApp> getApps() {
        return apps;
    }

    /** 一条帮助链接. */
    public static class HelpAndFeedBackLink {
        private String name;
        private String subtitle;
        private String url;

        public String getName() {
            return name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getUrl() {
            return url;
        }
    }

    /** 一个应用的帮助入口: 介绍与反馈页; conditional 的应用仅在满足条件时显示. */
    public static class HelpAndFeedBackApp {
        private String name;
        /**
         * These numbers default to 0 when the data leaves them out.
         */
        private int appId;
        private int serverType;
        /**
         * Only a flag; this class checks no condition itself.
         */
        private boolean conditional;
        private String feedbackUrl;
        private String introDetailUrl;
        private String feedbackDetailUrl;

        public String getName() {
            return name;
        }

        public int getAppId() {
            return appId;
        }

        public int getServerType() {
            return serverType;
        }

        public boolean isConditional() {
            return conditional;
        }

        public String getFeedbackUrl() {
            return feedbackUrl;
        }

        public String getIntroDetailUrl() {
            return introDetailUrl;
        }

        public String getFeedbackDetailUrl() {
            return feedbackDetailUrl;
        }
    }
}
