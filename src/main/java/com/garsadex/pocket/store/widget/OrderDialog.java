/*
 * Deprecated dialog that summarizes an order. BaseDialog inflates its layout and hands the view to
 * bindContent, after which bindOrder fills the product name, year count, user count and formatted
 * price. bindOrder must follow bindContent because it looks its views up in the stored
 * contentView.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.procuratorate.R;

@Deprecated
public class OrderDialog extends BaseDialog {

	private View contentView;

	private Context context;

	public OrderDialog(Context context) {
		super(context);
		this.context = context;

		// Touches outside the dialog are ignored; only explicit dismissal closes it.
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected Integer getContentLayoutId() {
		return R.layout.dlg_firm_order_new;
	}

	@Override
	protected void bindContent(View contentView) {
		this.contentView = contentView;
	}

	public void bindOrder(Order order, int userCount, String userCountDesc) {

		TextView nameView = (TextView) contentView.findViewById(R.id.tv_order_name_value);
		TextView yearsView = (TextView) contentView.findViewById(R.id.tv_order_years_value);
		TextView userCountView = (TextView) contentView.findViewById(R.id.tv_user_count_value);
		TextView priceView = (TextView) contentView.findViewById(R.id.tv_total_money_value);
		nameView.setText(order.product.name);

		// A non-positive num hides both the year row and its divider; a later order with a
		// positive num shows them again, so the dialog can be rebound.
		if (order.num <= 0) {
			contentView.findViewById(R.id.img_line03).setVisibility(View.GONE);
			contentView.findViewById(R.id.layout_year).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.img_line03).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.layout_year).setVisibility(View.VISIBLE);
			yearsView.setText(order.num + getContext().getString(R.string.year));
		}

		// Above 1000 users a non-empty description replaces the count. For example, 1500 with an
		// empty description still reads as 1500 plus the people suffix.
		if (userCount > 1000) {
			if (!TextUtils.isEmpty(userCountDesc)) {
				userCountView.setText(userCountDesc);
			} else {
				userCountView.setText(userCount + getContext().getString(R.string.people));
			}
		} else {
			userCountView.setText(userCount + getContext().getString(R.string.people));
		}

		priceView.setText(StoreFormatUtils.formatCouponPrice(order.price, null));
	}

}
