/*
 * Reuses the single-select product list but swaps its search header for one without hint text that
 * opens the default product search with request code 4101, which the parent's onActivityResult
 * handles.
 */
package com.garsadex.pocket.crm_product.activity;

import android.view.View;

import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.procuratorate.R;

public class CrmProductSelectSingleLandListActivity extends CrmProductSelectSingleListActivity {

    @Override
    protected void setupSearchBar() {
        View search = inflateView(R.layout.view_searchbar, getHeaderView(), false);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrmProductNavigator.openProductSearchDefault(CrmProductSelectSingleLandListActivity.this, 4101);
            }
        });
        addHeaderView(search);
    }

}
