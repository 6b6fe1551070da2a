/*
 * Fills one sales-opportunity row: the constructor looks up four text views once, and bind fills
 * them from a SalesOpp each time the row is shown. The customer name falls back to a fixed text,
 * and the stage text is grey at 0 or 100 percent and orange otherwise.
 */
package com.garsadex.pocket.subscribe.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.procuratorate.R;

public class SalesOppViewHolder {
    public View rootView;

    TextView salesNameText;

    TextView customerNameText;

    TextView salePriceText;

    TextView salesStepsText;

    public SalesOppViewHolder(View rootView) {
        this.rootView = rootView;
        initViews();
    }

    public void initViews() {
        salesNameText = (TextView) rootView.findViewById(R.id.tv_sales_name);
        customerNameText = (TextView) rootView.findViewById(R.id.tv_customer_name);
        salePriceText = (TextView) rootView.findViewById(R.id.tv_sales_price);
        salesStepsText = (TextView) rootView.findViewById(R.id.tv_sales_steps);
    }

    public void bind(SalesOpp salesOpp, int i) {
        salesNameText.setText(salesOpp.content);
        // A null customer and a customer whose isDelete is not IsDelete.NO both get the fallback
        // text.
        if (salesOpp.customer != null && salesOpp.customer.isDelete == IsDelete.NO) {
            customerNameText.setText(salesOpp.customer.name);
        } else {
            customerNameText.setText("已被删除…");
        }
        salePriceText.setText(MoneyFormatter.formatMoney(salesOpp.salePrice));

        // 进度为100或0时显示灰色，否则显示橙色
        if (salesOpp.stage != null && (((int) salesOpp.stage.percent) == 100 || ((int) salesOpp.stage.percent) == 0)) {
            salesStepsText.setTextColor(Color.parseColor("#999999"));
        } else {
            salesStepsText.setTextColor(Color.parseColor("#ff9f00"));
        }


        if (salesOpp.stage != null) {
            String stage = "";
            // A stage whose type is -99 shows only its name. Any other type appends the truncated
            // percent in brackets, e.g. the name followed by "(45%)".
            if (salesOpp.stage == null || salesOpp.stage.type != -99) {
                stage = salesOpp.stage.name + "(" + ((int) salesOpp.stage.percent) + "%)";
            } else {
                stage = salesOpp.stage.name;
            }
            salesStepsText.setText(stage);
        } else {
            // Clearing the text keeps a reused row from showing the previous record's stage.
            salesStepsText.setText("");
        }

    }
}
