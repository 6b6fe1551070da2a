/*
 * Connects the notepad's local store to the server. Local reads and writes go straight to the
 * shared dao on the caller's thread. Queries, likes, fetches and deletes run on one background
 * executor, each building a protobuf request in buildRequest and handling the reply in onResponse.
 * Notes from the server are converted by toNote and stored by keep, so list and detail fetches
 * also refresh the local store. saveNote runs on the caller's thread and, once the server accepts
 * the note, updates the local row with the server id. Each reply is first checked for null and
 * then for a negative result code.
 */
package com.garsadex.pocket.notepad.storage;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.dao.NoteDaoImpl;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.protobuf.PB_Attachment;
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
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.google.gson.Gson;
import com.squareup.wire.ByteString;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记事本: 本地库 (NoteDaoImpl) 中的记事, 服务端的记事列表、详情、新建、删除 (NOTE_GET_NOTES /
 * NOTE_GET_NOTE / NOTE_ADD_NOTE / NOTE_DELETE_NOTE) 与点赞 (NOTE_LIKE).
 * 回调在后台线程上.
 */
public class NoteStorage {

    private static final String TAG = "NoteStorage";
    /**
     * Every request in this class goes out under this one category, the one NOTE_LIKE belongs to,
     * whatever the command.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.NOTE_LIKE);
    /**
     * Having only one thread means the tasks submitted here run one at a time, in the order they
     * were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Every method shares the one dao instance.
     */
    private final NoteDaoImpl dao = NoteDaoImpl.INSTANCE;

    public NoteStorage() {
    }

    // ======== 本地 ========

    /** 存入本地: localId 大于 0 时写到该条, 否则新建. 返回本地 id, 失败时为 -1. */
    public long insert(Note note, int localId) {
        try {
            // A positive localId sends the note to createNoteAt at that id; zero or negative
            // creates a new row.
            if (localId > 0) {
                return dao.createNoteAt(note, localId);
            }
            // Writes the picture lists into their JSON columns so the new row keeps them.
            Note.NoteHelper.beforeWrite(note);
            return dao.insert(DaoResolver.daoFor(Note.class), note);
        } catch (SQLException e) {
            // A database failure becomes -1, so callers must check for it before using the result
            // as an id.
            AppLogger.error(TAG, "insert note", e);
            return -1;
        }
    }

    /** 本地 id 对应的记事, 没有时为 null. */
    public Note getNote(int localId) {
        try {
            // Reads by local id; a missing row comes back as null.
            Note note = dao.findById(Note.class, localId);
            // Does nothing for null; for a found note it rebuilds the picture lists from JSON and
            // leaves them non-null.
            Note.NoteHelper.afterRead(note);
            return note;
        } catch (SQLException e) {
            AppLogger.error(TAG, "get note " + localId, e);
            return null;
        }
    }

    public void updateNote(Note note, int localId) {
        try {
            // Writes through the same createNoteAt path that insert uses for a positive id.
            dao.createNoteAt(note, localId);
        } catch (SQLException e) {
            // The failure is only logged; the caller gets no sign of it.
            AppLogger.error(TAG, "update note " + localId, e);
        }
    }

    public void deleteLocalNote(int localId) {
        try {
            // Like updateNote, a failure here is only logged.
            dao.deleteById(Note.class, localId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "delete note " + localId, e);
        }
    }

