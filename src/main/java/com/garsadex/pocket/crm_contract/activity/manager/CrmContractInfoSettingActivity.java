/*
 * Lets the user edit a contract's custom properties on top of BaseSetInfoActivity, which supplies
 * the editable propertyList, its adapter and the modified check. refreshData fetches the
 * properties through CrmContractPropertyService, converts each into a CrmCustomProperty, sorts
 * them and refreshes the list. onRightClick goes the other way: it numbers the entries by list
 * position, converts them back and submits them with setProperty. It closes on success or shows
 * the resolved error text on failure, and both async replies are dropped once the activity is
 * finishing or destroyed.
 */
package com.garsadex.pocket.crm_contract.activity.manager;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessageHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.crm_order.activity.manager.BaseSetInfoActivity;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmContractInfoSettingActivity extends BaseSetInfoActivity {

    private List<CrmContractProperty> contractProperties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initTitles() {
        addTitle = getString(R.string.add_contract_attribute);
        editTitle = getString(R.string.edit_contract_attribute);
    }

    @Override
    protected String getMaxNumMessage() {
        return getString(R.string.max_property_num_contract, maxPropertyNum);
    }

    @Override
    protected void refreshData() {
        showError("");
        new BackgroundTask<Object, Object, Callback.CallbackInfo<CrmContractProperty>>() {

            @Override
            protected Callback.CallbackInfo<CrmContractProperty> doInBackground(Object... params) {
                return CrmContractPropertyService.getPropertyNet();
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<CrmContractProperty> retInfo) {
                // The reply can come back after the user has left, so views of a finishing or
                // destroyed activity are not touched.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                if (retInfo.error) {
                    // On failure both lists keep their old contents and only the empty view is
                    // shown.
                    showEmpty();
                } else {
                    showContent();
                    contractProperties.clear();
                    // Both lists are cleared before refilling so a repeated refresh replaces the
                    // data instead of appending to it.
                    propertyList.clear();
                    if (retInfo.dataList != null) {
                        contractProperties.addAll(retInfo.dataList);
                    }
                    propertyList.addAll(convertToCustomProperties(contractProperties));
                    sortProperties(propertyList);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private List<CrmCustomProperty> convertToCustomProperties(List<CrmContractProperty> properties) {
        List<CrmCustomProperty> customers = new ArrayList<>();
        if (properties != null) {
            for (CrmContractProperty p : properties) {
                customers.add(CrmCustomProperty.fromContractProperty(p));
            }
        }
        return customers;
    }

    @Override
    public int getTitleResId() {
        return R.string.crm_contract_info;
    }

    @Override
    protected boolean hasDuplicateName() {
        List<String> names = new ArrayList<>();
        for (CrmCustomProperty customerProperty : propertyList) {
            if (customerProperty == null) {
                continue;
            }
            // Names are compared with equals through List.contains, so "Price" and "price" differ
            // and two null names count as the same; the first repeat shows a toast and ends the
            // scan.
            if (names.contains(customerProperty.name)) {
                showCenterToast(getString(R.string.crm_contract_attr_is_same));
                return true;
            }
            names.add(customerProperty.name);
        }
        return false;
    }

    @Override
    public void onRightClick(View view) {
        // With no edits the screen just closes and no request is sent.
        if (!isModified()) {
            finish();
            return;
        }
        showProgress(R.string.commiting);
        contractProperties.clear();
        //这种写法是根据列表项的位置设置index
        for (int i = 0; i < propertyList.size(); i++) {
            CrmCustomProperty item = propertyList.get(i);
            // Each index is rewritten from the current position, so a reordered list is saved in
            // its displayed order.
            item.index = i;
            CrmContractProperty p = CrmCustomProperty.toContractProperty(item);
            // Entries that convert to null are dropped while the rest keep their position index,
            // so with three items and a null in the middle the sent indexes are 0 and 2.
            if (p != null) {
                contractProperties.add(p);
            }
        }

        CrmContractPropertyService.setProperty(contractProperties, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                // Only a successful save closes the screen; on error the edited list stays as it
                // was.
                if (!result.error) {
                    finish();
                } else {
                    showCenterToast(new ErrorMessageHelper().resolveErrorString(CrmContractInfoSettingActivity.this, result.errorCode));
                }
            }
        });
    }

    @Override
    protected int getHintResId() {
        return R.string.crm_contract_info_hint;
    }


}
