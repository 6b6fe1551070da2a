package com.garsadex.pocket.uin.common.frame;

/**
 * Gives UiFrame the ids its frame views get instead of the default ones of activity_base, so that
 * several frames can live in one window; null keeps the default id.
 */
public interface IdProvider {
    Integer rootId();

    Integer titleId();

    Integer topId();

    Integer contentId();

    Integer contentLayoutId();

    Integer contentTopId();

    Integer emptyId();

    Integer retryId();

    Integer bottomId();
}
