/*
 * Produces one page of per-person counts for a CdaIntentData type and period.
 * StatisticsModel.countByCreator aggregates rows in the local database, and PersonLineVoFactory
 * turns the pairs into lines. The lines are optionally kept to one department, summed into total,
 * and sliced by offset and count. Paging is offset-based over the full in-memory list, so every
 * page reruns the whole aggregation.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.model.StatisticsModel;
import com.garsadex.pocket.subscribe.model.response.IdCountPairResponse;
import com.garsadex.pocket.subscribe.vo.PersonStatisticsLineVo;
import com.garsadex.pocket.subscribe.vo.StatisticsVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按人统计的一页: 请求的 data 为 CdaIntentData(类型和时间段), startId 为已取的条数, count 为每页条数;
 * departId 大于 0 时只统计该部门的成员. total 为所有成员的条数之和.
 */
public class NewlyHistogramLoader extends BaseLoader<LoaderResult<StatisticsVo>, CdaIntentData> {

    /**
     * Department filter fixed at construction; 0 or less keeps every person.
     */
    private final long departId;

    public NewlyHistogramLoader(Context context, LoaderRequest request, long departId) {
        super(context, request);
        this.departId = departId;
    }

    @Override
    public LoaderResult<StatisticsVo> loadInBackground() {
        LoaderResult<StatisticsVo> result = new LoaderResult<StatisticsVo>();
        StatisticsVo vo = new StatisticsVo();
        vo.persons = new ArrayList<PersonStatisticsLineVo>();
        result.results = vo;
        if (request == null || request.data == null) {
            return result;
        }
        CdaIntentData data = request.data;
        try {
            List<IdCountPairResponse> pairs = StatisticsModel.countByCreator(data.type, data.startTime, data.endTime);
            List<PersonStatisticsLineVo> all = PersonStatisticsLineVo.PersonLineVoFactory.buildFromPairs(pairs);
            List<PersonStatisticsLineVo> lines = new ArrayList<PersonStatisticsLineVo>();
            long total = 0;
            for (PersonStatisticsLineVo line : all) {
                // Lines with a null createBy are dropped only while a department filter is active.
                if (departId > 0 && (line.createBy == null || line.createBy.departmentId != departId)) {
                    continue;
                }
                lines.add(line);
                // total is the sum of sortKey over all kept lines, not just the lines of this
                // page.
                total += line.sortKey;
            }
            vo.total = (int) total;
            // startId is an offset clamped at 0. For example, startId 20 and count 10 over 25
            // lines give from 20 and to 25, which is the last five lines.
            int from = (int) Math.max(0, request.startId);
            int to = request.count > 0 ? Math.min(lines.size(), from + request.count) : lines.size();
            // An offset at or past the end leaves persons empty without an error.
            if (from < to) {
                vo.persons.addAll(lines.subList(from, to));
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; it is reported as DATABASE_ERROR with the empty
            // page.
            AppLogger.error("NewlyHistogramLoader", e);
            result.error = true;
            result.errorCode = ErrorCodes.DATABASE_ERROR;
        }
        return result;
    }
}
