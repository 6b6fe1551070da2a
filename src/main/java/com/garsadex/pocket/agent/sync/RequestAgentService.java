/*
 * Builds batched sync requests for many app modules, sends each batch through
 * AgentProtobufRequest, and routes every response back to the module code that owns it. Each item
 * builder serializes a protobuf request and sets a command code and a request id. It then records
 * that id against the command in the shared RequestIdPool singleton. That record must exist before
 * sending, because ResponseHandler.deliver looks the command up by the returned request id,
 * removes the entry and calls the matching handler. Most handlers parse the body with Wire and
 * pass the result to a module service or callback. The expense items all share one command, so
 * they use fixed request ids, and handleExpenseSync tells them apart by those ids.
 */
package com.garsadex.pocket.agent.sync;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.net.AclCodec;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.agent.callback.AgentCallback;
import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.agent.protobuf.AgentProtobufRequest;
import com.garsadex.pocket.app.data.AppCenterCodec;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.business.template.TemplateApi;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.service.avatar.AvatarSyncManager;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.result.CashierRecordResult;
import com.garsadex.pocket.expenses.net.result.ProcessConfigResult;
import com.garsadex.pocket.expenses.net.result.ProcessRecordResult;
import com.garsadex.pocket.expenses.net.result.ReimCountResult;
import com.garsadex.pocket.expenses.request.IntParam;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.legwork.dto.LegWorkPermissionNet;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.sync.SyncLocationCallback;
import com.garsadex.pocket.legwork.sync.SyncPermissionCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.PushSettingHandler;
import com.garsadex.pocket.moapush.register.PushRegistration;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsReq;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsRsp;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusRsp;
import com.garsadex.pocket.protobuf.PB_GetLocateModeReq;
import com.garsadex.pocket.protobuf.PB_GetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_GetLwConfigReq;
import com.garsadex.pocket.protobuf.PB_GetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetPermitReq;
import com.garsadex.pocket.protobuf.PB_GetPermitRsp;
import com.garsadex.pocket.protobuf.PB_GetPushSettingReq;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSwitchReq;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSwitchRsp;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_LocateMode;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListRsp;
import com.garsadex.pocket.protobuf.PB_ReimburseRsp;
import com.garsadex.pocket.protobuf.PB_RstFavOp;
import com.garsadex.pocket.protobuf.PB_RstGetAdminReq;
import com.garsadex.pocket.protobuf.PB_RstGetAdminRsp;
import com.garsadex.pocket.protobuf.PB_RstGetDomainSetRsp;
import com.garsadex.pocket.protobuf.PB_RstGetFavoritesRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupRsp;
import com.garsadex.pocket.protobuf.PB_RstOpType;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeReq;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleReq;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskSyncReq;
import com.garsadex.pocket.protobuf.PB_TaskSyncRsp;
import com.garsadex.pocket.protobuf.PB_WaSyncRsp;
import com.garsadex.pocket.roster.callback.AdminCallback;
import com.garsadex.pocket.roster.callback.CollectionCallback;
import com.garsadex.pocket.roster.callback.GroupCallback;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.ContactEnumMapper;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.DomainSetRequester;
import com.garsadex.pocket.roster.net.GroupContralBuilder;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.net.PersonListInfo;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.roster.vo.GroupSelection;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.model.SubscribeProtocol;
import com.garsadex.pocket.task.callback.SyncBroadcastCallback;
import com.garsadex.pocket.task.callback.SyncTaskRuleCallback;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.data.TaskRemote;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.squareup.wire.Wire;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RequestAgentService {
    /**
     * Fixed request ids for the expense sub-requests. The four expense builders all send the
     * REIMBURSE command, so after the id lookup deliver only sees REIMBURSE. handleExpenseSync
     * therefore compares the raw request id with these constants to pick a result class and a
     * callback. The builders store these ids with RequestIdPool.put directly and skip allocateId.
     */
    private static final int EXPENSE_CONFIG_REQ_ID = 24672;
    private static final int EXPENSE_WAIT_CASHIER_REQ_ID = 24674;
    private static final int EXPENSE_LIST_REQ_ID = 24675;
    private static final int EXPENSE_PROCESS_REQ_ID = 24676;
    private static final int EXPENSE_REIM_COUNT_REQ_ID = 24677;

    private final String TAG = "RequestAgentService";

    /**
     * Sends a batch that holds only the address-book group request, built with no group type. An
     * IOException or other failure from send is printed. Anything thrown while building the item,
     * such as a NumberFormatException from a non-numeric user id, reaches the outer catch and is
     * logged through AppLogger.
     */
    public void pullAddressBook() {
        try {
            List<AgentParamItem> requestItems = new ArrayList<AgentParamItem>();
            // If the local group query throws SQLException, nothing is added. The batch is then
            // still sent, with an empty item list.
            addAddressBookItem(requestItems);
            RequestAgentParam param = new RequestAgentParam();
            param.items = requestItems;
            // Every batch in this class uses this same param type value.
            param.type = 25;
            // A new handler for each batch. Its deliver method is called with the response items
            // of this batch, and each item is routed by its request id.
            ResponseHandler responseHandler = new ResponseHandler();
            try {
                AgentProtobufRequest.send(param, responseHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            AppLogger.logException("[pullAddressBookAgent]异常", e);
        }
    }

    /**
     * Keeps a database failure out of the caller. The stack trace is printed and the list is left
     * unchanged.
     */
    private void addAddressBookItem(List<AgentParamItem> items) {
        try {
            items.add(buildGroupItem(null));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建实体请求
     */
    private AgentParamItem buildGroupItem(GroupType type) throws SQLException {
        // Builds the RST_GET_PERSON_ALL_GROUP request from local state. It reads the id/version
        // pairs stored for groups of the given type (null as passed by pullAddressBook) and
        // converts each one to a PB_Group. It attaches the current user as pid and asks for PART
        // scope through GroupContralBuilder. handleGroupSync handles the reply.
        PersonListInfo info = new PersonListInfo();
        GroupDao groupDao = new GroupDao();
        List<IdVersion> members = groupDao.queryIdVersions(type);
        info.members = members;
        // The current user id comes back as a string. It is parsed only when non-empty, so an
        // empty id leaves info.groupId at its initial value and never reaches Long.valueOf.
        String uid = MoaApplication.getInstance2().getCurrentUserIdString();
        if (!TextUtils.isEmpty(uid)) {// 只在uid不为空时赋值，防止出现uid为null字串
            info.groupId = Long.valueOf(uid);
        }
        PB_RstGetPersonAllGroupReq req = new PB_RstGetPersonAllGroupReq();
        // pid is copied only for a nonzero group id. When the user id was empty, the request goes
        // out without a pid.
        if (info.groupId != 0) {
            req.pid = info.groupId;
        }
        // A null member list leaves req.groups unset. An empty list sets an empty groups list.
        // Each stored IdVersion becomes one PB_Group, in query order.
        if (members != null) {
            List<PB_Group> groups = new ArrayList<PB_Group>();
            GroupConverter converter = new GroupConverter();
            for (IdVersion member : members) {
                groups.add(converter.toPbGroup(member));
            }
            req.groups = groups;
        }
        // The group type filter is added only when a type is given. pullAddressBook passes null,
        // so its request carries no gtype.
        if (type != null) {
            req.gtype = ContactEnumMapper.toProtoGroupType(type);
        }
        // 部分同步
        GroupContralBuilder contralBuilder = new GroupContralBuilder();
        // Requests partial scope. The control object is rebuilt on every call and is not cached.
        req.gc = contralBuilder.buildFullContral(RequestScope.PART);
        RequestAgentParam.AgentParamItem requestItem = new RequestAgentParam.AgentParamItem();
        byte[] body = req.toByteArray();
        // The command and its request id are recorded together. deliver relies on this pool entry
        // to find RST_GET_PERSON_ALL_GROUP and call handleGroupSync.
        requestItem.cmd = ProtocolCodes.RST_GET_PERSON_ALL_GROUP;
        requestItem.requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.RST_GET_PERSON_ALL_GROUP);
        RequestIdPool.getInstance().put(requestItem.requestId, ProtocolCodes.RST_GET_PERSON_ALL_GROUP);
        requestItem.data = body;
        return requestItem;
    }

    /**
     * Sends the module batch built by addSyncItems: permissions, tasks, customer settings,
     * templates, expenses, legwork settings and more. An exception thrown by any builder stops the
     * whole batch before sending, and it is logged under the pullSync tag. An IOException from
     * send itself is only printed.
     */
    public void pullSync() {
        try {
            List<RequestAgentParam.AgentParamItem> requestItems = new ArrayList<RequestAgentParam.AgentParamItem>();
            addSyncItems(requestItems);
            // The batch is sent only when at least one item was added.
            if (requestItems.size() > 0) {
                RequestAgentParam param = new RequestAgentParam();
                param.items = requestItems;
                param.type = 25;
                ResponseHandler handler = new ResponseHandler();
                try {
                    AgentProtobufRequest.send(param, handler);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("[pullSync]异常", e);
        }
    }

    /**
     * Sends the core batch, made of the items from addCoreItems followed by avatar image items.
     * Unlike pullSync, an IOException from send is also caught by the outer handler and logged
     * under the pullCoreDataSync tag.
     */
    public void pullCoreDataSync() {
        try {
            List<RequestAgentParam.AgentParamItem> requestItems = new ArrayList<RequestAgentParam.AgentParamItem>();
            addCoreItems(requestItems);
            // A one-element raw list naming the contact avatar service. onRequestList builds an
            // equal list when the batch's responses come back.
            List services = new ArrayList<>();
            services.add(ContactAvatarService.INSTANCE);
            // AvatarSyncManager builds its own request items for the listed services. They are
            // appended after the core items in the same batch.
            List<RequestAgentParam.AgentParamItem> imageItems = AvatarSyncManager.getInstance().buildRequestItems(services);
            requestItems.addAll(imageItems);

            RequestAgentParam param = new RequestAgentParam();
            param.items = requestItems;
            param.type = 25;
            AppLogger.info(TAG, "sync app start");
            AgentProtobufRequest.send(param, new ResponseHandler());
        } catch (Exception e) {
            AppLogger.logException("[pullCoreDataSync]异常", e);
        }
    }

    /**
     * Sends only the app list and domain setting items. There is no outer catch, so a runtime
     * exception from appListItem reaches the caller. domainSettingItem handles its own failures by
     * returning null, and that item is then left out.
     */
    public void pullAppSync() {
        List<RequestAgentParam.AgentParamItem> requestItems = new ArrayList<RequestAgentParam.AgentParamItem>();
        requestItems.add(appListItem());
        RequestAgentParam.AgentParamItem domainItem = domainSettingItem();
        if (domainItem != null) {
            requestItems.add(domainItem);
        }
        RequestAgentParam param = new RequestAgentParam();
        param.items = requestItems;
        param.type = 25;
        AppLogger.info(TAG, "sync app start");
        ResponseHandler handler = new ResponseHandler();
        try {
            AgentProtobufRequest.send(param, handler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are appended in a fixed order. The domain item is skipped when its builder returned
     * null. The attendance item always uses the SYNC_SIGN request type, and the product status
     * item asks for every key in StoreModuleMapping.
     */
    private void addCoreItems(List<RequestAgentParam.AgentParamItem> items) {
        items.add(adminItem());
        items.add(appListItem());
        RequestAgentParam.AgentParamItem domainItem = domainSettingItem();
        if (domainItem != null) {
            items.add(domainItem);
        }
        items.add(privilegeItem());
        items.add(workAttendanceItem(RequestType.SYNC_SIGN));
        items.add(aclItem());
        items.add(subscribeItem());
        items.add(productStatusItem(StoreModuleMapping.getAllKeys()));
    }

    /**
     * Each permit module gets its own GET_PERMIT item with its own request id. Each reply
     * therefore comes back as a separate item and goes through handlePermitSync once. The report
     * template items differ only in the report type they pass.
     */
    private void addSyncItems(List<RequestAgentParam.AgentParamItem> items) {
        items.add(locateModeItem());
        items.add(permitItem(PB_PmtModule.PMT_WORKREPORT));
        items.add(permitItem(PB_PmtModule.PMT_CUSTOMER));
        items.add(permitItem(PB_PmtModule.PMT_LEGWORK));
        items.add(permitItem(PB_PmtModule.PMT_SALECHANCE));
        items.add(permitItem(PB_PmtModule.PMT_CLOUDDISK));
        items.add(permitItem(PB_PmtModule.PMT_ORDER));
        items.add(permitItem(PB_PmtModule.PMT_RT));
        items.add(permitItem(PB_PmtModule.PMT_REFUND));
        items.add(permitItem(PB_PmtModule.PMT_CONTRACT));
        items.add(permitItem(PB_PmtModule.PMT_WORKTRACK));
        items.add(taskItem());
        items.add(customerItem());
        items.add(salesOppStageItem());
        items.add(taskFinishRuleItem());
        items.add(pushSettingItem());
        items.add(dailyReportItem());
        items.add(weeklyReportItem());
        items.add(monthlyReportItem());

        items.add(expenseConfigItem());
        items.add(expenseListItem());
        items.add(expenseProcessItem());
        items.add(expenseReimbursedItem());
        //回访开关信息
        items.add(returnVisitSwitchItem());
        items.add(lwConfigItem());
    }

    /**
     * Sends an empty config request. The reply goes to handleLwConfigSync, which stores the
     * customer-required flag and the photo config value.
     */
    private AgentParamItem lwConfigItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        PB_GetLwConfigReq req = new PB_GetLwConfigReq();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.GET_LW_CONFIG;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * The key list is placed straight into the request. handleProductStatusSync receives the reply
     * and forwards it to StoreService3.
     */
    private AgentParamItem productStatusItem(List<String> keys) {

        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        PB_DcGetProductStatusReq req = new PB_DcGetProductStatusReq();
        req.product_name = keys;
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.DC_GET_PRODUCT_STATUS;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * Sends an empty request. handleRevisitSwitchSync stores the switch only when the reply
     * carries one.
     */
    private AgentParamItem returnVisitSwitchItem() {

        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        PB_GetReturnVisitSwitchReq req = new PB_GetReturnVisitSwitchReq();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.GET_RETURN_VISIT_SWITCH;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * The expense count request, sent under the fixed EXPENSE_REIM_COUNT_REQ_ID. The pool maps
     * that id to REIMBURSE so deliver can route the reply to handleExpenseSync.
     */
    private AgentParamItem expenseReimbursedItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        item.data = ExpenseProtobufNet.buildRequest(ExpenseService.buildGetReimReordCountReq()).toByteArray();
        item.cmd = ProtocolCodes.REIMBURSE;
        item.requestId = EXPENSE_REIM_COUNT_REQ_ID;
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.REIMBURSE);
        return item;
    }

    private AgentParamItem expenseListItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        // The arguments to the request builder are passed as they stand. Replies to this id take
        // the EXPENSE_LIST_REQ_ID branch, which calls handleGetReimProcessRecord with 0 and posts
        // IntParam(0).
        item.data = ExpenseProtobufNet.buildRequest(ExpenseService.buildGetSelfReimProcessRecordReq(0L, 0L, 0, 10)).toByteArray();
        item.cmd = ProtocolCodes.REIMBURSE;
        item.requestId = EXPENSE_LIST_REQ_ID;
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.REIMBURSE);
        return item;
    }

    /**
     * Replies to this id take the EXPENSE_PROCESS_REQ_ID branch. That branch handles the records
     * with 10, runs ExpenseService.syncAll and posts IntParam(10).
     */
    private AgentParamItem expenseProcessItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        item.data = ExpenseProtobufNet.buildRequest(ExpenseService.buildGetToDoingReimProcessRecordReq()).toByteArray();
        item.cmd = ProtocolCodes.REIMBURSE;
        item.requestId = EXPENSE_PROCESS_REQ_ID;
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.REIMBURSE);
        return item;
    }

    /**
     * The approval process config request. Its reply is decoded as ProcessConfigResult and handed
     * to ApprovalService.syncTask.
     */
    private AgentParamItem expenseConfigItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        item.data = ExpenseProtobufNet.buildRequest(ApprovalService.buildProcessRequest()).toByteArray();
        item.cmd = ProtocolCodes.REIMBURSE;
        item.requestId = EXPENSE_CONFIG_REQ_ID;
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.REIMBURSE);
        return item;
    }

    @NonNull
    private AgentParamItem templateItem(int module, int type) {
        // Builds a template request for a module and type pair. If a save position is stored, the
        // request carries one ComTemplate with that server id and version -1. Otherwise the
        // template list is empty. The other builder arguments are fixed literals, and
        // handleTemplateSync handles the reply.
        RequestAgentParam.AgentParamItem requestItem = new RequestAgentParam.AgentParamItem();
        Callback.CallbackInfo<Long> savePoition = ComTemplateService.querySavePosition(module, type);
        ArrayList<ComTemplate> types = new ArrayList<>();
        // A lookup that reports an error, or that returns no data, is treated as having no saved
        // template.
        if (!savePoition.error && savePoition.data != null) {
            ComTemplate saved = new ComTemplate();
            saved.serverId = savePoition.data;
            saved.version = -1;
            types.add(saved);
        }
        requestItem.data = TemplateApi.buildGetTemplatesRequest(1, types, module, type, 0L, -1L).toByteArray();
        requestItem.cmd = ProtocolCodes.TM_GET_TEMPLATES;
        requestItem.requestId = RequestIdPool.getInstance().allocateId(requestItem.cmd);
        RequestIdPool.getInstance().put(requestItem.requestId, requestItem.cmd);
        return requestItem;
    }

    private AgentParamItem dailyReportItem() {
        // The report type is sent as the enum ordinal. Reordering WrkReport.ReportType would
        // change the numbers sent for the daily, weekly and monthly templates.
        return templateItem(1, WrkReport.ReportType.DAILY.ordinal());
    }

    private AgentParamItem weeklyReportItem() {
        return templateItem(1, WrkReport.ReportType.WEEKLY.ordinal());
    }

    private AgentParamItem monthlyReportItem() {
        return templateItem(1, WrkReport.ReportType.MONTHLY.ordinal());
    }


    /**
     * The ACL sync request comes from AclCodec. handleAclSync parses the reply and updates
     * PrivilegeChecker.
     */
    private AgentParamItem aclItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        item.data = AclCodec.buildSyncRequest().toByteArray();
        item.cmd = ProtocolCodes.ACL_SYNC;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * The subscription record query is built by SubscribeApi and SubscribeProtocol with the
     * literal arguments shown. handleSubscribeSync handles the reply.
     */
    private AgentParamItem subscribeItem() {
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        byte[] subuf = SubscribeProtocol.buildRecordListRequest(SubscribeApi.createRecordQuery(true), 1).toByteArray();
        item.data = subuf;
        item.cmd = ProtocolCodes.SUBSCRIBE_SYNC;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 构建任务同步
     */
    private AgentParamItem taskItem() {
        // Reports each unfinished main-page task stored locally as a pair of server id and
        // version. Null list entries are skipped. With no tasks, unfinishes is left unset.
        // TaskRemote.handleTaskSyncRsp handles the reply with a SyncBroadcastCallback.
        RequestAgentParam.AgentParamItem item = new AgentParamItem();
        List<Task> tasks = new TaskDaoImpl().querySuccessMainPageUnFinishTask();
        PB_TaskSyncReq req = new PB_TaskSyncReq();
        if (tasks != null && tasks.size() > 0) {
            List<PB_TaskSyncReq.PB_TaskUnfinish> taskUnfinishes = new ArrayList<PB_TaskSyncReq.PB_TaskUnfinish>();
            for (Task task : tasks) {
                if (task != null) {
                    PB_TaskSyncReq.PB_TaskUnfinish taskUnfinish = new PB_TaskSyncReq.PB_TaskUnfinish();
                    taskUnfinish.version = task.version;
                    taskUnfinish.tid = task.serverId;
                    taskUnfinishes.add(taskUnfinish);
                }
            }
            req.unfinishes = taskUnfinishes;
        }
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.TASK_SYNC;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 客户信息
     */
    private AgentParamItem customerItem() {
        // Before building the request, reloads three stored customer configurations: the label
        // doc, the attribute list and the property list. It parses their JSON with Gson and
        // refreshes CustomerService's attribute cache. Any failure logs the exception text and
        // skips the remaining steps, including the cache update, but versions read earlier are
        // kept. For example, if the label version is 5 and the attribute JSON fails to parse, the
        // request is sent with labelversion 5 and attrversion 0.
        long attrVer = 0;
        long labelVer = 0;
        try {
            PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
            CustomerLabelDoc doc = null;
            if (configure != null) {
                labelVer = configure.version;
                String attrConfigStr = configure.configureJson;
                doc = (new Gson()).fromJson(attrConfigStr, CustomerLabelDoc.class);
            }
            List<CustomerAttr> attrs = null;
            configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
            if (configure != null) {
                attrVer = configure.version;
                String attrConfigStr = configure.configureJson;
                // An anonymous TypeToken subclass records the generic type List of CustomerAttr so
                // Gson can build typed elements.
                attrs = (new Gson()).fromJson(attrConfigStr, new TypeToken<List<CustomerAttr>>() {
                }.getType());
            }

            // The property configuration only feeds the cache update. No property version is sent.
            List<CustomerProperty> propertys = null;
            configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_PROPERTY, null);
            if (configure != null) {
                String attrConfigStr = configure.configureJson;
                propertys = (new Gson()).fromJson(attrConfigStr, new TypeToken<List<CustomerProperty>>() {
                }.getType());
            }
            CustomerService.updateAttrCache(attrs, propertys, doc);
        } catch (Exception e) {
            AppLogger.info("RequestAgentService", e.toString());
        }

        AgentParamItem item = new AgentParamItem();
        PB_CustmSyncWithLabelsReq req = new PB_CustmSyncWithLabelsReq();
        // Each version stays 0 when no matching configuration is stored or the read failed before
        // reaching it.
        req.attrversion = attrVer;
        req.labelversion = labelVer;
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.CUSTM_SYNC_WITH_LABELS;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 销售机会阶段信息
     */
    private AgentParamItem salesOppStageItem() {
        // Sends the stored version of the sales opportunity stage configuration, or 0 when none is
        // stored.
        AgentParamItem item = new AgentParamItem();
        PB_ScSyncStepTypeReq req = new PB_ScSyncStepTypeReq();
        long savepost = 0;
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.SALES_OPP_STAGES, null);
        if (configure != null) {
            savepost = configure.version;
        }
        req.version = savepost;
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.SC_SYNC_STEP_TYPE;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 构建模块权限子请求
     */
    private AgentParamItem permitItem(PB_PmtModule module) {
        // Asks for one module's permission for a single person, the current user. pullSync calls
        // this once per module, and each call allocates a separate request id.
        AgentParamItem item = new AgentParamItem();
        PB_GetPermitReq req = new PB_GetPermitReq();
        req.type = PB_GetPermitReq.PB_Type.PERSON;
        List<Long> uids = new ArrayList<Long>();
        uids.add(MoaApplication.getInstance2().getCurrentUserId());
        req.uids = uids;
        req.module = module;
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.GET_PERMIT;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 构建定位方式子请求
     */
    private AgentParamItem locateModeItem() {
        // The locate mode request has no fields. handleLocateModeSync maps the reply to 0 or 1 for
        // SyncLocationCallback.
        AgentParamItem item = new AgentParamItem();
        PB_GetLocateModeReq req = new PB_GetLocateModeReq();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.GET_LOCATE_MODE;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 构建任务结束规则
     */
    private AgentParamItem taskFinishRuleItem() {
        // The finish rule request has no fields. handleTaskFinishRuleSync maps the reply to 0 or 1
        // for SyncTaskRuleCallback.
        AgentParamItem item = new AgentParamItem();
        PB_TaskMngGetFinishRuleReq req = new PB_TaskMngGetFinishRuleReq();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.TASK_MNG_GET_FINISH_RULE;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * 构建push推送的设置请求
     */
    private AgentParamItem pushSettingItem() {
        // The push setting request has no fields. PushRegistration reads the reply stream in
        // handleMoaPushSync.
        AgentParamItem item = new AgentParamItem();
        PB_GetPushSettingReq req = new PB_GetPushSettingReq();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.GET_PUSH_SETTING;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * Sends the locally stored app list, as logged here, so the reply can be compared against it.
     * handleAppSync saves the returned list and broadcasts a table change.
     */
    private AgentParamItem appListItem() {
        AgentParamItem item = new AgentParamItem();
        ArrayList appList = AppCenterService.queryAppList();
        AppLogger.info("app", "load app : " + appList);
        item.data = AppCenterCodec.buildRequest(appList).toByteArray();
        int requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.APP_GET_LIST);
        item.cmd = ProtocolCodes.APP_GET_LIST;
        item.requestId = requestId;
        RequestIdPool.getInstance().put(requestId, ProtocolCodes.APP_GET_LIST);
        return item;
    }

    /**
     * 构建域设置请求，失败时返回null
     */
    private AgentParamItem domainSettingItem() {
        // Builds the domain setting request from the stored setting. It calls restoreDomainSetting
        // first, then loadDomainSetting, and uses a new DomainSetting when nothing is stored. Any
        // exception is logged and the method returns null. Because the pool entry is written last,
        // a failure never leaves an entry behind.
        AgentParamItem item;
        try {
            new DomainService().restoreDomainSetting();
            item = new AgentParamItem();
            DomainSetRequester requester = new DomainSetRequester();
            DomainSetting setting = new DomainService().loadDomainSetting();
            if (setting != null) {
                // hideContentNumber is set to -1 on both the loaded and the new setting before
                // conversion, so the request always carries -1 there.
                setting.hideContentNumber = -1;
            } else {
                AppLogger.info(TAG, "query personalConfigure is null");
                setting = new DomainSetting();
                setting.hideContentNumber = -1;
            }
            item.data = requester.buildGetDomainSetReq(requester.toProtoDomainSet(setting)).toByteArray();
            int cmd = ProtocolCodes.RST_GET_DOMAIN_SET;
            int requestId = RequestIdPool.getInstance().allocateId(cmd);
            item.cmd = cmd;
            item.requestId = requestId;
            RequestIdPool.getInstance().put(requestId, cmd);
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            item = null;
        }
        return item;
    }

    /**
     * The admin request has no fields. handleAdminSync handles the reply.
     */
    private AgentParamItem adminItem() {
        AgentParamItem item = new AgentParamItem();
        item.data = new PB_RstGetAdminReq().toByteArray();
        item.cmd = ProtocolCodes.RST_GET_ADMIN;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * loadSyncVersions fills the four version lists for the given request type. They are passed to
     * buildSyncRequest in the same order, so both calls must keep that order. A null request type
     * is only logged and is still passed on.
     */
    private AgentParamItem workAttendanceItem(RequestType requestType) {
        if (requestType != null) {
            AppLogger.info(TAG, "builderWorkAttendanceParam:" + requestType.name());
        } else {
            AppLogger.info(TAG, "builderWorkAttendanceParam: is null");
        }
        AgentParamItem item = new AgentParamItem();
        ArrayList<IdVersion> firstVersions = new ArrayList<>();
        ArrayList<IdVersion> secondVersions = new ArrayList<>();
        ArrayList<IdVersion> thirdVersions = new ArrayList<>();
        ArrayList<IdVersion> fourthVersions = new ArrayList<>();
        AttendanceDataLoader.loadSyncVersions(firstVersions, secondVersions, thirdVersions, fourthVersions, requestType);
        item.data = AttendanceRequest.buildSyncRequest(firstVersions, secondVersions, thirdVersions, fourthVersions,
                requestType).toByteArray();
        item.cmd = ProtocolCodes.WA_SYNC;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * Asks for the module list of the current user. handlePrivilegeSync handles the reply.
     */
    private AgentParamItem privilegeItem() {
        AgentParamItem item = new AgentParamItem();
        PB_PrivilegeGetModuleListReq req = new PB_PrivilegeGetModuleListReq();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        item.data = req.toByteArray();
        item.cmd = ProtocolCodes.PRIVILEGE_GET_MODULE_LIST;
        item.requestId = RequestIdPool.getInstance().allocateId(item.cmd);
        RequestIdPool.getInstance().put(item.requestId, item.cmd);
        return item;
    }

    /**
     * One instance serves one batch and keeps no state of its own. As an inner class, it calls the
     * outer class's private handle methods for most commands.
     */
    class ResponseHandler extends AgentCallback {

        /**
         * Passes the batch's response list to AvatarSyncManager together with a one-element
         * service list equal to the one used when the avatar items were built.
         */
        @Override
        public void onRequestList(List<ResponseAgentItem> response) {
            List services = new ArrayList<>();
            services.add(ContactAvatarService.INSTANCE);
            AvatarSyncManager.getInstance().handleResponses(response, services);
        }

        /**
         * Finds the command for this response by its request id and then removes the pool entry,
         * so each id is looked up once. Each known command goes to its handler. REIMBURSE also
         * passes the raw request id, because the expense items share that command. A type that
         * matches no branch is dropped without any action.
         */
        @Override
        public void deliver(ResponseAgentItem item) throws IOException {
            int reqId = item.requestId;
            byte body[] = item.data;
            int type = RequestIdPool.getInstance().get(reqId);
            RequestIdPool.getInstance().remove(reqId);

            if (type == ProtocolCodes.RST_GET_FAVORITES) {// 收藏
                handleFavoritesSync(body);
            } else if (type == ProtocolCodes.RST_GET_PERSON_ALL_GROUP) {// 地址本
                handleGroupSync(body);
            } else if (type == ProtocolCodes.RST_GET_ADMIN) {// 管理员
                handleAdminSync(body);
            } else if (type == ProtocolCodes.WA_SYNC) {// 签到信息 考勤
                handleWorkAttendanceSync(body);
            } else if (type == ProtocolCodes.APP_GET_LIST) {// 应用中心
                handleAppSync(body);
                AppLogger.info(TAG, "sync app success");
            } else if (type == ProtocolCodes.PRIVILEGE_GET_MODULE_LIST) {// 权限模块列表
                handlePrivilegeSync(body);
            } else if (type == ProtocolCodes.RST_GET_DOMAIN_SET) {// 域设置
                // The domain setting reply is parsed here. DomainSetRequester processes it and
                // passes the result to a new DomainService.DomainSettingCallback.
                PB_RstGetDomainSetRsp rsp = new Wire().parseFrom(body, PB_RstGetDomainSetRsp.class);
                DomainSetRequester requester = new DomainSetRequester();
                requester.handleGetDomainSetRsp(rsp, new DomainService.DomainSettingCallback());
            } else if (type == ProtocolCodes.GET_LOCATE_MODE) {// 定位方式
                handleLocateModeSync(body);
            } else if (type == ProtocolCodes.GET_PERMIT) {// 模块权限
                handlePermitSync(body);
            } else if (type == ProtocolCodes.TASK_SYNC) {
                // The task sync reply goes to TaskRemote with a broadcast callback. No result code
                // is checked here.
                PB_TaskSyncRsp rsp = new Wire().parseFrom(body, PB_TaskSyncRsp.class);
                TaskRemote.handleTaskSyncRsp(rsp, new SyncBroadcastCallback());

            } else if (type == ProtocolCodes.CUSTM_SYNC_WITH_LABELS) {
                handleCustomerSync(body);

            } else if (type == ProtocolCodes.SC_SYNC_STEP_TYPE) {
                handleSalesOppSync(body);
            } else if (type == ProtocolCodes.ACL_SYNC) {
                handleAclSync(body);
            } else if (type == ProtocolCodes.TASK_MNG_GET_FINISH_RULE) {
                handleTaskFinishRuleSync(body);

            } else if (type == ProtocolCodes.GET_PUSH_SETTING) {
                handleMoaPushSync(body);

            } else if (type == ProtocolCodes.SUBSCRIBE_SYNC) {
                handleSubscribeSync(body);

            } else if (type == ProtocolCodes.TM_GET_TEMPLATES) {
                handleTemplateSync(body);

            } else if (type == ProtocolCodes.REIMBURSE) {
                // The request id picks the expense branch inside handleExpenseSync.
                handleExpenseSync(body, reqId);
            } else if (type == ProtocolCodes.GET_RETURN_VISIT_SWITCH) {
                handleRevisitSwitchSync(body);
            } else if (type == ProtocolCodes.DC_GET_PRODUCT_STATUS) {
                handleProductStatusSync(body);
            } else if (type == ProtocolCodes.GET_LW_CONFIG) {
                handleLwConfigSync(body);
            }

        }

        /**
         * Runs only when the result is null or 0. Unless the first module id is -1, it records
         * permission 1 for the logged-in user on an AclRequest. It adds a module permission for
         * each entry equal to 1 and stops the loop at the first null entry. The notify-module
         * configuration is cleared on every accepted reply, including -1 ones. For example, [1, 5]
         * adds permission 1 and one module permission for 1, while [-1, 1] adds nothing.
         */
        private void handlePrivilegeSync(byte[] body) throws IOException {
            PB_PrivilegeGetModuleListRsp rsp = new Wire().parseFrom(body, PB_PrivilegeGetModuleListRsp.class);
            List<Integer> moduleIds = rsp.module_ids;

            if (rsp.result == null || rsp.result == 0) {
                AclRequest request = new AclRequest();
                //-1表示这是一个需要管理员权限的提示
                if (moduleIds == null || moduleIds.size() <= 0 || (moduleIds.get(0) != -1)) {
                    long loginUid = MoaApplication.getInstance2().getCurrentUserId();
                    request.addPermission(loginUid, 1);
                    List<Long> muids = new ArrayList<Long>();
                    muids.add(loginUid);
                    if (moduleIds != null && moduleIds.size() > 0) {
                        for (Integer moduleid : moduleIds) {
                            if (moduleid == null) {
                                break;
                            }
                            if (moduleid.intValue() == 1) {
                                request.addModulePermission(muids, moduleid.intValue());
                            }
                        }
                    }
                }

                try {
                    // Saves a null configuration for the notify module. A database failure is only
                    // logged and the handler returns normally.
                    PersonalConfigureService.saveConfigure(ConfigureModule.PERMISSION_NOTIFY_MODULE, null, null);
                } catch (SQLException e) {
                    AppLogger.info(TAG, Log.getStackTraceString(e));
                }
            }
        }

        /**
         * Turns each favorites operation into a CollectionRecently entry. Entries with no person
         * or an unknown op are skipped, so a delete with no person is also skipped. NOCHANGE adds
         * nothing. DELETE carries only the server id, and other ops carry the fully converted
         * contact with its spell. Entries are delivered together through CollectionCallback, and
         * only when at least one was built.
         */
        private void handleFavoritesSync(byte[] body) throws IOException {
            PB_RstGetFavoritesRsp rsp = new Wire().parseFrom(body, PB_RstGetFavoritesRsp.class);
            if (rsp.result == null || rsp.result == 0) {
                if (rsp.results != null) {
                    List<CollectionRecently> items = new ArrayList<CollectionRecently>();
                    List<PB_RstFavOp> ops = rsp.results;
                    for (PB_RstFavOp op : ops) {
                        if (op.person == null) {
                            continue;
                        }
                        OpType opType = OpType.fromOpType(op.op);
                        if (opType == null) {
                            continue;
                        }

                        Contact mContact = new Contact();
                        CollectionRecently obj = new CollectionRecently();
                        long pId = op.pid;
                        if (OpType.NOCHANGE != opType) {
                            if (OpType.DELETE == opType) {
                                mContact.setServerId(pId);
                            } else {
                                ContactNet netTrans = new ContactNet();
                                mContact = netTrans.toContact(op.person);
                                mContact.setServerId(pId);
                                obj.setSpell(mContact.getSpell());
                            }
                            obj.setContact(mContact);
                            obj.opType = opType;
                            items.add(obj);
                        }
                    }
                    if (items.size() > 0) {
                        CollectionCallback callback = new CollectionCallback<>();
                        Callback.CallbackInfo<CollectionRecently> info = new Callback.CallbackInfo<CollectionRecently>();
                        info.dataList = items;
                        callback.deliver(info);
                    }
                }
            }
        }

        /**
         * Converts each group result into a GroupSelection whose choice is the mapped op.
         * ROT_NOCHANGE entries are skipped before any conversion. A DELETE entry carries only the
         * server id, which is 0 when gid is absent. Other ops convert the full group and map its
         * type from pbGroup.gtype. IM_GROUP entries are only logged in addition. The non-empty
         * list is delivered once through GroupCallback.
         */
        private void handleGroupSync(byte[] body) throws IOException {
            PB_RstGetPersonAllGroupRsp rsp = new Wire().parseFrom(body, PB_RstGetPersonAllGroupRsp.class);
            if (rsp.result == null || rsp.result == 0) {
                if (rsp.results != null) {
                    GroupConverter converter = new GroupConverter();
                    List<GroupSelection> items = new ArrayList<GroupSelection>();
                    List<PB_RstGetPersonAllGroupResult> results = rsp.results;
                    for (PB_RstGetPersonAllGroupResult result : results) {
                        PB_Group pbGroup = result.group;
                        long gid = result.gid == null ? 0 : result.gid;
                        PB_RstOpType pbOp = result.op;
                        if (PB_RstOpType.ROT_NOCHANGE == pbOp) {
                            continue;
                        }
                        GroupSelection selection = new GroupSelection();
                        Group group = new Group();
                        OpType opType = OpType.fromOpType(pbOp);
                        if (OpType.DELETE == opType) {
                            AppLogger.info("delete-group" + getClass().getSimpleName(), "gSId = " + gid);
                            group.serverId = gid;
                        } else {
                            group = converter.toGroup(pbGroup);
                            group.type = null;
                            group.type = ContactEnumMapper.toGroupType(pbGroup.gtype);
                        }
                        if (group.type == GroupType.IM_GROUP) {
                            AppLogger.info("group type = IM_GROUP ; " + getClass().getSimpleName(), " gSId = " + gid);
                        }
                        selection.group = group;
                        selection.choice = opType;
                        items.add(selection);
                    }
                    if (items.size() > 0) {
                        GroupCallback callback = new GroupCallback();
                        Callback.CallbackInfo<GroupSelection> info = new Callback.CallbackInfo<GroupSelection>();
                        info.dataList = items;
                        callback.deliver(info);
                    }
                }
            }
        }

        /**
         * No work is done when the batch completes.
         */
        @Override
        public void onComplete() {
        }

        /**
         * Any batch error, whatever its code, marks privileges for refresh.
         */
        @Override
        public void onError(int code) {
            PrivilegeChecker.setNeedRefresh(true);
        }

    }

    /**
     * 获取管理员
     */
    private void handleAdminSync(byte[] body) throws IOException {
        // Delivers the admin contact through AdminCallback only when the reply lists exactly one
        // admin. A null list, or any other count including zero, is only logged. Parse errors and
        // other exceptions are caught inside this method and do not reach deliver's caller.
        try {
            PB_RstGetAdminRsp rsp = new Wire().parseFrom(body, PB_RstGetAdminRsp.class);
            // Success here is a null or non-negative result; negative values are ignored.
            if (rsp.result == null || rsp.result >= 0) {
                List<PB_Person> admins = rsp.admins;
                if (admins == null) {
                    AppLogger.info(TAG, "get admin: data is null ");
                } else if (admins.size() == 1) {
                    PB_Person pbPerson = admins.get(0);
                    ContactNet netTrans = new ContactNet();
                    Contact admin = netTrans.toContact(pbPerson);
                    Callback.CallbackInfo<Contact> info = new Callback.CallbackInfo<Contact>();
                    AdminCallback callback = new AdminCallback();
                    info.data = admin;
                    callback.deliver(info);
                } else {
                    AppLogger.info(TAG, "get admin: have multi admin data");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The success line is logged before parsing. The reply then goes to AttendanceRequest with an
     * anonymous AttendanceSyncHandler that overrides nothing.
     */
    private void handleWorkAttendanceSync(byte[] body) throws IOException {
        AppLogger.info(TAG, "sync workAttendance success");
        PB_WaSyncRsp rsp = new Wire().parseFrom(body, PB_WaSyncRsp.class);
        AttendanceRequest.handleSyncResponse(rsp, new AttendanceSyncHandler() {
        });
    }

    /**
     * The parsed app list is saved first, then the app center table change broadcast is sent.
     * Receivers therefore read the saved list.
     */
    private void handleAppSync(byte[] body) throws IOException {
        AppCenterService.saveAppList(AppCenterCodec.parseResponse(new ByteArrayInputStream(body), null), null);
        MoaApplication.getInstance2().sendBroadcast(new Intent("action_appcenter_table_change"));
    }

    /**
     * The ACL reply is parsed from a stream. The callback gives the result to PrivilegeChecker and
     * then notifies listeners of the change. A read failure is only printed.
     */
    private void handleAclSync(byte[] body) {
        try {
            final Callback callback = new Callback() {

                @Override
                public <TT> void deliver(CallbackInfo<TT> info) {
                    PrivilegeChecker.handleAclResult(null, info);
                    PrivilegeChecker.notifyChanged();
                }
            };
            AclCodec.parseSyncResponse(new ByteArrayInputStream(body), callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success (a null or non-negative result), ONCE maps to 0 and every other mode to 1. A
     * missing mode is logged and treated as 0. A negative result is passed on as the data with
     * error set, so a result of -3 delivers data -3 with error true. Every path calls deliver
     * exactly once.
     */
    private void handleLocateModeSync(byte[] body) throws IOException {
        PB_GetLocateModeRsp rsp = new Wire().parseFrom(body, PB_GetLocateModeRsp.class);
        SyncLocationCallback callback = new SyncLocationCallback();
        Callback.CallbackInfo<Integer> info = new Callback.CallbackInfo<Integer>();
        if (rsp.result == null || rsp.result >= 0) {
            if (rsp.mode != null) {
                info.data = rsp.mode == PB_LocateMode.ONCE ? 0 : 1;
            } else {
                AppLogger.info(TAG, "rsp.mode == null");
                info.data = 0;
            }
        } else {
            info.data = rsp.result;
            info.error = true;
        }

        callback.deliver(info);
    }

    /**
     * Passes the permit reply to LegWorkPermissionNet with a SyncPermissionCallback and both flags
     * false.
     */
    private void handlePermitSync(byte[] body) throws IOException {
        PB_GetPermitRsp rsp = new Wire().parseFrom(body, PB_GetPermitRsp.class);
        LegWorkPermissionNet.handleGetPermitRsp(rsp, new SyncPermissionCallback(), false, false);
    }

    /**
     * On success, a finish rule of 0 maps to 0 and any other value to 1. A missing rule leaves
     * data null but still delivers without error. A negative result is passed on as error data.
     */
    private void handleTaskFinishRuleSync(byte[] body) throws IOException {
        PB_TaskMngGetFinishRuleRsp rsp = new Wire().parseFrom(body, PB_TaskMngGetFinishRuleRsp.class);
        SyncTaskRuleCallback callback = new SyncTaskRuleCallback();
        Callback.CallbackInfo<Integer> info = new Callback.CallbackInfo<Integer>();
        if (rsp.result == null || rsp.result >= 0) {
            if (rsp.finish_rule != null) {
                info.data = (rsp.finish_rule == 0 ? 0 : 1);
            }
        } else {
            info.data = rsp.result;
            info.error = true;
        }
        callback.deliver(info);
    }

    /**
     * CustomerRequests processes the reply and invokes the callback. The callback forwards the
     * result to CustomerService.handleSyncResult with a null second argument.
     */
    private void handleCustomerSync(byte[] body) throws IOException {
        PB_CustmSyncWithLabelsRsp rsp = new Wire().parseFrom(body, PB_CustmSyncWithLabelsRsp.class);
        final Callback syncCallback = new Callback() {
            @Override
            public <TT> void deliver(CallbackInfo<TT> info) {
                CustomerService.handleSyncResult(info, null);
            }
        };
        CustomerRequests.handleSyncWithLabels(syncCallback, rsp);
    }

    /**
     * SalesOppApi processes the stage reply, and the callback forwards the result to
     * SalesStageService.handleSyncResult.
     */
    private void handleSalesOppSync(byte[] body) throws IOException {
        PB_ScSyncStepTypeRsp rsp = new Wire().parseFrom(body, PB_ScSyncStepTypeRsp.class);
        final Callback callback = new Callback() {
            @Override
            public <TT> void deliver(CallbackInfo<TT> info) {
                SalesStageService.handleSyncResult(info, null);
            }
        };
        SalesOppApi.handleSyncStepTypeRsp(callback, rsp);
    }

    /**
     * PushRegistration reads the setting reply directly from the body bytes and reports to
     * PushSettingHandler's callback.
     */
    private void handleMoaPushSync(byte[] body) throws IOException {
        PushRegistration.handleSettingResponse(new ByteArrayInputStream(body), new PushSettingHandler.PushSettingCallback());
    }

    /**
     * The callback is constructed with 1, the same literal the report template builders pass as
     * the module.
     */
    private void handleTemplateSync(byte[] body) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        ComTemplateService.GetsCallback version_cb = new ComTemplateService.GetsCallback(1);
        TemplateApi.onGetTemplatesResponse(in, version_cb);
    }

    /**
     * Whatever the parsed record list contains, delivery sends the SUBSCRIBE_CHANGE broadcast so
     * listeners can reload.
     */
    private void handleSubscribeSync(byte[] body) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        SubscribeApi.RecordListCallback callback = new SubscribeApi.RecordListCallback(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                Intent i = new Intent(BroadcastActions.SUBSCRIBE_CHANGE);
                FragmentUtils.sendBroadcast(MoaApplication.getInstance2(), i);
            }
        });
        SubscribeProtocol.parseRecordListResponse(in, callback);
    }

    /**
     * Picks the expense branch by the request id set in the builders. Each branch parses
     * PB_ReimburseRsp and lets ExpenseProtobufNet decode it as the branch's result class before
     * calling that branch's callback. A parse IOException is printed only. An id that matches no
     * constant does nothing.
     */
    private void handleExpenseSync(byte[] body, int reqId) {
        Wire wire = new Wire();
        if (reqId == EXPENSE_CONFIG_REQ_ID) {
            // The config reply is decoded as ProcessConfigResult and handed to
            // ApprovalService.syncTask.
            try {
                ExpenseProtobufNet.handleResponse(wire.parseFrom(body, PB_ReimburseRsp.class), new Callback() {
                    @Override
                    public <R> void deliver(CallbackInfo<R> info) {
                        ApprovalService.syncTask.handleCallbackInfo(info);
                    }
                }, ProcessConfigResult.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (reqId == EXPENSE_WAIT_CASHIER_REQ_ID) {
            //待出纳处理列表
            try {
                // A cashier-pending reply is decoded as CashierRecordResult and handed to
                // ExpenseService.cashierSync.
                ExpenseProtobufNet.handleResponse(wire.parseFrom(body, PB_ReimburseRsp.class), new Callback() {
                    @Override
                    public <R> void deliver(CallbackInfo<R> info) {
                        ExpenseService.cashierSync.handleCallbackInfo(info);
                    }
                }, CashierRecordResult.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (reqId == EXPENSE_LIST_REQ_ID) {
            //审批列表
            try {
                ExpenseProtobufNet.handleResponse(wire.parseFrom(body, PB_ReimburseRsp.class), new Callback() {
                    @Override
                    public <R> void deliver(CallbackInfo<R> info) {
                        // IntParam(0) is posted only after the records are handled. A SQLException
                        // skips the post and is logged.
                        try {
                            ExpenseService.handleGetReimProcessRecord(info, 0);
                            EventBus.getDefault().post(new IntParam(0));
                        } catch (SQLException e) {
                            AppLogger.logException("[handleExpense]ExpenseService.handleGetReimProcessRecord", e);
                        }
                    }
                }, ProcessRecordResult.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (reqId == EXPENSE_PROCESS_REQ_ID) {
            //审批记录
            try {
                ExpenseProtobufNet.handleResponse(wire.parseFrom(body, PB_ReimburseRsp.class), new Callback() {
                    @Override
                    public <R> void deliver(CallbackInfo<R> info) {
                        // Runs in order: handle the records with 10, then syncAll, then post
                        // IntParam(10). A SQLException from either call skips the remaining steps.
                        try {
                            ExpenseService.handleGetReimProcessRecord(info, 10);
                            ExpenseService.syncAll();
                            EventBus.getDefault().post(new IntParam(10));
                        } catch (SQLException e) {
                            AppLogger.logException("[handleExpense]ExpenseService.handleGetReimProcessRecord", e);
                        }
                    }
                }, ProcessRecordResult.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (reqId == EXPENSE_REIM_COUNT_REQ_ID) {
            //报销次数
            try {
                ExpenseProtobufNet.handleResponse(wire.parseFrom(body, PB_ReimburseRsp.class), new Callback() {
                    @Override
                    public <R> void deliver(CallbackInfo<R> info) {
                        // The count result is handled first, then IntParam(20) is posted, with no
                        // error check in between.
                        ExpenseService.reimReordCountSync.handleCallbackInfo(info);
                        EventBus.getDefault().post(new IntParam(20));
                    }
                }, ReimCountResult.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success (a null or non-negative result) passes the whole reply as data. A negative result
     * sets error and errorCode instead. StoreService3's processor receives the info in both cases.
     */
    private void handleProductStatusSync(byte[] body) throws IOException {
        PB_DcGetProductStatusRsp rsp = new Wire().parseFrom(body, PB_DcGetProductStatusRsp.class);
        final Callback.CallbackInfo<PB_DcGetProductStatusRsp> info = new Callback.CallbackInfo<PB_DcGetProductStatusRsp>();
        if (rsp.result == null || rsp.result >= 0) {
            info.data = rsp;
        } else {
            info.error = true;
            info.errorCode = rsp.result;
        }
        StoreService3.ProductStatusProcessor.deliver(info);
    }


    //回访开关状态
    private void handleRevisitSwitchSync(byte[] body) throws IOException {
        // The switch is stored only when the reply carries one. An absent field leaves the stored
        // value unchanged.
        Log.e("test", "handleRevisitSwitchState");
        PB_GetReturnVisitSwitchRsp rsp = new Wire().parseFrom(body, PB_GetReturnVisitSwitchRsp.class);
        if (rsp.rtswitch != null) {
            LegWorkRepository.saveReturnVisitSwitch(rsp.rtswitch);
        }
    }

    private void handleLwConfigSync(byte[] body) throws IOException {
        PB_GetLwConfigRsp rsp = new Wire().parseFrom(body, PB_GetLwConfigRsp.class);
        // Only a successful reply updates storage. It stores the customer-required flag as
        // received and then the photo config.
        if (rsp.result == null || rsp.result >= 0) {
            Long config = rsp.config;
            LegWorkRepository.saveCustomerRequired(rsp.customer_required);
            saveLegworkConfig(config);
        }
    }

    /**
     * Stores the legwork photo config in the app key-value store. A null config is stored as 0.
     */
    public void saveLegworkConfig(Long config) {
        long localConfig = config == null ? 0 : config;
        MoaApplication.getInstance2().getKvStore().putLong(CacheKeys.legworkPhotoConfigKey, localConfig);
    }
}
