/*
 * Main product list on top of CrmProductBaseListActivity, with a back button on the left and an
 * add image and a manager text on the right. After each load both right items are hidden and then
 * shown again only as privileges allow, and an advert banner is attached to the list. The add
 * button opens the manager screen through CrmProductNavigator.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

public class CrmProductMainListActivity extends CrmProductBaseListActivity {


    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Right item 1 is hidden on every resume as well as after each load.
        titleBar.hideRightItem(1);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        refreshClassRefs();
        // Both right items are hidden first so that only the privilege checks below can bring them
        // back.
        titleBar.hideRightItem(1);
        titleBar.hideRightItem(0);
        this.checkAclAndUpdateView(PrivilegeType.PRVLG_MNG_CRM, titleBar);
        checkManagePermission();

        // The banner is added only once the list has its adapter.
        if (adapter != null) {
            AdvertBanner.showListAdvert(this, getListView(), adapter, "crmProduct");
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_product);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add, TextView.class, R.string.manager};
    }

    @Override
    protected void onAddClick() {
        CrmProductNavigator.openManager(this);
    }

    private void refreshClassRefs() {
    }

    // 检查管理权限
    private void checkManagePermission() {
        // Without a title bar there is nothing to show or hide.
        if (titleBar == null) {
            return;
        }

        // Users with CRM management privilege get item 0 at once, without a background task.
        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
            titleBar.showRightItem(0);
        } else {
            new BackgroundTask2<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    return fetchInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean b) {
                    onResult(b);
                }

                protected Boolean fetchInBackground(Object[] params) {
                    // Starts false, so an exception from the privilege checks hides item 0.
                    boolean result = false;
                    try {
                        // 是否拥有产品管理权限
                        boolean isProductManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_PRODUCT);
                        // 是否拥有CRM管理权限
                        boolean isCrmManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM);
                        // Either privilege is enough; e.g. product management alone gives true and
                        // shows item 0.
                        result = isProductManager || isCrmManager;
                    } catch (Exception e) {
                        AppLogger.error("exception", e);
                    }
                    return result;
                }

                protected void onResult(Boolean b) {
                    // The result is dropped if the activity finished or was destroyed while the
                    // check ran.
                    if (!isFinishing() && !isActivityDestroyed()) {
                        if (b) {
                            titleBar.showRightItem(0);
                        } else {
                            titleBar.hideRightItem(0);
                        }
                    }
                }
            }.execute();
        }
    }
}
