package com.garsadex.pocket.crm_order.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_order.pojo.CrmOrderMyProp;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the order screens show about one order: its line (order, customer, products,
 * owner), its custom fields, contracts and payments received, and the viewer's access.
 */
public class CrmOrderInfoVo implements Parcelable {

	public CrmOrderLineVo lineVo;

	public List<CrmOrderMyProp> myPropList;

	public List<CrmContract> contracts;

	public List<CrmBp> receivePayments;

	/** Whether the current user may see this order. */
	public boolean hasPermission = true;

	/** Whether the order has been deleted on the server. */
	public boolean deleted;

	public CrmOrderInfoVo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(lineVo, flags);
		dest.writeList(myPropList);
		dest.writeList(contracts);
		dest.writeList(receivePayments);
		dest.writeByte((byte) (hasPermission ? 1 : 0));
		dest.writeByte((byte) (deleted ? 1 : 0));
	}

	@SuppressWarnings("unchecked")
	protected CrmOrderInfoVo(Parcel in) {
		lineVo = in.readParcelable(CrmOrderLineVo.class.getClassLoader());
		myPropList = in.readArrayList(CrmOrderMyProp.class.getClassLoader());
		contracts = in.readArrayList(CrmContract.class.getClassLoader());
		receivePayments = in.readArrayList(CrmBp.class.getClassLoader());
		hasPermission = in.readByte() != 0;
		deleted = in.readByte() != 0;
	}

	public static final Parcelable.Creator<CrmOrderInfoVo> CREATOR = new Parcelable.Creator<CrmOrderInfoVo>() {
		@Override
		public CrmOrderInfoVo createFromParcel(Parcel source) {
			return new CrmOrderInfoVo(source);
		}

		@Override
		public CrmOrderInfoVo[] newArray(int size) {
			return new CrmOrderInfoVo[size];
		}
	};
}
