/*
 * Lists orders in view mode 1 with a title bar holding a back button and a "want more" text item
 * at index 0. Each resume hides that item, and each finished load first runs checkLookPermission,
 * which may show it again, then shows the list advert under the key "crmMyLookOrder". Tapping the
 * item opens the permission hint screen with its title, content and button texts.
 */
package com.garsadex.pocket.crm_order.activity;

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
 * 我可查看的订单: the orders of others the user may look at.
 */
public class CrmOrderMyLookListActivity extends CrmOrderBaseListActivity {

    /** While false, a permission index of 1 shows the want-more item. */
    protected boolean permissionChecked = false;

    @Override
    protected int getViewMode() {
        return 1;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Hidden on every resume; checkLookPermission shows it again for index 1.
        titleBar.hideRightItem(0);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Runs after every load, so the item can change state whenever the list reloads.
        checkLookPermission();
        AdvertBanner.showListAdvert(this, getListView(), adapter, "crmMyLookOrder");
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_order_list_mylook);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.want_more
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /** Opens the hint screen that offers to ask for a wider view (contact action 13, orders). */
    @Override
    protected void onRightButtonClick() {
        Intent i = new Intent(this, UnPermissionModifyHintActivity.class);
        i.putExtra("key_title", getString(R.string.want_more));
        i.putExtra("key_content", getString(R.string.cur_look));
        i.putExtra("key_btn", getString(R.string.apply_look_more));
        i.putExtra("contact_action", 13);
        startActivity(i);
    }

    /** CRM managers skip the check; others see want-more only with a limited (index 1) view. */
    public void checkLookPermission() {
        // Managers return here without touching the item, so it stays hidden as onResume2 left it.
        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
            return;
        }
        requestAclCheck(new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                // On an error the item keeps whatever state it had; only the error code is logged.
                if (callbackInfo.error) {
                    Log.e(BaseListLNFilterBarActivity.TAG, "callback error:" + callbackInfo.errorCode);
                    return;
                }
                CustomerService.ContactEntry entry = (CustomerService.ContactEntry) callbackInfo.data;
                if (entry != null && entry.index == 1) {
                    if (!permissionChecked) {
                        titleBar.showRightItem(0);
                    }
                } else {
                    // A null entry or any index other than 1 hides the item.
                    titleBar.hideRightItem(0);
                }
            }
        });
    }
}
