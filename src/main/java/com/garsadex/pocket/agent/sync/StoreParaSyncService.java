/*
 * Checks which of six store products are bought and fetches their settings from the server in one
 * batched agent request. requestStoreParas asks StoreService3 for product status, collectRequests
 * builds one AgentParamItem per server call and registers each reqid with its op code in
 * RequestIdPool, and AgentProtobufRequest sends the batch. AgentResponseCallback then looks up
 * each answer's reqid in the pool and passes the payload to the matching handle method, or to
 * configHelper for any other op code. configHelper is shared state: it is set while collecting and
 * read while dispatching responses.
 */
package com.garsadex.pocket.agent.sync;

import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.agent.callback.AgentCallback;
import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.agent.protobuf.AgentProtobufRequest;
import com.garsadex.pocket.demote.DemoteWorkTrackAdminSettingModule;
import com.garsadex.pocket.demote.DemoteWorkTrackOrdinarySettingModule;
import com.garsadex.pocket.demote.DemoteWorkTrackPermitModule;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.sync.PlanworkSyncHandler;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigRsp;
import com.garsadex.pocket.protobuf.PB_DcSyncStartImageReq;
import com.garsadex.pocket.protobuf.PB_DcSyncStartImageRsp;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitReq;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitRsp;
import com.garsadex.pocket.protobuf.PB_PwSyncRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPhoneSettingRsp;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StoreParaSyncService {

    private final String tag = "RequestStoreParaService";

    private SyncConfigHelper configHelper;

    /**
     * Nothing is returned and failures are only logged. Status lookup errors go to the log, and
     * when no request was collected no network call is made.
     */
    public void requestStoreParas() {

        ArrayList<ConfigureModule> moduleList = new ArrayList<ConfigureModule>() {{
            add(ConfigureModule.DC_STARTUP_SREEN);
            add(ConfigureModule.WORKREPORT_BINDDATA);
            add(ConfigureModule.DC_ADVANCED_CLOUD);
            add(ConfigureModule.DC_WORKFLOW_HWSIGN);
            add(ConfigureModule.DC_PLAN_WORK);
            add(ConfigureModule.DC_WORKTRACK);
        }};

        try {
            // Filled inside onSuccess by collectRequests, so it must be final to be captured by
            // the anonymous callback.
            final List<AgentParamItem> requests = new ArrayList<AgentParamItem>();
            StoreService3.getComStoreStatus(moduleList, new ResultCallback<ProductStatus>() {

                @Override
                public void onSuccess(ProductStatus t, List<ProductStatus> moreRecords) {
                    AppLogger.info(tag, "getComStoreStatus-----onSuccess, comStoreStatuses=" + moreRecords.toString());
                    //处理， 拼装请求agent的参数
                    collectRequests(moreRecords, requests);

                    // An empty batch is not sent, so AgentResponseCallback never runs and no ids
                    // are left registered in RequestIdPool.
                    if (requests.size() > 0) {
                        RequestAgentParam requestParam = new RequestAgentParam();
                        requestParam.agentParams = (requests);
                        //接口请求超时时间
                        requestParam.timeout = 25;
                        AgentResponseCallback backCallback = new AgentResponseCallback();
                        try {
                            AgentProtobufRequest.send(requestParam, backCallback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.info(tag, "getComStoreStatus-----onFail, errorCode=" + errorCode);
                }
            });
        } catch (Exception e) {
            AppLogger.info("[pullStoreParaSync]异常", e);
        }
    }

    /**
     * Appends items to requests for each bought product. startupSreen gives one item and planwork
     * gives two (sync and permit). appWorkTrack gives three demote module items plus a
     * phone-setting item. The four merge products share a single product-config item that is
     * appended last. For example, bought hwSign and seniorMgr records yield one
     * DC_GET_PRODUCT_CONFIG item whose product_name list is [hwSign, seniorMgr].
     */
    private void collectRequests(List<ProductStatus> records, List<AgentParamItem> requests) {
        // An empty status list adds nothing.
        if (!CollectionUtils.isNotEmpty(records)) {
            return;
        }
        // Built up front, but only filled and appended when at least one merge product is bought.
        AgentParamItem item = new AgentParamItem();
        PB_DcGetProductConfigReq dcConfigReq = new PB_DcGetProductConfigReq();
        List<String> productNames = new ArrayList<String>();
        for (ProductStatus record : records) {
            if (record.bought) {
                if ("startupSreen".equals(record.productName)) {
                    AgentParamItem subparam = buildStartupImageReq();
                    requests.add(subparam);
                } else if ("planwork".equals(record.productName)) {
                    AgentParamItem subparam1 = buildPlanworkReq();
                    requests.add(subparam1);
                    AgentParamItem subparam2 = buildPlanworkPermitReq( );
                    requests.add(subparam2);
                } else if ("appWorkTrack".equals(record.productName)) {
                    // Appends the three demote module requests to the same batch and keeps the
                    // helper in the field, because AgentResponseCallback hands every op code it
                    // does not recognise to configHelper.
                    configHelper = SyncConfigHelper.create(requests,
                            new DemoteWorkTrackAdminSettingModule(),
                            new DemoteWorkTrackOrdinarySettingModule(),
                            new DemoteWorkTrackPermitModule());
                    AgentParamItem subparam = buildWorkTrackReq();
                    requests.add(subparam);
                } else {
                    if (isMergeModule(record.productName)) {
                        productNames.add(record.productName);
                    }
                }
            } else {
                // 处理产品未购买时的情况
                if ("startupSreen".equals(record.productName)) {
                    DomainService ds = new DomainService();
                    ds.clearStartImage();
                }
            }
        }
        if (!CollectionUtils.isNotEmpty(productNames)) {
            return;
        }
        dcConfigReq.product_name = productNames;
        item.data = dcConfigReq.toByteArray();
        item.srvop = ProtocolCodes.DC_GET_PRODUCT_CONFIG;
        // allocateId only picks an unused id. The following put reserves it, so later allocations
        // avoid it and the response can be mapped back to this op code.
        item.reqid = RequestIdPool.getInstance().allocateId(ProtocolCodes.DC_GET_PRODUCT_CONFIG);

        RequestIdPool.getInstance().put(item.reqid, ProtocolCodes.DC_GET_PRODUCT_CONFIG);

        requests.add(item);
    }

    /**
     * Products whose settings are fetched together through one DC_GET_PRODUCT_CONFIG item rather
     * than by a dedicated request.
     */
    private boolean isMergeModule(String name) {
        if ("workReportMerge".equals(name)
                || "unreadNotifyRepeatRemind".equals(name)
                || "seniorMgr".equals(name)
                || "hwSign".equals(name)) {
            return true;
        }
        return false;
    }

    private AgentParamItem buildStartupImageReq() {
        AgentParamItem item = new AgentParamItem();
        PB_DcSyncStartImageReq proto = new PB_DcSyncStartImageReq();
        DomainService ds = new DomainService();
        AttachmentBundle startImageBundle = ds.loadStartImage();//获取本地启动图版本
        // The locally stored bundle's count is sent as the version, or 0 when no start image is
        // stored.
        proto.version = startImageBundle != null ? startImageBundle.count : 0;
        item.data = proto.toByteArray();
        item.srvop = ProtocolCodes.DC_SYNC_START_IMAGE;
        item.reqid = RequestIdPool.getInstance().allocateId(ProtocolCodes.DC_SYNC_START_IMAGE);

        RequestIdPool.getInstance().put(item.reqid, ProtocolCodes.DC_SYNC_START_IMAGE);

        return item;
    }

    private AgentParamItem buildPlanworkPermitReq() {
        AgentParamItem item = new AgentParamItem();
        // The permit request carries no fields, only the op code and reqid.
        PB_PwGetStatPermitReq proto = new PB_PwGetStatPermitReq();
        item.data = proto.toByteArray();
        item.srvop = ProtocolCodes.PW_GET_STAT_PERMIT;
        item.reqid = RequestIdPool.getInstance().allocateId(ProtocolCodes.PW_GET_STAT_PERMIT);
        RequestIdPool.getInstance().put(item.reqid, ProtocolCodes.PW_GET_STAT_PERMIT);
        return item;
    }

    private AgentParamItem buildPlanworkReq() {
        AgentParamItem item = new AgentParamItem();
        // The sync payload comes from PlanworkSyncHandler, built with true and the current server
        // time from PlanWorkTime.
        item.data = PlanworkSyncHandler.buildSyncRequest(true, PlanWorkTime.getServerTime()).toByteArray();
        item.srvop = ProtocolCodes.PW_SYNC;
        item.reqid = RequestIdPool.getInstance().allocateId(ProtocolCodes.PW_SYNC);
        RequestIdPool.getInstance().put(item.reqid, ProtocolCodes.PW_SYNC);
        return item;
    }

    private AgentParamItem buildWorkTrackReq() {
        AgentParamItem item = new AgentParamItem();
        item.data = WtUploadHelper.buildPhoneSettingReq().toByteArray();
        item.srvop = ProtocolCodes.WT_GET_PHONE_SETTING;
        item.reqid = RequestIdPool.getInstance().allocateId(ProtocolCodes.WT_GET_PHONE_SETTING);
        RequestIdPool.getInstance().put(item.reqid, ProtocolCodes.WT_GET_PHONE_SETTING);
        return item;
    }


    /**
     * Receives the batched answer. A failed batch only marks privileges for refresh, and each item
     * is routed by the op code registered for its reqid.
     */
    class AgentResponseCallback extends AgentCallback {
        @Override
        public void onError(int errorCode) {
            PrivilegeChecker.setNeedRefresh(true);
        }

        @Override
        public void deliver(ResponseAgentItem item) throws IOException {
            int reqid = item.reqid;
            byte[] data = item.data;

            // The op code is read before its reqid is removed; an unregistered reqid reads as 0.
            int opCode = RequestIdPool.getInstance().get(reqid);
            RequestIdPool.getInstance().remove(reqid);

            if (opCode == ProtocolCodes.DC_GET_PRODUCT_CONFIG) {
                handleProductConfigRsp(data);
            } else if (opCode == ProtocolCodes.DC_SYNC_START_IMAGE) {
                handleStartupImageRsp(data);
            } else if (opCode == ProtocolCodes.PW_SYNC) {
                handlePlanworkSyncRsp(data);
            } else if (opCode == ProtocolCodes.PW_GET_STAT_PERMIT) {
                handlePlanworkPermitRsp(data);
            } else if (opCode == ProtocolCodes.WT_GET_PHONE_SETTING) {
                handleWorkTrackSettingRsp(data);
            } else {
                // Any other op code goes to configHelper, which looks up a module registered under
                // that op code.
                configHelper.dispatch(opCode, data);
            }
        }

        @Override
        public void onComplete() {
        }
    }

    private void handleStartupImageRsp(byte[] tagData) throws IOException {
        Wire wire = new Wire();
        PB_DcSyncStartImageRsp proto = wire.parseFrom(tagData, PB_DcSyncStartImageRsp.class);

        Integer result = proto.result;

        // A missing result counts as success; only a negative result skips updating the start
        // image.
        if (result == null || result >= 0) {
            // 处理 更新本地启动图
            DomainService ds = new DomainService();
            // Reloads the stored bundle so handleStartImageSync receives the response together
            // with the current local image.
            AttachmentBundle bundle = ds.loadStartImage();
            ds.handleStartImageSync(proto, bundle);
        }
    }

    private void handlePlanworkSyncRsp(byte[] mTagData) throws IOException {
        Wire wire = new Wire();
        PB_PwSyncRsp proto = wire.parseFrom(mTagData, PB_PwSyncRsp.class);

        Integer result = proto.result;
        // A negative result is only logged. Otherwise the response is wrapped in a CallbackInfo
        // and delivered to a new PlanworkSyncHandler.
        if (null != result && result < 0) {
            AppLogger.info("plan_work_sync", "handlePlanworkData 建联同步排班 失败 result = " + result);
        } else {
            AppLogger.info("plan_work_sync", "handlePlanworkData 建联同步排班数据成功");
            //建联同步排班返回信息
            CallbackInfo<PB_PwSyncRsp> ci = new CallbackInfo<PB_PwSyncRsp>();
            ci.data = proto;
            PlanworkSyncHandler syncHandler=new PlanworkSyncHandler(true,true,null);
            syncHandler.deliver(ci);
        }
    }

    private void handlePlanworkPermitRsp(byte[] mTagData) throws IOException {
        Wire wire = new Wire();
        PB_PwGetStatPermitRsp proto = wire.parseFrom(mTagData, PB_PwGetStatPermitRsp.class);
        Integer result = proto.result;
        // A response without status is treated like a failed one, and nothing is saved.
        if ((null != result && result < 0) || proto.status == null) {
            AppLogger.info("error", "handlePlanworkData result = " + result);
            return;
        }
        PlanworkPermitHandler.savePermit(proto);
    }

    private void handleWorkTrackSettingRsp(byte[] mTagData) throws IOException {
        Wire wire = new Wire();

        PB_WtGetPhoneSettingRsp proto = wire.parseFrom(mTagData, PB_WtGetPhoneSettingRsp.class);

        // A null parse result or a negative result is logged, and nothing is saved.
        if (proto == null || (proto.result != null && proto.result < 0)) {
            AppLogger.info("error", "handleWtPhoneSetting result = " + proto);
            return;
        }

        WtUploadHelper.savePhoneSetting(proto);
    }

    private void handleProductConfigRsp(byte[] mTagData) throws IOException {
        Wire wire = new Wire();
        PB_DcGetProductConfigRsp rsp = wire.parseFrom(mTagData, PB_DcGetProductConfigRsp.class);
        //处理出错信息
        if (rsp.result != null && rsp.result < 0) {
            return;
        }
        List<PB_DcGetProductConfigRsp.PB_ProductConfig> configs = rsp.configs;
        if (CollectionUtils.isNotEmpty(configs)) {
            for (PB_DcGetProductConfigRsp.PB_ProductConfig config : configs) {
                // Entries without a config body are skipped.
                if (config.config == null) {
                    continue;
                }
                switch (config.product_name) {
                    // workReportMerge settings go to WrkReportService using only config.info;
                    // every other product's whole config is saved through StoreService3.
                    case "workReportMerge":
                        WrkReportService.saveMergeConfig(config.config.info, false);
                        break;
                    default:
                        StoreService3.saveProductConfigSync(config.product_name, config.config, false);
                        break;
                }
            }
        }
    }
}
