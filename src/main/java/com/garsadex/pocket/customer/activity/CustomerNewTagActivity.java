/*
 * Runs a two-step flow for creating a customer tag. Step one, CustomerNewTagFragment, collects a
 * name, and step two, CustomerAddTagFragment, collects child tags; both are swapped into one
 * container and pushed on the back stack. The title bar's right button moves forward or submits,
 * while its left button and system back step back or leave. tagName carries the name from step
 * one, and labelRecords keeps the child tags across a step back so they are passed again when step
 * two reopens. On success the record goes to CustomerService.setCustomerLabel and the screen
 * closes.
 */
package com.garsadex.pocket.customer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.fragment.CustomerAddTagFragment;
import com.garsadex.pocket.customer.fragment.CustomerNewTagFragment;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建顾客标签
 */
public class CustomerNewTagActivity extends BaseFragmentActivity implements OnClickListener {

	private TitleBar titleBar;

	private FragmentManager fragmentManager;
	
	/**
	 * Child tags saved by handleBack when leaving step two and passed again when step two is
	 * reopened.
	 */
	private List<CustomerLabelRecord> labelRecords = new ArrayList<CustomerLabelRecord>();
	
	/**
	 * The name accepted in step one, used for the record that is built and submitted.
	 */
	private String tagName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_new_tag);
		// Registered with ActivityUtils here; the finish override removes it again.
		ActivityUtils.addActivity(this);

		initViews();
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, true, 2, R.id.title_container,
				R.string.tag_name_title, this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.title_next);
		fragmentManager = getSupportFragmentManager();
		 CustomerNewTagFragment customerNewTagFragment = new CustomerNewTagFragment();
		 showFragment(customerNewTagFragment);
	}

	/**
	 * Each step is pushed under its class simple name, so popBackStack in handleBack returns from
	 * step two to step one.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.frg_container, fragment);
		ft.addToBackStack(fragment.getClass().getSimpleName());
		FragmentUtils.commit(ft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
			handleBack();
			break;
			case R.id.view_title_right:
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.frg_container);
			
			if(currentFragment == null) {
				finish();
			}
			
			if(currentFragment instanceof CustomerNewTagFragment) {
				// An empty name or one longer than 7 characters shows a toast and stays on step
				// one. Example: "ABCDEFGH" (8 characters) is rejected, "ABCDEFG" (7 characters)
				// moves on.
				if(TextUtils.isEmpty(((CustomerNewTagFragment)currentFragment).getName())) {
					showCenterToastById(R.string.enter_tang_name);
				} else if(((CustomerNewTagFragment)currentFragment).getName().length() > 7) {
					showCenterToastById(R.string.tag_name_length);
				} else {
					tagName = ((CustomerNewTagFragment)currentFragment).getName();
					Fragment customerAddTagFragment = new CustomerAddTagFragment();
					CustomerLabelRecord label = new CustomerLabelRecord();
					label.customerLabel = new CustomerLabel(-1, tagName);
					// The earlier child tags go into the step-two fragment's arguments as a
					// serializable under "data", so going back and forward again keeps them.
					label.childCustomerLabels = labelRecords;
					Bundle data = new Bundle();
					data.putSerializable("data", label);
					customerAddTagFragment.setArguments(data);
					showFragment(customerAddTagFragment);
					titleBar.nextStep();
					setTitleMode(2);
				}
			} else if(currentFragment instanceof CustomerAddTagFragment) {
				final CustomerAddTagFragment fragment = (CustomerAddTagFragment) currentFragment;
				if(!fragment.validateTags()) {
					showProgress(R.string.new_now);
					CustomerLabelRecord record = new CustomerLabelRecord();
					record.customerLabel = new CustomerLabel(-1, tagName);
					record.childCustomerLabels = fragment.getTags();
					CustomerService.setCustomerLabel(record, new Callback() {
						@Override
						public <T> void deliver(Callback.CallbackInfo<T> info) {
							// A callback that arrives after the activity is finishing or destroyed
							// is ignored.
							if(isFinishing() || isActivityDestroyed()) {
								return;
							}
							CustomerNewTagActivity.this.onRefresh();
							if(info.error) {
								showToast(new ErrorMessages().resolveErrorString(CustomerNewTagActivity.this, info.errorCode));
							} else {
								finish();
							}
						}
					});
				}
			}

			break;

			default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * On step two it saves the fragment's current tags before popping back to step one. On step
	 * one it asks for confirmation if a name has been typed, and otherwise finishes at once.
	 */
	private void handleBack() {
		Fragment currentFragment = fragmentManager.findFragmentById(R.id.frg_container);
		if(currentFragment == null) {
			finish();
			return;
		}
		if (currentFragment instanceof CustomerAddTagFragment) {
			labelRecords.clear();
			labelRecords = ((CustomerAddTagFragment)currentFragment).getTags();
			fragmentManager.popBackStack();
			titleBar.prevStep();
			setTitleMode(1);
		} else {
			// confirmDiscard
			tagName = ((CustomerNewTagFragment)currentFragment).getName();
			if(!TextUtils.isEmpty(tagName)) {
				confirmDiscard();
			} else {
				finish();
			}
		}
	}

	/**
	 * Mode 1 sets the step-one labels (cancel, next, name title); any other value sets the
	 * step-two labels.
	 */
	private void setTitleMode(int mode) {
		if (mode == 1) {
			// 第一步 新建标签名
			titleBar.setLeftItemResource(0, R.string.title_cancel);
			titleBar.setRightItemResource(0, R.string.next_step);
			titleBar.setCenterItemResource(R.string.tag_name_title);
		} else {
			// 添加标签名
			titleBar.setLeftItemResource(0, R.string.title_previous);
			titleBar.setRightItemResource(0, R.string.finish);
			titleBar.setCenterItemResource(R.string.add_tag_name_title);
			titleBar.nextStep();
		}
	}

	private void confirmDiscard() {
		String msg = getString(R.string.if_cancel_set);
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(msg);
		dialog.setTitle("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.removeActivity(this);
	}

}
