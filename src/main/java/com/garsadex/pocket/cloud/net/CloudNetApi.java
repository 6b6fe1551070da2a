/*
 * Builds protobuf requests for the cloud disk service, sends them with NetTask and turns the
 * responses into Cloud objects through CloudDiskConverter. search, create, modify, delete and
 * getDetail each add a ResultProcessor that maps the response and hands success data or an error
 * code to the caller's Callback. getGroupsDetail and getList instead pass a collector Callback
 * that copies the response into a result object, which they return after execute. create, modify
 * and delete share firstFailure, which turns the first non-zero failure code in a response into an
 * error.
 */
package com.garsadex.pocket.cloud.net;

import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskCreateReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskCreateRsp;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskDelReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskDelRsp;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskModifyReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskModifyRsp;
import com.garsadex.pocket.protobuf.PB_CDFail;
import com.garsadex.pocket.protobuf.PB_CDGetDetailReq;
import com.garsadex.pocket.protobuf.PB_CDGetDetailRsp;
import com.garsadex.pocket.protobuf.PB_CDGetGroupsDetailReq;
import com.garsadex.pocket.protobuf.PB_CDGetGroupsDetailRsp;
import com.garsadex.pocket.protobuf.PB_CDGetListOrderByReq;
import com.garsadex.pocket.protobuf.PB_CDGetListOrderByRsp;
import com.garsadex.pocket.protobuf.PB_CDGetListReq;
import com.garsadex.pocket.protobuf.PB_CDGetListRsp;
import com.garsadex.pocket.protobuf.PB_CDSearchReq;
import com.garsadex.pocket.protobuf.PB_CDSearchRsp;
import com.garsadex.pocket.protobuf.PB_CloudDisk;
import com.garsadex.pocket.search.result.SearchResult2;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘的网络接口(服务 9)：增删改、列表、详情和搜索。返回 CallbackInfo 的方法是同步的，应在后台线程调用。
 */
public class CloudNetApi {

    /**
     * Service number given as the first argument of every setCommand call in this class.
     */
    private static final short SERVER = 9;
    /** 协议号：ProtocolCodes 中没有的云盘命令 */
    private static final int CD_CREATE = 0x09000010; // 9/16
    private static final int CD_MODIFY = 0x09000011; // 9/17
    private static final int CD_DEL = 0x09000012; // 9/18
    private static final int CD_GET_LIST = 0x09000013; // 9/19
    private static final int CD_GET_LIST_ORDER_BY = 0x09000014; // 9/20
    private static final int CD_GET_DETAIL = 0x09000015; // 9/21
    private static final int CD_GET_GROUPS_DETAIL = 0x09000016; // 9/22
    private static final int CD_SEARCH = 0x09000017; // 9/23

    /** 列表一页的结果 */
    public static class ListPage {
        /**
         * Copied from the CallbackInfo of the request; also set when the response is of neither
         * list type.
         */
        public boolean error;
        public int errorCode;
        /** 新增或有变化的 */
        public List<Cloud> clouds = new ArrayList<Cloud>();
        /** 已删除或移出本文件夹的 serverId */
        public List<Long> removedIds = new ArrayList<Long>();
    }

