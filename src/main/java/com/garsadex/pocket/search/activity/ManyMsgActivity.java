/*
 * Lists a batch of message search results handed over through SearchCache and opens the matching
 * chat when a row is tapped. readIntent copies the cached lines into results and clears the cache.
 * groupFlag is then taken from the first line, and it picks one of two row layouts for the whole
 * list. A header TextView shows the result count and the quoted keyword, the title bar shows the
 * first line's contact or group name, and MsgAdapter binds each row with the keyword highlighted
 * in its content. Pull refresh and load more are turned off, so the list stays as it was read.
 */
package com.garsadex.pocket.search.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.SearchCache;
import com.garsadex.pocket.expenses.wedgit.ImageAvatarView;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.search.vo.SearchImLineVo;
import com.garsadex.pocket.subscribe.common.BaseListActivity;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多消息
 */
public class ManyMsgActivity extends BaseListActivity {

    //默认要进行联系人
    private int groupFlag = 0;

    /**
     * Never null after readIntent, because an absent extra becomes an empty string.
     */
    private String keyword;
    private TextView titleView;
    /**
     * Filled once from SearchCache; the rows, the clicks and the title all index into this list.
     */
    private List<SearchImLineVo> results = new ArrayList<SearchImLineVo>();

    /**
     * Shared by every row for thumbnails, and paused while the activity is not resumed.
     */
    private ImageWorker pictureLoader;

    private class ViewHolder {
        public ImageView headImage;
        public ImageAvatarView avatarView;
        public TextView nameText;
        public TextView lastContentText;
        public TextView countText;
        public TextView lastTimeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that results, keyword and groupFlag are already set before
        // anything the base class does.
        readIntent();
        super.onCreate(savedInstanceState);
        initPictureLoader();
        // titleView is assigned only in createHeaderView, so this call depends on the header
        // already existing at this point.
        updateTitle();
        listController.setPullRefreshEnabled(false);
        listController.setPullLoadEnabled(false);
    }

    protected void initPictureLoader() {
        ImageWorker2 loaderBuilder = new ImageWorker2(this);
        loaderBuilder.setDefaultImageForActivity(this);
        pictureLoader = loaderBuilder.imageFetcher;
    }

