/*
 * Shows a list of attendance-location times with a create header row, leaving the data source,
 * item keys and click handling to subclasses. Network and local loading are switched off, and each
 * page result comes from createDefaultListConfig. Row clicks arrive through the list controller's
 * OnLocationTimeClick and are passed on as WtLocationTime objects to onTimeClick. replaceTime,
 * removeTime and addTimeToTop change the in-memory list, matching entries by id where they need a
 * match. Callers then notify the adapter and call refreshEmptyHint.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.procuratorate.R;

/**
 * 【考勤地址】列表基类
 */

public class WorkTrackTimeListBaseActivity extends BaseListTemplateNetActivity implements WorkTrackViewUtils.WorkTrackLocationTimeListController.OnLocationTimeClick {

    /**
     * The base returns null; subclasses supply the result that newPageResult hands to the list.
     */
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult createDefaultListConfig() {
        return null;
    };

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
        };
    }

    @Override
    protected Object getItemKey(@NonNull Object item) {
        // Keys come from createItemKey, whose base version returns null, so subclasses decide how
        // rows are identified.
        return createItemKey((WtLocationTime) item);
    }

    /**
     * Supplies the empty-list hint text.
     */
    @Override
    protected String getEmptyListText() {
        return getString(R.string.work_track_no_location_time);
    }

    @Override
    protected View createItemView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return WorkTrackViewUtils.WorkTrackLocationTimeListController.getView(this, getDataList(), index, convertView, parent, inflater, this);
    }

    protected Object createItemKey(@NonNull WtLocationTime time) {
        //子类实现
        return null;
    }

    @Override
    public void onLocationTimeClick(int index) {
        // A null item from getItem2 is ignored, so no click is passed on.
        WtLocationTime t1 = (WtLocationTime) getItem2(index);
        if (t1 != null) {
            onTimeClick(t1);
        }
    }

    protected void onTimeClick(WtLocationTime timeLine) {
        //子类实现
    }

    @Override
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult newPageResult(@Nullable Object oData) {
        return createDefaultListConfig();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The create header is inflated and added each time a load finishes.
        addCreateHeader();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_location_time_title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_header_new_create_button:
                onCreateClick();
                break;
            default:
                break;
        }
    }

    protected void onCreateClick() {
        //子类实现
    }

    @Override
    protected void onLeftButtonClick() {
        onBackClick();
    }

    protected void onBackClick() {
        //子类实现
    }

    private void addCreateHeader() {
        // The header is inflated against the header view without being attached, then added
        // through addHeaderView; its button reports back to onClick by its id.
        View header = LayoutInflater.from(this).inflate(R.layout.header_new_create_button, getHeaderView(), false);
        LeftFreeTextImageNormalForm btn = (LeftFreeTextImageNormalForm) header.findViewById(R.id.btn_header_new_create_button);
        btn.setName(getString(R.string.work_track_new_create_time_title));
        btn.setOnClickListener(this);
        addHeaderView(header);
    }

    protected boolean replaceTime(WtLocationTime wtt) {
        // Replaces the first entry with the same id in place, keeping its position. It returns
        // false for null input, an empty list or no match.
        boolean isReplaced = false;

        if (wtt == null) {
            return isReplaced;
        }

        if (CollectionUtils.isNotEmpty(getDataList())) {
            for (int i = 0; i < getDataList().size(); i++) {
                WtLocationTime time = (WtLocationTime) getDataList().get(i);
                if (time != null && wtt.id == time.id) {
                    getDataList().set(i, wtt);
                    isReplaced = true;
                    break;
                }
            }
        }
        return isReplaced;
    }

    protected boolean removeTime(WtLocationTime wtt) {
        boolean isRemoved = false;

        if (wtt == null) {
            return isRemoved;
        }

        if (CollectionUtils.isNotEmpty(getDataList())) {
            // Only the first entry with a matching id is removed, and null entries are skipped.
            // The loop breaks right after the removal, so it never keeps iterating over the
            // changed list.
            for (Object item : getDataList()) {
                WtLocationTime time = (WtLocationTime) item;
                if (time == null) {
                    continue;
                }

                if (wtt.id == time.id) {
                    isRemoved = getDataList().remove(time);
                    break;
                }
            }
        }
        return isRemoved;
    }

    protected void addTimeToTop(WtLocationTime wtt) {
        // New entries go to position 0, and null is ignored.
        if (wtt != null) {
            getDataList().add(0, wtt);
        }
    }

    /**
     * 根据列表是否为空刷新没有班次的提示
     */
    protected void refreshEmptyHint() {
        // postLoadingState gets true when the list is empty and false otherwise. It runs on the UI
        // thread, so callers on any thread can use this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isNotEmpty(getDataList())) {
                    postLoadingState(false);
                } else {
                    postLoadingState(true);
                }
            }
        });
    }
}
