/*
 * Lists the contracts the signed-in user may look at, with a "want more" title item that opens a
 * screen for asking for wider access. The item is hidden on every resume. Once loading ends,
 * checkLookPermission shows it again only for users without PRVLG_MNG_CRM whose permission entry
 * has index 1, and only while permissionChecked is false.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.procuratorate.R;

/**
 * 只是用于登陆用户查看权限
 */
public class CrmContractMyLookListActivity extends CrmContractBaseListActivity {

    protected boolean permissionChecked = false;

    /**
     * This replaces the base list mode with mode 1 for this screen.
     */
    @Override
    protected int getListMode() {
        return 1;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Right item 0 is the "want more" text, the only right item in getTitleArgs.
        // checkLookPermission is the only place in this screen that can show it again.
        titleBar.hideRightItem(0);
    }

    /**
     * The body is empty and has no super call, so the base class's pre-load step is skipped here.
     */
    @Override
    protected void onBeforeLoad() {
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        checkLookPermission();
        AdvertBanner.showListAdvert(this, getListView(), adapter, "crmMyLookContract");
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_contract_list_mylook);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.want_more
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * The hint screen gets its title, body and button text through extras, plus a contact_action
     * code of 15.
     */
    @Override
    protected void onRightButtonClick() {
        Intent i = new Intent(this, UnPermissionModifyHintActivity.class);
        i.putExtra("key_title", getString(R.string.want_more));
        i.putExtra("key_content", getString(R.string.cur_look));
        i.putExtra("key_btn", getString(R.string.apply_look_more));
        i.putExtra("contact_action", 15);
        startActivity(i);
    }

    public void checkLookPermission() {
        // Users who hold PRVLG_MNG_CRM skip the check entirely, so the item keeps the hidden state
        // set in onResume2.
        if (!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
            loadPermissionToEnter(new Callback() {
                @Override
                public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                    if (callbackInfo.error) {
                        Log.e(BaseListLNFilterBarActivity.TAG, "callback error:" + callbackInfo.error);
                    } else {
                        CustomerService.ContactEntry entry = (CustomerService.ContactEntry) callbackInfo.data;
                        // A null entry, or any index other than 1, hides the item.
                        if (entry != null && entry.index == 1) {
                            if (!permissionChecked) titleBar.showRightItem(0);
                        } else {

                            titleBar.hideRightItem(0);
                        }
                    }
                }
            });

        }

    }

}
