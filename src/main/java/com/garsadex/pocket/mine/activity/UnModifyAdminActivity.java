/*
 * Shows a message and a center title taken from the "msg_extra" and "title_extra" intent extras,
 * with a back button that closes the screen.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class UnModifyAdminActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView messageText;
    /**
     * Kept as a field so the center text can be set after the title bar is created.
     */
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_unmodify);
        initViews();
    }

    private void initViews() {

        // The title bar is created with unmodify_title_name, and its center text is then set from
        // title_extra.
        titleBar = TitleBar.create(this, this, this, this, R.string.unmodify_title_name, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        String msg = getIntent().getStringExtra("msg_extra");
        String titleCenter = getIntent().getStringExtra("title_extra");
        messageText = (TextView) findViewById(R.id.msg_txt);
        messageText.setText(msg);
        titleBar.setCenterTextValue(titleCenter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left marker button of the title bar is the only click handled, and it closes the
            // screen.
            case R.id.view_title_left:
                finish();
                break;
        }
    }
}
