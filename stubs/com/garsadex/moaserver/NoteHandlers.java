// Stand-in for the company server (not part of the app): the notes of a group's notepad (server
// type 24). A member of the group adds a note (its author the session's person, the server gives
// the id and the time), lists the group's notes (newest first, older than prev_id, at most count;
// ids the client knows that are gone come back in del_id), reads one, deletes his own (the group's
// manager deletes any), and likes or unlikes one (NOTE_LIKE). Kept in the Store's records
// (collection "note"), per group.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Note;
import com.garsadex.pocket.protobuf.PB_NoteAddNoteReq;
import com.garsadex.pocket.protobuf.PB_NoteAddNoteRsp;
import com.garsadex.pocket.protobuf.PB_NoteDeleteNoteReq;
import com.garsadex.pocket.protobuf.PB_NoteDeleteNoteRsp;
import com.garsadex.pocket.protobuf.PB_NoteGetNoteReq;
import com.garsadex.pocket.protobuf.PB_NoteGetNoteRsp;
import com.garsadex.pocket.protobuf.PB_NoteGetNotesReq;
import com.garsadex.pocket.protobuf.PB_NoteGetNotesRsp;
import com.garsadex.pocket.protobuf.PB_NoteSetActionReq;
import com.garsadex.pocket.protobuf.PB_NoteSetActionRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** The note handlers, and a reader of the stored notes. */
public final class NoteHandlers {

    static final String NOTES = "note";

    private final Store store;
    private final Wire wire = new Wire();

