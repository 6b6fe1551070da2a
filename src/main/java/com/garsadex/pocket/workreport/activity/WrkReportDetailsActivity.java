/*
 * Shows one work report in full with a comment section under it, and lets the report's author
 * forward, edit or delete it while other users can only forward it. onCreate builds the item
 * controller and then calls loadReport, which takes the report from one of three sources: a view
 * object passed in the intent, a local id read by a background task, or a server id fetched
 * through the service. Each load that succeeds binds the report to the controller and the comment
 * fragment and then calls sendComment. Separately, the activity checks whether the business-data
 * product was bought, fetches the query parameters, and asks for business data covering the
 * report's period; pendingVos holds a report bound before those parameters arrived. The fields
 * reportVo, reportId and reportSid are overwritten by every load path and read by the menu, delete
 * and result handlers.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseCommentActivity;
import com.garsadex.pocket.uin.common.BaseCommentFragment;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.ReportQuery;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks and long clicks itself, takes the copy choice from the select dialog, and listens
 * for comment actions from the fragment set up in the base class.
 */
public class WrkReportDetailsActivity extends BaseCommentActivity implements View.OnClickListener, View.OnLongClickListener, MoaSelectDialog.OnItemSelectListener, BaseCommentFragment.CommentActionListener {
    /**
     * 业务数据查看对象
     */
    WrkGetReportBindDataParamContoller bindDataParam;
    /**
     * 业务数据
     */
    WrkReportBindDataVo bindDataVo;
    /**
     * The report on screen. It is null until a load succeeds and is set back to null when a pull
     * refresh finds no report.
     */
    private WrkReportVo reportVo;
    /**
     * Server id of the report. It is 0 when unknown, and it is the key for pull refresh, deletion
     * and the result handed back to the caller.
     */
    private long reportSid;

    private TitleBar titleBar;
    private StringListPopup actionMenu;
    private View rootView;
    private WrkReportItemController itemController;
    /**
     * Server id of the signed-in user. It is compared with reportVo.createdById to decide which
     * right-hand title button and which click action to offer.
     */
    private long currentUserId;

