/*
 * Shows a fixed "person does not exist" notice under the visiting-card detail title, using one
 * centred TextView built in code instead of a layout resource.
 */
package com.garsadex.pocket.roster.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.procuratorate.R;

/**
 * 打开已不存在（已删除）的人员时显示的页面。
 */
public class DeletePersionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.visiting_card_detail);
        TextView text = new TextView(this);
        text.setText(R.string.persion_not_exist);
        text.setGravity(Gravity.CENTER);
        // The float overload of setTextSize takes scaled pixels (sp), so this is 16sp.
        text.setTextSize(16);
        setContentView(text);
    }
}
