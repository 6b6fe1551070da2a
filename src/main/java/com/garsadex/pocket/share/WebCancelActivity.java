/*
 * Screen that lets the user end the web-version login. Tapping the cancel button opens a yes/no
 * dialog, and confirming calls cancelWebLogin. That method asks the server asynchronously and, on
 * success, records the web login as offline and closes the screen. The title bar's back button
 * just finishes the activity.
 */
package com.garsadex.pocket.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseLaunchActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class WebCancelActivity extends BaseLaunchActivity {
	private TitleBar titleBar;
	// 取消网页版
	private Button cancelWebButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_web_cancel);
		// Title bar with an empty title, an image back button and a bar-code background colour.
		titleBar = TitleBar.create(this, this, this, this, R.string.title_null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		}, ImageButton.class, R.drawable.new_back_btn);
		titleBar.hideBottomLine();
		titleBar.setBackgroundColor2(this.getResources().getColor(
				R.color.bar_code_bg));
		
		// 取消Moa网页版
		cancelWebButton = (Button) findViewById(R.id.btn_cancel_web);
		cancelWebButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MoaAlertDialog dialog = new MoaAlertDialog(WebCancelActivity.this);
				dialog.setMessage(getString(R.string.if_cancel_web));
				dialog.setDetailText("");
				dialog.setNegativeText(getString(R.string.no));
				dialog.setPositiveText(getString(R.string.yes));
				dialog.showDialog();
				
				// The listener is set after showDialog, so the positive button runs cancelWebLogin only
				// after this assignment.
				dialog.setPositiveListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelWebLogin();
					}
				});
			}
		});
		
	}
	/**
	 * The result is ignored once the activity is finishing, so leaving the screen early also skips
	 * the toast and the saved status. On error only a toast appears and the screen stays open.
	 */
	public void cancelWebLogin() {
		
		// 异步取消网页版登录
		LoginApi.cancelWebLogin(new CallbackWithType(0) {
			@Override
			public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> result) {
				// 返回结果
				if (!isFinishing()) {
					if (result.error) {
						Toast.makeText(WebCancelActivity.this, R.string.cancel_web_moa_error,
								Toast.LENGTH_SHORT).show();
					} else {
						//修改Web登入状态
                        LoginUtils utils=new LoginUtils();
                        utils.saveWebLoginStatus(WebMode.WEB_OFFLINE);
						finish();
					}
				}
			}
		});
	}

}
