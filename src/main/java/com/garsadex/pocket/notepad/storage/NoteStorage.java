package com.garsadex.pocket.notepad.storage;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.dao.NoteDaoImpl;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.protobuf.PB_NoteSetActionReq;
import com.garsadex.pocket.protobuf.PB_NoteSetActionRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记事本: 本地库 (NoteDaoImpl) 中的记事与服务端的点赞 (NOTE_LIKE).
 * 服务端记事的列表、详情、新建与删除 (PB_NoteGetNotes / GetNote / AddNote / DeleteNote) 没有协议码,
 * 不能发往服务端: 这些方法回调报错.
 * 回调在后台线程上.
 */
public class NoteStorage {

    private static final String TAG = "NoteStorage";
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.NOTE_LIKE);
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final NoteDaoImpl dao = NoteDaoImpl.INSTANCE;

    public NoteStorage() {
    }

    // ======== 本地 ========

    /** 存入本地: localId 大于 0 时写到该条, 否则新建. 返回本地 id, 失败时为 -1. */
    public long insert(Note note, int localId) {
        try {
            if (localId > 0) {
                return dao.createNoteAt(note, localId);
            }
            Note.NoteHelper.beforeWrite(note);
            return dao.createNote(DaoResolver.daoFor(Note.class), note);
        } catch (SQLException e) {
            AppLogger.error(TAG, "insert note", e);
            return -1;
        }
    }

    /** 本地 id 对应的记事, 没有时为 null. */
    public Note getNote(int localId) {
        try {
            Note note = dao.queryById(Note.class, localId);
            Note.NoteHelper.afterRead(note);
            return note;
        } catch (SQLException e) {
            AppLogger.error(TAG, "get note " + localId, e);
            return null;
        }
    }

    public void updateNote(Note note, int localId) {
        try {
            dao.createNoteAt(note, localId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "update note " + localId, e);
        }
    }

    /** 写回发送状态 (整条记事写回). */
    public void updateSendStatus(Note note, int localId) {
        updateNote(note, localId);
    }

    public void deleteLocalNote(int localId) {
        try {
            dao.deleteById(Note.class, localId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "delete note " + localId, e);
        }
    }

    /** 某组的本地记事 (dataList), 按发送状态、时间倒序. */
    public void queryLocalNotes(final long groupId, final long offset, final long count, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Note> notes = dao.queryNotes(groupId, offset, count);
                    CallbackUtils.dataCallback(callback, notes);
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
                loadNote(serverId, callback);
            }
        });
    }

    /** 同 queryNoteLocally, 在调用线程上读. */
    public void loadNote(long serverId, Callback callback) {
        try {
            CallbackUtils.dataCallback(callback, dao.queryNote(serverId));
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

    public void updateLike(long serverId, long groupId, boolean liked, Callback callback) {
        likeNote(serverId, groupId, liked, callback);
    }

    public void queryRemoteNotes(long groupId, long offset, int limit, Callback callback) {
        unsupported("note list", callback);
    }

    public void queryNoteFromServer(long serverId, long groupId, Callback callback) {
        unsupported("note " + serverId, callback);
    }

    public void deleteRemoteNote(long serverId, long groupId, Callback callback) {
        unsupported("delete note " + serverId, callback);
    }

    public void saveNote(Note note, Callback callback) {
        unsupported("add note", callback);
    }

    private void unsupported(final String what, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.warn(TAG, what + ": no protocol code for this request");
                CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
            }
        });
    }
}
