/*
 * Builds list rows from server orders: each PB_Order becomes a CrmOrder, its customer and products
 * are converted, and the owner is looked up locally by the order's owner id. Rows compare and hash
 * by the order's server id, so collections treat two rows of the same order as one. A row can also
 * be passed between Android components as a Parcelable.
 */
package com.garsadex.pocket.crm_order.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One order row of the lists: the order with its customer, products and owner resolved.
 */
public class CrmOrderLineVo implements Parcelable {

	public CrmOrder order;

	public Customer customer;

	public List<CrmOrderProduct> products;

	/** The order's owner. */
	public Contact owner;

	/** The contact shown in the order's info block: the owner as well. */
	public Contact contact;

	public CrmOrderLineVo() {
	}

	/**
	 * A null or empty input gives an empty list; null entries are skipped because fromPb returns
	 * null for them.
	 */
	public static List<CrmOrderLineVo> fromPbOrders(List<PB_Order> pbOrders) {
		List<CrmOrderLineVo> list = new ArrayList<CrmOrderLineVo>();
		if (CollectionUtils.isNotEmpty(pbOrders)) {
			for (PB_Order pb : pbOrders) {
				CrmOrderLineVo vo = fromPb(pb);
				if (vo != null) {
					list.add(vo);
				}
			}
		}
		return list;
	}

	public static CrmOrderLineVo fromPb(PB_Order pb) {
		if (pb == null) {
			return null;
		}
		CrmOrderLineVo vo = new CrmOrderLineVo();
		vo.order = CrmOrder.fromPb(pb);
		// The customer stays null when the order carries none.
		if (pb.customer != null) {
			vo.customer = CustomerConverter.toCustomer(pb.customer);
		}
		vo.products = CrmOrderProduct.fromPbList(pb.product);
		// The owner lookup needs the converted order, so a null order leaves owner and contact
		// null.
		if (vo.order != null) {
			vo.owner = ContactService.getContact(vo.order.ownerPid);
			// contact is the same object as owner, not a copy.
			vo.contact = vo.owner;
		}
		return vo;
	}

	/** Two rows are equal when they show the same server order. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CrmOrderLineVo)) {
			return false;
		}
		CrmOrderLineVo other = (CrmOrderLineVo) o;
		// A row without an order equals only itself, even when compared with another orderless
		// row.
		if (order == null || other.order == null) {
			return false;
		}
		return order.serverId == other.order.serverId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the way Long.hashCode does, so equal rows hash equally;
		// orderless rows all hash to 0.
		return order == null ? 0 : (int) (order.serverId ^ (order.serverId >>> 32));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The reading constructor must read the fields in exactly this order, since a Parcel is
		// read in sequence.
		dest.writeParcelable(order, flags);
		dest.writeParcelable(customer, flags);
		dest.writeTypedList(products);
		dest.writeParcelable(owner, flags);
		dest.writeParcelable(contact, flags);
	}

	protected CrmOrderLineVo(Parcel in) {
		order = in.readParcelable(CrmOrder.class.getClassLoader());
		customer = in.readParcelable(Customer.class.getClassLoader());
		products = in.createTypedArrayList(CrmOrderProduct.CREATOR);
		owner = in.readParcelable(Contact.class.getClassLoader());
		contact = in.readParcelable(Contact.class.getClassLoader());
	}

	public static final Parcelable.Creator<CrmOrderLineVo> CREATOR = new Parcelable.Creator<CrmOrderLineVo>() {
		@Override
		public CrmOrderLineVo createFromParcel(Parcel source) {
			return new CrmOrderLineVo(source);
		}

		@Override
		public CrmOrderLineVo[] newArray(int size) {
			return new CrmOrderLineVo[size];
		}
	};
}
