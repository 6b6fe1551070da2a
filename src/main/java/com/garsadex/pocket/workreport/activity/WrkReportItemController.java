/*
 * Fills one work-report card from a WrkReportVo. The card's views come either from the detail
 * screen, looked up by id in bindViews, or from a list row's ViewHolder in bindViewsFromHolder,
 * and one of these must run before bindReport reads the fields. bindReport sets the author avatar
 * and name, the form or plain-text body with optional keyword highlighting, the period title, the
 * send-status line, the comment and look counts, the pictures and the aggregated bind-data strip.
 * It also wires taps to the profile, detail, repost-to-chat and legwork screens. The setters for
 * summary mode, source, span listener and bind-data parameters are read during bindReport, so they
 * take effect on the next bind.
 */
package com.garsadex.pocket.workreport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.ui.common.ContactTextView;
import com.garsadex.pocket.ui.common.FailTipHelper;
import com.garsadex.pocket.ui.common.TextViewClickColorSpan;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TextHighlightUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.adapter.WrkReportListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.pocket.workreport.wedgit.FlexboxLayoutView;
import com.garsadex.pocket.workreport.wedgit.MyFormMultiContentView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WrkReportItemController {
    private static final String TAG = "WrkReportItemController";

    /**
     * When non-null, the avatar is loaded through displayImageInView with this view and
     * parentLayout, otherwise through plain displayImage; both are public and set by the caller
     * before bindReport.
     */
    public View rootView;
    public ViewGroup parentLayout;
    /**
     * When non-empty it is highlighted in the body: the form view gets it with a fixed orange
     * colour, and plain text goes through TextHighlightUtils.
     */
    public String keyword;

    /**
     * 头像和底部的line*
     */
    private ImageView topLineImage, headImage;

    private ContactTextView userNameView;
    private TextView subTextView, dateView, contentView;
    private MyFormMultiContentView multiContentView;
    private TextView legworkNumberView;

    private ImageView bottomLineImage;
    private FlexiblePictureLayout pictureLayout;

    private ImageView attitudeImage;
    private LinearLayout extraLayout;
    private FrameLayout lookContainer, commentContainer, repostContainer;
    private TextView lookButton, commentButton, repostButton;
    private AnnexView attachView;

    /**
     * 绑定数据的相关字段*
     */
    private FlexboxLayoutView bindDataLayout;
    private WrkGetReportBindDataParamContoller bindParamController;

    /**
     * When true, the sub text always shows the send time and never the sending or failed states;
     * setDetailMode(false) turns it on.
     */
    private boolean summaryOnly = false;
    /**
     * Handed to FailTipHelper for the tappable part of a failure tip; it stays null until
     * setColorSpanListener is called.
     */
    private TextViewClickColorSpan.OnSpanClickListener colorSpanListener;
    /**
     * Used on every bindReport, including the null-report path, so it must not be null.
     */
    private ImageWorker avatarWorker;
    /**
     * May be null; bindPictures then leaves the picture layout's own worker unchanged.
     */
    private ImageWorker pictureWorker;

    /**
     * Passed unchanged to the report detail screen when the comment or look area is tapped.
     */
    private int fromSource = 1111;

    /**
     * The avatar worker is used unguarded by bindReport, while the picture worker is null-checked
     * in bindPictures.
     */
    public WrkReportItemController(ImageWorker avatarWoker, ImageWorker pictureWorker) {
        this.avatarWorker = avatarWoker;
        this.pictureWorker = pictureWorker;
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public void setSummaryOnly(boolean summaryOnly) {
        this.summaryOnly = summaryOnly;
    }

    /** 详情界面显示完整内容, 列表只显示摘要 */
    public void setDetailMode(boolean detailMode) {
        // Inverse of summaryOnly, so setDetailMode(true) makes the sub text follow the live send
        // status.
        setSummaryOnly(!detailMode);
    }

    /** 重新显示汇报的聚合数据 */
    public void refreshBindData(WrkReportVo vo) {
        // Null-guarded entry that rebuilds only the bind-data strip, for callers that don't need
        // to rebind the whole card.
        if (vo != null) {
            bindBindData(vo);
        }
    }

    /**
     * Does not look up extraLayout. The views that bindReport uses without a null check (name,
     * head, content, form, legwork number, buttons, containers, pictures) must exist in the
     * activity's layout.
     */
    public void bindViews(Activity activity) {
        topLineImage = (ImageView) activity.findViewById(R.id.img_line_top);
        headImage = (ImageView) activity.findViewById(R.id.img_head);
        userNameView = (ContactTextView) activity.findViewById(R.id.txt_user_name);
        subTextView = (TextView) activity.findViewById(R.id.txt_sub_text);
        dateView = (TextView) activity.findViewById(R.id.txt_date);
        contentView = (TextView) activity.findViewById(R.id.txt_wrkreport_content);
        multiContentView = (MyFormMultiContentView) activity
                .findViewById(R.id.myform_multi_content_view);
        legworkNumberView = (TextView) activity.findViewById(R.id.txt_legwrk_number);

        bottomLineImage = (ImageView) activity.findViewById(R.id.img_line_bottom);
        pictureLayout = (FlexiblePictureLayout) activity
                .findViewById(R.id.gl_photo_container);

        attitudeImage = (ImageView) activity
                .findViewById(R.id.img_attitude_container);

        lookContainer = (FrameLayout) activity.findViewById(R.id.frame_look_container);
        commentContainer = (FrameLayout) activity.findViewById(R.id.frame_comment_container);
        repostContainer = (FrameLayout) activity.findViewById(R.id.frame_repost_container);

        lookButton = (TextView) activity.findViewById(R.id.btn_look);
        commentButton = (TextView) activity.findViewById(R.id.btn_comment);
        repostButton = (TextView) activity.findViewById(R.id.btn_repost);

        attachView = (AnnexView) activity.findViewById(R.id.attach_view);

        // 绑定数据的layout
        bindDataLayout = (FlexboxLayoutView) activity
                .findViewById(R.id.fbl_workreport_binddata);
    }

    /**
     * 绑定 ViewHolder
     */
    public void bindViewsFromHolder(WrkReportListAdapter.ViewHolder holder) {
        // Points this controller at one recycled row's views, so the same instance can bind each
        // row in turn before bindReport.
        topLineImage = holder.topLine;
        headImage = holder.headImage;
        userNameView = holder.userName;
        subTextView = holder.subText;
        dateView = holder.dateText;
        contentView = holder.contentText;
        multiContentView = holder.multiContentView;
        legworkNumberView = holder.legworkNumber;
        bottomLineImage = holder.bottomLine;
        pictureLayout = holder.pictureLayout;
        attitudeImage = holder.attitudeImage;
        extraLayout = holder.extraLayout;
        lookContainer = holder.lookContainer;
        commentContainer = holder.commentContainer;
        repostContainer = holder.repostContainer;
        repostButton = holder.repostButton;
        lookButton = holder.lookButton;
        commentButton = holder.commentButton;
        attachView = holder.attachView;
        bindDataLayout = holder.bindDataLayout;
    }

    public void bindReport(final WrkReportVo vo) {
        // With no report, only the avatar is reset to the default small contact picture; every
        // other view keeps what it showed before.
        if (vo == null) {
            Log.e(TAG, "wrkreportvo is null!");
            PictureInfo info = PictureInfo.newContactSmall("");
            avatarWorker.displayImage(info, headImage);
            return;
        }
        // The attachment view is optional, which is why it is null-checked; its visibility is set
        // in both branches so a recycled row drops old attachments.
        if (attachView != null) {
            if (CollectionUtils.isNotEmpty(vo.annexes)) {
                attachView.setVisibility(View.VISIBLE);
                attachView.setAnnex(vo.annexes);
            } else {
                attachView.setVisibility(View.GONE);
            }
        }
        // Three comments show "3"; zero or fewer show the comment label instead.
        if (vo.commentNum > 0) {
            commentButton.setText("" + vo.commentNum);
        } else {
            commentButton.setText(R.string.comment);
        }

        // The look count is the number of related ids, so five ids show "5"; a null or empty list
        // shows the label.
        if (CollectionUtils.isNotEmpty(vo.relatedIds)) {
            lookButton.setText("" + vo.relatedIds.size());
        } else {
            lookButton.setText(R.string.wrkreport_look);
        }

        final Contact creator = vo.creator;
        userNameView.setContent(creator);
        // A missing or deleted creator gets the default avatar, but the name view above is still
        // filled from the same Contact.
        if (creator == null || creator.isDelete() == IsDelete.YES) {
            Log.e(TAG, "WrkReportVO`s creater is null");
            avatarWorker.setDefaultImage(headImage);

        } else {
            PictureInfo info = PictureInfo.newContactSmall(creator.thumbLabel);
            // Inside a list, the loader also receives rootView, parentLayout and the thumb label;
            // otherwise it uses the plain call with the name as fallback text.
            if (rootView != null) {
                avatarWorker.displayImageInView(info, creator.name, headImage,
                        3, rootView, parentLayout, creator.thumbLabel);
            } else {
                avatarWorker.displayImage(info, creator.name, headImage);
            }
        }
        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deleted but non-null creator still opens its person detail; only a null
                // creator falls back to the roster detail with id -1.
                if (creator != null) {
                    AppRouter.PersonDetailIntents
                            .startPersonDetail(userNameView.getContext(),
                                    creator,
                                    false);
                } else {
                    RosterNavigator
                            .openPersonDetail(userNameView.getContext(),
                                    -1L);
                }
            }
        };
        userNameView.setOnClickListener(profileClickListener);
        headImage.setOnClickListener(profileClickListener);

        // 如果Form字段有值，则用表单模式。若无，回退到沿用之前的模式
        // 表单view设置显示与否，显示哪个view
        if (vo.formFields != null && vo.formFields.size() > 0) {
            // 表单方式
            contentView.setVisibility(View.GONE);
            // Form mode is used when formFields is non-empty; the plain content view is hidden so
            // only one body shows.
            multiContentView.setVisibility(View.VISIBLE);
            // 设置关键字
            if (!TextUtils.isEmpty(keyword)) {
                multiContentView.setKeyword(keyword,
                        Color.parseColor("#FF7F00"));
            }
            // 设置表单内容
            multiContentView.setWrkReportVo(vo);
        } else {
            // 文本内容方式，直接沿用之前的
            contentView.setVisibility(View.VISIBLE);
            multiContentView.setVisibility(View.GONE);
            // With a keyword, TextHighlightUtils sets the text itself, so setText is only used
            // when there is nothing to highlight.
            if (!TextUtils.isEmpty(keyword)) {
                TextHighlightUtils.highlightKeyword(contentView, vo.content,
                        keyword);
            } else {
                contentView.setText(vo.content);
            }
        }

        // shouldShowDate always returns true here, so the period title is rewritten on every bind.
        if (shouldShowDate()) {
            dateView.setText(buildReportTitle(vo));
        }

        // In summary mode or after a successful send, the sub text shows the send time. A failure
        // shows an error tip and makes the view clickable so its span can be tapped. Any other
        // status shows the sending state.
        if (summaryOnly) {
            bindSubText("", vo);
        } else {
            AppLogger.info(TAG, "SendStatus=" + vo.sendStatus);
            if (vo.sendStatus == SendStatus.SUCCESS) {
                bindSubText("", vo);
            } else if (vo.sendStatus == SendStatus.FAILURE) {
                showServerError(vo.errCode, vo.reportType);
                if (subTextView != null) {
                    subTextView.setClickable(true);
                    subTextView.setFocusable(true);
                }
            } else {
                if (subTextView != null) {
                    subTextView.setText(R.string.sending);
                    subTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.msg_sending, 0, 0, 0);
                    subTextView.setTextColor(Color.parseColor("#324C81"));
                    subTextView.setClickable(false);
                    subTextView.setFocusable(false);
                    // Clearing the movement method stops a tappable span left over from an earlier
                    // failure bind from reacting while the report is still sending.
                    subTextView.setMovementMethod(null);
                }
            }
        }
        // The legwork number is always hidden here, although its click listener is still attached
        // below.
        legworkNumberView.setVisibility(View.GONE);

        // Repost, comment and look actions are wired only for sent reports. Otherwise their
        // listeners are cleared, so a recycled row that last showed a sent report can't open
        // details for an unsent one.
        if (vo.sendStatus == SendStatus.SUCCESS) {
            // Exceptions are printed and swallowed so pictures and bind data below are still
            // bound, for example when an optional container is missing.
            try {
                // 转发
                View.OnClickListener repostClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WrkReportItemController.this.shareToIm(vo);
                    }
                };
                repostContainer.setOnClickListener(repostClickListener);
                repostButton.setOnClickListener(repostClickListener);

                // 评论
                View.OnClickListener commentClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentButton == null
                                || commentButton.getContext() == null) {
                            return;
                        }

                        Context context = commentButton.getContext();
                        Activity activity = null;
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        }

                        // Opens details when either serverId or localId is non-zero, passing the
                        // local id as well. The flag is true when the report has no comments, and
                        // activity stays null if the button's context is not an Activity.
                        if (vo.serverId != 0) {
                            AppRouter.WorkReportIntents.startWrkReportDetails(activity,
                                    vo,
                                    vo.serverId,
                                    vo.localId,
                                    vo.commentNum <= 0,
                                    fromSource);
                        } else if (vo.localId != 0) {
                            AppRouter.WorkReportIntents.startWrkReportDetails(activity,
                                    vo,
                                    vo.serverId,
                                    vo.localId,
                                    vo.commentNum <= 0,
                                    fromSource);
                        }

                    }
                };
                commentContainer.setOnClickListener(commentClickListener);
                commentButton.setOnClickListener(commentClickListener);

                if (lookContainer != null) {
                    lookContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lookContainer == null
                                    || lookContainer.getContext() == null) {
                                return;
                            }

                            Context context = lookContainer.getContext();
                            Activity activity = null;
                            if (context instanceof Activity) {
                                activity = (Activity) context;
                            }

                            // The same navigation as the comment tap, but the flag is always
                            // false.
                            if (vo.serverId != 0) {
                                AppRouter.WorkReportIntents.startWrkReportDetails(activity,
                                        vo,
                                        vo.serverId,
                                        vo.localId,
                                        false,
                                        fromSource);
                            } else if (vo.localId != 0) {
                                AppRouter.WorkReportIntents.startWrkReportDetails(activity,
                                        vo,
                                        vo.serverId,
                                        vo.localId,
                                        false,
                                        fromSource);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // lookContainer is cleared last, so if it is null the exception is caught only after
            // the other four listeners are already cleared.
            try {
                repostContainer.setOnClickListener(null);
                repostButton.setOnClickListener(null);
                commentContainer.setOnClickListener(null);
                commentButton.setOnClickListener(null);
                lookContainer.setOnClickListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Pictures are rebound on every call, whatever the send status.
        bindPictures(vo);

        // Opens the legwork list for the creator's id, the report date and the report type.
        legworkNumberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (legworkNumberView == null || vo == null) {
                    return;
                }

                AppRouter.WorkReportIntents.startWrkReportLegwrk(
                        legworkNumberView.getContext(), vo.createdById, vo.reportDate,
                        vo.reportType);
            }
        });

        // 绑定数据
        bindBindData(vo);

    }

    public void setBindDataParam(WrkGetReportBindDataParamContoller contoller) {
        this.bindParamController = contoller;
    }

    /**
     * The strip is visible only when vo.bindData exists, a parameter controller has been set and
     * hasAnyNewData returns true. Its items are built for a single employee id, the creator.
     * removeAllViews runs first so items never pile up across binds. vo itself must be non-null.
     */
    public void bindBindData(WrkReportVo vo) {
        if (bindDataLayout != null) {
            bindDataLayout.removeAllViews();
            if (vo.bindData != null) {
                WrkReportBindDataVo bindData = vo.bindData;
                if (bindParamController != null) {
                    boolean canShow = bindData
                            .hasAnyNewData(bindParamController);
                    if (!canShow) {
                        bindDataLayout.setVisibility(View.GONE);
                    } else {
                        List<Long> empIds = new ArrayList<Long>();
                        empIds.add(vo.createdById);
                        bindDataLayout.addBindDataItems(empIds, bindParamController,
                                bindData, vo.reportType, vo.reportDate);
                        bindDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    bindDataLayout.setVisibility(View.GONE);
                }
            } else {
                bindDataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats createdTime as month-day hour:minute in the zone TimeUtils.getShanghaiZone returns.
     */
    public String formatSendTime(WrkReportVo vo) {
        return TimeUtils.formatTime(vo.createdTime, "MM-dd HH:mm", TimeUtils.getShanghaiZone());
    }

    /**
     * Resets colour, size, drawable and movement method as well as the text, so failure or sending
     * styling from an earlier bind doesn't carry over.
     */
    public void bindSubText(String banner, final WrkReportVo vo) {
        String dateText = formatSendTime(vo);
        if (subTextView != null) {
            subTextView.setText(dateText);
            subTextView.setTextColor(Color.parseColor("#666666"));
            subTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP, 11);
            subTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            subTextView.setMovementMethod(null);
        }
    }

    /**
     * Returns "" when reportType is null. Otherwise gives the cycle label followed by the period
     * in parentheses: a date with weekday for daily, a range for weekly, the month for
     * monthly. contentView must be bound for its resources.
     */
    public String buildReportTitle(WrkReportVo vo) {
        StringBuilder builder = new StringBuilder();
        if (vo.reportType == null) {
            AppLogger.info(TAG,
                    "vo.reportType == null");
            return "";
        }

        Resources resources = contentView.getResources();
        // A report type outside these three cases leaves the builder empty, so the title is an
        // empty string.
        switch (vo.reportType) {
            case DAILY:
                builder.append(resources
                        .getString(R.string.daily_report));
                builder.append("(").append(
                        TimeUtils
                                .formatDateWithWeekday(vo.reportDate))
                        .append(")");
                break;
            case WEEKLY:
                builder.append(resources
                        .getString(R.string.weekly_report));
                builder.append(
                        "("
                                + TimeUtils
                                .formatWeekReportRange(vo.reportDate))
                        .append(")");
                break;
            case MONTHLY:
                builder.append(resources
                        .getString(R.string.monthly_report));
                builder.append("(").append(
                        TimeUtils
                                .formatMonth(vo.reportDate))
                        .append(")");
                break;
        }

        return builder.toString();
    }

    /**
     * Wraps the report's server id and share text in one chat message and opens the
     * forward-to-chat screen with a one-element list; it needs the name view's context.
     */
    public void shareToIm(WrkReportVo vo) {
        if (userNameView == null || userNameView.getContext() == null) {
            return;
        }

        ImJsonParser.ImWrkReport wrkReport = new ImJsonParser.ImWrkReport();
        wrkReport.workReportSid = vo.serverId;
        wrkReport.content = buildShareText(vo);
        IMBaseChatMessage chatMsg = ImMessageBuilder
                .buildWrkReportMessage(wrkReport);
        ArrayList<IMBaseChatMessage> list = new ArrayList<IMBaseChatMessage>();
        list.add(chatMsg);
        AppRouter.ChatIntents.startTransformChat(userNameView.getContext(),
                list);
    }

    /**
     * Returns "" when the type is null or the name view or its resources are missing. A missing
     * creator or name becomes "". Daily reports use the full date here, not the weekday form used
     * by the title.
     */
    public String buildShareText(WrkReportVo vo) {
        if (vo.reportType == null) {
            AppLogger.info(TAG, "vo.report == null");
            return "";
        }
        if (userNameView == null) {
            return "";
        }
        Resources resources = userNameView.getResources();
        if (resources == null) {
            return "";
        }
        Contact creator = vo.creator;
        String creatorUserName = "";
        if (creator != null) {
            creatorUserName = creator.getName();
            if (creatorUserName == null) {
                creatorUserName = "";
            }
        }

        String cycleName = "";
        String timeStr = "";
        switch (vo.reportType) {
            case DAILY:
                cycleName = resources
                        .getString(R.string.daily_report);
                timeStr = TimeUtils
                        .formatDateFull(vo.reportDate);

                break;
            case WEEKLY:
                cycleName = resources
                        .getString(R.string.weekly_report);
                timeStr = TimeUtils
                        .formatWeekReportRange(vo.reportDate);
                break;
            case MONTHLY:
                cycleName = resources
                        .getString(R.string.monthly_report);
                timeStr = TimeUtils
                        .formatMonth(vo.reportDate);

                break;
        }

        // The share string is filled in order with creator name, cycle label and period text.
        return resources.getString(R.string.wrkreport_share_im,
                creatorUserName, cycleName, timeStr);
    }

    /**
     * 用于控制日期是否显示
     */
    public boolean shouldShowDate() {
        // Public and non-final, so a subclass can override it to leave dateView untouched.
        return true;
    }

    /**
     * A null picture list is treated as empty, which also hides the layout. The layout is cleared
     * before re-adding so rows don't keep older pictures.
     */
    private void bindPictures(final WrkReportVo vo) {
        List<ImJsonParser.ImPictureOrFile> pictureList = vo.pictures;
        if (pictureList == null) {
            pictureList = new ArrayList<ImJsonParser.ImPictureOrFile>();
        }
        pictureLayout
                .setVisibility(pictureList.size() > 0 ? View.VISIBLE : View.GONE);
        pictureLayout.removeAll();

        if (pictureWorker != null) {
            pictureLayout.setImageWorker(pictureWorker);
        }
        final ArrayList<String> fileNames = new ArrayList<String>();
        for (final ImJsonParser.ImPictureOrFile picture : pictureList) {
            fileNames.add(picture.toString());
            pictureLayout.add(picture);
        }
        // Exactly one picture is shown at free size; two or more use the layout's regular sizing.
        pictureLayout.setImageSizeFree(pictureList.size() == 1);
        pictureLayout
                .setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

                    @Override
                    public void onClick(int clickPos, String clickImgUrl,
                                        List<String> pictureUrls) {
                        // The viewer gets the toString names collected above and the tapped
                        // position; the url list passed by the layout is not used.
                        AppRouter.MiscIntents.startImageShow(
                                pictureLayout.getContext(),
                                fileNames, true, clickPos);
                    }
                });
    }

    /**
     * Any code other than REPORT_SERVER_ERROR shows a generic retry tip. That code shows a
     * per-type alert with an edit link, and a null or other type still shows the link with an
     * empty message. Nothing happens if the sub text view is not bound.
     */
    public void showServerError(long errCode, WrkReport.ReportType type) {
        if (subTextView == null) {
            return;
        }

        if (errCode != ErrorCodes.REPORT_SERVER_ERROR) {
            FailTipHelper.showRetryTip(subTextView, colorSpanListener);
        } else {
            Resources resources = subTextView.getResources();
            String errMessage = "";
            if (type != null) {
                switch (type) {
                    case DAILY:
                        errMessage = resources
                                .getString(R.string.dayly_server_error_alert);
                        break;
                    case WEEKLY:
                        errMessage = resources
                                .getString(R.string.weekly_server_error_alert);
                        break;
                    case MONTHLY:
                        errMessage = resources
                                .getString(R.string.monthly_server_error_alert);
                        break;
                    default:
                        break;
                }
            }
            String word = resources
                    .getString(R.string.edit);
            FailTipHelper.showTip(subTextView,
                    errMessage, word, colorSpanListener);
        }
    }

    /**
     * Read while bindReport builds a failure tip, so it should be set before binding.
     */
    public void setColorSpanListener(TextViewClickColorSpan.OnSpanClickListener colorSpanListener) {
        this.colorSpanListener = colorSpanListener;
    }

    /**
     * 工作报告详情图片的点击listener
     */
    private class ImageClickListener implements View.OnClickListener {

        private ArrayList<String> imageUrls;
        private int position;
        WrkReportItemController owner;

        @Override
        public void onClick(View v) {
            if (owner.legworkNumberView != null) {
                Context context = owner.legworkNumberView.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    AppRouter.MiscIntents.startImageShow(context, imageUrls, true,
                            position);
                    ActivityUtils.applyTransition(activity);
                }
            }
        }
    }

}
