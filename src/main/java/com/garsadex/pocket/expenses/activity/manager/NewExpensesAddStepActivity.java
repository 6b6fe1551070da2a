/*
 * Creates approval steps on top of BaseExpensesAddStepActivity: it reads groups, members and
 * existing contacts from the intent, shows the cashier, and on submit sends everything through
 * ApprovalService.setManagerApprovalStep. The server's step list goes back to the caller under
 * "data" with RESULT_OK. Cancel and back both go through the same exit dialog.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.logging.log;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class NewExpensesAddStepActivity extends BaseExpensesAddStepActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_add_step);
        // initViews runs before the intent data is read and the approval view is set up.
        initViews();
		initTitleBar();
		loadIntentData();
		initApprovalView();
	}

	public void loadIntentData() {
		// Incoming groups replace the current contents; a missing or empty extra leaves groups
		// empty.
		ArrayList groups = getIntent().getParcelableArrayListExtra("group_data");
        this.groups.clear();
		if (CollectionUtils.isNotEmpty(groups)) {
			this.groups.addAll(groups);
		}
		ArrayList vo = getIntent().getParcelableArrayListExtra("data");
        ArrayList exsitData = getIntent().getParcelableArrayListExtra("exist_data");
        // The exist_data list is stored as received and may be null.
        contacts = exsitData;
        //加载逻辑
		if (vo == null) {
			// The "data" extra is required; without it the screen finishes, though onCreate still
			// goes on to initApprovalView.
			finish();
			log.error("BaseExpensesAddStepActivity", "vo is null");
		} else {
			setMembers(vo);
		}
	}

	public void initApprovalView() {
		// With no cashier set, the cashier form shows the request hint instead.
		if (cashier != null) {
			setCashier(cashier);
		} else {
			cashierForm.setValueHint(getString(R.string.request));
		}
	}

	@Override
	public void onCancel() {
		showExitDialog(getString(R.string.is_cancel_create));
	}

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as cancel instead of closing at once.
        onCancel();
    }

    @Override
	public void onSubmit() {
		showProgress(R.string.commiting);
		// The first argument is true only when groups is non-empty and the first group's serverId
		// is 1; with no groups it is false.
		ApprovalService.setManagerApprovalStep(CollectionUtils.isNotEmpty(groups) && groups.get(0).serverId == 1L, getMemberIds(), getApprovers(),
				cashier, new ResultCallback<ApprovalStepVo>() {
					@Override
					public void onSuccess(ApprovalStepVo baseValue, List<ApprovalStepVo> valueList) {
						onRefresh();
						Intent data = new Intent();
						ArrayList<ApprovalStepVo> arrays = new ArrayList<ApprovalStepVo>();
						// The returned list is copied into an ArrayList because
						// putParcelableArrayListExtra takes one.
						arrays.addAll(valueList);
						data.putParcelableArrayListExtra("data", arrays);
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onError(int errorCode) {
						// On error the screen stays open and shows the resolved error message.
						onRefresh();
						log.error("BaseExpensesAddStepActivity", "errorCode:" + errorCode);
						showCenterToast(new ErrorMessages().resolveErrorString(NewExpensesAddStepActivity.this, errorCode));
					}
				});
	}
}
