/*
 * Builds a page of day entries for the customer analysis list without touching a database or the
 * network. It computes the start of today and a lower bound 366 days earlier, then picks a
 * starting day from the request cursor. From there it walks backwards one calendar day at a time,
 * adding one AnalysisRecord per day until the page is full or the bound is passed.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.vo.AnalysisRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 客户分析的日期列表: 从今天(或游标 startId 的前一天)往前, 每页 count 天, 最多到一年前.
 * 今天的统计尚未完成, 标为 disabled.
 */
public class CusAnalysisListLoader extends BaseLoader<LoaderResult<List<AnalysisRecord>>, Object> {

    /** 最多往前列出的天数 */
    private static final int MAX_DAYS = 366;

    public CusAnalysisListLoader(Context context, LoaderRequest request) {
        super(context, request);
    }

    @Override
    public LoaderResult<List<AnalysisRecord>> loadInBackground() {
        // Today is reduced to the start of its day so the day == today test below can match the
        // exact millis of a generated entry.
        long today = getDayStartMillis(System.currentTimeMillis());
        long cursor = request != null ? request.startId : 0;
        // With no request, or a count of zero or less, a page holds 15 days.
        int count = request != null && request.count > 0 ? request.count : 15;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        c.add(Calendar.DAY_OF_YEAR, -MAX_DAYS);
        long oldest = c.getTimeInMillis();

        // With a cursor, the page starts one day before the cursor's day, so the last day of the
        // previous page is not repeated; a cursor on the 10th starts the new page on the 9th.
        c.setTimeInMillis(cursor > 0 ? getDayStartMillis(cursor) : today);
        if (cursor > 0) {
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        List<AnalysisRecord> records = new ArrayList<AnalysisRecord>();
        // The oldest day is inclusive, so at most 367 days can be listed in total. A cursor older
        // than the bound gives an empty list.
        while (records.size() < count && c.getTimeInMillis() >= oldest) {
            long day = c.getTimeInMillis();
            records.add(new AnalysisRecord(day, day == today));
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        LoaderResult<List<AnalysisRecord>> result = new LoaderResult<List<AnalysisRecord>>();
        result.results = records;
        return result;
    }
}
