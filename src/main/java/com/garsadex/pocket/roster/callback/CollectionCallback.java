/*
 * Applies synced favourites to the local store. Each CollectionRecently that has a contact is
 * deleted by the contact's server id on DELETE and skipped on NOCHANGE. Any other opType, null
 * included, saves it as a COLLECTION. Items of other types and items without a contact are
 * skipped, and a SQL error on one item is logged while the loop continues.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;

import java.sql.SQLException;
import java.util.List;

/**
 * 收藏的同步结果：dataList 为 {@link CollectionRecently}，按其 opType 删除或保存本地收藏（及联系人）。
 */
public class CollectionCallback<T> implements Callback {
    private static final String TAG = "CollectionCallback";

    @Override
    public <E> void deliver(CallbackInfo<E> info) {
        if (info == null || info.error || info.dataList == null) {
            return;
        }
        for (Object o : (List<?>) info.dataList) {
            if (!(o instanceof CollectionRecently)) {
                continue;
            }
            CollectionRecently r = (CollectionRecently) o;
            if (r.contact == null) {
                continue;
            }
            try {
                if (r.opType == OpType.DELETE) {
                    CollectionStoreImpl.RecentlyDao.deleteByServerId(r.contact.serverId);
                } else if (r.opType != OpType.NOCHANGE) {
                    // A contact without a name is not written to the contact table, but the
                    // favourite row is still saved.
                    if (r.contact.name != null) {
                        ContactDaoImpl.INSTANCE.save(r.contact);
                    }
                    // The favourite's serverId is the contact's server id as text, the same id
                    // DELETE uses to remove it.
                    r.serverId = String.valueOf(r.contact.serverId);
                    r.type = CollectionRecentlyDataType.COLLECTION;
                    CollectionStoreImpl.RecentlyDao.save(r);
                }
            } catch (SQLException e) {
                AppLogger.error(TAG, "deliver: " + e);
            }
        }
    }
}
