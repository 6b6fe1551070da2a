/*
 * Joins the display names of order products into one string, separated by the localized comma
 * resource. Each item's desc is used instead of productName when hasDesc() is true. A null or
 * empty list gives an empty string.
 */
package com.garsadex.pocket.crm_product.display;

import android.content.Context;

import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 产品名称拼接器
 */
public class ProductNameFormatter {

	/**
	 * 将产品串起成字符串
	 */
	public static String joinProductNames(Context context, List<CrmOrderProduct> list) {
		StringBuilder builder = new StringBuilder();
		if (list != null) {
			// 分割符
			String comma = null;
			CrmOrderProduct item;
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);

				// 分割符
				if (i > 0) {
					// The separator is loaded only once, and only when a second item exists.
					if (comma == null) {
						comma = context.getString(R.string.comma);
					}
					builder.append(comma);
				}
				// 产品名称
				if (!item.hasDesc()) {
					builder.append(item.productName);
				} else {
					builder.append(item.desc);
				}
			}
		}

		return builder.toString();
	}
}
