/*
 * Drives the pull of user and group chat messages from the server. The static checks compare an
 * incoming server message id with the stored sync status: they save it when it is the next id and
 * start PullData.pullIM when ids were skipped. The pull entry points build a SyncRequest for
 * handlePull. On an AsyncJob, handlePull sends a SyncBatch from buildPostRequest and, while the
 * server reports more data, keeps pulling through handlePullIM before ending in finishSync.
 * userMessages and groupMessages hold the previous round's lists so that a repeated response can
 * end that loop; finishSync clears them.
 */
package com.garsadex.pocket.IM.handler;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garsadex.pocket.IM.callback.SyncAllMessageCallback;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao.IdRange;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.model.SyncBatch;
import com.garsadex.pocket.IM.model.SyncBatch.SyncItem;
import com.garsadex.pocket.IM.pojo.ChatTargetType;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sync.service.PullData;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.job.AsyncJob;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImSyncHandler {

	private static AtomicBoolean syncing = new AtomicBoolean(false);
	private final String tag = "HandleIMSync";

	/**
	 * Previous round's lists from handlePullIM, compared with each new response and cleared by
	 * finishSync.
	 */
	private List<IMUserChatMessage> userMessages;
	private List<IMGroupChatMessage> groupMessages;

	/**
	 * Checks the stored sync status of group gSId against msgSId. With a stored id of 40, msgSId
	 * 41 is saved, 43 starts PullData.pullIM, and 40 or lower does nothing. Without a stored
	 * status, only msgSId 11 is saved and any other value starts a pull. The method returns true
	 * only when a save returns a positive result.
	 */
	public static boolean checkUserSync(long gSId, long msgSId) {
        SyncTableService syncTableService = new SyncTableService();
        SyncTableStatus syncTableStatus = syncTableService.getGroupChatStatus(gSId);
        if (syncTableStatus != null) {
        	long ori = syncTableStatus.column1;
        	if (msgSId == (ori +1)) {
        		if (syncTableService.saveGroupChatStatus(gSId, msgSId) > 0) {
        			return true;
        		}
        	} else if (msgSId > (ori + 1)) {
        		// update
                PullData pullData = new PullData();
                pullData.pullIM();
        	}
        } else {
        	if (11 == msgSId) {
    			if (syncTableService.saveGroupChatStatus(gSId, msgSId) > 0) {
    				return true;
    			}
        	} else {
        		// update
                PullData pullData = new PullData();
                pullData.pullIM();
        	}
        }
		return false;
	}

	/**
	 * Same check, but against the single user chat status. When no status is stored, nothing is
	 * saved or pulled and false is returned.
	 */
	public static boolean checkGroupSync(long sId) {
        SyncTableService syncTableService = new SyncTableService();
        SyncTableStatus syncTableStatus = syncTableService.getUserChatStatus();
        if (syncTableStatus != null) {
        	long ori = syncTableStatus.column1;
        	if (sId == (ori +1)) {
        		if (syncTableService.saveUserChatStatus(sId) > 0) {
        			return true;
        		}
        	} else if (sId > (ori + 1)) {
        		// update
                PullData pullData = new PullData();
                pullData.pullIM();
        	}
        }
		return false;
	}

    /**
     * 以指定的 maxId 主动拉取消息
     */
    public void pullNewerMessages(long maxId) {
        if (maxId < 0) {
            throw new IllegalArgumentException("maxId is < 0");
        }
        // A request whose groupServerId is 0 makes buildPostRequest send msgServerId as maxId with
        // no group items. active makes finishSync broadcast ALERT_HANDLE_IM_ACTIVE.
        SyncRequest request = new SyncRequest();
        request.msgServerId = maxId;
        request.active = true;
        handlePull(request, ChatTargetType.USER_GROUP);
    }

    /**
     * 主动拉取指定群的消息
     */
    public void pullMessagesAfter(long gSId, long msgSId) {
        if (msgSId < 0) {
            throw new IllegalArgumentException("msgSId is < 0");
        }
        // With gSId above 0, the first round covers only this group: maxId stays -1 and a single
        // SyncItem runs from gSId to msgSId. A gSId of 0 or below behaves like pullNewerMessages.
        SyncRequest request = new SyncRequest();
        request.groupServerId = gSId;
        request.msgServerId = msgSId;
        request.active = true;
        handlePull(request, ChatTargetType.USER_GROUP);
    }

    public void pullUserGroupMessages() {
        // The static flag is shared by all instances. A call made while it is set only logs; the
        // flag is cleared in finally once handlePull has returned.
        if (syncing.get()) {
            AppLogger.info(tag, "already in sync USER_GROUP Im Message");
        } else {
            syncing.set(true);
            try {
                handlePull(null, ChatTargetType.USER_GROUP);
            } finally {
                syncing.set(false);
            }
        }
    }

    /**
     * Only USER_GROUP does any work. When the server reports more data, the following rounds go
     * through handlePullIM, which builds its requests from stored state; request is used there
     * only to pick the broadcast. An IOException is logged, and finishSync is then never reached,
     * so no broadcast is sent.
     */
    private void handlePull(final SyncRequest request, @NonNull final ChatTargetType type) {
        new AsyncJob() {
            @Override
            public void run() {
                switch (type) {
                    case USER_GROUP: {
                        SyncBatch imPostAllMsgReq = buildPostRequest(request);
                        if (imPostAllMsgReq == null) {
                            AppLogger.info(tag, "handlePullIM : imPostAllMsgReq is null ");
                            break;
                        }
                        SyncAllMessageCallback callbackInterface = new SyncAllMessageCallback();
                        try {
                            ImProtobufApi.syncAllMessages(imPostAllMsgReq, callbackInterface);
                            if (callbackInterface.hasMore) {
                                handlePullIM(request);
                                break;
                            }
                            finishSync(request);
                        } catch (IOException e) {
                            AppLogger.logException(tag, e);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }.execute();
    }

    private void handlePullIM(SyncRequest request) {
        // Every further round uses a null request, so maxId and items come from the stored sync
        // tables.
        SyncBatch imPostAllMsgReq = buildPostRequest(null);

        if (imPostAllMsgReq == null) {
            AppLogger.info(tag, "handlePullIM : imPostAllMsgReq is null ");
        } else {
            try {
                SyncAllMessageCallback callbackInterface = new SyncAllMessageCallback();
                ImProtobufApi.syncAllMessages(imPostAllMsgReq, callbackInterface);

                if (callbackInterface.hasMore) {
                	
                    
                    boolean isSameUserMsgs = false;
                    boolean hasUserMsgList = false;
                    if (userMessages != null) {
                    	if (callbackInterface.userMessages != null) {
                            hasUserMsgList = true;
                    		isSameUserMsgs = isSameMessages(userMessages, callbackInterface.userMessages);
                    		if (!isSameUserMsgs) {
                    			if (userMessages.size() > 0) {
                    				userMessages.clear();
                    			}
                    			userMessages = new ArrayList<IMUserChatMessage>(callbackInterface.userMessages);
                    		}
                    	}
                    } else {
                    	if (callbackInterface.userMessages != null) {
                    		userMessages = new ArrayList<IMUserChatMessage>(callbackInterface.userMessages);
                            hasUserMsgList = true;
                    	}
                    }
                    boolean isSameGroupMsgs = false;
                    boolean hasGroupMsgList = false;
                    if (groupMessages != null) {
                    	if (callbackInterface.groupMessages != null) {
                            hasGroupMsgList = true;
                    		isSameGroupMsgs = isSameMessages(groupMessages, callbackInterface.groupMessages);
                    		if (!isSameGroupMsgs) {
                    			if (groupMessages.size() > 0) {
                    				groupMessages.clear();
                    			}
                        		groupMessages = new ArrayList<IMGroupChatMessage>(callbackInterface.groupMessages);
                    		}
                    	}
                    } else {
                    	if (callbackInterface.groupMessages != null) {
                    		groupMessages = new ArrayList<IMGroupChatMessage>(callbackInterface.groupMessages);
                            hasGroupMsgList = true;
                    	}
                    }
                    
                    // Ends when every list the server returned matches the previous round: only
                    // user messages and they match, both lists and both match, or only group
                    // messages and they match. A list stored for the first time counts as
                    // different. A response with neither list pulls again.
                    if ((hasUserMsgList && isSameUserMsgs && !hasGroupMsgList && !isSameGroupMsgs) || (hasUserMsgList && isSameUserMsgs && hasGroupMsgList && isSameGroupMsgs) || ((!hasUserMsgList && !isSameUserMsgs) && hasGroupMsgList && isSameGroupMsgs)) {
                    	callbackInterface.reset();
                        finishSync(request);
                    } else {
                    	callbackInterface.reset();
                        // Each further round recurses. On StackOverflowError the chain stops with
                        // a log entry and finishSync is not called.
                        try {
                            // 还有更多数据，继续拉取
                            handlePullIM(request);
                        } catch (StackOverflowError e) {
                            // 递归过深，停止继续拉取
                            AppLogger.info(tag, Log.getStackTraceString(e));
                        }
                    }
                } else {
                	callbackInterface.reset();
                    finishSync(request);
                }
            } catch (IOException e) {
                AppLogger.info(tag, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Builds one of three shapes. A null req sends getLastSyncId as maxId (returning null when
     * that is -1) together with items from getChatSyncList. A req without a group sends its
     * msgServerId as maxId and no items. A req with a group sends maxId -1 and one item: group 7
     * from message 300 gives [{startId 7, endId 300}].
     */
    private SyncBatch buildPostRequest(SyncRequest req) {
        SyncBatch imPostAllMsgReq = new SyncBatch();

        long maxId = -1;
        if (req == null) {
            maxId = getLastSyncId();
            if(maxId == -1){
                return null;
            }
        } else if (req.groupServerId <= 0) {
            maxId = req.msgServerId;
        }
        imPostAllMsgReq.maxId = maxId;

        List<SyncItem> itemList = null;
        if (req != null) {
            // 指定了群时只同步该群
            if (req.groupServerId > 0) {
                itemList = new ArrayList<SyncItem>();
                SyncItem item = new SyncItem();
                item.startId = req.groupServerId;
                item.endId = req.msgServerId;
                itemList.add(item);
            }
        } else {
            itemList = getChatSyncList(null);
        }

        if (itemList != null) {
            imPostAllMsgReq.items = itemList;
        }

        return imPostAllMsgReq;
    }

    /**
     * Stored user chat sync id, or 0 when no status row exists.
     */
    public long getLastSyncId() {
        SyncTableService syncTableService = new SyncTableService();
        SyncTableStatus syncTableStatus = syncTableService.getUserChatStatus();
        if (syncTableStatus != null) {
            return syncTableStatus.column1;
        } else {
            return 0;
        }
    }

    /**
     * Makes one SyncItem per stored group status: startId holds the group server id and endId its
     * synced message id, except that the group named in request gets request.msgServerId. For
     * example, statuses {5:100, 9:40} and a request for group 9 at 55 give [{5,100}, {9,55}].
     * fillGroupSyncs then appends the groups that have no status. A null status list yields only
     * those groups.
     */
    public List<SyncItem> getChatSyncList(SyncRequest request) {       
        SyncTableService syncTableService = new SyncTableService();
        List<SyncTableStatus> syncTableStatusList = syncTableService.getGroupChatStatusList();
        List<IdRange> idList;
        if (syncTableStatusList != null) {
            idList = new ArrayList<IdRange>();
            for (SyncTableStatus syncTableStatus : syncTableStatusList) {
                IdRange idRange = new IdRange();
                idRange.startId = syncTableStatus.serverId;
                idRange.endId = syncTableStatus.column1;
                idList.add(idRange);
            }
        } else {
            idList = null;
        }

        ArrayList<SyncItem> list;
        if (idList != null) {
            HashSet<Long> hasIds = null;
            long gSId = 0;
            long msgSId = 0;
            if(request != null) {
                gSId = request.groupServerId;
                msgSId = request.msgServerId;
                AppLogger.info(tag, "impull: gSId = " + gSId + "; msgSId = " + msgSId + "; active = " + request.active);
            }
            hasIds = new HashSet<Long>(idList.size());
            list = new ArrayList<SyncItem>();
            for (IdRange range : idList) {
                if (range != null) {
                    SyncItem item = new SyncItem();
                    long startId = range.startId;
                    item.startId = startId;
                    hasIds.add(startId);
                    if(gSId == startId) {
                        item.endId = msgSId;
                    } else {
                        item.endId = range.endId;
                    }
                    list.add(item);
                }
            }

            fillGroupSyncs(list, hasIds);
        } else {
            list = new ArrayList<SyncItem>();
            fillGroupSyncs(list, new HashSet<Long>(0));
        }
        return list;
    }


    /**
     * 为没有聊天消息的群生成同步数据
     *
     * @param hasIds 已拥有的聊天记录同步群
     */
    private void fillGroupSyncs(ArrayList<SyncItem> list, HashSet<Long> hasIds) {
        // Appends an item with endId 0 for each group outside hasIds, so groups with no sync
        // progress are pulled too. A SQLException is logged and nothing is added. Null arguments
        // return without any change.
        if (list == null || hasIds == null) {
            return;
        }
        GroupDao groupDao = new GroupDao();
        List<Group> all = null;
        try {
            all = groupDao.queryGroupsExcluding(hasIds);
        } catch (SQLException e) {
            AppLogger.logException(tag, e);
        }
        if (all != null && !all.isEmpty()) {
            for (Group group : all) {
                if (group != null) {
                    long serverId = group.serverId;
                    SyncItem item = new SyncItem();
                    item.startId = serverId;
                    item.endId = 0L;
                    list.add(item);
                }

            }
        }
    }

    /**
     * Refreshes IM data and the session list, then broadcasts ALERT_HANDLE_IM_ACTIVE for active
     * requests and ALERT_HANDLE_IM_END otherwise. Clearing the stored lists resets the comparison
     * that handlePullIM makes in the next sync.
     */
    private void finishSync(SyncRequest request) {
        PullData pullData = new PullData();
        pullData.pullIMData();

        ChatMessageSender chatMessageSender = new ChatMessageSender();
        chatMessageSender.requestSessionList();
        if (request != null && request.active) {
            broadcastSynced();
        } else {
            broadcastIdle();
        }
        
        if (userMessages != null) {
        	userMessages.clear();
        }
        if (groupMessages != null) {
        	groupMessages.clear();
        }
    }

    /**
     * 判断两次请求的服务器返回同步数据是否完全相同
     */
    private boolean isSameMessages(List<? extends IMBaseChatMessage> origin, List<? extends IMBaseChatMessage> latest) {
        // Order does not matter: the sizes must be equal and each latest message must be found in
        // origin. Group messages match on msgServerId and groupServerId, user messages on
        // msgServerId alone. Duplicates are not counted, so origin ids [1,2] and latest [1,1]
        // compare equal. A message of neither subclass is never found.
        if (latest == null || origin == null || latest.size() != origin.size()) {
            return false;
        }

        for (IMBaseChatMessage latestM : latest) {

            boolean find = false;
            long latestId = latestM.msgServerId;
            long latestGid = 0;
            if(latestM instanceof IMGroupChatMessage) {
                latestGid = ((IMGroupChatMessage)latestM).groupServerId;
            }
            for (IMBaseChatMessage imBaseChatMessage : origin) {
                long id = imBaseChatMessage.msgServerId;
                long gid = 0;
                if(imBaseChatMessage instanceof IMGroupChatMessage) {
                    gid = ((IMGroupChatMessage)imBaseChatMessage).groupServerId;
                }

                if(latestM instanceof IMGroupChatMessage) {
                    if(id == latestId && latestGid == gid) {
                        find = true;
                        break;
                    }
                } else if(latestM instanceof IMUserChatMessage) {
                    if(id == latestId) {
                        find = true;
                        break;
                    }
                }
            }

            if(!find) {
                return false;
            }
        }
        return true;

    }

    private void broadcastIdle() {
        MoaApplication.getInstance2().sendBroadcast(
                new Intent(BroadcastActions.ALERT_HANDLE_IM_END));
    }

    private void broadcastSynced() {
        MoaApplication.getInstance2().sendBroadcast(
                new Intent(BroadcastActions.ALERT_HANDLE_IM_ACTIVE));
    }

    /**
     * A groupServerId above 0 limits the first round to that group; active selects the broadcast
     * that finishSync sends.
     */
    class SyncRequest {
        long groupServerId;
        long msgServerId;
        boolean active;
    }
}
