/*
 * The settings screen for customer-management permissions, with three entries. The record entry
 * opens the CRM permission record screen through the overridden openRecord. The info and type
 * entries first load data through CustomerService and open CustomerSetInfoActivity or
 * CustomerTagActivity only when data arrives. showProgress is called from each loader's
 * onComplete, and onRefresh runs on the UI thread when the result is delivered. onClick is
 * overridden here, so the base class's look_recode case does not apply; the left title button
 * still goes to goBack.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.customer.activity.CustomerSetInfoActivity;
import com.garsadex.pocket.customer.activity.CustomerTagActivity;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 * 客户管理权限设置
 */
public class CustomerPermissionActivity extends BasePermissionActivity implements View.OnClickListener {
    private static final String TAG4 = CustomerPermissionActivity.class.getSimpleName();

    private View recordView, typeView, infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its ids, and initViews must run before
        // readExtras, which uses titleBar.
        setContentView(R.layout.activity_customer_manager);
        initViews();
        readExtras();
    }

    private void initViews() {
        titleBar = TitleBar.create(this,
                this,
                this,
                this,
                R.string.customer_manager, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        recordView = findViewById(R.id.customer_recode);
        typeView = findViewById(R.id.customer_type);
        infoView = findViewById(R.id.customer_info);

        // All three entries share this activity as their listener, so their clicks are separated
        // by view id in onClick.
        typeView.setOnClickListener(this);
        infoView.setOnClickListener(this);
        recordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                goBack();
                break;
            case R.id.customer_recode:
                openRecord();
                break;
            case R.id.customer_info:

                // The info screen opens only after this load delivers a non-null result without an
                // error.
                CustomerService.loadAttrVoAsync(new CompletionCallback() {

                    @Override
                    public void onComplete() {
                        showProgress(R.string.load_data);
                    }

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        ActivityUtils.runOnUiThread(CustomerPermissionActivity.this, new Runnable() {
                            public void run() {
                                onRefresh();
                                // Three things count as failure here: a null result, an error
                                // flag, or null data. Each shows the load_failed toast and leaves
                                // the user on this screen.
                                if (info == null || info.error || info.data == null) {
                                    Toast.makeText(CustomerPermissionActivity.this,
                                            R.string.load_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(CustomerPermissionActivity.this, CustomerSetInfoActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });

                break;
            case R.id.customer_type:

                // The type entry follows the same pattern as the info entry, but loads the label
                // data before opening CustomerTagActivity.
                CustomerService.loadLabelDocAsync(new CompletionCallback() {

                    @Override
                    public void onComplete() {
                        showProgress(R.string.load_data);
                    }

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        ActivityUtils.runOnUiThread(CustomerPermissionActivity.this, new Runnable() {
                            public void run() {
                                onRefresh();
                                if (info == null || info.error || info.data == null) {
                                    Toast.makeText(CustomerPermissionActivity.this,
                                            R.string.load_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(CustomerPermissionActivity.this, CustomerTagActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * 打开列表界面
     */
    @Override
    protected void openRecord() {
        // This replaces the base version, which started LegWrkPermissionRecordActivity with
        // permissionType. Here no permission type is passed.
        CrmOrderLauncher.startPermissionRecord(this);
    }
}
