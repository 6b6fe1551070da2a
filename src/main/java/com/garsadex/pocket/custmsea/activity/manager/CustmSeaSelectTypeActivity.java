/*
 * Lets the user pick one of two pool types, sending code 0 for the first row and 10 for the
 * second. Without "is_select_model", a tap opens CustmSeaNavigator.openCreate with the type and
 * closes this screen. With it, the type is returned to the caller under "extra_data". In select
 * mode the type passed in "init_data" is shown as selected.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 *	客户池类型选择
 *
 */
public class CustmSeaSelectTypeActivity extends BaseScrollActivity {
	public static final String TAG = CustmSeaSelectTypeActivity.class.getSimpleName();

	/**
	 * From "is_scale_anim". When true, the scale-in animation starts while the intent is read.
	 */
	private boolean isScaleAnim;

	/** 是否选择模式 */
	private boolean isSelectModel;

	/**
	 * From "init_data". A value of 0 marks the first row as selected, and any other value marks
	 * the second row.
	 */
	private int selectedType;

	private LeftFreeTextImageNormalForm onlyAllocForm;

	private LeftFreeTextImageNormalForm allocGetForm;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.activity_bg2);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		isScaleAnim = intent.getBooleanExtra("is_scale_anim", false);
		isSelectModel = intent.getBooleanExtra("is_select_model", false);
		selectedType = intent.getIntExtra("init_data", 0);
		if (isScaleAnim) {
			ActivityUtils.startScaleInAnimation(this);
		}
		return super.parseIntentExtras(intent);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.custmsea_manager_select_type);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TextView.class, R.string.cancel,
				TitleBar.LEFT_MARKER, };
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	protected void onRightButtonClick() {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_custmsea_manager_select_type;
	}

	@Override
	protected boolean isFillViewport() {
		return true;
	}

	@Override
	protected String getLoggingTag() {
		return TAG;
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return false;
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// The rows are looked up on each resume, and onLoadFinished2 uses them directly.
		onlyAllocForm = (LeftFreeTextImageNormalForm) findViewById(R.id.tinf_custmsea_type_only_alloc);
		allocGetForm = (LeftFreeTextImageNormalForm) findViewById(R.id.tinf_custmsea_type_alloc_get);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		onlyAllocForm.setOnClickListener(this);
		allocGetForm.setOnClickListener(this);

		// The two modes show different left title items, from the back image and cancel text
		// declared in getTitleArgs.
		if (!isSelectModel) {
			titleBar.hideLeftItem(0);
			titleBar.showLeftItem(1);
		} else {
			titleBar.hideLeftItem(1);
			titleBar.showLeftItem(0);

			if (selectedType == 0) {
				onlyAllocForm.setEditable(true);
				onlyAllocForm.setExtraIcon(R.drawable.selected);

				allocGetForm.setEditable(false);
			} else {
				onlyAllocForm.setEditable(false);

				allocGetForm.setEditable(true);
				allocGetForm.setExtraIcon(R.drawable.selected);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The second left title item closes the screen just as the back button does.
		case R.id.view_title_left2:
			onLeftButtonClick();
			break;
		case R.id.tinf_custmsea_type_only_alloc:
			if (!isSelectModel) {
				// Create mode hands over to the create screen and finishes, so going back skips
				// this chooser.
				CustmSeaNavigator.openCreate(this, 0);
				finish();
			} else {
				finishWithResult(0);
			}
			break;
		case R.id.tinf_custmsea_type_alloc_get:
			if (!isSelectModel) {
				CustmSeaNavigator.openCreate(this, 10);
				finish();
			} else {
				finishWithResult(10);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Returns the chosen type code as "extra_data" with RESULT_OK and closes the screen.
	 */
	protected void finishWithResult(int type) {
		Intent intent = new Intent();
		intent.putExtra("extra_data", type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
