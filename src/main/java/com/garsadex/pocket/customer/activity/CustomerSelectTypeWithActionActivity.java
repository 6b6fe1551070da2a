/*
 * The same type picker, but a tap saves the new type for the customer given in "key_customer_id"
 * through CustomerService.modifyProperty. After a successful save it returns the saved name in
 * "extra_choosed_type", which is "" for none. Its title bar has only a back button.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

public class CustomerSelectTypeWithActionActivity extends CustomerSelectTypeActivity {

    private long customerId;
    private CustomerType selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readExtras() {
        super.readExtras();
        // Defaults to -1 when the extra is missing. In that case onItemClick shows a failure toast
        // and closes instead of saving.
        customerId = getIntent().getLongExtra("key_customer_id", -1L);
    }

    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this,
                R.string.customer_type_setting, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int delIds, long id) {
        selectedType = types.get(delIds);
        // The tick moves to the tapped row at once, before any save is attempted.
        typeAdapter.setSelectedName(selectedType.index == -1 ? "" : selectedType.name);
        typeAdapter.notifyDataSetChanged();
        // The save runs only when the choice differs from checkedTypeName. Picking the current type, or
        // "none" when nothing was set, just closes the screen.
        if (selectedType != null
                && (selectedType == null || checkedTypeName == null
                || selectedType.index == -1 || !checkedTypeName.equals(selectedType.name))
                && (selectedType == null || !TextUtils.isEmpty(checkedTypeName) || selectedType.index != -1)) {
            // A real type change without a customer id cannot be saved, so the screen closes after
            // the toast.
            if (customerId == -1) {
                Toast.makeText(CustomerSelectTypeWithActionActivity.this, R.string.customer_type_change_fail, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            modifyCustomerType();
        } else {
            finish();
        }
    }

    public void modifyCustomerType() {
        // When checkNetworkAvailable returns false, no request is sent and the screen stays open.
        if (checkNetworkAvailable()) {
            // "None" is saved as an empty name with index -1, and other types are saved with their
            // own name and index.
            CustomerService.modifyProperty(customerId, selectedType.index == -1 ? "" : selectedType.name, selectedType.index, new RequestSingleCallbackImpl() {
                @Override
                public void onResult(Callback.CallbackInfo<?> info) {
                    // The progress dialog is dismissed for every result. On error the screen stays
                    // open so the user can pick again.
                    ProgressDialogUtils.dismissProgress();
                    if (info.error) {
                        try {
                            new ErrorMessages().showErrorToast(CustomerSelectTypeWithActionActivity.this, info.errorCode);
                        } catch (Exception | Error e) {
                            //ignore
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("extra_choosed_type", selectedType.index == -1 ? "" : selectedType.name);
                        CustomerSelectTypeWithActionActivity.this.setResult(RESULT_OK, intent);
                        CustomerSelectTypeWithActionActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
