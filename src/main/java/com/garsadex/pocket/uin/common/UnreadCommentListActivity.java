package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;

/**
 * 某个模块（extra_module，Reply.ReplyModule 的名字）的未读评论列表。评论都由评论账号推送，
 * 消息里不带模块，所以列出的是评论账号的评论消息，进入后清掉其未读数。
 */
public class UnreadCommentListActivity extends UnReadCommentActivity {
}
