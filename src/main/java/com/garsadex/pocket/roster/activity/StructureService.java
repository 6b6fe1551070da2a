/*
 * Loads the organisation structure below one group, first from the local database and then, when
 * needed, from the server. startPull runs a PullStructureTask whose background step reads the
 * parent group, its child groups and its members, reports the last refresh time, fetches the staff
 * count for group id 1 and asks loadOrRefresh whether a network sync is needed. Back on the main
 * thread deliverResult hands the local data to the OnPullRefreshCallback, and handleResult then
 * either reports that local data is current or sends a StructureRequest listing every known group
 * and contact version, whose response StructureResponseParser turns into new StructureData.
 * buildContactList applies per-contact add, update and delete changes from a response to the
 * database and returns them wrapped as ContactChoice items.
 */
package com.garsadex.pocket.roster.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.callback.StructureResponseParser;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.net.RosterContactsResponse;
import com.garsadex.pocket.roster.net.StructureRequest;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.YesNo;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructureService {

    /**
     * 拉取过程回调接口
     */
    public interface OnPullRefreshCallback {
        /**
         * 通知数据更新时间
         * 
         * @param updateTime
         */
        public void onUpdateTimeCallback(long updateTime);

        /**
         * 通知人员总数
         * 
         * @param total
         */
        public void onPersonNumberCallback(long total);

        /**
         * 通知人员结构数据
         * 
         * @param data
         */
        public void onPullDataCallback(StructureData data);

    }

    /**
     * AsyncTask.execute must be called on the main thread; the running task is returned to the
     * caller.
     */
    public static final PullStructureTask startPull(long groupId, boolean useCache,
            boolean forceNetwork, OnPullRefreshCallback callback) {
        PullStructureTask r = new PullStructureTask(callback, useCache, forceNetwork);
        r.execute(groupId);
        return r;
    }

    /**
     * 拉取线程任务
     */
    public static class PullStructureTask
            extends
            AsyncTask<Long, StructureEvent, StructureData> {

        // 父亲分组id
        long groupId;
        // 父亲分组
        Group group;

        /**
         * Runs on the AsyncTask worker thread; onProgressUpdate and onPostExecute run on the main
         * thread, so updateProgress and deliverResult call the callback there.
         */
        @Override
        protected StructureData doInBackground(Long... params) {
            return loadData(params);
        }

        @Override
        protected void onProgressUpdate(StructureEvent... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(StructureData result) {
            deliverResult(result);
        }

        // 刷新的回调
        OnPullRefreshCallback callback;
        // 是否使用缓存
        boolean useCache;
        // 是否强制要从网络刷新
        boolean forceNetwork;

        public PullStructureTask(OnPullRefreshCallback callback, boolean useCache,
                boolean forceNetwork) {
            this.callback = callback;
            this.useCache = useCache;
            this.forceNetwork = forceNetwork;
        }

        /**
         * 加载数据，组合所有的信息
         * 
         * @param params
         * @return
         */
        protected StructureData loadData(Long... params) {
            // The last refresh time is read before anything else and is only published when the
            // caller does not ask to use the cache.
            final long lastRefresh = getLastRefreshTime(params[0]);

            if (!useCache) {
                // 发送更新时间
                StructureEvent evt = new StructureEvent();
                evt.type = StructureEvent.StructureEventType.UPDATE_TIME;
                evt.time = lastRefresh;
                publishProgress(evt);
            }

            // groupId and group are kept in fields because the callback created in handleResult
            // later passes both to the response parser.
            groupId = params[0];
            try {
                // 查询父亲分组
                GroupDao groupDao = new GroupDao();
                group = groupDao.queryByServerId(groupId);
                // The parent group is put into ContactCache only when it has a blob.
                if (group != null && group.blob != null) {
                    ContactCache.cacheGroup(group);
                }
            } catch (SQLException e) {
                // A database failure leaves group null and loading carries on with the child
                // groups and members.
                AppLogger.warn("StructureService", Log.getStackTraceString(e));
            }
            // 查询子分组
            List<GroupChoice> omGroups = queryGroups(params[0]);
            // 查询组织通讯录人员
            List<ContactChoice> omMembers = queryContacts(params[0]);

            StructureData d = new StructureData();
            // 是否是从缓存取数据
            d.fromCache = true;
            d.groups = omGroups;
            d.members = omMembers;
            // 父亲分组
            d.parentGroup = group;

            // 先查员工总数
            if (params[0] == 1) {
                ContactNet.fetchPersonNumber(new Callback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> void deliver(CallbackInfo<T> c) {
                        if (!c.error) {
                            long total = (Long) c.data;

                            MoaApplication.getInstance2().getKvStore()
                                    .putLong("setting_number_of_the_staff" + ApplicationUtils.getDid(), total);
                            callback.onPersonNumberCallback(total);
                        }
                    }
                });
            }

            // loadOrRefresh may also mark the refresh in DataRefreshService as a side effect, so
            // it runs once per load.
            boolean remoteNeeded = loadOrRefresh(params[0], useCache, forceNetwork, lastRefresh);
            StructureData.StructureInfo info = new StructureData.StructureInfo();
            info.changed = remoteNeeded;
            info.updateTime = params[0];
            d.info = info;
            ContactAvatarService.refreshAvatars();
            return d;
        }

        /**
         * 更新事件
         */
        protected void updateProgress(StructureEvent... values) {
            // Only the first event is read; an event with a null type is ignored, and ENTITY_DATA
            // forwards its data while UPDATE_TIME forwards its time.
            StructureEvent evt = values[0];
            if (evt.type != null) {
                switch (evt.type) {
                    case ENTITY_DATA:
                        callback.onPullDataCallback(evt.data);
                        break;
                    case UPDATE_TIME:
                        callback.onUpdateTimeCallback(evt.time);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 提交结果，根据网络状态决定是否要请求网络
         * 
         * @param data
         */
        protected void deliverResult(StructureData data) {

            // Local data is always delivered first, whether or not a network sync follows.
            callback.onPullDataCallback(data);

            // Offline, a second delivery of null follows, the same value handleResult delivers
            // when the network request fails.
            if (!NetChangeReciver.isNetworkAvailable()) {
                // 无网络时不再请求
                callback.onPullDataCallback(null);
                return;
            }
            handleResult(data);
        }

        /**
         * 根据本地数据是否需要同步来处理结果
         * 
         * @param data
         */
        public void handleResult(StructureData data) {
            // Without info there is no sync decision, so nothing more is delivered after the local
            // data.
            if (data == null || data.info == null) {
                return;
            }
            boolean remoteNeeded = data.info.changed;
            final long updateTime = data.info.updateTime;
            List<GroupChoice> omGroups = data.groups;
            if (omGroups == null) {
                omGroups = new ArrayList<GroupChoice>();
            }
            List<ContactChoice> omMembers = data.members;
            if (omMembers == null) {
                omMembers = new ArrayList<ContactChoice>();
            }

            // When no sync is needed the callback gets empty group and member lists with fromCache
            // false, not the local data again.
            if (!remoteNeeded) {// 本地数据已最新
                StructureData data1 = new StructureData();
                List<ContactChoice> contactChoices = new ArrayList<ContactChoice>();
                List<GroupChoice> groupChoices = new ArrayList<GroupChoice>();
                data1.members = contactChoices;
                data1.groups = groupChoices;
                // 表示本地的数据是最新的
                data1.fromCache = false;
                ContactAvatarService.refreshAvatars();
                callback.onPullDataCallback(data1);
                return;
            } else {

                StructureRequest request = new StructureRequest();
                request.updateTime = updateTime;
                request.scope = StructureRequest.RequestScope.ALL;
                // The list variable is reused for contacts; a fresh list is made each time, so
                // group and contact versions stay separate. For example two child groups at
                // versions 3 and 5 give two groupVersions entries.
                List<IdVersion> v = null;
                if (CollectionUtils.isNotEmpty(omGroups)) {
                    v = new ArrayList<IdVersion>();
                    for (GroupChoice mg : omGroups) {
                        Group g = mg.group;
                        IdVersion iv = new IdVersion();
                        iv.serverId = g.getServerId();
                        iv.version = g.getVersion();
                        v.add(iv);
                    }
                    request.groupVersions = v;
                }
                // With no local members, contactVersions is left unset instead of sent empty; the
                // same holds for groups.
                if (CollectionUtils.isNotEmpty(omMembers)) {
                    v = new ArrayList<IdVersion>();
                    for (ContactChoice mc : omMembers) {
                        Contact c = mc.contact;
                        IdVersion iv = new IdVersion();
                        iv.serverId = c.getServerId();
                        iv.version = c.getVersion();
                        v.add(iv);
                    }
                    request.contactVersions = v;
                }

                requestStructure(request, new Callback() {

                    @SuppressWarnings({
                            "unchecked",
                            "rawtypes"
                    })
                    @Override
                    public <T> void deliver(CallbackInfo<T> c) {
                        // On error the stored refresh time is reset through DataRefreshService and
                        // null is delivered.
                        if (c.error) {
                            // 出错时重置存储的刷新时间
                            DataRefreshService dataRefreshService = new DataRefreshService();
                            dataRefreshService.resetDefaultRefresh(updateTime);
                            AppLogger.warn("StructureService", "组织结构数据加载失败. 网络错误,错误码：" + c.errorCode);
                            callback.onPullDataCallback(null);
                        } else {
                            RosterContactsResponse response = (RosterContactsResponse) c.data;
                            StructureResponseParser parser = new StructureResponseParser();
                            // 解析数据
                            StructureData data = parser.parse(group, groupId, response);
                            ContactAvatarService.refreshAvatars();
                            callback.onPullDataCallback(data);
                        }
                    }
                });
            }
        }

    }

    private static final long getLastRefreshTime(long groupId) {
        DataRefreshService refreshService = new DataRefreshService();
        return refreshService.getDefaultUpdatedTime(groupId);
    }

    /**
     * 查询结构分组
     * 
     * @param groupId
     * @return
     */
    private static final List<GroupChoice> queryGroups(long groupId) {
        // Never returns null: a database error is printed and yields an empty list, and each child
        // group is wrapped with OpType.NOCHANGE.
        GroupDao groupDao = new GroupDao();
        List<GroupChoice> omGroups = new ArrayList<GroupChoice>();
        try {
            // 查询组织通讯录的所有分组
            List<Group> groups = groupDao.queryByDepartment(groupId);
            if (CollectionUtils.isNotEmpty(groups)) {
                for (Group g : groups) {
                    // 包装分组信息
                    GroupChoice mg = new GroupChoice(g, OpType.NOCHANGE);
                    omGroups.add(mg);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return omGroups;
    }

    /**
     * 查询所有联系人
     * 
     * @param groupId
     * @return
     */
    private static final List<ContactChoice> queryContacts(long groupId) {
        // Same contract as queryGroups: members of the group are wrapped as NOCHANGE, and a
        // database error gives an empty list.
        List<ContactChoice> omContacts = new ArrayList<ContactChoice>();
        try {
            List<Contact> list = ContactDaoImpl.INSTANCE.listByDepartment(groupId);

            if (CollectionUtils.isNotEmpty(list)) {
                for (Contact c : list) {
                    // 包装联系人信息
                    ContactChoice mc = new ContactChoice(c, OpType.NOCHANGE);
                    omContacts.add(mc);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return omContacts;
    }

    /**
     * 判断是否需要从网络刷新结构数据
     * 
     * @return 需要刷新时返回 true
     */
    private static boolean loadOrRefresh(long groupId, boolean useCache, boolean forceNetwork,
            long lastRefreshTime) {

        boolean result;
        // 异步线程中执行
        DataRefreshService refreshService = new DataRefreshService();
        // Without cache or force, DataRefreshService decides from the stored times. With either
        // flag set the answer depends only on the network: online marks the refresh and returns
        // true, offline returns false, so useCache true offline gives false.
        if (!useCache && !forceNetwork) {
            // 不用缓存且不是强制从网络请求，那么尝试看是否需要更新
            result = refreshService.shouldRefreshDefault(groupId);
        } else {
            if (NetChangeReciver.isNetworkAvailable()) {
                refreshService.markDefaultRefresh(groupId);
                // 标记需要进行网络刷新
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static void requestStructure(StructureRequest request, Callback callback) {
        // Null arguments silently send nothing, so the callback never fires.
        if (request == null || callback == null) {
            return;
        }
        // The parser carries the callback and the request's updateTime, and GroupConverter.fetch
        // reports the server response to it.
        StructureResponseParser p = new StructureResponseParser();
        p.callback = callback;
        p.updateTime = request.updateTime;
        GroupConverter.fetch(request, p);
    }

    /**
     * 构建联系人列表，保存到数据库
     * 
     * @param changes
     * @param group
     * @return
     */
    public static List<ContactChoice> buildContactList(List<RosterContactsResponse.RosterContactItem> changes,
            Group group) {

        List<ContactChoice> contactChoices = new ArrayList<ContactChoice>();

        Set<Long> delServerIds = new HashSet<Long>();
        // Items whose opType is null or NOCHANGE are skipped with a warning and produce no
        // ContactChoice.
        for (RosterContactsResponse.RosterContactItem item : changes) {
            OpType opType = item.opType;
            if (opType == null || opType == OpType.NOCHANGE) {
                AppLogger.warn("StructureService", "queryContactAndGroup: opType is null !");
                continue;
            }

            Contact contact = item.contact;
            long serverId = item.serverId;
            if (contact != null) {
                ContactDaoImpl contactDao = new ContactDaoImpl();
                ContactGroupDao contactGroupDao = new ContactGroupDao();
                Contact ca = contact;
                OpType op = OpType.NOCHANGE;
                switch (opType) {
                    case ADD:
                        // ADD saves in a background task and records ADD straight away without
                        // waiting for the save or knowing whether it failed.
                        new com.garsadex.pocket.utils.BackgroundTask() {

                            @Override
                            public void run() {
                                try {
                                    contactDao.save(ca);
                                } catch (SQLException e) {
                                    AppLogger.error("exception", e);
                                }
                            }
                        }.execute();
                        op = OpType.ADD;
                        break;
                    case DELETE:
                        try {
                            ContactGroup cg = new ContactGroup();
                            // 查看本地的该联系人的 serverId ，若大于 0 则用本地的,否则用远程的
                            if (ca.serverId > 0) {
                                cg.contactServerId = ca.serverId;
                            } else {
                                cg.contactServerId = serverId;
                            }
                            delServerIds.add(cg.contactServerId);
                            cg.group = group;
                            cg.relatedSId = group.serverId;
                            cg.manager = YesNo.NO;
                            contactGroupDao.save(cg);
                        } catch (SQLException e) {
                            AppLogger.error("exception", e);
                            continue;
                        }
                        op = OpType.DELETE;
                        break;
                    case UPDATE:
                        try {
                            // UPDATE saves right away, and a failing save drops the item from the
                            // result instead of recording it.
                            contactDao.save(ca);
                        } catch (Exception e) {
                            AppLogger.error("exception", e);
                            continue;
                        }
                        op = OpType.UPDATE;
                        break;
                    case NOCHANGE:
                        op = OpType.NOCHANGE;
                        break;
                    default:
                        break;
                }
                ContactChoice mc = new ContactChoice(contact, op);
                contactChoices.add(mc);

            } else if (serverId > 0) {

                // Without a contact object only DELETE with a positive server id is handled; every
                // other op, and any item with no contact and no positive id, is dropped.
                ContactGroupDao contactGroupDao = new ContactGroupDao();
                Contact ca = new Contact();
                OpType op = OpType.NOCHANGE;
                switch (opType) {
                    case DELETE:
                        try {
                            ca.setServerId(serverId);
                            ContactGroup cg = new ContactGroup();
                            cg.contactServerId = serverId;
                            cg.group = group;
                            cg.relatedSId = group.serverId;
                            cg.manager = YesNo.NO;
                            contactGroupDao.save(cg);
                            delServerIds.add(serverId);
                        } catch (Exception e) {
                            AppLogger.error("exception", e);
                            continue;
                        }
                        op = OpType.DELETE;
                        break;
                    default:
                        continue;
                }
                ContactChoice mc = new ContactChoice(ca, op);
                contactChoices.add(mc);
            }
        }
        // 最后批量删除联系人
        if (!delServerIds.isEmpty()) {
            // Deletes run once after the loop for all collected ids; the set merges duplicates, so
            // two delete items for id 42 remove it once.
            ContactService.deleteByServerIds(delServerIds);
        }
        return contactChoices;
    }
}
