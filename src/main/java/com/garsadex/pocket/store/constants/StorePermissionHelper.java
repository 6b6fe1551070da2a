/*
 * Gates store actions on the profession module, the store-management privilege and the user's
 * admin role. checkPermission runs cb at once when the profession module is off. When the module
 * is on, cb runs only for a user who holds PRVLG_MNG_STORE or whose current contact is an ADMIN,
 * and anyone else sees a no-permission dialog instead.
 */
package com.garsadex.pocket.store.constants;

import android.app.Activity;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.procuratorate.R;

public class StorePermissionHelper {

    public static final Long defaultId = 1L;

    /**
     * 检测企业版
     */
    public static boolean isProfessionEnabled() {
        return StoreService3.isModuleEnabled(ConfigureModule.DC_PROFESSION);
    }

    /**
     * 是否有商店权限
     */
    public static boolean hasStorePermission() {
        return PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_STORE);
    }

    public static void checkPermission(final Activity activity, Callback cb) {
        if (StorePermissionHelper.isProfessionEnabled()) {
            // Parsed as privilege || (contact != null && pidType == ADMIN), so the null check
            // guards only the pidType read.
            if (StorePermissionHelper.hasStorePermission()
                    || MoaApplication.getInstance2().getCurrentContact() != null
                    && MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN) {
                cb.deliver(null);
            } else {
                // The dialog's button listener is empty, and cb is not delivered on this path.
                ConfirmDialog.show(activity, activity.getString(R.string.common_no_permission), activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else {
            cb.deliver(null);
        }


    }

}
