/*
 * Screen that shows the current user's job number and links to the bound-cellphone and
 * change-password screens. The same container view is the clickable row and the form that shows
 * the job number. The value is filled in onCreate and again in onStart, so it is current whenever
 * the screen becomes visible. All clicks, including the title bar back button, go through one
 * onClick switch on view id.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class AccountSettingActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Same view as rl_cellphone_container, cast to the form type so its value can be set.
     */
    private TextImageNormalForm jobNumberForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        // The title bar gets this activity as its listener, so its left back button arrives in
        // onClick as view_title_left.
        TitleBar.create(this, this, this, this, R.string.setting_manage_account, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        findViewById(R.id.rl_cellphone_container).setOnClickListener(this);
        findViewById(R.id.rl_modify_pwd_container).setOnClickListener(this);
        jobNumberForm = (TextImageNormalForm) findViewById(R.id.rl_cellphone_container);
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // With no current contact, the form keeps whatever the layout gave it.
        if (contact != null) {
            String jobNumber = contact.getJobNumber();
            this.jobNumberForm.setValue(jobNumber);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again each time the screen returns, so a job number changed on another screen shows
        // up without recreating the activity.
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {
            String jobNumber = contact.getJobNumber();
            this.jobNumberForm.setValue(jobNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            // The row that shows the job number opens the bound-cellphone screen.
            case R.id.rl_cellphone_container:
                Intent intent = new Intent(this, ShowBindedCellphoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_modify_pwd_container:
                Intent changePwdIntent = new Intent(this, PwdChangeActivity.class);
                startActivity(changePwdIntent);
                break;
            default:
                break;
        }
    }
}
