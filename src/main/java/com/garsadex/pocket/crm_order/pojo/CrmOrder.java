/*
 * Keeps one sales order as a row of the t_crm_order table and can pass it between components as a
 * Parcelable. fromPb builds an order from a PB_Order message. It copies only the fields that are
 * set, and it stores properties and products as JSON text. It also derives the diy* counts and
 * money sums from the receive_payments, refunds and contract lists. fromInfoVo writes the four
 * JSON columns onto the order that an info vo already holds. toPb sends back only a small subset
 * of fields. The Parcel constructor and writeToParcel have to read and write the same fields in
 * the same order.
 */
package com.garsadex.pocket.crm_order.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "t_crm_order")
public class CrmOrder extends BaseModel {

	/**
	 * Filled from the protobuf order_id; this is the server-side key, separate from any local id
	 * in BaseModel.
	 */
	@DatabaseField(columnName = "server_id")
	public long serverId;

	@DatabaseField(columnName = "long_version")
	public long longVersion;

	@DatabaseField(columnName = "snumber")
	public String snumber;

	@DatabaseField(columnName = "price")
	public long price;

	@DatabaseField(columnName = "unit")
	public long unit;

	@DatabaseField(columnName = "ordered_time")
	public long orderedTime;

	@DatabaseField(columnName = "owner_pid")
	public long ownerPid;

	@DatabaseField(columnName = "status")
	public int status;

	@DatabaseField(columnName = "custm_pid")
	public long custmPid;

	@DatabaseField(columnName = "recent_rp_time")
	public long recentRpTime;

	@DatabaseField(columnName = "received_money")
	public long receivedMoney;

	@DatabaseField(columnName = "confirmed_time")
	public long confirmedTime;

	@DatabaseField(columnName = "workflow_id")
	public long workflowId;

	@DatabaseField(columnName = "workflow_pid")
	public long workflowPid;

	/**
	 * 存json串
	 */
	@DatabaseField(columnName = "json_property")
	public String jsonProperty;

	/**
	 * 存json串
	 */
	@DatabaseField(columnName = "json_product")
	public String jsonProduct;

	/**
	 * 存json串
	 */
	@DatabaseField(columnName = "json_receive_payments")
	public String jsonReceivePayments;

	/**
	 * 存json串
	 */
	@DatabaseField(columnName = "json_contract")
	public String jsonContract;

	/**
	 * 是否能被服务器此人看到(1，能）
	 */
	@DatabaseField(columnName = "can_be_seen")
	public int canBeSeen = 1;

	/**
	 * The diy* fields below are never read from the server directly; fromPb computes them from the
	 * protobuf lists.
	 */
	@DatabaseField(columnName = "diy_all_rp_count")
	public int diyAllRpCount;

	@DatabaseField(columnName = "diy_confirmed_rp_count")
	public int diyConfirmedRpCount;

	@DatabaseField(columnName = "diy_confirmed_rp_money")
	public long diyConfirmedRpMoney;

	@DatabaseField(columnName = "diy_no_cancelled_rp_money")
	public long diyNoCancelledRpMoney;

	@DatabaseField(columnName = "diy_all_contract_count")
	public int diyAllContractCount;

	@DatabaseField(columnName = "diy_confirmed_refund__count")
	public int diyConfirmedRefundsCount;

	@DatabaseField(columnName = "diy_confirmed_refund__money")
	public long diyConfirmedRefundsMoney;
	
	@DatabaseField(columnName = "diy_all_refund_count")
	public int diyAllRefundsCount;
	
	@DatabaseField(columnName = "diy_no_cancelled_refunds_money")
	public long diyNoCancelledRefundsMoney;

	public CrmOrder() {
	}

	/**
	 * Reads after the BaseModel part and in exactly the order writeToParcel writes. A field added
	 * to one method has to go at the same position in the other, or every later value is read
	 * wrongly.
	 */
	protected CrmOrder(Parcel in) {
		super(in);
		this.serverId = in.readLong();
		this.snumber = in.readString();
		this.price = in.readLong();
		this.unit = in.readLong();
		this.orderedTime = in.readLong();
		this.ownerPid = in.readLong();
		this.status = in.readInt();
		this.custmPid = in.readLong();
		this.recentRpTime = in.readLong();
		this.receivedMoney = in.readLong();
		this.jsonProperty = in.readString();
		this.jsonProduct = in.readString();
		this.jsonReceivePayments = in.readString();
		this.jsonContract = in.readString();
		this.longVersion = in.readLong();
		this.confirmedTime = in.readLong();
		this.workflowId = in.readLong();
		this.workflowPid = in.readLong();

		this.canBeSeen = in.readInt();
		this.diyAllRpCount = in.readInt();
		this.diyConfirmedRpCount = in.readInt();
		this.diyConfirmedRpMoney = in.readLong();
		this.diyNoCancelledRpMoney = in.readLong();
		this.diyAllContractCount = in.readInt();
		this.diyNoCancelledRefundsMoney = in.readLong();
		this.diyAllRefundsCount=in.readInt();
	}

