/*
 * Describes an edit to one customer order: the change flags and propertyIds say which fields
 * change, and infoVo carries their new values. toPbModifyReq turns the edit into a protobuf
 * request, whose PB_OrderInfo flags tell the receiver which PB_Order fields hold new values.
 * applyToLocal copies the same changed values into a locally held order and rebuilds it as a
 * CrmOrder. Both methods read the new values from infoVo.lineVo and infoVo.myPropList, and both
 * return null when a part they need is missing.
 */
package com.garsadex.pocket.crm_order.req;

import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderInfo;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyReq;
import com.garsadex.pocket.protobuf.order.PB_OrderMyProp;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * crm 修改 客户订单请求对象
 *
 */
public class CrmOrderModifyReq {
    /**
     * 表示需要修改的订单的id
     */
    public long orderId;

    /**
     * Source of the new values; both methods return null when it is null.
     */
    public CrmOrderInfoVo infoVo;

    /**
     * 修改订单的序列号
     */
    public boolean changeSnumber;

    /**
     * 修改订单的金额
     */
    public boolean changePrice;

    /**
     * 修改订单的负责人
     */
    public boolean changeOwner;

    /**
     * 修改订单的产品清单
     */
    public boolean changeProduct;

    /**
     * 修改订单自定义字段信息
     */
    public List<Integer> propertyIds;

    public boolean changeStatus;

    public boolean changeOrderedTime;



    /**
     * 修改客户订单,将请求做成pb结构
     */
    public PB_OrderModifyReq toPbModifyReq() {
        PB_OrderModifyReq pbReq = null;
        if (infoVo != null) {
            PB_OrderInfo orderInfo = new PB_OrderInfo();
            PB_Order order = new PB_Order();
            // order_id is always set. Every other field is set only together with its matching
            // orderInfo flag, so unflagged fields go out at their defaults.
            order.order_id = orderId;

            /*判断是否修改序列号,金额,状态,下单时间*/
            if (changeSnumber || changePrice || changeStatus || changeOrderedTime) {
                // Any of these four flags needs the new order. Without it the whole request is
                // dropped, not just these fields.
                if (infoVo.lineVo == null || infoVo.lineVo.order == null) {
                    String tips = "CrmOrdeModifyReq.reqToJni";
                    String msg = "infoVo.lineVo == null || infoVo.lineVo.crmOrderPo == null";
                    AppLogger.warn(tips, msg);
                    return null;
                }

                CrmOrder newOrder = infoVo.lineVo.order;
                if (changeSnumber) {
                    orderInfo.snumber = true;
                    order.snumber = newOrder.snumber;
                }

                if (changePrice) {
                    orderInfo.price = true;
                    order.price = newOrder.price;
                }

                if (changeStatus) {
                    orderInfo.status = true;
                    order.status = newOrder.status;
                }

                if (changeOrderedTime) {
                    orderInfo.ordered_time = true;
                    order.ordered_time = newOrder.orderedTime;
                }


            }

            if (changeOwner) {
                // Unlike the other checks, a missing owner only logs a warning. The request is
                // still built, just without the owner change.
                if (infoVo.lineVo == null || infoVo.lineVo.owner == null) {
                    String tips = "CrmOrdeModifyReq.reqToJni";
                    String msg = "crmOrderInfoVo.lineVo == null || crmOrderInfoVo.lineVo.productList == null";
                    AppLogger.warn(tips, msg);
                } else {
                    orderInfo.owner_pid = true;
                    // The owner is taken from lineVo.owner's serverId here, while applyToLocal
                    // copies lineVo.order.ownerPid instead.
                    order.owner_pid = infoVo.lineVo.owner.serverId;

                }


            }

            if (changeProduct) {
                // Only infoVo.lineVo is checked, so a null product list c is passed to toPbList as it
                // is.
                if (infoVo.lineVo == null) {
                    String tips = "CrmOrdeModifyReq.reqToJni";
                    String msg = "crmOrderInfoVo.lineVo == null || crmOrderInfoVo.lineVo.productList == null";
                    AppLogger.warn(tips, msg);
                    return null;
                }
                orderInfo.product = true;
                order.product = CrmOrderProduct.toPbList(infoVo.lineVo.products);
            }

            // pbProps stays null and property_id stays unset when propertyIds is null or empty.
            List<PB_OrderMyProp> pbProps = null;
            // The custom fields go out as all of propertyIds, but only the props in infoVo.myPropList whose
            // propId is listed are sent. Listed ids with no matching prop send no value.
            if (CollectionUtils.isNotEmpty(propertyIds)) {
                // Example: propertyIds [3, 5] with props whose propIds are 3 and 7 sends
                // property_id [3, 5] and only prop 3 in myprops.
                List<CrmOrderMyProp> props = infoVo.myPropList;
                // When custom fields are requested but there are no props to take them from, the
                // whole request is dropped.
                if (!CollectionUtils.isNotEmpty(props)) {
                    String tips = "CrmOrdeModifyReq.reqToJni";
                    String msg = "crmOrderInfoVo.myPropList == null";
                    AppLogger.warn(tips, msg);
                    return null;
                }

                pbProps = new ArrayList<PB_OrderMyProp>();
                for (CrmOrderMyProp p : props) {
                    if ((p != null) && (propertyIds.contains(p.propId))) {
                        pbProps.add(CrmOrderMyProp.toPb(p));
                    }
                }
                orderInfo.property_id = propertyIds;
                order.myprops = pbProps;
            }

            orderInfo.order = order;

            // The request carries exactly one PB_OrderInfo, the one for orderId.
            pbReq = new PB_OrderModifyReq();
            pbReq.orderinfo = new ArrayList<PB_OrderInfo>();
            pbReq.orderinfo.add(orderInfo);
        }

        return pbReq;
    }

