/*
 * Shows a hint page whose title, image, hint text and button text come from intent extras, and
 * whose button sends the user to a store product detail or a recommended-service list before
 * closing. parseIntentExtras fills the fields first. onResume2 then looks up the permission view,
 * and onLoadFinished2 applies the extras to it, so onLoadFinished2 depends on onResume2 having
 * run. When the profession check is enabled, a user without store permission who is not an admin
 * contact gets a no-permission dialog and stays on the page.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class StoreHintActivity extends BaseScrollActivity {


    private String title;
    private int imageResId;
    private String hint;
    private String buttonHint;
    private String productId;
    private String productType;
    /**
     * Chooses the button's target: false opens the detail for productType and productId, true
     * opens the recommended-service list with productId as its only entry.
     */
    private boolean typeToList = false;
    private Class returnClass;
    /**
     * Falls back to -1000 when the extra is absent, and is only used for the recommended-service
     * route.
     */
    private short productTag;
    private PublicUnModifyPermissionView permissionView;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        title = intent.getStringExtra("extra_title");
        // A missing title becomes an empty string, so getTitleText never returns null.
        if (title == null) {
            title = "";
        }
        // An absent extra falls back to the default drawable; an explicit 0 skips setting any
        // image in onLoadFinished2.
        imageResId = intent.getIntExtra("extra_img", R.drawable.tip_smiler);
        hint = intent.getStringExtra("extra_hint");
        buttonHint = intent.getStringExtra("extra_btn_hint");
        typeToList = intent.getBooleanExtra("extra_type_to_list", false);
        productId = intent.getStringExtra("extra_product_id");
        productTag = intent.getShortExtra("extra_product_tag", (short) -1000);
        productType = intent.getStringExtra("extra_product_type");
        // This value is read from the activity's own intent rather than the parameter, and is only
        // passed on to the detail screen.
        returnClass = (Class) getIntent().getSerializableExtra("extra_product_retrun_class");
        return intent;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_hint;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        setAllBackgroundColor(-1);
        permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        if (imageResId != 0) {
            permissionView.setImageResource(imageResId);
        }
        // An empty or missing hint or button text leaves the view's existing text in place.
        if (!TextUtils.isEmpty(hint)) {
            permissionView.setHintText(hint);
        }
        if (!TextUtils.isEmpty(buttonHint)) {
            permissionView.setButtonText(buttonHint);
        }
        permissionView.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StorePermissionHelper.isProfessionEnabled()) {
                    // Access is granted by store permission or by the current contact being an
                    // admin; a null current contact counts as not admin.
                    if (!StorePermissionHelper.hasStorePermission() && !(MoaApplication.getInstance2().getCurrentContact() != null && MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN)) {
                        // The dialog's confirm listener is empty, so dismissing it leaves the user
                        // on this hint page.
                        ConfirmDialog.show(StoreHintActivity.this,
                                StoreHintActivity.this.getString(R.string.common_no_permission),
                                StoreHintActivity.this.getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    } else {
                        if (!typeToList) {
                            AppRouter.storeIntents.startCommonStoreDetail(StoreHintActivity.this, productType, productId, returnClass, false);
                        } else {
                            // The double-brace initializer builds an anonymous list subclass
                            // holding just productId.
                            AppRouter.storeIntents.startRecommendService(StoreHintActivity.this, new ArrayList<String>() {
                                {
                                    add(productId);
                                }
                            }, productTag);
                        }
                        // The hint page closes after launching the target, so going back skips it.
                        finish();
                    }
                } else {
                    // With the profession check disabled, the button navigates without any
                    // permission check.
                    if (!typeToList) {
                        AppRouter.storeIntents.startCommonStoreDetail(StoreHintActivity.this, productType, productId, returnClass, false);
                    } else {
                        AppRouter.storeIntents.startRecommendService(StoreHintActivity.this, new ArrayList<String>() {
                            {
                                add(productId);
                            }
                        }, productTag);
                    }
                    finish();
                }
            }
        });
    }
}
