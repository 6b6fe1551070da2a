/*
 * Edits a free-text description for an order product and hands the product back to the caller. The
 * incoming product, if any, prefills the field. The field is looked up in onResume2 before
 * onLoadFinished2 fills it. Leaving through the left button or the back key goes through
 * finishWithResult, which returns RESULT_OK.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

public class CrmProductSelectNoneActivity extends BaseActivity {

    private EditText contentEdit;
    private CrmOrderProduct orderProduct;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // This may be null when the caller sends no product; finishWithResult then creates a new
        // one.
        orderProduct =intent.getParcelableExtra("crmorderproduct_data");
        return super.parseIntentExtras(intent);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_select);
    }

    @Override
    protected void onLeftButtonClick() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the same exit as the left button, so leaving always returns the typed
        // text rather than cancelling.
        onLeftButtonClick();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_crm_product_select_none;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The edit field is looked up here and is read later in onLoadFinished2 and finishWithResult.
        contentEdit = (EditText) findViewById(R.id.et_report_content);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        showTipBanner();
        if(orderProduct!=null){
            if (orderProduct.desc!=null) {
                contentEdit.setText(orderProduct.desc);
            }
        }
    }

    /**
     * 提醒banner
     */
    protected void showTipBanner() {
        // The banner is inflated without a parent and placed by addViewOnFrame with null layout
        // params.
        View tip = LayoutInflater.from(this).inflate(R.layout.top_static_tip, null);
        TextView textView = (TextView) tip.findViewById(R.id.textViewHeadline);
        textView.setText(getString(R.string.crm_product_select_tips));
        addViewOnFrame(tip, (FrameLayout.LayoutParams) null);
    }

    private void finishWithResult(){
        Intent data=new Intent();
        // Surrounding whitespace is trimmed, and the result overwrites desc even when it is empty,
        // so clearing the field clears the product's description.
        String content=contentEdit.getText().toString().trim();
        if (orderProduct==null){
            orderProduct=new CrmOrderProduct();
        }
        orderProduct.desc=content;
        data.putExtra("extra_data",orderProduct);
        setResult(RESULT_OK,data);
        finish();

    }
}
