/*
 * Finds contacts for a text query in two ways: searchAll matches against local data through a
 * ContactSearcher, and searchPage sends the keyword to the server through ContactNet. searchAll
 * searches column1 first, keeping only rows that pass matchesKeywords, then tops the page up from
 * column2 and column3 until limit contacts are collected. The static keyword, seenIds and maxId
 * are shared by every instance and persist between calls. seenIds collects the server ids already
 * returned and is passed to each later query; it is cleared by a cursor of zero or less in
 * searchAll, by a changed keyword, or by reset.
 */
package com.garsadex.pocket.search.dispatch;

import android.text.TextUtils;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.callback.SearchContactCallback;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.ContactSearcher;
import com.garsadex.pocket.roster.dao.ContactSearcherImpl;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.net.SearchContactRequest;
import com.garsadex.pocket.roster.net.SearchContactResponse;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.pojo.SearchDefinition;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

class RosterSearchSource extends SearchDispatcher {

    /**
     * Last text searched by searchAll; only searchAll assigns it and reset nulls it. isStale
     * compares the parsed keywords against it.
     */
    private static String keyword;

    /**
     * Server ids of contacts already collected, in insertion order. It is passed to every local
     * query and copied into server requests. searchPage copies it inside a lock on the set.
     */
    private static final LinkedHashSet<Long> seenIds = new LinkedHashSet<>();
    /**
     * Largest serverId seen in searchPage responses; it is sent as req.maxId, and nextCursor
     * returns it while it is positive.
     */
    private static long maxId = 0L;

    /**
     * The text split on single spaces by parseKeywords; null makes isStale report true, so no
     * query runs.
     */
    private String[] keywords;

    /**
     * Contacts of the current searchAll; fillResults clears it first, and searchColumn uses its
     * size to work out how many rows are still needed.
     */
    private List<Contact> contacts = new ArrayList<>();

    private final ContactSearcher searcher = new ContactSearcherImpl();

    @Override
    public void searchAll(String text, Object o, long cursor, SearchSourceFactory.SearchParams params, SearchCallback callback) {

        // A cursor of zero or less means a first page, so previously seen ids stop being excluded.
        if (cursor <= 0) {
            seenIds.clear();
        }

        // All three branches parse the text and answer with an empty page if parsing fails; only
        // the second, where an earlier keyword exists and differs, also clears seenIds.
        if (TextUtils.isEmpty(keyword)) {
            if (!parseKeywords(text)) {
                replyEmpty(callback);
                return;
            }
        } else if (!TextUtils.isEmpty(keyword) && !keyword.equals(text)) {
            seenIds.clear();
            if (!parseKeywords(text)) {
                replyEmpty(callback);
                return;
            }
        } else {
            if (!parseKeywords(text)) {
                replyEmpty(callback);
                return;
            }
        }
        try {
            // keyword is set before fillResults so isStale sees a match: text "a b" gives keywords
            // ["a","b"], which join back to "a b". The local queries always start at offset 0; the
            // cursor argument only decides whether seenIds is cleared.
            keyword = text;
            fillResults(0);
        } catch (SQLException e) {
            // On SQLException, the contacts collected before the failure are still returned in the
            // page below.
            AppLogger.logException("exception", e);
        }

        SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        page.vo = SearchResultVo.SearchVoFactory.fromContacts(contacts);
        callback.onResult(page);
    }

    /**
     * Fills contacts from column1, then from the further columns chosen below, until contacts
     * holds limit entries or the columns run out.
     */
    private void fillResults(long cursor) throws SQLException {
        //每次搜索时，先清楚最后一次搜索的内容
        contacts.clear();

        searchColumn1(cursor, limit);

        if (isStale()) {
            return;
        }

        String[] columnArray;
        long cacheTimestamp = AppSession.getCacheTimestamp();
        // When the cache timestamp is exactly 10000, column2 is skipped and only column3 tops up
        // the page.
        if (cacheTimestamp == 10000) {
            columnArray = new String[]{"column3"};
        } else {
            columnArray = new String[]{"column2", "column3"};
        }

        int fromColumn = 0;
        // Each pass queries one column. With limit 20, if column1 gave 15 and column2 gives 5, the
        // size check stops the loop before column3; after the last column the break ends it
        // anyway.
        while (contacts.size() < limit && keywords != null) {
            int index = fromColumn++;
            searchColumn(columnArray, cursor, index);
            if (fromColumn == columnArray.length) {
                break;
            }
        }
    }

