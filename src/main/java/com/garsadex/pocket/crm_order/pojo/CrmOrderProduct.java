/*
 * Holds one product line of an order and converts it between the protobuf PB_ProductInOrder,
 * Gson-named fields and an Android Parcel. Numeric fields start at -1: toPb treats -1 as unset and
 * leaves that field out of the message, and fromPb only overwrites a default when the protobuf
 * field is non-null. computeAmount derives a line total from price, count and discount. equals
 * decides when two lines count as the same product. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.garsadex.pocket.crm_order.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 定单模块的产品
 */
public class CrmOrderProduct implements Parcelable {
	/** 产品ID */
	@SerializedName("productId")
	public long productId = -1;
	/** 产品的version */
	@SerializedName("version")
	public long version = -1;
	/** 商品售价 */
	@SerializedName("price")
	public long price = -1;

	/**
	 * 折扣, x% 记为 x*100
	 */
	@SerializedName("discount")
	public int discount = -1;
	/**
	 * 实际售出金额
	 */
	@SerializedName("sellMoney")
	public long sellMoney = -1;
	/** 现在的购买数量 */
	@SerializedName("newSellCount")
	public double newSellCount = -1;
	/** 产品名称 */
	@SerializedName("productName")
	public String productName;

	@SerializedName("desc")
	public String desc;

	/**
	 * Multiplies price by count by discount in BigDecimal, divides by 10000 through
	 * NumberUtils.divideDecimal, and longValue drops any fraction that is left. Example: price
	 * 1000, count 2 and discount 8500 give 17000000 / 10000 = 1700.
	 */
	public static long computeAmount(CrmOrderProduct orderProduct) {
		BigDecimal price = BigDecimal.valueOf(orderProduct.price);
		BigDecimal count = BigDecimal.valueOf(orderProduct.newSellCount);

		BigDecimal discount = BigDecimal.valueOf(orderProduct.discount);

		BigDecimal result = price.multiply(count).multiply(discount);

		long total_income = NumberUtils.divideDecimal(result, BigDecimal.valueOf(10000L))
				.longValue();

		return total_income;
	}

	// 扩展字段---------------

	@SerializedName("isFreshManual")
	public boolean isFreshManual;

