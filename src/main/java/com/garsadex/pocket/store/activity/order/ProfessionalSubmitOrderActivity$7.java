package com.garsadex.pocket.store.activity.order;

import android.view.View;

import com.garsadex.pocket.store.widget.StoreBaseDialog;

/**
 * Button listener for the confirm dialog: closes it and submits with pay type 1, or 0 for any
 * other value.
 */
class ProfessionalSubmitOrderActivity$7 implements View.OnClickListener {
    StoreBaseDialog dialog;
    int payType;
    ProfessionalSubmitOrderActivity activity;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Every pay type other than 1 is submitted as 0.
        if (payType == 1) {
            activity.submitOrder(1);
        } else {
            activity.submitOrder(0);
        }
    }
}
