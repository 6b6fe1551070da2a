/*
 * Supplies the text that reply lists show for comments in the SALE_COMRECORD module, resolving
 * each communication record by its server id. The title for one id, and every extra, is a fixed
 * localized record label. Subtitles and footers use the record's content read from ComRecordDao,
 * and subtitles are also requested through ComRecordFetcher. Each lookup catches its own
 * exceptions and falls back to an empty string or null.
 */
package com.garsadex.pocket.salesopp.reply;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.permission.ComRecordDao;
import com.garsadex.pocket.legwork.permission.ComRecordDaoFactory;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.reply.callback2.ReplyDispatcher;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 评论处理类
 */

public class ComRecordReplyProvider extends ReplyDispatcher {
    /**
     * Resolved once per instance from the application's string resources and reused by getTitle,
     * getExtra and getExtras.
     */
    private final String recordLabel = MoaApplication.getInstance2().getString(R.string.salesopp_comunicate_record);
    private ComRecordDao recordDao = ComRecordDaoFactory.INSTANCE;

    @Override
    protected Reply.ReplyModule getModule() {
        return Reply.ReplyModule.SALE_COMRECORD;
    }

    @Override
    public String getTitle(long serverId) {
        return recordLabel;
    }

    @Override
    public Map<Long, String> getTitles(Set<Long> serverIds) {
        return null;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    /**
     * Shared between getSubtitle and its fetch callback; it is reset before each fetch and read
     * right after fetch returns.
     */
    String resultName = "";

    @Override
    public String getSubtitle(long serverId) {
        String subTitle = "";
        try {
            ComRecord record = recordDao.queryByServerId(serverId);
            if (record != null) {
                subTitle = record.getContent();
            } else {
                resultName = "";
                // The callback sets resultName only for a non-error ComRecord result, and the
                // subtitle reads resultName as soon as fetch returns. The fetched content
                // therefore appears only if the callback has already run by then; otherwise the
                // subtitle is empty.
                ComRecordFetcher.fetch(0L, serverId, new Callback() {
                    @Override
                    public void deliver(CallbackInfo info) {

                        if (!info.error && info != null && info.data != null && info.data instanceof ComRecord) {
                            ComRecord record = (ComRecord) info.data;
                            resultName = record.getContent();
                        }
                    }
                });
                subTitle = resultName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subTitle;
    }

    @Override
    public Map<Long, String> getSubtitles(final Set<Long> serverIds) {
        // Returns null for a null or empty set, or on any exception. Otherwise the map is filled
        // first from local rows, and then, for every id including those already found, by fetch
        // callbacks that overwrite the entry with fetched content whenever they run.
        try {
            if (serverIds != null && serverIds.size() > 0) {
                List<Long> sids = new ArrayList<Long>();
                sids.addAll(serverIds);
                List<ComRecord> records = recordDao.queryByServerIds(sids);
                Map<Long, String> result = new HashMap<Long, String>();

                if (records != null) {
                    for (ComRecord record : records) {
                        result.put(record.getServerId(), record.getContent());
                    }
                }
                for (final Long serverId : serverIds) {
                    ComRecordFetcher.fetch(0L, serverId, new Callback() {
                        @Override
                        public void deliver(CallbackInfo info) {
                            if (!info.error && info != null && info.data != null && info.data instanceof ComRecord) {
                                ComRecord record = (ComRecord) info.data;
                                result.put(record.getServerId(), record.getContent());
                            }
                        }
                    });
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasExtra() {
        return false;
    }

    @Override
    public String getExtra(long serverId) {
        return recordLabel;
    }

    @Override
    public Map<Long, String> getExtras(Set<Long> serverIds) {
        // A null set gives null, and an empty set gives an empty map.
        Map<Long, String> sets = null;
        if (serverIds != null) {
            sets = new HashMap<Long, String>();
            for (Long s : serverIds) {
                sets.put(s, recordLabel);
            }
        }
        return sets;
    }

    @Override
    public String getFooter(long serverId) {
        // Uses only the local row; a missing record or an SQLException leaves the empty string.
        String subTitle = "";
        try {
            ComRecord record = recordDao.queryByServerId(serverId);
            if (record != null) {
                subTitle = record.getContent();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subTitle;
    }

    @Override
    public Map<Long, String> getFooters(Set<Long> serverIds) {
        // The same local-only lookup as getFooter, for many ids: ids with no stored row are absent
        // from the map, and a null or empty set returns null.
        try {
            if (serverIds != null && serverIds.size() > 0) {
                List<Long> sids = new ArrayList<Long>();
                sids.addAll(serverIds);
                List<ComRecord> records = recordDao.queryByServerIds(sids);
                Map<Long, String> result = new HashMap<Long, String>();
                if (records != null) {
                    for (ComRecord record : records) {
                        result.put(record.getServerId(), record.getContent());
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void saveTxtCount(long clueId, int newCount) {
        try {
            // Stores the new reply count on the record keyed by clueId; a failure is only printed.
            recordDao.updateReplyCount(clueId, newCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
