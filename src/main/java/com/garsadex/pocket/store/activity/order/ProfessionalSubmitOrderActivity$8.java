package com.garsadex.pocket.store.activity.order;

import android.view.View;

import com.garsadex.pocket.store.widget.StoreBaseDialog;

/**
 * Button listener that only closes the dialog.
 */
class ProfessionalSubmitOrderActivity$8 implements View.OnClickListener {
    StoreBaseDialog dialog;
	  @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
