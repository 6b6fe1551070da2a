/*
 * Base list screen for one staff member's plan-work records, enabled for both local and network
 * loading and fetched from the network page by page. The server id comes from the launching intent
 * and the record type from the subclass's getPeriodType. Both are passed to the page query, and
 * the type is also passed to the detail screen. Records are keyed by id, and tapping a row opens
 * its detail through PwNavigator.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

public abstract class PwStaffMyBaseListActivity extends BaseListTemplateNetActivity {

    private long serverId;

    @Override
    protected Object getItemKey(@NonNull Object o) {
        PwRecordVo realItem = (PwRecordVo) o;
        // Casts to PwRecordVo and calls the typed overload, so subclasses can change the key by
        // overriding that overload alone.
        return getItemKey(realItem);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Without the extra, serverId is -1, and that value goes into every page query.
        serverId = intent.getLongExtra("extra_server_id", -1l);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object getItemKey(@NonNull PwRecordVo item) {
        return item.id;
    }

    @Override
    protected TaskResult newPageResult(Object lastObject) {
        // When lastObject is null the query starts from key 0. Otherwise lastObject is cast to
        // Long and passed as the key to continue from, and each page asks for up to 20 records.
        long maxKey = 0l;
        if (lastObject != null) {
            maxKey = (Long) lastObject;
        }

        Callback.CallbackInfo pageResult = PlanWorkAutoSwitch.getStaffRecords(serverId, maxKey, 20, getPeriodType());
        return new TaskResult(pageResult.error, pageResult.errorCode, pageResult.dataList);
    }

    // 列表类型，用于查询记录和打开详情
    protected abstract int getPeriodType();

    @Override
    protected String getEmptyListText() {
        return getString(R.string.planwork_staff_use_no_data);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list header count is subtracted from the adapter position to get a data index. Clicks that
        // map outside the data list are ignored.
        position -= getListHeaderCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }
        PwRecordVo item = (PwRecordVo) getItem2(position);
        PwNavigator.openRecordDetail(this, item, getPeriodType());
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }
}