    /**
     * Queries column1 and keeps only rows that pass matchesKeywords. When a full batch comes back
     * with some rows rejected, it queries again from offset 0 for just the shortfall. Example:
     * searchLimit 20, 20 rows, 15 kept, so it recurses with limit 5. Every returned row's id, kept
     * or not, has already gone into seenIds, which the retry passes again. Recursion stops on a
     * short, empty or fully kept batch.
     */
    private void searchColumn1(long cursor, int searchLimit) throws SQLException {
        if (isStale()) {
            return;
        }
        List<SearchDefinition> result1 = searcher.search("column1", cursor, searchLimit, seenIds, ids, keywords);
        // Checking again after the query drops its rows if the keyword changed while it ran.
        if (isStale()) {
            return;
        }
        int originSize = 0;
        long nextWhere = cursor;
        if (result1 != null) {
            originSize = result1.size();
            nextWhere = originSize > 0 ? originSize + cursor : cursor;
        }
        List<SearchDefinition> removed = collectContacts(result1, true);
        int resultSize = removed != null ? removed.size() : 0;
        if (originSize > 0 && originSize == searchLimit && originSize != resultSize && nextWhere > cursor) {
            searchColumn1(0, originSize - resultSize);
        }
    }

    /**
     * Rejoins keywords with single spaces and compares the result with keyword. A null or empty
     * keyword never makes the search stale; null keywords always do.
     */
    private boolean isStale() {
        if (keywords == null) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keywords.length; i++) {
            if (i < keywords.length - 1) {
                sb.append(keywords[i]).append(" ");
            } else {
                sb.append(keywords[i]);
            }
        }
        if (!TextUtils.isEmpty(keyword) && !sb.toString().equals(keyword)) {
            return true;
        }
        return false;
    }

    private void searchColumn(String[] columnArray, long cursor, int index) throws SQLException {
        // Asks only for the free slots, e.g. limit 20 with 15 contacts gives 5.
        int restSize = limit - contacts.size();
        if (isStale()) {
            return;
        }

        // The exclusion set is a copy, so the department ids added for column2 apply to this query
        // only and never enter seenIds.
        LinkedHashSet<Long> seenIdsCopy = new LinkedHashSet<>();
        if (seenIds != null) {
            seenIdsCopy.addAll(seenIds);
        }
        if ("column2".equals(columnArray[index])) {
            List<Long> departIds = ContactAvatarService.getAvatarIds();
            List<Long> idList = ContactDaoImpl.INSTANCE.listServerIdsByDepartments(departIds);
            if (idList != null) {
                seenIdsCopy.addAll(idList);
            }
        }
        List<SearchDefinition> result = searcher.search(columnArray[index],
                cursor, restSize, seenIdsCopy, ids, keywords);
        if (isStale()) {
            return;
        }

        // Rows from column2 and column3 are all kept, without the keyword check.
        collectContacts(result, false);
    }

    /**
     * Returns the rows whose contact was added, or null when dfs is null. Rows without a contact
     * are skipped. Every contact's serverId goes into seenIds even when filterName rejects it.
     */
    private List<SearchDefinition> collectContacts(List<SearchDefinition> dfs, boolean filterName) {
        List<SearchDefinition> addedDfs = null;
        if (dfs != null) {
            addedDfs = new ArrayList<>();
            for (SearchDefinition df : dfs) {
                Contact c = df.contact;

                if (c != null) {
                    boolean add;
                    if (filterName) {
                        add = matchesKeywords(c);
                    } else {
                        add = true;
                    }
                    if (add) {
                        contacts.add(c);
                        addedDfs.add(df);
                    }
                    seenIds.add(c.serverId);
                }
            }
        }
        return addedDfs;
    }

    /**
     * True when any non-empty keyword, lowercased, is contained in employeeId, jobNumber, a phone
     * value or name, or when its first character appears anywhere in nameAcronym. Only the keyword
     * is lowercased; the fields are compared as stored.
     */
    private boolean matchesKeywords(Contact c) {
        if (c == null || keywords == null) {
            AppLogger.info("error", " c = " + c + ", mSKs = " + null);
            return false;
        }
        for (String keyword : keywords) {

            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            keyword = keyword.toLowerCase();

            //----先根据ID等搜索，然后才根据名字
            //搜索工号、工作号码、姓名
            if (!TextUtils.isEmpty(c.employeeId)) {
                if (c.employeeId.contains(keyword)) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(c.jobNumber)) {
                if (c.jobNumber.contains(keyword)) {
                    return true;
                }
            }
            if (c.contactBlob != null && c.contactBlob.phoneTypeList != null) {
                for (PhoneType phoneType : c.contactBlob.phoneTypeList) {
                    if ((!TextUtils.isEmpty(phoneType.value))) {
                        if (phoneType.value.contains(keyword)) {
                            return true;
                        }
                    }
                }
            }

            //名字
            if (c.name != null) {
                if (c.name.contains(keyword)) {
                    return true;
                }
            }
            //拼音缩写
            char ck = keyword.charAt(0);//名字缩写必须是同一个字母才能进来
            if (c.nameAcronym != null) {
                if (c.nameAcronym.indexOf(ck) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Answers with a page built from a null contact list, used when the text yields no keywords.
     */
    private void replyEmpty(SearchCallback callback) {
        SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        page.vo = SearchResultVo.SearchVoFactory.fromContacts(null);
        callback.onResult(page);
    }

    /**
     * Server search. A changed keyword clears seenIds, but this method never updates the static
     * keyword. On a response without error, each contact's id is added to seenIds and maxId is
     * raised, and flag is 1 for an empty list and 0 otherwise. When info.error is set, deliver
     * does not call the callback.
     */
    @Override
    public void searchPage(String keyword, Object arg, long cursor, int limit, final SearchCallback callback) {
        if (!TextUtils.isEmpty(RosterSearchSource.keyword) && !RosterSearchSource.keyword.equals(keyword)) {
            seenIds.clear();
        }

        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();

        SearchContactCallback cb = new SearchContactCallback();
        cb.setCallback(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error) {
                    List<Contact> results = new ArrayList<>();
                    SearchContactResponse data = (SearchContactResponse) info.data;
                    if (data.contacts != null) {
                        for (Contact contact : data.contacts) {
                            if (contact != null) {
                                results.add(contact);
                                seenIds.add(contact.serverId);
                                if (contact.serverId > maxId) {
                                    maxId = contact.serverId;
                                }
                            }
                        }
                    }
                    page.vo = SearchResultVo.SearchVoFactory.fromContacts(results);
                    if (!CollectionUtils.isNotEmpty(page.vo.rosterList))
                        page.vo.flag = 1;
                    else page.vo.flag = 0;
                    callback.onResult(page);
                }
            }
        });
        // The callback gets the shared set itself; the request below gets a snapshot copied under
        // the set's lock.
        cb.seenIds = seenIds;

        SearchContactRequest req = new SearchContactRequest();
        req.maxId = maxId;
        req.limit = limit;
        synchronized (seenIds) {
            req.seenIds = new ArrayList<>(seenIds);
        }
        req.keyword = keyword;

        PB_PersonContral pc = new PersonContralBuilder().buildFullContral(RequestScope.PART);
        try {
            ContactNet.search(req, pc, cb);
        } catch (IOException e) {
            logError("SearchDaoImpl.mSearchDao.search", e);
            page.error = true;
            page.errorCode = 10;
            callback.onResult(page);
        }
    }

    @Override
    public long nextCursor(SearchResultVo searchResultVo) {
        // maxId once a server search has raised it above 0; otherwise the count of seen ids, e.g.
        // 3 after local searches collected 3 contacts.
        return maxId > 0 ? maxId : seenIds.size();
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        // Reports true when the page holds fewer rows than limit.
        return searchResultVo.rosterList.size() < limit;
    }

    @Override
    public void reset() {
        // Clears every piece of shared search state, plus the inherited ids.
        seenIds.clear();
        keywords = null;
        keyword = null;
        maxId = 0;
        ids.clear();
    }

    /**
     * Trims the text and splits it on single spaces. It is false only for null or empty input.
     * Inner runs of spaces leave empty entries, e.g. "a  b" gives ["a","","b"], and
     * matchesKeywords skips those. Input of only spaces gives [""].
     */
    private boolean parseKeywords(String input) {
        if (!TextUtils.isEmpty(input)) {
            input = input.trim();//把字符串的左右空格去掉
            String[] ks = input.split(" ");
            if (ks.length > 0) {
                keywords = ks;
                return true;
            }
        }
        return false;
    }
}
