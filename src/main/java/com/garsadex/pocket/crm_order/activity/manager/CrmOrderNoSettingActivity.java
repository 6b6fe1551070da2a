/*
 * Lets the user choose how order numbers are made: 0 for automatic, 1 for manual input. The
 * current choice arrives in the "extra_crm_order_no_type" extra and is marked with a check icon.
 * Tapping either row returns the choice under the same key with RESULT_OK and closes; back closes
 * with no result set here.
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

public class CrmOrderNoSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected TextImageNormalForm autoView;
    protected TextImageNormalForm inputView;

    private int noType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmorder_no_setting);
        TitleBar.create(this, this, this, this, R.string.crm_order_no_setting, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        // Falls back to 0, which is automatic, when the caller passes no extra.
        noType = getIntent().getIntExtra("extra_crm_order_no_type", 0);
        autoView = (TextImageNormalForm) findViewById(R.id.tfv_auto);
        inputView = (TextImageNormalForm) findViewById(R.id.tfv_input);
        autoView.setOnClickListener(this);
        inputView.setOnClickListener(this);

        // Exactly one row shows the check, and passing 0 to setExtraIcon clears the other; any
        // value other than 0 marks the input row.
        if (noType == 0) {
            autoView.setExtraIcon(R.drawable.list_item_check);
            inputView.setExtraIcon(0);
        } else {
            inputView.setExtraIcon(R.drawable.list_item_check);
            autoView.setExtraIcon(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                return;
            }
            // 自动
            case R.id.tfv_auto:
                noType = 0;
                break;
            case R.id.tfv_input:
                noType = 1;
                break;
        }
        // Every click except back reaches this point; an id that no case matches returns the
        // incoming value unchanged.
        Intent intent = new Intent();
        intent.putExtra("extra_crm_order_no_type", noType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
