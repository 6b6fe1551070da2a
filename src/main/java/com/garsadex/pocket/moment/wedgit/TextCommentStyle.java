/*
 * Text style for the moment panel. Likes become one comma-separated line of colored, tappable
 * names, and each comment becomes a tappable row built from the author, an optional reply target
 * and the body. Rows carry their ReplyLineVo as tag and share one click listener, while a long
 * press offers to copy the body. Every text view here installs LinkMovement so its name spans
 * receive taps and open a person detail page.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.widget.ClickableColorSpan;
import com.garsadex.pocket.ui.widget.LinkMovement;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextCommentStyle extends CommentStyle {
    // 评论项点击监听
    private View.OnClickListener itemClickListener;
    // 点赞的人员
    TextView namesView;

    private List<Contact> contacts;

    public TextCommentStyle(LinearLayout zanListView, LinearLayout commentsContainer) {
        super(zanListView, commentsContainer);
        namesView = (TextView) zanListView.findViewById(R.id.txt_zan_names);
        // Without a link movement method the name spans would be drawn but would ignore taps.
        namesView.setMovementMethod(LinkMovement.getInstance());
        namesView.setLinksClickable(true);
        namesView.setFocusable(true);
    }

    @Override
    public void setZanContacts(List<Contact> zanContacts) {
        try {
            if (zanContacts == null) zanContacts = new ArrayList<Contact>();
            this.contacts = zanContacts;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            for (int i = 0; i < zanContacts.size(); ++i) {
                final Contact p = zanContacts.get(i);
                if (p != null && !TextUtils.isEmpty(p.name)) {
                    SpannableString sp = new SpannableString(p.name);
                    // The span's click handler captures this contact, so each name opens its own
                    // detail page.
                    ClickableColorSpan span = new ClickableColorSpan(Color.parseColor("#576b94"), 0, 0, p.name) {
                        @Override
                        public void onClick(View widget) {
                            AppRouter.PersonDetailIntents.startPersonDetail(namesView.getContext(), p, true);
                        }
                    };
                    sp.setSpan(span, 0, sp.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(sp);
                    if (i != zanContacts.size() - 1) sb.append(", ");
                }
            }
            namesView.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setComments(List<ReplyLineVo> comments, Map<Long, CharSequence> replyTexts) {
        // Rows are rebuilt from scratch, and comments and replyTexts must both be non-null. A
        // reply with no entry in replyTexts gets null text, which createReplyView replaces with
        // the raw body.
        commentsContainer.removeAllViews();
        for (ReplyLineVo p : comments) {
            addReplyItem(p, replyTexts.get(Long.valueOf(p.serverId)));
        }
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        // Existing rows get the listener now and later rows get it in addReplyItem, so the call
        // order against setComments does not matter.
        for (int i = 0; i < commentsContainer.getChildCount(); ++i) {
            commentsContainer.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void addReplyItem(final ReplyLineVo reply, final CharSequence text) {
        TextView item = createReplyView(reply, text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 9 dp on the left and 4 dp above and below, converted to pixels; the right edge gets
        // none.
        item.setPadding(dpToPx(9), dpToPx(4), 0, dpToPx(4));
        item.setLayoutParams(params);
        item.setMovementMethod(LinkMovement.getInstance());
        // Tagging the row with its reply gives the one shared click listener a way to tell rows
        // apart.
        item.setTag(reply);
        item.setOnClickListener(itemClickListener);
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The copied text prefers the preformatted text and falls back to the raw content
                // text. Returning true consumes the long press so the row click does not also fire.
                if (text != null) {
                    showCopyMenu(v.getContext(), text.toString());
                } else if (reply.contentData != null && !TextUtils.isEmpty(reply.contentData.text)) {
                    showCopyMenu(v.getContext(), reply.contentData.text);
                }
                return true;
            }
        });

        commentsContainer.addView(item);
    }

    public void showCopyMenu(Context context, final String text) {
        String[] strings = {
            context.getResources().getString(R.string.copy)
        };
        ConfirmDialog.show(context, context.getResources().getString(R.string.operation), strings,
                new MoaSelectDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int position, String value) {
                        // The menu has a single copy entry, so any selection copies the text and
                        // the position is ignored.
                        ClipboardUtils.copy(text);

                    }
                });
    }

    public int dpToPx(int dpValue) {
        // Uses the comment container's resources, so the conversion follows that view's display
        // density.
        return DensityUtils.dpToPx(commentsContainer.getResources(), dpValue);
    }

    public TextView createReplyView(final ReplyLineVo reply, CharSequence text) {
        // The displayed name comes from the attached contact, or the null_str resource when there
        // is none. Tapping it, though, builds a fresh Contact that holds only createdById.
        Contact contact = reply.getContact();
        TextView replyView = new TextView(commentsContainer.getContext());
        replyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        replyView.setBackgroundResource(R.drawable.moment_list_selector);
        SpannableStringBuilder replyText = new SpannableStringBuilder();
        replyText.append(makeClickable(contact == null ? replyView.getResources().getString(R.string.null_str) : contact.name,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Contact contact = new Contact();
                        contact.serverId = reply.createdById;
                        AppRouter.PersonDetailIntents.startPersonDetail(commentsContainer.getContext(), contact, true);
                    }
                }));
        // Without content data the row shows only the author's name, with no colon and no body.
        if (reply.getContentData() != null) {
            final Reply.ContentJsonData data = reply.getContentData();
            // With a reply target the row reads author, the reply string, then the target's name,
            // and both names are tappable. The target's detail page receives its name and sid.
            if (reply.getContentData().replyTo != null) {
                final Reply.ContentJsonData.ReplyToJsonData replyTo = data.replyTo;
                replyText.append(commentsContainer.getContext().getString(R.string.reply));
                replyText.append(makeClickable(replyTo.name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Contact contact = new Contact();
                        contact.name = replyTo.name;
                        contact.serverId = replyTo.sid;
                        AppRouter.PersonDetailIntents.startPersonDetail(commentsContainer.getContext(), contact, true);
                    }
                }));
            }
            replyText.append(": ");
            // Preformatted text wins. Otherwise the raw text is converted to emoji markup and then
            // into emoji spans.
            if (text != null) {
                replyText.append(text);
            } else {
                replyText.append(EmojiMessageParser.buildEmojiSpans(EmojiMessageParser.toEmojiMarkup(data.text),
                        commentsContainer.getContext(), true));
            }
        }

        replyView.setText(replyText);
        return replyView;
    }

    public SpannableString makeClickable(String text, final View.OnClickListener listener) {
        SpannableString sp = new SpannableString(text);
        // The span covers the whole string in #576b94, and a null listener makes the tap do
        // nothing.
        ClickableColorSpan span = new ClickableColorSpan(Color.parseColor("#576b94"), 0, 0, text) {
            @Override
            public void onClick(View widget) {
                if (listener != null) listener.onClick(widget);
            }
        };
        sp.setSpan(span, 0, sp.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
