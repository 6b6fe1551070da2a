/*
 * Enterprise account screen: gives the base account activity its title, log tag and item names,
 * and always reports a service as in use.
 */
package com.garsadex.pocket.store.activity;

import com.garsadex.procuratorate.R;

/**
 * 企业帐号
 */

public class EnterpriseAccountActivity extends BaseAccountActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.enterprise_account);
    }

    @Override
    protected String getLoggingTag() {
        return "EnterpriseAccountActivity";
    }

    @Override
    protected void onInitialized() {
        serviceInUseItem.setName(R.string.product_in_use_title);
        historyOfBuyItem.setName(R.string.history_of_buy);
    }

    @Override
    protected boolean isServiceInUse() {
        return true;
    }



}
