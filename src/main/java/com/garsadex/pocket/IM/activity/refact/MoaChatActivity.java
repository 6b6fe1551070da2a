package com.garsadex.pocket.IM.activity.refact;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ChatContentAdapter;
import com.garsadex.pocket.IM.activity.ChatLongClickMenu;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.ImTimeBlockMessage;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.refact.at.AtSpanManager;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.activity.transform.ChatMessageSender;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.GroupMemberStatusVo;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.ui.widget.ListDialog;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.PhoneUtils;
import com.google.gson.Gson;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.cloud.activity.CloudCheckListActivity;
import com.garsadex.pocket.cloud.activity.CloudChooseConfigure;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.protobuf.PB_ImReportGroupReadStatusReq;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面：私聊(ContactChatController)、群聊(PeopleChatController)和讨论组(DiscussChatController)共用。
 * Intent的"type"为"contact"或"group"，"entity"为联系人或群组，"extra_discuss"为true时是讨论组。
 */
public class MoaChatActivity extends AbsChatActivity implements AttachmentFragment.OnAttachmentTypeSelectedListener {

    /**
     * 选择要发送的图片
     */
    private static final int REQUEST_PICTURES = 10023;
    /** 地图上选好的位置 */
    private static final int REQUEST_LOCATION = 2;
    /** 相机拍摄 */
    private static final int REQUEST_CAMERA = 3;
    /** 群里@的人 */
    private static final int REQUEST_AT = 4;
    /** 拍摄的照片存放位置 */
    private String picturePath;

    /**
     * 当前打开的聊天界面，没有时为null
     */
    public static MoaChatActivity instance;

    /**
     * 聊天界面的模式：普通聊天或多选编辑
     */
    public enum ChatMode {
        Edit, Chat
    }

    /**
     * 通知控制器的界面状态
     */
    public enum ChatActivityStatus {
        Chat, Edit
    }

    public static class ViewHolder {
        public ListView listView;
        public TextView titleView;
        public View editBar;
        public View chatBar;
    }

    /**
     * 群成员的已读位置，用来计算自己发出的消息还有多少人未读
     */
    public class ChatVoSender {

        private final Map<Long, GroupMemberStatusVo> statuses = new HashMap<Long, GroupMemberStatusVo>();

        public synchronized void updateUserStatus(List<GroupMemberStatusVo> list) {
            if (list == null) {
                return;
            }
            for (GroupMemberStatusVo vo : list) {
                if (vo != null) {
                    statuses.put(vo.pid, vo);
                }
            }
        }

        /**
         * 目前知道的各成员状态
         */
        public synchronized List<GroupMemberStatusVo> getStatuses() {
            return new ArrayList<GroupMemberStatusVo>(statuses.values());
        }

        /**
         * 成员pid读到了readMid：返回之前的已读位置，并记下新的位置
         */
        synchronized long markRead(long pid, long readMid) {
            GroupMemberStatusVo vo = statuses.get(pid);
            if (vo == null) {
                vo = new GroupMemberStatusVo();
                vo.pid = pid;
                statuses.put(pid, vo);
            }
            long old = vo.readMid;
            if (readMid > old) {
                vo.readMid = readMid;
            }
            return old;
        }
    }

    public CommonChatController<?> controller;
    public final List<IMBaseChatMessage> messages = new ArrayList<IMBaseChatMessage>();
    public final ViewHolder viewHolder = new ViewHolder();
    public final ChatVoSender chatVoSender = new ChatVoSender();
    /**
     * 输入框里有未发送的文字(草稿)
     */
    public boolean hasDraftText;
    /**
     * 顶部提示条(如"以下为新消息")正在显示
     */
    public boolean topTipVisible;
    /**
     * 是否允许长按消息弹出菜单
     */
    public boolean longClickable = true;
    /**
     * 第一次加载已完成
     */
    public boolean initialLoaded;

