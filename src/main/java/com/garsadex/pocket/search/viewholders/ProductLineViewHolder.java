/*
 * Shows a search row for a product, used both to open a product and to pick one for the calling
 * screen. bindContent fills in the name with the keyword highlighted, a price-per-unit line and,
 * for productType 1, the class name. selectProduct runs on click, after the base onItemClick.
 * productType 1 shows the class area and opens the product info; productType 16 hides the area and
 * returns the product as the Activity result.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.search.vo.SearchProductLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

/**
 * 搜索产品
 *
 */
public class ProductLineViewHolder extends BaseSearchViewHolder {

    // 产品名称
    TextView productNameText;
    // 产品单价和单位
    TextView priceText;
    // 产品分类名称
    TextView classText;
    // 产品分类区域,仅在类型为1时显示
    View typeLayout;

    public ProductLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        selectProduct((SearchProductLineVo) object, strHighlight);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchProductLineVo) object, strHighlight);
    }

    @Override
    protected void initViews(View v) {
        productNameText = (TextView) v.findViewById(R.id.tvPName);
        priceText = (TextView) v.findViewById(R.id.tv_price);
        classText = (TextView) v.findViewById(R.id.tv_class);
        typeLayout = v.findViewById(R.id.ll_product_type);
    }

    public void bindContent(SearchProductLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);
        CrmProductLineVo lineVo = vo.product;
        String pname = lineVo.product.pdName;

        // Both strings start empty, so if NumberUtils throws WrappedException the price line is
        // shown blank.
        String priceWithUnit = "";
        String className = "";
        Context context = this.itemView.getContext();
        // The price text is followed by the unit_yuan string and "/". Without a unit the suffix is
        // the individual string resource; otherwise it is the unit's name.
        if (lineVo.unit == null) {
            try {
                priceWithUnit = NumberUtils.formatMoney(NumberUtils.divide2(lineVo.product.price, 100d))
                        + context.getString(R.string.unit_yuan) + "/" + context.getString(R.string.individual);
            } catch (WrappedException e) {
            }
        } else {
            try {
                priceWithUnit = NumberUtils.formatMoney(NumberUtils.divide2(lineVo.product.price, 100d))
                        + context.getString(R.string.unit_yuan) + "/" + lineVo.unit.name;
            } catch (WrappedException e) {
            }
        }

        // A missing product class shows the null_str resource.
        if (lineVo.productClass == null) {
            className = context.getString(R.string.null_str);
        } else {
            className = lineVo.productClass.name;
        }

        ClipboardUtils.highlight(productNameText, pname, strHighlight);
        priceText.setText(priceWithUnit);

        // Types other than 1 and 16 change neither view, so the class area keeps whatever state it
        // had.
        switch (vo.productType) {
            case 1:
                classText.setText(className);
                typeLayout.setVisibility(View.VISIBLE);
                break;
            case 16:
                typeLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void selectProduct(SearchProductLineVo vo, String strHighlight) {
        super.onItemClick(vo, strHighlight);
        switch (vo.productType) {
            case 1:
                // Type 1 opens the product info screen for the inner product's serverId.
                CrmProductNavigator.openInfo((Activity) itemView.getContext(), vo.product.product.serverId, null);
                break;
            case 16:
                // Type 16 hands the whole CrmProductLineVo back under SINGLE_SELECT_PRODUCT with
                // RESULT_OK and closes the screen. Outside an Activity, nothing happens.
                Context context = itemView.getContext();
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    Intent intent = new Intent();
                    intent.putExtra("SINGLE_SELECT_PRODUCT", vo.product);
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                }
                break;
        }
    }
}
