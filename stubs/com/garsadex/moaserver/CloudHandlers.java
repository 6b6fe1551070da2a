// Stand-in for the company server (not part of the app): its cloud drive (server type 9, the
// codes the app's CloudNetApi sends). The company root (id 1) holds the company's folders and each
// person's own folder (made on first listing, seen by that person only); folders hold folders
// and files, a file pointing at bytes uploaded over FileHttp. Kept in the Store's records
// (collection "cloud"): the PB_CloudDisk as the server completed it. The search looks through the
// names the person may see under a folder.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskCreateReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskCreateRsp;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskDelReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskDelRsp;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskModifyReq;
import com.garsadex.pocket.protobuf.PB_CDCloudDiskModifyRsp;
import com.garsadex.pocket.protobuf.PB_CDFail;
import com.garsadex.pocket.protobuf.PB_CDGetDetailReq;
import com.garsadex.pocket.protobuf.PB_CDGetDetailRsp;
import com.garsadex.pocket.protobuf.PB_CDGetListOrderByReq;
import com.garsadex.pocket.protobuf.PB_CDGetListOrderByRsp;
import com.garsadex.pocket.protobuf.PB_CDGetListReq;
import com.garsadex.pocket.protobuf.PB_CDGetListRsp;
import com.garsadex.pocket.protobuf.PB_CDSearchReq;
import com.garsadex.pocket.protobuf.PB_CDSearchRsp;
import com.garsadex.pocket.protobuf.PB_CloudDisk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cloud drive handlers, and a reader of the stored entries. */
public final class CloudHandlers {

    static final String CLOUD = "cloud";
    /** The app's CloudNetApi codes (server type 9). */
    static final int CD_CREATE = 0x09000010;
    static final int CD_MODIFY = 0x09000011;
    static final int CD_DEL = 0x09000012;
    static final int CD_GET_LIST = 0x09000013;
    static final int CD_GET_LIST_ORDER_BY = 0x09000014;
    static final int CD_GET_DETAIL = 0x09000015;
    static final int CD_SEARCH = 0x09000017;
    static final long ROOT = 1L;
    /** Cloud.CloudType and Cloud.PermitType as the app sends them (ordinals). */
    static final int ALL = 0, DIR = 1, FILE = 2;
    static final int PERSON = 0, DOMAIN = 1;

    private final Store store;
    private final Wire wire = new Wire();

