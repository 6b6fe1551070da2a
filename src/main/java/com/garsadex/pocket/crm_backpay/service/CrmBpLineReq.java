/*
 * Holds the filter and paging state for receipt and refund lists. It can be parceled so it
 * survives being passed between screens, and it converts into one of six protobuf request types.
 * Every converter sends the time range, using only positive bounds, and a look_person scope chosen
 * in priority order: isAll, then isMe, then the explicit lookPids. Some converters then add a
 * count, a refunds flag and a paging cursor, taken from last, lastCustomer or lastOrder depending
 * on the request.
 */
package com.garsadex.pocket.crm_backpay.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.crm_backpay.vo.CrmBpAnalysisCustomerLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListReq;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetReq;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表查询请求字段
 */
public class CrmBpLineReq implements Parcelable {

    /** 回款分类： 正常回款 或 退款*/
    public int refunds = 0;
    /**
     * Page size. When it is negative, the converters that send a count leave it unset; 0 is still
     * sent.
     */
    public int count;
    /**
     * Cursor for receipt lists: the next page starts after this item, whose backpay is sent in
     * brief form.
     */
    public CrmBpLineVo last;
    /** 临时列表*/
    public List<CrmBpLineVo> localVos;
    /**
     * Sent only by toGetRequest and toOrderRequest.
     */
    public int sortType;

    /** 是否查看全部*/
    public boolean isAll;

    /** 是否查询自己*/
    public boolean isMe;
    /** 指定查询pids*/
    public List<Long> lookPids;

    /** 时间范围的最小值*/
    public long startTime;
    /** 时间范围的最大值*/
    public long endTime;
    /** 订单审批状态*/
    public int status;
    /** 客户*/
    public Customer customer;
    /** 最后一个客户*/
    public CrmBpAnalysisCustomerLineVo lastCustomer;
    /** 最后一个订单*/
    public CrmOrderLineVo lastOrder;
    /** 订单审批状态*/
    public List<Integer> statuses;

    public CrmBpLineReq() {

    }

