/*
 * Read-only order-line widget that shows a product's name, count, discount and computed total.
 * initLayout looks up the four forms, gives each a white background and turns editing off.
 * showProduct then fills them from values in the same units the editable layout uses: price in
 * cents, count as a plain decimal and discount as a percentage scaled by 100.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;

/**
 * 可以自动算账，不可编辑的商品详情布局
 *
 */
public class AutoShowProductLayout extends BaseProductLayout {

	public AutoShowProductLayout(Context context) {
		super(context);
	}

	public AutoShowProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoShowProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextImageNormalForm nameForm;
	/**
	 * 不可编辑的条目数量
	 */
	private TextImageNormalForm countForm;
	/**
	 * 不可编辑的条目折扣
	 */
	private TextImageNormalForm discountForm;
	/**
	 * 不可编辑的条目总价
	 */
	private TextImageNormalForm sumForm;

	@Override
	protected Integer getContent() {
		return R.layout.diy_auto_show_product_layout;
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
		nameForm = (TextImageNormalForm) view.findViewById(R.id.tinf_product_name);
		countForm = (TextImageNormalForm) view.findViewById(R.id.tinf_product_count);
		discountForm = (TextImageNormalForm) view.findViewById(R.id.tinf_product_discount);
		sumForm = (TextImageNormalForm) view.findViewById(R.id.tinf_product_sum);
		nameForm.setBackgroundResource(com.jalnenix.pullrefresh.R.drawable.white_drawable);
		countForm.setBackgroundResource(com.jalnenix.pullrefresh.R.drawable.white_drawable);
		discountForm.setBackgroundResource(com.jalnenix.pullrefresh.R.drawable.white_drawable);
		sumForm.setBackgroundResource(com.jalnenix.pullrefresh.R.drawable.white_drawable);
		nameForm.setEditable(false);
		countForm.setEditable(false);
		discountForm.setEditable(false);
		sumForm.setEditable(false);
	}

	public void showProduct(String name, long price, double count, int discount) {
		nameForm.setName(name);
		String unit = context.getString(R.string.unit_yuan);
		try {
			// Price is in cents and is divided by 100 for display; a WrappedException from the
			// division is caught and leaves the previous value in place.
			nameForm.setValue(MoneyFormatter.format(NumberUtils.divide(price, 100.0), 2) + unit);
		} catch (WrappedException e) {
		}
		countForm.setValue(String.valueOf(MoneyFormatter.format(count, 2)));
		// A discount of 10000, i.e. 100.00 percent, shows the no-discount text; 8550 shows as
		// 85.50.
		discountForm.setValue(discount == 10000 ? context.getString(R.string.offs_colon_none) : MoneyFormatter.format(
				discount / 100.0, 2));
        BigDecimal disItem = BigDecimal.valueOf(price);
        BigDecimal con = BigDecimal.valueOf(count);
        BigDecimal dis = BigDecimal.valueOf(discount);
		// count is not scaled here, so the 1,000,000 divisor covers cents, the discount's scale of
		// 100 and the percentage: price 1250, count 2 and discount 10000 give 25,000,000 /
		// 1,000,000 = 25.00 yuan.
		double retItem = NumberUtils.divideDecimal(disItem.multiply(con).multiply(dis), BigDecimal.valueOf(1000000)).doubleValue();
		sumForm.setValue(MoneyFormatter.format(retItem, 2)+getResources().getString(R.string.unit_yuan));
	}
}
