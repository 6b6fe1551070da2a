package com.garsadex.pocket.draft.dao;

import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.draft.pojo.Draft;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The current user's drafts in t_draft. A chat has at most one draft, keyed by draft type and
 * the chat's server id.
 */
public class DraftDao {

	public static final DraftDao instance = new DraftDao();
	public static final DraftDao INSTANCE = instance;

	private static Dao<Draft, Integer> dao() throws SQLException {
		return DbHelperManager.getInstance().getDraftDao();
	}

	private static Where<Draft, Integer> whereKey(Where<Draft, Integer> where, Integer draftType, String serverId)
			throws SQLException {
		DaoUtils.restrictToOwnerClient(where);
		where.and();
		if (draftType == null) {
			where.isNull("draft_type");
		} else {
			where.eq("draft_type", draftType);
		}
		where.and();
		where.eq("draft_server_id", serverId);
		return where;
	}

	/** A null type matches drafts stored without a type. */
	public Draft findDraft(Integer draftType, long serverId) throws SQLException {
		return findDraft(draftType, String.valueOf(serverId));
	}

	/** The draft of this chat, or null. */
	public Draft findDraft(Integer draftType, String serverId) throws SQLException {
		if (serverId == null) {
			return null;
		}
		QueryBuilder<Draft, Integer> builder = dao().queryBuilder();
		whereKey(builder.where(), draftType, serverId);
		Draft draft = builder.queryForFirst();
		if (draft != null && !TextUtils.isEmpty(draft.atJson)) {
			draft.atContacts = new Gson().fromJson(draft.atJson,
					new TypeToken<ArrayList<ImJsonParser.ImAtContactPos>>() {}.getType());
		}
		return draft;
	}

	/** Writes the draft over the chat's stored one, or adds it; returns the local id. */
	public long save(Draft draft) throws SQLException {
		draft.atJson = draft.atContacts == null || draft.atContacts.isEmpty() ? null : new Gson().toJson(draft.atContacts);
		draft.updatedTime = System.currentTimeMillis();
		Draft old = findDraft(draft.draftType, draft.serverId);
		if (old != null) {
			draft.id = old.id;
			draft.createdTime = old.createdTime;
			return dao().update(draft) > 0 ? draft.id : 0;
		}
		draft.createdTime = draft.updatedTime;
		return dao().create(draft) > 0 ? draft.id : 0;
	}

	/** As save; returns 0 when no row was written. */
	public int insertOrUpdate(Draft draft) throws SQLException {
		return (int) save(draft);
	}

	/** How many drafts the chat of this draft has (0 or 1). */
	public int count(Draft draft) throws SQLException {
		QueryBuilder<Draft, Integer> builder = dao().queryBuilder();
		whereKey(builder.where(), draft.draftType, draft.serverId);
		return (int) builder.countOf();
	}

	/** Deletes the drafts of this draft's chat; returns how many went. */
	public int delete(Draft draft) throws SQLException {
		DeleteBuilder<Draft, Integer> builder = dao().deleteBuilder();
		whereKey(builder.where(), draft.draftType, draft.serverId);
		return builder.delete();
	}

	/** Deletes a stored draft by its local id. */
	public int delete2(Draft draft) throws SQLException {
		return dao().deleteById(draft.id);
	}
}
