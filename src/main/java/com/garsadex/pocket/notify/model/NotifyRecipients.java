/*
 * Turns a Notification's receiver ids into Recipient entries that carry display names.
 * RecipientsFactory.build walks the group receivers first. It loads each group through
 * GroupService2 and fills in the name and type inside the callback. Then, unless a group id of 1
 * has set notifyAll, it walks the user receivers and looks up their names in an EntityCache of
 * contacts created with all positive user ids. A null notification yields an empty container whose
 * notification stays null.
 */
package com.garsadex.pocket.notify.model;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通知对象集合，其对用的Notification的receivers中记录的其实是recipient的serverId，
 * 需要转换成包含名字的实体，形成receipient的装饰类，这里就是recipient的容器
 */
public class NotifyRecipients {
    /**
     * Set only by build, and only when the notification passed in is non-null.
     */
    public Notification notification;
    public List<Recipient> userReceivers;
    public List<Recipient> groupReceivers;

    public NotifyRecipients() {
        userReceivers = new ArrayList<Recipient>();
        groupReceivers = new ArrayList<Recipient>();
    }

    /**
     * Becomes true once gid 1 is seen; the user receivers are then skipped entirely.
     */
    public boolean notifyAll = false;

    /**
     * recipient对象factory
     */
    public static class RecipientsFactory {
        public static NotifyRecipients build(Notification notification) {
            NotifyRecipients noticeRecipient = new NotifyRecipients();
            if (notification != null) {
                noticeRecipient.notification = notification;
                List<Notification.NoticeGroupReceiver> groupReceivers = notification.getGroupReceivers();
                if (CollectionUtils.isNotEmpty(groupReceivers)) {
                    GroupService2 groupService2 = new GroupService2();
                    for (final Notification.NoticeGroupReceiver groupReceiver : groupReceivers) {
                        // The break also stops reading any groups listed after this one, while
                        // groups already added stay in groupReceivers.
                        if (groupReceiver.getGid() == 1) {
                            //公司全员
                            noticeRecipient.notifyAll = true;
                            break;
                        } else if (groupReceiver.getGid() > 0) {
                            final Recipient recipient = new Recipient();
                            recipient.id = groupReceiver.getGid();
                            // Name and type are set only when the callback reports no error and
                            // delivers a group that is not deleted; otherwise both stay null,
                            // while the recipient remains listed.
                            groupService2.loadGroup(groupReceiver.getGid(), new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (!info.error) {
                                        T data = info.data;
                                        if (data != null) {
                                            Group group = (Group) data;
                                            if (group.isDelete != IsDelete.YES) {
                                                recipient.name = group.name;
                                                recipient.type = group.type;
                                            }
                                        }
                                    }
                                }
                            });
                            // Added whatever the callback outcome, so groupReceivers keeps the
                            // order of the notification's group list.
                            noticeRecipient.groupReceivers.add(recipient);
                        }
                    }
                }
                if (!noticeRecipient.notifyAll) {
                    List<Notification.NoticeUserReceiver> receivers = notification.getUserReceivers();
                    if (CollectionUtils.isNotEmpty(receivers)) {
                        //收集Recipient的serverId
                        Set<Long> serverIds = new HashSet<Long>();
                        for (Notification.NoticeUserReceiver receiver : receivers) {
                            if (receiver.getUid() > 0) {
                                serverIds.add(receiver.getUid());
                            }
                        }
                        //往缓存里面添加
                        EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, serverIds);
                        for (Notification.NoticeUserReceiver receiver : receivers) {
                            if (receiver.getUid() > 0) {
                                // A null result leaves name null, but the recipient is still added
                                // with its id.
                                Contact tempContact = cache.getActive(Long.valueOf(receiver.getUid()));
                                Recipient recipient = new Recipient();
                                recipient.id = receiver.getUid();
                                if (tempContact != null) {
                                    recipient.name = tempContact.name;
                                }
                                noticeRecipient.userReceivers.add(recipient);
                            }
                        }
                    }
                }
            }
            return noticeRecipient;
        }
    }

    /**
     * In build, id is always set, while name, and type for groups, may stay null.
     */
    public static class Recipient {
        public long id;
        public String name;
        public GroupType type;//只有群有type
    }

}
