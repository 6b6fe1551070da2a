/*
 * Builds product rows for a list owned by a BaseListActivity, reading products through its
 * getItem2 and getCount2 instead of holding data itself. Each product is compared with its
 * neighbours by type. A row whose type differs from the previous row's shows a separator with the
 * type's service name. A type-2 section header may also show an ask button that opens the store
 * privilege screen. The price text joins a cached symbol, the price in hundredths formatted to two
 * decimals, and a product suffix; setPriceVisible(false) hides it.
 */
package com.garsadex.pocket.store.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.procuratorate.R;

/**
 * 商品列表渲染
 */
public class ProductListRenderer {

	private BaseListActivity activity;
	/**
	 * Its isEnterpriseMode answer is one of the conditions for the ask button; a null callback
	 * means the button is never shown.
	 */
	private ProductCallback callback;
	/**
	 * Loaded from R.string.rmb_symbol on the first priced row and reused afterwards.
	 */
	private String rmbSymbol;
	private boolean priceVisible = true;

	public static interface ProductCallback {
		boolean isEnterpriseMode();
	}

	public ProductListRenderer(BaseListActivity activity, ProductCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		ProductViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_good_in_main_list, parent, false);
			viewHolder = new ProductViewHolder();
			viewHolder.separator = (ListSeparator) convertView.findViewById(R.id.list_separator);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.bottomDividerView = convertView.findViewById(R.id.bottom_divider);
			viewHolder.newView = convertView.findViewById(R.id.iv_new);
			viewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
			viewHolder.askView = (LinearLayout) convertView.findViewById(R.id.ll_ask_for_enterprise);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder) convertView.getTag();
		}

		// The product comes from the activity's own list, so position must be valid for getItem2.
		Product product = (Product) activity.getItem2(position);
		final StoreAttachment attach = product.getLogo();
		if (attach != null) {
			// Color and size are fetched from resources once and kept in the Integer fields; null
			// means they are not loaded yet.
			if (iconColor == null) {
				iconColor = activity.getResources().getColor(R.color.store_default_head_color);
			}
			if (iconSize == null) {
				iconSize = activity.getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
			}
			activity.loadPictureAsPng(StoreAttachment.toImPictureOrFile(attach), viewHolder.iconView, false, iconColor,
					iconSize, iconSize);
		}
		if (product.isNew) {
			viewHolder.newView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newView.setVisibility(View.GONE);
		}
		if (isFirstOfType(position)) {
			viewHolder.separator.setVisibility(View.VISIBLE);
			viewHolder.separator.setText(StoreTextHelper.getServiceName(activity, product.type));
			// The ask button can only appear on a section header row; every other row hides it and
			// clears its listener.
			if (needsAskButton(position)) {
				viewHolder.askView.setVisibility(View.VISIBLE);
				viewHolder.askView.setOnClickListener(askClickListener);
			} else {
				viewHolder.askView.setVisibility(View.GONE);
				viewHolder.askView.setOnClickListener(null);
			}
		} else {
			viewHolder.separator.setVisibility(View.GONE);
			viewHolder.askView.setVisibility(View.GONE);
			viewHolder.askView.setOnClickListener(null);
		}
		if (isLastOfType(position)) {
			viewHolder.bottomDividerView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottomDividerView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(product.name);

		if (!TextUtils.isEmpty(product.showingTag)) {
			viewHolder.tagView.setText(product.showingTag);
			viewHolder.tagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tagView.setVisibility(View.GONE);
		}

		viewHolder.descView.setText(product.descS);
		if (priceVisible) {
			// price is in hundredths. For example, 1999 is divided by 100 to give 19.99 with two
			// decimals, preceded by the symbol and followed by the product's suffix.
			viewHolder.priceView.setText(new StringBuilder().append(rmbSymbol == null ? (rmbSymbol = activity
					.getString(R.string.rmb_symbol)) : rmbSymbol).append(MoneyFormatter.format(product.price / 100d, 2))
					.append(StoreTextHelper.getProductSuffix(product, activity)).toString());
			viewHolder.priceView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.priceView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Lazily filled by getItemView the first time a product with a logo is rendered.
	 */
	private Integer iconColor;
	private Integer iconSize;

	public void setPriceVisible(boolean priceVisible) {
		this.priceVisible = priceVisible;
	}

	/**
	 * 判断当前的项是否是某类的第一项
	 */
	private boolean isFirstOfType(int pos) {
		boolean isFirstOfType = true;
		// Position 0, or any negative position, always starts a section. Otherwise the types of
		// this row and the previous row are compared: types [1,1,2] make positions 0 and 2 section
		// starts.
		if (pos <= 0) {
			isFirstOfType = true;
		} else {
			Product p = (Product) activity.getItem2(pos);
			Product prevP = (Product) activity.getItem2(pos - 1);
			isFirstOfType = (p.type != prevP.type);
		}
		return isFirstOfType;
	}

	private View.OnClickListener askClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppRouter.WorkflowIntents.startStorePrivilege(activity, "-13", "");
		}
	};

	private boolean needsAskButton(int pos) {
		// The button is shown only when the profession flag is off, a callback exists and reports
		// non-enterprise mode, and the row starts a type-2 section.
		if (StorePermissionHelper.isProfessionEnabled()) {
			return false;
		}
		if (callback == null || callback.isEnterpriseMode()) {
			return false;
		}
		Product p = (Product) activity.getItem2(pos);
		if (p.type != 2) {
			return false;
		}
		if (pos == 0) {
			return true;
		}
		Product prevP = (Product) activity.getItem2(pos - 1);
		return prevP.type != p.type;
	}

	// 最后一项或下一项与当前同类时显示底部分割线
	private boolean isLastOfType(int pos) {
		// For types [1,1,2], position 0 returns true because position 1 has the same type,
		// position 1 returns false because position 2 starts a new type, and position 2 returns
		// true as the last row.
		if (pos + 1 >= activity.getCount2()) {
			return true;
		}
		return !isFirstOfType(pos + 1);
	}

	private class ProductViewHolder {
		ListSeparator separator;
		ImageView iconView;
		TextView nameView;
		TextView descView;
		TextView priceView;
		View bottomDividerView;
		View newView;
		TextView tagView;
		LinearLayout askView;
	}

}
