/*
 * Supplies the text shown for customer communication records in reply listings, using ComRecord
 * content as the subtitle and footer. Title, extra and every extras entry are the same fixed
 * string resource. Single and bulk subtitles first read the local ComRecordDao by server id.
 * getSubtitle falls back to ComRecordFetcher when the record is not stored locally, while
 * getSubtitles fetches every id remotely. Footers come from the local store only. Failures return
 * an empty string for single lookups and null for bulk lookups.
 */
package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.permission.ComRecordDao;
import com.garsadex.pocket.legwork.permission.ComRecordDaoFactory;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.salesopp.SalesOppRepository;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerRecordLabelSource extends SalesOppRepository.ComRecordReplyProvider {

    /**
     * Resolved once per instance from the application's string resources and reused for titles and
     * extras.
     */
    private final String label = MoaApplication.getInstance2().getString(R.string.customer_comunicate_record);

    /**
     * Holds the content from the most recent remote fetch in getSubtitle; reset to an empty string
     * before each fetch.
     */
    String latestRecordText = "";

    private ComRecordDao recordService = ComRecordDaoFactory.INSTANCE;

    @Override
    protected Reply.ReplyModule getModule() {
        return Reply.ReplyModule.CUS_COMRECORD;
    }

    /**
     * Every server id gets the same label.
     */
    @Override
    public String getTitle(long serverId) {
        return label;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    /**
     * No bulk titles are built; null is returned for any set.
     */
    @Override
    public Map<Long, String> getTitles(Set<Long> set) {
        return null;
    }


    /**
     * Returns the record content from the local store, falling back to a remote fetch when the
     * record is not stored.
     */
    @Override
    public String getSubtitle(long serverId) {
        String content = "";
        try {
            ComRecord record = recordService.queryByServerId(serverId);
            if (record != null) {
                content = record.getContent();
            } else {
                latestRecordText = "";
                // A one-element array lets the anonymous callback hand a value back, because
                // captured locals must be effectively final.
                final String[] fetched = {""};
                ComRecordFetcher.fetch(0L, serverId, new Callback() {
                    @Override
                    public void deliver(CallbackInfo info) {
                        // Only a successful delivery whose data is a ComRecord updates the
                        // captured value and latestRecordText.
                        if (!info.error && info != null && info.data != null && info.data instanceof ComRecord) {
                            ComRecord result = (ComRecord) info.data;
                            fetched[0] = result.getContent();
                            latestRecordText = result.getContent();
                        }

                    }
                });
                // Read immediately after fetch returns, so it holds the fetched content only if
                // the callback already ran; otherwise it stays "".
                content = fetched[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * Fills a map from the local store, then requests every id remotely and lets each delivered
     * record add or replace its entry.
     */
    @Override
    public Map<Long, String> getSubtitles(Set<Long> set) {
        try {
            if (set != null && set.size() > 0) {
                final Map<Long, String> map = new HashMap<Long, String>();

                List<Long> ids = new ArrayList<Long>();
                ids.addAll(set);

               List<ComRecord> records = recordService.queryByServerIds(ids);
                if (records != null) {
                    for (ComRecord record : records) {
                        map.put(record.getServerId(), record.getContent());
                    }
                }
                // Ids found locally are fetched too; a delivered record overwrites the local entry
                // under the server id taken from the fetched record.
                for (Long serverId : set) {
                    ComRecordFetcher.fetch(0L, serverId, new Callback() {
                        @Override
                        public void deliver(CallbackInfo info) {
                            if (!info.error && info != null && info.data != null && info.data instanceof ComRecord) {
                                ComRecord result = (ComRecord) info.data;
                                map.put(result.getServerId(), result.getContent());
                            }
                        }
                    });
                }
                // The map is returned after the loop; callbacks that run later still write into
                // this same returned map.
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null for a null or empty set, or after an exception.
        return null;
    }

    @Override
    public String getExtra(long serverId) {
        return label;
    }

    @Override
    public boolean hasExtra() {
        return false;
    }

    /**
     * Maps every id in the set to the label; a null set gives null, and an empty set gives an
     * empty map.
     */
    @Override
    public Map<Long, String> getExtras(Set<Long> set) {
        Map map = null;
        if (set != null) {
            map = new HashMap<Long, String>();
            for (Long id : set) {
                map.put(id, label);
            }
        }
        return map;
    }

    /**
     * Footer comes only from the local store; a missing record or an SQLException gives "".
     */
    @Override
    public String getFooter(long serverId) {
        try {
            ComRecord record = recordService.queryByServerId(serverId);
            if (record != null) {
                return record.getContent();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Local-only bulk footers; ids without a stored record are absent from the map, and a null or
     * empty set gives null.
     */
    @Override
    public Map<Long, String> getFooters(Set<Long> set) {
        try {
            if (set != null && set.size() > 0) {
                List<Long> ids = new ArrayList<Long>();
                ids.addAll(set);
                List<ComRecord> records = recordService.queryByServerIds(ids);
                Map<Long, String> map = new HashMap<Long, String>();
                if (records != null) {
                    for (ComRecord record : records) {
                        map.put(record.getServerId(), record.getContent());
                    }
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