    /**
     * 在 dirServerId 下搜索文件；cursor 为上一页最后一项的时间(0 为第一页)。回调 data 为 SearchResult2&lt;Cloud&gt;
     */
    public static void search(String keyword, int limit, long cursor, long dirServerId, long lastParentId, Callback callback) {
        PB_CDSearchReq req = new PB_CDSearchReq();
        req.keyword = keyword;
        req.count = limit;
        // A cursor of 0 leaves prev_time unset, and lastParentId is likewise sent only when
        // positive.
        if (cursor > 0) {
            req.prev_time = cursor;
        }
        req.parent_id = dirServerId;
        if (lastParentId > 0) {
            req.last_parent_id = lastParentId;
        }
        new NetTask<PB_CDSearchReq, PB_CDSearchRsp>("cloudSearch")
                .setRequest(req)
                .setCommand(SERVER, CD_SEARCH, PB_CDSearchRsp.class)
                .addResultProcessor(new ResultProcessor<PB_CDSearchRsp>() {
                    @Override
                    public Object process(PB_CDSearchRsp rsp, Object last, Callback uiCallback) {
                        List<Cloud> items = CloudDiskConverter.fromPbList(rsp.cds);
                        // A response without the end flag counts as the last page: hasMore is true
                        // only when end is present and false.
                        boolean hasMore = rsp.end != null && !rsp.end;
                        CallbackUtils.successCallback(uiCallback, new SearchResult2<Cloud>(items, hasMore));
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 新建文件夹、文件组或文件，回调 data 为服务器返回的 Cloud */
    public static void create(Cloud cloud, Callback callback) {
        PB_CDCloudDiskCreateReq req = new PB_CDCloudDiskCreateReq();
        // The request carries a one-item list, and deliverFirst reports only the first item that
        // comes back.
        req.cds = single(CloudDiskConverter.toPbDisk(cloud));
        new NetTask<PB_CDCloudDiskCreateReq, PB_CDCloudDiskCreateRsp>("cloudCreate")
                .setRequest(req)
                .setCommand(SERVER, CD_CREATE, PB_CDCloudDiskCreateRsp.class)
                .addResultProcessor(new ResultProcessor<PB_CDCloudDiskCreateRsp>() {
                    @Override
                    public Object process(PB_CDCloudDiskCreateRsp rsp, Object last, Callback uiCallback) {
                        deliverFirst(rsp.cds, rsp.fails, uiCallback);
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 修改(重命名、移动、权限、分享)，cloud 带 serverId 与版本；回调 data 为修改后的 Cloud */
    public static void modify(Cloud cloud, Callback callback) {
        PB_CDCloudDiskModifyReq req = new PB_CDCloudDiskModifyReq();
        req.cds = single(CloudDiskConverter.toPbDisk(cloud));
        new NetTask<PB_CDCloudDiskModifyReq, PB_CDCloudDiskModifyRsp>("cloudModify")
                .setRequest(req)
                .setCommand(SERVER, CD_MODIFY, PB_CDCloudDiskModifyRsp.class)
                .addResultProcessor(new ResultProcessor<PB_CDCloudDiskModifyRsp>() {
                    @Override
                    public Object process(PB_CDCloudDiskModifyRsp rsp, Object last, Callback uiCallback) {
                        deliverFirst(rsp.cds, rsp.fails, uiCallback);
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 删除，回调 data 为 serverId */
    public static void delete(final long serverId, Callback callback) {
        PB_CDCloudDiskDelReq req = new PB_CDCloudDiskDelReq();
        // Only the id is set on the disk sent for deletion; its other fields stay unset.
        PB_CloudDisk disk = new PB_CloudDisk();
        disk.id = serverId;
        req.cds = single(disk);
        new NetTask<PB_CDCloudDiskDelReq, PB_CDCloudDiskDelRsp>("cloudDelete")
                .setRequest(req)
                .setCommand(SERVER, CD_DEL, PB_CDCloudDiskDelRsp.class)
                .addResultProcessor(new ResultProcessor<PB_CDCloudDiskDelRsp>() {
                    @Override
                    public Object process(PB_CDCloudDiskDelRsp rsp, Object last, Callback uiCallback) {
                        // Any failure code in the response turns the whole delete into an error
                        // callback carrying that code.
                        int failure = firstFailure(rsp.fails);
                        if (failure != 0) {
                            CallbackUtils.errorCallback(uiCallback, failure);
                        } else {
                            // Success data is the serverId passed in, not a value read from the
                            // response, so callers can tell which delete finished.
                            CallbackUtils.successCallback(uiCallback, serverId);
                        }
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 一项的详情，回调 data 为 Cloud(不存在时为 null) */
    public static void getDetail(long serverId, Callback callback) {
        PB_CDGetDetailReq req = new PB_CDGetDetailReq();
        req.id = serverId;
        new NetTask<PB_CDGetDetailReq, PB_CDGetDetailRsp>("cloudDetail")
                .setRequest(req)
                .setCommand(SERVER, CD_GET_DETAIL, PB_CDGetDetailRsp.class)
                .addResultProcessor(new ResultProcessor<PB_CDGetDetailRsp>() {
                    @Override
                    public Object process(PB_CDGetDetailRsp rsp, Object last, Callback uiCallback) {
                        CallbackUtils.successCallback(uiCallback, CloudDiskConverter.fromPbDisk(rsp.cd));
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 多个文件组的详情，结果在 dataList；同步执行 */
    public static CallbackInfo<Cloud> getGroupsDetail(List<Long> ids) {
        final CallbackInfo<Cloud> result = new CallbackInfo<Cloud>();
        PB_CDGetGroupsDetailReq req = new PB_CDGetGroupsDetailReq();
        // A null ids list is sent as an empty list; a given list is copied into a new ArrayList
        // before it is put on the request.
        req.ids = ids != null ? new ArrayList<Long>(ids) : new ArrayList<Long>();
        new NetTask<PB_CDGetGroupsDetailReq, PB_CDGetGroupsDetailRsp>("cloudGroupsDetail")
                .setRequest(req)
                .setCommand(SERVER, CD_GET_GROUPS_DETAIL, PB_CDGetGroupsDetailRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The collector copies the error state and converts whatever disk list
                        // came back; a null response is passed on to fromPbList as null.
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        PB_CDGetGroupsDetailRsp rsp = (PB_CDGetGroupsDetailRsp) info.data;
                        result.dataList = CloudDiskConverter.fromPbList(rsp == null ? null : rsp.cds);
                    }
                });
        // The collector fills this object during execute, so it holds the response only once
        // execute has delivered to it.
        return result;
    }

    /**
     * parentId 下的一页(last 之后)，locals 为本地已有的项(带版本，服务器只回变化)。orderBy 为 null 时按默认顺序，
     * 否则按该排序方式。同步执行。
     */
    public static ListPage getList(long parentId, Cloud.CloudType type, Cloud last, int count, List<Cloud> locals,
                                   Integer orderBy) {
        final ListPage page = new ListPage();
        List<PB_CloudDisk> pbLocals = new ArrayList<PB_CloudDisk>();
        if (locals != null) {
            for (Cloud c : locals) {
                // Each local is reduced to its id and version; entries that are null or lack a
                // positive serverId are skipped.
                if (c != null && c.serverId > 0) {
                    PB_CloudDisk d = new PB_CloudDisk();
                    d.id = c.serverId;
                    d.version = (long) c.version;
                    pbLocals.add(d);
                }
            }
        }
        // The previous page's last item is converted whole to anchor the page; null leaves last_cd
        // unset.
        PB_CloudDisk lastCd = last == null ? null : CloudDiskConverter.toPbDisk(last);
        // The type is sent as the enum's ordinal, so reordering the Cloud.CloudType constants
        // changes what the server receives; null leaves cloud_disk_type unset.
        Integer cloudType = type == null ? null : type.ordinal();
        Callback collector = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                page.error = info.error;
                page.errorCode = info.errorCode;
                List<PB_CloudDisk> cds = null;
                List<Long> dels = null;
                List<PB_CloudDisk> removed = null;
                // Both list responses carry the same three fields, so either one is unpacked into
                // shared locals before processing.
                if (info.data instanceof PB_CDGetListRsp) {
                    PB_CDGetListRsp rsp = (PB_CDGetListRsp) info.data;
                    cds = rsp.cds;
                    dels = rsp.dels;
                    removed = rsp.remove_cds;
                } else if (info.data instanceof PB_CDGetListOrderByRsp) {
                    PB_CDGetListOrderByRsp rsp = (PB_CDGetListOrderByRsp) info.data;
                    cds = rsp.cds;
                    dels = rsp.dels;
                    removed = rsp.remove_cds;
                } else {
                    // Data of any other type, including null, marks the page as failed even when
                    // info.error is false.
                    page.error = true;
                    return;
                }
                if (info.error) {
                    // On error the page keeps its empty clouds and removedIds lists.
                    return;
                }
                page.clouds = CloudDiskConverter.fromPbList(cds);
                if (dels != null) {
                    // removedIds merges the ids in dels with the ids of remove_cds entries,
                    // skipping null entries and entries without an id; an id present in both
                    // appears twice.
                    page.removedIds.addAll(dels);
                }
                if (removed != null) {
                    for (PB_CloudDisk d : removed) {
                        if (d != null && d.id != null) {
                            page.removedIds.add(d.id);
                        }
                    }
                }
            }
        };
        // A null orderBy uses the plain list command; any other value selects the ordered command
        // and is sent as order_by_type, with every other field filled the same way.
        if (orderBy == null) {
            PB_CDGetListReq req = new PB_CDGetListReq();
            req.id = parentId;
            req.cloud_disk_type = cloudType;
            req.last_cd = lastCd;
            req.count = (long) count;
            req.locals = pbLocals;
            new NetTask<PB_CDGetListReq, PB_CDGetListRsp>("cloudList")
                    .setRequest(req)
                    .setCommand(SERVER, CD_GET_LIST, PB_CDGetListRsp.class)
                    .execute(collector);
        } else {
            PB_CDGetListOrderByReq req = new PB_CDGetListOrderByReq();
            req.id = parentId;
            req.cloud_disk_type = cloudType;
            req.last_cd = lastCd;
            req.count = (long) count;
            req.locals = pbLocals;
            req.order_by_type = orderBy;
            new NetTask<PB_CDGetListOrderByReq, PB_CDGetListOrderByRsp>("cloudListOrderBy")
                    .setRequest(req)
                    .setCommand(SERVER, CD_GET_LIST_ORDER_BY, PB_CDGetListOrderByRsp.class)
                    .execute(collector);
        }
        // Returned after execute; its contents are whatever the collector wrote during that call.
        return page;
    }

    private static List<PB_CloudDisk> single(PB_CloudDisk disk) {
        // Returns a new mutable list holding just the given disk.
        List<PB_CloudDisk> list = new ArrayList<PB_CloudDisk>();
        list.add(disk);
        return list;
    }

    private static int firstFailure(List<PB_CDFail> fails) {
        if (fails != null) {
            for (PB_CDFail f : fails) {
                // Null entries and null or zero results are skipped, and the first non-zero code
                // wins: for results 0 then 5 the method returns 5, and 0 means no failure.
                if (f != null && f.result != null && f.result != 0) {
                    return f.result;
                }
            }
        }
        return 0;
    }

    private static void deliverFirst(List<PB_CloudDisk> cds, List<PB_CDFail> fails, Callback uiCallback) {
        int failure = firstFailure(fails);
        if (failure != 0) {
            // A failure takes precedence even if the response also holds disks; the callback gets
            // the code and no data.
            CallbackUtils.errorCallback(uiCallback, failure);
            return;
        }
        List<Cloud> clouds = CloudDiskConverter.fromPbList(cds);
        // An empty success response gives null data rather than an error.
        CallbackUtils.successCallback(uiCallback, clouds.isEmpty() ? null : clouds.get(0));
    }
}
