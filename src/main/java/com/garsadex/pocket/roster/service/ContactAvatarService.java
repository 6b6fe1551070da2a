/*
 * Keeps one cached copy of the current user's UserPermit and answers whether a contact or
 * department is restricted by it. The list is filled in two ways. refreshAvatars sends a blocking
 * request, run directly or on a new thread by loadRestrictions and checkLimitSee. The batch-sync
 * hooks buildRequestItems and handleResponse are the other route. Both routes parse the reply and
 * store it through apply. Until a list is stored, every limited department and every limited
 * contact except the user's own counts as restricted. clearCache drops the list.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.agent.sync.RequestIdPool;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.service.avatar.AvatarSyncManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstGetUserPermitReq;
import com.garsadex.pocket.protobuf.PB_RstGetUserPermitRsp;
import com.garsadex.pocket.protobuf.PB_RstUserPermit;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.UserPermit;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 限制查看号码：当前用户被允许查看号码的人员与部门（UserPermit）。
 * 标了 isLimitSee 的人员/部门，只有在许可名单里才能查看，否则视为受限。
 */
public class ContactAvatarService implements AvatarSyncManager.AvatarService {
    private static final String TAG = "ContactAvatarService";

    public static final ContactAvatarService INSTANCE = new ContactAvatarService();

    /**
     * Written by request threads and read by any caller. volatile makes a stored list visible to
     * readers, and null means nothing is loaded or the cache was cleared.
     */
    private static volatile UserPermit permit;

    private ContactAvatarService() {
    }

    // ---------------------------------------------------------------- checks

    private static boolean permitted(List<Long> ids, long id) {
        return ids != null && ids.contains(id);
    }

    /** 该联系人的号码是否对当前用户受限 */
    public static boolean isRestricted(Contact contact) {
        if (contact == null || !contact.isLimitSee) {
            return false;
        }
        // The user's own contact is never restricted, even when no list is loaded.
        if (contact.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
            return false;
        }
        UserPermit p = permit;
        // permit is read once into p so both id lists come from the same snapshot. Example: a
        // limited contact in department 7 is visible when permitGids holds 7, even if permitPids
        // lacks its id. With no list at all, the same contact is restricted.
        return p == null || !(permitted(p.permitPids, contact.serverId) || permitted(p.permitGids, contact.departmentId));
    }

    /** 该部门是否对当前用户受限 */
    public static boolean isRestricted(Group group) {
        if (group == null || !group.isLimitSee) {
            return false;
        }
        UserPermit p = permit;
        return p == null || !permitted(p.permitGids, group.serverId);
    }

    /** 许可查看的部门 id */
    public static List<Long> getAvatarIds() {
        UserPermit p = permit;
        // Returns a new list, so callers can change it without touching the cache. It is empty
        // when nothing is loaded.
        return p == null || p.permitGids == null ? new ArrayList<Long>() : new ArrayList<Long>(p.permitGids);
    }

    // ---------------------------------------------------------------- loading

    public static void clearCache() {
        permit = null;
    }

    private static void apply(PB_RstGetUserPermitRsp rsp) {
        // A missing result code counts as success, and a negative one leaves the cached list
        // unchanged. If fromPermit yields null, a new UserPermit is stored so permit is no longer
        // null.
        if (rsp.result == null || rsp.result >= 0) {
            UserPermit p = UserPermit.fromPermit(rsp.permit);
            permit = p != null ? p : new UserPermit();
        }
    }

    /** 向服务器取许可名单（阻塞） */
    public static boolean refreshAvatars() {
        PB_RstGetUserPermitReq req = new PB_RstGetUserPermitReq();
        req.permit = new PB_RstUserPermit();
        req.permit.pid = MoaApplication.getInstance2().getCurrentUserId();
        MoaResult result = new MoaResult();
        // Blocks the calling thread until the send returns. A non-zero status or an empty body
        // counts as failure.
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_USER_PERMIT, req.toByteArray(), result);
        if (status != 0 || result.objectBytes == null) {
            AppLogger.error(TAG, "refreshAvatars: " + status);
            return false;
        }
        try {
            apply(new Wire().parseFrom(result.objectBytes, PB_RstGetUserPermitRsp.class));
            // true only means the reply was parsed. It does not mean the server's result code was
            // non-negative.
            return true;
        } catch (IOException e) {
            AppLogger.error(TAG, "refreshAvatars: " + e);
            return false;
        }
    }

    /** 后台取许可名单 */
    public static void loadRestrictions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshAvatars();
            }
        }, TAG).start();
    }

    /** 回调 data 为 Boolean：该联系人是否受限（名单未取到时先取） */
    public static void checkLimitSee(final Contact contact, final Callback callback) {
        new Thread(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public void run() {
                // Fetches first only when no list is cached and this contact is limited. The
                // callback then runs on this new thread and must not be null.
                if (permit == null && contact != null && contact.isLimitSee) {
                    refreshAvatars();
                }
                CallbackInfo info = new CallbackInfo();
                info.data = isRestricted(contact);
                callback.deliver(info);
            }
        }, TAG).start();
    }

    // ---------------------------------------------------------------- batch sync

    @Override
    public List<AgentParamItem> buildRequestItems() {
        PB_RstGetUserPermitReq req = new PB_RstGetUserPermitReq();
        req.permit = new PB_RstUserPermit();
        req.permit.pid = MoaApplication.getInstance2().getCurrentUserId();
        AgentParamItem item = new AgentParamItem();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.RST_GET_USER_PERMIT;
        // Allocates a request id for this command and registers the id with the command in the
        // shared pool before the item is returned.
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return Collections.singletonList(item);
    }

    @Override
    public void handleResponse(ResponseAgentItem item) {
        // Prefers data and falls back to body. With neither, nothing changes and nothing is
        // logged.
        byte[] body = item.data != null ? item.data : item.body;
        if (body == null) {
            return;
        }
        try {
            apply(new Wire().parseFrom(body, PB_RstGetUserPermitRsp.class));
        } catch (IOException e) {
            AppLogger.error(TAG, "handleResponse: " + e);
        }
    }
}
