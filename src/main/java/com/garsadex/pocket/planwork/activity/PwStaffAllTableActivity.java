/*
 * Shows a remotely loaded table for one record passed in the intent as a PwRecordVo, together with
 * an entity type that becomes the table type. The range getters return the record's linkId and id,
 * and shift links, review, contacts and times are all switched off. After loading, the title bar
 * shows the record's times formatted for that entity type when the result is not empty.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 显示员工所有表单
 */
public class PwStaffAllTableActivity extends PwBaseTableActivity {

    // parse data
    private PwRecordVo recordVo;
    /**
     * -1 when the intent has no "extra_entity_type".
     */
    private int entityType;

    @Override
    protected String getLoggingTag() {
        return "PwStaffAllTableActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_staff_use_all_table);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        recordVo = (PwRecordVo) intent.getParcelableExtra("extra_entity");
        entityType = intent.getIntExtra("extra_entity_type", -1);
        // The fields are read before the base parser runs, so they are set by the time the base
        // class uses the getters.
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // Without a record or its times the default title from getTitleText stays.
        if (recordVo != null && recordVo.times != null) {
            String title = PwPlanUtils.formatTime(this, recordVo.times, entityType);
            if (!TextUtils.isEmpty(title)) {
                titleBar.setCenterText(title);
            }
        }
    }

    @Override
    public long getRangeStart() {
        // The table is asked for by its plan and record (fetchPlanData); recordVo must be present.
        return recordVo.linkId;
    }

    @Override
    public long getRangeEnd() {
        // The range end is the record's own id, paired with its linkId as the start.
        return recordVo.id;
    }

    @Override
    public int getTableType() {
        return entityType;
    }

    @Override
    protected boolean shouldLoadShiftLinks() {
        return false;
    }

    @Override
    protected boolean isRemoteLoad() {
        return true;
    }

    @Override
    protected boolean isReviewEnabled() {
        return false;
    }

    @Override
    protected void onViewsReady() {
    }

    @Override
    public List<Contact> getContacts() {
        // No contact list is given to the base table.
        return null;
    }

    @Override
    public PwTimesVo getTimes() {
        // No times object is given to the base table; the record's times are used only for the
        // title.
        return null;
    }
}
