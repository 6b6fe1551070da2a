/*
 * Edits the order information settings: the order number mode and a list of custom properties.
 * refreshData fetches the setting in the background, turns its properties into sorted
 * CrmCustomProperty entries in propertyList and reads the number mode. The mode is changed through
 * CrmOrderNoSettingActivity with request code 1000. The right title button compares the edited
 * state with the loaded one; if anything differs, it writes list positions into the properties,
 * saves through CrmOrderConfigService and closes with a result. propertyList, originalList,
 * adapter and noSettingView are inherited.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.crm_order.pojo.CrmOrderInfoSetting;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmOrderInfoSettingActivity extends BaseSetInfoActivity implements
        View.OnClickListener {

    /**
     * 订单编号类型
     */
    private int orderNoType;
    /**
     * 订单信息设置
     */

    protected CrmOrderInfoSetting orderSetting;

    /**
     * Set when a save response arrives, whether it succeeded or failed; it decides whether the
     * screen finishes with RESULT_OK or RESULT_CANCELED.
     */
    protected boolean settingChanged = false;

    @Override
    protected String getMaxNumMessage() {
        return getString(R.string.max_property_num_order, maxPropertyNum);
    }

    @Override
    protected int getHintResId() {
        return R.string.crm_order_info_setting_hint;
    }

    @Override
    protected void refreshData() {
        // Clears any shown error, then fetches the setting through getInfoSettingNetSync on a
        // background task.
        showError("");
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadSetting(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSettingLoaded((Callback.CallbackInfo) result);
            }

            protected Callback.CallbackInfo<CrmOrderInfoSetting> loadSetting(Object... params) {
                return CrmOrderConfigService.getInfoSettingNetSync();
            }

            protected void onSettingLoaded(Callback.CallbackInfo<CrmOrderInfoSetting> info) {
                // The screen may have closed while loading, so the result is dropped then.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                if (!info.error) {
                    showContent();
                    orderSetting = info.data;
                    if (orderSetting != null) {
                        // Server properties are converted, appended to propertyList and then
                        // sorted before display.
                        propertyList.addAll(toCustomProperties(orderSetting.propertys));
                        sortProperties(propertyList);
                        orderNoType = orderSetting.snumberSetting;
                    }
                    // Runs even when no setting came back, so the label shows the automatic mode
                    // for the default 0.
                    updateNoTypeText(orderNoType);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmpty();
                }
            }

        }.execute();
    }

    @Override
    protected boolean hasDuplicateName() {
        List<String> nameList = new ArrayList<String>();
        for (CrmCustomProperty property : propertyList) {
            if (property == null) {
                continue;
            }

            if (nameList.contains(property.name)) {
                showCenterToastById(R.string.crm_order_attr_is_same);
                return true;
            }
            nameList.add(property.name);
        }
        return false;
    }

    @Override
    protected boolean isModified() {
        // A missing setting counts as mode 0, so leaving mode 0 unchanged without a loaded setting
        // is not a change.
        if ((orderSetting != null ? orderSetting.snumberSetting : 0) != orderNoType) {
            return true;
        }
        if (adapter == null) {
            return false;
        }
        if (originalList.size() != propertyList.size()) {
            return true;
        }
        for (int i = 0; i < propertyList.size(); i++) {
            if (propertyList.get(i).imageHidden == originalList.get(i).imageHidden && propertyList.get(i).imageHidden == 1) {
                continue;
            }
            if (propertyList.get(i).type == originalList.get(i).type
                    && propertyList.get(i).selectMode == originalList.get(i).selectMode
                    && propertyList.get(i).selected == originalList.get(i).selected
                    && propertyList.get(i).getJsonValue().equals(originalList.get(i).getJsonValue())
                    && propertyList.get(i).getName().equals(originalList.get(i).getName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * A null list gives an empty result; the order of the entries is kept.
     */
    private List<CrmCustomProperty> toCustomProperties(List<CrmOrderProperty> list) {
        List<CrmCustomProperty> result = new ArrayList<CrmCustomProperty>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                result.add(CrmCustomProperty.fromOrderProperty(list.get(i)));
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first.
        super.onClick(v);
        switch (v.getId()) {
            // 订单编号设置
            case R.id.tfv_no_setting:
                Intent intent = new Intent(CrmOrderInfoSettingActivity.this,
                        CrmOrderNoSettingActivity.class);
                // Sends the current mode so the picker can mark it; the key must match the one
                // CrmOrderNoSettingActivity reads and returns.
                intent.putExtra("extra_crm_order_no_type", orderNoType);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // A result without data keeps the current mode; a missing extra falls back to 0.
                if (data != null) {
                    orderNoType = data.getIntExtra("extra_crm_order_no_type", 0);
                    updateNoTypeText(orderNoType);
                }
        }
    }

    private void updateNoTypeText(int noType) {
        if (noType == 0) {
            noSettingView.setValue(R.string.crm_order_no_auto);
        } else {
            noSettingView.setValue(R.string.crm_order_no_input);
        }
    }

    @Override
    public void onRightClick(View v) {
        // With nothing changed, the screen closes at once without saving.
        if (!isModified()) {
            showGiveUpDialog();
            return;
        }
        showProgress(R.string.commiting);
        if (orderSetting == null) {
            orderSetting = new CrmOrderInfoSetting();
        }
        orderSetting.snumberSetting = orderNoType;
        List<CrmOrderProperty> list = new ArrayList<CrmOrderProperty>();
        for (int i = 0; i < propertyList.size(); i++) {
            CrmCustomProperty property = propertyList.get(i);
            // Each property's index is set to its list position, so the saved order follows the
            // screen order.
            property.index = i;
            list.add(CrmCustomProperty.toOrderProperty(property));
        }
        orderSetting.propertys = list;
        CrmOrderConfigService.setInfoSetting(orderSetting, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                // The callback may arrive off the UI thread, so the toast and finish calls are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Set before the error check, so a failed save also finishes with
                        // RESULT_OK when the screen is later closed.
                        settingChanged = true;
                        if (!info.error) {
                            showGiveUpDialog();
                        } else {
                            showCenterToast(new ErrorMessages().resolveErrorString(
                                    CrmOrderInfoSettingActivity.this, info.errorCode));
                        }
                    }
                });

            }

        });
    }

    /**
     * Shows no dialog: it sets RESULT_OK or RESULT_CANCELED from settingChanged and finishes.
     */
    private void showGiveUpDialog() {
        Intent intent = new Intent();
        if (settingChanged) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }
}