    private ImageWorker imageWorker;
    /**
     * Local database id of the report. The edit path prefers it over reportSid whenever it is not
     * 0.
     */
    private int reportId;
    /**
     * Read from the intent and passed to the comment fragment, so the comment input can open with
     * the keyboard already up.
     */
    private boolean showKeyboard;
    private MoaSelectDialog selectDialog;
    /**
     * 是否已经拿到业务操作权限的标志
     */
    private boolean bindDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initController must run before loadReport, because every successful load path calls
        // itemController.bindReport. The product check started next runs on its own, so business
        // data may arrive before or after the report.
        initController();
        loadReport();
        loadBindDataConfig();
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent. The rl_bg view is optional in the layout and is only
        // repainted white when it exists.
        rootView = LayoutInflater.from(this).inflate(R.layout.view_wrkreport_details, null, false);
        if (rootView.findViewById(R.id.rl_bg) != null) {
            rootView.findViewById(R.id.rl_bg).setBackgroundColor(Color.WHITE);
        }
        return rootView;
    }

    @Override
    protected long getReportSid() {
        return reportSid;
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the local-database load when the screen closes, so its result is not applied to
        // a finishing activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public String getCommentKey() {
        return getString(R.string.umengpage_wrkreport_detail);
    }

    @Override
    protected void parseIntent(Intent data) {
        // Reads the three report keys; missing extras default to null or 0. This method also runs
        // on the data returned from the edit screen, and there it replaces all three keys and
        // showKeyboard.
        if (data == null) return;

        reportVo = data.getParcelableExtra("extra_wrkreport_vo");
        reportSid = data.getLongExtra("extra_wrkreport_sid", 0);
        reportId = data.getIntExtra("extra_wrkreport_id", 0);

        // A report can only be found if at least one key is usable: a view object, or a local id
        // or server id above 0. If none is usable, the user gets a toast and the screen closes.
        if (reportVo == null && reportSid <= 0 && reportId <= 0) {
            showCenterToastById(R.string.wrkreport_not_exist);
            finish();
        } else {
            showKeyboard = data.getBooleanExtra("extra_show_keyboard", false);
        }
    }

    @Override
    protected void initFragment() {
        // The right-hand items are hidden straight away and only shown by refreshRightButton after
        // a report is known. Until then, no menu or forward action can be tapped.
        titleBar = TitleBar.create(this, this, this, this, R.string.work_report_details, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink);
        titleBar.hideAllRightItems();
        super.initFragment();

        rootView.setOnLongClickListener(this);
        // Hides the attitude container in the shared detail layout; this screen does not use it.
        rootView.findViewById(R.id.linear_attitude_container).setVisibility(View.GONE);

        commentFragment.setCommentEnabled(true);
        commentFragment.setCommentActionListener(this);

        // The form margin dimension is reused as padding around the comment content.
        int dimen = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
        commentFragment.setContentPadding(dimen);

        commentFragment.setReplyModule(Reply.ReplyModule.WORK_REPORT);

        commentFragment.setShowKeyboard(showKeyboard);
    }

    private void initController() {
        // The helper exists only to set the loading image for this activity and supply its image
        // fetcher; the controller shares that fetcher with the image cache.
        ImageWorker2 workerHolder = new ImageWorker2(this);
        workerHolder.setLoadingImageForActivity(this);
        imageWorker = workerHolder.imageFetcher;
        itemController = new WrkReportItemController(imageCache, imageWorker);
        itemController.setDetailMode(true);
        itemController.bindViews(this);
        currentUserId = ApplicationUtils.getServerId();
    }

    private void refreshRightButton() {
        // The author sees the menu icon, which leads to forward, edit and delete. Anyone else sees
        // the forward icon, and onClick branches on the same comparison. reportVo must be non-null
        // when this is called.
        titleBar.setRightItemResource(0, (reportVo.createdById == currentUserId) ? R.drawable.menu_shrink : R.drawable.forward);
        titleBar.showRightItem(0);
    }

    /**
     * Kept as a field only so finish can cancel it.
     */
    BackgroundTask<Integer, Void, WrkReportVo> loadTask;

    private void loadReport() {
        // Keys are checked in priority order: a view object is used as is, then the local id, then
        // the server id. Only the first usable one is tried.
        if (reportVo != null) {
            reportId = reportVo.localId;
            reportSid = reportVo.serverId;
            // Keeps any business data already on the passed object, so a later pull refresh can
            // attach it to the fresh copy.
            if (reportVo.bindData != null) {
                bindDataVo = reportVo.bindData;
            }
            refreshRightButton();
            itemController.bindReport(reportVo);
            bindWrkReport(reportVo);


            commentFragment.setDataReady(true);
            commentFragment.setCommentCount(reportVo.commentNum);
            commentFragment.setCreatorId(reportVo.createdById);
            commentFragment.setSubjectServerId(reportVo.serverId);

            // Every successful load path ends here with the related ids, the work-report target
            // type, the server id and the creator.
            sendComment(reportVo.relatedIds, CommentTarget.WRKREPORT, reportVo.serverId, reportVo.createdById);
        } else if (reportId > 0) {
            loadTask = new BackgroundTask<Integer, Void, WrkReportVo>() {
                @Override
                protected WrkReportVo doInBackground(Integer... params) {
                    // Reads the report by local id on a worker thread. It returns null when no id
                    // parameter was given or when nothing was found.
                    return params != null && params.length > 0 ? WrkReportService.getReportByLocalId(params[0]) : null;
                }

                @Override
                protected void onPostExecute(WrkReportVo result) {
                    super.onPostExecute(result);
                    // A missing local record is shown as a deleted report: the comment fragment is
                    // told the subject is gone and the empty view replaces the content.
                    if (result == null) {
                        commentFragment.onSubjectDeleted();
                        setEmptyTip(R.string.wrkreport_deleted);
                        showEmptyView();
                        return;
                    }

                    reportVo = result;
                    reportId = reportVo.localId;
                    reportSid = reportVo.serverId;
                    refreshRightButton();
                    itemController.bindReport(reportVo);
                    bindWrkReport(reportVo);

                    commentFragment.setDataReady(true);
                    commentFragment.setCommentCount(reportVo.commentNum);
                    commentFragment.setCreatorId(reportVo.createdById);
                    commentFragment.setSubjectServerId(reportVo.serverId);

                    sendComment(reportVo.relatedIds, CommentTarget.WRKREPORT, reportVo.serverId, reportVo.createdById);
                }
            };
            loadTask.start(reportId);
        } else if (reportSid > 0) {
            // The listener can be called more than once for one request, and each call says
            // through its channel whether the data came from local storage (LOCALE) or from the
            // network (NET).
            WrkReportService.getReportByServerId(reportSid, new SendingListener() {
                @Override
                public <T> void deliver(final SendingListener.SendingInfo<T> info) {
                    // Stops a late delivery after the screen is closing or destroyed from touching
                    // views.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On an error, the toast is shown only when a report is already on
                            // screen. A failed first load shows no message.
                            if (info.error) {
                                onRefresh();
                                if (reportVo != null) {
                                    new ErrorMessages().showErrorToast(WrkReportDetailsActivity.this, info.errorCode);
                                }
                                return;
                            }
                            if (info.data != null) {
                                reportVo = (WrkReportVo) info.data;
                                reportId = reportVo.localId;
                                reportSid = reportVo.serverId;
                                refreshRightButton();
                                itemController.bindReport(reportVo);
                                bindWrkReport(reportVo);

                                commentFragment.setDataReady(true);
                                commentFragment.setCommentCount(reportVo.commentNum);
                                commentFragment.setCreatorId(reportVo.createdById);
                                commentFragment.setSubjectServerId(reportVo.serverId);

                                // Only this path passes related ids to the fragment directly, and
                                // only when the list is non-empty.
                                if (reportVo.relatedIds != null && reportVo.relatedIds.size() > 0) {
                                    commentFragment.setRelatedIds(reportVo.relatedIds);
                                }
                                sendComment(reportVo.relatedIds, CommentTarget.WRKREPORT, reportVo.serverId, reportVo.createdById);
                                // onRefresh is only called for the network delivery, not for the
                                // local one.
                                if (info.channel == SendingListener.SendingChannel.NET) onRefresh();
                            } else if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                // skip
                            } else if (info.channel == SendingListener.SendingChannel.NET && reportVo == null) {
                                // The deleted view appears only when the network returns no data
                                // and nothing was shown from a local delivery. An empty local
                                // delivery is ignored, so the network answer can still fill the
                                // screen.
                                commentFragment.onSubjectDeleted();
                                setEmptyTip(R.string.wrkreport_deleted);
                                showEmptyView();
                            }
                        }
                    });
                }
            }, true);
        } else {
            // Reached only when parseIntent did not close the screen and yet no key is usable, for
            // example after an edit result without keys. The event is only logged.
            AppLogger.info("WrkReportDetailsActivity", "None of wrkreportVo, wrkreportId and wrkreportSid is valid");
        }
    }

    private void forwardReport() {
        // Forwarding is delegated to the item controller, which receives the current report.
        itemController.shareToIm(reportVo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from the edit screen opened from the action menu. A result
        // without data or without RESULT_OK leaves the screen unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The returned data replaces the keys; if it has no view object, reportVo becomes
                // null and loadReport falls back to the ids. If it carries none of the three keys,
                // parseIntent shows a toast and closes the screen.
                parseIntent(data);
                loadReport();
                break;
        }
    }

    private void deleteReport() {
        // Deletion takes a list of server ids, so the single report is wrapped in a one-element
        // list.
        List<Long> wrkReportSids = new ArrayList<Long>();
        wrkReportSids.add(reportSid);
        showProgress(R.string.deleting_wait);
        WrkReportService.deleteReports(wrkReportSids, new Callback() {
            @Override
            @SuppressWarnings({"unchecked"})
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // The callback may come on any thread, so its handling is posted to the UI thread
                // before views are touched.
                WrkReportDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        onRefresh();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(WrkReportDetailsActivity.this, info.errorCode);
                        } else {
                            // On success, both ids go back to the caller so it can drop the report
                            // from its own list, and the screen closes.
                            final Intent data = new Intent();
                            data.putExtra("extra_wrkreport_id", reportId);
                            data.putExtra("extra_wrkreport_sid", reportSid);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletion only starts after the positive button is pressed; the negative button just closes
     * the dialog.
     */
    private void showDeleteConfirm() {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_to_delete_wrkreport))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteReport();
                    }
                });
        builder.show();
    }

    private void showActionMenu(View target) {
        // The popup is built once and reused. Its item order comes from the string array: 0
        // forwards, 1 edits and 2 deletes.
        if (actionMenu == null) {
            actionMenu = new StringListPopup(this, R.array.wrkreport_transfer_delete);
            actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int index, String str) {
                    switch (index) {
                        case 0:
                            forwardReport();
                            break;
                        case 1: //修改
                            // The edit screen needs the stored entity and not the view object, so
                            // the entity is read from the DAO on a background thread.
                            new AsyncTask<Void, Void, WrkReport>() {

                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected WrkReport doInBackground(Void... params) {
                                    return queryReport(params);
                                }

                                protected WrkReport queryReport(Void... params) {
                                    WrkReport entity = null;
                                    // A reportId of 0 means the local id is unknown, so the lookup
                                    // falls back to the server id.
                                    if (reportId != 0) {
                                        entity = WrkReportDao.getInstance().findById(reportId);
                                    } else {
                                        entity = WrkReportDao.getInstance().findByServerId(reportSid);
                                    }
                                    return entity;
                                }

                                @Override
                                protected void onPostExecute(WrkReport result) {
                                    onReportLoaded(result);
                                }

                                protected void onReportLoaded(WrkReport wrkReportEntity) {
                                    // If neither lookup finds a stored entity, the edit choice
                                    // does nothing.
                                    if (wrkReportEntity != null) {
                                        Intent editIntent = new Intent(WrkReportDetailsActivity.this, EditWorkReportActivity.class);
                                        editIntent.putExtra("extra_work_report_entity", wrkReportEntity);
                                        editIntent.putExtra("extra_work_report_type",
                                                wrkReportEntity.reportType);
                                        editIntent.putExtra("extra_wrkreport_vo", reportVo);
                                        // Request code 1 is what onActivityResult uses to reload
                                        // the report after editing.
                                        startActivityForResult(editIntent, 1);
                                        ActivityUtils.applyTransition(
                                                WrkReportDetailsActivity.this);
                                    }
                                }
                            }.execute();
                            break;
                        case 2:
                            showDeleteConfirm();
                            break;
                    }
                    // Dismissed after any choice, including the edit case, whose background load
                    // is still running.
                    actionMenu.dismiss();
                }
            });
        }
        actionMenu.showDropDownAt(target);
    }

    /**
     * Sends the caller the server id and whether the comment input still holds something. Back and
     * the title back button both use this instead of a plain finish.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("extra_sub_sid", getReportSid());
        data.putExtra("extra_is_ever_replied", hasPendingInput());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The comment fragment handles back first, for example to close its input; the screen
        // closes only when the fragment did not use the press.
        if (!commentFragment.handleBackPressed()) {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finishWithResult();
                break;
            case R.id.view_title_right:
                // This check matches refreshRightButton, so the icon shown and the action taken
                // always agree.
                if (currentUserId == reportVo.createdById) {
                    showActionMenu(v);
                } else {
                    forwardReport();
                }
                break;
            default:
                break;
        }
    }

    private void showOperationDialog() {
        // A one-item dialog built once; its only entry, index 0, is copy.
        if (selectDialog == null) {
            selectDialog = new MoaSelectDialog(this, R.string.operation, new int[]{R.string.copy}, this);
        }
        selectDialog.showDialog();
    }

    @Override
    public boolean onLongClick(View v) {
        showOperationDialog();
        // Returns false, so the long click is not marked as consumed.
        return false;
    }

    @Override
    public void onItemSelected(int index, String text) {
        switch (index) {
            case 0:
                copyContent();
                break;
        }
    }

    private void copyContent() {
        if (reportVo == null) {
            return;
        }
        // Reports without form fields copy their plain content; reports with fields copy a text
        // built from their labels and values.
        if (reportVo.formFields == null || reportVo.formFields.size() <= 0) {
            ClipboardUtils.copy((CharSequence) reportVo.content);
        } else {
            ClipboardUtils.copy((CharSequence) buildCopyText(reportVo));
        }
    }

    private String buildCopyText(WrkReportVo vo) {
        // Each field becomes its label and value on separate lines, with a blank line between
        // fields and none after the last. Two fields A=1 and B=2 give "A\n1\n\nB\n2".
        StringBuffer sb = new StringBuffer();
        ItemField field = null;
        for (int i = 0; i < vo.formFields.size(); i++) {
            field = vo.formFields.get(i);
            sb.append(field.label).append("\n").append(field.value);
            if (i < vo.formFields.size() - 1) {
                sb.append("\n\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void onPullRefresh() {
        // Refreshes by server id only, even if the report was first opened by local id.
        WrkReportService.getReportByServerId(reportSid, new SendingListener() {
            @Override
            public <T> void deliver(final SendingListener.SendingInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the network delivery ends the pull animation. A local delivery
                        // arriving first must not stop it too early.
                        if (info.channel == SendingListener.SendingChannel.NET) {
                            commentFragment.finishRefresh();
                        }
                        // Errors are shown for any channel, even when the screen already holds a
                        // report.
                        if (info.error) {
                            new ErrorMessages().showErrorToast(WrkReportDetailsActivity.this, info.errorCode);
                            return;
                        }

                        // Local deliveries are ignored after the error check, so the screen only
                        // changes on network data.
                        if (info.channel != SendingListener.SendingChannel.NET) {
                            return;
                        }
                        if (info.data != null) {
                            reportVo = (WrkReportVo) info.data;
                            reportId = reportVo.localId;
                            reportSid = reportVo.serverId;
                            refreshRightButton();
                            // The fresh object replaces the old one, so business data fetched
                            // earlier is attached again before rebinding, which keeps it on
                            // screen.
                            if (bindDataVo != null) {
                                //设置业务信息
                                reportVo.bindData = bindDataVo;
                            }

                            itemController.bindReport(reportVo);
                            bindWrkReport(reportVo);
                            commentFragment.reloadComments();
                            commentFragment.setCommentCount(reportVo.commentNum);
                            commentFragment.setCreatorId(reportVo.createdById);
                            commentFragment.setSubjectServerId(reportVo.serverId);
                            // The comment target is rebuilt from the refreshed report, holding one
                            // entry of the work-report type.
                            ArrayList<CommentData> target = new ArrayList<>();
                            CommentData data = new CommentData();
                            data.creatorId = reportVo.createdById;
                            data.type = CommentTarget.WRKREPORT;
                            data.serverId = reportVo.serverId;
                            target.add(data);
                            commentFragment.setCommentTargets(target);
                            if (info.channel == SendingListener.SendingChannel.NET) {
                                onRefresh();
                            }
                        } else {
                            // With no data, the report is dropped and its right-hand button
                            // hidden, so menu and forward actions cannot run on a null report.
                            reportVo = null;
                            titleBar.hideRightItem(0);
                            if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                // skip
                            } else if (info.channel == SendingListener.SendingChannel.NET && reportVo == null) {
                                commentFragment.onSubjectDeleted();
                                setEmptyTip(R.string.wrkreport_deleted);
                                showEmptyView();
                            }
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    public void onReloadFinished() {
    }

    /**
     * 加载订单的配置信息，并拿到是否购买的了配置项。
     */
    public void loadBindDataConfig() {
        // Business data is only requested when this product status reports it as bought. A failure
        // or a not-bought result leaves bindDataLoaded false, and no business query is built.
        StoreService3.loadProductStatus(ConfigureModule.WORKREPORT_BINDDATA, new ResultCallback<ProductStatus>() {
            @Override
            public void onSuccess(ProductStatus result, List<ProductStatus> cacheList) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (result != null && result.bought) {
                    //已购买产品业务数据
                    bindDataLoaded = true;
                    // Parameters are fetched only after the flag is set, so a report bound before
                    // this point gets no query until setBindData rebinds it.
                    loadBindDataParam();
                }
            }

            @Override
            public void onError(int errCode) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * 获取查询业务数据的必要参数
     */
    public void loadBindDataParam() {
        WrkReportService.getBindDataParam(new ResultCallback<WrkGetReportBindDataParamContoller>() {
            @Override
            public void onSuccess(final WrkGetReportBindDataParamContoller obj, List<WrkGetReportBindDataParamContoller> dataList) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // setBindData is posted to the UI thread because it updates the item controller.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBindData(obj);
                    }
                });

            }

            @Override
            public void onError(int errCode) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * 赋值给控制器，用于业务数据请求.
     */
    public void setBindData(WrkGetReportBindDataParamContoller obj) {
        // A null result is ignored and the earlier parameters stay in place.
        if (obj != null) {
            bindDataParam = obj;
            if (itemController != null) {
                itemController.setBindDataParam(bindDataParam);
                // A report bound before the parameters existed could not send its query, so the
                // first pending report is bound again now. The clear that follows also removes the
                // entry this rebind adds again.
                if (CollectionUtils.isNotEmpty(pendingVos)) {
                    bindWrkReport(pendingVos.get(0));
                    pendingVos.clear();
                }
            }
        }
    }

    /**
     * Reports bound but not yet given business data. An entry is added on every bind and the list
     * is cleared once matching data arrives or parameters are applied.
     */
    List<WrkReportVo> pendingVos = new ArrayList<>();

    /**
     * Queues the report and refreshes the controller's business area with the current parameters,
     * which may still be null. When the product is bought, it also builds a query and runs it once
     * parameters are known.
     */
    public void bindWrkReport(final WrkReportVo vo) {
        AppLogger.info("WrkReportDetailsActivity", "刷新 聚合数据 loadWrkReportBindData(), vo=" + vo.toString());
        if (vo != null) {
            if (vo != null) {
                pendingVos.add(vo);
                itemController.setBindDataParam(bindDataParam);
                itemController.refreshBindData(vo);
            }

            if (bindDataLoaded) {
                //有业务数据需要代填
                final List<ReportQuery> queries = new ArrayList<>();
                WrkReport.ReportType type = vo.reportType;
                if (type != null) {
                    // Starts as {0, 0}; only daily, weekly and monthly reports replace it with the
                    // bounds of the day, week or month around reportDate.
                    long[] interval = new long[2];
                    if (type == WrkReport.ReportType.DAILY) {
                        //日报
                        interval = TimeUtils.getDayRange(vo.reportDate);
                    } else if (type == WrkReport.ReportType.WEEKLY) {
                        //周报
                        interval = TimeUtils.getWeekRange(vo.reportDate);
                    } else if (type == WrkReport.ReportType.MONTHLY) {
                        //月报
                        interval = TimeUtils.getMonthRange(vo.reportDate);
                    }
                    ArrayList<Long> ulist = new ArrayList<>();
                    // The query covers only the report's creator, given as a one-element user
                    // list.
                    ulist.add(vo.createdById);

                    // One query per report, keyed by its server id with the interval's start and
                    // end.
                    final ReportQuery q = new ReportQuery(vo.serverId, interval[0], interval[1], null, ulist);
                    queries.add(q);

                    if (bindDataParam != null) {
                        // The query runs off the main thread; without parameters nothing is sent
                        // until setBindData supplies them.
                        new BackgroundTask2<Object, Object, Callback.CallbackInfo<WrkReportBindDataVo>>() {

                            @Override
                            protected Callback.CallbackInfo<WrkReportBindDataVo> doInBackground(Object... params) {
                                Callback.CallbackInfo<WrkReportBindDataVo> result = null;

                                result = WrkReportService.getBindData(queries, bindDataParam);

                                return result == null ? null : result;
                            }

                            @Override
                            protected void onPostExecute(Callback.CallbackInfo<WrkReportBindDataVo> result) {
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                if (result == null) {
                                    //没结果.
                                    return;
                                } else {
                                    if (result.error) {
                                        //异常
                                    } else {
                                        //成功
                                        List<WrkReportBindDataVo> lists = result.dataList;
                                        if (CollectionUtils.isNotEmpty(lists)) {
                                            WrkReportBindDataVo bindDataVo = lists.get(0);
                                            // The first result is used only when its server id
                                            // matches the queried report, so data meant for
                                            // another report is not applied.
                                            if (bindDataVo.serverId == vo.serverId) {
                                                pendingVos.clear();
                                                //赋值给本地值
                                                WrkReportDetailsActivity.this.bindDataVo = bindDataVo;
                                                vo.bindData = bindDataVo;
                                                if (itemController != null) {
                                                    // The controller is refreshed only if the screen
                                                    // still shows this report, since a refresh or edit
                                                    // may have replaced reportVo while the query was
                                                    // running.
                                                    if (reportVo != null && vo.serverId == reportVo.serverId) {
                                                        itemController.setBindDataParam(bindDataParam);
                                                        itemController.refreshBindData(vo);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }.executeTask();
                    }
                }
            }
        }
    }
}
