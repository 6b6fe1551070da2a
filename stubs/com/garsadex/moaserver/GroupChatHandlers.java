// Stand-in for the company server's roster service (server type 3; not part of the app) as far as
// chat groups need it: creating groups with their first members (RST_CREATE_GROUPS), reading
// groups with their member ids (RST_GET_GROUPS), renaming them or handing them to another owner
// (RST_MODIFY_GROUPS) and members joining or leaving (RST_GM_PERSON_CHANGE). Everything reads and
// changes Store's groups; a chat group is seen only by its members.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_GroupCreate;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupResult;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeReq;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeResult;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeRsp;
import com.garsadex.pocket.protobuf.PB_RstGMPersonChangeType;
import com.garsadex.pocket.protobuf.PB_RstGetGroupResult;
import com.garsadex.pocket.protobuf.PB_RstGetGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstGetGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupResult;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupsRsp;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Chat groups: create, read, modify, members join and leave. */
public final class GroupChatHandlers {

    private final Store store;
    private final Wire wire = new Wire();

    private GroupChatHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final GroupChatHandlers h = new GroupChatHandlers(server.store);
        server.on(ProtocolCodes.RST_CREATE_GROUPS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_RstCreateGroupsReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_GROUPS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.get(s, h.wire.parseFrom(body, PB_RstGetGroupsReq.class));
            }
        });
        server.on(ProtocolCodes.RST_MODIFY_GROUPS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.modify(s, h.wire.parseFrom(body, PB_RstModifyGroupsReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GM_PERSON_CHANGE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.members(s, h.wire.parseFrom(body, PB_RstGMPersonChangeReq.class));
            }
        });
    }

    /** The chat groups pid belongs to, for tests and the server's console. */
    public static List<Long> chatGroupsOf(MoaServer server, long pid) {
        List<Long> gids = new ArrayList<Long>();
        synchronized (server.store) {
            for (Store.Group g : server.store.groupsOf(pid)) {
                if (PB_GroupType.GT_CHAT.name().equals(g.type)) {
                    gids.add(g.gid);
                }
            }
        }
        return gids;
    }

    /** The member ids of a group (empty when it does not exist). */
    public static List<Long> members(MoaServer server, long gid) {
        synchronized (server.store) {
            Store.Group g = server.store.groups.get(gid);
            return g == null ? new ArrayList<Long>() : new ArrayList<Long>(g.pids);
        }
    }

    /** The name and owner of a group (null when it does not exist). */
    public static String name(MoaServer server, long gid) {
        synchronized (server.store) {
            Store.Group g = server.store.groups.get(gid);
            return g == null ? null : g.name;
        }
    }

    public static long owner(MoaServer server, long gid) {
        synchronized (server.store) {
            Store.Group g = server.store.groups.get(gid);
            return g == null ? 0 : g.owner;
        }
    }

    /**
     * Stores a text from fromPid to the group as POST_GROUP_MSG does and pushes it to the other
     * members' sessions, for tests and the server's console; the message id (0 when the sender is
     * not a member).
     */
    public static long postText(MoaServer server, long fromPid, long gid, String text) {
        Store.Person from = server.store.persons.get(fromPid);
        Store.Group g = server.store.groups.get(gid);
        if (from == null || g == null || !g.pids.contains(fromPid)) {
            return 0;
        }
        PB_ImGroupMessage msg = new PB_ImGroupMessage();
        msg.atts = ChatHandlers.textAttachments(text);
        msg.to_gid = gid;
        msg.client_msg_id = server.store.newId(); // the id the other client gave its message
        Handlers.deliverGroupMessage(server, from, g, msg);
        return msg.msg_id;
    }

    /** The texts of the stored messages to a group, oldest first, as "sender pid: text". */
    public static List<String> groupTexts(MoaServer server, long gid) throws IOException {
        List<String> texts = new ArrayList<String>();
        Wire wire = new Wire();
        for (Store.ChatMessage m : server.store.groupMessages(gid, 0, false, 0)) {
            PB_ImGroupMessage msg = wire.parseFrom(m.body, PB_ImGroupMessage.class);
            PB_ImUserMessage asUser = new PB_ImUserMessage();
            asUser.atts = msg.atts;
            asUser.contents = msg.contents;
            texts.add(m.fromPid + ": " + ChatHandlers.text(asUser));
        }
        return texts;
    }

    private static boolean isChat(Store.Group g) {
        return PB_GroupType.GT_CHAT.name().equals(g.type);
    }

    /** A chat group is seen only by its members; other groups by everyone. */
    private static boolean sees(Store.Group g, long pid) {
        return !isChat(g) || g.pids.contains(pid);
    }

    private PB_Group toPb(Store.Group g) {
        PB_Group pb = new PB_Group();
        pb.gid = g.gid;
        pb.gtype = PB_GroupType.valueOf(g.type);
        pb.name = g.name;
        pb.owner_pid = g.owner;
        pb.department_gid = g.parent;
        pb.person_cnt = (long) g.pids.size();
        List<Long> children = new ArrayList<Long>();
        for (Store.Group c : store.groups.values()) {
            if (c.parent == g.gid) {
                children.add(c.gid);
            }
        }
        pb.group_cnt = (long) children.size();
        pb.gids = children;
        pb.pids = new ArrayList<Long>(g.pids);
        pb.udversion = g.version;
        pb.related_info = g.relatedInfo;
        return pb;
    }

    /**
     * Each new group gets an id; its creator owns it and is its first member, then the listed
     * persons. A chat group needs at least one other existing person; unknown persons refuse it.
     */
    private PB_RstCreateGroupsRsp create(Session s, PB_RstCreateGroupsReq req) {
        List<PB_RstCreateGroupResult> results = new ArrayList<PB_RstCreateGroupResult>();
        synchronized (store) {
            if (req.groups != null) {
                for (PB_GroupCreate c : req.groups) {
                    PB_RstCreateGroupResult r = new PB_RstCreateGroupResult();
                    r.gid = 0L;
                    PB_GroupType type = c.group == null || c.group.gtype == null ? PB_GroupType.GT_CUSTOM : c.group.gtype;
                    Set<Long> pids = new LinkedHashSet<Long>();
                    pids.add(s.pid);
                    boolean unknown = false;
                    if (c.pids != null) {
                        for (Long pid : c.pids) {
                            if (pid == null || !store.persons.containsKey(pid)) {
                                unknown = true;
                            } else {
                                pids.add(pid);
                            }
                        }
                    }
                    if (unknown) {
                        r.result = ErrorCodes.NOT_EXIST;
                    } else if (type == PB_GroupType.GT_CHAT && pids.size() < 2) {
                        r.result = ErrorCodes.ARGUMENTS_ERROR;
                    } else {
                        Store.Group g = new Store.Group();
                        g.gid = store.newId();
                        g.type = type.name();
                        g.name = c.group == null || c.group.name == null ? "" : c.group.name;
                        g.parent = c.group == null || c.group.department_gid == null ? 0 : c.group.department_gid;
                        g.owner = s.pid;
                        g.version = 1;
                        g.pids.addAll(pids);
                        store.groups.put(g.gid, g);
                        r.gid = g.gid;
                        r.result = 0;
                    }
                    results.add(r);
                }
            }
        }
        PB_RstCreateGroupsRsp rsp = new PB_RstCreateGroupsRsp();
        rsp.result = 0;
        rsp.results = results;
        return rsp;
    }

    /** The asked groups with their members; a missing one or a chat group of others is refused. */
    private PB_RstGetGroupsRsp get(Session s, PB_RstGetGroupsReq req) {
        List<PB_RstGetGroupResult> results = new ArrayList<PB_RstGetGroupResult>();
        synchronized (store) {
            if (req.groups != null) {
                for (PB_Group asked : req.groups) {
                    PB_RstGetGroupResult r = new PB_RstGetGroupResult();
                    r.gid = asked.gid;
                    Store.Group g = asked.gid == null ? null : store.groups.get(asked.gid);
                    if (g == null) {
                        r.result = ErrorCodes.NOT_EXIST;
                    } else if (!sees(g, s.pid)) {
                        r.result = ErrorCodes.ERR_NO_PERMISSION;
                    } else {
                        r.result = 0;
                        r.group = toPb(g);
                    }
                    results.add(r);
                }
            }
        }
        PB_RstGetGroupsRsp rsp = new PB_RstGetGroupsRsp();
        rsp.result = 0;
        rsp.results = results;
        return rsp;
    }

    /**
     * Renames a group (any member of a chat group; only the owner of another group) and hands it
     * to another member (owner only); each change raises the group's version.
     */
    private PB_RstModifyGroupsRsp modify(Session s, PB_RstModifyGroupsReq req) {
        List<PB_RstModifyGroupResult> results = new ArrayList<PB_RstModifyGroupResult>();
        synchronized (store) {
            if (req.groups != null) {
                for (PB_Group asked : req.groups) {
                    PB_RstModifyGroupResult r = new PB_RstModifyGroupResult();
                    Store.Group g = asked.gid == null ? null : store.groups.get(asked.gid);
                    boolean newOwner = g != null && asked.owner_pid != null && asked.owner_pid != 0 && asked.owner_pid != g.owner;
                    if (g == null) {
                        r.result = ErrorCodes.NOT_EXIST;
                    } else if (!g.pids.contains(s.pid) && g.owner != s.pid
                            || !isChat(g) && g.owner != s.pid
                            || newOwner && (g.owner != s.pid || !g.pids.contains(asked.owner_pid))) {
                        r.result = ErrorCodes.ERR_NO_PERMISSION;
                    } else {
                        if (asked.name != null) {
                            g.name = asked.name;
                        }
                        if (newOwner) {
                            g.owner = asked.owner_pid;
                        }
                        g.version++;
                        r.result = 0;
                        r.group = toPb(g);
                    }
                    r.udversion = g == null ? null : g.version;
                    results.add(r);
                }
            }
        }
        PB_RstModifyGroupsRsp rsp = new PB_RstModifyGroupsRsp();
        rsp.result = 0;
        rsp.results = results;
        return rsp;
    }

    /**
     * Members join (added by a member of the chat group) or leave (a person leaves by himself;
     * the owner may remove others). An owner who leaves hands the group to the next member; a
     * chat group left empty is gone.
     */
    private PB_RstGMPersonChangeRsp members(Session s, PB_RstGMPersonChangeReq req) {
        PB_RstGMPersonChangeRsp rsp = new PB_RstGMPersonChangeRsp();
        List<PB_RstGMPersonChangeResult> results = new ArrayList<PB_RstGMPersonChangeResult>();
        rsp.results = results;
        synchronized (store) {
            Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
            if (g == null) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
            boolean join = req.op != PB_RstGMPersonChangeType.RGMCT_EXIT;
            if (req.pids == null || req.pids.isEmpty()) {
                rsp.result = ErrorCodes.ARGUMENTS_ERROR;
                return rsp;
            }
            for (Long pid : req.pids) {
                boolean allowed = join ? (!isChat(g) || g.pids.contains(s.pid))
                        : (pid != null && (pid == s.pid || g.owner == s.pid));
                if (!allowed) {
                    rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                    return rsp;
                }
            }
            for (Long pid : req.pids) {
                PB_RstGMPersonChangeResult r = new PB_RstGMPersonChangeResult();
                r.pid = pid;
                if (join && !store.persons.containsKey(pid)) {
                    r.result = ErrorCodes.NOT_EXIST;
                } else if (join) {
                    if (!g.pids.contains(pid)) {
                        g.pids.add(pid);
                    }
                    r.result = 0;
                } else if (!g.pids.remove(pid)) {
                    r.result = ErrorCodes.NOT_EXIST;
                } else {
                    r.result = 0;
                }
                results.add(r);
            }
            if (g.pids.isEmpty() && isChat(g)) {
                store.groups.remove(g.gid);
            } else if (!g.pids.contains(g.owner) && !g.pids.isEmpty()) {
                g.owner = g.pids.get(0);
            }
            g.version++;
        }
        rsp.result = 0;
        return rsp;
    }
}
