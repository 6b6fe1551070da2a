/*
 * Saves batches of received private chat messages, matching each one against stored rows so that
 * existing messages are skipped and the user's own messages can reuse their local row.
 * processBatch first checks the contacts of every message, then runs persistMessages inside one
 * callBatchTasks call. persistMessages gathers server ids, send-to ids and local ids, loads the
 * matching rows into three lookup maps, settles each message's id, saves it through
 * IMMessageHandler, and records the last message's server id with SyncTableService. On failure the
 * list passed in is emptied, both when processBatch catches an exception and in onBatchFailed.
 */
package com.garsadex.pocket.IM.handler;

import android.support.v4.util.LongSparseArray;

import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 批量保存单聊message
 */
public class UserChatMessageSaver extends BatchTaskOptimize<IMUserChatMessage> {

    @Override
    public boolean processBatch(final List<IMUserChatMessage> messages) {
        // Unknown senders and receivers are fetched and stored before the batch: storing a contact
        // takes ContactDaoImpl's lock, which the roster sync holds while it waits for the database.
        IMMessageHandler handler = new IMMessageHandler();
        for (IMUserChatMessage message : messages) {
            // A false from checkUserContacts ends the whole batch before anything is written; null
            // messages are skipped here.
            if (message != null && !handler.checkUserContacts(message)) {
                return false;
            }
        }
        try {
            // callBatchTasks runs persistMessages as one batch on the user message DAO, and its
            // boolean becomes the batch result.
            return DaoResolver.daoFor(IMUserChatMessage.class).callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return persistMessages(messages);
                }
            });
        } catch (Exception e) {
            AppLogger.error("exception", e);
            // On any exception the caller's list is emptied in place, so that list object no
            // longer holds the batch.
            if (messages != null) {
                messages.clear();
            }
            return false;
        }
    }

    /**
     * 保存所有消息到本地
     */
    private boolean persistMessages(List<IMUserChatMessage> messages) {
        // The first pass collects lookup keys: every positive msgServerId, and for the current
        // user's own messages either the sendToServerId or, when that is not positive, the
        // positive local id.
        long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
        ArrayList<Long> msgServerIds = new ArrayList<Long>();
        ArrayList<Long> sendToIds = new ArrayList<Long>();
        ArrayList<Integer> localIds = new ArrayList<Integer>();
        for (IMUserChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            long msgServerId = message.msgServerId;
            if (msgServerId > 0) {
                msgServerIds.add(msgServerId);
            }
            if (message.from.serverId == currentUserId) {
                long sendToId = message.sendToServerId;
                if (sendToId > 0) {
                    sendToIds.add(sendToId);
                } else {
                    int localId = message.id;
                    if (localId > 0) {
                        localIds.add(localId);
                    }
                }
            }
        }
        // Three lookup maps are built: rows keyed by msgServerId; rows keyed by sendToServerId,
        // filled first from already-loaded rows and then by a query for the remaining ids; and
        // rows keyed by local id.
        LongSparseArray<IMUserChatMessage> serverDbUserMessages = loadByMsgServerIds(msgServerIds);
        LongSparseArray<IMUserChatMessage> localDbUserMessages = new LongSparseArray<IMUserChatMessage>();
        collectMatchedSendIds(sendToIds, msgServerIds, serverDbUserMessages, localDbUserMessages);
        loadBySendToIds(sendToIds, localDbUserMessages);

        LongSparseArray<IMUserChatMessage> deleteLocalMap = loadByLocalIds(localIds);
        //保存消息
        boolean allSuccess = false;
        for (IMUserChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            //db已经存在该消息
            IMUserChatMessage existDisk = serverDbUserMessages.get(message.msgServerId);
            //已存在时跳过, 除非本地已删除且消息带删除标记
            if (existDisk != null && !(existDisk.isDelete == IsDelete.YES && message.deleteFlag)) {
                allSuccess = true;
                continue;
            }
            // Every message that reaches this point is marked SUCCESS, whatever status it arrived
            // with.
            message.setSendStatus(SendStatus.SUCCESS);
            //是本人发送的
            boolean isOwn = message.from.serverId == currentUserId;
            if (isOwn) {
                message.setOwnMessage(true);
                if (message.sendToServerId > 0) {
                    // No match, a different sender/receiver pair, or a different positive
                    // msgServerId resets id and sendToServerId to 0. An equal msgServerId, or a
                    // local row whose msgServerId is still 0 while the incoming one is not, takes
                    // the local row's id. For example, a local row with msgServerId 0 and an
                    // incoming 812 from the same pair reuses the local id.
                    IMUserChatMessage existInDb = localDbUserMessages.get(message.sendToServerId);

                    if (existInDb == null) {
                        //db中不存在这条消息
                        message.id = 0;
                        message.sendToServerId = 0L;
                    } else {
                        long localFromId2 = existInDb.getFrom().serverId;
                        long localToId2 = existInDb.getTo().serverId;
                        long existMsgServerId = existInDb.msgServerId;

                        long msgFromId2 = message.getFrom().serverId;
                        long msgToId2 = message.getTo().serverId;
                        long msgServerId2 = message.msgServerId;

                        //本地的本人聊的是同一个人
                        boolean sameUser = localFromId2 == msgFromId2 && localToId2 == msgToId2;

                        if (!sameUser) {
                            //不同人
                            message.id = 0;
                            message.sendToServerId = 0L;
                        } else if (existMsgServerId > 0 && existMsgServerId != msgServerId2) {
                            //同人 消息不同
                            message.id = 0;
                            message.sendToServerId = 0L;
                        } else if (existMsgServerId > 0 && existMsgServerId == msgServerId2) {
                            //同人 消息相同
                            message.id = existInDb.id;
                        } else if (existMsgServerId == 0 && existMsgServerId != msgServerId2) {
                            //同人 本地补充
                            message.id = existInDb.id;
                        }
                    }
                } else {
                    // Without a sendToServerId, the row with the message's local id is checked: a
                    // missing row, a different sender/receiver pair or a different positive
                    // msgServerId resets the id to 0, and otherwise the id is kept.
                    if (message.getId() > 0) {
                        // deleteLocalMap is keyed by the local id, the same key used here.
                        IMUserChatMessage existInDb = deleteLocalMap.get(message.getId());
                        if (existInDb == null) {
                            message.setId(0);
                        } else {
                            long localFromId = existInDb.getFrom().serverId;
                            long localToId = existInDb.getTo().serverId;
                            long existMsgServerId = existInDb.msgServerId;

                            long msgFromId = message.getFrom().serverId;
                            long msgToId = message.getTo().serverId;
                            long msgServerId = message.msgServerId;

                            //本地的本人聊的是同一个人
                            boolean sameUser = localFromId == msgFromId && localToId == msgToId;

                            if (!sameUser) {
                                //不同人
                                message.setId(0);
                            } else if (existMsgServerId > 0 && existMsgServerId != msgServerId) {
                                //同人 消息不同
                                message.setId(0);
                            }
                        }
                    }
                }
            } else {
                // Messages from other users never reuse a local id.
                message.setId(0);
            }
            // Past the skip check above, existDisk is non-null only when the stored row is marked
            // deleted and the incoming message carries deleteFlag.
            message.isLocalExist = existDisk != null;
            message.local = existDisk;
            IMMessageHandler handler = new IMMessageHandler();
            long id = handler.saveUserMessage(message);
            IMMessageHandler.ChatFilterOptions options = new IMMessageHandler.ChatFilterOptions();
            options.checkText = true;
            new IMMessageHandler().isFiltered(message, options);
            if (id <= 0) {
                allSuccess = false;
                return allSuccess;
            } else {
                allSuccess = true;
            }
        }
        // The final list element's msgServerId is the one recorded, so the order of the list
        // decides which id is saved.
        if (messages.size() > 0) {
            IMUserChatMessage last = messages.get(messages.size() - 1);
            long msgServerId = last.msgServerId;
            SyncTableService service = new SyncTableService();
            service.saveUserChatStatus(msgServerId);
        }
        return allSuccess;
    }

    /**
     * 加载本地的id（发过的消息）
     */
    private LongSparseArray<IMUserChatMessage> loadByLocalIds(ArrayList<Integer> ids) {
        // Keyed by the local id that was queried.
        LongSparseArray<IMUserChatMessage> db = null;
        // Never returns null; an empty result or a query error gives an empty map.
        try {
            IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
            List<IMUserChatMessage> msgs = dao.queryByIds(ids);
            if (CollectionUtils.isNotEmpty(msgs)) {
                db = new LongSparseArray<IMUserChatMessage>(msgs.size());
                for (IMUserChatMessage msg : msgs) {
                    if (msg == null) {
                        continue;
                    }
                    db.put(msg.id, msg);
                }
                AppLogger.debug("im", "ids:msg size = " + msgs.size());
            } else {
                db = new LongSparseArray<IMUserChatMessage>(0);
            }
        } catch (SQLException e) {
            AppLogger.error("exception", e);
            db = new LongSparseArray<IMUserChatMessage>(0);
        }
        return db;
    }

    /**
     * 已存在msgServerId的消息
     */
    private LongSparseArray<IMUserChatMessage> loadByMsgServerIds(ArrayList<Long> msgServerIds) {
        LongSparseArray<IMUserChatMessage> db = null;
        // Never returns null; if two rows share a msgServerId, the later one replaces the earlier
        // in the map.
        try {
            IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
            List<IMUserChatMessage> imUserMessages = dao.queryByMsgServerIds(msgServerIds);
            if (CollectionUtils.isNotEmpty(imUserMessages)) {
                db = new LongSparseArray<IMUserChatMessage>(imUserMessages.size());
                for (IMUserChatMessage imUser : imUserMessages) {
                    if (imUser == null) {
                        continue;
                    }
                    long msgServerId = imUser.msgServerId;
                    db.put(msgServerId, imUser);
                }
                AppLogger.debug("im", "msgServerIds:msg size = " + imUserMessages.size());
            } else {
                db = new LongSparseArray<IMUserChatMessage>(0);
            }
        } catch (SQLException e) {
            AppLogger.error("exception", e);
            db = new LongSparseArray<IMUserChatMessage>(0);
        }
        return db;
    }

    /**
     * 移除所有sendTo存在的
     */
    private void collectMatchedSendIds(ArrayList<Long> sendToIds, ArrayList<Long> msgServerIds,
                                       LongSparseArray<IMUserChatMessage> serverDbUserMessages,
                                       LongSparseArray<IMUserChatMessage> result) {
        // Send-to ids already answered by rows loaded through msgServerId are moved into result
        // and removed from sendToIds, so loadBySendToIds queries only the rest. For example,
        // sendToIds [11, 12] and a loaded row with sendToServerId 11 leave [12] to query. With no
        // loaded rows, sendToIds is left unchanged.
        if (sendToIds == null || sendToIds.size() == 0 || serverDbUserMessages == null || serverDbUserMessages.size() == 0) {
            return;
        }
        if (result == null) {
            result = new LongSparseArray<IMUserChatMessage>();
        }
        ArrayList<Long> removeSendToIds = new ArrayList<Long>();
        for (Long msgServerId : msgServerIds) {
            if (msgServerId == null) {
                continue;
            }
            IMUserChatMessage existDisk = serverDbUserMessages.get(msgServerId);
            if (existDisk != null && sendToIds.contains(existDisk.sendToServerId)) {
                removeSendToIds.add(existDisk.sendToServerId);
                result.put(existDisk.sendToServerId, existDisk);
            }
        }
        if (removeSendToIds.size() > 0) {
            sendToIds.removeAll(removeSendToIds);
        }
    }

    /**
     * 加载 sendToIds 符合
     */
    private void loadBySendToIds(ArrayList<Long> sendToIds, LongSparseArray<IMUserChatMessage> localDbUserMessages) {
        // Rows are added to the caller's map keyed by sendToServerId; a query error is logged and
        // leaves the map as it was.
        try {
            IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
            List<IMUserChatMessage> imUserMessages = dao.queryBySendToServerIds(sendToIds);

            if (CollectionUtils.isNotEmpty(imUserMessages)) {
                if (localDbUserMessages == null) {
                    localDbUserMessages = new LongSparseArray<IMUserChatMessage>(imUserMessages.size());
                }
                for (IMUserChatMessage imUser : imUserMessages) {
                    if (imUser == null) {
                        continue;
                    }
                    long sendToServerId = imUser.sendToServerId;
                    localDbUserMessages.put(sendToServerId, imUser);
                }
                AppLogger.debug("im", "sendToIds:msg size = " + imUserMessages.size());
            }
        } catch (SQLException e) {
            AppLogger.error("exception", e);
        }
    }

    @Override
    public void onBatchFailed(List<IMUserChatMessage> list) {
        // Empties the failed batch's list in place; nothing is retried from here.
        if (list != null) {
            list.clear();
        }
    }
}