    private ChatContentAdapter<IMBaseChatMessage> adapter;
    private ChatMode chatMode = ChatMode.Chat;
    private int unreadCount;
    private boolean inForeground;
    private boolean earpieceMode;
    private MoaChatReceiver receiver;
    private EditText inputView;
    private final SendStateCallback sendState = new SendStateCallback();
    /**
     * 输入栏"+"打开的附件面板，收起时为null
     */
    private AttachmentFragment attachmentFragment;
    /** 群聊输入框里的@(私聊为null) */
    private AtSpanManager atSpanManager;
    /** 可能还有更早的本地消息 */
    private boolean hasOlder;
    /** 正在加载更早的一页 */
    private boolean loadingOlder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // 控制器在构造时查找标题栏等视图，所以先设置布局
        setContentView(R.layout.activity_im_chat);
        viewHolder.listView = (ListView) findViewById(android.R.id.list);
        viewHolder.titleView = (TextView) findViewById(R.id.txt_title_center);
        viewHolder.editBar = findViewById(R.id.chat_edit_bar);
        viewHolder.chatBar = findViewById(R.id.chat_bar);
        adapter = new ChatContentAdapter<IMBaseChatMessage>(this, messages);
        adapter.setImageFetcher(getImageCache());
        viewHolder.listView.setAdapter(adapter);
        // 长按一条消息: 转发等菜单
        viewHolder.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new ChatLongClickMenu(MoaChatActivity.this).showMenu(position - viewHolder.listView.getHeaderViewsCount());
                return true;
            }
        });
        // 滑到顶部停下时加载更早的一页(私聊以本地已读到的条数为偏移)
        viewHolder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && hasOlder && !loadingOlder) {
                    loadingOlder = true;
                    int loaded = 0;
                    long oldest = 0;
                    synchronized (messages) {
                        for (IMBaseChatMessage m : messages) {
                            loaded += m instanceof ImTimeBlockMessage ? 0 : 1;
                            oldest = m.orderBy > 0 && (oldest == 0 || m.orderBy < oldest) ? m.orderBy : oldest;
                        }
                    }
                    // 群聊的一页从已显示最早一条的排序号(服务器消息id，超出int)往前读
                    if (controller instanceof PeopleChatController) {
                        controller.queryMessages(oldest, -1, false);
                    } else {
                        controller.loadMoreLocal(loaded);
                    }
                } else if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && getGroup() != null) {
                    // 讨论组的更早消息向服务器拉取(onSyncFinished → 15，其他群没有这一步)
                    controller.onSyncFinished(getGroup().serverId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        earpieceMode = new PreferenceStore(this).getBoolean("setting_earpiece_model");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        controller = createController(getIntent());
        controller.readIntentExtras(getIntent());
        controller.setUploaderCallback(sendState);

        initInputBar();

        receiver = new MoaChatReceiver(this);
        IntentFilter filter = new IntentFilter(BroadcastActions.IM_USER_CHAT);
        filter.addAction(BroadcastActions.ALERT_HANDLE_IM_END);
        filter.addAction(BroadcastActions.ALERT_HANDLE_IM_ACTIVE);
        registerReceiver(receiver, filter);
        // 读到的一页本地消息放进列表（同一行已在列表里的不再加）
        controller.setOnDataLoadCallback(new CommonChatController.DataLoadCallback() {
            @Override
            public void onDataLoaded(CommonChatController.QueryResult result) {
                if (result != null && controller instanceof DiscussChatController) {
                    onDiscussLoaded(result);
                }
                if (result == null || result.type != 3 || result.messages == null) {
                    return;
                }
                // 不满一页时没有更早的消息了
                loadingOlder = false;
                hasOlder = result.messages.size() >= 20;
                synchronized (messages) {
                    for (IMBaseChatMessage m : result.messages) {
                        boolean shown = false;
                        for (IMBaseChatMessage old : messages) {
                            shown |= old == m || (m.id > 0 && old.id == m.id && old.getClass() == m.getClass());
                        }
                        if (!shown) {
                            messages.add(m);
                        }
                    }
                }
                sortMessages();
                notifyAdapterChanged();
                // 读到的消息标为已读并报给服务器(群聊由控制器经 reportLastGroupRead 报)
                controller.updateMsgReadState();
            }
        });
        // 首次加载由控制器决定：还没有群的讨论组先找到它的群(onMessagesLoaded → requestGroup)，讨论组同步后加载，其余直接读本地最新一页
        if (controller instanceof DiscussChatController && !controller.hasGroup()) {
            controller.onMessagesLoaded(0);
        } else {
            controller.loadMessages();
        }
        // 不是讨论组成员时显示"加入讨论"，点击加入(requestSync)
        View join = findViewById(R.id.chat_join_in_discuss);
        if (join != null) {
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading(R.string.workdiscuss_joining_in);
                    controller.requestSync();
                }
            });
        }
        sendTransformedMessages();
    }

    /**
     * 讨论组的查询结果：找到群(14)后加载它的消息，同步(16)和更早(15)的消息加入列表，加入(18)或查到成员关系后更新"加入讨论"
     */
    private void onDiscussLoaded(CommonChatController.QueryResult result) {
        if (result.type == 14 && controller.getEntity() != null) {
            controller.loadMessages();
            sendTransformedMessages();
        } else if ((result.type == 15 || result.type == 16) && result.data != null) {
            controller.addMessages(result.data);
            controller.setLoadingMore(false);
        }
        boolean outside = controller.getEntity() != null && !controller.isGroupMember();
        View join = findViewById(R.id.chat_join_in_discuss);
        if (join != null) {
            join.setVisibility(outside ? View.VISIBLE : View.GONE);
        }
        if (viewHolder.chatBar != null && chatMode == ChatMode.Chat) {
            viewHolder.chatBar.setVisibility(outside ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 转发过来的消息(转发界面、执云文件的选择把它们放在"transform_messages")：交给转发的发送者逐条发出，发过后置空
     */
    private void sendTransformedMessages() {
        List<IMBaseChatMessage> forwarded = getIntent().getParcelableArrayListExtra("transform_messages");
        if (forwarded != null && !forwarded.isEmpty()) {
            ChatMessageSender.ChatContext context = new ChatMessageSender.ChatContext();
            context.activity = this;
            context.messages = messages;
            context.adapter = adapter;
            context.listView = viewHolder.listView;
            context.contact = getContact();
            context.group = getGroup();
            if (context.contact == null && context.group == null) {
                // 讨论组的群还没找到：找到后(onDiscussLoaded)再发
                return;
            }
            for (IMBaseChatMessage m : forwarded) {
                if (context.contact != null) {
                    new ChatMessageSender(context, null, sendState, null).sendUserMessage(m);
                } else if (context.group != null) {
                    new ChatMessageSender(context, null, sendState, null).sendGroupMessage(m);
                }
            }
        }
        getIntent().putParcelableArrayListExtra("transform_messages", null);
    }

    /**
     * 输入栏：输入文字后显示发送按钮，点击发送交给控制器的发送动作
     */
    private void initInputBar() {
        inputView = (EditText) findViewById(R.id.edttxt_content);
        final Button sendButton = (Button) findViewById(R.id.btn_send_content);
        if (inputView == null || sendButton == null) {
            return;
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasDraftText = s.toString().trim().length() > 0;
                sendButton.setVisibility(hasDraftText ? View.VISIBLE : View.GONE);
            }
        });
        // 群聊和讨论组: 输入@时选择群成员
        if (!(controller instanceof ContactChatController)) {
            atSpanManager = new AtSpanManager(inputView, new AtSpanManager.AtTriggerListener() {
                @Override
                public void onAtRequested() {
                    Group group = getGroup();
                    if (group != null) {
                        ChatNavigator.openGroupSelectContact(MoaChatActivity.this, REQUEST_AT, group.serverId,
                                group.name, controller instanceof DiscussChatController ? 1 : 2);
                    }
                }
            });
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (text.trim().length() == 0 || controller.sender == null) {
                    return;
                }
                controller.sender.sendText(text, mentions());
                if (atSpanManager != null) {
                    atSpanManager.clearSpans();
                }
                inputView.setText("");
            }
        });
        View menuButton = findViewById(R.id.imgbtn_send_menu);
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAttachmentPanel();
                }
            });
        }
    }

    /**
     * "+"：在输入栏下显示附件面板(图片、拍摄、位置、文件……)，再点一次收起
     */
    private void toggleAttachmentPanel() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (attachmentFragment == null) {
            attachmentFragment = AttachmentFragment.newInstance(getGroup(), false, false, false, true);
            ft.add(R.id.send_expression_attachment_container, attachmentFragment);
        } else {
            ft.remove(attachmentFragment);
            attachmentFragment = null;
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttachmentTypeSelected(AttachmentFragment.AttachmentType type) {
        if (type == AttachmentFragment.AttachmentType.PICTURE) {
            ActivityRouter.Picture.open(this, 5, 5, REQUEST_PICTURES);
        } else if (type == AttachmentFragment.AttachmentType.CAMERA) {
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            picturePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            try {
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                picturePath = null;
                showToastById(R.string.dataloaderror);
            }
        } else if (type == AttachmentFragment.AttachmentType.LOCATE) {
            ActivityRouter.Location.open(this, REQUEST_LOCATION, "");
        } else if (type == AttachmentFragment.AttachmentType.MOVIE) {
            // 名片: 选一位同事，选好后回到本界面(onNewIntent)，extension_tag 2 表示选的是用户
            MoaApplication.getInstance2().getRosterChooser().clear();
            ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
            builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setExtensionTag(2).setMultiChoice(false)
                    .setActivity(this).setShowSelected(true);
            Intent intent = new Intent(this, CommonChooseActivity.class);
            intent.putExtra("choose_param", builder.build());
            intent.putExtra("animType", true);
            startActivity(intent);
        } else if (type == AttachmentFragment.AttachmentType.PHONE) {
            callContact(getContact());
        } else if (type == AttachmentFragment.AttachmentType.MISSION) {
            // 任务: 新建任务，聊天的人(私聊对象或群)带入执行人
            Contact contact = getContact();
            Group group = getGroup();
            IntentManager.MissionIntents.startMissionCreate(this, MoaChatActivity.class, null,
                    group != null ? group.serverId : 0, contact != null ? contact.serverId : 0);
        } else if (type == AttachmentFragment.AttachmentType.FILE && (getContact() != null || getGroup() != null)) {
            // 执云中选文件：选好后由 ForwardToChatCallback 带着要转发的消息回到这个聊天
            CloudChooseConfigure configure = new CloudChooseConfigure.Builder(this)
                    .setTitleRes(R.string.file)
                    .setDisplayMode(Cloud.CloudType.DIR)
                    .setSelectMode(Cloud.CloudType.FILE)
                    .setMultiSelect(true)
                    .setMaxSelection(9)
                    .build();
            Contact contact = getContact();
            Group group = getGroup();
            Intent intent = new Intent(this, CloudCheckListActivity.class);
            intent.putExtra("configure", configure);
            intent.putExtra("action", contact != null
                    ? new ForwardToChatCallback(contact.serverId, contact.name, true, false, null, false)
                    : new ForwardToChatCallback(group.serverId, group.name, false, getIntent().getBooleanExtra("extra_discuss", false),
                            group.relatedInfo, getIntent().getBooleanExtra("extra_from_discuss_list", false)));
            IntentManager.startIntentForResult(this, intent, configure.requestCode);
        }
        if (attachmentFragment != null) {
            toggleAttachmentPanel();
        }
    }

    /** 输入框里@的人(私聊时没有) */
    private ArrayList<ImJsonParser.ImAtContactPos> mentions() {
        return atSpanManager != null ? atSpanManager.getMentions() : new ArrayList<ImJsonParser.ImAtContactPos>();
    }

    /**
     * 电话: 对方只有一个号码时直接拨打，多个时选择，没有号码时拨工号
     */
    private void callContact(Contact contact) {
        Contact.ContactBlob blob = contact == null ? null : contact.getContactBlob();
        if (blob == null) {
            return;
        }
        List<PhoneType> phoneList = blob.phoneTypeList;
        if (CollectionUtils.isEmpty(phoneList)) {
            PhoneUtils.call(this, contact.getJobNumber());
        } else if (phoneList.size() == 1) {
            PhoneUtils.call(this, phoneList.get(0).value);
        } else {
            List<String> phones = new ArrayList<String>();
            for (PhoneType phone : phoneList) {
                phones.add(phone.value);
            }
            ListDialog dialog = new ListDialog(this, phones);
            dialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String phone) {
                    PhoneUtils.call(MoaChatActivity.this, phone);
                }
            });
            dialog.show();
        }
    }

    /**
     * 选人界面选好名片的同事后回到本界面：把第一位做成名片发出
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("has_choose_type", 0) != 1 || intent.getIntExtra("extension_tag", -1) != 2) {
            return;
        }
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelected();
        if (CollectionUtils.isNotEmpty(contacts) && controller.sender != null) {
            Contact contact = contacts.get(0);
            ShareJsonParser.ShareUserCard card = new ShareJsonParser.ShareUserCard();
            card.sid = contact.getServerId();
            card.name = contact.getName() == null ? "" : contact.getName();
            card.departmentName = contact.getDepartment() == null ? "" : contact.getDepartment().replaceAll("/", "");
            card.position = contact.getPost() == null ? "" : contact.getPost();
            card.thumbLabel = contact.thumbLabel;
            controller.sender.sendUserCard(new Gson().toJson(card));
        }
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    /**
     * 选好的图片(或拍摄的照片)逐张压缩后交给控制器的发送者(压缩在后台线程)；地图上选好的位置交给sendLocation
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_AT && data != null && atSpanManager != null) {
            // 选中的成员接在输入的@后面
            final Contact contact = data.getParcelableExtra("return_data");
            if (contact != null) {
                atSpanManager.insertMention(new AtSpanManager.MentionInfo() {
                    @Override
                    public String getText() {
                        return contact.name;
                    }

                    @Override
                    public long getPid() {
                        return contact.serverId;
                    }
                }, false);
            }
            return;
        }
        if (requestCode == REQUEST_LOCATION && data != null) {
            String location = data.getStringExtra("loc");
            if (TextUtils.isEmpty(location)) {
                showToastById(R.string.location_error);
            } else if (controller.sender != null) {
                controller.sender.sendLocation(location);
            }
            return;
        }
        final ArrayList<String> paths = requestCode == REQUEST_CAMERA && picturePath != null
                ? new ArrayList<String>(Collections.singletonList(picturePath))
                : requestCode == REQUEST_PICTURES && data != null ? data.getStringArrayListExtra("extra_output_photo_path_selected") : null;
        if (paths == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    final BitmapUtils.CompResult picture = BitmapUtils.standarCompressToCache(path);
                    if (picture != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                controller.sender.sendPicture(picture, 0, sendState);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 自己发出的消息：保存后加入列表，发送状态变化时重排重绘(回调来自发送线程)
     */
    private class SendStateCallback implements MessageSendListener {
        public void onMessageSaved(IMBaseChatMessage msg) {
            show(msg);
        }

        public void onMessageSaveFailed(IMBaseChatMessage msg) {
            show(msg);
        }

        public void onMessageSending(IMBaseChatMessage msg) {
            show(msg);
        }

        public void onMessageSent(IMBaseChatMessage msg) {
            show(msg);
            announce(msg);
        }

        public void onMessageSendFailed(IMBaseChatMessage msg) {
            show(msg);
            announce(msg);
        }

        /** 发出的消息更新消息列表(他开始的会话由此出现在列表里) */
        private void announce(IMBaseChatMessage msg) {
            EntityConvert convert = new EntityConvert();
            ImListVO vo = msg instanceof IMUserChatMessage ? convert.userMessageToListVO((IMUserChatMessage) msg)
                    : msg instanceof IMGroupChatMessage ? convert.groupMessageToListVO((IMGroupChatMessage) msg) : null;
            if (vo != null) {
                sendBroadcast(new Intent(BroadcastActions.IM_UPDATE).putExtra("MAIN", vo));
            }
        }

        private void show(final IMBaseChatMessage msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean shown;
                    synchronized (messages) {
                        shown = msg == null || messages.contains(msg);
                    }
                    if (!shown) {
                        addMessage(msg);
                        scrollToLatest();
                    } else {
                        // sent, it sorts by the server's number
                        sortMessages();
                        notifyAdapterChanged();
                    }
                }
            });
        }
    }

    /**
     * 按Intent选择控制器：联系人私聊、讨论组或群聊
     */
    private CommonChatController<?> createController(Intent intent) {
        String type = intent.getStringExtra("type");
        if ("contact".equals(type)) {
            return new ContactChatController(this, getImageCache());
        }
        if (intent.getBooleanExtra("extra_discuss", false)) {
            return new DiscussChatController(this, getImageCache());
        }
        return new PeopleChatController(this, getImageCache());
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        controller.setCurrentChatUser();
        controller.markCurrentChat();
        controller.onResumeView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        // 离开时保存(或删除)草稿
        if (inputView != null) {
            controller.onInputChanged(inputView.getText(), mentions());
        }
        controller.onSaveState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        controller.cancelQuery();
        controller.releaseResources();
        adapter.release();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (chatMode == ChatMode.Edit) {
            setCallback(ChatMode.Chat);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // 数据由控制器的查询任务加载，不使用Loader
        return null;
    }

    public List<IMBaseChatMessage> getChatMessages() {
        return messages;
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 按排序号排列，时间分隔行排在它所属消息之前
     */
    public void sortMessages() {
        synchronized (messages) {
            Collections.sort(messages, new Comparator<IMBaseChatMessage>() {
                @Override
                public int compare(IMBaseChatMessage lhs, IMBaseChatMessage rhs) {
                    if (lhs.orderBy != rhs.orderBy) {
                        return lhs.orderBy < rhs.orderBy ? -1 : 1;
                    }
                    boolean lBlock = lhs instanceof ImTimeBlockMessage;
                    boolean rBlock = rhs instanceof ImTimeBlockMessage;
                    if (lBlock != rBlock) {
                        return lBlock ? -1 : 1;
                    }
                    return 0;
                }
            });
        }
    }

    public void scrollToLatest() {
        viewHolder.listView.setSelection(Math.max(adapter.getCount() - 1, 0));
    }

    public void scrollToBottomAnimated() {
        viewHolder.listView.smoothScrollToPosition(Math.max(adapter.getCount() - 1, 0));
    }

    /**
     * 界面外到达的未读消息数，显示在返回按钮旁
     */
    public void setUnreadCount(int count) {
        unreadCount = count;
        controller.onUnreadChanged(unreadCount);
    }

    public void incrementUnread() {
        unreadCount++;
        controller.onUnreadChanged(unreadCount);
    }

    @Override
    public void setUnreadBadge(int num) {
        setUnreadCount(num);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * 群聊已读到最新一条：把已读位置报给服务器
     */
    public void reportLastGroupRead() {
        PB_ImReportGroupReadStatusReq req = new PB_ImReportGroupReadStatusReq();
        req.gid = ((Group) controller.getEntity()).serverId;
        req.read_mid = 0L;
        synchronized (messages) {
            for (IMBaseChatMessage m : messages) {
                req.read_mid = Math.max(req.read_mid, m.msgServerId);
            }
        }
        new ImProtobufApi().reportGroupReadStatusAsync(req, new NoopCallback());
    }

    /**
     * 编辑模式下隐藏输入栏和附件面板，普通模式下恢复
     */
    public void refreshAttachmentHideState() {
        boolean edit = chatMode == ChatMode.Edit;
        if (viewHolder.chatBar != null) {
            viewHolder.chatBar.setVisibility(edit ? View.GONE : View.VISIBLE);
        }
        if (viewHolder.editBar != null) {
            viewHolder.editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        }
        View panel = findViewById(R.id.send_expression_attachment_container);
        if (panel != null && edit) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * 群成员发来新消息，说明他已读到这条消息：自己更早发出、他还没读过的消息未读人数减一
     */
    public void updateGroupReadCount(IMBaseChatMessage message) {
        if (!(message instanceof IMGroupChatMessage) || message.from == null || message.fromSelf) {
            return;
        }
        long pid = message.from.serverId;
        long before = chatVoSender.markRead(pid, message.msgServerId);
        boolean changed = false;
        synchronized (messages) {
            for (IMBaseChatMessage m : messages) {
                if (m instanceof IMGroupChatMessage && m.fromSelf && m.sendStatus == SendStatus.SUCCESS
                        && m.msgServerId > before && m.msgServerId <= message.msgServerId) {
                    IMGroupChatMessage mine = (IMGroupChatMessage) m;
                    if (mine.unReadMineMsgMemberCount > 0) {
                        mine.unReadMineMsgMemberCount--;
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            notifyAdapterChanged();
        }
    }

    /**
     * 草稿已发送或清空
     */
    public void clearDraft() {
        hasDraftText = false;
        if (inputView != null) {
            inputView.setText("");
            // 空内容时控制器删除保存的草稿
            controller.onInputChanged(inputView.getText(), new ArrayList<ImJsonParser.ImAtContactPos>());
        }
    }

    @Override
    public void setCallback(ChatMode mode) {
        if (mode == null || mode == chatMode) {
            return;
        }
        chatMode = mode;
        if (mode == ChatMode.Chat) {
            adapter.clearSelection();
        }
        controller.applyChatMode(mode);
        refreshAttachmentHideState();
    }

    @Override
    public ChatMode getCallback() {
        return chatMode;
    }

    /**
     * 听筒模式：true时用听筒播放语音
     */
    @Override
    public void setEarpieceMode(boolean state) {
        earpieceMode = state;
        new PreferenceStore(this).putBoolean("setting_earpiece_model", state);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setSpeakerphoneOn(!state);
            audio.setMode(state ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }
    }

    /**
     * 编辑模式下有选中消息时才能使用编辑栏的按钮
     */
    @Override
    public void setEmpty(boolean hasSelection) {
        if (viewHolder.editBar instanceof ViewGroup) {
            ViewGroup bar = (ViewGroup) viewHolder.editBar;
            for (int i = 0; i < bar.getChildCount(); i++) {
                bar.getChildAt(i).setEnabled(hasSelection);
            }
        }
    }

    @Override
    public Contact getContact() {
        Object entity = controller.getEntity();
        return entity instanceof Contact ? (Contact) entity : null;
    }

    @Override
    public Group getGroup() {
        Object entity = controller.getEntity();
        return entity instanceof Group ? (Group) entity : null;
    }

    @Override
    public ChatContentAdapter<?> getAdapter() {
        return adapter;
    }

    @Override
    public void refreshView() {
        controller.refreshUi();
        notifyAdapterChanged();
    }

    @Override
    public void addMessage(IMBaseChatMessage vo) {
        synchronized (messages) {
            messages.add(vo);
        }
        sortMessages();
        notifyAdapterChanged();
    }

    @Override
    public boolean isSelectMode() {
        return chatMode == ChatMode.Edit;
    }
}
