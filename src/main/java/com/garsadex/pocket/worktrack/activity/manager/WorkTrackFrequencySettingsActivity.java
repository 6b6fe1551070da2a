/*
 * Frequency picker that returns the choice to its caller instead of saving it: a row click stores
 * the value, sets it as an OK result and closes the page. Back or the left button closes it with
 * no result.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class WorkTrackFrequencySettingsActivity extends WorkTrackFrequencyBaseActivity {

    @Override
    public Object[] getTitleArgs() {
        // Only a back button, since a row click already confirms the choice.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public void onItemClick(AdapterView adapter, View v, int position, long id) {
        // Position 0 is ignored and the others are shifted by one, so position 1 maps to data item
        // 0.
        if (position > 0) {
            // 先改变数据
            selectedFrequency = (Integer) getItem2(position - 1);
            // 再刷新界面
            this.adapter.notifyDataSetChanged();

            Intent data = new Intent();
            // Uses the same extra key that parseIntentExtras reads, so the caller can pass the
            // value straight back in.
            data.putExtra("action_wt_frequency", selectedFrequency);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
