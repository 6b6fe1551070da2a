/*
 * Lets the user switch one product's status between open (1) and closed (0). Status, title and
 * function name come from intent extras, and the check icon marks the current choice. Tapping an
 * option sends the new value to the server: the function name "attendanceBinding" goes through
 * AttendanceDataLoader and every other name through StoreService3.setProductStatus. On success the
 * screen returns the function name and new status with RESULT_OK and closes. On failure it stays
 * open and shows an error toast.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.procuratorate.R;

public class ProductStatusSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * 1 means open and 0 means closed; a missing "setting_status" extra also gives 1.
     */
    private int status = 1; // 默认为打开

    private String title = "";
    private String functionName = "";

    private ImageView closeSelectIcon;// 选择关闭icon按钮
    private ImageView openSelectIcon;// 选择打开icon按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_status_setting);

        closeSelectIcon = (ImageView) findViewById(R.id.iv_close_select);
        openSelectIcon = (ImageView) findViewById(R.id.iv_open_select);
        findViewById(R.id.ll_open_layout).setOnClickListener(this);
        findViewById(R.id.ll_close_layout).setOnClickListener(this);
        status = getIntent().getIntExtra("setting_status", 1);
        title = getIntent().getStringExtra("setting_title");
        functionName = getIntent().getStringExtra("setting_function_name");
        setupTitleBar();
        setTitleText(title);

        // 展示数据
        if (status == 1) {
            openSelectIcon.setVisibility(View.VISIBLE);
            closeSelectIcon.setVisibility(View.INVISIBLE);
        } else {
            openSelectIcon.setVisibility(View.INVISIBLE);
            closeSelectIcon.setVisibility(View.VISIBLE);
        }
    }

    private TitleBar titleBar;

    public void setupTitleBar() {
        // The center text starts as the empty-string resource and is replaced right after by
        // setTitleText.
        titleBar = TitleBar.create(this, this, this, this, R.string.empty_string, this, ImageButton.class, R.drawable.new_back_btn);

    }


    /**
     * Does nothing when the title bar or its center view is missing, so it must run after
     * setupTitleBar.
     */
    protected void setTitleText(String text) {
        if (titleBar != null) {
            TextView tView = (TextView) titleBar.getCenterView();
            if (tView != null) {
                tView.setText(text);
            }
        }
    }


    // view 点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left: { // 返回
                finish();
            }
            break;
            case R.id.ll_open_layout: { // 打开
                updateStatus(1);
            }
            break;
            case R.id.ll_close_layout: { // 关闭
                updateStatus(0);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The request is sent even when the tapped option is already the current status.
     */
    private void updateStatus(final int newStatus) {
        showProgress(R.string.commiting);

        LoadCallback<Boolean> callback = new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean sucess) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                status = newStatus;
                Intent intent = new Intent();
                // The result uses the same extra keys as the launching intent, so the caller can
                // match the function name and read the new status.
                intent.putExtra("setting_function_name", functionName);
                intent.putExtra("setting_status", newStatus);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onError(int error, String desp) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                String str = new ErrorMessages().resolveErrorMessage(ProductStatusSettingActivity.this, error, desp);
                // When no message can be resolved from the error code and description, a generic
                // set-failed message is shown.
                if (!TextUtils.isEmpty(str)) {
                    showCenterToast(str);
                } else {
                    showCenterToastById(R.string.error_set_failed);
                }
            }
        };

        // "attendanceBinding" is handled by the attendance loader. Other products pass the status
        // as a long to StoreService3.
        if ("attendanceBinding".equals(functionName)) {
            AttendanceDataLoader.setBindingStatus(newStatus, callback);
        } else {
            StoreService3.setProductStatus(functionName, (long) newStatus, callback);
        }
    }

}