    private NoteHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final NoteHandlers h = new NoteHandlers(server.store);
        server.on(ProtocolCodes.NOTE_ADD_NOTE, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_NoteAddNoteReq.class)));
        server.on(ProtocolCodes.NOTE_GET_NOTES, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_NoteGetNotesReq.class)));
        server.on(ProtocolCodes.NOTE_GET_NOTE, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_NoteGetNoteReq.class)));
        server.on(ProtocolCodes.NOTE_DELETE_NOTE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_NoteDeleteNoteReq.class)));
        server.on(ProtocolCodes.NOTE_LIKE, (s, body) -> h.like(s, h.wire.parseFrom(body, PB_NoteSetActionReq.class)));
    }

    /** The stored notes of a group, oldest first (for tests). */
    public static List<PB_Note> notes(MoaServer server, long gid) throws IOException {
        NoteHandlers h = new NoteHandlers(server.store);
        synchronized (server.store) {
            return h.ofGroup(gid);
        }
    }

    /** 0 when the person is a member of the group, else the error the app shows. */
    private int member(long gid, long pid) {
        Store.Group g = store.groups.get(gid);
        if (g == null) {
            return ErrorCodes.NOTE_GROUP_NOT_EXIST;
        }
        return g.pids.contains(pid) ? 0 : ErrorCodes.NOTE_PERMISSION_DENIED;
    }

    private PB_NoteAddNoteRsp add(Session s, PB_NoteAddNoteReq req) {
        PB_NoteAddNoteRsp rsp = new PB_NoteAddNoteRsp();
        PB_Note in = req.note;
        synchronized (store) {
            rsp.result = in == null || in.gid == null ? ErrorCodes.INVALID_PARAM : member(in.gid, s.pid);
            if (rsp.result != 0) {
                return rsp;
            }
            if ((in.content == null || in.content.trim().isEmpty()) && (in.attachment == null || in.attachment.isEmpty())) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            PB_Note note = new PB_Note();
            note.id = store.newId();
            note.gid = in.gid;
            note.did = store.company.did;
            note.uid = s.pid;
            note.owner_name = store.persons.get(s.pid).name;
            note.content = in.content;
            note.attachment = in.attachment;
            note.publish_time = System.currentTimeMillis();
            note.like_num = 0;
            JsonObject record = new JsonObject();
            record.addProperty("id", note.id);
            record.addProperty("gid", note.gid);
            record.add("likes", new JsonArray());
            record.addProperty("pb", Base64.getEncoder().encodeToString(note.toByteArray()));
            store.saveRecord(NOTES, record, s.pid);
            MoaServer.log("note " + note.id + " added to group " + note.gid + " by pid " + s.pid);
            rsp.id = note.id;
            rsp.publish_time = note.publish_time;
        }
        return rsp;
    }

    private PB_NoteGetNotesRsp list(Session s, PB_NoteGetNotesReq req) throws IOException {
        PB_NoteGetNotesRsp rsp = new PB_NoteGetNotesRsp();
        synchronized (store) {
            rsp.result = req.gid == null ? ErrorCodes.INVALID_PARAM : member(req.gid, s.pid);
            if (rsp.result != 0) {
                return rsp;
            }
            List<PB_Note> all = ofGroup(req.gid);
            Collections.reverse(all);
            List<Long> ids = new ArrayList<Long>();
            rsp.note = new ArrayList<PB_Note>();
            int count = req.count == null || req.count <= 0 ? all.size() : req.count;
            for (PB_Note n : all) {
                ids.add(n.id);
                if (rsp.note.size() < count && (req.prev_id == null || req.prev_id <= 0 || n.id < req.prev_id)) {
                    rsp.note.add(forReader(n, s.pid));
                }
            }
            rsp.del_id = new ArrayList<Long>();
            if (req.next_id != null) {
                for (Long known : req.next_id) {
                    if (known != null && !ids.contains(known)) {
                        rsp.del_id.add(known);
                    }
                }
            }
        }
        return rsp;
    }

    private PB_NoteGetNoteRsp get(Session s, PB_NoteGetNoteReq req) throws IOException {
        PB_NoteGetNoteRsp rsp = new PB_NoteGetNoteRsp();
        synchronized (store) {
            JsonObject record = req.id == null ? null : store.record(NOTES, req.id);
            if (record == null) {
                rsp.result = ErrorCodes.NOTE_NOT_EXIST;
                return rsp;
            }
            PB_Note n = decode(record);
            rsp.result = member(n.gid, s.pid);
            if (rsp.result == 0) {
                rsp.note = forReader(n, s.pid);
            }
        }
        return rsp;
    }

    /** The author or the group's manager deletes a note; each id that cannot go is in failed with its reason. */
    private PB_NoteDeleteNoteRsp delete(Session s, PB_NoteDeleteNoteReq req) throws IOException {
        PB_NoteDeleteNoteRsp rsp = new PB_NoteDeleteNoteRsp();
        rsp.failed = new ArrayList<PB_NoteDeleteNoteRsp.PB_DelFail>();
        synchronized (store) {
            for (Long id : req.id == null ? Collections.<Long>emptyList() : req.id) {
                JsonObject record = id == null ? null : store.record(NOTES, id);
                PB_Note n = record == null ? null : decode(record);
                Store.Group g = n == null ? null : store.groups.get(n.gid);
                int result = n == null ? ErrorCodes.NOTE_NOT_EXIST
                        : n.uid != s.pid && (g == null || g.owner != s.pid) ? ErrorCodes.NOTE_PERMISSION_DENIED : 0;
                if (result == 0) {
                    store.deleteRecord(NOTES, id);
                    MoaServer.log("note " + id + " deleted by pid " + s.pid);
                } else {
                    PB_NoteDeleteNoteRsp.PB_DelFail fail = new PB_NoteDeleteNoteRsp.PB_DelFail();
                    fail.id = id;
                    fail.result = result;
                    rsp.failed.add(fail);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** A member likes (once) or unlikes a note. */
    private PB_NoteSetActionRsp like(Session s, PB_NoteSetActionReq req) throws IOException {
        PB_NoteSetActionRsp rsp = new PB_NoteSetActionRsp();
        synchronized (store) {
            JsonObject record = req.id == null ? null : store.record(NOTES, req.id);
            if (record == null) {
                rsp.result = ErrorCodes.NOTE_NOT_EXIST;
                return rsp;
            }
            rsp.result = member(decode(record).gid, s.pid);
            if (rsp.result != 0) {
                return rsp;
            }
            JsonArray likes = record.getAsJsonArray("likes");
            JsonArray kept = new JsonArray();
            for (JsonElement e : likes) {
                if (e.getAsLong() != s.pid) {
                    kept.add(e);
                }
            }
            if (req.like != null && req.like) {
                kept.add(s.pid);
            }
            record.add("likes", kept);
        }
        return rsp;
    }

    private List<PB_Note> ofGroup(long gid) throws IOException {
        List<PB_Note> list = new ArrayList<PB_Note>();
        for (JsonElement e : store.listRecords(NOTES, "gid", String.valueOf(gid))) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    /** The note with its likes as the reader sees them. */
    private PB_Note forReader(PB_Note n, long pid) {
        JsonArray likes = store.record(NOTES, n.id).getAsJsonArray("likes");
        n.like_num = likes.size();
        boolean mine = false;
        for (JsonElement e : likes) {
            mine |= e.getAsLong() == pid;
        }
        n.like = mine;
        return n;
    }

    private PB_Note decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_Note.class);
    }
}
