/*
 * Handles group chat messages for the IM layer: it reads stored messages through
 * GroupChatMessageDaoImpl, looks them up by message and group id pairs, and asks the server for
 * pages of group messages through ImProtobufApi. Both pull methods go through dispatchRequest. It
 * wraps the caller's callback in CallbackWrapper, so each successful page updates SyncTableService
 * status and is saved by ImMessageSaver before the caller sees it. syncDiscussGroups and
 * isGroupSystemMessage stand alone. Each method creates its own DAO or service objects, and no
 * state is shared beyond the log tag.
 */
package com.garsadex.pocket.IM.handler;

import android.support.v4.util.LongSparseArray;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.model.ImSyncGroupParams;
import com.garsadex.pocket.IM.pojo.ChatEventType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.vo.IdPairVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupType;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImGroupMessageService {

    /**
     * Tag passed to AppLogger.info by isGroupSystemMessage and CallbackWrapper.
     */
    final String serviceTag = "IMGroupChatMessageService";//日志定位

    public ImGroupMessageService() {
    }

    /**
     * Asks for group gSId's message number with the arguments 0 and 1 and delivers it as a Long.
     * An error result is passed through unchanged. A null number is delivered as 0 with error
     * false, so a successful result always carries a value.
     */
    public void requestLastMsgId(final long gSId, final Callback callback) {
        final SyncTableService syncTableService = new SyncTableService();
        
        ImProtobufApi.getGroupMsgNumAsync(gSId, 0L, 1, new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> result) {
                if(result.error) {
                    callback.deliver(result);
                } else {
                    Integer data = (Integer) result.data;               
                    if(data != null) {
                        CallbackInfo<Long> callbackInfo = new CallbackInfo<Long>();
                        callbackInfo.data = data.longValue();
                        callbackInfo.error = false;
                        callback.deliver(callbackInfo);
                    } else {
                        CallbackInfo<Long> callbackInfo = new CallbackInfo<Long>();
                        callbackInfo.data = 0L;
                        callbackInfo.error = false;
                        callback.deliver(callbackInfo);
                    }
                }
			}
        });       
    }

    /**
     * 读取本地的群消息到内存中。
     */
    public List<IMGroupChatMessage> loadLocalGroupMessages() {
        // Never returns null: a null DAO result gives an empty list, and a SQLException is logged
        // and also gives an empty list.
        IMGroupChatMessageDao chatMessageDao = new GroupChatMessageDaoImpl();
        List<IMGroupChatMessage> allGroupMessages;
        try {
            allGroupMessages = chatMessageDao.listAll();
            if (allGroupMessages == null) {
                allGroupMessages = new ArrayList<IMGroupChatMessage>();
            }
            // 已退出(本地已删掉)的群组的消息不列出
            for (java.util.Iterator<IMGroupChatMessage> it = allGroupMessages.iterator(); it.hasNext(); ) {
                // Removal goes through the iterator, because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                if (it.next().group == null) {
                    it.remove();
                }
            }
        } catch (SQLException e) {
            AppLogger.logException("exception", e);
            allGroupMessages = new ArrayList<IMGroupChatMessage>();
        }

        return allGroupMessages;
    }

    /**
     * Maps IdPairVo keys, where firstId is a message server id and secondId a group server id, to
     * stored messages. The keys are first grouped by group id, so the DAO is asked per group. Null
     * or empty input gives an empty map, null keys are skipped, and pairs with no stored message
     * are left out of the result.
     */
    public Map<IdPairVo, IMGroupChatMessage> groupMessagesByKey(ArrayList<IdPairVo> keys) {
        if(!CollectionUtils.isNotEmpty(keys)) {
            return new HashMap<IdPairVo, IMGroupChatMessage>(0);
        }

        final ArrayList<Long> gids = new ArrayList<Long>();
        // The first map gives the message ids to query for each group. The second lets each
        // returned message be traced back to the caller's own pair, by group id and then message
        // id.
        final LongSparseArray<ArrayList<Long>> gidtoMidsMap = new LongSparseArray<ArrayList<Long>>();
        final LongSparseArray<LongSparseArray<IdPairVo>> gidMidPairsMap = new LongSparseArray<LongSparseArray<IdPairVo>>();

        for (IdPairVo key : keys) {
            if(key == null) {
                continue;
            }
            // gids gets one entry per key. For keys (10,1), (11,1) and (20,2), gids is [1,1,2] and
            // gidtoMidsMap is {1:[10,11], 2:[20]}, so group 1 is queried twice and the same pair
            // objects are put again.
            gids.add(key.secondId);

            ArrayList<Long> msgIds = gidtoMidsMap.get(key.secondId);
            if(msgIds == null) {
                msgIds = new ArrayList<Long>();
                gidtoMidsMap.put(key.secondId, msgIds);
            }

            msgIds.add(key.firstId);

            LongSparseArray<IdPairVo> idPairVos = gidMidPairsMap.get(key.secondId);
            if(idPairVos == null) {
                idPairVos = new LongSparseArray<IdPairVo>();
                gidMidPairsMap.put(key.secondId, idPairVos);
            }

            idPairVos.put(key.firstId, key);
        }

        if(!CollectionUtils.isNotEmpty(gids)) {
            return new HashMap<IdPairVo, IMGroupChatMessage>(0);
        }


        final Map<IdPairVo, IMGroupChatMessage> pairMsgMap = new HashMap<IdPairVo, IMGroupChatMessage>();
        final GroupChatMessageDaoImpl daoImpl = new GroupChatMessageDaoImpl();
        for (Long gid: gids) {
            if(gid == null) {
                continue;
            }
            final ArrayList<Long> msgIds = gidtoMidsMap.get(gid);
            if(!CollectionUtils.isNotEmpty(msgIds)) {
                continue;
            }

            try {
                // A SQLException is logged and only skips this group; the other groups are still
                // resolved.
                List<IMGroupChatMessage> msgs = daoImpl.findByMsgServerIds(msgIds, gid);
                if(!CollectionUtils.isNotEmpty(msgs)) {
                    continue;
                }

                LongSparseArray<IdPairVo> idPairVos = gidMidPairsMap.get(gid);
                if(idPairVos == null) {
                    idPairVos = new LongSparseArray<IdPairVo>(0);
                }

                for (IMGroupChatMessage m: msgs) {
                    if(m == null) {
                        continue;
                    }

                    // Reuses the caller's IdPairVo as the map key. If the DAO returns a message
                    // that no key asked for, a new pair is built from the message's own ids.
                    IdPairVo pair = idPairVos.get(m.msgServerId);
                    if(pair == null) {
                        pair = new IdPairVo();
                        pair.firstId = m.msgServerId;
                        pair.secondId = gid;
                    }
                    pairMsgMap.put(pair, m);
                }

            } catch (SQLException e) {
                AppLogger.logException("im", e);
            }
        }

        return pairMsgMap;
    }

    /**
     * 拉取群最新消息
     * @param lastMsgId 群最新消息id
     * @param count  拉取条数
     * @param callback 结果回调
     * @param async 是否异步执行
     */
    public void pullLatestGroupMessages(long lastMsgId,
                                        int count,
                                        final Callback callback,
                                        boolean async) {
        // The lastMsgId argument is sent as the group id. params.lastMsgId stays null, so the
        // BACKWARD request has no starting message.
        ImSyncGroupParams params = new ImSyncGroupParams();
        // 群id: 请求的gid由groupId带出
        params.groupId = lastMsgId;
        params.count = count;
        params.lastMsgId = null;
        params.syncType = PB_ImSyncGroupType.BACKWARD;

        dispatchRequest(callback, async, params);
    }

    /**
     * 从指定消息id起拉取群消息
     * @param verson  群最新消息id
     * @param count   拉取条数
     * @param callback   结果回调
     * @param async        是否异步执行
     */
    public void pullGroupMessages(long verson,
                                  int count,
                                  long lastMsgId,
                                  final Callback callback,
                                  boolean async) {
        // Same request as pullLatestGroupMessages, but verson is sent as the group id and
        // lastMsgId marks where the BACKWARD page starts.
        ImSyncGroupParams params = new ImSyncGroupParams();
        params.groupId = verson;
        params.count = count;
        params.lastMsgId = lastMsgId;
        params.syncType = PB_ImSyncGroupType.BACKWARD;
        dispatchRequest(callback, async, params);
    }


    /**
     * In the synchronous path, an IOException bypasses the wrapper: the caller's callback receives
     * CallbackUtils.netErrorCallback and nothing is saved.
     */
    private void dispatchRequest(Callback callback, boolean async, ImSyncGroupParams params) {
        CallbackWrapper w = new CallbackWrapper(callback);
        if(async) {
            ImProtobufApi.syncGroupMessagesAsync(params, w);
        } else {
            try {
                ImProtobufApi.syncGroupMessages(params, w);
            } catch (IOException e) {
                CallbackUtils.netErrorCallback(callback);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 检查讨论组的最新id，并将讨论组最新迅息插入到本地表中
     */
    public boolean syncDiscussGroups() {
        // Compares the id of the message from findOnlyMessage with the group last message id kept
        // by SyncTableService; a missing message or a failed query counts as 0. Only a local id at
        // least as large is saved, and a positive save result triggers an unread recount for
        // discuss groups. For example, local 120 against stored 100 saves 120 and returns true,
        // while local 90 writes nothing and returns false.
        IMGroupChatMessageDao groupChatMessageDao = new GroupChatMessageDaoImpl();
        long lastlocalMsgId = 0L;
        boolean ret = false;

        try {
            IMGroupChatMessage lastLocalMsg = ((GroupChatMessageDaoImpl) groupChatMessageDao).findOnlyMessage();
            lastlocalMsgId = lastLocalMsg == null ? 0L : lastLocalMsg.id;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        SyncTableService tableService = new SyncTableService();
        long lastMsgId = tableService.getGroupLastMsgId();
        if (lastlocalMsgId >= lastMsgId) {
            ret = tableService.saveGroupLastMsgStatus(lastlocalMsgId) > 0;
            if (ret) {
                new MessageCacheService().countUnread(ImListVO.ImType.DISCUSSGROUP);
            }
        }
        return ret;
    }

    /**
     * 判断是否是群系统消息
     */
    public boolean isGroupSystemMessage(IMGroupChatMessage m) {
        // True only for the seven membership event types listed. A null message, a null
        // systemMessageType (which is logged together with the server id) and any other type all
        // give false.
        boolean ret = false;

        if (m != null) {
            ChatEventType chatEventType = m.systemMessageType;
            if (chatEventType == null) {
                AppLogger.info(serviceTag, "systemMessageType = null" + " message.serverId = " + m.msgServerId);
            } else {
                switch (chatEventType) {
                    case OTHER_ADD_OTHER_TO_IM_GROUP:
                    case OTHER_QUIT_IM_GROUP:
                    case OTHER_PUSH_I_FROM_IM_GROUP:
                    case OTHER_PUSH_OTHER_FROM_IM_GROUP:
                    case OTHER_DESTORY_IM_GROUP:
                    case ERROR_OTHER_ADD_OTHER_TO_IM_GROUP:
                    case OTHER_ADD_I_TO_IM_GROUP:
                        ret = true;
                        break;
                }
            }
        }
        return ret;
    }


    /**
     * Forwards error results and null lists unchanged. For any other successful page it records
     * discuss status from the first message, reverses the list, saves it, and then delivers the
     * same result object to the caller.
     */
    private class CallbackWrapper implements Callback {

        Callback delegate;
        CallbackWrapper(Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> result) {
            if(result.error) {
                delegate.deliver(result);
            } else {

                List<T> data = result.dataList;
                if (data != null) {
                    if(data.size() > 0) {
                        // Each element is cast to IMGroupChatMessage. Element 0, read before the
                        // reverse, supplies the group id and creation time used below.
                        IMGroupChatMessage lastMsg = (IMGroupChatMessage) data.get(0);
                        long lastGId = lastMsg.groupServerId;
                        long lastMsgLookTime = lastMsg.createdTime;
                        SyncTableService syncTableService = new SyncTableService();
                        long lastMsgId = syncTableService.getGroupLastMsgId();
                        // The stored last message id is compared with createdTime, and only a
                        // larger createdTime is written. A save result of 0 or less is only
                        // logged, so the page is still saved and delivered.
                        if (lastMsgId < lastMsgLookTime) {
                            long l = syncTableService.saveGroupDiscussStatus(lastGId, lastMsgLookTime);
                            if (l <= 0) {
                                AppLogger.info(serviceTag, " insertOrUpdate work discuss lastMsgLookTime failed" + ", gSId = " + lastGId
                                        + ", lastMsgLookTime = " + lastMsgLookTime);
                            }
                        }
                    }

                    // Reverses result.dataList in place, so ImMessageSaver and the caller both
                    // receive the reversed order.
                    Collections.reverse(data);

                    ImMessageSaver saver = new ImMessageSaver();
                    saver.batchProcess((List<IMGroupChatMessage>) data);
                }
                delegate.deliver(result);
            }
        }
    }
}
