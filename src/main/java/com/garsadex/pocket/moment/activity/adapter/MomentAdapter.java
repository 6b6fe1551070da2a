/*
 * Shows a feed of moments in a RecyclerView as optional header rows from a HeaderAdapter, then one
 * content row per MomentLineVo, then an optional footer row. getItemCount, getItemViewType and
 * onBindViewHolder all depend on that order, with moment rows offset by getHeaderCount(). Most row
 * drawing happens in MomentViewHolder.bind; onBindViewHolder then wires the praise toggle and the
 * comment-box popup, which change the MomentLineVo in place and call notifyDataSetChanged. Comment
 * clicks, deletions and collapse scroll data go to a MomentActionListener set by the host. The
 * picture loader is read when a row is created and the contact loader when it is bound, so setting
 * either later affects only rows created or bound afterwards.
 */
package com.garsadex.pocket.moment.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.activity.MomentVisibleDepartActivity;
import com.garsadex.pocket.moment.activity.PictureController;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.wedgit.MomentCommentView;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.widget.ImChatTextView;
import com.garsadex.pocket.uin.common.SendStatusHolder;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each content row is backed by the MomentLineVo at (position - header count); header and footer
 * rows carry no moment data.
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks the host implements; every call comes from a click or a server reply handled in
     * this adapter's rows.
     */
    public interface MomentActionListener {
        /**
         * Called with false when a delete request fails with ErrorCodes.NO_PERMISSION.
         */
        void onRefreshChanged(boolean value);

        /**
         * Called when an expanded text is folded back, with the row's adapter position, its
         * current bottom edge and the height it had before it was expanded.
         */
        void onPageChanged(int adapterPosition, int vh_bottom, int height);

        /**
         * The comment argument is null for calls made from the comment view's click listener in
         * bind.
         */
        void onCommentClick(View sender, MomentLineVo data, ReplyLineVo comment);

        /**
         * Sent from the comment area in the popup box, with the whole row view as sender.
         */
        void onCommentContainerClick(View sender, MomentLineVo data);

        /**
         * Sent only after the server confirms the delete; the adapter does not remove the item
         * from its list by itself.
         */
        void onDeleteMoment(MomentLineVo data);
    }

    private Context context;
    /**
     * The caller's list is stored directly, so the caller can change it and then call a notify
     * method to refresh the rows.
     */
    private List<MomentLineVo> moments;
    private LayoutInflater inflater;
    private MomentActionListener actionListener;

    private ImageWorker contactImageLoader;
    private ImageWorker pictureImageLoader;

    /**
     * When true, the delete action is shown on every non-announcement row, not just the user's
     * own.
     */
    private boolean canDeleteAll;
    /**
     * Null means no footer row; when set, it takes the last adapter position.
     */
    private View footerView;
    /**
     * Created on the first setHeaderView call; while null the header count is zero.
     */
    private HeaderAdapter headerAdapter;

    // record which instance has comment container opened.
    private LinearLayout openCommentContainer;

    /**
     * Passed to each row's SendStatusHolder on every bind.
     */
    private SendStatusHolder.SendStatusListener uinCallback;


    /**
     * Builds its own ImageWorker2 fetcher for tag images and moment pictures, with no loading
     * placeholder and no fade-in; contact and picture loaders for the rows are set separately.
     */
    public MomentAdapter(Context context, List<MomentLineVo> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.moments = list;
        imageLoader = new ImageWorker2(context, false).imageFetcher;
        imageLoader.setLoadingBitmap((Bitmap) null);
        imageLoader.setImageFadeIn(false);
    }

    /**
     * 朋友圈列表中的朋友头部view
     */
    public void setHeaderView(View headerView) {
        // Created lazily, so an adapter with no header keeps headerAdapter null and
        // getHeaderCount() returns 0.
        if (headerAdapter == null) {
            headerAdapter = new HeaderAdapter(context);
        }
        headerAdapter.addHeaderView(headerView);
    }

    /**
     * 设置接口回调
     *
     * @param listener
     */
    public void setActionListener(MomentActionListener listener) {
        this.actionListener = listener;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * A full refresh is needed because getItemCount drops by one and the last position stops being
     * a footer.
     */
    public void removeFooterView() {
        this.footerView = null;
        notifyDataSetChanged();
    }

    /** No further page: the "loading more" footer is hidden. */
    public void showNoMoreData() {
        // Only hides the view; the footer row stays in getItemCount until removeFooterView is
        // called.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置头像等加载器
     *
     * @param imageLoader
     */
    public void setContactImageLoader(ImageWorker imageLoader) {
        this.contactImageLoader = imageLoader;
    }

    public void setPictureImageLoader(ImageWorker imageWorker) {
        this.pictureImageLoader = imageWorker;
    }

    /**
     * Rebinds every row so the delete action's visibility is worked out again.
     */
    public void setCanDeleteAll(boolean b) {
        canDeleteAll = b;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // A header type is only returned while getHeaderCount() > 0, so headerAdapter is non-null
        // in that case.
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                holder = headerAdapter.createHeaderViewHolder(parent, viewType);
                break;
            case ITEM_TYPE_FOOTER: {
                // The footer holder wraps the single footerView instance held by the adapter.
                holder = new FooterViewHolder(footerView);
                break;
            }
            case ITEM_TYPE_CONTENT:
            default: {
                View view = inflater.inflate(R.layout.item_moment_content, parent, false);
                // The picture loader is passed in now and kept by the holder's PictureController,
                // so later calls to setPictureImageLoader do not reach existing holders.
                holder = new MomentViewHolder(view, pictureImageLoader);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows need no binding here.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_HEADER:
                break;
            case ITEM_TYPE_CONTENT: {
                // Moment index is shifted past the headers: with 1 header, position 3 binds
                // moments.get(2).
                final MomentLineVo momentVo = moments.get(position - getHeaderCount());
                final MomentViewHolder viewHolder = (MomentViewHolder) holder;
                viewHolder.bind(momentVo, contactImageLoader, actionListener, 0, canDeleteAll, imageLoader,uinCallback);
                // Holders are reused, so the popup box is reset to hidden on every bind.
                viewHolder.commentBox.setVisibility(View.GONE);
                viewHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening records this box as the open one; a box opened earlier in
                        // another row is not closed by this branch.
                        if (viewHolder.commentBox.getVisibility() == View.GONE) {
                            viewHolder.commentBox.setVisibility(View.VISIBLE);
                            openCommentContainer = viewHolder.commentBox;
                        } else {
                            // Hides whichever box was last recorded in openCommentContainer.
                            hideOpenCommentContainer();
                        }
                    }
                });

                viewHolder.commentArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onCommentContainerClick(holder.itemView, momentVo);
                        }
                    }
                });

                // The label reflects the stored isPraised flag on each bind.
                viewHolder.zanText.setText(momentVo.isPraised ? R.string.cancel : R.string.praise);
                viewHolder.zanContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Resources res = MoaApplication.getInstance2().getResources();
                        int cancelId = R.string.cancel;
                        int zanId = R.string.praise;

                        if (momentVo != null) {
                            // Whether this click praises is read from the label text: if it
                            // currently shows the praise string, isZan is true.
                            final boolean isZan = viewHolder.zanText.getText().toString().equals(res.getString(R.string.praise));

                            // Flips the label at once, before any server reply.
                            viewHolder.zanText.setText(isZan ? cancelId : zanId);

                            Contact user = MoaApplication.getInstance2().getCurrentContact();
                            // Toggles the current user in the local praise list by membership,
                            // which relies on Contact equality; isPraised is kept in step.
                            if (momentVo.praiseContacts.contains(user)) {
                                momentVo.praiseContacts.remove(user);
                                momentVo.isPraised = false;
                            } else {
                                momentVo.praiseContacts.add(user);
                                momentVo.isPraised = true;
                            }

                            // Rebinding all rows redraws praise lists and resets every label from
                            // isPraised.
                            notifyDataSetChanged();

                            // Sends the new state (isZan true means praise) for this moment and
                            // its creator; on success with a logged-in user the popup closes and
                            // the praise list is redrawn from the local list.
                            ReplyService.togglePraise(Reply.ReplyModule.MOMENT, momentVo.serverId, momentVo.creatorId, isZan, new RequestSingleCallbackImpl() {
                                @Override
                                public void onResult(final Callback.CallbackInfo<?> info) {
                                    if (!info.error && MoaApplication.getInstance2().getCurrentContact() != null) {
                                        viewHolder.commentBox.setVisibility(View.GONE);
                                        viewHolder.commentView.setZanData(momentVo.praiseContacts);
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 moments and a footer: count is 8, positions 0–1 are headers,
        // 2–6 content and 7 the footer.
        int type = ITEM_TYPE_CONTENT;
        if (position < getHeaderCount()) {
            type = ITEM_TYPE_HEADER;
        } else if (position == getItemCount() - 1 && footerView != null) {
            type = ITEM_TYPE_FOOTER;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int headerCount = getHeaderCount();
        // Total is moments plus headers plus one if a footer view is set.
        return moments.size() + headerCount + (footerView == null ? 0 : 1);
    }

    public int getHeaderCount() {
        // Delegates to the header adapter so header positions always match the headers it holds.
        return headerAdapter == null ? 0 : headerAdapter.getItemCount();
    }

    /**
     * Does not clear openCommentContainer, so a later call hides the same box again.
     */
    public void hideOpenCommentContainer() {
        if (openCommentContainer != null) {
            openCommentContainer.setVisibility(View.GONE);
        }
    }

    public void setUinCallback(SendStatusHolder.SendStatusListener uinCallback) {
        this.uinCallback=uinCallback;
    }

    /**
     * Plain wrapper around the footer view; nothing is bound to it.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {


        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's child views once at creation; bind fills them in for each moment, and every
     * visibility it sets has to be set in every branch because the holder is reused.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nameView;
        public LinearLayout contentContainer;
        public ImChatTextView contentText;
        public TextView showMoreView;
        public LinearLayout tagContainer;
        public TextView locationView;
        public LinearLayout otherContainer;
        public TextView timeView;
        public ImageView visibleRangeIcon;
        public TextView deleteView;

        public ImageView commentIcon;
        public LinearLayout commentBox;
        public LinearLayout zanContainer;
        public LinearLayout commentArea;
        public TextView tagContentView;
        public TextView zanText;

        public PictureController pictureController;
        public LinearLayout canGoneContainer;
        public MomentCommentView commentView;
        public ImageView activeImage;
        public View heightHolder;
        public ImageView tagIcon;
        public SendStatusHolder<MomentLineVo> sendStatusView;

        /**
         * Width available for the text, used to decide whether the content exceeds MAX_LINES.
         */
        public int contentWidth;

        public MomentViewHolder(View itemView, ImageWorker loader) {
            super(itemView);
            // Screen width minus 79 dp; for example, 1080 px at density 3 gives 1080 - 237 = 843
            // px.
            contentWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(itemView.getResources(), 79);
            commentView = (MomentCommentView) itemView.findViewById(R.id.comment_view);
            avatar = (ImageView) itemView.findViewById(R.id.img_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.txt_user_name);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.linear_moment_content);
            contentText = (ImChatTextView) itemView.findViewById(R.id.txt_moment_content);
            contentText.setSelfData(true);
            showMoreView = (TextView) itemView.findViewById(R.id.txt_show_more);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
            locationView = (TextView) itemView.findViewById(R.id.txt_location);
            otherContainer = (LinearLayout) itemView.findViewById(R.id.linear_other_container);
            timeView = (TextView) itemView.findViewById(R.id.txt_moment_time);
            visibleRangeIcon = (ImageView) itemView.findViewById(R.id.img_visible_range);
            deleteView = (TextView) itemView.findViewById(R.id.txt_moment_delete);
            commentIcon = (ImageView) itemView.findViewById(R.id.img_comment);
            commentBox = (LinearLayout) itemView.findViewById(R.id.linear_comment_container);
            zanContainer = (LinearLayout) itemView.findViewById(R.id.zan_container);
            commentArea = (LinearLayout) itemView.findViewById(R.id.comment_container);
            tagContentView = (TextView) itemView.findViewById(R.id.txt_tag_content);
            zanText = (TextView) itemView.findViewById(R.id.txt_zan);
            canGoneContainer = (LinearLayout) itemView.findViewById(R.id.linear_can_gone_container);
            activeImage = (ImageView) itemView.findViewById(R.id.iv_active_img);
            heightHolder = itemView.findViewById(R.id.height_holder);
            tagIcon = (ImageView) itemView.findViewById(R.id.img_tag);
            // Turns the tag icon 45 degrees through the nineoldandroids helper.
            com.nineoldandroids.view.ViewHelper.setRotation(tagIcon, 45.0F);

            RelativeLayout pictureContainer = (RelativeLayout) itemView.findViewById(R.id.picture_view);
            // The picture grid keeps the loader given at creation.
            pictureController = new PictureController(pictureContainer, loader);
            // send status view
            sendStatusView = new SendStatusHolder<MomentLineVo>(itemView);
        }

        /**
         * viewType is always 0 from this adapter's bind call; any other value switches the comment
         * view to style 1.
         */
        public void bind(final MomentLineVo item, ImageWorker loader,
                         final MomentActionListener listener, int viewType, final boolean isCanDelete , final ImageWorker imageLoader,final SendStatusHolder.SendStatusListener uinCallback) {
            if (item != null) {
                if (viewType != 0) {
                    commentView.setViewStyle(1);
                }
                // Hidden first so a reused row does not keep a previous moment's tag image; it is
                // shown only once a bitmap arrives.
                activeImage.setVisibility(View.GONE);
                try {
                    // The tag image is loaded only when the tag has a non-empty hashcode; any
                    // exception is printed and binding carries on.
                    if (item.tag != null && !TextUtils.isEmpty(item.tag.hashcode)) {
                        imageLoader.displayImage(PictureInfo.newImageLarge(item.tag.hashcode, true), activeImage, new ImageLoadCallback() {
                            @Override
                            public void setImage(boolean isSuccess) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (null != bitmap) {
                                    activeImage.setVisibility(View.VISIBLE);
                                    // When imageSize is set, the view takes those exact pixel
                                    // sizes; otherwise it keeps its layout size.
                                    if (item.imageSize != null) {
                                        activeImage.getLayoutParams().width = (item.imageSize.width);
                                        activeImage.getLayoutParams().height = (item.imageSize.height);
                                        Log.i("MomentMainAdapter", "width:" + item.imageSize.width + " height:" + item.imageSize.height);
                                    }

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // init send status view
                if (item.sendStatus != null) {
                    // SENDING maps to status 1 and FAILURE to 2, both hiding the bottom controls
                    // with INVISIBLE so the row keeps its height; SUCCESS maps to 3 and shows
                    // them. A null status leaves the previous state.
                    switch (item.sendStatus) {
                        case SENDING: {
                            sendStatusView.setStatus(1);
                            otherContainer.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case FAILURE: {
                            sendStatusView.setStatus(2);
                            otherContainer.setVisibility(View.INVISIBLE);
                            break;
                        }
                        case SUCCESS: {
                            sendStatusView.setStatus(3);
                            otherContainer.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                sendStatusView.setItem(item);
                sendStatusView.setListener(uinCallback);
                // setScrollY is only called from API 14 up; it puts reused text views back at the
                // top.
                if (Build.VERSION.SDK_INT >= 14) {
                    contentText.setScrollY(0);
                }

                // long click to copy the content
                contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A one-option dialog; picking it copies the raw content, not
                        // displayContent.
                        String[] items = {itemView.getResources().getString(R.string.copy)};
                        ConfirmDialog.show(itemView.getContext(), itemView.getResources().getString(R.string.operation), items, new MoaSelectDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(int position, String content) {
                                ClipboardUtils.copy(item.content);
                            }
                        });
                        // Returning false leaves the long click not consumed.
                        return false;
                    }
                });

                // The avatar and name are filled from item.contact and made clickable only when
                // applyDeletedState returns false.
                if(!ContactViewUtils.applyDeletedState(avatar, nameView, loader, item.contact, item.creatorId)){
                    loader.displayImage(PictureInfo.newContactSmall((item.contact.thumbLabel)), item.contact.name, avatar);
                    nameView.setText(item.contact.name);
                    View.OnClickListener contactClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLogger.info("MomentMainAdapter", "click contact:" + item.contact + " /n" + item.contact.pidType);
                            // Public accounts with a server id known to ImConfig open the
                            // subscription page, other public accounts open their detail page, and
                            // everyone else opens the person detail page.
                            if (PidType.PUBLIC.equals(item.contact.pidType)) {
                                if (ImConfig.isKnownServerId(item.contact.serverId)) {
                                    SubscribeIntentManager intentManager = new SubscribeIntentManager();
                                    intentManager.openSubscribeByContact((Activity) itemView.getContext(), item.contact.serverId);
                                } else {
                                    ChatNavigator chatNavigator = new ChatNavigator();
                                    chatNavigator.openPublicAccountDetailFromContext(itemView.getContext(), item.contact, item.contact.serverId);
                                }
                            } else {
                                AppRouter.PersonDetailIntents.startPersonDetail(itemView.getContext(), item.contact, true);
                            }
                        }
                    };

                    avatar.setOnClickListener(contactClickListener);
                    nameView.setOnClickListener(contactClickListener);
                }

                // debug info: server id and local id
                if (AppLogger.isDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(" sid:");
                    sb.append(item.serverId);
                    sb.append(" lid:");
                    sb.append(item.localId);
                    nameView.append(sb.toString());
                }

                // The location line is shown only when a location exists; tapping it opens the map
                // share screen only if the view's context is an Activity.
                if (item.location != null) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(item.location.mapaddr);
                    locationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context ctx = locationView.getContext();
                            if (ctx instanceof Activity) {
                                AppRouter.MiscIntents.startMapShareLocation((Activity) locationView.getContext(), ctx.getString(R.string.check_location), item.location.lon, item.location.lat, item.location.mapaddr);
                            }
                        }
                    });
                } else {
                    locationView.setVisibility(View.GONE);
                }

                // Reset first so a reused row starts folded until the line check below decides.
                showMoreView.setVisibility(View.GONE);
                CharSequence contentWillShow;
                // Prepared displayContent is shown when present; otherwise the raw content is
                // shown.
                if (item.displayContent != null) {
                    contentWillShow = item.displayContent;
                } else {
                    contentWillShow = item.content;
                }
                contentText.setText(contentWillShow);

                // The "show more" toggle appears only when the text at contentWidth would need
                // more than MAX_LINES lines.
                if (ClipboardUtils.isOverMaxLines(contentText, contentWidth, MAX_LINES, contentWillShow)) {
                    showMoreView.setVisibility(View.VISIBLE);
                    // expanded is stored on the item, so a reused row keeps the state the user
                    // chose for that moment.
                    if (item.expanded) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        showMoreView.setText(R.string.show_text_part);
                    } else {
                        contentText.setMaxLines(MAX_LINES);
                        showMoreView.setText(R.string.show_all_text);
                    }

                    showMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!item.expanded) {
                                // Height is saved before expanding so collapsing can report the
                                // folded height.
                                item.foldedHeight = itemView.getHeight();
                                item.expanded = true;
                                contentText.setMaxLines(Integer.MAX_VALUE);
                                showMoreView.setText(R.string.show_text_part);
                            } else {
                                item.expanded = false;
                                contentText.setMaxLines(MAX_LINES);
                                showMoreView.setText(R.string.show_all_text);
                                if (listener != null) {
                                    // For example, a row 300 px tall when folded that grew to 700
                                    // px reports its current bottom and 300, so the host can
                                    // scroll the list back into place.
                                    listener.onPageChanged(getAdapterPosition(), itemView.getBottom(), item.foldedHeight);
                                }
                            }
                        }
                    });
                } else {
                    showMoreView.setVisibility(View.GONE);
                }

                // Pictures are always handed on; the flag tells the controller the moment is an
                // announcement.
                pictureController.showPictures(item.pictures, item.type == Moment.Type.ANNOUNCEMENT, imageLoader);

                // Announcements hide the comment view, range icon, delete action, tag line and
                // comment icon, and show announceTime only when it is non-empty.
                if (item.type == Moment.Type.ANNOUNCEMENT) {
                    commentView.setVisibility(View.GONE);
                    if (heightHolder != null) {
                        // The height holder and tag icon always take the comment view's
                        // visibility.
                        heightHolder.setVisibility(commentView.getVisibility());
                    }
                    if (tagIcon != null) {
                        tagIcon.setVisibility(commentView.getVisibility());
                    }
                    if (!TextUtils.isEmpty(item.announceTime)) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(item.announceTime);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                    visibleRangeIcon.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.GONE);
                    commentIcon.setVisibility(View.GONE);
                } else {
                    // Comments and praise can only be opened on moments that were sent
                    // successfully.
                    commentIcon.setVisibility(item.sendStatus == SendStatus.SUCCESS ? View.VISIBLE : View.GONE);

                    commentView.setCommentClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View sender) {
                            if (listener != null) {
                                listener.onCommentClick(sender, item, null);
                            }
                        }
                    });
                    // The comment view is hidden only when both the praise list and the comment
                    // list are empty.
                    commentView.setVisibility(!CollectionUtils.isNotEmpty(item.praiseContacts) && !CollectionUtils.isNotEmpty(item.comments) ? View.GONE : View.VISIBLE);
                    if (heightHolder != null) {
                        heightHolder.setVisibility(commentView.getVisibility());
                    }
                    if (tagIcon != null) {
                        tagIcon.setVisibility(commentView.getVisibility());
                    }
                    commentView.setZanData(item.praiseContacts);
                    // The reply map is created once and stored on the item, so later binds reuse
                    // it.
                    if (item.replyMap == null) {
                        item.replyMap = new HashMap<>();
                    }
                    commentView.setComments(item.comments, item.replyMap);
                    // The praise list and its divider appear only when someone has praised.
                    if (CollectionUtils.isNotEmpty(item.praiseContacts)) {

                        commentView.zanListView.setVisibility(View.VISIBLE);
                        commentView.divider.setVisibility(View.VISIBLE);
                    } else {
                        commentView.zanListView.setVisibility(View.GONE);
                        commentView.divider.setVisibility(View.GONE);
                    }

                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(item.timeText);
                    // The range icon appears only for moments limited to some departments.
                    visibleRangeIcon.setVisibility(item.visibleToAll ? View.GONE : View.VISIBLE);
                    visibleRangeIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A null id list is replaced with an empty one stored on the item, so
                            // the screen opens with an empty long[] under "moment_depart".
                            if (item.visibleDepartIds == null) {
                                item.visibleDepartIds = new ArrayList<Long>();
                            }
                            long[] ids = new long[item.visibleDepartIds.size()];
                            for (int i = 0; i < item.visibleDepartIds.size(); i++) {
                                ids[i] = item.visibleDepartIds.get(i).longValue();
                            }
                            Intent intent = new Intent(v.getContext(), MomentVisibleDepartActivity.class);
                            intent.putExtra("moment_depart", ids);
                            v.getContext().startActivity(intent);
                        }
                    });

                    Contact self = MoaApplication.getInstance2().getCurrentContact();
                    // Shown when the adapter allows deleting all, or when the author equals the
                    // current contact.
                    deleteView.setVisibility(isCanDelete || (item.contact != null && item.contact.equals(self)) ? View.VISIBLE : View.GONE);
                    deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation first; the request passes whether the current
                            // user is the author.
                            ConfirmDialog.show(itemView.getContext(), R.string.if_delete_this_content, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MomentService.deleteMoment(item.serverId, isOwner(item), new RequestSingleCallbackImpl() {
                                        @Override
                                        public void onResult(Callback.CallbackInfo<?> info) {
                                            // On error, the message for the error code is shown as
                                            // a toast only when the context is a
                                            // BaseImageCacheActivity, and a permission error also
                                            // sends onRefreshChanged(false).
                                            if (info.error) {
                                                Context context = deleteView.getContext();
                                                String msg = new ErrorMessages().getErrorMessage(context, info.errorCode);
                                                if (context instanceof BaseImageCacheActivity) {
                                                    ((BaseImageCacheActivity) context).showToast(msg);
                                                }
                                                if (info.errorCode == ErrorCodes.NO_PERMISSION) {
                                                    listener.onRefreshChanged(false);
                                                }
                                            } else {
                                                if (listener != null) {
                                                    listener.onDeleteMoment(item);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });

                    // The tag line appears only when a tag exists; its text is the tag category.
                    tagContainer.setVisibility(item.tag == null ? View.GONE : View.VISIBLE);
                    tagContentView.setText(item.tag == null ? "" : item.tag.category);
                }
            }
        }

        /**
         * False when no one is logged in or the moment has no author; otherwise true only when the
         * author equals the current contact.
         */
        public boolean isOwner(MomentLineVo item) {
            Contact self = MoaApplication.getInstance2().getCurrentContact();
            if (self == null || item.contact == null) {
                return false;
            }
            if (item.contact.equals(self)) {

                return true;
            }
            return false;
        }
    }

    /**
     * View type values used by getItemViewType and onCreateViewHolder.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 2;
    public static final int ITEM_TYPE_FOOTER = 3;
    /**
     * Number of lines shown while a long text is folded.
     */
    public static final int MAX_LINES = 6;

    /**
     * Set in the constructor; used for tag images in bind and passed to showPictures, separate
     * from the picture loader given to PictureController at creation.
     */
    ImageWorker imageLoader;

}
