/*
 * Store controller that adds a second row, labelled with the add-web-app string, to a product
 * detail screen. Tapping the row routes to the web-app management settings screen through
 * AppRouter, and no result is handled back here.
 */
package com.garsadex.pocket.store.activity.controller;

import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class WebAppStoreController extends EnterpriseServiceController implements View.OnClickListener {
    public WebAppStoreController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onFormReady(TextImageNormalForm form) {
        form.setName(R.string.add_web_app);
        // The controller itself is the row's click listener, so onClick below fires for taps on
        // this form.
        form.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppRouter.StoreIntents.startWebAppStoreManageSetting(activity);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
