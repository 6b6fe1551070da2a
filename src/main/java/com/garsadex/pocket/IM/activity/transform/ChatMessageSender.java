/*
 * Sends or resends a chat message from a chat screen to one contact or one group. The caller fills
 * a ChatContext with the activity, the displayed message list, its adapter and list view, and the
 * target contact or group. Each send converts the message to the right chat type, loads picture
 * bytes when needed, and stamps sender, time and SENDING status through the static prepare
 * methods. It then appends the message to the shared list while holding its lock, refreshes the
 * list and hands the request to MessageSender. SendResultCallback receives send results, finds the
 * message by creation time, sets its status and refreshes on the UI thread.
 */
package com.garsadex.pocket.IM.activity.transform;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ChatContentAdapter;
import com.garsadex.pocket.IM.activity.ImTimeBlockMessage;
import com.garsadex.pocket.IM.activity.MessageSender;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ChatMessageSender {
    public static final String TAG = ChatMessageSender.class.getName();
    private MessageSendObserver sendObserver;
    /**
     * Shared view state: both send methods append to chatContext.messages, and SendResultCallback
     * searches it for status updates.
     */
    private ChatContext chatContext;
    /**
     * Original message given at construction. Its direction ids are swapped onto outgoing user
     * messages, and it may be null.
     */
    private IMBaseChatMessage message;
    /**
     * Listener passed to MessageSender for the picture-send paths.
     */
    private MessageSendListener sender;

    public ChatMessageSender(ChatContext chatContext, MessageSendObserver sendObserver, MessageSendListener sender, IMBaseChatMessage message) {
        super();
        this.chatContext = chatContext;
        this.sendObserver = sendObserver;
        this.message = message;
        this.sender = sender;
    }

    /**
     * Mutates imMessage in place and wraps it in a request with sequence 0. The created time is
     * set to now, and SendResultCallback later uses that value as the key to match the result.
     * Server id and both direction ids are zeroed, and the message is marked read and SENDING.
     */
    public static ImPostUserMsgReq prepareUserMessage(IMUserChatMessage imMessage, Contact contact) {
        ImPostUserMsgReq req = new ImPostUserMsgReq();
        imMessage.to = contact;
        imMessage.setCreatedTime(System.currentTimeMillis());
        imMessage.from = MoaApplication.getInstance2().getCurrentContact();
        imMessage.isRead = true;
        imMessage.msgServerId = 0;
        imMessage.sendStatus = SendStatus.SENDING;
        imMessage.fromDid = 0;
        imMessage.toDid = 0;
        req.msg = imMessage;
        req.sequence = 0;

        return req;
    }

    /**
     * Like prepareUserMessage, but it leaves fromDid and toDid alone; sendGroupMessage sets them
     * afterwards.
     */
    public static ImPostGroupMsgReq prepareGroupMessage(IMGroupChatMessage imMessage, Group group) {
        ImPostGroupMsgReq req = new ImPostGroupMsgReq();
        imMessage.isRead = true;
        imMessage.setCreatedTime(System.currentTimeMillis());
        imMessage.from = MoaApplication.getInstance2().getCurrentContact();
        imMessage.group = group;
        imMessage.msgServerId = 0;
        imMessage.sendStatus = SendStatus.SENDING;
        req.msg = imMessage;
        req.sequence = 0;

        return req;
    }

    /**
     * Both send paths stop with a toast when this returns false, because the prepare methods make
     * the current contact the sender.
     */
    private boolean hasCurrentUser() {
        return MoaApplication.getInstance2().getCurrentContact() != null;
    }

    /**
     * oldStatus is captured before prepareUserMessage overwrites the status with SENDING, so a
     * resend of a failed picture can still be recognised. A message of another type is rebuilt as
     * a new IMUserChatMessage that carries only its first content and its blob. Id and seq are
     * reset to 0 so the message is stored as new.
     */
    public void sendUserMessage(IMBaseChatMessage message) {
        SendStatus oldStatus = message.sendStatus;

        if (!hasCurrentUser()) {
            Toast.makeText(chatContext.activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        } else {
            IMUserChatMessage userChatMessage;//用户聊天消息
            if (!(message instanceof IMUserChatMessage)) {
                userChatMessage = new IMUserChatMessage();
                userChatMessage.contents.add(message.contents.get(0));
                userChatMessage.chatContentBlob = message.chatContentBlob;
            } else {
                userChatMessage = (IMUserChatMessage) message;
            }
            userChatMessage.setId(0);
            userChatMessage.setSeq(0);
            userChatMessage.setContentType(message.getContentType());
            userChatMessage.orderBy = message.orderBy;
            IMChatContent content = message.contents.get(0);

            // If loading the picture bytes fails, only a log line is written and the send
            // continues.
            if (IMContentType.PICTURE == content.contentType) {
                userChatMessage.setContentType(IMContentType.PICTURE);

                boolean r = false;
                r = loadPictureBytes(content);
                if (r == false) {
                    AppLogger.info(TAG, "don't find bitmap from cache!");
                }
            }

            // otherMessage is true when the message's sender is someone other than the current
            // user, for example when forwarding, and such pictures take the normal send path.
            boolean otherMessage = false;
            if (userChatMessage.getFrom() != null && !userChatMessage.getFrom().equals(MoaApplication.getInstance2().getCurrentContact())) {
                otherMessage = true;//是其它消息
            }

            ImPostUserMsgReq req = prepareUserMessage(userChatMessage, chatContext.contact);
            if (req != null) {
                IMUserChatMessage msg = req.msg;

                // The list is used as the lock, the same one SendResultCallback takes. A
                // time-block marker stamped now is inserted only when the list is empty, so the
                // first message shown has a time header above it.
                synchronized (chatContext.messages) {
                    if (!CollectionUtils.isNotEmpty(chatContext.messages)) {
                        ImTimeBlockMessage lastTimeBlockMessage = new ImTimeBlockMessage();
                        lastTimeBlockMessage.blockTime = System.currentTimeMillis();
                        lastTimeBlockMessage.orderBy = msg.orderBy;
                        chatContext.messages.add(lastTimeBlockMessage);
                    }
                    chatContext.messages.add(msg);
                }
                chatContext.adapter.notifyDataSetChanged();
                // Selecting the last index scrolls the list to the message just added.
                chatContext.listView.setSelection(chatContext.messages.size() - 1);

                // Reverses the original message's direction ids. For an original with fromDid 5
                // and toDid 9, the outgoing message gets fromDid 9 and toDid 5.
                if (this.message != null) {
                    msg.fromDid = this.message.toDid;
                    msg.toDid = this.message.fromDid;
                }

                // Only a picture of the current user's own that previously failed is resent
                // through sendContactPicture with the listener. Everything else goes through
                // sendMessage with a mode 0 callback.
                if (content.contentType == IMContentType.PICTURE && otherMessage == false && oldStatus == SendStatus.FAILURE) {
                    //重发图片
                    MessageSender sender = new MessageSender();
                    sender.sendContactPicture(req, true, this.sender);
                } else {
                    MessageSender sender = new MessageSender();
                    SendResultCallback callback = new SendResultCallback(0);
                    sender.sendMessage(req, callback);
                }

            } else {
                Toast.makeText(chatContext.activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Group counterpart of sendUserMessage. It does not capture the old status before preparation.
     */
    public void sendGroupMessage(IMBaseChatMessage message) {
        if (!hasCurrentUser()) {
            Toast.makeText(chatContext.activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        } else {
            IMGroupChatMessage groupChatMessage;
            if (!(message instanceof IMGroupChatMessage)) {
                groupChatMessage = new IMGroupChatMessage();
                groupChatMessage.contents.add(message.contents.get(0));
                groupChatMessage.chatContentBlob = message.chatContentBlob;
            } else {
                groupChatMessage = (IMGroupChatMessage) message;
            }

            // Counts every member except the sender as not having read the message; a group of 8
            // gives 7.
            groupChatMessage.unReadMineMsgMemberCount = chatContext.group.memberCount - 1;
            groupChatMessage.setId(0);
            groupChatMessage.setSeq(0);
            groupChatMessage.setContentType(message.getContentType());
            groupChatMessage.orderBy = message.orderBy;

            IMChatContent content = message.contents.get(0);

            if (IMContentType.PICTURE == content.contentType) {
                groupChatMessage.setContentType(IMContentType.PICTURE);

                boolean r = false;
                r = loadPictureBytes(content);
                if (r == false) {
                    AppLogger.info(TAG, "don't find bitmap from cache!");
                }
            }

            boolean otherMessage = false;
            if (groupChatMessage.from != null && !groupChatMessage.from.equals(MoaApplication.getInstance2().getCurrentContact())) {
                otherMessage = true;//是其它消息
            }

            ImPostGroupMsgReq req = prepareGroupMessage(groupChatMessage, chatContext.group);
            if (req != null) {
                IMGroupChatMessage msg;

                synchronized (chatContext.messages) {
                    msg = req.msg;
                    if (!CollectionUtils.isNotEmpty(chatContext.messages)) {
                        ImTimeBlockMessage lastTimeBlockMessage = new ImTimeBlockMessage();
                        lastTimeBlockMessage.blockTime = System.currentTimeMillis();
                        lastTimeBlockMessage.orderBy = msg.orderBy;
                        chatContext.messages.add(lastTimeBlockMessage);
                    }

                    chatContext.messages.add(msg);
                }

                chatContext.adapter.notifyDataSetChanged();
                chatContext.listView.setSelection(chatContext.messages.size() - 1);

                req.msg.fromDid = 0;
                req.msg.toDid = 0;

                // && binds tighter than ||, so this branch runs for a picture of the current
                // user's own, or whenever message.sendStatus is FAILURE. When message is already a
                // group message, prepareGroupMessage has set it to SENDING by this point.
                if (IMContentType.PICTURE == content.contentType && otherMessage == false || message.sendStatus == SendStatus.FAILURE)
                {
                    MessageSender sender = new MessageSender();

                    sender.sendGroupPicture(req, true, this.sender);
                } else {
                    MessageSender sender = new MessageSender();
                    SendResultCallback callback = new SendResultCallback(1);
                    // All other group sends report through a mode 1 SendResultCallback.
                    sender.sendGroupPictureWithCallback(req, true, callback);
                }
            } else {
                Toast.makeText(chatContext.activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                System.gc();
            }
        }
    }

    // Loads the thumbnail and original picture files into the content's byte fields.
    private boolean loadPictureBytes(IMChatContent cc) {
        // Returns true only after the original file has been read in full; a decoded thumbnail
        // alone does not count. The original is read only when the thumbnail path is non-empty.
        // Both paths are relative to the IM_Image folder.
        boolean r = false;
        if (cc != null && cc.thumbPicturePath != null && !"".equals(cc.thumbPicturePath) && IMContentType.PICTURE.equals(cc.contentType))
        {
            String path = FileUtils2.getFolderPath(chatContext.activity, "IM_Image") + "/" + cc.thumbPicturePath;
            Bitmap cacheImage = BitmapUtils.decodeFile(path);

            if (cacheImage != null) {
                cc.thumbPictureBytes = BitmapUtils.bitmap2Bytes(cacheImage);
                // The bitmap is recycled once its bytes are extracted, which frees its pixel
                // memory straight away.
                cacheImage.recycle();
            }

            if (cc != null && cc.originalPicturePath != null && !"".equals(cc.originalPicturePath) && IMContentType.PICTURE.equals(cc.contentType))
            {
                path = FileUtils2.getFolderPath(chatContext.activity, "IM_Image") + "/" + cc.originalPicturePath;
                FileInputStream fis = null;
                try {
                    File file = new File(path);
                    // The whole file is read into one array sized from its length. read may return
                    // fewer bytes than requested, so the loop moves the offset by each count until
                    // len bytes are filled.
                    int len = (int) file.length();
                    fis = new FileInputStream(file);
                    byte[] bytes = new byte[len];
                    int i = 0;
                    while (i < len) {
                        int status = fis.read(bytes, i, len - i);
                        if (status != -1)
                            i += status;
                    }
                    r = true;
                    cc.originalPictureBytes = bytes;
                } catch (IOException e) {
                    AppLogger.logException("exception", e);
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return r;
    }

    /**
     * Shared state between the chat screen and this sender. messages is the list the adapter
     * displays, and it also serves as the lock for every change to it.
     */
    public static class ChatContext {
        public AbsChatActivity activity;
        public List<IMBaseChatMessage> messages;
        public ChatContentAdapter<?> adapter;
        public ListView listView;
        public Contact contact;
        public Group group;
    }

    /**
     * Joins the current time in milliseconds with the position, for example position 3 gives
     * "<millis>-3".
     */
    public static String createTempId(int position) {
        return System.currentTimeMillis() + "-" + position;
    }

    /**
     * mode 0 marks a user send and mode 1 a group send. Both modes run the same search and update.
     */
    public class SendResultCallback implements com.garsadex.pocket.IM.interfaces.SendCallback {
        private int mode;

        public SendResultCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public void onResult(long cTime, int result) {
            SendStatus sendStatus = null;
            // A result of 1 means success, and any other value is recorded as FAILURE.
            if (result == 1) {
                sendStatus = SendStatus.SUCCESS;
            } else {
                sendStatus = SendStatus.FAILURE;
            }

            switch (mode) {
                case 0:
                    synchronized (chatContext.messages) {
                        for (IMBaseChatMessage m : chatContext.messages) {
                            // Matches on the creation time set in the prepare methods. The first
                            // message with that exact millisecond value is updated and the search
                            // stops.
                            if (m.getCreatedTime() == cTime) {
                                m.sendStatus = sendStatus;
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    synchronized (chatContext.messages) {
                        for (IMBaseChatMessage m : chatContext.messages) {
                            if (m.getCreatedTime() == cTime) {
                                m.sendStatus = sendStatus;
                                break;
                            }
                        }
                    }
                    break;
            }
            // The refresh is posted with runOnUiThread, so the adapter and list are touched on the
            // main thread whichever thread delivers the result. Only a MoaChatActivity also
            // scrolls to the latest message.
            chatContext.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatContext.adapter.notifyDataSetChanged();
                    if (chatContext.activity instanceof MoaChatActivity) {
                        ((MoaChatActivity) chatContext.activity).scrollToLatest();
                    }
                }
            });
        }
    }
}
