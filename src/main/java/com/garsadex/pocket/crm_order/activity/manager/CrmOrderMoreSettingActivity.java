/*
 * Lists extended order settings: one row opens contract information settings and another opens
 * payment types. The title bar's back button closes the screen. The rows and the back button share
 * onClick, which routes by view id and starts the chosen screen.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmBackpayTypeListActivity;
import com.garsadex.pocket.crm_contract.activity.manager.CrmContractInfoSettingActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * Description: 销售订单扩展设置activity
 */
public class CrmOrderMoreSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    public TextImageNormalForm paymentView;
    // 销售合同信息
    public TextImageNormalForm contractView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmorder_more_setting);
        // The activity is passed as the title bar's listeners, so back clicks arrive in onClick as
        // view_title_left.
        TitleBar.create(this, this, this, this, R.string.crm_order_more_setting, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        contractView = (TextImageNormalForm) findViewById(R.id.tfv_contract);
        paymentView = (TextImageNormalForm) findViewById(R.id.tfv_payment);
        // 控件事件
        contractView.setOnClickListener(this);
        paymentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other id, so such clicks start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                return;
            }
            // 销售合同
            case R.id.tfv_contract: {
                intent = new Intent(this, CrmContractInfoSettingActivity.class);
                break;
            }
            // 付款
            case R.id.tfv_payment:
                intent = new Intent(this, CrmBackpayTypeListActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}
