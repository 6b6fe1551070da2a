/*
 * Customer picker built on the nearby customer list: choosing a customer leads to the activity
 * class passed in the intent. The right title item is replaced by a new-customer label that opens
 * a dialog offering card scanning or manual entry. The new-customer and search screens receive the
 * same return class. The map entry, filter icon and local filter are switched off, and the manager
 * privilege check does nothing here.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.procuratorate.R;

public class CustmBaseSelectActivity extends CustomerListWithNearbyActivity {
    protected Class returnActivityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createTitleBar() {
        super.createTitleBar();
        TextView rgTv = new TextView(this);
        rgTv.setText(R.string.new_customer);
        // The base right item is hidden, and the view at the right slot is swapped for the
        // new-customer text.
        helper.hideRightItem(1);
        helper.setCenterItemResource(R.string.title_select_customer);
        helper.replaceItem(R.id.view_title_right, rgTv, null);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Intent intent = getIntent();

        showArrowHeader = intent.getBooleanExtra("extra_show_cc", true);
        // If the extra is absent this is null, and getCustomerTargetClass hands that null on
        // unchanged.
        returnActivityClass = (Class) intent.getSerializableExtra("extra_activity_return_to");
    }

    @Override
    public void checkManagerPrivilege() {
    }

    @Override
    protected Class getCustomerTargetClass() {
        return returnActivityClass;
    }

    @Override
    protected boolean supportsMapEntry() {
        return false;
    }

    @Override
    protected boolean supportsFilterIcon() {
        return false;
    }

    @Override
    protected boolean supportsLocalFilter() {
        return false;
    }

    protected void initLocator() {
        new MoaSelectDialog(this, R.string.customer_new_ways, new int[] {R.string.customer_new_by_scanning_card, R.string
                .customer_new_by_hand}, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position, String select) {
                // Positions follow the order of the string array: 0 is scan-by-card and runs
                // takePhoto, 1 is manual entry. Other positions do nothing.
                switch (position) {
                    case 0:
                        takePhoto();
                        break;

                    case 1:
                        openNewCustomer();
                        break;
                }
            }
        }).show();
    }

    private void openNewCustomer() {
        AppRouter.CustomerIntents.startCustomerNew(this, returnActivityClass);
    }

    @Override
    public void onClick(View v) {
        // Only the right title item is handled here; every other click falls through to the base
        // class.
        if (v.getId() == R.id.view_title_right) {
            initLocator();
        } else {
            super.onClick(v);
        }

    }

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    @Override
    protected void onSearchClick() {
        AppRouter.CustomerIntents.startCustomerSearchNearby(this, CustomerListType.FOLLOW, returnActivityClass);
    }
}
