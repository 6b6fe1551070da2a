/*
 * Frequency picker that saves the choice to the server. A row click only moves the selection; the
 * finish button sends it with WorkTrackApi.setFrequency unless it equals the opening value.
 * Success closes the page, and an error shows a toast and keeps it open.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.procuratorate.R;

public class WorkTrackFrequencyManagerActivity extends WorkTrackFrequencyBaseActivity {

    @Override
    public Object[] getTitleArgs() {
        // Cancel on the left and finish on the right, which onRightButtonClick handles.
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish};
    }

    @Override
    public void onItemClick(AdapterView adapter, View v, int position, long id) {
        // Position 0 is ignored and the others are shifted by one, so position 1 selects data item
        // 0.
        if (position > 0) {
            selectedFrequency = (Integer) getItem2(position - 1);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRightButtonClick() {
        // An unchanged choice closes the page without a request.
        if (originalFrequency == selectedFrequency) finish();
        else {
            showProgressMessage(getString(R.string.commiting));
            WorkTrackApi.setFrequency(selectedFrequency, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is ignored if the page is already gone.
                            if (isActivityDestroyed() || isFinishing())
                                return;
                            onRefresh();
                            if (info.error) {
                                showCenterToast(getLocalizedString(info.errorCode));
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

}
