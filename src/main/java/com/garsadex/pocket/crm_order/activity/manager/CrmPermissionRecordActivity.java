/*
 * Shows the field-work permission record screen with CRM permissions instead, one record per
 * person. initPermissionType takes the permission type from the intent's "data" extra and falls
 * back to the CRM order type. loadPermissions fetches the CRM permissions, folds each person's
 * module entries into one record, and hands the list to showPermissions on the UI thread. Tapping
 * a record opens SelectCrmPermissionActivity with that record's modules ticked, unless the screen
 * is in delete-member mode. A RESULT_OK answer from that screen reloads the whole list from the
 * server.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.acl.activity.LegWrkPermissionRecordActivity;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission record screen of the CRM (who may see whose customers, opportunities, orders,
 * contracts and payments): the field-work permission record screen with the CRM permissions, one
 * record per person, whose modules open in SelectCrmPermissionActivity.
 */
public class CrmPermissionRecordActivity extends LegWrkPermissionRecordActivity {

    /**
     * Request code of SelectCrmPermissionActivity; onActivityResult matches on it so only that
     * screen's answer causes a reload.
     */
    private static final int REQUEST_SELECT_PERMISSION = 1;

    @Override
    protected void initPermissionType() {
        Serializable type = getIntent().getSerializableExtra("data");
        // A missing or null extra gives the CRM order type; a non-null extra is cast to
        // PermissionType as it is.
        permissionType = type == null ? LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER
                : (LegWorkPermission.PermissionType) type;
    }

    @Override
    protected void updateTitleText() {
        super.updateTitleText();
        // Called after super so the CRM title replaces the title the parent screen set.
        updateTitle();
    }

    /** Shows the CRM title; subclasses put their own title after calling this. */
    protected void updateTitle() {
        this.titleBar.setCenterItemResource(R.string.crm_permission_record);
    }

    @Override
    protected void loadPermissions() {
        showError("");
        LegWorkPermissionService.getCrmPermission(new SendingListener() {

            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                // The answer may arrive after the screen has closed; returning here keeps the
                // callback away from views that are gone.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // the service gives one permission per module: a person's modules join in one record
                Map<Long, LegWorkPermissionVo> byPerson = new LinkedHashMap<Long, LegWorkPermissionVo>();
                if (!info.error) {
                    for (LegWorkPermissionVo vo : LegWorkPermissionVo.fromPermissions((List<LegWorkPermission>) info.dataList)) {
                        // The LinkedHashMap keeps people in first-seen order. Example: (p1,
                        // ORDER), (p2, CONTRACT), (p1, PAYMENT) gives p1 [ORDER, PAYMENT] then p2
                        // [CONTRACT].
                        LegWorkPermissionVo kept = byPerson.get(vo.personId);
                        if (kept == null) {
                            // The first entry for a person gets its types copied into a new
                            // ArrayList, so later modules are added to a list this record owns.
                            vo.permissionTypes = new ArrayList<LegWorkPermission.PermissionType>(vo.permissionTypes);
                            byPerson.put(vo.personId, vo);
                        } else {
                            for (LegWorkPermission.PermissionType t : vo.permissionTypes) {
                                // A module already on the record is skipped, so a repeated entry
                                // does not show twice.
                                if (!kept.permissionTypes.contains(t)) {
                                    kept.permissionTypes.add(t);
                                }
                            }
                        }
                    }
                }
                // The merged records are copied into a final list so the UI-thread Runnable can
                // use them.
                final List<LegWorkPermissionVo> result = new ArrayList<LegWorkPermissionVo>(byPerson.values());
                ActivityUtils.runOnUiThread(CrmPermissionRecordActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        showPermissions(!info.error, info.error ? null : result);
                        onRefresh();
                    }
                });
            }
        }, permissionType, true);
    }

    /** A record opens its modules, ticked as kept. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check ignores positions past the loaded items. In delete-member mode a tap does
        // not open the module screen.
        if ((adapter.getItems().size() > position) && (this.memberAction != MemberAction.DeleteMember)) {
            this.selectedPosition = position;
            LegWorkPermissionVo vo = adapter.getItems().get(position);
            List<String> keys = new ArrayList<String>();
            for (LegWorkPermission.PermissionType t : vo.permissionTypes) {
                keys.add(SelectCrmPermissionActivity.toKey(t));
            }
            Intent intent = new Intent(this, SelectCrmPermissionActivity.class);
            intent.putExtra("extra_permission_vo", vo);
            intent.putParcelableArrayListExtra("extra_permission_list", SelectCrmPermissionActivity.buildCellEntities(keys));
            startActivityForResult(intent, REQUEST_SELECT_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PERMISSION && resultCode == RESULT_OK) {
            // The list is fetched again from the server rather than the tapped row being patched
            // in place.
            loadPermissions();
        }
    }
}
