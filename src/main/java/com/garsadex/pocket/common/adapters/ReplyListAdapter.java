/*
 * Shows comment rows plus placeholder rows for an empty list, for loading and for a failed load,
 * told apart by sentinel serverId values. For a real comment, getView builds or reuses a
 * ReplyViewHolder and tags the avatar and name with the author id. bindReplyLine then writes the
 * clickable author name, an optional clickable reply target, the formatted time and emoji-rendered
 * text, and attached pictures fill a FlexiblePictureLayout. Avatar taps and name-span actions both
 * end in openContactCard, which opens the person detail screen for a contact id.
 */
package com.garsadex.pocket.common.adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** 包装于评论类型的Adapter */
public class ReplyListAdapter extends BaseAdapter implements ItemActionListener {
    /**
     * Cached child views of one comment row; failure rows use it only to record their position.
     */
    public static class ReplyViewHolder {
        /** 显示位置 */
        public int position;
        /** 头像 */
        public ImageView headImage;
        /** 名字 */
        public TextView nameView;
        /** 时间 */
        public TextView timeView;
        /** 内容 */
        public TextView contentView;
        /** 图片 */
        public FlexiblePictureLayout pictureLayout;

    }

    private List<ReplyLineVo> replies;
    private LayoutInflater inflater;
    private Activity activity;

    private ImageWorker imageWorker;
    /**
     * Fetched when the first comment with content is bound and then reused for every later row.
     */
    private TimeZone timeZone;
    /**
     * Read once at construction and added to the device clock to get the current time used when
     * formatting comment times.
     */
    private long timeOffset;
    private String unknownName;

