/*
 * Supplies the reply-list texts for work-report replies. The title is built from the report type
 * and date, and the summary from the form field values or the plain content. The labels are read
 * once from application resources in the constructor. getTitle and getSubtitle load the report
 * through WrkReportService.loadVo, while getExtra and getFooter read the local cache through
 * WrkReportDao. Every batch method returns null, and hasSubtitle and hasExtra report false.
 */
package com.garsadex.pocket.workreport.service;

import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.callback2.ReplyDispatcher;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class WrkReportReplyDispatcher extends ReplyDispatcher {
    private final String workReportPrefix;
    private final String dailyReportLabel;
    private final String weeklyReportLabel;
    private final String monthlyReportLabel;
    private final String deletedReportText;
    private final String parseErrorText;

    /**
     * Labels are resolved at construction time, so the instance from getInstance2 must already be
     * available. Later locale changes are not picked up.
     */
    public WrkReportReplyDispatcher() {
        workReportPrefix = MoaApplication.getInstance2().getString(R.string.work_report) + ": ";
        dailyReportLabel = MoaApplication.getInstance2().getString(R.string.daily_report);
        weeklyReportLabel = MoaApplication.getInstance2().getString(R.string.weekly_report);
        monthlyReportLabel = MoaApplication.getInstance2().getString(R.string.monthly_report);
        deletedReportText = MoaApplication.getInstance2().getString(R.string.wrkreport_is_deleted);
        parseErrorText = MoaApplication.getInstance2().getString(R.string.error_parsing);
    }

    /**
     * The summary joins the non-null p of each form field with single spaces and falls back to
     * content when there are no fields. A null vo gives null. The separator depends on the index,
     * not on earlier output. For example, p values null, "a", "b" give " a b".
     */
    private String buildSummary(WrkReportVo vo) {
        String summary = null;
        if (vo != null) {
            StringBuilder sb = new StringBuilder();
            int size = vo.formFields != null ? vo.formFields.size() : 0;
            if (vo.formFields != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    ItemField item = vo.formFields.get(i);
                    if (item.p != null) {
                        sb.append((i > 0 ? " " : "") + item.p);
                    }
                }
                summary = sb.toString();
            } else {
                summary = vo.content;
            }
        }
        return summary;
    }

    /**
     * The title is the prefix, then the type label, then the formatted period in brackets. For
     * example, DAILY gives prefix + daily label + "(" + formatDate(time) + ")". A null type
     * returns the prefix alone.
     */
    private String buildTitle(WrkReport.ReportType type, long time) {
        String title = workReportPrefix;
        if (type != null) {
            switch (type) {
                case DAILY:
                    title += dailyReportLabel;
                    title += "(" + TimeUtils.formatDate(time) + ")";
                    break;
                case WEEKLY:
                    title += weeklyReportLabel;
                    title += "(" + TimeUtils.formatWeekReportRange(time) + ")";
                    break;
                case MONTHLY:
                    title += monthlyReportLabel;
                    title += "(" + TimeUtils.formatMonth(time) + ")";
                    break;
                default:
                    title = "";
                    break;
            }
        }
        return title;
    }

    @Override
    protected Reply.ReplyModule getModule() {
        return Reply.ReplyModule.WORK_REPORT;
    }

    /**
     * 标题：报告类型及日期，报告不存在或读取失败时返回null
     */
    @Override
    public String getTitle(long serverId) {
        // A missing report gives null, and an IOException is printed and also gives null.
        try {
            WrkReportVo wrkReportVo = WrkReportService.loadVo(serverId);
            if (wrkReportVo == null) {
                return null;
            } else {
                return buildTitle(wrkReportVo.reportType, wrkReportVo.reportDate);
            }
        } catch (IOException e) {
			e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public Map<Long, String> getTitles(Set<Long> serverId) {
        // No batch lookup is offered. Callers get null instead of a map.
        return null;
    }

    /**
     * 副标题：报告内容摘要
     */
    @Override
    public String getSubtitle(long serverId) {
        try {
            // A null vo passes through to buildSummary, which returns null.
            WrkReportVo wrkReportVo = WrkReportService.loadVo(serverId);
            return buildSummary(wrkReportVo);
        } catch (IOException e) {
            AppLogger.info("WrkReportReplyDispatcher", Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public Map<Long, String> getSubtitles(Set<Long> serverId) {
		return null;
    }

    /**
     * 缓存中报告的标题，报告不存在时返回空串
     */
    @Override
    public String getExtra(long reportId) {
        // This reads the local cache only. An uncached report gives "" rather than null, unlike
        // getTitle.
        WrkReport wrkReport = WrkReportDao.getInstance().findByServerId(reportId);
        return wrkReport != null ? buildTitle(wrkReport.reportType, wrkReport.reportDate) : "";
    }

    @Override
    public boolean hasExtra() {
        return false;
    }

    @Override
    public Map<Long, String> getExtras(Set<Long> serverId) {
        return null;
    }
    
    /**
     * 缓存中报告的内容摘要，没有时返回空串
     */
    @Override
    public String getFooter(long reportId) {
        // The cached row is converted and then summarized, and a null summary becomes "".
        String result = buildSummary(WrkReportVo.WrkReportConverter.fromReport(WrkReportDao.getInstance().findByServerId(reportId), false));
        return result == null ? "" : result;
    }

    @Override
    public Map<Long, String> getFooters(Set<Long> serverId) {
        return null;
    }

}
