/*
 * Keeps favourite contacts in a local table keyed by a string server id and mirrors add and remove
 * operations to the server. Reads attach the full contact from ContactDaoImpl, because the stored
 * row only holds the contact's server id. The two server-backed methods, syncRecord and
 * loadByServerId, call sendChange first. They touch the local table and deliver to the callback
 * only when it returns 0; any other code goes to CallbackUtils.errorCallback and leaves the table
 * as it was.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.protobuf.PB_RstFavChangeReq;
import com.garsadex.pocket.protobuf.PB_RstFavChangeRsp;
import com.garsadex.pocket.protobuf.PB_RstFavChangeType;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏联系人的本地存储（t_collection_recently）与服务器收藏操作。
 */
public class CollectionStoreImpl implements CollectionRecentlyDao {

    /** The shared instance most callers use. */
    public static final CollectionStoreImpl RecentlyDao = new CollectionStoreImpl();

    private Dao<CollectionRecently, Integer> dao() throws SQLException {
        return DbHelperManager.getInstance().getCollectionRecentlyDao();
    }

    /** Fills the record's contact from the contact table (the column only holds its server id). */
    private CollectionRecently attachContact(CollectionRecently recently) throws SQLException {
        // If the contact row is missing, the record keeps its placeholder contact with only the
        // server id set.
        if (recently != null && recently.contact != null) {
            Contact contact = ContactDaoImpl.INSTANCE.getContact(recently.contact.serverId);
            if (contact != null) {
                recently.contact = contact;
            }
        }
        return recently;
    }

    /** All favourites, newest change first, with their contacts. */
    @Override
    public List<CollectionRecently> listAll() throws SQLException {
        // Ordering by updated_time descending puts the most recently saved favourite first, since
        // save stamps that column on every call.
        List<CollectionRecently> list = dao().queryBuilder().orderBy("updated_time", false).query();
        if (list == null) {
            return new ArrayList<CollectionRecently>();
        }
        for (CollectionRecently recently : list) {
            attachContact(recently);
        }
        return list;
    }

    public CollectionRecently getByServerId(long serverId) throws SQLException {
        // server_id is a text column, so the numeric id is turned into a string to match how save
        // stores it; no matching row gives null.
        return attachContact(dao().queryBuilder().where().eq("server_id", String.valueOf(serverId)).queryForFirst());
    }

    /** Inserts the record, or updates the stored one with the same server id. */
    @Override
    public int save(CollectionRecently recently) throws SQLException {
        if (recently == null) {
            return -1;
        }
        // A record built from a contact takes its server id from it; e.g. contact serverId 42
        // becomes the string "42" used for the lookup below.
        if (recently.serverId == null && recently.contact != null) {
            recently.serverId = String.valueOf(recently.contact.serverId);
        }
        if (recently.type == null) {
            recently.type = CollectionRecentlyDataType.COLLECTION;
        }
        recently.updatedTime = System.currentTimeMillis();
        // Without a server id there is nothing to match, so the record is always inserted as new.
        CollectionRecently exist = recently.serverId == null ? null
                : dao().queryBuilder().where().eq("server_id", recently.serverId).queryForFirst();
        if (exist == null) {
            recently.createdTime = recently.updatedTime;
            return dao().create(recently);
        }
        // Reusing the stored row's primary key makes dao().update overwrite that row instead of
        // adding a second one with the same server id.
        recently.id = exist.id;
        return dao().update(recently);
    }

    @Override
    public int deleteByServerId(long serverId) throws SQLException {
        DeleteBuilder<CollectionRecently, Integer> db = dao().deleteBuilder();
        db.where().eq("server_id", String.valueOf(serverId));
        return db.delete();
    }

    @Override
    public int remove(CollectionRecently recently) throws SQLException {
        if (recently == null) {
            return 0;
        }
        // The contact's server id wins over the stored string; a non-numeric serverId string makes
        // Long.parseLong throw NumberFormatException.
        if (recently.contact != null) {
            return deleteByServerId(recently.contact.serverId);
        }
        if (recently.serverId != null) {
            return deleteByServerId(Long.parseLong(recently.serverId));
        }
        // A record with neither a contact nor a server id deletes nothing and returns 0 rows.
        return 0;
    }

    @Override
    public List<IdVersion> listVos() throws SQLException {
        List<IdVersion> vos = new ArrayList<IdVersion>();
        // Each row with a numeric server id gives one id-version pair; rows with no server id, or
        // one that doesn't parse as a long, are left out.
        for (CollectionRecently recently : dao().queryForAll()) {
            if (recently.serverId == null) {
                continue;
            }
            try {
                vos.add(new IdVersion(Long.valueOf(recently.serverId), recently.version));
            } catch (NumberFormatException e) {
                // not a contact id: nothing to compare with the server
            }
        }
        return vos;
    }

    @Override
    public int countByServerId(long serverId) throws SQLException {
        return (int) dao().queryBuilder().where().eq("server_id", String.valueOf(serverId)).countOf();
    }

    @Override
    public boolean existsByServerId(long serverId) throws SQLException {
        return countByServerId(serverId) > 0;
    }

    /** Adds the favourite on the server, then stores it; the callback gets the record or the error. */
    @Override
    public void syncRecord(CollectionRecently recently, Callback callback) throws SQLException {
        // The contact's id is preferred; otherwise the stored string must parse as a long.
        long serverId = recently.contact != null ? recently.contact.serverId : Long.parseLong(recently.serverId);
        int code = sendChange(PB_RstFavChangeType.RFCT_ADD, serverId);
        if (code != 0) {
            CallbackUtils.errorCallback(callback, code);
            return;
        }
        // Type is forced to COLLECTION before save, so the stored row is marked as a favourite
        // whatever type the caller set.
        recently.type = CollectionRecentlyDataType.COLLECTION;
        save(recently);
        CallbackInfo<CollectionRecently> ci = new CallbackInfo<CollectionRecently>();
        ci.data = recently;
        callback.deliver(ci);
    }

    /** Removes the favourite with this contact server id on the server, then locally. */
    @Override
    public void loadByServerId(long collectionId, Callback callback) throws SQLException {
        // collectionId is the contact server id sent in the delete request and also the server_id
        // removed locally; on success the callback gets that same id back as data.
        int code = sendChange(PB_RstFavChangeType.RFCT_DEL, collectionId);
        if (code != 0) {
            CallbackUtils.errorCallback(callback, code);
            return;
        }
        deleteByServerId(collectionId);
        CallbackInfo<Long> ci = new CallbackInfo<Long>();
        ci.data = collectionId;
        callback.deliver(ci);
    }

    /** @return 0 on success, else the send status or the server's result code */
    private int sendChange(PB_RstFavChangeType op, long contactServerId) {
        PB_RstFavChangeReq req = new PB_RstFavChangeReq();
        // The request names the current device and user from the application and carries a
        // one-element favourite list.
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        req.op = op;
        req.favs = Collections.singletonList(contactServerId);
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_FAV_CHANGE, req.toByteArray(), result);
        if (status != 0) {
            return status;
        }
        // A successful send with no response body counts as success, as does a parsed response
        // without a result field.
        if (result.objectBytes == null) {
            return 0;
        }
        try {
            PB_RstFavChangeRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstFavChangeRsp.class);
            return rsp.result == null ? 0 : rsp.result;
        } catch (IOException e) {
            return -1;
        }
    }
}
