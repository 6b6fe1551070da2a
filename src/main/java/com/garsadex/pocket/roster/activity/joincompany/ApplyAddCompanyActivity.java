/*
 * Runs the join-company application as fragments stacked in fragment_container: an account step
 * (CompanyAccountFragment), then an information step (ApplyInfoFragment). Each step goes on the
 * back stack under its class's simple name. That name drives both the title bar labels in
 * onBackStackChanged and which fragment's submit the right title button calls. CompanyConnector is
 * checked in onCreate and disconnected in onDestroy. An extra_start_step of 2 opens directly on
 * the information step.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

/**
 * 加入单位申请界面。
 */
public class ApplyAddCompanyActivity extends BaseNoCheckFragmentActivity 
		implements FragmentManager.OnBackStackChangedListener, View.OnClickListener{
	
	public static final String TAG32 = ApplyAddCompanyActivity.class.getSimpleName();
	
	/**
	 * Passed to the title bar's step display. This class only decrements it, on back navigation.
	 */
	public int stepIndex;
	
	private CompanyConnector controller = CompanyConnector.getInstance();
	
	private TitleBar titleBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_add_company);
		controller.checkConnection(new Callback() {
			
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
				if (callbackInfo == null || callbackInfo.error) {
					return;
				}
				
			}
			
		});
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		titleBar = TitleBar.create(this, this, this, this, true,
				2, R.id.title_container, 
				R.string.input_company_account, this, 
				TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.title_next);
			
		Intent intent = getIntent();
		// A missing extra reads as 0, so only an explicit 2 skips the account step.
		if (intent != null && intent.getIntExtra("extra_start_step", 0) == 2) {
			showFragment(ApplyInfoFragment.class, intent.getExtras());
		} else {
			showFragment(CompanyAccountFragment.class, null);
		}
		
		this.setHideKeyboardOnTouch(false);
	}
	
	/**
	 * Pops one step while more than one fragment is stacked. With only the first step left, the
	 * activity finishes instead of popping to an empty container.
	 */
	@Override
	public void onBackPressed() {
		stepIndex--;
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				stepIndex--;
				if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					getSupportFragmentManager().popBackStack();
				} else {
					finish();
				}
				break;
	
			// The name of the top back-stack entry identifies the visible fragment, and that
			// fragment's submit performs the step's action. With an empty stack, the account step
			// is shown instead.
			case R.id.view_title_right:
				FragmentManager fm = getSupportFragmentManager();
				int entryCount = fm.getBackStackEntryCount();
				if (entryCount > 0) {
					FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(entryCount - 1);
					String tag = entry.getName();
					if (tag != null && tag.equals(CompanyAccountFragment.class.getSimpleName())) {
						CompanyAccountFragment fragment = (CompanyAccountFragment) getSupportFragmentManager()
								.findFragmentById(R.id.fragment_container);
						fragment.submit();
					} else if (tag != null && tag.equals(ApplyInfoFragment.class.getSimpleName())) {
						ApplyInfoFragment fragment = (ApplyInfoFragment) getSupportFragmentManager()
								.findFragmentById(R.id.fragment_container);
						fragment.submit();
					}
				} else {
					showFragment(CompanyAccountFragment.class, null);
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Instantiates cls by reflection, so it needs an accessible no-argument constructor. Classes
	 * that are not BaseApplyFragment are ignored, and reflection failures are only logged.
	 */
	public void showFragment(Class<?> cls, Bundle args) {
		try {
			Object instance = cls.newInstance();
			if (instance instanceof BaseApplyFragment) {
				BaseApplyFragment fragment = (BaseApplyFragment)instance;
				if (args != null) {
					fragment.setArguments(args);
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
				ft.replace(R.id.fragment_container, fragment);
				// The entry name must be the simple class name because onClick and
				// onBackStackChanged compare against it.
				ft.addToBackStack(cls.getSimpleName());
				setStep(stepIndex);
				FragmentUtils.commit(ft);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
	
	private void setStep(int step) {
		titleBar.setStep(step);
	}
	
	/**
	 * Relabels the title bar for the fragment now on top: the account step shows next and cancel,
	 * and the information step shows finish and previous step.
	 */
	@Override
	public void onBackStackChanged() {
		int entryCount = getSupportFragmentManager().getBackStackEntryCount();
		if (entryCount > 0) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(entryCount - 1);
			String tag = entry.getName();
			if (tag != null && tag.equals(CompanyAccountFragment.class.getSimpleName())) {
				titleBar.setCenterItemResource(R.string.input_company_account);
				titleBar.setRightItemResource(0, R.string.next_step);
				titleBar.setLeftItemResource(0, R.string.cancel);
				setStep(stepIndex);
			} else if (tag != null && tag.equals(ApplyInfoFragment.class.getSimpleName())) {
				titleBar.setCenterItemResource(R.string.apply_info);
				titleBar.setRightItemResource(0, R.string.finish);
				titleBar.setLeftItemResource(0, R.string.pre_step);
				setStep(stepIndex);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.disconnect();
	}
}
