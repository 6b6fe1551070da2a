/*
 * Lets an implementor supply frame ids through the longer get* names; each IdProvider method is a
 * default that forwards to its getter unchanged, so a null from a getter still means the default
 * id.
 */
package com.garsadex.pocket.uin.common.frame;

/**
 * The frame ids under the names the fragments give them.
 */
public interface FrameViewIds extends IdProvider {
    Integer getRootId();

    Integer getTitleContainerId();

    Integer getTopId();

    Integer getFrameContentId();

    Integer getLinearContentId();

    Integer getContentTopId();

    Integer getEmptyViewId();

    Integer getRetryViewId();

    Integer getBottomId();

    @Override
    default Integer rootId() {
        return getRootId();
    }

    /**
     * The names pair up unevenly: titleId comes from the title container, contentId from the frame
     * content and contentLayoutId from the linear content.
     */
    @Override
    default Integer titleId() {
        return getTitleContainerId();
    }

    @Override
    default Integer topId() {
        return getTopId();
    }

    @Override
    default Integer contentId() {
        return getFrameContentId();
    }

    @Override
    default Integer contentLayoutId() {
        return getLinearContentId();
    }

    @Override
    default Integer contentTopId() {
        return getContentTopId();
    }

    @Override
    default Integer emptyId() {
        return getEmptyViewId();
    }

    @Override
    default Integer retryId() {
        return getRetryViewId();
    }

    @Override
    default Integer bottomId() {
        return getBottomId();
    }
}
