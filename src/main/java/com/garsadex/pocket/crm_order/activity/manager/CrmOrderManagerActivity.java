/*
 * Hub for order management: four rows open the approval step, visible range, order info and
 * more-settings screens, and the title bar's left button closes this screen. Row clicks and title
 * bar clicks all arrive in onClick, which picks the target by view id and starts it with no result
 * expected.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class CrmOrderManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    public TextImageNormalForm approvalStepView;
    public TextImageNormalForm visibleRangeView;
    public TextImageNormalForm crmOrderInfoView;
    public TextImageNormalForm moreSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmorder_manager);
        initViews();
    }

    private void initViews() {
        // The activity is passed as the title bar's listeners, so the back button's click reaches
        // onClick with the id view_title_left.
        TitleBar.create(this, this, this, this, R.string.crm_order_manager_title, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        approvalStepView = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
        visibleRangeView = (TextImageNormalForm) findViewById(R.id.tfv_visible_range);
        crmOrderInfoView = (TextImageNormalForm) findViewById(R.id.tfv_crmorder_info);
        moreSettingView = (TextImageNormalForm) findViewById(R.id.tfv_more_setting);

        approvalStepView.setOnClickListener(this);
        visibleRangeView.setOnClickListener(this);
        crmOrderInfoView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for ids not handled, so those clicks start nothing.
        Intent intent = null;
        switch (v.getId()) {
        // 审批步骤设置
            case R.id.tfv_approval_step:
                intent = new Intent(this, CrmOrderApprovalStepActivity.class);
                break;
            // Back closes this screen and returns before any intent is started.
            case R.id.view_title_left: {
                finish();
                return;
            }
            // 可见范围
            case R.id.tfv_visible_range:
                intent = new Intent(this, CrmOrderRangeActivity.class);
                break;
            // 订单信息设置
            case R.id.tfv_crmorder_info:
                intent = new Intent(this, CrmOrderInfoSettingActivity.class);
                break;
            case R.id.tfv_more_setting:
                intent = new Intent(this, CrmOrderMoreSettingActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
