/*
 * Shows a success message that includes the "name" intent extra. Both its OK button and the back
 * key log the user out offline and then redirect to the login screen in a new task.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.procuratorate.R;

public class SucessAction extends Activity implements View.OnClickListener {

    private TextView hintText;
    private Button okButton;
    /**
     * Guards the logout, so repeated taps or back presses run it only once.
     */
    private boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
        }
        setContentView(R.layout.activity_sucess_action);

        hintText = (TextView) findViewById(R.id.sucess_hint);
        okButton = (Button) findViewById(R.id.sucess_btn);

        String name = getIntent().getStringExtra("name");
        // The name extra is formatted into the sucess_move_right string.
        hintText.setText(getString(R.string.sucess_move_right, name));
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(this);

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
        if (!clicked) {
            clicked = true;
            LoginUtils loginUtils = new LoginUtils();
            loginUtils.logoutOffline();
            loginUtils.redirectToLoginNewTask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sucess_btn:
                if (!clicked) {
                    clicked = true;
                    LoginUtils loginUtils = new LoginUtils();
                    loginUtils.logoutOffline();
                    loginUtils.redirectToLoginNewTask();
                }
                break;
        }
    }


}