    /** 某组的本地记事 (dataList), 按发送状态、时间倒序. */
    public void queryLocalNotes(final long groupId, final long offset, final long count, final Callback callback) {
        // The query runs on the executor; the callback gets the list, or DATABASE_ERROR if the
        // read fails.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Note> notes = dao.queryNotes(groupId, offset, count);
                    CallbackUtils.successCallback(callback, notes);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "query notes", e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
                }
            }
        });
    }

    /** serverId 对应的本地记事 (data, 没有时为 null). */
    public void queryNoteLocally(final long serverId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the same read as loadNote, but on the executor thread.
                loadNote(serverId, callback);
            }
        });
    }

    /** 同 queryNoteLocally, 在调用线程上读. */
    public void loadNote(long serverId, Callback callback) {
        try {
            // The dao result is passed as success data even when it is null (no matching note).
            CallbackUtils.successCallback(callback, dao.queryNote(serverId));
        } catch (SQLException e) {
            AppLogger.error(TAG, "load note " + serverId, e);
            CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
        }
    }

    // ======== 服务端 ========

    /** 赞或取消赞 (NOTE_LIKE). */
    public void likeNote(final long serverId, final long groupId, final boolean liked, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The request is built lazily; the final parameters captured above fill it.
                new ProtoRequest2<PB_NoteSetActionRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_NoteSetActionReq req = new PB_NoteSetActionReq();
                        req.id = serverId;
                        req.gid = groupId;
                        req.like = liked;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_NoteSetActionRsp rsp) throws IOException {
                        // A null reply gives EMPTY_RESULT and a negative result passes that code
                        // on; a null or non-negative result counts as success, with no data.
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            CallbackUtils.successCallback(callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.NOTE_LIKE, callback);
            }
        });
    }

    /**
     * 服务端某组的记事 (dataList, 新的在前): offset 为已显示的条数, 之后的从最后显示的一条往前取.
     * 本地已有的 server id 一并发出 (next_id), 服务端已删去的 (del_id) 从本地删去.
     */
    public void queryRemoteNotes(final long groupId, final long offset, final int limit, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Staying null means the server is asked for the newest notes (first page).
                Long prevId = null;
                final List<Long> held = new ArrayList<Long>();
                try {
                    // With offset 20, the local query skips 19 rows and takes one: the 20th note,
                    // the last one shown, whose server id becomes prev_id.
                    if (offset > 0) {
                        List<Note> shown = dao.queryNotes(groupId, offset - 1, 1);
                        prevId = shown == null || shown.isEmpty() ? null : shown.get(0).serverId;
                    }
                    // Collects the server ids of local notes; notes not yet sent have serverId 0
                    // and are left out.
                    for (Note note : dao.queryNotes(groupId, 0, 0)) {
                        if (note.serverId > 0) {
                            held.add(note.serverId);
                        }
                    }
                } catch (SQLException e) {
                    // A database failure is only logged; the request still goes out with whatever
                    // prevId and held had collected by then.
                    AppLogger.error(TAG, "query notes", e);
                }
                // Copied into a final local so the anonymous request class can read it.
                final Long before = prevId;
                new ProtoRequest2<PB_NoteGetNotesRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_NoteGetNotesReq req = new PB_NoteGetNotesReq();
                        req.gid = groupId;
                        req.count = limit;
                        // Null when offset is 0 or no shown note was found.
                        req.prev_id = before;
                        // Tells the server which notes are already held locally, so it can report
                        // deleted ones in del_id.
                        req.next_id = held;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_NoteGetNotesRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            // Server deletions are applied before new notes are stored; each
                            // failed delete is logged and the loop goes on.
                            if (rsp.del_id != null) {
                                for (Long deleted : rsp.del_id) {
                                    try {
                                        dao.deleteByServerId(deleted);
                                    } catch (SQLException e) {
                                        AppLogger.error(TAG, "delete note " + deleted, e);
                                    }
                                }
                            }
                            // An empty list is still a success when the reply carries no notes.
                            List<Note> notes = new ArrayList<Note>();
                            if (rsp.note != null) {
                                for (PB_Note pb : rsp.note) {
                                    // Each note is stored locally before the callback, so listed
                                    // notes carry local ids whenever keep succeeds.
                                    notes.add(keep(toNote(pb)));
                                }
                            }
                            CallbackUtils.successCallback(callback, notes);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.NOTE_GET_NOTES, callback);
            }
        });
    }

    /** 服务端的一条记事 (data). */
    public void queryNoteFromServer(final long serverId, final long groupId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_NoteGetNoteRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_NoteGetNoteReq req = new PB_NoteGetNoteReq();
                        req.id = serverId;
                        req.gid = groupId;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_NoteGetNoteRsp rsp) throws IOException {
                        // A reply with no note counts as EMPTY_RESULT unless its result is
                        // negative: with result -3 and no note this test fails, and the next
                        // branch reports -3.
                        if (rsp == null || rsp.note == null && (rsp.result == null || rsp.result >= 0)) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            CallbackUtils.successCallback(callback, keep(toNote(rsp.note)));
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.NOTE_GET_NOTE, callback);
            }
        });
    }

    /** 删除本地 id 对应的记事在服务端的那条 (其 server id), 成功后也删去本地的. */
    public void deleteRemoteNote(final long localId, final long groupId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Reads on the executor thread; the long id is cast to int for the local lookup.
                Note note = getNote((int) localId);
                if (note == null) {
                    // Without a local row there is no server id to send, so nothing is requested.
                    CallbackUtils.errorCallback(callback, ErrorCodes.NOTE_NOT_EXIST);
                    return;
                }
                final long serverId = note.serverId;
                new ProtoRequest2<PB_NoteDeleteNoteRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_NoteDeleteNoteReq req = new PB_NoteDeleteNoteReq();
                        // The request takes a list of ids; only this note's id is added.
                        req.id = new ArrayList<Long>();
                        req.id.add(serverId);
                        req.gid = groupId;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_NoteDeleteNoteRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else if (rsp.failed != null && !rsp.failed.isEmpty() && rsp.failed.get(0).result != null) {
                            CallbackUtils.errorCallback(callback, rsp.failed.get(0).result);
                        } else {
                            try {
                                // The local row is removed only after the server accepts the
                                // delete; if the local delete fails it is logged, and the callback
                                // still reports success.
                                dao.deleteByServerId(serverId);
                            } catch (SQLException e) {
                                AppLogger.error(TAG, "delete note " + serverId, e);
                            }
                            CallbackUtils.successCallback(callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.NOTE_DELETE_NOTE, callback);
            }
        });
    }

    /** 发往服务端 (在调用线程上); 成功后本地这条记下 server id、发布时间和已发送. */
    public void saveNote(final Note note, final Callback callback) {
        // Runs on the calling thread, not on the executor.
        new ProtoRequest2<PB_NoteAddNoteRsp>() {
            @Override
            public com.squareup.wire.Message buildRequest() {
                PB_NoteAddNoteReq req = new PB_NoteAddNoteReq();
                req.note = toPbNote(note);
                return req;
            }

            @Override
            public void onResponse(PB_NoteAddNoteRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    // A reply without an id leaves serverId at 0.
                    note.serverId = rsp.id == null ? 0 : rsp.id;
                    // createdTime is replaced only when the server sends a publish time.
                    if (rsp.publish_time != null) {
                        note.createdTime = rsp.publish_time;
                    }
                    note.sendStatus = SendStatus.SUCCESS;
                    // Only a note with a local id is written back; otherwise the updated object
                    // goes to the callback and nothing else.
                    if (note.getId() > 0) {
                        updateNote(note, note.getId());
                    }
                    CallbackUtils.successCallback(callback, note);
                }
            }
        }.send(SERVER_TYPE, ProtocolCodes.NOTE_ADD_NOTE, callback);
    }

    /**
     * Tag that marks an attachment as a picture in both directions, encoded as UTF-8 bytes.
     */
    private static final String PICTURE = "picture";
    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    private static PB_Note toPbNote(Note note) {
        PB_Note pb = new PB_Note();
        pb.id = note.serverId;
        pb.gid = note.gid;
        pb.uid = note.uid;
        pb.content = note.textContent;
        // The attachment list is always present, empty when the note has no picture JSON.
        pb.attachment = new ArrayList<PB_Attachment>();
        if (note.pictureJsons != null) {
            // Only pictureJsons are sent; pictureInfos and picturePaths do not go into the
            // request.
            for (String json : note.pictureJsons) {
                PB_Attachment a = new PB_Attachment();
                // Each attachment carries the tag as typeinfo and the picture JSON as value.
                a.typeinfo = ByteString.of(PICTURE.getBytes(UTF8));
                a.value = ByteString.of(json.getBytes(UTF8));
                pb.attachment.add(a);
            }
        }
        return pb;
    }

    /**
     * Builds a Note marked as sent from a server note; picture attachments fill both picture
     * lists.
     */
    private static Note toNote(PB_Note pb) {
        Note note = new Note();
        // Missing numeric fields become 0 and a missing like flag becomes false.
        note.serverId = pb.id == null ? 0 : pb.id;
        note.gid = pb.gid == null ? 0 : pb.gid;
        note.uid = pb.uid == null ? 0 : pb.uid;
        note.textContent = pb.content;
        note.createdTime = pb.publish_time == null ? 0 : pb.publish_time;
        note.isLiked = pb.like != null && pb.like;
        note.likeCount = pb.like_num == null ? 0 : pb.like_num;
        // Anything that came from the server counts as sent.
        note.sendStatus = SendStatus.SUCCESS;
        // Both lists start empty, so converted notes never carry null picture lists.
        note.pictureJsons = new ArrayList<String>();
        note.pictureInfos = new ArrayList<TransTypeJsonParser.TransTypePicture>();
        if (pb.attachment != null) {
            for (PB_Attachment a : pb.attachment) {
                // Keeps only attachments whose type decodes to the picture tag and that carry both
                // type and value; all other attachments are dropped.
                if (a.value != null && a.typeinfo != null && PICTURE.equals(new String(a.typeinfo.toByteArray(), UTF8))) {
                    note.pictureJsons.add(new String(a.value.toByteArray(), UTF8));
                    // The same JSON is parsed into a picture; a null parse result is skipped, so
                    // pictureJsons can end up longer than pictureInfos.
                    TransTypeJsonParser.TransTypePicture picture = GSON.fromJson(new String(a.value.toByteArray(), UTF8),
                            TransTypeJsonParser.TransTypePicture.class);
                    if (picture != null) {
                        note.pictureInfos.add(picture);
                    }
                }
            }
        }
        return note;
    }

    /**
     * One Gson instance, shared by every conversion in this class.
     */
    private static final Gson GSON = new Gson();

    /** 服务端的记事存入本地 (按 server id 更新或新建), 带上本地 id. */
    private Note keep(Note note) {
        try {
            // Writes the note keyed by its server id; only a positive returned id is taken as the
            // local id.
            long id = dao.createNoteWithId(note, note.serverId);
            if (id > 0) {
                note.setId((int) id);
            }
        } catch (SQLException e) {
            // On failure the note is still returned, but without a local id.
            AppLogger.error(TAG, "keep note " + note.serverId, e);
        }
        return note;
    }
}
