/*
 * Base list page for picking a location frequency. It reads the current value from the intent
 * (default 5) and keeps a copy in originalFrequency. It fetches the frequency list with
 * WorkTrackApi.getFrequencyInfo as a page result and draws each row through a shared controller
 * that marks selectedFrequency. Subclasses decide what a row click does; back and the left button
 * just finish.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.procuratorate.R;

public class WorkTrackFrequencyBaseActivity extends BaseListTemplateNetActivity {
    /**
     * The row drawn as selected; subclasses change it on click and then redraw the list.
     */
    protected int selectedFrequency;

    /**
     * Kept so a subclass can skip saving when the choice did not change.
     */
    protected int originalFrequency;

    /*************** lifecycle ***************/
    @Override
    protected Object getItemKey(@NonNull Object a) {
        // Items must be Integers. Keys come from createItemData, which returns null unless a
        // subclass overrides it.
        Integer frequency = (Integer) a;
        return createItemData(frequency);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_select_frequency);
    }

    @Override
    public Object[] getTitleArgs() {
        return super.getTitleArgs();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // 定位频率
        selectedFrequency = intent.getIntExtra("action_wt_frequency", 5);
        // Copy taken before any click so later selections can be compared with the opening value.
        originalFrequency = selectedFrequency;
        return super.parseIntentExtras(intent);
    }

    /******** data ********/
    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    protected Object createItemData(@NonNull Integer frequency) {
        return null;
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object params) {
        // The call returns its result directly, and its error flag, error code and data list
        // become the page result.
        CallbackInfo<Integer> info = WorkTrackApi.getFrequencyInfo();
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return null;
    }

    @Override
    protected void onLeftButtonClick() {
        // Finishes without setting a result.
        closePage();
    }

    /*************** callback ***************/
    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onItemClick(AdapterView adapter, View v, int position, long id) {
        super.onItemClick(adapter, v, position, id);
        // 子类实现
    }

    /*************** interface ***************/
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // The current selection is passed so the controller can mark the matching row.
        return WorkTrackViewUtils.WorkTrackFrequencyListController.getView(this, getDataList(), position,
                convertView, parent, inflater, selectedFrequency);
    }

    /*************** private ***************/
    private void closePage() {
        finish();
    }
}
