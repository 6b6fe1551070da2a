/*
 * Shows a fixed result screen after a contract request. The layout is built in code by
 * PaymentResultLayout. initViews then finds its parts by id, makes the back button close the
 * screen, and fills the state and info texts with messages saying the request succeeded and the
 * contract will be mailed.
 */
package com.garsadex.pocket.store.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.store.widget.PaymentResultLayout;
import com.garsadex.procuratorate.R;

public class GetContractSuccessActivity extends BaseImageCacheActivity {
    protected LinearLayout topLayout;
    protected LinearLayout bottomLayout;
    protected ImageView successLogo;
    protected TextView startupHintText;
    protected TextView payStateText;
    protected TextView payInfoText;
    protected Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PaymentResultLayout(this));
        // Must run after setContentView, because findViewById only finds views inside the content
        // that is already set; subclasses may override it.
        initViews();
    }

    protected void initViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        successLogo = (ImageView) findViewById(R.id.iv_success_logo);
        startupHintText = (TextView) findViewById(R.id.tv_startup_hint);
        payStateText = (TextView) findViewById(R.id.tv_pay_state);
        payInfoText = (TextView) findViewById(R.id.tv_pay_info);
        backButton = (Button) findViewById(R.id.btn_back);
        // The back button only finishes this activity; it returns no result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payStateText.setText("索取成功");
        payInfoText.setText("索取合同成功，稍后客服会电话联系您，并将购买合同邮寄给您");
    }
}