    /**
     * Reads values in the same order writeToParcel writes them: booleans as bytes, customer as
     * Serializable, and lists with their element class loaders. The empty ArrayList created before
     * each readArrayList is replaced by the result read from the parcel, so a list written as null
     * comes back null.
     */
    protected CrmBpLineReq(Parcel in) {
        refunds = in.readInt();
        count = in.readInt();
        last = (CrmBpLineVo)in.readParcelable(CrmBpLineVo.class.getClassLoader());
        localVos = in.createTypedArrayList(CrmBpLineVo.CREATOR);
        sortType = in.readInt();
        isAll = in.readByte() != 0;
        isMe = in.readByte() != 0;
        lookPids = new ArrayList<Long>();
        lookPids = in.readArrayList(Long.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
        status = in.readInt();
        customer = (Customer)in.readSerializable();
        lastCustomer = (CrmBpAnalysisCustomerLineVo)in.readParcelable(CrmBpAnalysisCustomerLineVo.class.getClassLoader());
        lastOrder = (CrmOrderLineVo)in.readParcelable(CrmOrderLineVo.class.getClassLoader());
        statuses = new ArrayList<Integer>();
        statuses = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<CrmBpLineReq> CREATOR = new Parcelable.Creator<CrmBpLineReq>() {
        @Override
        public CrmBpLineReq createFromParcel(Parcel in) {
            return new CrmBpLineReq(in);
        }

        @Override
        public CrmBpLineReq[] newArray(int size) {
            return new CrmBpLineReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout and must match the Parcel constructor. last,
     * lastCustomer and lastOrder are written as nested Parcelables, and customer is written
     * through Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(refunds);
        dest.writeInt(count);
        dest.writeParcelable(last, flags);
        dest.writeTypedList(localVos);
        dest.writeInt(sortType);
        dest.writeByte((byte) (isAll ? 1 : 0));
        dest.writeByte((byte) (isMe ? 1 : 0));
        dest.writeList(lookPids);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeSerializable(customer);
        dest.writeParcelable(lastCustomer, flags);
        dest.writeParcelable(lastOrder, flags);
        dest.writeList(statuses);
    }

    @Override
    public String toString() {
        return "CrmBpLineReq{" +
            "model=" + refunds +
            "count=" + count +
            ", last=" + last +
            ", local=" + localVos +
            ", sortType=" + sortType +
            ", isAll=" + isAll +
            ", isMe=" + isMe +
            ", lookPids=" + lookPids +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            ", status=" + status +
            ", statuses=" + statuses +
            ", customer=" + customer +
            ", lastCustomer=" + lastCustomer +
            '}';
    }

    /**
     * 转换请求
     */
    public PB_ReceivedPaymentsGetReq toGetRequest() {
        // Builds the paged receipt-list request. A startTime or endTime of 0 leaves that bound
        // unset, giving an open range on that side.
        PB_ReceivedPaymentsGetReq pb = new PB_ReceivedPaymentsGetReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }
        pb.sort_type = sortType;
        // The statuses list itself is handed to the message, not copied, and may be cleared to
        // null by the check below.
        pb.status = statuses;

        // 组织参数
        pb.look_person = new PB_LookPerson();
        // isAll takes precedence: the scope becomes a single gids entry of 1, and isMe and
        // lookPids are ignored.
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            // Scope limited to the signed-in user, whose server id comes from ApplicationUtils.
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                // Replaces look_person with a new empty one. pids is created only when lookPids
                // has entries, so a null or empty lookPids sends a scope with neither gids nor
                // pids. Null ids are skipped.
                pb.look_person = new PB_LookPerson();
                if (CollectionUtils.isNotEmpty(lookPids)) {
                    pb.look_person.pids = new ArrayList<Long>();
                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }

        // Status 0 stands for all statuses, so any 0 in the list clears the whole filter; for
        // example, [2, 0, 3] becomes null, while [2, 3] is sent unchanged.
        if (CollectionUtils.isNotEmpty(pb.status)) {
            for (Integer st : pb.status) {
                if (st != null && st == 0) {//如果包括全部,以全部为准
                    pb.status = null;
                    break;
                }
            }
        }

        // A count of 0 is still sent; only a negative count leaves the field unset.
        if (count >= 0) {
            pb.count = count;
        }
        // When last is set, its backpay must be non-null, because toBriefProto is called on it
        // without a check.
        if (last != null) {
            pb.last_rp = last.backpay.toBriefProto();
        }

        // Sends the items already shown locally, in brief form, but only those with a server id;
        // an item with serverId 0 is left out. Each element and its backpay must be non-null.
        if (CollectionUtils.isNotEmpty(localVos)) {
            pb.local_rps = new ArrayList<>();
            for (CrmBpLineVo l : localVos) {
                if (l.backpay.serverId > 0) {
                    pb.local_rps.add(l.backpay.toBriefProto());
                }
            }
        }

        pb.refunds = refunds;//设置请求的是正常回款还是退款请求
        return pb;
    }

    /**
     * 转换请求
     */
    public PB_ReceivedPaymentAnalysisReq toAnalysisRequest() {
        // Builds the analysis request from only the time range and the scope; count, sort,
        // statuses, refunds and cursors are not sent.
        PB_ReceivedPaymentAnalysisReq pb = new PB_ReceivedPaymentAnalysisReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }

        // 组织参数
        pb.look_person = new PB_LookPerson();
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                // Unlike toGetRequest, pids is always allocated here, so an empty or null lookPids
                // sends an empty pids list instead of leaving pids unset.
                pb.look_person.pids = new ArrayList<Long>();
                if (CollectionUtils.isNotEmpty(lookPids)) {

                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }
        return pb;
    }

    /**
     * 转换请求
     */
    public PB_ReceivedPaymentTrendAnalysisReq toTrendRequest() {
        // Same shape as toAnalysisRequest (time range plus scope), filled into the trend-analysis
        // message.
        PB_ReceivedPaymentTrendAnalysisReq pb = new PB_ReceivedPaymentTrendAnalysisReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }

        // 组织参数
        pb.look_person = new PB_LookPerson();
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                // As in toAnalysisRequest, pids is always an allocated list, empty when no ids are
                // given.
                pb.look_person.pids = new ArrayList<Long>();
                if (CollectionUtils.isNotEmpty(lookPids)) {

                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }
        return pb;
    }