    public ReplyListAdapter(Activity a, List<ReplyLineVo> replies, ImageWorker imageWorker) {
        this.replies = replies;
        this.activity = a;
        this.imageWorker = imageWorker;
        inflater = LayoutInflater.from(activity);
        timeOffset = ApplicationUtils.getServerTimeOffset();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ReplyLineVo vo = replies.get(position);
        long serverId = vo.serverId;
        // Sentinel ids: -1 is the empty-list row, -2 the loading row and -3 the failed row; any
        // other id is a comment. The four returned types, 0 to 3, must stay below
        // getViewTypeCount.
        if (serverId == -1L) {
            return 0;
        } else if (serverId == -2L) {
            return 2;
        } else if (serverId == -3L) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder = null;
        int type = getItemViewType(position);
        // Views are recycled per view type, so a non-null convertView in each branch was inflated
        // with that type's layout.
        if (type == 0) {
            // 列表中无任何内容的view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_comment_empty_view, parent, false);
            }
            return convertView;
        } else if (type == 2) {
            // 列表中正在加载的view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_loading, parent, false);
            }
            return convertView;
        } else if (type == 3) {
            if (convertView == null) {// 列表中加载失败的view
                holder = new ReplyViewHolder();
                convertView = inflater.inflate(R.layout.item_failed, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // This holder has no child views; only the position is kept on it.
            holder.position = position;
            return convertView;
        } else {
            // 构造view
            if (convertView == null) {
                holder = new ReplyViewHolder();

                convertView = inflater.inflate(R.layout.item_comment, parent, false);

                holder.headImage = (ImageView) convertView.findViewById(R.id.comment_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.comment_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
                holder.pictureLayout = (FlexiblePictureLayout) convertView.findViewById(R.id.fpl);
                holder.pictureLayout.setImageWorker(imageWorker);
                // Opens the full-screen image viewer on a copy of the picture list, starting at
                // the tapped picture.
                holder.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

                    @Override
                    public void onClick(int position, String str, List<String> pictures) {
                        AppRouter.MiscIntents.startImageShow(activity,
                                new ArrayList<String>(pictures), true, position);

                    }
                });

                convertView.setTag(holder);
                // The avatar listener reads the author id that is set as the view's tag on each
                // bind.
                holder.headImage.setOnClickListener(avatarClickListener);
            } else {// 重用view
                holder = (ReplyViewHolder) convertView.getTag();
            }
        }

        holder.position = position;
        ReplyLineVo replyLine = (ReplyLineVo) getItem(position);
        long contractId = replyLine.createdById;
        // Tags are refreshed on every bind so a recycled avatar opens the current author, not the
        // previous one.
        holder.headImage.setTag(contractId);
        holder.nameView.setTag(contractId);
        bindReplyLine(replyLine, holder);
        if (replyLine.pictures != null && replyLine.pictures.size() > 0) {
            // Cleared before adding so a recycled row doesn't keep the pictures of an earlier
            // comment.
            holder.pictureLayout.removeAll();
            for (ImJsonParser.ImPictureOrFile t : replyLine.pictures) {
                holder.pictureLayout.add(t);
            }
            holder.pictureLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pictureLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void bindReplyLine(ReplyLineVo replyLine, ReplyViewHolder holder) {
        // The name line is built by appending spans, so it is cleared first to drop a recycled
        // row's text.
        holder.nameView.setText("");
        Contact c = replyLine.getContact();
        loadHeadImage(c, holder);

        // A missing contact is replaced by a deleted placeholder that carries the author id, so
        // the name span still gets that id.
        if (c == null) {
            c = new Contact();
            c.serverId = replyLine.createdById;
            c.isDelete = IsDelete.YES;
            c.name = "";
        }

        // Deleted authors show the null_str text, which is loaded on first use and cached in
        // unknownName.
        String contName = ContactViewUtils.isDeleted(c) ? (unknownName == null ? unknownName = activity
                .getString(R.string.null_str) : unknownName) : c.getName();

                SpannableString ssContName = new SpannableString(contName + " ");
                // The span covers only the name, not the trailing space, and gets this adapter as
                // its action listener together with the author's serverId.
                ssContName.setSpan(new NoLineClickSpan(this, contName, c.serverId, "#385285"), 0,contName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                appendReplyName(ssContName, holder);

                Reply.ContentJsonData cd = replyLine.getContentData();
                // Without content data the row gets only the author name; no time or text is
                // written for it.
                if (cd != null) {
                    long tempTime = replyLine.getCreatedTime();
                    TimeZone curZone;
                    String time;
                    if (timeZone == null) {
                        curZone = TimeUtils.getTimeZone();
                        // 缓存时区，供下次复用
                        timeZone = curZone;
                    } else {
                        curZone = timeZone;
                    }
                    // Both patterns and the server-adjusted current time go to
                    // TimeUtils.formatTime, which produces the shown text.
                    time = TimeUtils.formatTime(tempTime, "MM-dd HH:mm", "yy-MM-dd HH:mm",
                            curZone, System.currentTimeMillis() + timeOffset);
                    setTimeText(time, holder);

                    if (cd.replyTo != null) {
                        // Returns before the reply label is read from the activity when it is
                        // gone; the comment text is then not set.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        String strReply = activity.getString(R.string.reply);
                        SpannableString ssReply = new SpannableString(strReply);
                        appendReplyName(ssReply, holder);

                        // Example: a reply to a contact named T makes the name line read author,
                        // space, reply label, then " T", with " T" clickable and carrying the
                        // target's sid.
                        String replyName = " " + cd.replyTo.name;
                        SpannableString ssReplyName = new SpannableString(replyName);
                        ssReplyName.setSpan(new NoLineClickSpan(this, replyName, cd.replyTo.sid, "#385285"), 0,
                                replyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        appendReplyName(ssReplyName, holder);
                    }
                    // The text is reduced to plain text, converted to emoji markup and then turned
                    // into emoji spans for display.
                    String text = EmojiJsonLoader.toEmojiMarkup(ClipboardUtils.toPlainText(cd.text));
                    setContentText(EmojiReplyParser.buildEmojiSpansFromText(text, activity, true), holder);
                }
    }

    public void setContentText(CharSequence text, ReplyViewHolder holder) {
        holder.contentView.setText(text);
    }

    public void appendReplyName(SpannableString text, ReplyViewHolder holder) {
        if (!TextUtils.isEmpty(text)) {
            holder.nameView.append(text);
            // LinkMovementMethod lets the click spans in the name line receive taps.
            holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setTimeText(String time, ReplyViewHolder holder) {
        if (!TextUtils.isEmpty(time)) {
            holder.timeView.setText(time);
        }
    }

    public void loadHeadImage(Contact cont, ReplyViewHolder holder) {
        if (!ContactViewUtils.isDeleted(cont)) {
            PictureInfo info = PictureInfo.newContactSmall(cont.thumbLabel);
            imageWorker.displayImage(info, cont.name, holder.headImage);
        } else {
            imageWorker.setDefaultImage(holder.headImage);
        }
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Long contractId = (Long) v.getTag();
            // A null or non-positive tag is ignored.
            if (contractId != null && contractId > 0) {
                openContactCard(contractId);
            }
        }
    };

    private void openContactCard(long contractId) {
        RosterNavigator.openPersonDetail(activity, contractId);
    }

    @Override
    public void onItemAction(View itemView, String itemKey, Object data) {
        // Called back through ItemActionListener; any Long data is taken as a contact id and opens
        // that person's detail.
        if (data != null && data instanceof Long) {
            long cuntId = (Long) data;
            openContactCard(cuntId);
        }
    }
}
