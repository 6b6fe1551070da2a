/*
 * Personal-account screen: sets the title and the names of the in-use service item, filled in with
 * the domain type, and the purchase-history item, and reports no service in use.
 */
package com.garsadex.pocket.store.activity;

import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.procuratorate.R;

/**
 * 描述：个人账户
 */
public class PersonalAccountActivity extends BaseAccountActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.title_my_account);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        serviceInUseItem.setName(getString(R.string.company_product_in_use_title_of, DomainService.getDomainType()));
        historyOfBuyItem.setName(R.string.my_history_of_buy);
    }

    @Override
    protected boolean isServiceInUse() {
        return false;
    }
}