    /**
     * 转换请求
     */
    public PB_CustomerReceivedPaymentListReq toCustomerListRequest() {
        // Builds the request for one customer's receipt list: the time range, the scope, the
        // count, the customer id and the refunds flag, with a cursor taken from last.
        PB_CustomerReceivedPaymentListReq pb = new PB_CustomerReceivedPaymentListReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }

        // 组织参数
        pb.look_person = new PB_LookPerson();
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                // pids is always allocated here, possibly empty, as in toAnalysisRequest.
                pb.look_person.pids = new ArrayList<Long>();
                if (CollectionUtils.isNotEmpty(lookPids)) {

                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }

        if (count >= 0) {
            pb.count = count;
        }

        // Only customer.serverId is sent; without a customer, customer_id stays unset.
        if (customer != null) {
            pb.customer_id = customer.serverId;
        }

        // The cursor carries only the last item's id and money, not the brief proto. last is used
        // only when its backpay is non-null.
        if (last != null && last.backpay != null) {
            pb.last_info = new PB_ReceivedPayments();
            pb.last_info.id = last.backpay.serverId;
            pb.last_info.money = last.backpay.money;
        }
        pb.refunds = refunds;
        return pb;
    }

    /**
     * 转换请求
     */
    public PB_ReceivedPaymentCustomerReq toCustomerRequest() {
        // Builds the per-customer summary request. Its scope handling matches toGetRequest, so
        // pids stays unset when lookPids is empty, and paging uses lastCustomer instead of last.
        PB_ReceivedPaymentCustomerReq pb = new PB_ReceivedPaymentCustomerReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }

        // 组织参数
        pb.look_person = new PB_LookPerson();
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                pb.look_person = new PB_LookPerson();
                if (CollectionUtils.isNotEmpty(lookPids)) {
                    pb.look_person.pids = new ArrayList<Long>();
                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }

        if (count >= 0) {
            pb.count = count;
        }

        // The cursor is the last customer's id together with its money, which is sent as the
        // total.
        if (lastCustomer != null) {
            pb.last_info = new PB_ReceivedPaymentCustomerInfo();
            pb.last_info.customer_id = lastCustomer.customerId;
            pb.last_info.total_money = lastCustomer.money;
        }

        pb.refunds = refunds;
        return pb;
    }

    /**
     * 转换请求
     */
    public PB_ReceivedPaymentOrderReq toOrderRequest() {
        // Builds the per-order request. Its scope handling matches toGetRequest, and it adds
        // sortType, count, refunds and a cursor built from lastOrder.
        PB_ReceivedPaymentOrderReq pb = new PB_ReceivedPaymentOrderReq();
        if (startTime > 0) {
            pb.begin_time = startTime;
        }
        if (endTime > 0) {
            pb.end_time = endTime;
        }

        // 组织参数
        pb.look_person = new PB_LookPerson();
        if (isAll) {
            pb.look_person.gids = new ArrayList<Long>();
            pb.look_person.gids.add((Long)1L);
        } else {
            if (isMe) {
                pb.look_person.pids = new ArrayList<Long>();
                pb.look_person.pids.add(Long.valueOf(ApplicationUtils.getServerId()));
            } else {
                pb.look_person = new PB_LookPerson();
                if (CollectionUtils.isNotEmpty(lookPids)) {
                    pb.look_person.pids = new ArrayList<Long>();
                    for (Long lookPid : lookPids) {
                        if (lookPid != null) {
                            pb.look_person.pids.add(lookPid);
                        }
                    }
                }
            }
        }

        pb.sort_type = sortType;

        if (count >= 0) {
            pb.count = count;
        }

        if (lastOrder != null) {
            // The whole order held by lastOrder is converted with CrmOrder.toPb and sent as the
            // cursor.
            pb.last_info = CrmOrder.toPb(lastOrder.order);
        }

        // Selects normal receipts or refunds for this request, as the other list converters do.
        pb.refunds = refunds;
        return pb;
    }
}
