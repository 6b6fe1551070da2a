package com.garsadex.pocket;

/**
 * 评论页面的跳转入口，即 IntentManager.ReplyIntents。
 */
public class ReplyIntents extends IntentManager.ReplyIntents {
}
