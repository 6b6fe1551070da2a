/*
 * Menu screen for product management that opens one of four settings screens: product info,
 * visible range, units or categories. The activity itself is the click listener for its title bar
 * and for each of the four form rows. onClick picks the target screen from the view id, and the
 * back case finishes the screen.
 */
package com.garsadex.pocket.crm_product.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 产品的管理
 */
public class CrmProductManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Public fields, assigned once in initViews from the activity_crmproduct_manager layout.
     */
    public TextImageNormalForm visibleRangeForm;
    public TextImageNormalForm productInfoForm;
    public TextImageNormalForm productUnitForm;
    public TextImageNormalForm productCategoryForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmproduct_manager);
        initViews();

    }

    private void initViews() {
        // The activity is passed in as the title bar's listener; onClick handles view_title_left
        // by finishing.
        TitleBar.create(this, this, this, this, R.string.crm_product_manager_title, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        this.productInfoForm = (TextImageNormalForm) findViewById(R.id.tfv_product_info);
        this.visibleRangeForm = (TextImageNormalForm) findViewById(R.id.tfv_visible_range);
        this.productUnitForm = (TextImageNormalForm) findViewById(R.id.tfv_product_unit);
        this.productCategoryForm = (TextImageNormalForm) findViewById(R.id.tfv_product_category);

        this.productInfoForm.setOnClickListener(this);
        this.visibleRangeForm.setOnClickListener(this);
        this.productUnitForm.setOnClickListener(this);
        this.productCategoryForm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Stays null for any id not matched below, so a click on an unknown view starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            // Back closes the screen and returns before any intent check.
            case R.id.view_title_left:
                finish();
                return;
            case R.id.tfv_product_info:
                intent = new Intent(this, CrmProductInfoSettingActivity.class);
                break;
            case R.id.tfv_visible_range:
                intent = new Intent(this, CrmProductRangeActivity.class);
                break;
            case R.id.tfv_product_unit:
                intent = new Intent(this, CrmProductUnitSettingActivity.class);
                break;
            case R.id.tfv_product_category:
                intent = new Intent(this, CrmProductCategoryActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
