/*
 * Builds a fresh list of three sync modules in a fixed order. DemoteSyncService calls it once to
 * build requests and again in each callback, so dispatch tries modules in this order.
 */
package com.garsadex.pocket.demote;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <br/>暂时有的请求列表
 * <li/>订单自定义信息{@link DemoteOrderSettingModule}
 * <li/>订单审核人{@link DemoteWorkFlowModule}
 * <li/>合同自定义属性{@link DemoteContractSettingModule}
 */
public class DemoteModuleFactory {

    /**
     * 添加需要同步的模块
     */
    public static List<DemoteSyncBaseModule> createModules() {
        //这个地方只是ConfigCache模式
        List<DemoteSyncBaseModule> list = new ArrayList<DemoteSyncBaseModule>();
        list.add(new DemoteOrderSettingModule());
        list.add(new DemoteWorkFlowModule());
        list.add(new DemoteContractSettingModule());
        return list;
    }
}