    /**
     * 将修改的字段应用到本地的订单
     *
     * @param localOrderInfoVo 本地的订单信息
     * @return 已经修改好字段的本地订单pojo, 如果满足修改条件中的任意一个, 且修改失败, 则返回null
     */
    public CrmOrder applyToLocal(CrmOrderInfoVo localOrderInfoVo) {
        CrmOrder localOrder = null;
        // Returns null without changing anything when infoVo is null or the local order is
        // missing. localOrderInfoVo itself is dereferenced, so it must not be null.
        if (infoVo == null || localOrderInfoVo.lineVo == null || localOrderInfoVo.lineVo.order == null) {

        } else {
            /*修改本地数据的 序列号,金额,负责人,状态,下单时间*/
            if (changeSnumber || changePrice || changeOwner || changeStatus || changeOrderedTime) {
                if (infoVo.lineVo == null || infoVo.lineVo.order == null) {
                    String tips = "CrmOrdeModifyReq.modifyLocalOrder";
                    String msg = "crmOrderInfoVo.lineVo == null || crmOrderInfoVo.lineVo.crmOrderPo == null";
                    AppLogger.warn(tips, msg);
                    return null;
                }

                // Fields are written into localOrderInfoVo in place, so the caller's own object is
                // changed, not a copy.
                CrmOrder newOrder = infoVo.lineVo.order;
                if (changeSnumber) {
                    localOrderInfoVo.lineVo.order.snumber = newOrder.snumber;
                }

                if (changePrice) {
                    localOrderInfoVo.lineVo.order.price = newOrder.price;
                }

                if (changeOwner) {
                    localOrderInfoVo.lineVo.order.ownerPid = newOrder.ownerPid;
                }
                if (changeStatus) {
                    localOrderInfoVo.lineVo.order.status = newOrder.status;
                }

                if (changeOrderedTime) {
                    localOrderInfoVo.lineVo.order.orderedTime = newOrder.orderedTime;
                }

            }

            /*修改本地订单的产品清单字段*/
            if (changeProduct) {
                // infoVo.lineVo is not null-checked on this path when only changeProduct is set.
                localOrderInfoVo.lineVo.products = infoVo.lineVo.products;
            }

            /*修改本地订单的自定义字段*/

            if (CollectionUtils.isNotEmpty(propertyIds)) {
                // If this check returns null, the fields already copied above stay changed in
                // localOrderInfoVo.
                List<CrmOrderMyProp> props = infoVo.myPropList;
                if (!CollectionUtils.isNotEmpty(props)) {
                    String tips = "CrmOrdeModifyReq.modifyLocalOrder";
                    String msg = "crmOrderInfoVo.myPropList == null";
                    AppLogger.warn(tips, msg);
                    return null;
                }


                // A missing local list is created so that matched props can be added to it.
                if (localOrderInfoVo.myPropList == null) {
                    localOrderInfoVo.myPropList = new ArrayList<CrmOrderMyProp>();
                }

                for (CrmOrderMyProp p : props) {
                    if ((p != null) && (propertyIds.contains(p.propId))) {
                        // indexOf matches by CrmOrderMyProp.equals. A match is replaced in place
                        // and keeps its position; a prop with no match is appended.
                        int index = localOrderInfoVo.myPropList.indexOf(p);
                        if (index == -1) {
                            localOrderInfoVo.myPropList.add(p);
                        } else {
                            localOrderInfoVo.myPropList.set(index, p);
                        }
                    }
                }
            }

            CrmOrderInfoVo localInfoVo = localOrderInfoVo;
            // The result is built from the updated local info, so it reflects every change applied
            // above.
            localOrder = CrmOrder.fromInfoVo(localInfoVo);
        }
        return localOrder;
    }
}
