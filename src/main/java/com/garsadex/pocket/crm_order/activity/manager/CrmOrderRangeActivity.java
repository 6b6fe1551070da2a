/*
 * Reuses the permission record screen for order visibility by setting the order permission type
 * and the range title.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.procuratorate.R;

public class CrmOrderRangeActivity extends CrmPermissionRecordActivity {

    @Override
    protected void initViews() {
        super.initViews();
        // Set after super.initViews() so the base setup cannot overwrite it.
        permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER;
    }

    @Override
    protected void updateTitle() {
        super.updateTitle();
        // Set after the base title so it replaces it.
        this.titleBar.setCenterItemResource(R.string.crm_order_range);
    }

}
