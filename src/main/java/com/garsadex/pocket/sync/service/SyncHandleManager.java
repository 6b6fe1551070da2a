/*
 * Routes server push frames to the app modules they change. dispatch turns the protocol number
 * into a category with ProtocolCodes.toCategory and calls one handler per category. Each handler
 * matches the exact push type, parses the bytes into a PB_ message with ProtoParser or Wire, and
 * then stores the new values, asks a service to fetch fresh data, or both. Screens learn of the
 * change through Intent broadcasts or EventBus events, usually sent after the store or fetch step.
 * Some work leaves the calling thread through AsyncJob, BlockingTask or a plain Thread, and many
 * broadcasts raised from async callbacks are posted through MoaApplication.mainHandler.
 */
package com.garsadex.pocket.sync.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.IM.handler.IMMessageHandler;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.customer.CustomerAttrUtils;
import com.garsadex.pocket.customer.dao.CustomerCommonDaoImpl;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.CustomerCommon;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerCommonBuilder;
import com.garsadex.pocket.expenses.service.ExpensePushService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.notify.activity.BaseNotifyContentListActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.activity.NotifyOwnSendContentListActivity;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.UntreatNotifyManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.protobuf.PB_ACAppPush;
import com.garsadex.pocket.protobuf.PB_ACAppPushType;
import com.garsadex.pocket.protobuf.PB_AthCancelPush;
import com.garsadex.pocket.protobuf.PB_AthWebStatus;
import com.garsadex.pocket.protobuf.PB_AthWebStatusPush;
import com.garsadex.pocket.protobuf.PB_CustmAttrPush;
import com.garsadex.pocket.protobuf.PB_CustmAttrsDoc;
import com.garsadex.pocket.protobuf.PB_CustmLabelDoc;
import com.garsadex.pocket.protobuf.PB_CustmLabelPush;
import com.garsadex.pocket.protobuf.PB_CustmNillablePush;
import com.garsadex.pocket.protobuf.PB_DcPushProductConfig;
import com.garsadex.pocket.protobuf.PB_DcPushProductStatus;
import com.garsadex.pocket.protobuf.PB_DcPushStartImage;
import com.garsadex.pocket.protobuf.PB_DcStartImage;
import com.garsadex.pocket.protobuf.PB_DomainSet;
import com.garsadex.pocket.protobuf.PB_LocateMode;
import com.garsadex.pocket.protobuf.PB_LocateModePush;
import com.garsadex.pocket.protobuf.PB_LwConfigPush;
import com.garsadex.pocket.protobuf.PB_NotificationMsg;
import com.garsadex.pocket.protobuf.PB_PermitChangePush;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.PB_PrvlgManChangePush;
import com.garsadex.pocket.protobuf.PB_PwChangePush;
import com.garsadex.pocket.protobuf.PB_RegJoinDomainMsg;
import com.garsadex.pocket.protobuf.PB_ReimburseNoticePush;
import com.garsadex.pocket.protobuf.PB_ReturnVisitSwitchPush;
import com.garsadex.pocket.protobuf.PB_RstPersonChangePush;
import com.garsadex.pocket.protobuf.PB_RstPersonChangePushType;
import com.garsadex.pocket.protobuf.PB_SalesChanceStepDoc;
import com.garsadex.pocket.protobuf.PB_ScStepPush;
import com.garsadex.pocket.protobuf.PB_SdChangePush;
import com.garsadex.pocket.protobuf.PB_TaskChangePush;
import com.garsadex.pocket.protobuf.PB_TaskFinishRulePush;
import com.garsadex.pocket.protobuf.PB_WaAutoSignPush;
import com.garsadex.pocket.protobuf.PB_WaChangePush;
import com.garsadex.pocket.protobuf.PB_WaChangePushType;
import com.garsadex.pocket.protobuf.PB_WorkflowNoticePush;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsPushChangeInfo;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.roster.dao.CollectionRecentlyDao;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.net.DomainSetRequester;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.schedule.remote.ScheduleSyncHelper;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.task.callback.SyncTaskRuleCallback;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.service.TaskUntreatedEvents;
import com.garsadex.pocket.utils.NotificationUtils;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.tools.task.BlockingTask;
import com.garsadex.pocket.utils.tools.task.ProtoParser;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.event.BoundInfoEvent;
import com.garsadex.pocket.workattendance.pojo.BoundInfo;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.pojo.WorkflowPushEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.pocket.worktrack.event.WtEmptyEvent;
import com.garsadex.pocket.worktrack.sync.WtSyncService;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.permission2.LocationModeCache;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.connect.AutoConnector;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.agent.sync.RequestAgentService;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.squareup.wire.Wire;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Its only field is the constant log tag, so any instance can serve any push, and separate
 * instances share nothing but the application singletons the handlers call.
 */
public class SyncHandleManager {
    /**
     * Log tag for most AppLogger calls here; a few calls pass the literal class name or another
     * tag instead.
     */
    private final String tag = "SyncHandleManager";

    /**
     * 请求响应处理入口
     *
     * @param type 协议号
     * @param data 响应数据
     */
    public void dispatch(int type, byte[] data) {
        // The category picks the handler, and each handler then compares the full type against its
        // ProtocolCodes constants. In handlers that compare against constants, a type with no
        // matching constant passes through with no work done.
        int category = ProtocolCodes.toCategory(type);
        // While the login flag is set, every push is dropped and only an error is logged; nothing
        // is kept here for replay after login.
        if (LoginActivity.loginFlag.get()) {
            AppLogger.error(tag, "处于登录中...");
            return;
        }

        // Only SQLException and IOException are caught here, and both are logged at info level.
        // Any other exception from a handler that has no catch of its own propagates to the caller
        // of dispatch.
        try {
            switch (category) {
                case 2:// 认证推送
                    handleAuthPush(type, data);
                    break;

                case 3:// 联系人模块推送
                    handleRosterPush(type, data);
                    break;

                case 1:// 通知模块推送
                    handleNotifyPush(type, data);
                    break;

                case 6:// 流程审批
                    AppLogger.info("流程推送");
                    handleWorkflowPush(type, data);
                    break;
                case 4:// 即时通讯
                    // Instant-messaging frames are handed to a background job, so this dispatch
                    // returns at once.
                    new AsyncJob() {
                        @Override
                        public void run() {
                            // type and data are method parameters that are effectively final, so
                            // the job can capture them. An exception thrown by IMMessageHandler
                            // occurs after dispatch has returned, so the catch clauses below never
                            // see it.
                            new IMMessageHandler().dispatch(type, data);
                        }

                    }.execute();
                    break;

                case 13://公司加入推送
                    handleJoinDomainPush(type, data);
                    break;
                case 15://应用推送
                    AppLogger.info("应用变更推送");
                    handleAppPush(type, data);
                    break;

                case 17://考勤推送
                    AppLogger.info("考勤变更推送");
                    handleAttendancePush(type, data);
                    break;

                case 16:
                    handlePrivilegePush(type, data);
                    break;

                case 56:
                    handlePermitPush(type, data);
                    break;

                case 52:
                    handleTaskPush(type, data);
                    break;

                case 55:
                    handleLegWorkPush(type, data);
                    break;

                case 54:
                    handleCustomerPush(type, data);
                    break;

                case 57:
                    handleWorkReportPush(type, data);
                    break;

                case 64:
                    handleSalesStepPush(type, data);
                    break;
                case 67:
                    handleSchedulePush(type, data);
                    break;
                case 26:
                    handleDcPush(type, data);
                    break;
                case 69:
                    handleMomentPush(type, data);
                    break;
                case 28:
                    handleReimbursePush(type, data);
                    break;

                case 71:
                    handleTemplatePush(type, data);
                    break;
                case 80:
                    handlePlanWorkPush(type, data);
                    break;
                case 81:
                    // Categories 81, 83 and 87 hand the raw type and bytes to a static handler in
                    // another module instead of to a method of this class.
                    CrmOrderDataProvider.handlePush(type, data);
                    break;
                case 82:
                    // handleBackpayPush catches every exception itself, so a malformed
                    // back-payment push still reaches the contract handler in case 83.
                    handleBackpayPush(type, data);
                    // 回款推送之后同样交给合同模块处理
                case 83:
                    CrmContractPropertyService.handlePush(type, data);
                    break;
                case 87:
                    WtSyncService.handlePush(type, data);
                    break;
                default:
                    AppLogger.info("不识别的推送");
                    break;
            }
        } catch (SQLException e) {
            AppLogger.info(Log.getStackTraceString(e));
        } catch (IOException e) {
            AppLogger.info(Log.getStackTraceString(e));
        }
    }

