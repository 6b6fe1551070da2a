/*
 * Base strategy for filling a moment's like area and comment list. It holds both containers, and
 * its three setters do nothing, so a subclass that does not override one leaves that part of the
 * view untouched.
 */
package com.garsadex.pocket.moment.wedgit;

import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;
import java.util.Map;

public class CommentStyle {
    protected LinearLayout zanListView;
    protected LinearLayout commentsContainer;

    public CommentStyle(LinearLayout zanListView, LinearLayout commentsContainer) {
        this.zanListView = zanListView;
        this.commentsContainer = commentsContainer;
    }

    public void setZanContacts(List<Contact> list) {
    }

    public void setComments(List<ReplyLineVo> comments, Map<Long, CharSequence> replyTexts) {
    }

    public void setClickListener(View.OnClickListener listener) {
    }
}
