/*
 * Shows the moment management screen: a title bar and two tappable rows that open the label
 * settings page and the blacklist page through AppRouter. The activity itself is passed to
 * TitleBar.create and set as the click listener on both rows. onClick then dispatches by view id.
 */
package com.garsadex.pocket.moment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.uin.widget.TextTouchableLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class MomentManagementActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextTouchableLayout labelSettingsLayout;
	private TextTouchableLayout blacklistLayout;
	private TitleBar titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, which looks up its views with findViewById.
		setContentView(R.layout.activity_moment_management);
		setupViews();
		initData();
	}

	protected void setupViews(){
		// onClick handles the ids view_title_left and view_title_right alongside the two row ids.
		titleBar = TitleBar.create(this, this, this, this, R.string.moment_management, this, ImageButton.class, R.drawable.new_back_btn);
		labelSettingsLayout = (TextTouchableLayout)findViewById(R.id.ttl_label_settings);
		blacklistLayout = (TextTouchableLayout)findViewById(R.id.ttl_blacklist);
		// Both rows share this activity as their listener, so onClick tells them apart only by id.
		labelSettingsLayout.setOnClickListener(this);
		blacklistLayout.setOnClickListener(this);
	}
	
	/**
	 * Runs after setupViews in onCreate. It does nothing here, and being protected it can be
	 * overridden.
	 */
	protected void initData(){
		
	}

	/**
	 * 打开标签设置管理页面
	 */
	protected void openSettings() {
		AppRouter.MomentIntents.startMomentLabelSetting(this);
	}

	/**
	 * 打开屏蔽人管理页面
	 */
	protected void openBlacklist() {
		AppRouter.MomentIntents.startMomentBlacklist(this);
	}
	
	protected void closePage(){
		finish();
	}
	/**
	 * Does nothing here. It is reached when the view_title_right id is clicked.
	 */
	protected void onRightTitleClick(){
		
	}
	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and are ignored.
		switch(v.getId()){
		case R.id.view_title_left:
			closePage();
			break;
		case R.id.view_title_right:
			onRightTitleClick();
			break;
		case R.id.ttl_label_settings:
			openSettings();
			break;
		case R.id.ttl_blacklist:
			openBlacklist();
			break;
		default:
			break;
		}
	}
	
}
