package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;

/**
 * 某个模块（extra_module，Reply.ReplyModule 的名字）的未读评论列表：评论账号推送的评论消息中该模块的
 * （消息的 type 给出模块），进入后只清掉这些的未读数。
 */
public class UnreadCommentListActivity extends UnReadCommentActivity {
}