    /**
     * Only REIMBURSE_LIST_PUSH is acted on, and other types in category 28 return without work.
     * Parse and dispatch failures are logged here rather than passed up to dispatch.
     */
    private void handleReimbursePush(int type, byte[] data) {
        if (type == ProtocolCodes.REIMBURSE_LIST_PUSH) {
            //报销单列表推送
            AppLogger.info("报销单列表推送");
            try {
                PB_ReimburseNoticePush push = ProtoParser.parse(data, PB_ReimburseNoticePush.class);
                // The push's inner type field is passed along with pushData; the protocol number
                // itself is not forwarded.
                ExpensePushService.dispatch(push.pushData, push.type);
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * PLANWORK_CHANGE_PUSH carries the new switch values and applies them directly.
     * PLANWORK_PERMIT_PUSH ignores its payload and re-queries the apply state. Both branches log
     * and swallow their failures.
     */
    private void handlePlanWorkPush(int type, byte[] data) {
        if (type == ProtocolCodes.PLANWORK_CHANGE_PUSH) {
            //计划拜访相关配置开关变更推送
            try {
                // The whole parsed message goes to PlanWorkAutoSwitch.apply; this method reads
                // none of its fields.
                PB_PwChangePush pushData = ProtoParser.parse(data, PB_PwChangePush.class);
                PlanWorkAutoSwitch.apply(pushData);
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        } else if (type == ProtocolCodes.PLANWORK_PERMIT_PUSH) {
            //计划拜访权限变化推送
            try {
                // Casting null to Callback fixes the argument type for overload resolution.
                // Because no callback is supplied, nothing here sees the query result.
                PlanworkPermitHandler.queryApplyState((Callback) null);
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        }
    }

    private void handleBackpayPush(int type, byte[] data) {
        // Only BACKPAY_STATE_CHANGE_PUSH is parsed. Other types in category 82 do nothing here but
        // are still passed on by dispatch to the contract handler.
        if (type == ProtocolCodes.BACKPAY_STATE_CHANGE_PUSH) {
            AppLogger.info("回款状态变更推送");
            try {
                PB_ReceivedPaymentsPushChangeInfo info = ProtoParser.parse(data, PB_ReceivedPaymentsPushChangeInfo.class);
                BackpayService.handleChange(info);
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The payload is not read; every TEMPLATE_CHANGE_PUSH just triggers
     * ComTemplateService.refresh().
     */
    private void handleTemplatePush(int type, byte[] data) {
        if (type == ProtocolCodes.TEMPLATE_CHANGE_PUSH) {
            ComTemplateService.refresh();
        }
    }

    /**
     * Handles only SCHEDULE_CHANGE_PUSH for change_module 1. Add and modify fetch the full
     * schedule and broadcast it, while delete broadcasts just the sid. A broadcast goes out only
     * when the remote call reports no error.
     */
    private void handleSchedulePush(int type, byte[] data) {
        if (type == ProtocolCodes.SCHEDULE_CHANGE_PUSH) {
            try {
                final PB_SdChangePush push = ProtoParser.parse(data, PB_SdChangePush.class);
                // The module test comes first, so a push for any other module is dropped even when
                // it has a change type. A push with no change type is dropped too.
                if (push.change_module.intValue() != 1 || push.change_type == null) {
                    return;
                }
                // change_type is unboxed for the switch; values other than 1, 2 and 3 reach the
                // default branch and do nothing.
                switch (push.change_type) {
                    case 1://添加
                    case 2://修改
                        // A missing sid, or one of 0 or less, skips the fetch. For example, sid 0
                        // with change_type 2 produces no broadcast.
                        if (push.sid != null && push.sid > 0) {
                            new ScheduleSyncHelper().finishSchedule(push.sid, new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (info.error) {
                                        return;
                                    }
                                    // On success the callback's data is cast to ScheduleVo and
                                    // sent whole in the broadcast extras.
                                    final ScheduleVo vo = (ScheduleVo) info.data;
                                    // The broadcast is posted to the main handler, so it goes out
                                    // from the main thread whichever thread delivers the callback.
                                    MoaApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent broadCast = new Intent();
                                            broadCast.setAction(BroadcastActions.SCHEDULE_CHANGED);
                                            // The module extra is the same 1 the push was filtered
                                            // on. The change-type extra lets receivers tell an add
                                            // (1) from a modify (2).
                                            broadCast.putExtra(BroadcastActions.SCHEDULE_RELATED_MODULE, 1);
                                            broadCast.putExtra(BroadcastActions.EXTRA_SCHEDULE_CHANGE_TYPE, push.change_type);
                                            broadCast.putExtra(BroadcastActions.EXTRA_SCHEDULE_VO, vo);
                                            MoaApplication.getInstance2().sendBroadcast(broadCast);
                                        }
                                    });
                                }
                            }, false);
                        }
                        break;
                    case 3://删除
                        if (push.sid != null && push.sid > 0) {
                            // For a delete, notifySchedule is called instead of finishSchedule.
                            // The broadcast carries only the sid under EXTRA_SCHEDULE_SID, not a
                            // ScheduleVo.
                            new ScheduleSyncHelper().notifySchedule(push.sid, new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (info.error) {
                                        return;
                                    }
                                    MoaApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent broadCast = new Intent();
                                            broadCast.setAction(BroadcastActions.SCHEDULE_CHANGED);
                                            broadCast.putExtra(BroadcastActions.SCHEDULE_RELATED_MODULE, 1);
                                            broadCast.putExtra(BroadcastActions.EXTRA_SCHEDULE_CHANGE_TYPE, push.change_type);
                                            broadCast.putExtra(BroadcastActions.EXTRA_SCHEDULE_SID, push.sid);
                                            MoaApplication.getInstance2().sendBroadcast(broadCast);
                                        }
                                    });
                                }
                            }, false);
                        }
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Three product-side pushes, each parsed with a fresh Wire instance: a new start image, a
     * product status change and a product config change. Each branch logs and swallows its own
     * exceptions.
     */
    private void handleDcPush(int type, byte[] data) {
        if (type == ProtocolCodes.START_IMAGE_PUSH) {
            //新启动页推送

            Wire pbWire = new Wire();
            try {
                PB_DcPushStartImage pbStartImage = pbWire.parseFrom(data, PB_DcPushStartImage.class);
                // A null parse result is logged and ends the branch before the stored image is
                // read.
                if (pbStartImage == null) {
                    AppLogger.error(tag, "PB_DcPushStartImage is null");
                    return;
                }

                //得到新的启动页信息
                PB_DcStartImage newPbImageInfo = pbStartImage.start_image;
                int status = pbStartImage.status;
                DomainService domainService = new DomainService();
                //取出旧的启动页信息
                domainService.applyStartImage(newPbImageInfo, status, domainService.loadStartImage());
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }

        } else if (type == ProtocolCodes.PRODUCT_STATUS_PUSH) {
            //产品状态改变推送
            Wire pbWire = new Wire();
            try {
                PB_DcPushProductStatus status = pbWire.parseFrom(data, PB_DcPushProductStatus.class);
                // A missing status counts as 0, and any non-zero value enables the product. For
                // example, status 2 gives true and no status gives false.
                int st = 0;
                if (status.status != null) {
                    st = status.status;
                }
                ProductStatus ps = new ProductStatus(status.product_name, st != 0);
                // A missing end time or tryout becomes 0 rather than null. For example, a push
                // with no end_time gives deadline = 0.
                ps.deadline = status.end_time == null ? 0 : status.end_time.longValue();
                ps.attr = status.attr;
                ps.tryout = status.tryout == null ? 0 : status.tryout;
                // The store module is looked up from the product name. One ProductStatus object
                // carries name, enabled flag, deadline, attr and tryout into the processor, with
                // null as the third argument.
                StoreService3.processor.process(StoreModuleMapping.getModule(ps.productName), ps, null);
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        } else if (type == ProtocolCodes.PRODUCT_CONFIG_PUSH) {
            //产品配置改变推送
            Wire pbWire = new Wire();
            try {
                PB_DcPushProductConfig config = pbWire.parseFrom(data, PB_DcPushProductConfig.class);
                // Product names are compared constant-first, so a null product_name does not throw
                // here and falls through to the generic save at the end.
                if (config != null && "attendanceBinding".equals(config.product_name)) {
                    //是否开启 绑定考勤信息设置
                } else if (config != null && "signatureForApproval".equals(config.product_name)) {
                    //是否开启 上传审批签名
                } else if (config != null && "workReportMerge".equals(config.product_name)) {
                    //日志合并上报配置
                    if (config.config != null) {
                        // For workReportMerge only the info field of the config is saved, and only
                        // when config is present; the generic save below is skipped for this name.
                        WrkReportService.saveMergeConfig(config.config.info, false);
                    }
                } else {
                    // Every other product name, null included, is stored through StoreService3
                    // with the third argument false.
                    StoreService3.saveProductConfigSync(config.product_name, config.config, false);
                }
            } catch (Exception e) {
                AppLogger.error(tag, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Both moment pushes ignore their payload and ask MomentService to refetch; other types in
     * category 69 are ignored.
     */
    private void handleMomentPush(int type, byte[] data) {
        if (type == ProtocolCodes.MOMENT_TAG_CHANGE_PUSH) {
            // 个人标签变更推送
            AppLogger.info("标签变更推送");
            // The Callback cast fixes the overload; no callback is given for either refetch.
            MomentService.handleTagChange((Callback) null);
        } else if (type == ProtocolCodes.MOMENT_BLACKLIST_PUSH) {
            // 公司黑名单变更推送
            AppLogger.info("黑名单变更推送");
            MomentService.handleBlacklistChange(null);
        }
    }

    /**
     * Parse failures are not caught here and reach the IOException catch in dispatch.
     */
    private void handleSalesStepPush(int type, byte[] data) throws IOException {
        if (type == ProtocolCodes.SALES_STEP_PUSH) {
            AppLogger.info("销售阶段推送");
            PB_ScStepPush stepPush = ProtoParser.parse(data, PB_ScStepPush.class);
            // A null parse result, or a push without step_doc, is logged and otherwise ignored.
            if (stepPush == null) {
                AppLogger.info("stepPush is null");
                return;
            }
            PB_SalesChanceStepDoc saleStep = stepPush.step_doc;
            if (saleStep != null) {
                SalesOppApi.handleStepPush(saleStep, new ArrayList<>());
            } else {
                AppLogger.info("stepDoc is null");
            }
        }
    }

    private void handleWorkReportPush(int type, byte[] data) throws IOException {
        // Every type in category 57 is logged before the type check.
        AppLogger.info("handle workreport push:" + type);
        if (type == ProtocolCodes.WORKREPORT_PUSH) {
            // 工作日志推送
        }
    }

    /**
     * The three customer pushes handle errors differently. Parse failures for the nullable-field
     * and label pushes propagate to dispatch as IOException, while the attribute push catches
     * everything itself.
     */
    private void handleCustomerPush(int type, byte[] data) throws IOException {
        AppLogger.info("handle customer push:" + type);
        if (type == ProtocolCodes.CUSTOMER_NULLABLE_ATTR_PUSH) {
            // 客户必填字段变更推送
            AppLogger.info("客户必填字段修改推送");
            PB_CustmNillablePush nillablePush = ProtoParser.parse(data, PB_CustmNillablePush.class);
            // With no attrs list, or when the builder returns null, nothing is saved and no
            // broadcast goes out.
            List<Integer> attrs = nillablePush.attrs;
            if (attrs != null) {
                CustomerCommon customerCommon = CustomerCommonBuilder.toCustomerCommon(attrs);
                if (customerCommon != null) {
                    try {
                        CustomerCommonDaoImpl.INSTANCE.saveCustomer(customerCommon);
                        AppLogger.info("push attrs modify success, send broadcast");
                        // The broadcast follows the save inside the same try, so a failed save
                        // also suppresses the broadcast.
                        Intent intent = new Intent(BroadcastActions.CUSTM_NULLABLE_SET_CHANGE);
                        MoaApplication.getInstance2().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (type == ProtocolCodes.CUSTOMER_ATTR_PUSH) {
            // 客户属性变更推送
            AppLogger.info("客户属性修改推送");

            try {
                PB_CustmAttrPush attrPush = ProtoParser.parse(data, PB_CustmAttrPush.class);
                PB_CustmAttrsDoc attrsDoc = attrPush.attrs_doc;
                if (attrsDoc != null) {
                    // A missing version is saved as 0. The long is narrowed to int for saveAttrs,
                    // which keeps only the low 32 bits; for example, 4294967297 becomes 1.
                    long version = 0;
                    if (attrsDoc.version != null) {

                        version = attrsDoc.version;
                    }
                    // The attribute list and the property list are both built from the same
                    // attrsDoc, so they share one version.
                    CustomerService.saveAttrs(CustomerAttrUtils.toCustomerAttrs(attrsDoc),
                            CustomerAttrUtils.toCustomerProperties(attrsDoc), (int) version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == ProtocolCodes.CUSTOMER_LABEL_PUSH) {
            // 客户标签修改推送
            AppLogger.info("客户标签修改推送");
            PB_CustmLabelPush attrPush = ProtoParser.parse(data, PB_CustmLabelPush.class);
            PB_CustmLabelDoc labelDoc = attrPush.lbl_doc;
            if (labelDoc != null) {
                // The proto label doc is converted first; a null conversion result skips the save.
                CustomerLabelDoc attrDoc = CustomerConverter.toLabelDoc(labelDoc);
                if (attrDoc != null) {
                    try {
                        // The converted version is narrowed to int in the same way as for
                        // attributes. Only SQLException from the save is caught, so other failures
                        // go up to dispatch.
                        CustomerService.saveLabel(attrDoc, (int) attrDoc.version);
                    } catch (SQLException e) {
                        AppLogger.error("[handle label push]saveConfigure fail!!!", e);
                    }
                }
            }
        }
    }

    /**
     * 处理公司加入推送
     *
     * @param type 推送类型
     * @param data 推送内容
     * @throws java.io.IOException
     */
    private void handleJoinDomainPush(int type, byte[] data) throws IOException {
        if (type == ProtocolCodes.JOIN_DOMAIN_PUSH) {
            //成员申请推送
            AppLogger.info("成员申请推送");
            // The message is parsed before anything else. A malformed payload therefore throws
            // IOException to dispatch, and neither the broadcast nor the privilege refresh
            // happens.
            PB_RegJoinDomainMsg msg = ProtoParser.parse(data, PB_RegJoinDomainMsg.class);
            String phone = msg.phone;//手机号码
            String name = msg.username;//申请人的名字
            // The broadcast carries no extras, and the privilege refresh is limited to
            // PRVLG_MNG_ROSTER.
            BroadcastUtils.send(new Intent(BroadcastActions.JOIN_DOMAIN_REQUEST));
            //刷新权限
            PrivilegeChecker.refreshPrivilege(PrivilegeType.PRVLG_MNG_ROSTER);
        }
    }

    /**
     * 处理应用变更推送
     * <p/>
     * 变更包括添加应用 删除应用
     *
     * @param type 请求响应
     * @param data 推送数据
     * @throws java.io.IOException
     */
    private void handleAppPush(int type, byte[] data) throws IOException {
        // The three app push kinds change local data differently. REMOVE clears isAdd but keeps
        // the app, and DELETE marks it with IsDelete.YES. ADD updates nothing locally and fetches
        // the app list from the server.
        AppDaoImpl appDao = AppDaoImpl.INSTANCE;
        if (ProtocolCodes.APP_PUSH == type) {
            // A null parse result ends the handler before the broadcast at its end.
            PB_ACAppPush pushMsg = ProtoParser.parse(data, PB_ACAppPush.class);
            if (pushMsg == null) {
                return;
            }
            // A missing appid becomes 0 and is still looked up; when getAppById finds no row, the
            // remove and delete branches change nothing.
            long appId = pushMsg.appid == null ? 0L : pushMsg.appid;
            //公司移除应用
            if (pushMsg.type == PB_ACAppPushType.REMOVE_ACAPP) {
                try {
                    App app = appDao.getAppById(appId);
                    // The change is made on the loaded object and written back through updateApp.
                    if (app != null) {

                        app.isAdd = false;
                        appDao.updateApp(app);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if (pushMsg.type == PB_ACAppPushType.ADD_ACAPP) {
                //公司添加了应用 或者审核通过 需要去服务器同步应用
                AppCenterService.getAppLine(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                    }
                });
            } else if (pushMsg.type == PB_ACAppPushType.DELETE_ACAPP) {
                try {
                    App app = appDao.getAppById(appId);
                    if (app != null) {
                        app.setDelete(IsDelete.YES);
                        appDao.updateApp(app);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // The table-change broadcast follows every parsed push of this type, including unknown
            // kinds and branches whose SQL step failed. Only a null parse result skips it.
            MoaApplication.getInstance2().sendBroadcast(new Intent("action_appcenter_table_change"));
        }
    }

    /**
     * 处理流程审批有关的推送数据
     *
     * @param type 请求类型
     * @param data 推送数据
     * @throws IOException
     */
    private void handleWorkflowPush(int type, byte[] data) throws IOException {
        AppLogger.error("workflowpush", "receiver workflow push");
        if (ProtocolCodes.WORKFLOW_PUSH == type) {
            PB_WorkflowNoticePush workflowNoticePush;
            // Only IllegalStateException from parsing turns into a null message; an IOException
            // still leaves through the throws clause to dispatch.
            try {
                workflowNoticePush = ProtoParser.parse(data, PB_WorkflowNoticePush.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                workflowNoticePush = null;
            }
            if (workflowNoticePush != null) {
                WorkflowPushEntity workflowPushEntity = WorkflowPushEntity.fromProto(workflowNoticePush);
                AppLogger.error("workflowpush", "workflow push data is " + workflowPushEntity);
                // content holds JSON such as {"workflow":{"opType":"DELETE","taskType":<a TaskType
                // name>,"uniqueId":"42"}}. A missing workflow object, a missing opType or an
                // unknown opType falls through with no cache change.
                if (workflowPushEntity != null && !TextUtils.isEmpty(workflowPushEntity.content)) {
                    try {
                        String content = workflowPushEntity.content;
                        // A body that is not a JSON object makes getAsJsonObject throw. The catch
                        // below absorbs it, leaving only the sync and broadcast that follow.
                        JsonElement root = new JsonParser().parse(content);
                        JsonObject rootObj = root.getAsJsonObject();
                        JsonElement workflowObj = rootObj.get("workflow");
                        if (workflowObj != null) {
                            JsonObject workflow = workflowObj.getAsJsonObject();
                            JsonElement opTypeEle = workflow.get("opType");
                            JsonElement taskTypeEle = workflow.get("taskType");
                            WorkflowCache workflowCache = WorkflowCache.getInstance();

                            // For UPDATE, jpersonalTrans is itself a JSON string and is parsed a
                            // second time, by Gson, into a WorkflowEntity.
                            if (opTypeEle != null && "UPDATE".equals(opTypeEle.getAsString())) {
                                JsonElement jPersonalTrans = workflow.get("jpersonalTrans");
                                if (jPersonalTrans != null) {
                                    String jPersonalTransStr = jPersonalTrans.getAsString();
                                    WorkflowEntity workflowEntity = new Gson().fromJson(jPersonalTransStr, WorkflowEntity.class);
                                    if (workflowEntity != null && taskTypeEle != null) {
                                        // The task type comes from the outer workflow object. A
                                        // name TaskType.valueOf does not know throws
                                        // IllegalArgumentException, so that entity is neither
                                        // saved nor rung for.
                                        workflowEntity.taskType = TaskType.valueOf(taskTypeEle.getAsString());
                                        AppLogger.error(tag, "handleWorkflow update:" + workflowEntity);
                                        workflowCache.save(workflowEntity);
                                        // The ring comes after the save, and only when
                                        // ApplyRequestHelper says this entity needs an alert.
                                        if (ApplyRequestHelper.shouldRingOrVibrate(workflowEntity)) {
                                            //依然需要提醒.
                                            AppLogger.error(tag, "handleWorkflow RingOrVibrate");
                                            NotificationUtils.ringIfNotSilentAlt();
                                        }
                                    }
                                }
                            } else if (opTypeEle != null && "DELETE_DATA".equals(opTypeEle.getAsString())) {
                                JsonElement uniqueIdEle = workflow.get("uniqueId");
                                // A missing uniqueId becomes the empty string and is still used as
                                // the key.
                                String uniqueId = uniqueIdEle == null ? "" : uniqueIdEle.getAsString();
                                if (taskTypeEle != null) {
                                    String taskTypeStr = taskTypeEle.getAsString();
                                    // The task type must be present and a valid TaskType name;
                                    // otherwise the branch skips or throws before the delete.
                                    // deleteByUniqueId receives the uniqueId and null as its
                                    // second argument.
                                    TaskType taskType = TaskType.valueOf(taskTypeStr);
                                    workflowCache.deleteByUniqueId(uniqueId, null);
                                }
                            } else if (opTypeEle != null && "DELETE".equals(opTypeEle.getAsString())) {
                                if (taskTypeEle != null) {
                                    JsonElement uniqueIdEle = workflow.get("uniqueId");
                                    String uniqueId = uniqueIdEle == null ? "" : uniqueIdEle.getAsString();
                                    String taskTypeStr = taskTypeEle.getAsString();
                                    TaskType taskType = TaskType.valueOf(taskTypeStr);
                                    // For DELETE the entity is looked up by uniqueId and task
                                    // type; when nothing is cached under that pair, nothing is
                                    // saved.
                                    WorkflowEntity workflowEntity = workflowCache.queryByUniqueId(uniqueId, taskType);
                                    if (workflowEntity != null) {
                                        //不做物理删除, 只是当做已读.
                                        workflowEntity.readState = "1";
                                        AppLogger.error(tag, "handleWorkflow delete:" + workflowEntity);
                                        workflowCache.save(workflowEntity);
                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These two steps run after every non-null push of this type, even when the JSON
                // content was empty, unparsable or had an unhandled opType.
                WorkflowHttpService.startUnTreatSync();
                Intent intent = new Intent("action_workflow_table_change");
                MoaApplication.getInstance2().sendBroadcast(intent);
            } else {
                AppLogger.error("workflowpush", "receiver workfow push data is null");
            }
        }
    }

    /**
     * The type is not checked: every push in category 1 is parsed as a PB_NotificationMsg, and a
     * message with no type is ignored.
     */
    private void handleNotifyPush(int type, byte[] data) {
        try {
            AppLogger.info("通知变更推送");
            // A malformed payload throws IOException, which the catch at the end logs, dropping
            // the push.
            final PB_NotificationMsg msg = ProtoParser.parse(data, PB_NotificationMsg.class);
            if (msg.type == null) {
                return;
            }
            switch (msg.type) {
                case ADD:
                    //往收件箱添加通知
                    FavoriteManager favoriteManager = new FavoriteManager();
                    // ADD and MODIFY both reload the notification by nid through FavoriteManager.
                    // Only a successful load sends the change broadcast and plays the alert.
                    favoriteManager.loadNotify(msg.nid, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (!info.error) {
                                Intent intent = new Intent(BroadcastActions.NOTIFY_DATA_CHANGED);
                                intent.putExtra("push_id", msg.nid);
                                // ADD, MODIFY and DELETE all share the NOTIFY_DATA_CHANGED action
                                // and differ only in the push_type extra.
                                intent.putExtra("push_type", BaseNotifyContentListActivity.PushType2.ADD);
                                MoaApplication.getInstance2().sendBroadcast(intent);
                                NotificationUtils.ringIfNotSilentAlt();
                            }
                        }
                    });
                    break;
                case DELETE:
                    // The refresh times are zeroed before the database work, so the reset stands
                    // even if the delete below throws SQLException.
                    NotifyContentListActivity.lastRefreshTime = 0;
                    NotifyOwnSendContentListActivity.lastRefreshTime = 0;
                    try {
                        // The stored notification is read first because its gid names the linked
                        // group. Once the notification row is removed, this code can no longer
                        // reach that gid.
                        Notification notification = NotificationDaoImpl.instance.queryById(msg.nid);
                        if (notification != null) {
                            long groupId = notification.gid;
                            GroupService2 service = new GroupService2();
                            int ret = service.deleteByServerId(groupId);
                            // A negative return is logged as a failed group delete, and the
                            // notification is removed anyway.
                            if (ret < 0) {
                                AppLogger.error("SyncHandleManager", "通知关联的群组删除失败");
                            }
                        }
                        NotificationDaoImpl.instance.removeByServerId(msg.nid);
                        // getStoredCount is called after the removal, so it runs against the table
                        // without this row.
                        new UntreatNotifyManager().getStoredCount();
                    } catch (SQLException e) {
                        AppLogger.info(tag, e);
                    }
                    //删除收件箱中该通知
                    Intent intent = new Intent(BroadcastActions.NOTIFY_DATA_CHANGED);
                    intent.putExtra("push_id", msg.nid);
                    intent.putExtra("push_type", BaseNotifyContentListActivity.PushType2.DELETE);
                    MoaApplication.getInstance2().sendBroadcast(intent);

                    break;
                case MODIFY:
                    FavoriteManager favoriteManager2 = new FavoriteManager();
                    favoriteManager2.loadNotify(msg.nid, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (!info.error) {
                                Intent intent = new Intent(BroadcastActions.NOTIFY_DATA_CHANGED);
                                intent.putExtra("push_id", msg.nid);
                                intent.putExtra("push_type", BaseNotifyContentListActivity.PushType2.MODIFY);
                                MoaApplication.getInstance2().sendBroadcast(intent);
                                NotificationUtils.ringIfNotSilentAlt();
                            }
                        }
                    }
                    );
                    break;
            }
        } catch (IOException e) {
            AppLogger.info(tag, e);
        }
    }

    /**
     * AVATAR_CLEAR_PUSH clears cached avatars, and DOMAIN_SYNC_PUSH re-uploads the local company
     * settings on a new thread. PERSON_CHANGE_PUSH refreshes the current user's contact when the
     * change is a modify.
     */
    private void handleRosterPush(int type, byte[] data) throws SQLException, IOException {
        if (ProtocolCodes.AVATAR_CLEAR_PUSH == type) {
            // 清除员工头像
            ContactAvatarService.clearCache();
        } else if (ProtocolCodes.DOMAIN_SYNC_PUSH == type) {
            //同步公司推送
            AppLogger.info("同步公司推送");
            // A plain Thread is started, so dispatch returns before the settings are read or
            // uploaded, and failures inside run never reach dispatch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DomainService domainService = new DomainService();
                    //从本地取出公司的设置
                    DomainSetting oldSetting = domainService.loadDomainSetting();
                    if (oldSetting != null) {
                        oldSetting.hideContentNumber = -1;//本地的公告不用变动
                    } else {
                        AppLogger.info("query personalConfigure is null");
                        // With no stored setting, a default DomainSetting is uploaded instead,
                        // also with hideContentNumber set to -1.
                        oldSetting = new DomainSetting();
                        oldSetting.hideContentNumber = -1;//本地的公告不用变动
                    }
                    // 更改公司的设置，并同步到服务器
                    PB_DomainSet oldDomainSet = new DomainSetRequester().toProtoDomainSet(oldSetting);
                    new DomainService().uploadDomainSet(oldDomainSet);
                }
            }).start();
        } else if (ProtocolCodes.PERSON_CHANGE_PUSH == type) {
            //修改联系人推送
            AppLogger.info("修改联系人推送推送");
            try {
                // Any change type other than PRPCPT_MODIFY, and any parse failure, ends the branch
                // without work.
                PB_RstPersonChangePush prscp = ProtoParser.parse(data, PB_RstPersonChangePush.class);
                if (prscp.type == PB_RstPersonChangePushType.PRPCPT_MODIFY) {
                    refreshCurrentContact();
                }
            } catch (Exception e) {//忽略异常
            }
        }
    }

    /**
     * 处理认证推送
     */
    private void handleAuthPush(int type, byte[] data) {
        // The steps run in this order: connecting is disabled, login state is cleared, the long
        // connection is closed, connecting is re-enabled and auto-reconnect is stopped. Only after
        // all of them does the reason choose between the login screen and a kicked-offline notice.
        if (ProtocolCodes.AUTH_CANCEL_PUSH == type) {
            AppLogger.info("认证推送");
            // Connecting is switched off before the message is even parsed.
            MoaApplication.getInstance2().setConnectEnabled(false);
            try {
                PB_AthCancelPush _pushMsg = ProtoParser.parse(data, PB_AthCancelPush.class);
                // A null message or a missing field leaves the matching value at 0.
                Long did = 0L;
                Long pid = 0L;
                Integer reason = 0;
                if (_pushMsg != null) {
                    did = _pushMsg.did == null ? 0 : _pushMsg.did;
                    pid = _pushMsg.pid == null ? 0 : _pushMsg.pid;
                    reason = _pushMsg.reason == null ? 0 : _pushMsg.reason;
                }

                // 清除登录状态
                MoaApplication.getInstance2().clearLoginState();

                // 断开长连接
                ConnectManager.getInstance().disconnect();
                MoaApplication.getInstance2().setConnectEnabled(true);
                // 停止自动重连
                new AutoConnector().stop();

                // RELOGIN_REQUIRED sends the user to the login screen whether or not the app is in
                // the foreground.
                if (ErrorCodes.RELOGIN_REQUIRED == reason) {
                    //重登陆的账号需要重新登陆
                    LoginUtils loginUtils = new LoginUtils();
                    loginUtils.toLoginScreen();
                } else {
                    // For every other reason, the kicked-offline paths below run only when the app
                    // is not in the foreground and the message parsed; otherwise nothing more
                    // happens.
                    boolean isForeground2 = ActivityUtils.isForeground(MoaApplication.getInstance2());

                    if (!isForeground2 && _pushMsg != null) {
                        Long timeStamp = _pushMsg.cancel_time == null ? System.currentTimeMillis() : _pushMsg.cancel_time;

                        //被挤下线
                        if (_pushMsg.reason == ErrorCodes.KICKED_BY_OTHER_DEVICE) {

                            String kickType = "Android";
                            // A cdt of 1 names the kicking device "iPhone"; any other value, null
                            // included, keeps "Android".
                            if (_pushMsg.cdt != null && _pushMsg.cdt == 1) {

                                kickType = "iPhone";

                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("extra_kicker_device_type", kickType);
                            LoginUtils loginUtils = new LoginUtils();
                            // The device type travels in a map under extra_kicker_device_type
                            // together with the raw reason.
                            loginUtils.kickedOffline(_pushMsg.reason, map);

                        } else if (_pushMsg.reason == ErrorCodes.UPDATE_REQUIRED) {//下线原因：有新版本
                            Map<String, String> map = new HashMap<String, String>();
                            // The update reason passes the download URL and the latest client
                            // version as map extras.
                            map.put("extra_update_url", _pushMsg.update_url);
                            map.put("extra_kicked_latest_version", _pushMsg.latest_client_ver);
                            LoginUtils loginUtils = new LoginUtils();
                            loginUtils.kickedOffline(_pushMsg.reason, map);

                        } else if (_pushMsg.reason == ErrorCodes.ACCOUNT_LOCKED) {//帐号被封
                            LoginUtils loginUtils = new LoginUtils();
                            // These three reasons go through kickedOfflineWithReason and pass no
                            // extras.
                            loginUtils.kickedOfflineWithReason(ErrorCodes.ACCOUNT_LOCKED);
                        } else if (_pushMsg.reason == ErrorCodes.VERIFY_FAILED) {//校验失败
                            LoginUtils loginUtils = new LoginUtils();
                            loginUtils.kickedOfflineWithReason(ErrorCodes.VERIFY_FAILED);
                        } else if (_pushMsg.reason == ErrorCodes.SESSION_EXPIRED) {//sessionkey过期了
                            LoginUtils loginUtils = new LoginUtils();
                            loginUtils.kickedOfflineWithReason(ErrorCodes.SESSION_EXPIRED);
                        } else if (_pushMsg.reason == ErrorCodes.RELOGIN_REQUIRED) {//重新登录

                        } else if (_pushMsg.reason == ErrorCodes.OTHER_REASON) {//其他原因

                        }
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (ProtocolCodes.WEB_STATUS_PUSH == type) {
            //web端在线状态推送 PB_AthWebStatusPush
            try {
                // The proto status is mapped to WebMode, broadcast, and then saved.
                PB_AthWebStatusPush pushData = ProtoParser.parse(data, PB_AthWebStatusPush.class);
                if (pushData != null) {
                    WebMode status = null;
                    PB_AthWebStatus pbStatus = pushData.status;
                    // A missing status, or one not listed, leaves status null. The broadcast then
                    // carries an empty string, and null is saved.
                    if (pbStatus != null) {
                        switch (pbStatus) {
                            case AWS_OFFLINE:
                                status = WebMode.WEB_OFFLINE;
                                break;
                            case AWS_ONLINE:
                                status = WebMode.WEB_ONLINE;
                                break;
                        }
                    }
                    Intent intent = new Intent(BroadcastActions.WEB_LOGIN_STATUS);
                    intent.putExtra("web_status", status != null ? status.name() : "");
                    MoaApplication.getInstance2().sendBroadcast(intent);
                    new LoginUtils().saveWebLoginStatus(status);
                }
            } catch (IOException e) {
                AppLogger.info(tag, e);
            }
        } else if (ProtocolCodes.LOGIN_RESET_PUSH == type) {//多端登录被重置
            // LOGIN_RESET_PUSH reads no payload. It calls kickedOffline with reason 0 and no
            // extras, without the connection teardown done for AUTH_CANCEL_PUSH.
            new LoginUtils().kickedOffline(0, null);
        }
    }

    // 绑定状态变更：获取绑定状态保存到本地，并通知绑定信息变更
    // 绑定信息变更：获取绑定信息保存到本地，并通知绑定信息变更
    private void handleAttendancePush(int type, byte[] data) {
        // WA_CHANGE_PUSH splits into a bound-status change, a bound-info change and every other
        // type, which pulls all attendance data. Parse failures are printed and dropped.
        if (ProtocolCodes.WA_CHANGE_PUSH == type) {
            try {

                PB_WaChangePush pushMsg = ProtoParser.parse(data, PB_WaChangePush.class);
                if (pushMsg != null) {

                    AppLogger.info("pull sync, pushMsg.type=" + pushMsg.type);

                    if (pushMsg.type == PB_WaChangePushType.WA_BOUND_STATUS_CHANGE) {

                        //绑定状态变更
                        AttendanceDataLoader.loadBindPhoneSetting(new LoadCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer boundStatus) {
                                //请求成功

                                AppLogger.error("SyncHandleManager", "PB_WaBoundStatusRsp-->boundStatus=" + boundStatus);

                                if (boundStatus != null) {
                                    //保存绑定状态到本地
                                    AutoSignConfig.saveBoundStatus(boundStatus);

                                    BoundInfoEvent event = new BoundInfoEvent();
                                    event.boundStatus = boundStatus;
                                    // getBoundInfo reads local storage after the save, so the
                                    // event pairs the new status with whatever info is already
                                    // cached.
                                    event.boundInfo = AutoSignConfig.getBoundInfo();
                                    EventBus.getDefault().post(event);
                                    AutoSignConfig.wakeUpAutoSign();
                                }
                            }

                            @Override
                            public void onError(int errCode, String errString) {
                                //请求失败
                                AppLogger.error("SyncHandleManager", "SRVOP_WORKATTENDANCE_CHANGE_PUSH, WA_BOUND_STATUS_CHANGE error:" + errCode);
                            }
                        });

                    } else if (pushMsg.type == PB_WaChangePushType.WA_BOUND_INFO_CHANGE) {

                        //绑定信息变更
                        AttendanceDataLoader.loadBoundInfo(new LoadCallback<BoundInfo>() {
                            @Override
                            public void onSuccess(BoundInfo boundInfo) {
                                //请求成功

                                AppLogger.error("SyncHandleManager", "PB_WaBoundInfoRsp-->BoundInfo=" + boundInfo);

                                BoundInfoEvent event = new BoundInfoEvent();
                                event.boundStatus = AutoSignConfig.getBoundStatus();
                                event.boundInfo = boundInfo;

                                if (boundInfo != null) {
                                    //保存绑定信息到本地
                                    AutoSignConfig.saveBoundInfo(boundInfo);
                                } else {
                                    //boundInfo为空，将本地缓存清空
                                    AutoSignConfig.saveBoundInfo(null);
                                }

                                // The event and the wake-up happen even when the loaded info was
                                // null, so listeners also get the cleared state.
                                EventBus.getDefault().post(event);
                                AutoSignConfig.wakeUpAutoSign();
                            }

                            @Override
                            public void onError(int errCode, String errString) {
                                //请求失败
                                AppLogger.error("SyncHandleManager", "SRVOP_WORKATTENDANCE_CHANGE_PUSH, WA_BOUND_INFO_CHANGE error:" + errCode);
                            }
                        });

                    } else {

                        PullData pullData = new PullData();
                        //刷新考勤
                        pullData.pullWorkAttendanceAll();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (ProtocolCodes.WA_PULL_PUSH == type) {

            // WA_PULL_PUSH ignores its payload and runs the full attendance pull inside a
            // BlockingTask. execute can throw InterruptedException, which is printed.
            BlockingTask task = new BlockingTask() {
                @Override
                public void run() {

                    PullData pullData = new PullData();
                    pullData.pullWorkAttendanceAll();
                }
            };
            try {
                task.execute();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (ProtocolCodes.WA_AUTO_SIGN_PUSH == type) {

            try {
                PB_WaAutoSignPush pushMsg = ProtoParser.parse(data, PB_WaAutoSignPush.class);
                if (pushMsg != null) {

                    // A missing auto_sign leaves the stored switch as it was, but the full pull
                    // below still runs.
                    if (pushMsg.auto_sign != null) {
                        //保存公司自动签到开关状态到本地
                        AutoSignConfig.setAutoSignEnabled(pushMsg.auto_sign);
                    }

                    AppLogger.info("pull sync 公司自动签到开关状态推送 pushMsg.auto_sign = " + pushMsg.auto_sign);

                    PullData pullData = new PullData();
                    //刷新考勤
                    pullData.pullWorkAttendanceAll();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 处理联系人收藏推送
     */
    public void handleRecentlyChange(OpType opType, CollectionRecently recently) {
        // ADD and UPDATE both save the record, while DELETE removes it by the server id of its
        // contact, so a record passed for delete must carry a contact. Other op types do nothing,
        // and SQL failures are logged.
        try {
            CollectionRecentlyDao dbManager = CollectionStoreImpl.RecentlyDao;
            if (OpType.ADD == opType) {
                dbManager.save(recently);
            } else if (OpType.UPDATE == opType) {
                dbManager.save(recently);
            } else if (OpType.DELETE == opType) {
                dbManager.deleteByServerId(recently.getContact().getServerId());
            }
        } catch (SQLException e) {
            AppLogger.info(tag, e);
        }
    }

    private void handlePrivilegePush(int type, byte[] data) throws IOException {
        // PRIVILEGE_CHANGE_PUSH reads no payload and refetches privileges for the id of the
        // signed-in user.
        if (ProtocolCodes.PRIVILEGE_CHANGE_PUSH == type) {
            //通知权限变更推送
            AppLogger.info("通知权限变更推送");
            new AclRequest().fetchPrivileges(MoaApplication.getInstance2().getCurrentUserId(), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                }
            });
        } else if (ProtocolCodes.PRIVILEGE_MANAGE_PUSH == type) {
            // The manage push is parsed before the fetch and kept final so the callback can read
            // its type. A parse failure throws IOException to dispatch, and no fetch happens.
            final PB_PrvlgManChangePush push = new Wire().parseFrom(data, PB_PrvlgManChangePush.class);
            //管理权限变更推送
            AppLogger.info("管理权限变更推送");
            PrivilegeChecker.fetchAll(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    // The event depends only on the push type, not on callbackInfo. For example, a
                    // type code mapping to PRVLG_MNG_WORKTRACK posts WtEmptyEvent once fetchAll
                    // delivers.
                    if (push != null && push.type != null) {
                        int t = push.type;
                        if (PrivilegeType.fromCode(t) == PrivilegeType.PRVLG_MNG_WORKTRACK) {
                            EventBus.getDefault().post(new WtEmptyEvent());
                        }
                    }
                }
            });
        }
    }

    /**
     * 刷新当前用户member信息
     */
    private void refreshCurrentContact() {
        // With no current contact nothing happens. The answer may come as a one-element dataList
        // or in data; both paths compare departments, then replace the current contact and reset
        // the app start time.
        final Contact current = MoaApplication.getInstance2().getCurrentContact();
        if (current != null) {
            ContactService.fetchContact(current.getServerId(), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> objs) {
                    if (objs.error) return;
                    List<T> list = objs.dataList;
                    // A list of any size other than 1, including an empty or null list, falls back
                    // to objs.data.
                    if (list != null && list.size() == 1) {
                        // 判断部门是否变更
                        if (current != null && list.get(0) != null && current.getDepartmentId() != ((Contact) list.get(0)).getDepartmentId()) {
                            //部门变更后，清除审批缓存
                            clearApplyWorkflow();
                        }
                        if (list.get(0) != null) {
                            MoaApplication.getInstance2().setCurrentContact((Contact) list.get(0));
                            // The start time is reset only when a fetched contact replaces the
                            // current one.
                            DataRefreshService.setAppStartTime(System.currentTimeMillis());
                        }
                    } else {
                        Contact contact = (Contact) objs.data;
                        if (current != null && contact != null && current.getDepartmentId() != contact.getDepartmentId()) {
                            //部门变更后，清除审批缓存
                            clearApplyWorkflow();
                        }
                        if (contact != null) {
                            MoaApplication.getInstance2().setCurrentContact(contact);
                            DataRefreshService.setAppStartTime(System.currentTimeMillis());
                        }
                    }

                }
            });
        }
    }

    /**
     * The apply sync version is reset to 0 and the cached apply rows are deleted before
     * fetchApplyTypes runs, so the fetch starts from an empty apply list. A SQLException at any
     * step skips the steps after it.
     */
    private void clearApplyWorkflow() {
        //部门变更后，清除审批缓存
        WorkflowTypeManager workflowTypeManager = WorkflowTypeManager.getInstance();
        try {
            workflowTypeManager.saveSyncVersion("apply", 0);
            workflowTypeManager.deleteByListType("apply");
            workflowTypeManager.fetchApplyTypes(Integer.MAX_VALUE, true);
        } catch (SQLException e) {
            AppLogger.info(tag, e);
        }
    }

    private void handlePermitPush(int type, byte[] data) throws IOException {
        // Only PERMIT_CHANGE_PUSH is handled. A null parse result does nothing, and a parse
        // failure throws IOException to dispatch.
        if (ProtocolCodes.PERMIT_CHANGE_PUSH == type) {
            //权限修改推送
            AppLogger.info("权限修改推送");
            final PB_PermitChangePush push = ProtoParser.parse(data, PB_PermitChangePush.class);
            if (push != null) {

                BlockingTask task = new BlockingTask() {
                    @Override
                    public void run() {

                        // A module without a case here, or a missing module, leaves permissionType
                        // null, and that null is still passed to getLegWorkPermission.
                        LegWorkPermission.PermissionType permissionType = null;
                        if (push.module != null) {
                            switch (push.module) {
                                case PMT_LEGWORK:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_LEG_WRK;
                                    break;
                                case PMT_CUSTOMER:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CUSTOMER;
                                    break;
                                case PMT_WORKREPORT:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT;
                                    break;
                                case PMT_SALECHANCE:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE;
                                    break;
                                case PMT_CLOUDDISK:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK;
                                    break;
                                case PMT_ORDER:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER;
                                    break;
                                case PMT_RT:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY;
                                    break;
                                case PMT_REFUND:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_REFUND;
                                    break;
                                case PMT_CONTRACT:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT;
                                    break;
                                case PMT_WORKTRACK:
                                    permissionType = LegWorkPermission.PermissionType.PERMISSION_WORK_TRACK;
                                    break;
                                default:
                            }
                        }

                        //权限修改了，重置home_content的刷新时间
                        DataRefreshService dataRefreshService = new DataRefreshService();
                        dataRefreshService.markHcNextAt(0L);

                        // Each non-null permission in the result is saved, and WtEmptyEvent is
                        // posted after the saves only for PMT_WORKTRACK. Any exception inside is
                        // logged and ends the loop.
                        LegWorkPermissionService.getLegWorkPermission(new SendingListener() {
                            @Override
                            public <T> void deliver(SendingListener.SendingInfo<T> result) {
                                try {
                                    // 保存权限信息
                                    for (Iterator iterator = result.dataList.iterator(); iterator.hasNext(); ) {
                                        LegWorkPermission permission = (LegWorkPermission) iterator.next();
                                        if (permission != null) {
                                            LegWorkPermissionDao.INSTANCE.savePermission(permission);
                                            AppLogger.debug("SyncHandleManager", "LegWorkPermissionDaoImp.dao.insertOrUpdate()" + permission);
                                        }
                                    }
                                    //通知页面更新
                                    if (push.module == PB_PmtModule.PMT_WORKTRACK) {
                                        EventBus.getDefault().post(
                                                new WtEmptyEvent());
                                    }
                                } catch (Exception e) {
                                    AppLogger.info(tag, e);
                                }
                            }
                        }, permissionType, false);
                    }
                };

                // BlockingTask.execute declares InterruptedException; an interrupt is logged, and
                // this code does not start the task again.
                try {
                    task.execute();
                } catch (InterruptedException e) {
                    AppLogger.info(tag, e);
                }
            }
        }
    }

    /**
     * TASK_CHANGE_PUSH refreshes or deletes one task depending on its type. TASK_REFRESH_PUSH
     * refreshes for any non-null type. TASK_FINISH_RULE_PUSH feeds the new rule straight into
     * SyncTaskRuleCallback.
     */
    private void handleTaskPush(int type, byte[] data) throws IOException {
        if (ProtocolCodes.TASK_CHANGE_PUSH == type) {
            // 任务变更推送
            AppLogger.info("任务修改推送");
            try {
                // Parse failures of any kind land in the broad catch below and are printed.
                PB_TaskChangePush push = ProtoParser.parse(data, PB_TaskChangePush.class);
                if (push != null && push.type != null) {
                    AppLogger.info("pull handleTask");
                    // Nine change types lead to a refresh, CT_DELETE removes the task locally, and
                    // any other type is ignored.
                    if (push.type == PB_TaskChangePush.PB_ChangeType.CT_CREATE ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_MODIFY ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_FINISH ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_UNFINISH ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_ADD_MEMBER ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_MOD_HEAD ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_UNFINISH_TIMESUP ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_SUB_UNFINISH_TIMESUP ||
                            push.type == PB_TaskChangePush.PB_ChangeType.CT_REMOVE_MEMBER) {
                        // A missing tid or version becomes 0. The version is narrowed to int, so
                        // version 7 passes as 7, while values above Integer.MAX_VALUE wrap.
                        long tid = 0;
                        if (push.tid != null) {
                            tid = push.tid;
                        }
                        long version = 0;
                        if (push.version != null) {
                            version = push.version;
                        }
                        // The pushed version and tid go to refreshTaskIfChanged, and a failure is
                        // only logged.
                        TaskService.refreshTaskIfChanged((int) version, tid, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {
                                if (result.error) {
                                    AppLogger.info("pull handleTask fail");
                                }
                            }
                        });

                    } else if (push.type == PB_TaskChangePush.PB_ChangeType.CT_DELETE) {//删除任务
                        List<Long> taskIds = new ArrayList<Long>();
                        if (push.tid != null) {
                            taskIds.add(push.tid);
                            // The tid is copied into a final local so the Runnable can read it
                            // later.
                            final long taskId = push.tid;
                            // The task is removed and the untreated count recomputed before the
                            // broadcast is posted.
                            new TaskDaoImpl().delMainTask(taskIds);
                            new TaskUntreatedEvents().getStoredCount();
                            MoaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(BroadcastActions.UNFINISH_TASK_CHANGE);
                                    intent.putExtra(BroadcastActions.EXTRA_TASK_SID, taskId);
                                    MoaApplication.getInstance2().sendBroadcast(intent);
                                }
                            });

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ProtocolCodes.TASK_REFRESH_PUSH == type) {
            //任务刷新推送
            try {
                // The same message and the same 0 defaults as the change push are used, but the
                // refresh runs for any non-null change type, CT_DELETE included.
                PB_TaskChangePush push = ProtoParser.parse(data, PB_TaskChangePush.class);
                if (push != null && push.type != null) {
                    long tid = 0;
                    long version = 0;
                    if (push.tid != null) {
                        tid = push.tid;
                    }
                    if (push.version != null) {
                        version = push.version;
                    }
                    TaskService.refreshTaskIfChanged((int) version, tid, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> result) {
                            if (result.error) {
                                AppLogger.info("pull handleTask fail");
                            }
                        }
                    });

                }
            } catch (Exception e) {
                AppLogger.info(tag, e);
            }
        } else if (ProtocolCodes.TASK_FINISH_RULE_PUSH == type) {
            //任务完成规则变更推送
            try {
                PB_TaskFinishRulePush finishRulePush = ProtoParser.parse(data, PB_TaskFinishRulePush.class);
                if (finishRulePush != null && finishRulePush.finish_rule != null) {
                    SyncTaskRuleCallback callback = new SyncTaskRuleCallback();
                    CallbackInfo<Integer> info = new CallbackInfo<Integer>();
                    // Any non-zero rule becomes 1, so 5 gives 1 and 0 stays 0. The callback is
                    // called directly, with no server round trip.
                    info.data = finishRulePush.finish_rule == 0 ? 0 : 1;
                    callback.deliver(info);
                }
            } catch (Exception e) {
                AppLogger.info(tag, e);
            }
        }
    }

    /**
     * Handles three legwork pushes: the locate mode, the return-visit SMS switch and the legwork
     * config. Each branch logs and swallows its own failures.
     */
    private void handleLegWorkPush(int type, byte[] data) {
        if (ProtocolCodes.LOCATE_MODE_PUSH == type) {
            //外勤拜访推送
            AppLogger.info("外勤拜访推送");
            try {
                // 外勤拜访定位
                PB_LocateModePush locateModePush = ProtoParser.parse(data, PB_LocateModePush.class);
                if (locateModePush != null) {
                    AppLogger.info("外勤拜访定位次数变更");
                    LocationMode locationMode = new LocationMode();
                    // ONCE maps to 0, and any other mode, including a missing one, maps to 1.
                    locationMode.locationTime = locateModePush.mode == PB_LocateMode.ONCE ? 0 : 1;
                    // The mode is stored twice, in LocationModeCache and as JSON under
                    // ConfigureModule.LOCATION_MODE, and the broadcast is sent between the two
                    // saves.
                    new LocationModeCache().saveLocationMode(locationMode);
                    MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.LEGWORK_LOCATION_TIMES_CHANGE));
                    PersonalConfigureService.saveConfigureJson(ConfigureModule.LOCATION_MODE, new Gson().toJson(locationMode));
                }
            } catch (Exception e) {
                AppLogger.error("[handleLegWrk]异常", e);
            }

        } else if (ProtocolCodes.RETURN_VISIT_SWITCH_PUSH == type) {
            //回访短信按钮状态推送
            AppLogger.info("回访短信按钮状态推送");
            try {
                PB_ReturnVisitSwitchPush rtVisitPush = ProtoParser.parse(data, PB_ReturnVisitSwitchPush.class);
                // With no switch value nothing is sent; otherwise the converted state is broadcast
                // from the main thread.
                if (rtVisitPush.rtswitch != null) {
                    final int state = LegWorkRepository.toReturnVisitState(rtVisitPush.rtswitch);
                    MoaApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BroadcastActions.REVISIT_SWITCH_STATE_CHANGED);
                            intent.putExtra(BroadcastActions.EXTRA_REVISIT_SWITCH_STATE, state);
                            MoaApplication.getInstance2().sendBroadcast(intent);
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.info(tag, e);
            }
        } else if (ProtocolCodes.LW_CONFIG_PUSH == type) {
            AppLogger.error(tag, "legwork config push from socket");
            try {
                PB_LwConfigPush pushConfig = ProtoParser.parse(data, PB_LwConfigPush.class);
                // configId may be null and is passed to saveLegworkConfig as it is, after
                // customer_required has been saved.
                Long configId = pushConfig.config;
                //外勤拜访是否需要选择客户
                LegWorkRepository.saveCustomerRequired(pushConfig.customer_required);
                RequestAgentService service = new RequestAgentService();
                service.saveLegworkConfig(configId);
            } catch (Exception e) {
                AppLogger.info(tag, e);
            }
        }
    }

}
