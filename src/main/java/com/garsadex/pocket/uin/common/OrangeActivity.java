/*
 * Shows the activity_orange layout and looks up its face image, message text and action button
 * once the content view is set.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.procuratorate.R;

public class OrangeActivity extends BaseFragmentActivity {
	/*
	 * 页面主体中间图片
	 */
	private ImageView faceView;
	private TextView msgView;
	private Button actionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below, which would otherwise find nothing.
		setContentView(R.layout.activity_orange);
		faceView = (ImageView) findViewById(R.id.iv_face);
		msgView = (TextView) findViewById(R.id.tv_msg);
		actionButton = (Button) findViewById(R.id.btn_action);
	}

}
