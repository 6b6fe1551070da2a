/*
 * Contract management screen with a back-button title bar and one form row that opens the contract
 * information settings screen; both clicks go through the single onClick handler.
 */
package com.garsadex.pocket.crm_contract.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 合同管理
 */
public class CrmContractManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextImageNormalForm contractInfoForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmcontract_manager);
        setupViews();
    }

    private void setupViews() {
        TitleBar.create(this, this, this,
                this, R.string.crm_contract_manager_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        contractInfoForm = (TextImageNormalForm) findViewById(R.id.tfv_contract_info);
        // The activity itself handles this click, dispatched by view id in onClick.
        contractInfoForm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        // Only the title's left view and the contract info row are handled; any other id leaves
        // intent null, so nothing starts.
        switch (id) {
            case R.id.view_title_left: {
                finish();
                break;
            }
            case R.id.tfv_contract_info: { //合同信息
                intent = new Intent(this, CrmContractInfoSettingActivity.class);
                break;
            }
        }
        // Back only finishes; a new screen starts only when a case has set the intent.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
