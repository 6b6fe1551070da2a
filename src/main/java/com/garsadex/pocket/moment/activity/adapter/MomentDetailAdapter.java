/*
 * Lists a moment's replies in a RecyclerView, after any header views held by an embedded
 * HeaderAdapter and before an optional blank row shown while more replies load. getItemCount and
 * getItemViewType share one layout of positions: headers first, then one row per reply, then the
 * loading row. Reply rows fill in a name, an avatar, a reply-to link and the text, preferring
 * prebuilt text from replyTexts. Clicks on a row go to the MomentActionListener.
 */
package com.garsadex.pocket.moment.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.widget.ClickableColorSpan;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private HeaderAdapter headerAdapter;
    private MomentAdapter.MomentActionListener listener;
    private LayoutInflater inflater;
    private List<ReplyLineVo> replies;
    /**
     * Read on every bind of a reply that has content, so setReplyTexts must have run before such
     * rows bind.
     */
    private Map<Long, CharSequence> replyTexts;
    /**
     * When true and replies exist, getItemCount adds one trailing placeholder row.
     */
    private boolean loading = false;
    private ImageWorker imageLoader;

    public MomentDetailAdapter(Context context, List<ReplyLineVo> replies) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.replies = replies;
    }

    public void setListener(MomentAdapter.MomentActionListener listener) {
        this.listener = listener;
    }

    public void setImageLoader(ImageWorker imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void addHeaderView(View view) {
        // Created lazily, so getHeaderCount reports 0 until the first header is added.
        if (headerAdapter == null) {
            headerAdapter = new HeaderAdapter(context);
        }

        headerAdapter.addHeaderView(view);
    }

    public void setLoading(boolean loading) {
        // Notifies only on a real change, since flipping the flag adds or removes the trailing
        // row.
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    public void setReplyTexts(Map<Long, CharSequence> replyTexts) {
        this.replyTexts = replyTexts;
        // A null map is swapped for an empty one, so bind's lookups return null and fall back to
        // parsing the reply text.
        if (replyTexts == null) {
            this.replyTexts = new HashMap<Long, CharSequence>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Passes viewType 0, which HeaderAdapter uses as an index, so this returns the
                // holder of the first header added.
                holder = headerAdapter.onCreateViewHolder(parent, viewType);
                break;
            case 1:
                View view = inflater.inflate(R.layout.item_moment_detail, parent, false);
                holder = new ReplyViewHolder(view);
                break;
            case 2:
                // The placeholder reuses the reply layout so the view lookups HiddenViewHolder
                // inherits find their views; its content is hidden at bind time.
                View loading = inflater.inflate(R.layout.item_moment_detail, parent, false);
                holder = new HiddenViewHolder(loading);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
                // Replies start after the headers: with 2 headers, position 2 maps to
                // replies.get(0).
                final ReplyLineVo reply = replies.get(position - getHeaderCount());
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentClick(replyHolder.itemView, null, reply);
                    }
                };
                replyHolder.bind(position, replies.get(position - getHeaderCount()), replyTexts, imageLoader);
                // contentView gets the same listener because a TextView with a movement method
                // handles its own clicks, so taps on the text would not reach itemView.
                replyHolder.contentView.setOnClickListener(l);
                replyHolder.itemView.setOnClickListener(l);
                break;
            case 2:
                HiddenViewHolder hiddenViewHolder = (HiddenViewHolder) holder;
                if (hiddenViewHolder.itemView.getLayoutParams() != null) {
                    // Sets the row to 56dp whatever height the inflated reply layout had.
                    hiddenViewHolder.itemView.getLayoutParams().height = DensityUtils.dpToPx(hiddenViewHolder.itemView.getResources(), 56);
                }
                // INVISIBLE rather than GONE keeps the children's space in the layout while
                // showing nothing.
                hiddenViewHolder.hideContent();
                break;

        }
    }

    // 0: header, 1: reply, 2: hidden placeholder row shown while loading
    @Override
    public int getItemViewType(int position) {
        // Example: 1 header, 3 replies and loading set give getItemCount 5, with position 0 as
        // type 0, positions 1 to 3 as type 1 and position 4 as type 2. With no replies the loading
        // flag adds no row, so no position yields type 2.
        int count = getHeaderCount();
        if (position < count) {
            return 0;
        } else {
            if (position == getItemCount() - 1 && CollectionUtils.isNotEmpty(replies) && loading) {
                return 2;
            }
            return 1;
        }
    }

    public int getHeaderCount() {
        return headerAdapter == null ? 0 : headerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        int count = getHeaderCount();
        // An empty or null reply list contributes no rows, and then the loading row is left out
        // too.
        if (CollectionUtils.isNotEmpty(replies)) {
            count += replies.size();

            if (loading) {
                count++;
            }
        }

        return count;
    }

    public static class ReplyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout tagLayout;
        ImageView avatar;
        TextView nameView;
        TextView contentView;
        TextView timeView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            tagLayout = (RelativeLayout) itemView.findViewById(R.id.relative_reply_tag);
            avatar = (ImageView) itemView.findViewById(R.id.img_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.txt_user_name);
            contentView = (TextView) itemView.findViewById(R.id.txt_reply_content);
            timeView = (TextView) itemView.findViewById(R.id.txt_reply_time);
            // Needed for the reply-to ClickableColorSpan added in bind to receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void bind(int position, final ReplyLineVo reply, Map<Long, CharSequence> replyTexts, ImageWorker imageLoader) {
            // The name, the avatar and their person-detail click handlers are set here only when
            // applyDeletedState returns false.
            if (!ContactViewUtils.applyDeletedState(avatar, nameView, imageLoader, reply.getContact(), reply.createdById)) {
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppRouter.PersonDetailIntents.startPersonDetail(nameView.getContext(), reply.getContact(), true);
                    }
                };
                nameView.setText(reply.getContact().name);
                imageLoader.displayImage(PictureInfo.newContactSmall(reply.getContact().thumbLabel),
                        reply.getContact().name,
                        avatar);

                nameView.setOnClickListener(l);
                avatar.setOnClickListener(l);
            }
            // Position is the adapter position, so the tag shows on row 1, which with one header
            // is the first reply.
            this.tagLayout.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            timeView.setText(TimeUtils.formatTime(reply.getCreatedTime()));
            // Cleared first because the rest of bind appends, and a recycled holder would
            // otherwise keep the previous reply's text.
            contentView.setText("");
            if (reply.getReply() != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Null text is replaced with an empty string on the reply itself before
                        // the dialog shows it.
                        if (reply.getReply().text == null) {
                            reply.getReply().text = "";
                        }
                        ConfirmDialog.show(v.getContext(), reply.getReply().text);
                        return true;
                    }
                });
                if (reply.getReply().replyTo != null) {
                    contentView.append(nameView.getContext().getString(R.string.reply));
                    SpannableString sp = new SpannableString(reply.getReply().replyTo.name);
                    ClickableColorSpan link = new ClickableColorSpan(Color.parseColor("#576b94"), Color.parseColor("#576b94"), 0) {
                        @Override
                        public void onClick(View widget) {
                            // The link opens person detail for a Contact built only from the
                            // reply-to name and sid.
                            Contact contact = new Contact();
                            contact.name = reply.getReply().replyTo.name;
                            contact.serverId = reply.getReply().replyTo.sid;
                            AppRouter.PersonDetailIntents.startPersonDetail(nameView.getContext(), contact, true);
                        }
                    };
                    // The span covers the whole name, so the text reads as the reply label, then
                    // the linked name, then ": " and the reply text.
                    sp.setSpan(link, 0, reply.getReply().replyTo.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.append(sp);
                    contentView.append(": ");
                }

                // Prebuilt text wins; otherwise the raw text is turned into emoji markup and then
                // into spans.
                if (replyTexts.get(reply.serverId) != null) {
                    contentView.append(replyTexts.get(reply.serverId));
                } else {
                    contentView.append(EmojiMessageParser.buildEmojiSpans(
                            EmojiMessageParser.toEmojiMarkup(reply.getReply().text), itemView.getContext(), true));
                }
            }
        }
    }

    /**
     * Has the same view lookups as a reply row, but serves only the loading placeholder, which is
     * never bound to a reply.
     */
    public static class HiddenViewHolder extends ReplyViewHolder {

        public HiddenViewHolder(View itemView) {
            super(itemView);
        }

        public void hideContent() {
            tagLayout.setVisibility(View.INVISIBLE);
            avatar.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        }
    }

}
