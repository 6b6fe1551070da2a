/*
 * Renders one row for each ProductAnalysisVo, showing its name, its new sales in brackets and its
 * share as a percentage. An optional icon is chosen once, in the constructor, and applies to every
 * row. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.garsadex.pocket.crm_product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisVo;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 产品详情界面客户部分对应的adapter
 */
public class DistributionAdapter extends BaseListAdapter<ProductAnalysisVo> {

    /**
     * Stays true with the two-argument constructor. When false, every row hides its icon with
     * GONE, so the icon takes no space.
     */
    private boolean showIcon = true;

    public DistributionAdapter(Context context, List<ProductAnalysisVo> items) {
        super(context, items);
    }

    public DistributionAdapter(Context context, List<ProductAnalysisVo> items, boolean showIcon) {
        super(context, items);
        this.showIcon = showIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false takes the parent's layout params without
            // attaching the view, since the list attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_crm_product_distribution_custom, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductAnalysisVo vo = getItem(position);
        String percentage = null;
        // The value is treated as already being in percent units. Shares below 0.1, including
        // zero, are shown as "0.1%"; any other value is formatted to one decimal place and the
        // percent symbol string is appended.
        if (vo.percentage < 0.1) {
            percentage = "0.1%";
        } else {
            percentage = NumberUtils.formatOneDecimal(vo.percentage) + context.getString(R.string.percent_symbol);
        }

        holder.rightView.setText(percentage);
        holder.leftView.setText(vo.name);

        // The sales figure is wrapped in the bracket strings from resources and prefixed with a
        // space to separate it from the name.
        String number = context.getString(R.string.brackets_left) + NumberUtils.formatPrice(vo.newSales) + context.getString(R.string.brackets_right);


        holder.middleView.setText(" " + number);


        holder.shortLine.setVisibility(View.VISIBLE);

        if(showIcon){
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }


        return convertView;
    }


    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private TextView leftView;
        private TextView middleView;
        private TextView rightView;
        private View longLine;
        private View shortLine;
        private ImageView icon;

        public ViewHolder(View convertView) {
            leftView = (TextView) convertView.findViewById(R.id.tv_left);
            rightView = (TextView) convertView.findViewById(R.id.tv_right);
            middleView = (TextView) convertView.findViewById(R.id.tv_middle);
            longLine = convertView.findViewById(R.id.line_long);
            shortLine = convertView.findViewById(R.id.line_short);
            icon = (ImageView) convertView.findViewById(R.id.img);
        }
    }
}
