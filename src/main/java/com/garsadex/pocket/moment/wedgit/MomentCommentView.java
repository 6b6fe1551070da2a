/*
 * A vertical panel under a moment that stacks a like area, a thin divider and a comment list, then
 * hands the actual filling to a CommentStyle chosen by viewStyle. init builds the three children
 * in that order and picks TextCommentStyle for style 0 or PictureCommentStyle otherwise.
 * setZanData, setComments and setCommentClickListener all forward to that helper. The divider and
 * comment list are hidden together whenever the comment list is null or empty.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MomentCommentView extends LinearLayout {
    // 样式：0 为文字点赞列表，其他为头像点赞列表
    private int viewStyle = 0;

    public LinearLayout zanListView;
    public ImageView divider;
    private LinearLayout commentsContainer;
    private LayoutInflater inflater;
    private CommentStyle styleHelper;

    public MomentCommentView(Context context) {
        super(context);
        init();
    }

    public MomentCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    /**
     * 设置样式
     * @param viewStyle
     */
    public void setViewStyle(int viewStyle) {
        // Rebuilding creates a new helper and new children. Like data, comments and any click
        // listener given earlier are lost and must be set again after a style change.
        this.viewStyle = viewStyle;
        removeAllViews();
        init();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.MomentCommentView);
        TypedValue value = new TypedValue();
        // Index 0 of the styleable is read as raw data; when the attribute is absent, the style
        // falls back to 0, the text list.
        viewStyle = a.getValue(0, value) ? value.data : 0;
        a.recycle();
    }

    public void setCommentClickListener(OnClickListener listener) {
        // The text style keeps this listener for rows added later as well, so it may be set before
        // or after setComments.
        this.styleHelper.setClickListener(listener);
    }

    private void init() {
        inflater = LayoutInflater.from(this.getContext());
        // 添加背景
        this.setBackgroundColor(Color.parseColor("#f3f3f5"));
        // 垂直
        setOrientation(LinearLayout.VERTICAL);
        // 点赞区
        zanListView = (LinearLayout) inflater.inflate(viewStyle == 0 ? R.layout.moment_zan_list_view
                : R.layout.moment_zan_detail_view, this, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        zanListView.setLayoutParams(params);
        addView(zanListView);
        // 分割线
        divider = new ImageView(getContext());
        divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(this.getResources(), 0.5f));
        divider.setLayoutParams(params2);
        addView(divider);
        // 评论区
        commentsContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        commentsContainer.setOrientation(LinearLayout.VERTICAL);
        commentsContainer.setLayoutParams(params3);
        addView(commentsContainer);

        // The helper is created only after all three children exist, because both styles look up
        // views inside the like area in their constructors.
        if (viewStyle == 0) {
            styleHelper = new TextCommentStyle(zanListView, commentsContainer);
        } else {
            styleHelper = new PictureCommentStyle(zanListView, commentsContainer);
        }
    }

    public void setZanData(List<Contact> list) {
        // 设置点赞区
        if (list == null) list = new ArrayList<Contact>();
        this.styleHelper.setZanContacts(list);
    }

    /**
     * 根据评论列表，动态设置评论区是否可见
     * @param comments 评论列表
     */
    public void updateVisibility(List<ReplyLineVo> comments) {
        // 如果数量为０
        if (!CollectionUtils.isNotEmpty(comments)) {
            commentsContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            commentsContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置评论数据
     * @param comments
     * @param replyTexts
     */
    public void setComments(List<ReplyLineVo> comments, Map<Long, CharSequence> replyTexts) {
        updateVisibility(comments);
        this.styleHelper.setComments(comments, replyTexts);
    }
}
