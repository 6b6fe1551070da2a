/*
 * Product list in mode 1 with a back button on the left and a want-more text on the right. After
 * each load, users without CRM management privilege trigger a permission task for the CRM contract
 * permission, and its answer shows or hides right item 0. Tapping that item opens a hint screen
 * offering to apply for wider viewing, and the left button finishes.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.procuratorate.R;

public class CrmProductMyLookListActivity extends CrmProductBaseListActivity {

    /**
     * When true, right item 0 stays hidden even if the permission entry allows it.
     */
    protected boolean lookRestricted = false;

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        refreshClassRefs();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_contract_list_mylook);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, TextView.class, R.string.want_more};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        // The hint screen takes its title, content and button text as extras, plus contact_action
        // 13.
        Intent intent = new Intent(this, UnPermissionModifyHintActivity.class);
        intent.putExtra("key_title", getString(R.string.want_more));
        intent.putExtra("key_content", getString(R.string.cur_look));
        intent.putExtra("key_btn", getString(R.string.apply_look_more));
        intent.putExtra("contact_action", 13);
        startActivity(intent);
    }

    @Override
    protected void onBeforeLoad() {

    }

    public void refreshClassRefs() {
        // CRM managers skip the task, and the right item is not touched here for them.
        if (!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
            CustomerService.startPermissionTask(new RequestSingleCallbackImpl() {
                @Override
                public void onResult(CallbackInfo<?> result) {
                    // An error result is only logged and leaves the right item unchanged.
                    if (result.error) {
                        Log.e(BaseListLNFilterBarActivity.TAG, "callback error:" + result.error);
                    } else {
                        CustomerService.ContactEntry e = (CustomerService.ContactEntry) result.data;
                        // Only an entry with index 1 shows the item, and only when lookRestricted
                        // is false; a null entry or any other index hides it.
                        if (e != null && e.index == 1) {
                            if (!lookRestricted) {
                                titleBar.showRightItem(0);
                            }
                        } else {
                            titleBar.hideRightItem(0);
                        }
                    }
                }
            }, LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT);
        }
    }
}
