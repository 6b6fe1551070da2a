/*
 * Renders one product line into a list row. The list-based getView takes the element at the
 * position and passes it to the item-based getView. That method either inflates
 * item_crm_product_list and stores a new ViewHolder as the view's tag, or reuses the holder
 * already on a recycled view. It then fills in the name, the price with its unit, the class name
 * and the sales figure from the CrmProductLineVo. The mode argument only matters when it equals 2,
 * where it changes the sales title text.
 */
package com.garsadex.pocket.crm_product.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 产品列表项
 */
public class ProductLineAdapter {

	public static class ItemRenderer {

		protected static Object getItem(List list, int position) {
			return list.get(position);
		}

		public static View getView(Context context, List list, int position, View convertView, ViewGroup parent,
				LayoutInflater inflater, int mode) {
			return getView(context, getItem(list, position), convertView, parent, inflater, mode);
		}

		public static View getView(Context context, Object item, View convertView, ViewGroup parent,
				LayoutInflater inflater, int mode) {
			ViewHolder holder;
			// A recycled convertView already carries its ViewHolder in its tag, so the
			// findViewById lookups run only once for each inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_crm_product_list, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The item is cast without a check, so any object other than a CrmProductLineVo
			// throws. A null line, or one without a product, leaves the row's views as they were
			// and returns the row.
			CrmProductLineVo vo = (CrmProductLineVo) item;
			if (vo != null && vo.product != null) {
				// 产品名称
				holder.nameText.setText(vo.product.pdName);
				// 价格（以分为单位存储）
				if (vo.unit == null) {
					// The stored price is passed with 100.0 to NumberUtils.divide, then formatted
					// and followed by the yuan string. If WrappedException is thrown, the price
					// text is not set and keeps what the row showed before.
					try {
						holder.priceText.setText(NumberUtils.formatDecimal(NumberUtils.divide(vo.product.price, 100.0))
								+ context.getString(R.string.unit_yuan));
					} catch (WrappedException e) {}
				} else {
					try {
						holder.priceText.setText(NumberUtils.formatDecimal(NumberUtils.divide(vo.product.price, 100.0))
								+ context.getString(R.string.unit_yuan) + "/" + vo.unit.name);
					} catch (WrappedException e) {}
				}
				// 分类
				if (vo.productClass != null) {
					holder.typeText.setText(vo.productClass.name);
				} else {
					holder.typeText.setText(context.getString(R.string.null_str));
				}
				// Mode 2 switches the title to the buys-number string. Other modes leave the title
				// as it is.
				if (mode == 2) {
					holder.salesTitleText.setText(R.string.crm_product_list_item_buysnum);
				}
				// newSales is shown through formatThousands in every mode.
				holder.salesText.setText(NumberUtils.formatThousands(vo.newSales));
			}
			return convertView;
		}

		public static class ViewHolder {
			public View root;
			public TextView nameText;
			public LinearLayout nameLayout;
			public TextView priceText;
			public LinearLayout priceLayout;
			public TextView typeText;
			public LinearLayout typeLayout;
			public TextView salesText;
			public LinearLayout salesLayout;
			public TextView salesTitleText;

			public ViewHolder(View view) {
				root = view;
				nameText = (TextView) view.findViewById(R.id.txt_product_num);
				nameLayout = (LinearLayout) view.findViewById(R.id.ll_product_name);
				priceText = (TextView) view.findViewById(R.id.txt_product_price);
				priceLayout = (LinearLayout) view.findViewById(R.id.ll_product_price);
				typeText = (TextView) view.findViewById(R.id.txt_product_type);
				typeLayout = (LinearLayout) view.findViewById(R.id.ll_product_type);
				salesText = (TextView) view.findViewById(R.id.txt_product_salenum);
				salesLayout = (LinearLayout) view.findViewById(R.id.ll_product_salenum);
				salesTitleText = (TextView) view.findViewById(R.id.txt_product_salenum_title);
			}
		}
	}
}