    public void updateTitle() {
        if (results == null) {
            results = new ArrayList<SearchImLineVo>();
        }
        // The count and the keyword wrapped in double quotes fill the string's two arguments; for
        // 3 results and keyword abc they are "3" and "\"abc\"".
        String title = ManyMsgActivity.this.getString(R.string.number_of_record_title,
                results.size() + "", "\"" + keyword + "\"");
        titleView.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so with a single header a tap at position 1 maps to
        // results index 0.
        int headerCount = listController.getHeaderViewsCount();
        int realPos = position - headerCount;

        SearchImLineVo vo = results.get(realPos);
        ChatNavigator navigator = new ChatNavigator();
        // Groups take precedence over contacts. JOB_RELATED groups open through openGroupChatFull
        // and other groups through openGroupChatOrdered, each with the line's localId and
        // orderById. A line with neither a group nor a contact does nothing.
        if (vo.group != null) {
            if (vo.group.type != GroupType.JOB_RELATED) {
                navigator.openGroupChatOrdered(this, vo.group, vo.localId, vo.orderById);
            } else {
                navigator.openGroupChatFull(this, vo.group, null, true, true, null, null, vo.localId, vo.orderById);
            }
        } else {
            if (vo.contact != null) {
                navigator.openContactChatOrdered(this, vo.contact, vo.localId, vo.orderById);
            }
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Only the first result decides the centre text, with the contact name taking precedence
        // over the group name; an empty list leaves the reset title bar without centre text.
        titleBar.reset();
        if (CollectionUtils.isNotEmpty(results)) {
            SearchImLineVo vo = results.get(0);
            if (vo.contact != null) {
                titleBar.setCenterText(vo.contact.name);
            } else {
                if (vo.group != null) {
                    titleBar.setCenterText(vo.group.getName());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pictureLoader.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops image work while the screen is hidden, and onResume restarts it.
        pictureLoader.setPaused(true);
    }

    public void readIntent() {
        keyword = getIntent().getStringExtra("keyword");
        if (keyword == null) keyword = "";
        // The cache's list is emptied after its items are copied, so a later opening without a new
        // setImLines call starts with no results.
        if (SearchCache.getInstance().imLines != null) {
            results.addAll(SearchCache.getInstance().imLines);
            SearchCache.getInstance().imLines.clear();
        }
        updateGroupFlag();
    }

    public void updateGroupFlag() {
        // Takes only the values 0 or 1: 1 when the first result is an IM_GROUP, otherwise 0,
        // including for an empty list. Every row then uses that same view type.
        groupFlag = 0;
        if (CollectionUtils.isNotEmpty(results)) {
            SearchImLineVo vo = results.get(0);
            if (vo.group != null && vo.group.type == GroupType.IM_GROUP) {
                groupFlag = 1;
            }
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        return new MsgAdapter(this, results);
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        titleView = new TextView(this);
        // The 36dp height and 14dp text size are converted to pixels, because Paint.setTextSize
        // takes pixels and will not scale the value again.
        int headerHeight = DensityUtils.dpToPx(ManyMsgActivity.this.getResources(), 36);
        int titleTextSize = DensityUtils.dpToPx(ManyMsgActivity.this.getResources(), 14);
        titleView.setBackgroundColor(Color.parseColor("#322a33"));
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setTextSize(titleTextSize);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        titleView.setLayoutParams(params);
        return titleView;
    }

    private class MsgAdapter extends BaseListAdapter {

        public MsgAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                // type is always groupFlag, so a recycled view's layout always matches the row it
                // is reused for.
                switch (type) {
                    case 0:
                        convertView = inflater.inflate(R.layout.item_msg_main, parent, false);
                        holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
                        break;
                    case 1://群聊
                        convertView = inflater.inflate(R.layout.item_msg_muti_avatar, parent, false);
                        holder.avatarView = (ImageAvatarView) convertView.findViewById(R.id.img_head_avatar);
                        break;
                }
                holder.lastTimeText = (TextView) convertView.findViewById(R.id.txt_chat_last_time);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_chat_name);
                holder.countText = (TextView) convertView.findViewById(R.id.txt_chat_num);
                holder.lastContentText = (TextView) convertView.findViewById(R.id.txt_chat_last_content);

                // 不显示 ”红点“
                View redDot = convertView.findViewById(R.id.txt_icon);
                // Looked up with a null check in case the inflated layout lacks this view; the
                // draft tag below is hidden the same way.
                if (redDot != null) {
                    redDot.setVisibility(View.GONE);
                }

                View draftV = convertView.findViewById(R.id.txt_draft_tag);
                if (draftV != null) {
                    draftV.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position needs no header adjustment here, because the adapter only sees results.
            SearchImLineVo vo = results.get(position);

            bindViewHolder(holder, position, vo);
            holder.lastContentText.setText(vo.content);
            // The room for the content text is the screen width less 94dp; for a 1080px screen at
            // density 3 (94dp = 282px), that is 798px.
            int availW = context.getResources().getDisplayMetrics().widthPixels -
                    DensityUtils.dpToPx(context.getResources(), 94);
            // The content is first set as plain text, then passed to ClipboardUtils.highlight
            // along with the keyword and the available width.
            ClipboardUtils.highlight(holder.lastContentText, availW, vo.content, keyword, 1, 6);

            if (vo.group != null) {
                holder.nameText.setText(vo.group.getName());
            } else if (vo.contact != null) {
                holder.nameText.setText(vo.contact.getName());
            }
            // Reset to hidden on each bind because rows are recycled. Only IM_GROUP lines show the
            // member count, for example "(12)" for 12 members.
            holder.countText.setVisibility(View.GONE);
            if (vo.group != null) {
                if (vo.group.type == GroupType.IM_GROUP) {
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setText("(" + vo.group.memberCount + ")");
                } else {
                    holder.countText.setVisibility(View.GONE);
                }
            }
            holder.lastTimeText.setText(TimeUtils.formatRelativeDayLabel(vo.sortTime, true));

            return convertView;
        }

        /**
         * Fills the avatar for the row's view type. It can also set the name, which getView sets
         * again afterwards for groups and contacts.
         */
        public void bindViewHolder(ViewHolder holder, int position, SearchImLineVo vo) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    if (vo.group != null) {
                        // JOB_RELATED groups get a fixed drawable instead of a loaded thumbnail.
                        if (vo.group.type != null && vo.group.type == GroupType.JOB_RELATED) {
                            holder.headImage.setImageResource(R.drawable.v2__apps_ic__workflow);
                        } else {
                            PictureInfo pictureInfo = PictureInfo.newGroupSmall(vo.group.thumbLabel);
                            pictureLoader.displayImage(pictureInfo, holder.headImage);
                        }
                        holder.nameText.setText(vo.group.getName());
                    } else if (vo.contact != null) {
                        // When applyDeletedState returns false, the contact's thumbnail is loaded
                        // by thumbLabel and its name is set; when it returns true, only the
                        // default image is applied here.
                        if (!ContactViewUtils.applyDeletedState(holder.headImage, holder.nameText, pictureLoader, vo.contact, vo.contact.serverId)) {
                            PictureInfo pictureInfo = PictureInfo.newContactSmall(vo.contact.thumbLabel);
                            pictureLoader.displayImage(pictureInfo, vo.contact.getName(), holder.headImage);
                            holder.nameText.setText(vo.contact.getName());
                        } else {
                            pictureLoader.setDefaultImage(holder.headImage);
                        }
                    }
                    break;
                case 1://群聊
                    // Group rows build a combined avatar from the line's members at 64dp width,
                    // using the shared loader.
                    holder.avatarView.setImageWorker(pictureLoader);
                    holder.avatarView.setDpWidth(64);
                    holder.avatarView.setContacts(vo.members);
                    break;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching the only two values groupFlag can take.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the same type for every position, fixed by the first result.
            return groupFlag;
        }
    }
}
