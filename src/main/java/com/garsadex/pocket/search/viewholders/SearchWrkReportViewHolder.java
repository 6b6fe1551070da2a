/*
 * Binds one work report search result row through the parent's mainText, subText and avatarImage
 * views. The title is the report type followed by its date or range. The sub line shows the form
 * field that contains the keyword, the first form field when none does, or the report's plain-text
 * content under a type-specific label when there are no form fields. The typed overrides cast the
 * row data and delegate to bindContent, bindImage and openReport, which call the parent's
 * implementations first. Rows whose report is null are not bound, and a tap on them opens nothing.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchWrkReportLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SearchWrkReportViewHolder extends AvatarTextViewHolder {

    @Override
    public void bindClickListener(Object data, String keyword) {
        SearchWrkReportLineVo vo=(SearchWrkReportLineVo)data;
        bindContent(vo, keyword);
    }

    @Override
    public void onItemClick(Object data, String keyword) {
        SearchWrkReportLineVo vo=(SearchWrkReportLineVo)data;
        openReport(vo, keyword);
    }

    @Override
    public void bindAvatar(Object data, String keyword, ImageWorker imageWorker) {
        SearchWrkReportLineVo vo=(SearchWrkReportLineVo)data;
        bindImage(vo, keyword, imageWorker);
    }

    public SearchWrkReportViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews(View view){
        super.initViews(view);
    }

    public void bindContent(SearchWrkReportLineVo vo,String keyword){
        // Returns before any binding, including the parent's click listener, so nothing on a row
        // without a report is updated.
        if (vo.report == null) {
            return;
        }

        super.bindClickListener(vo, keyword);
        mainText.setSingleLine();
        mainText.setEllipsize(TextUtils.TruncateAt.END);

        //显示类型
        String typeValue = buildReportTitle(vo.report);
        mainText.setText(typeValue);

        //显示内容
        subText.setMaxLines(2);
        subText.setEllipsize(TextUtils.TruncateAt.END);
        String content = RichTextCodec.toPlainText(vo.report.content);

        List<ItemField> itemFields= vo.report.formFields;
        // The label ends with a full-width colon, so the sub line reads as label, colon, then
        // text.
        String desc=getReportContentLabel(vo.report)+"\uff1a";
        if(CollectionUtils.isNotEmpty(itemFields)){
            boolean flag = false;
            for (ItemField item : itemFields) {
                if (null == item.value) {
                    item.value = "";
                }
                // The whole keyword is matched case-sensitively, with no splitting on spaces, and
                // the first field that contains it wins.
                if (item.value.indexOf(keyword)!=-1) {
                    String value = RichTextCodec.toPlainText(item.value);
                    applyHighlightSuffix(subText,getTextLimit(subText),value,keyword,2,item.label+"\uff1a");
                    flag = true;
                    break;

                }
            }

            //列表显示第一项
            if(!flag) {
                // Reached only when no field matched. The loop ran to the end without breaking, so
                // every null value is already empty and get(0) is valid on the non-empty list.
                ItemField item = itemFields.get(0);
                String value = RichTextCodec.toPlainText(item.value);
                applyHighlightSuffix(subText,getTextLimit(subText),value,keyword,2,item.label+"\uff1a");
            }
        } else {
            // With no form fields, the report content is shown under the label from
            // getReportContentLabel, for example the daily-content string for a DAILY report.
            applyHighlightSuffix(subText,getTextLimit(subText),content,keyword,2,desc);
        }
    }

    //获得显示的文本
    public String getReportContentLabel(WrkReportVo vo){
        // Any type other than WEEKLY or MONTHLY, including the default branch, falls back to the
        // daily-content label.
        String content = "";
        // A null reportType is labelled as daily content, since switching on a null enum would fail.
        if (null == vo.reportType) {
            return itemView.getResources().getString(R.string.report_daily_content);
        }
        switch (vo.reportType) {
            case DAILY:
                content = itemView.getResources().getString(R.string.report_daily_content);
                break;
            case WEEKLY:
                content = itemView.getResources().getString(R.string.report_weekly_content);
                break;
            case MONTHLY:
                content = itemView.getResources().getString(R.string.report_monthly_content);
                break;
            default:
                content=itemView.getResources().getString(R.string.report_daily_content);
                break;

        }
        return content;
    }


    /**
     * Builds the type name followed by a date in parentheses. A DAILY report gives the
     * daily_report text plus "(" + TimeUtils.formatDate(reportDate) + ")"; WEEKLY uses the week
     * range and MONTHLY the month.
     */
    public String buildReportTitle(WrkReportVo vo) {
        String result = "";
        // A null type only logs a warning and returns an empty title, since switching on a null
        // enum would throw.
        if (null == vo.reportType) {
            AppLogger.warn("BaseSearchViewHolder",
                    "vo.reportType == null");
            return result;
        }
        Resources res = itemView.getResources();
        // There is no default branch, so any type not listed leaves the title empty.
        switch (vo.reportType) {
            case DAILY:
                result += res.getString(R.string.daily_report);
                result += "(" + TimeUtils.formatDate(vo.reportDate) + ")";
                break;
            case WEEKLY:
                result += res.getString(R.string.weekly_report);
                result += "(" + TimeUtils.formatWeekReportRange(vo.reportDate) + ")";
                break;
            case MONTHLY:
                result += res.getString(R.string.monthly_report);
                result += "(" + TimeUtils.formatMonth(vo.reportDate) + ")";
                break;
        }
        return result;
    }

    public void bindImage(SearchWrkReportLineVo vo, String keyword,ImageWorker imageWorker) {
        super.bindAvatar(vo, keyword, imageWorker);
        // The parent's avatar binding runs before this check, so it still happens for a row with a
        // null report.
        if (null == vo.report) {
            return;
        }
        final WrkReportVo reportVo = vo.report;

        // The creator's thumbnail is loaded only when applyDeletedState returns false, and
        // reportVo.creator must be non-null on that path.
        boolean res = ContactViewUtils.applyDeletedState(avatarImage,
                null,
                imageWorker,
                reportVo.creator, reportVo.createdById);
        if (!res) {
            imageWorker.displayImage(PictureInfo.newContactSmall(reportVo.creator.thumbLabel),
                    reportVo.creator.name, avatarImage);
        }
    }

    public void openReport(SearchWrkReportLineVo vo,String keyword){
        //打开工作报告详情
        final Context context = itemView.getContext();
        // startWrkReportDetails needs an Activity, so the tap is ignored when the view's context
        // is not one or when the report is null.
        if (!(context instanceof Activity) || null == vo.report) {
            return;
        }
        AppRouter.WorkReportIntents.startWrkReportDetails
                ((Activity) context, vo.report.serverId, false);
    }

}
