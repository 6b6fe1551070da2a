/*
 * Shows a fullscreen success screen after the startup screen is set, with a back view that closes
 * it. adjustLayout sizes the success icon and places the back view from the display height, and it
 * must run after initViews because it reads both views' layout params.
 */
package com.garsadex.pocket.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.utils.DpUtils;
import com.garsadex.procuratorate.R;

public class SetStartUpResultActivity extends BaseFragmentActivity {

    private View backView;

    private LinearLayout successIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be turned off before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_startup_result_layout);

        initViews();
        adjustLayout();
    }

    private void initViews() {
        backView = findViewById(R.id.back_view);
        successIcon = (LinearLayout) findViewById(R.id.success_icon);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 调整界面的高度，top部分占整个屏幕高度的2/3
     */
    private void adjustLayout() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // For a 1920 px display the icon gets (int) (1920 * 0.66) = 1267 px, because 1267.2 is
        // truncated.
        int topHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.66);

        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) successIcon.getLayoutParams();
        topLayoutParams.height = topHeight;

        LinearLayout.LayoutParams backLayoutParams = (LinearLayout.LayoutParams) backView.getLayoutParams();
        // The back view's top margin is half of what remains after the icon and 49 dp. On that
        // 1920 px display at 3 px per dp, 49 dp is 147 px and the margin is (1920 - 1267 - 147) /
        // 2 = 253 px.
        int bottomMargin = (wm.getDefaultDisplay().getHeight() - topHeight - (int) DpUtils.dpToPx(getResources(), 49)) / 2;
        backLayoutParams.topMargin = bottomMargin;
    }
}