	public CrmOrderProduct() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof CrmOrderProduct))
			return false;

		CrmOrderProduct product = (CrmOrderProduct) o;
		// The id-and-description rule applies only when both sides have a description or the
		// manual flag. If just one side qualifies, the id, count and discount rule below is used
		// instead.
		if ((hasDesc() || isFreshManual()) && (product.isFreshManual() || product.hasDesc())) {
			// 手补的产品和带描述的产品称为“验证产品”，两个验证产品的id、描述完全相同时才认为是相同产品
			if (product.productId != this.productId) {
				return false;
			}

			// A null description and an empty one are treated alike, so null on one side matches
			// empty on the other.
			if (product.desc == null || product.desc.equals("")) {
				if (this.desc == null || this.desc.equals("")) {
					return true;
				}
				return false;
			}

			if (product.desc.equals(this.desc)) {
				return true;
			}
			return false;
		}

		// 产品id、数量跟折扣完全一样的产品才是同一个
		return (product.productId == this.productId && product.newSellCount == this.newSellCount
				&& product.discount == this.discount);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one method without
	 * the other shifts every later value.
	 */
	protected CrmOrderProduct(Parcel in) {
		productId = in.readLong();
		version = in.readLong();
		productName = in.readString();
		price = in.readLong();
		discount = in.readInt();
		sellMoney = in.readLong();
		desc = in.readString();
		isFreshManual = in.readInt() != 0;
		newSellCount = in.readDouble();
	}

	public boolean hasDesc() {
		return !TextUtils.isEmpty(desc);
	}

	public boolean isFreshManual() {
		return isFreshManual;
	}

	/**
	 * Returns null, not an empty list, for null or empty input, and drops any null results from
	 * fromPb.
	 */
	public static List<CrmOrderProduct> fromPbList(List<PB_ProductInOrder> list) {
		List<CrmOrderProduct> new_list = null;
		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}
		new_list = new ArrayList<CrmOrderProduct>();
		for (PB_ProductInOrder temp : list) {
			CrmOrderProduct temp2 = CrmOrderProduct.fromPb(temp);
			if (temp2 != null) {
				new_list.add(temp2);
			}
		}
		return new_list;
	}

	public static List<PB_ProductInOrder> toPbList(List<CrmOrderProduct> list) {
		List<PB_ProductInOrder> new_list = null;
		if (!CollectionUtils.isNotEmpty(list)) {
			return new_list;
		}
		new_list = new ArrayList<PB_ProductInOrder>();
		for (CrmOrderProduct temp : list) {
			PB_ProductInOrder temp2 = CrmOrderProduct.toPb(temp);
			if (temp2 != null) {
				new_list.add(temp2);
			}
		}
		return new_list;
	}

	/**
	 * Returns null for a null message. isFreshManual is not read here and stays false.
	 */
	public static CrmOrderProduct fromPb(PB_ProductInOrder pb) {
		CrmOrderProduct product = null;
		if (pb == null) {
			return product;
		}
		product = new CrmOrderProduct();
		// 产品ID
		if (pb.product_id != null) {
			product.productId = pb.product_id.longValue();
		}

		if (pb.version != null) {
			product.version = pb.version.longValue();
		}

		product.productName = pb.product_name;

		// 商品售价
		if (pb.price != null) {
			product.price = pb.price.longValue();
		}

		// 购买数量
		if (pb.new_sell_count != null) {
			// new_sell_count is preferred; sell_count is a whole-number fallback used only when
			// new_sell_count is missing.
			product.newSellCount = pb.new_sell_count;
		} else if (pb.sell_count != null) {
			product.newSellCount = pb.sell_count.longValue();
		}

		// 折扣
		if (pb.discount != null) {
			product.discount = pb.discount;
		}
		// 销售金额
		if (pb.sell_money != null) {
			product.sellMoney = pb.sell_money;
		}
		product.desc = pb.desc;

		return product;
	}

	/**
	 * Returns null for null input. Fields still at -1 are left unset in the message, and
	 * isFreshManual is not written.
	 */
	public static PB_ProductInOrder toPb(CrmOrderProduct product) {
		PB_ProductInOrder pb = null;
		if (product == null) {
			return pb;
		}
		pb = new PB_ProductInOrder();

		// 产品ID
		if (product.productId != -1) {
			pb.product_id = product.productId;
		}

		// version
		if (product.version != -1) {
			pb.version = product.version;
		}

		pb.product_name = product.productName;

		// 价格
		if (product.price != -1) {
			pb.price = product.price;
		}

		// 购买数量
		if (product.newSellCount != -1) {
			// Both count fields are filled, and the cast truncates, so a count of 2.5 is sent as
			// new_sell_count 2.5 and sell_count 2.
			pb.new_sell_count = product.newSellCount;
			pb.sell_count = (long) product.newSellCount;
		}

		// 折扣
		if (product.discount != -1) {
			pb.discount = product.discount;
		}

		// 销售金额
		if (product.sellMoney != -1) {
			pb.sell_money = product.sellMoney;
		}
		pb.desc = product.desc;

		return pb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(productId);
		dest.writeLong(version);
		dest.writeString(productName);
		dest.writeLong(price);
		dest.writeInt(discount);
		dest.writeLong(sellMoney);
		dest.writeString(desc);
		// The boolean is written as an int 1 or 0 and read back as true for any non-zero value.
		dest.writeInt(isFreshManual ? 1 : 0);
		dest.writeDouble(newSellCount);
	}

	public static final Parcelable.Creator<CrmOrderProduct> CREATOR = new Parcelable.Creator<CrmOrderProduct>() {
		public CrmOrderProduct createFromParcel(Parcel in) {
			return new CrmOrderProduct(in);
		}

		public CrmOrderProduct[] newArray(int size) {
			return new CrmOrderProduct[size];
		}
	};
}
