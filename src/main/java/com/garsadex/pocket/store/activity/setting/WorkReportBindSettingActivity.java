/*
 * Shows seven statistic checkboxes plus a select-all box, seeded from the init_data parameters,
 * and saves the chosen set to the server before returning it. parseIntentExtras supplies the
 * parameters, onResume2 binds and checks the boxes, onClick keeps select-all and the seven items
 * in step, and onRightButtonClick builds the result, saves it and then writes the local merge
 * config. Replies arrive on a callback thread and are moved to the UI thread before the activity
 * is touched.
 */
package com.garsadex.pocket.store.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.procuratorate.R;

/**
 * 工作报告关联数据设置：选择提交报告时带上的统计项，保存后以 init_data 返回
 */
public class WorkReportBindSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starting selection; never null once parseIntentExtras has run, which onResume2 relies on.
     */
    private WrkGetReportBindDataParamContoller param;

    private CheckBox allBox, customerBox, cusvisBox, custalkBox, saleOppBox, saleFollowBox, orderBox, bpBox;

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_work_report_bind_setting;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.workreport_binddata_setbindtile);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish};
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        param = intent.getParcelableExtra("init_data");
        if (param == null) {
            // With no init_data every item starts checked: allSelected is true here, and each box
            // below is checked when allSelected or its own flag is set.
            param = new WrkGetReportBindDataParamContoller(true, true, true, true, true, true);
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        allBox = (CheckBox) findViewById(R.id.cb_all);
        customerBox = (CheckBox) findViewById(R.id.cb_customer);
        cusvisBox = (CheckBox) findViewById(R.id.cb_cusvis);
        custalkBox = (CheckBox) findViewById(R.id.cb_custalk);
        saleOppBox = (CheckBox) findViewById(R.id.cb_saleopp);
        saleFollowBox = (CheckBox) findViewById(R.id.cb_salefollow);
        orderBox = (CheckBox) findViewById(R.id.cb_order);
        bpBox = (CheckBox) findViewById(R.id.cb_bp);
        allBox.setText(R.string.workreport_binddata_itemall);
        customerBox.setText(R.string.workreport_binddata_itemcustomer);
        cusvisBox.setText(R.string.workreport_binddata_itemcustmvis);
        custalkBox.setText(R.string.workreport_binddata_itemcustmtalk);
        saleOppBox.setText(R.string.workreport_binddata_itemsaleopp);
        saleFollowBox.setText(R.string.workreport_binddata_itemsosaleoppfollow);
        orderBox.setText(R.string.workreport_binddata_itemorder);
        bpBox.setText(R.string.workreport_binddata_itembp);

        // allSelected overrides the item flags: with allSelected true and orderCountSelected
        // false, the order box is still checked.
        customerBox.setChecked(param.allSelected || param.customerCountSelected);
        cusvisBox.setChecked(param.allSelected || param.cusvisCountSelected);
        custalkBox.setChecked(param.allSelected || param.custalkCountSelected);
        saleOppBox.setChecked(param.allSelected || param.saleOppCountSelected);
        saleFollowBox.setChecked(param.allSelected || param.salefollowCountSelected);
        orderBox.setChecked(param.allSelected || param.orderCountSelected);
        bpBox.setChecked(param.allSelected || param.bpCountSelected);
        // Select-all is derived from the seven items rather than read from allSelected, so it
        // always agrees with what is shown.
        allBox.setChecked(isAllChecked());
        allBox.setOnClickListener(this);
        for (CheckBox box : items()) {
            box.setOnClickListener(this);
        }
    }

    private CheckBox[] items() {
        return new CheckBox[]{customerBox, cusvisBox, custalkBox, saleOppBox, saleFollowBox, orderBox, bpBox};
    }

    /**
     * True only when every one of the seven boxes is checked; a single unchecked item makes the
     * selection partial.
     */
    private boolean isAllChecked() {
        for (CheckBox box : items()) {
            if (!box.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs the click has already toggled allBox, so its new state is
        // copied to all seven items.
        if (v == allBox) {
            for (CheckBox box : items()) {
                box.setChecked(allBox.isChecked());
            }
        } else if (v instanceof CheckBox) {
            // Any single item change recomputes select-all, so unchecking one of seven clears it
            // and checking the last unchecked one sets it.
            allBox.setChecked(isAllChecked());
        } else {
            super.onClick(v); // 取消 / 完成
        }
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        // The constructor takes allSelected and five item flags; order and bp are set afterwards,
        // so all seven choices go into the saved result.
        final WrkGetReportBindDataParamContoller result = new WrkGetReportBindDataParamContoller(isAllChecked(),
                customerBox.isChecked(), cusvisBox.isChecked(), custalkBox.isChecked(),
                saleOppBox.isChecked(), saleFollowBox.isChecked());
        result.orderCountSelected = orderBox.isChecked();
        result.bpCountSelected = bpBox.isChecked();
        showProgress(R.string.submitting);
        StoreService3.saveReportBindData(result, new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                // the phone's merge config, which the product's detail reads, as the server now keeps it
                WrkReportService.saveMergeConfig(WrkReportService.aggregationType(result), false);
                // The merge config is written on the callback thread before switching to the UI
                // thread, so it is stored even if the activity is already finishing by then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the activity is closing, the result is not set and finish is not
                        // called again.
                        if (isFinishing()) {
                            return;
                        }
                        onRefresh();
                        Intent intent = new Intent();
                        intent.putExtra("init_data", result);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String tip) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // On failure the server tip is ignored, a generic toast is shown and the
                        // screen stays open with the choices intact, leaving finish available to
                        // try again.
                        onRefresh();
                        showToast(R.string.store_save_failed);
                    }
                });
            }
        });
    }
}
