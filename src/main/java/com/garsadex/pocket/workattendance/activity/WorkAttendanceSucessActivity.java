/*
 * Confirmation screen shown after attendance settings are saved. The "sign_mode" extra picks the
 * text: 0 means created, any other value means modified. The back key is ignored, so the button,
 * labelled back, is the only way to close it.
 */
package com.garsadex.pocket.workattendance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.procuratorate.R;

public class WorkAttendanceSucessActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView resultHint;
    private Button actionButton;
    private int signMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucess_action);
        resultHint = (TextView)findViewById(R.id.sucess_hint);
        actionButton = (Button)findViewById(R.id.sucess_btn);
        actionButton.setOnClickListener(this);
        // When the extra is missing, the default 0 shows the created message.
        signMode = getIntent().getIntExtra("sign_mode", 0);
        showResultText();
    }

    private void showResultText() {
        actionButton.setText(R.string.back);
        if (signMode == 0) {
            resultHint.setText(R.string.workattendance_create_sucess);
        } else {
            resultHint.setText(R.string.workattendance_modify_sucess);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        /** 屏蔽按键 */
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sucess_btn:
                // Finishing here is the only exit, because onBackPressed does nothing.
                finish();
                break;

            default:
                break;

        }

    }
}
