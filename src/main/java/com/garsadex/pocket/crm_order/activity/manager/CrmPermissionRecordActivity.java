package com.garsadex.pocket.crm_order.activity.manager;

import com.garsadex.pocket.acl.activity.LegWrkPermissionRecordActivity;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.procuratorate.R;

/**
 * Permission record screen of the CRM (who may see whose orders): the field-work permission
 * record screen with the order permission type and a CRM title.
 */
public class CrmPermissionRecordActivity extends LegWrkPermissionRecordActivity {

    @Override
    protected void getItems() {
        super.getItems();
        if (permissionType == null) {
            permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER;
        }
    }

    @Override
    protected void updateTitleText() {
        super.updateTitleText();
        updateTitle();
    }

    /** Shows the CRM title; subclasses put their own title after calling this. */
    protected void updateTitle() {
        this.titleBar.setCenterItemResource(R.string.crm_permission_record);
    }
}
