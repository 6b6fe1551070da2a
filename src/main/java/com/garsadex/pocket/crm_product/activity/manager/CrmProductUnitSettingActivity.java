/*
 * Edits the list of product units, held as PropertyItems by BaseTextPropertyActivity. onLoadData
 * fetches the units in the background, caches them in units and shows them as items. confirm
 * validates the items, rebuilds units from them with each sortId set to its row position, saves
 * them and closes the screen. When started with data_resultf_lag set to true, the screen also
 * hands units back as its result under data_product_unit_list, both after a save and after a back
 * press with no edits. Removing a unit that already has an id first asks the server with
 * checkUnit, and a true answer blocks the removal.
 */
package com.garsadex.pocket.crm_product.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.activity.manager.BaseTextPropertyActivity;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmProductUnitSettingActivity extends BaseTextPropertyActivity {

    /**
     * Read from the launching intent; false unless the caller asks for the unit list as a result.
     */
    private boolean returnResult = false;
    /**
     * Holds the last loaded or last submitted units; it is what gets returned to the caller.
     */
    private List<CrmProductUnit> units = new ArrayList<CrmProductUnit>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnResult = getIntent().getBooleanExtra("data_resultf_lag", false);

    }

    @Override
    public int getTitleRes() {
        return R.string.crm_product_unit_setting;
    }

    @Override
    public int getHintResId() {
        return R.string.crm_product_unit_addhint;
    }

    @Override
    public String getAddItemText() {
        return getString(R.string.add_unit_text);
    }

    @Override
    protected void onLoadData() {
        // Clears any earlier error text before the load starts.
        showError("");
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchUnits(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleUnitsLoaded((Callback.CallbackInfo<CrmProductUnit>) o);
            }

            protected Callback.CallbackInfo<CrmProductUnit> fetchUnits(Object... params){
                // Runs off the UI thread because getUnitNetSync blocks until the server answers.
                return CrmProductSyncService.getUnitNetSync();
            }

            protected void handleUnitsLoaded(Callback.CallbackInfo<CrmProductUnit> amount) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();

                // Only an error shows the empty view; a success with a null dataList falls through
                // and shows an empty list.
                if (amount.error ) {
                    showEmptyView();

                    return;
                }
                showList();

                List<CrmProductUnit> list = amount.dataList;
                // The cache is replaced, not appended to, on every load.
                units.clear();
                if(list != null) units.addAll(list);
                //重新设置一下数据
                List<PropertyItem> mlist = new ArrayList<PropertyItem>();
                for(CrmProductUnit u : units){
                    // Each unit becomes a PropertyItem, with sortId carried as sortOrder.
                    PropertyItem pi = new PropertyItem();
                    pi.id = u.id;
                    pi.sortOrder = u.sortId;
                    pi.name = u.name;
                    mlist.add(pi);
                }

                setItems(mlist);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Only in result-returning mode does back get special handling; otherwise the default back
        // behaviour applies.
        if (returnResult) {
            // With unsaved edits a quit dialog is shown instead of leaving.
            if (isModified()) {
                showQuitDialog();
            } else {
                if (returnResult) {
                    Intent data = new Intent();
                    // Without edits, the caller receives the units exactly as last loaded.
                    data.putParcelableArrayListExtra("data_product_unit_list", (ArrayList<? extends android.os.Parcelable>) units);
                    setResult(Activity.RESULT_OK, data);
                }
                super.finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean validateItems() {
        if (getItemCount() == 0) {
            showCenterToastById(R.string.unit_cannot_none);
            return true;
        }

        for (PropertyItem item : items) {
            // A whitespace-only name such as "  " is trimmed to empty and counts as blank.
            if (item == null || item.name == null || TextUtils.isEmpty(item.name.trim())) {
                showCenterToastById(R.string.unit_cannot_null);
                return true;
            } else if (hasDuplicate(item)) {
                showCenterToastById(R.string.unit_cannot_same);
                return true;
            }
        }
        return false;
    }

    @Override
    public void confirm() {
        if(validateItems()) return;
        // With no changes the screen closes without saving and without setting a result, even in
        // result-returning mode.
        if (!isModified()) {
            finish();
            return;
        }
        showProgress(R.string.commiting);
        units.clear();
        for (int i = 0; i < items.size(); i++) {
            PropertyItem pi = items.get(i);
            CrmProductUnit unit = new CrmProductUnit();
            // The existing id is kept, so saved units keep their identity; items added on this
            // screen carry whatever id the item holds.
            unit.id = pi.id;
            // sortId is the row position, so the saved order matches the list; the third row gets
            // sortId 2.
            unit.sortId = i;
            unit.name = pi.name;
            units.add(unit);
        }
        CrmProductSyncService.saveUnits(units,new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> tCallbackInfo) {
                // The save result is dropped if the screen is already closing or destroyed.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!tCallbackInfo.error) {
                            // After a successful save, the caller receives the rebuilt units, not
                            // the ones first loaded.
                            if (returnResult) {
                                Intent data = new Intent();
                                data.putParcelableArrayListExtra("data_product_unit_list", (ArrayList<? extends android.os.Parcelable>) units);
                                setResult(Activity.RESULT_OK, data);
                            }
                            finish();
                            return;
                        }
                        // On failure an error message is shown and the screen stays open, with the
                        // edits kept for another try.
                        showCenterToast(new ErrorMessages().resolveErrorString(CrmProductUnitSettingActivity.this, tCallbackInfo.errorCode));
                    }
                });


            }
        });

    }

    @Override
    public boolean canDelete(int position) {
        return false;
    }

    @Override
    public void onItemRemove(final int position) {
        final PropertyItem pi = getItem(position);
        // Units with an id of 0 or more are checked with the server before removal; other items
        // are removed at once, and a null item is ignored.
        if (pi != null && pi.id >= 0) {
            // 已存在的单位，删除前先检查
            showProgress(R.string.check_product_unit);
            CrmProductSyncService.checkUnit(pi.id,new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> tCallbackInfo) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    onRefresh();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!tCallbackInfo.error) {
                                // Only a Boolean true blocks the removal and shows the hint
                                // dialog; false, null or any other kind of data lets the item be
                                // removed.
                                if (tCallbackInfo.data instanceof Boolean && ((Boolean) tCallbackInfo.data).booleanValue()) {
                                    showMessageDialog(getString(R.string.has_product_unit_hint), (Runnable) null);
                                    return;
                                }
                                removeItem(position);
                                return;
                            }
                            // If the check itself fails, an error message is shown and the item
                            // stays in the list.
                            showCenterToast(new ErrorMessages().resolveErrorString(CrmProductUnitSettingActivity.this, tCallbackInfo.errorCode));
                        }
                    });

                }
            });

        } else if (pi != null) {
            removeItem(position);
        }
    }
}