	public static List<CrmOrder> fromPbList(List<PB_Order> pblist) {
		// Never returns null: a null or empty input yields an empty list, and any null that fromPb
		// returns is dropped.
		List<CrmOrder> ret = null;
		if (!CollectionUtils.isNotEmpty(pblist)) {
			ret = new ArrayList<CrmOrder>();
		} else {
			ret = new ArrayList<CrmOrder>();
			CrmOrder crmOrder = null;
			for (PB_Order pb : pblist) {
				crmOrder = fromPb(pb);
				if (crmOrder != null) {
					ret.add(crmOrder);
				}
			}
		}
		return ret;
	}

	public static CrmOrder fromPb(PB_Order pb) {
		if (pb == null) {
			return null;
		}
		// Protobuf fields are boxed and may be null, so each one is copied only when it is set.
		// Missing values keep the Java defaults, 0 for numbers and null for strings.
		CrmOrder crmOrder = new CrmOrder();
		if (pb.order_id != null) {
			crmOrder.serverId = pb.order_id;
		}
		if (pb.version != null) {
			crmOrder.longVersion = pb.version;
		}
		crmOrder.snumber = pb.snumber;

		if (pb.price != null) {
			crmOrder.price = pb.price;
		}

		if (pb.unit != null) {
			crmOrder.unit = pb.unit;
		}

		if (pb.create_time != null) {
			// createdTime and createdBy are inherited from BaseModel; create_pid is stored as its
			// decimal string.
			crmOrder.createdTime = pb.create_time;
		}

		if (pb.ordered_time != null) {
			crmOrder.orderedTime = pb.ordered_time;
		}

		if (pb.create_pid != null) {
			crmOrder.createdBy = String.valueOf(pb.create_pid);
		}
		if (pb.owner_pid != null) {
			crmOrder.ownerPid = pb.owner_pid;
		}
		if (pb.status != null) {
			crmOrder.status = pb.status;
		}
		// custmPid stays 0 when the nested customer or its custmid is missing.
		if (pb.customer != null && pb.customer.custmid != null) {
			crmOrder.custmPid = pb.customer.custmid;
		}

		if (pb.recent_rp_time != null) {
			crmOrder.recentRpTime = pb.recent_rp_time;
		}
		if (pb.received_money != null) {
			crmOrder.receivedMoney = pb.received_money;
		}

		if (pb.confirmed_time != null) {
			crmOrder.confirmedTime = pb.confirmed_time;
		}
		if (pb.workflow_id != null) {
			crmOrder.workflowId = pb.workflow_id;
		}
		if (pb.wf_pid != null) {
			crmOrder.workflowPid = pb.wf_pid;
		}
		// Properties and products are kept as JSON text built from their converted lists. Receive
		// payments and contracts get no JSON here, only the counts and sums below, so
		// jsonReceivePayments and jsonContract stay null.
		crmOrder.jsonProperty = GsonUtils.toJson(CrmOrderMyProp.fromPbList(pb.myprops));
		crmOrder.jsonProduct = GsonUtils.toJson(CrmOrderProduct.fromPbList(pb.product));

		List<PB_ReceivedPayments> rps = pb.receive_payments;
		// For example, receipts with status 2 and money 100, status 1 and money 50, and status 4
		// and money 30 give diyAllRpCount 3, diyConfirmedRpCount 1, diyConfirmedRpMoney 100 and
		// diyNoCancelledRpMoney 150.
		if (CollectionUtils.isNotEmpty(rps)) {
			// The count is the raw list size, so null entries and entries with a null status are
			// counted even though they add no money.
			crmOrder.diyAllRpCount = rps.size();
			for (PB_ReceivedPayments rp : rps) {
				if (rp != null && rp.status != null) {
					// Status 2 counts as confirmed, and any status other than 4 adds to the
					// non-cancelled total, so a confirmed receipt feeds both sums.
					if (rp.status == 2) {
						crmOrder.diyConfirmedRpCount++;
						if (rp.money != null) {
							crmOrder.diyConfirmedRpMoney += rp.money;
						}
					}
					if (rp.status != 4) {
						if (rp.money != null) {
							crmOrder.diyNoCancelledRpMoney += rp.money;
						}
					}
				}
			}
		}
		
		List<PB_ReceivedPayments> rfs = pb.refunds;
		// Refunds follow the same rules as receipts: the size is the total count, status 2 is
		// confirmed, anything but 4 adds to the non-cancelled money, and a null status adds
		// nothing.
		if(CollectionUtils.isNotEmpty(rfs)){
			crmOrder.diyAllRefundsCount = rfs.size();
			for(PB_ReceivedPayments rf:rfs){
				if(rf != null){
					if(rf.status != null && rf.status == 2){
						crmOrder.diyConfirmedRefundsCount++;
						if(rf.money!=null){
							crmOrder.diyConfirmedRefundsMoney+=rf.money;
						}
					}
					if(rf.status != null){
						if(rf.status != 4){
							if(rf.money != null){
								crmOrder.diyNoCancelledRefundsMoney+=rf.money;
							}
						}
					}
				}
			}
		}
		// A null contract list gives 0 rather than failing.
		crmOrder.diyAllContractCount = pb.contract == null ? 0 : pb.contract.size();

		return crmOrder;
	}

