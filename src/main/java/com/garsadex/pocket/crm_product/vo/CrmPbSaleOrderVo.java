/*
 * Turns a list of product sale protobuf records into view objects joined with locally stored
 * orders. fromPbList gathers every order id and queries the matching orders in one call. It
 * indexes them by server id, builds each entry through fromPb, and finally passes the whole list
 * to VoHelper to fill customer data.
 */
package com.garsadex.pocket.crm_product.vo;

import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.customer.vo.BaseCustmVo;
import com.garsadex.pocket.protobuf.product.PB_PdSale;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmPbSaleOrderVo extends BaseCustmVo {

    /**
     * 产品id
     */
    public long productId;

    public long orderId;

    /**
     * 产生的新销量
     */
    public double newSales;

    /**
     * 订单金额
     */
    public long price;

    public long orderedTime;

    /**
     * 订单编号
     */
    public String snumber;

    public long createdTime;

    public static List<CrmPbSaleOrderVo> fromPbList(List<PB_PdSale> pbList) {
        List<CrmPbSaleOrderVo> voList = new ArrayList<>();
        // Null or empty input returns an empty list, not null.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            return voList;
        }

        List<Long> orderIds = new ArrayList<>();
        for (PB_PdSale item : pbList) {
            orderIds.add(item.order_id);
        }
        List<CrmOrder> orderList = CrmOrderConverter.queryByServerIds(orderIds);
        // Keyed by order serverId so each sale's order_id can find its order; a duplicate serverId
        // keeps the last order put.
        Map<Long, CrmOrder> orderMap = new HashMap<>();

        if (CollectionUtils.isNotEmpty(orderList)) {
            for (CrmOrder order : orderList) {
                orderMap.put(order.serverId, order);
            }
        }

        for (PB_PdSale pb : pbList) {
            if (pb == null) {
                continue;
            }
            // A sale whose order is not in the map still produces an entry, with the order fields
            // left at their defaults.
            CrmPbSaleOrderVo vo = fromPb(pb, orderMap.get(pb.order_id));
            if (vo != null) {
                voList.add(vo);
            }
        }

        VoHelper.fillCustomers(voList);

        return voList;
    }

    public static CrmPbSaleOrderVo fromPb(PB_PdSale pb, CrmOrder order) {
        CrmPbSaleOrderVo vo = new CrmPbSaleOrderVo();
        if (pb.pdid != null) {
            vo.productId = pb.pdid;
        }

        if (pb.order_id != null) {
            vo.orderId = pb.order_id;
        }

        if (pb.new_sales != null) {
            vo.newSales = pb.new_sales;
        }

        if (pb.custm_id != null) {
            vo.customerId = pb.custm_id;
        }

        // Order time, price, number and creation time come only from the local order; with no
        // order they stay 0 or null.
        if (order != null) {
            vo.orderedTime = order.orderedTime;
            vo.price = order.price;
            vo.snumber = order.snumber;
            vo.createdTime = order.createdTime;
        }
        return vo;
    }

}