    private CloudHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final CloudHandlers h = new CloudHandlers(server.store);
        server.on(CD_GET_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_CDGetListReq.class)));
        server.on(CD_GET_LIST_ORDER_BY, (s, body) -> h.listOrdered(s, h.wire.parseFrom(body, PB_CDGetListOrderByReq.class)));
        server.on(CD_CREATE, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_CDCloudDiskCreateReq.class)));
        server.on(CD_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_CDCloudDiskModifyReq.class)));
        server.on(CD_DEL, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_CDCloudDiskDelReq.class)));
        server.on(CD_GET_DETAIL, (s, body) -> h.detail(s, h.wire.parseFrom(body, PB_CDGetDetailReq.class)));
        server.on(CD_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_CDSearchReq.class)));
    }

    /** The stored entries, oldest first (for tests and tools). */
    public static List<PB_CloudDisk> entries(Store store) throws IOException {
        CloudHandlers h = new CloudHandlers(store);
        List<PB_CloudDisk> list = new ArrayList<PB_CloudDisk>();
        for (JsonElement e : store.listRecords(CLOUD, null, null)) {
            list.add(h.decode(e.getAsJsonObject()));
        }
        return list;
    }

    // ---------------------------------------------------------------- lists

    private PB_CDGetListRsp list(Session s, PB_CDGetListReq req) throws IOException {
        PB_CDGetListRsp rsp = new PB_CDGetListRsp();
        rsp.cds = new ArrayList<PB_CloudDisk>();
        rsp.dels = new ArrayList<Long>();
        rsp.result = page(s.pid, req.id, req.cloud_disk_type, req.last_cd, req.count, req.locals, null, rsp.cds, rsp.dels);
        return rsp;
    }

    private PB_CDGetListOrderByRsp listOrdered(Session s, PB_CDGetListOrderByReq req) throws IOException {
        PB_CDGetListOrderByRsp rsp = new PB_CDGetListOrderByRsp();
        rsp.cds = new ArrayList<PB_CloudDisk>();
        rsp.dels = new ArrayList<Long>();
        rsp.result = page(s.pid, req.id, req.cloud_disk_type, req.last_cd, req.count, req.locals, req.order_by_type,
                rsp.cds, rsp.dels);
        return rsp;
    }

    /**
     * The children of the folder the person may see, folders first then by name (order 1: newest
     * first), after last (paging) and at most count; with locals only those new or changed, and
     * the locals gone from the folder in dels. Listing the root makes the person's own folder.
     */
    private synchronized int page(long pid, Long folderId, Integer type, PB_CloudDisk last, Long count,
                                  List<PB_CloudDisk> locals, Integer order, List<PB_CloudDisk> found,
                                  List<Long> dels) throws IOException {
        long folder = folderId == null || folderId <= 0 ? ROOT : folderId;
        if (folder == ROOT) {
            ownFolder(pid);
        } else {
            PB_CloudDisk dir = get(folder);
            if (dir == null || !visible(dir, pid)) {
                return dir == null ? ErrorCodes.CLOUD_NOT_EXIST : ErrorCodes.CLOUD_NO_PERMISSION;
            }
        }
        List<PB_CloudDisk> children = new ArrayList<PB_CloudDisk>();
        for (PB_CloudDisk d : entries(store)) {
            if (d.parent_id != null && d.parent_id == folder && visible(d, pid)
                    && (type == null || type == ALL || type.equals(d.cloud_disk_type))) {
                children.add(d);
            }
        }
        final boolean newest = order != null && order == 1;
        Collections.sort(children, new Comparator<PB_CloudDisk>() {
            public int compare(PB_CloudDisk a, PB_CloudDisk b) {
                int byType = Boolean.compare(!isDir(a), !isDir(b));
                if (byType != 0) {
                    return byType;
                }
                return newest ? Long.compare(b.modify_time, a.modify_time) : a.name.compareTo(b.name);
            }
        });
        int from = 0;
        if (last != null && last.id != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).id.equals(last.id)) {
                    from = i + 1;
                }
            }
        }
        int end = count == null || count <= 0 ? children.size() : (int) Math.min(children.size(), from + count);
        Map<Long, Long> known = new HashMap<Long, Long>();
        if (locals != null) {
            for (PB_CloudDisk l : locals) {
                if (l.id != null) {
                    known.put(l.id, l.version == null ? 0L : l.version);
                }
            }
        }
        for (PB_CloudDisk d : children.subList(from, end)) {
            if (!d.version.equals(known.get(d.id))) {
                found.add(d);
            }
        }
        for (Long id : known.keySet()) {
            boolean present = false;
            for (PB_CloudDisk d : children) {
                present |= d.id.equals(id);
            }
            if (!present) {
                dels.add(id);
            }
        }
        return 0;
    }

    /**
     * The folders and files the person may see under the folder (at any depth; the root: all) whose
     * name holds the keyword, newest change first, after the previous page's last entry, at most
     * count; end when no more follow. The search screen sends that entry's id in prev_time and its
     * change time in last_parent_id.
     */
    private synchronized PB_CDSearchRsp search(Session s, PB_CDSearchReq req) throws IOException {
        PB_CDSearchRsp rsp = new PB_CDSearchRsp();
        long folder = req.parent_id == null || req.parent_id <= 0 ? ROOT : req.parent_id;
        PB_CloudDisk dir = folder == ROOT ? null : get(folder);
        if (folder != ROOT && (dir == null || !visible(dir, s.pid))) {
            rsp.result = dir == null ? ErrorCodes.CLOUD_NOT_EXIST : ErrorCodes.CLOUD_NO_PERMISSION;
            return rsp;
        }
        String word = req.keyword == null ? "" : req.keyword.trim();
        List<PB_CloudDisk> found = new ArrayList<PB_CloudDisk>();
        for (PB_CloudDisk d : entries(store)) {
            boolean under = folder == ROOT;
            for (PB_CloudDisk up = d; !under && up != null && up.parent_id != null && up.parent_id != ROOT; up = get(up.parent_id)) {
                under = up.parent_id == folder;
            }
            if (!word.isEmpty() && d.name != null && d.name.contains(word) && under && visible(d, s.pid)) {
                found.add(d);
            }
        }
        Collections.sort(found, new Comparator<PB_CloudDisk>() {
            public int compare(PB_CloudDisk a, PB_CloudDisk b) {
                return Long.compare(b.modify_time, a.modify_time);
            }
        });
        int from = 0;
        for (int i = 0; req.prev_time != null && req.prev_time > 0 && i < found.size(); i++) {
            from = found.get(i).id.equals(req.prev_time) ? i + 1 : from;
        }
        int to = req.count == null || req.count <= 0 ? found.size() : Math.min(from + req.count, found.size());
        rsp.cds = new ArrayList<PB_CloudDisk>(found.subList(from, to));
        rsp.end = to == found.size();
        rsp.result = 0;
        return rsp;
    }

    private PB_CDGetDetailRsp detail(Session s, PB_CDGetDetailReq req) throws IOException {
        PB_CDGetDetailRsp rsp = new PB_CDGetDetailRsp();
        PB_CloudDisk d = req.id == null ? null : get(req.id);
        if (d == null) {
            rsp.result = ErrorCodes.CLOUD_NOT_EXIST;
        } else if (!visible(d, s.pid)) {
            rsp.result = ErrorCodes.CLOUD_NO_PERMISSION;
        } else {
            rsp.result = 0;
            rsp.cd = d;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- changes

    /**
     * A folder or a file in a folder the person may see (in the root only folders of the company,
     * made by an admin); the name must be new in the folder; a file must point at uploaded bytes.
     */
    private synchronized PB_CDCloudDiskCreateRsp create(Session s, PB_CDCloudDiskCreateReq req) throws IOException {
        PB_CDCloudDiskCreateRsp rsp = new PB_CDCloudDiskCreateRsp();
        rsp.result = 0;
        rsp.cds = new ArrayList<PB_CloudDisk>();
        rsp.fails = new ArrayList<PB_CDFail>();
        for (PB_CloudDisk d : req.cds == null ? Collections.<PB_CloudDisk>emptyList() : req.cds) {
            int failure = checkNew(s.pid, d);
            if (failure != 0) {
                rsp.fails.add(fail(failure, d.id));
                continue;
            }
            long parent = d.parent_id == null ? ROOT : d.parent_id;
            PB_CloudDisk stored = new PB_CloudDisk();
            stored.id = store.newId();
            stored.version = 1L;
            stored.cloud_disk_type = d.cloud_disk_type;
            stored.name = d.name.trim();
            stored.attr = isDir(d) ? null : d.attr;
            stored.parent_id = parent;
            stored.type = parent == ROOT ? Integer.valueOf(DOMAIN) : get(parent).type;
            stored.shared_permit = d.shared_permit;
            stored.create_pid = s.pid;
            Store.Person p = store.persons.get(s.pid);
            stored.create_name = p == null ? null : p.name;
            stored.create_time = System.currentTimeMillis();
            stored.modify_pid = s.pid;
            stored.modify_time = stored.create_time;
            save(stored);
            MoaServer.log("cloud " + (isDir(stored) ? "folder " : "file ") + stored.id + " \"" + stored.name
                    + "\" in " + parent + " by pid " + s.pid);
            rsp.cds.add(stored);
        }
        return rsp;
    }

    private int checkNew(long pid, PB_CloudDisk d) throws IOException {
        if (d.name == null || d.name.trim().isEmpty() || d.cloud_disk_type == null
                || (d.cloud_disk_type != DIR && d.cloud_disk_type != FILE)) {
            return ErrorCodes.INVALID_PARAM;
        }
        long parent = d.parent_id == null || d.parent_id <= 0 ? ROOT : d.parent_id;
        if (parent == ROOT) {
            Store.Person p = store.persons.get(pid);
            if (!isDir(d) || p == null || !p.admin) {
                return ErrorCodes.CLOUD_NO_PERMISSION;
            }
        } else {
            PB_CloudDisk dir = get(parent);
            if (dir == null || !isDir(dir)) {
                return ErrorCodes.CLOUD_TARGET_NOT_EXIST;
            }
            if (!visible(dir, pid)) {
                return ErrorCodes.CLOUD_NO_PERMISSION;
            }
        }
        if (!isDir(d)) {
            String hash = fileKey(d);
            Store.StoredFile f = hash == null ? null : store.files.get(hash);
            if (f == null || f.bytes == null) {
                return ErrorCodes.FILE_NOT_EXIST;
            }
        }
        for (PB_CloudDisk other : entries(store)) {
            if (other.parent_id == parent && other.name.equals(d.name.trim()) && visible(other, pid)) {
                return ErrorCodes.NAME_REPEATED;
            }
        }
        return 0;
    }

    /** Rename or move (name / parent_id given), by the entry's maker or an admin. */
    private synchronized PB_CDCloudDiskModifyRsp modify(Session s, PB_CDCloudDiskModifyReq req) throws IOException {
        PB_CDCloudDiskModifyRsp rsp = new PB_CDCloudDiskModifyRsp();
        rsp.result = 0;
        rsp.cds = new ArrayList<PB_CloudDisk>();
        rsp.fails = new ArrayList<PB_CDFail>();
        for (PB_CloudDisk d : req.cds == null ? Collections.<PB_CloudDisk>emptyList() : req.cds) {
            PB_CloudDisk old = d.id == null ? null : get(d.id);
            int failure = old == null ? ErrorCodes.CLOUD_NOT_EXIST : mayChange(s.pid, old) ? 0 : ErrorCodes.CLOUD_NO_PERMISSION;
            PB_CloudDisk changed = old;
            if (failure == 0) {
                changed = wire.parseFrom(old.toByteArray(), PB_CloudDisk.class);
                if (d.name != null) {
                    changed.name = d.name.trim();
                }
                if (d.parent_id != null) {
                    changed.parent_id = d.parent_id;
                }
                failure = changed.parent_id.equals(old.parent_id) && changed.name.equals(old.name) ? 0
                        : checkNew(s.pid, changed);
            }
            if (failure != 0) {
                rsp.fails.add(fail(failure, d.id));
                continue;
            }
            changed.version = old.version + 1;
            changed.modify_pid = s.pid;
            changed.modify_time = System.currentTimeMillis();
            save(changed);
            rsp.cds.add(changed);
        }
        return rsp;
    }

    /** By the entry's maker or an admin; a folder goes with all it holds. */
    private synchronized PB_CDCloudDiskDelRsp delete(Session s, PB_CDCloudDiskDelReq req) throws IOException {
        PB_CDCloudDiskDelRsp rsp = new PB_CDCloudDiskDelRsp();
        rsp.result = 0;
        rsp.fails = new ArrayList<PB_CDFail>();
        for (PB_CloudDisk d : req.cds == null ? Collections.<PB_CloudDisk>emptyList() : req.cds) {
            PB_CloudDisk old = d.id == null ? null : get(d.id);
            if (old == null) {
                rsp.fails.add(fail(ErrorCodes.CLOUD_NOT_EXIST, d.id));
            } else if (!mayChange(s.pid, old) || (old.parent_id == ROOT && old.type == PERSON)) {
                rsp.fails.add(fail(ErrorCodes.CLOUD_NO_PERMISSION, d.id));
            } else {
                remove(old.id);
                MoaServer.log("cloud entry " + old.id + " deleted by pid " + s.pid);
            }
        }
        return rsp;
    }

    private void remove(long id) throws IOException {
        for (PB_CloudDisk child : entries(store)) {
            if (child.parent_id == id) {
                remove(child.id);
            }
        }
        store.deleteRecord(CLOUD, id);
    }

    // ---------------------------------------------------------------- rules and records

    /** The person's own folder in the root, made when missing. */
    private void ownFolder(long pid) throws IOException {
        for (PB_CloudDisk d : entries(store)) {
            if (d.parent_id == ROOT && d.type == PERSON && d.create_pid == pid) {
                return;
            }
        }
        PB_CloudDisk own = new PB_CloudDisk();
        own.id = store.newId();
        own.version = 1L;
        own.type = PERSON;
        own.cloud_disk_type = DIR;
        own.name = "我的文件";
        own.parent_id = ROOT;
        own.create_pid = pid;
        own.create_time = System.currentTimeMillis();
        own.modify_pid = pid;
        own.modify_time = own.create_time;
        save(own);
    }

    /** Company entries are seen by all; a person's folder and what it holds by that person only. */
    private boolean visible(PB_CloudDisk d, long pid) throws IOException {
        PB_CloudDisk top = d;
        while (top.parent_id != null && top.parent_id != ROOT) {
            PB_CloudDisk up = get(top.parent_id);
            if (up == null) {
                return false;
            }
            top = up;
        }
        return top.type == null || top.type != PERSON || top.create_pid == pid;
    }

    private boolean mayChange(long pid, PB_CloudDisk d) throws IOException {
        Store.Person p = store.persons.get(pid);
        return visible(d, pid) && (d.create_pid == pid || (p != null && p.admin));
    }

    private static boolean isDir(PB_CloudDisk d) {
        return d.cloud_disk_type != null && d.cloud_disk_type == DIR;
    }

    /** The uploaded file's hash: the attachment value is the app's JSON with "fileKey". */
    private static String fileKey(PB_CloudDisk d) {
        if (d.attr == null || d.attr.value == null) {
            return null;
        }
        try {
            JsonObject o = new JsonParser().parse(new String(d.attr.value.toByteArray(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            return o.has("fileKey") ? o.get("fileKey").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static PB_CDFail fail(int result, Long id) {
        PB_CDFail f = new PB_CDFail();
        f.result = result;
        f.id = id;
        return f;
    }

    private PB_CloudDisk get(long id) throws IOException {
        JsonObject record = store.record(CLOUD, id);
        return record == null ? null : decode(record);
    }

    private void save(PB_CloudDisk d) {
        JsonObject record = new JsonObject();
        record.addProperty("id", d.id);
        record.addProperty("parent", d.parent_id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(d.toByteArray()));
        store.saveRecord(CLOUD, record, d.create_pid == null ? 0 : d.create_pid);
    }

    private PB_CloudDisk decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_CloudDisk.class);
    }
}
