/*
 * Lets the user choose where to forward a list of chat messages that arrive in the launching
 * intent's "message" extra. onCreate reads those messages, creates two image loaders and starts
 * loader 0. The loader's result fills a filtered, sorted list of recent chats. Tapping a row, or a
 * chooser result arriving through onNewIntent or onActivityResult, sets targetContact or
 * targetGroup and opens a confirm dialog. Confirming starts MoaChatActivity with the target, the
 * messages and a transform key, then finishes this screen. The two target fields are the state
 * that links these steps, and the dialog clears them on cancel.
 */
package com.garsadex.pocket.IM.activity.transform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Serves as its own loader callback for the recent-chat list, its own click listener for the title
 * bar and the new-chat entry, and its own item listener for list rows.
 */
public class TransformChatActivity extends BaseFragmentActivity implements
        LoaderCallbacks<Object>, OnClickListener, OnItemClickListener
{
    private TextView createNewChatView;
    private ListView recentChatList;
    private ChatListAdapter chatListAdapter;
    /**
     * Grows with each loader delivery rather than being replaced. The adapter holds this same
     * list, so filtering and sorting it in place change what is shown.
     */
    private List<ImListVO> recentChats = new ArrayList<ImListVO>();
    /**
     * Set once in onCreate from the intent and passed unchanged to MoaChatActivity.
     */
    private List<IMBaseChatMessage> transformMessages;

    /**
     * Only the group loader receives the activity's default image; both loaders are paused and
     * resumed with the activity.
     */
    private ImageWorker groupImageLoader;
    private ImageWorker contactImageLoader;
    private TextView sectionTitleView;

    /**
     * At most one of these two normally drives the dialog: showConfirmTransformDialog checks the
     * contact first, so a set contact takes precedence over a set group.
     */
    private Contact targetContact;
    private Group targetGroup;

    /**
     * Serializes PictureInfo to JSON for the displayImage calls in the list rows.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat_transform);
        // Paired with removeActivity in finish.
        ActivityUtils.addActivity(this);

        setupTitleBar();
        createNewChatView = (TextView) findViewById(R.id.create_new_chat);
        recentChatList = (ListView) findViewById(R.id.recently_chat);
        sectionTitleView = (TextView) findViewById(R.id.txt_sections);
        sectionTitleView.setText(R.string.recently_chat);

        recentChatList.setOnItemClickListener(this);
        createNewChatView.setOnClickListener(this);

        // The image loaders are created before the recent-chat loader starts, because rows bound
        // from its results call loadAvatar on them.
        loadTransformMessages();
        initImageLoaders();
        initRecentChatLoader();
    }

    public void setupTitleBar()
    {
        TitleBar.create(this,
                        this,
                        this,
                        this,
                        R.string.share_to_title,
                        this,
                        TextView.class,
                        R.string.cancel);
    }

    @Override
    public void finish()
    {
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    /**
     * 获取到要转发的消息列表
     */
    private void loadTransformMessages()
    {
        // The extra must be present; the loop below dereferences the list directly.
        transformMessages = getIntent().getParcelableArrayListExtra("message");
        for (IMBaseChatMessage transformMessage : transformMessages)
        {
            // Each message's top-level content type is copied from its first content entry, so
            // every forwarded message needs at least one content.
            transformMessage.setContentType(transformMessage.contents.get(0).contentType);
        }
    }

    private void removeDiscussGroups(List<ImListVO> list)
    {
        // Removing through the ListIterator is what allows deletion during traversal without a
        // ConcurrentModificationException.
        ListIterator<ImListVO> it = list.listIterator();
        while (it.hasNext())
        {
            if (it.next().imType == ImListVO.ImType.DISCUSSGROUP)
            {
                it.remove();
            }
        }
    }

    /**
     * 初始化最近聊天列表loader
     */
    private void initRecentChatLoader()
    {
        // Id 0 must match the check in onCreateLoader. initLoader reuses an existing loader with
        // that id instead of creating a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void initImageLoaders()
    {
        ImageWorker2 groupImageLoader = new ImageWorker2(this);
        groupImageLoader.setDefaultImageForActivity(this);
        this.groupImageLoader = groupImageLoader.getImageFetcher();
        this.contactImageLoader = new ImageWorker2(this).getImageFetcher();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent carrying a chooser result is handled with the same type/entity rules as
        // onActivityResult.
        handleChooseResult(intent);
    }

    public void handleChooseResult(Intent data)
    {
        // Intents without has_choose_type read as 0 and are ignored; only the value 1 is treated
        // as a finished choice.
        int chooseOver = data.getIntExtra("has_choose_type", 0);
        if (chooseOver == 1)
        {
            String type = data.getStringExtra("type");
            if ("group".equals(type))
            {
                // The other target is cleared first so that a value left from an earlier pick
                // cannot take precedence in the dialog.
                targetContact = null;
                targetGroup = data.getParcelableExtra("entity");
                showConfirmTransformDialog();
            }
            else if ("contact".equals(type))
            {
                targetGroup = null;
                targetContact = data.getParcelableExtra("entity");
                showConfirmTransformDialog();
            }
            else
            {
                AppLogger.error("TransformChatActivity",
                                "illegal argument type when execute onActivityResult");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.create_new_chat:
                openContactChooser();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到通讯录
     */
    private void openContactChooser()
    {
        // Clears the chooser state shared on the application object, so the chooser does not open
        // with an earlier selection.
        MoaApplication.getInstance2().getRosterChooser().reset();
        MoaApplication.getInstance2().getPendingGroups().clear();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();

        // Single choice with confirmation, excluding the current user. setMaxNum(8) is set even
        // though single choice allows one pick.
        builder.setEnabled(true).
                setChooseType(ChooserType.TYPE_CHOOSE_PERSON_CHAT).
                setActivity(this).
                setMaxNum(8).
                setSingleChoice(true).
                setConfirmRequired(true);
        Intent intent = new Intent(this, CommonChooseActivity.class);
        ChooserParamHolder holder = builder.build();
        holder.setExcludeSelf(true);
        intent.putExtra("choose_param", holder);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 0 with RESULT_OK and non-null data is handled; anything else,
        // including a cancelled chooser, is silently ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null)
        {
            String type = data.getStringExtra("type");
            Log.i("TransformChatActivity", "onactivityresult:" + requestCode + " result:" + resultCode);
            if ("group".equals(type))
            {
                targetContact = null;
                targetGroup = data.getParcelableExtra("entity");
                showConfirmTransformDialog();
            }
            else if ("contact".equals(type))
            {
                targetGroup = null;
                targetContact = data.getParcelableExtra("entity");
                showConfirmTransformDialog();
            }
            else
            {
                AppLogger.error("TransformChatActivity",
                                "illegal argument type when execute onActivityResult");
            }
        }
    }

    private void showConfirmTransformDialog()
    {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_transform,
                                                            null);
        ImageView logoView = (ImageView) customView.findViewById(R.id.transform_chat_logo);
        TextView nameView = (TextView) customView.findViewById(R.id.transform_chat_name);
        String name = null;

        // Fills the dialog's logo and name from whichever target is set, checking the contact
        // before the group.
        if (targetContact != null)
        {
            name = targetContact.getName();
            PictureInfo info = PictureInfo.newContactSmall(targetContact.getThumbLabel());
            contactImageLoader.displayImage(info, targetContact.name, logoView);
        }
        else if (targetGroup != null)
        {
            targetGroup.getServerId();
            PictureInfo info = PictureInfo.newGroupSmall(targetGroup.getThumbLabel());
            groupImageLoader.displayImage(info, logoView);
            name = targetGroup.getName();
        }
        else
        {
            // With neither target set, no dialog appears.
            return;
        }

        nameView.setText(name);

        // One listener clears the chooser selection and both targets, so a later tap starts fresh;
        // the other forwards through transformAndOpenChat.
        ConfirmDialog.show(this,
                           getString(R.string.confirm_transform_to),
                           customView,
                           getString(R.string.cancel),
                           getString(R.string.ok),
                           new OnClickListener()
                           {
                               @Override
                               public void onClick(View v)
                               {
                                   MoaApplication.getInstance2().getRosterChooser().clear();
                                   targetContact = null;
                                   targetGroup = null;
                               }
                           },
                           new OnClickListener()
                           {
                               @Override
                               public void onClick(View v)
                               {
                                   transformAndOpenChat();
                               }
                           });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts image loading paused in onPause, so no decoding happens while the screen is
        // hidden.
        contactImageLoader.setPaused(false);
        groupImageLoader.setPaused(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        contactImageLoader.setPaused(true);
        groupImageLoader.setPaused(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The target comes from the row's ViewHolder tag, not from the adapter, whose getItem
        // returns null. A group row leaves contact null, and a user row leaves group null.
        targetContact = ((ViewHolder) view.getTag()).contact;
        targetGroup = ((ViewHolder) view.getTag()).group;
        showConfirmTransformDialog();
    }

    private void transformAndOpenChat()
    {
        // A null or empty message list logs an error and shows a toast; the screen stays open.
        if (transformMessages != null && transformMessages.size() > 0)
        {
            Intent intent = new Intent(this, MoaChatActivity.class);
            // With CLEAR_TOP, a MoaChatActivity already in the task is brought forward, and the
            // activities above it are closed, instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (targetContact != null)
            {
                intent.putExtra("type", "contact");
                intent.putExtra("entity", targetContact);
                intent.putParcelableArrayListExtra("transform_messages",
                                                   (ArrayList) transformMessages);
                // The key is derived from the message list's hashCode, so equal lists yield the
                // same value passed to ChatMessageSender.createTempId.
                intent.putExtra("transform_key",
                                ChatMessageSender.createTempId(transformMessages.hashCode()));
                startActivity(intent);
                // Finishing after the start keeps Back from returning to this chooser screen.
                this.finish();
            }
            else if (targetGroup != null)
            {
                intent.putExtra("type", "group");
                intent.putExtra("entity", targetGroup);
                intent.putParcelableArrayListExtra("transform_messages",
                                                   (ArrayList) transformMessages);
                intent.putExtra("transform_key",
                                ChatMessageSender.createTempId(transformMessages.hashCode()));
                startActivity(intent);
                this.finish();
            }
            else
            {
                AppLogger.error("TransformChatActivity",
                                "not specified target contact or target group on execute onItemClick");
            }
        }
        else
        {
            AppLogger.error("TransformChatActivity", "transform target message no exist");
            Toast.makeText(this, R.string.error_transform_tip1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        // Only id 0 yields a loader, a MessageTaskLoader built with argument 1; any other id gets
        // null.
        if (id == 0)
        {
            return new MessageTaskLoader(this, 1);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result)
    {
        // The result is typed as Object, so anything that is not a List is ignored.
        if (result instanceof List<?>)
        {
            @SuppressWarnings("unchecked")
            List<ImListVO> list = (List<ImListVO>)result;
            // Because the cast above is unchecked, each entry is type-checked again before use.
            for (Object entry : list)
            {
                if (entry instanceof ImListVO)
                {
                    ImListVO imListVO = (ImListVO)entry;
                    // Keeps an entry only if it is not already in recentChats (by
                    // ImListVO.equals), is neither a subscription nor a report item, and is not a
                    // USER entry with one of three fixed sids. The contains check prevents
                    // duplicates when the loader delivers again, because results are appended to
                    // the same list.
                    if (!recentChats.contains(imListVO)
                            && imListVO.imType != ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST
                            && imListVO.imType != ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST
                            &&
                            !(imListVO.sid == 1055495L && imListVO.imType == ImListVO.ImType.USER
                            || imListVO.sid == 2297988L && imListVO.imType == ImListVO.ImType.USER
                            || imListVO.sid == 2297990L
                            && imListVO.imType == ImListVO.ImType.USER))

                    {
                        recentChats.add(imListVO);
                    }
                }
            }

            // Discussion groups are dropped after accumulation, so they never reach the adapter.
            removeDiscussGroups(recentChats);
            // The adapter is built before sorting but shares the list, so the sort below still
            // decides row order.
            chatListAdapter = new ChatListAdapter(recentChats);
            try
            {
                // Collections.sort can throw IllegalArgumentException when a comparator is
                // inconsistent. The exception is swallowed, and the list is shown in whatever
                // order the sort left it.
                Collections.sort(recentChats, new ImComparators.ImListComparator());
            }
            catch (IllegalArgumentException ex)
            {

            }
            // Each delivery installs a fresh adapter over the same accumulated list.
            recentChatList.setAdapter(chatListAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader)
    {

    }

    /**
     * Two row layouts: a single-avatar row and a three-avatar row for IM_GROUP chats. Each row's
     * ViewHolder carries the contact or group that onItemClick needs.
     */
    private class ChatListAdapter extends BaseAdapter
    {
        private List<ImListVO> chats;

        public ChatListAdapter(List<ImListVO> chats)
        {
            this.chats = chats;
        }

        @Override
        public int getCount()
        {
            return chats.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Nothing relies on this; row data is read from the ViewHolder tag instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            // The values 0 and 1 must stay within getViewTypeCount, so a recycled view always has
            // the layout its holder fields expect.
            return chats.get(position).imType == ImListVO.ImType.IM_GROUP ? 1 : 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder viewHolder;
            // A view is inflated only when none is recycled. Type 0 fills logoView, and type 1
            // fills the three avatar slots; the other slot fields stay null.
            if (view == null)
            {
                viewHolder = new ViewHolder();
                switch (getItemViewType(position))
                {
                    case 0:
                        view = LayoutInflater.from(TransformChatActivity.this).inflate(R.layout.item_im_transform_recently_chat,
                                                                                       parent,
                                                                                       false);
                        viewHolder.logoView = (ImageView) view.findViewById(R.id.transform_recent_chat_logo);
                        viewHolder.nameView = (TextView) view.findViewById(R.id.transform_recent_chat_name);
                        viewHolder.countView = (TextView) view.findViewById(R.id.transform_recent_chat_count);
                        break;
                    case 1:
                        view = LayoutInflater.from(TransformChatActivity.this).inflate(R.layout.item_im_transform_recently_group_chat,
                                                                                       parent,
                                                                                       false);
                        viewHolder.logoContainer = (RelativeLayout) view.findViewById(R.id.relative_logo_container);
                        viewHolder.topCenterLogo = (ImageView) view.findViewById(R.id.img_top_center);
                        viewHolder.bottomLeftLogo = (ImageView) view.findViewById(R.id.img_bottom_left);
                        viewHolder.bottomRightLogo = (ImageView) view.findViewById(R.id.img_bottom_right);
                        viewHolder.nameView = (TextView) view.findViewById(R.id.transform_recent_chat_name);
                        viewHolder.countView = (TextView) view.findViewById(R.id.transform_recent_chat_count);
                        break;
                }
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            ImListVO chat = chats.get(position);
            loadAvatar(chat, viewHolder, position);
            viewHolder.nameView.setText(chat.subtitle);
            if (chat.group != null && chat.imType == ImListVO.ImType.IM_GROUP)
            {
                // The member count is shown in parentheses, e.g. "(5)", and only for IM_GROUP
                // chats that carry a group.
                viewHolder.countView.setText("(" + chat.group.memberCount + ")");
            }

            // Stored on the holder so that onItemClick can set the forward target from the tapped
            // view.
            viewHolder.contact = chat.contact;
            viewHolder.group = chat.group;

            return view;
        }

        public void loadAvatar(ImListVO chat, ViewHolder holder, int position)
        {
            // Rows with no imType get no avatar request at all.
            if (chat.imType == null)
            {
                return;
            }
            switch (chat.imType)
            {
                // Group and team rows load the group's thumbnail into logoView, the single-avatar
                // layout's image. The row position is stored as the view's tag.
                case GROUP:
                case PRIVATE_TEAM:
                case PUBLIC_TEAM:
                    Log.i("TransformChatActivity", "load -image-->" + chat.imType + "---->" + chat.contact);
                    holder.logoView.setTag(Integer.valueOf(position));
                    PictureInfo info = PictureInfo.newGroupSmall(chat.group.getThumbLabel());
                    groupImageLoader.displayImage(gson.toJson(info), holder.logoView);
                    break;
                // User rows load the contact's small thumbnail, passing the contact name along
                // with the serialized PictureInfo.
                case USER:
                    Log.i("TransformChatActivity", "load -image-->" + chat.imType + "---->" + chat.contact);
                    holder.logoView.setTag(Integer.valueOf(position));
                    Contact contact = chat.contact;
                    info = PictureInfo.newContactSmall(contact.getThumbLabel());
                    contactImageLoader.displayImage(gson.toJson(info), contact.name, holder.logoView);
                    break;
                case IM_GROUP:
                    // Fills up to three member avatars in order: top centre, bottom left, bottom
                    // right. Slots with no member get a white circle. With two members, for
                    // example, the first two slots load and the bottom-right one shows the
                    // placeholder.
                    if (chat.members.size() > 0)
                    {
                        contact = chat.members.get(0);
                        // A null first member breaks out of the whole switch, so the other two
                        // slots are left as the recycled view had them.
                        if (null == contact)
                        {
                            break;
                        }
                        info = PictureInfo.newContactSmall(contact.thumbLabel);
                        contactImageLoader.displayImage(gson.toJson(info),
                                                        contact.name,
                                                        holder.topCenterLogo);
                    }
                    else
                    {
                        // Cancelling any pending load keeps an image started for a previously
                        // bound row from landing in this slot after the placeholder is set.
                        ImageWorker.cancelWork(holder.topCenterLogo);
                        holder.topCenterLogo.setImageResource(R.drawable.shape_circle_white_no_stroke);
                    }

                    if (chat.members.size() > 1)
                    {
                        contact = chat.members.get(1);
                        if (null != contact)
                        {
                            info = PictureInfo.newContactSmall(contact.getThumbLabel());
                            contactImageLoader.displayImage(gson.toJson(info),
                                                            contact.name,
                                                            holder.bottomLeftLogo);
                        }
                    }
                    else
                    {
                        ImageWorker.cancelWork(holder.bottomLeftLogo);
                        holder.bottomLeftLogo.setImageResource(R.drawable.shape_circle_white_no_stroke);

                    }

                    if (chat.members.size() > 2)
                    {
                        contact = chat.members.get(2);
                        if (null != contact)
                        {
                            info = PictureInfo.newContactSmall(contact.getThumbLabel());
                            contactImageLoader.displayImage(gson.toJson(info),
                                                            contact.name,
                                                            holder.bottomRightLogo);
                        }
                    }
                    else
                    {
                        ImageWorker.cancelWork(holder.bottomRightLogo);
                        holder.bottomRightLogo.setImageResource(R.drawable.shape_circle_white_no_stroke);
                    }

                    break;
            }
        }
    }

    /**
     * Cached per row view through setTag. Which image fields are set depends on the row type, and
     * contact and group are refreshed on every bind.
     */
    private class ViewHolder
    {
        RelativeLayout logoContainer;
        ImageView topCenterLogo, bottomLeftLogo, bottomRightLogo;
        ImageView logoView;
        TextView nameView;
        TextView countView;
        Contact contact;
        Group group;
    }
}
