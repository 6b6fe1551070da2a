/*
 * Reads and writes Note rows through ORMLite for the notepad. Inserts and updates stamp the
 * current user id and the device id before writing, and they are synchronized on the instance.
 * Lookups by server id return null for non-positive ids, and paged queries filter by group,
 * deletion flag and owner/client. Sends that have expired are marked as failed during reading. The
 * like toggle reads the stored count and writes it back with one added or subtracted.
 */
package com.garsadex.pocket.notepad.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NoteDaoImpl extends NoteDao {

    /**
     * Shared instance; because the insert and update methods are synchronized on the instance,
     * callers using this one object are serialized.
     */
    public static NoteDaoImpl INSTANCE = new NoteDaoImpl();

    private static final String TAG = NoteDaoImpl.class.getSimpleName();


    /**
     * Adapts the untyped base signature by casting both arguments to Note.
     */
    @Override
    public long update(Dao dao, Object idend, Object idIn) throws SQLException {
        return updateNote(dao, (Note) idend, (Note) idIn);
    }
    /**
     * 更新Note，并刷新更新时间
     */
    public synchronized long updateNote(Dao<?, Integer> dao, Note checkoutIn
            , Note updaterNoteIn) throws SQLException {
        // A null note is logged and reported as -1 instead of being written.
        if (checkoutIn == null) {
            AppLogger.info(TAG, "update error: reply is null");
            return -1L;
        }

        // The id comes from updaterNoteIn and overwrites checkoutIn's id, so checkoutIn is written
        // to the row that updaterNoteIn identifies.
        if (updaterNoteIn.getId() <= 0) { // 强制
            throw new IllegalArgumentException("reply's id must init, id = " + checkoutIn.getId());
        }
        checkoutIn.setId(updaterNoteIn.getId());

        // The owner is only restamped when a user is logged in, meaning the id is positive;
        // otherwise the stored owner is left unchanged.
        long userIdentify = MoaApplication.getInstance2().getCurrentUserId();
        if (userIdentify > 0) {
            checkoutIn.setOwnId(userIdentify);
        }
        checkoutIn.setUpdatedTime(System.currentTimeMillis()); // 更新时间
        checkoutIn.clientId = (ApplicationUtils.getDid());

        int idend = ((Dao) dao).update(checkoutIn);
        // Returns the note's id when at least one row changed, and -1 when none did.
        return idend > 0 ? checkoutIn.getId() : -1L;
    }

    /**
     * 插入Note
     */
    @Override
    public synchronized long insert(Dao daoIn, Object obj) throws SQLException {
        Note addIn = (Note) obj;
        if (addIn == null) {
            AppLogger.info(TAG, "insert error: note is null");
            return -1L;
        }

        // Clears any id the caller set before the row is created.
        addIn.setId(0); // 强制

        long userIdentify = MoaApplication.getInstance2().getCurrentUserId();
        if (userIdentify > 0) {
            addIn.setOwnId(userIdentify);
        }
        addIn.clientId = (ApplicationUtils.getDid());

        Note idend = (Note) ((Dao) daoIn).createIfNotExists(addIn);
        // Returns the id of the note that createIfNotExists hands back, or -1 when it returns
        // null.
        return idend != null ? idend.getId() : -1L;
    }

    @Override
    public long createNoteWithId(Note addIn, long serveridKey) throws SQLException {
        // beforeWrite prepares the note for storage before it reaches the base class's save.
        Note.NoteHelper.beforeWrite(addIn);
        return save(addIn, serveridKey);
    }

    @Override
    public long createNoteAt(Note addIn, int myoffset) throws SQLException {
        Note.NoteHelper.beforeWrite(addIn);
        return updateById(addIn, myoffset);
    }

    @Override
    public Note queryNote(long serverIded) throws SQLException {
        // Server ids of 0 or below return null without querying.
        if (serverIded <= 0) {
            return null;
        }
        Note checkCatch = queryByServerId(Note.class, serverIded);
        // afterRead post-processes the loaded note, and is called even when no row matched.
        Note.NoteHelper.afterRead(checkCatch);
        return checkCatch;
    }


    @Override
    public long deleteByServerId(final long serverIded) throws SQLException {
        if (serverIded <= 0) {
            AppLogger.info(TAG, "delete error: serverId <= 0");
            return -1L;
        }
        // Deletes only rows whose server_id matches and whose own_id equals
        // ApplicationUtils.getServerId(); the count of deleted rows is returned.
        DeleteBuilder<?, Integer> builder = DaoResolver.daoFor(Note.class).deleteBuilder();
        Where<?, Integer> base = builder.where();
        base.eq("server_id", serverIded);
        base.and();
        base.eq("own_id", ApplicationUtils.getServerId());
        return builder.delete();
    }

    @Override
    public List<Note> queryNotes(long custmerId, long offset, long limit) throws SQLException {
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Note.class).queryBuilder();
        Where<?, Integer> base = builder.where();
        base.eq("is_delete", IsDelete.NO);
        base.and();
        base.eq("gid", custmerId);
        DaoUtils.addOwnerClientFilter(base);

        // Values of 0 or below skip offset and limit, so offset 0 with limit 0 returns every
        // matching note.
        if (offset > 0) {
            builder.offset(offset);
        }
        if (limit > 0) {
            builder.limit(limit);
        }

        // Sorts descending by send status first, then newest creation time first within each
        // status.
        builder.orderBy("send_status", false);
        builder.orderBy("created_time", false);

        List<Note> dataContents = (List) builder.query();
        if (dataContents == null) {
            dataContents = new ArrayList<Note>();
        }

        if (CollectionUtils.isNotEmpty(dataContents)) {
            for (Note note : dataContents) {
                // A send that has expired is rewritten as FAILURE and saved by id before the list
                // is returned; the list keeps the order it was queried in.
                if (DaoUtils.isSendExpired(note.sendStatus, note.createdTime)) {
                    note.sendStatus = SendStatus.FAILURE;
                    updateById(note, note.id);
                }
            }
        }

        return Note.NoteHelper.afterReadAll(dataContents);
    }

    @Override
    public int updateLikeState(long serverIded, boolean stateLike) throws SQLException {
        UpdateBuilder<?, Integer> bulider = DaoResolver.daoFor(Note.class).updateBuilder();
        Note noteData = queryNote(serverIded);
        // The new count is derived from the stored value: for example 4 becomes 5 on like and 3 on
        // unlike.
        int likeCount = noteData.likeCount;

        Where<?, Integer> base = bulider.where();
        base.eq("is_delete", IsDelete.NO);
        base.and();
        base.eq("server_id", serverIded);
        // Applies the same owner/client filter as queryNotes, so only the current owner's
        // undeleted row with this server id is updated.
        DaoUtils.addOwnerClientFilter(base);


        bulider.updateColumnValue("is_liked", stateLike);
        if (stateLike) {
            likeCount += 1;
        } else {
            likeCount -= 1;
        }
        bulider.updateColumnValue("like_count", likeCount);
        return bulider.update();
    }

}