	/**
	 * Reuses the order object held by the vo instead of copying it, so the caller's
	 * vo.lineVo.order is changed in place.
	 */
	public static CrmOrder fromInfoVo(CrmOrderInfoVo vo) {
		// Returns null unless the vo, its lineVo and the wrapped order are all present.
		if (vo == null || vo.lineVo == null || vo.lineVo.order == null) {
			return null;
		}
		CrmOrder crmOrder = vo.lineVo.order;
		// Overwrites all four JSON columns from the vo's lists, which replaces anything the order
		// held before.
		crmOrder.jsonProduct = GsonUtils.toJson(vo.lineVo.products);
		crmOrder.jsonContract = GsonUtils.toJson(vo.contracts);
		crmOrder.jsonReceivePayments = GsonUtils.toJson(vo.receivePayments);
		crmOrder.jsonProperty = GsonUtils.toJson(vo.myPropList);

		return crmOrder;
	}

	public static PB_Order toPb(CrmOrder order) {
		if (order == null) {
			return null;
		}
		// Only the id, serial number, price, ordered time, received money and recent receipt time
		// are sent; status, owner, customer, the JSON columns and the diy fields are left unset.
		PB_Order pbOrder = new PB_Order();
		pbOrder.order_id = order.serverId;
		pbOrder.snumber = order.snumber;
		pbOrder.price = order.price;
		pbOrder.ordered_time = order.orderedTime;
		pbOrder.received_money = order.receivedMoney;
		pbOrder.recent_rp_time = order.recentRpTime;
		return pbOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base class data goes first so that super(in) in the Parcel constructor reads it back
		// before the order's own fields.
		super.writeToParcel(dest, flags);
		dest.writeLong(this.serverId);
		dest.writeString(this.snumber);
		dest.writeLong(this.price);
		dest.writeLong(this.unit);
		dest.writeLong(this.orderedTime);
		dest.writeLong(this.ownerPid);
		dest.writeInt(this.status);
		dest.writeLong(this.custmPid);
		dest.writeLong(this.recentRpTime);
		dest.writeLong(this.receivedMoney);
		dest.writeString(this.jsonProperty);
		dest.writeString(this.jsonProduct);
		dest.writeString(this.jsonReceivePayments);
		dest.writeString(this.jsonContract);
		dest.writeLong(this.longVersion);
		dest.writeLong(this.confirmedTime);
		dest.writeLong(this.workflowId);
		dest.writeLong(this.workflowPid);

		dest.writeInt(this.canBeSeen);
		dest.writeInt(this.diyAllRpCount);
		dest.writeInt(this.diyConfirmedRpCount);
		dest.writeLong(this.diyConfirmedRpMoney);
		dest.writeLong(this.diyNoCancelledRpMoney);
		dest.writeInt(this.diyAllContractCount);
		dest.writeLong(this.diyNoCancelledRefundsMoney);
		dest.writeInt(this.diyAllRefundsCount);
	}

	/**
	 * Required by Parcelable; each order is rebuilt through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<CrmOrder> CREATOR = new Parcelable.Creator<CrmOrder>() {
		public CrmOrder createFromParcel(Parcel source) {
			return new CrmOrder(source);
		}

		public CrmOrder[] newArray(int size) {
			return new CrmOrder[size];
		}
	};
}
