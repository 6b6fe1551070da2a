/*
 * Full-screen confirmation shown after a startup image is submitted; its only action is a back
 * view that closes it. adjustLayout sizes the success icon block to two thirds of the display
 * height. It then sets the back view's top margin to half of the height left over after that block
 * and a 49 dp icon size.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 设置启动页结果界面
 */
public class SetStartUpResultActivity extends BaseFragmentActivity {
	
	private View backView;
	
	private LinearLayout successIconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// 取消状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_startup_result_layout);
		
		initViews();
		
		adjustLayout();
	}
	
	// 初始化界面
	private void initViews() {
		backView = findViewById(R.id.back_view);
		successIconView = (LinearLayout) findViewById(R.id.success_icon);
		
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 调整界面显示
	private void adjustLayout() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// For a 1920 px display: height = (int) 1267.2 = 1267.
		int height = (int) (wm.getDefaultDisplay().getHeight() * 0.66);
		
		LayoutParams successParams = (LayoutParams) successIconView.getLayoutParams();
		successParams.height = height;
		
		int icoSize = (int) DensityUtils.dpToPx(getResources(), 49);
		// Continuing that example at a density of 3, icoSize is 147 and topPadding = (1920 - 1267
		// - 147) / 2 = 253 px.
		int topPadding = (wm.getDefaultDisplay().getHeight() - height - icoSize) / 2;
		
		LayoutParams backParams = (LayoutParams) backView.getLayoutParams();
		backParams.topMargin = topPadding;
	}
}
