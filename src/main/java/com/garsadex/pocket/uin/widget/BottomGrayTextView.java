/*
 * Inflates a layout holding a loading ProgressBar and a TextView. At bind time it styles the text
 * as empty, bottom-aligned, gray (0xff999999) and 15dp, and it exposes text setters; nothing here
 * changes the progress bar.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 带加载中进度条和灰色字体文本的view
 */
public class BottomGrayTextView extends DiyWidget {
	/**
	 * 加载中
	 */
	private ProgressBar progressBar;
	/**
	 * 文本
	 */
	private TextView textView;

	public BottomGrayTextView(Context c) {
		super(c);
	}

	public BottomGrayTextView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public BottomGrayTextView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_bottom_gray_txt;
	}

	@Override
	protected void initLayout(View root) {
		super.initLayout(root);
		progressBar = (ProgressBar) root.findViewById(R.id.pb_loading);

		textView = (TextView) root.findViewById(R.id.tv);
		// Styling is set in code, so it overrides whatever the layout file declares for this
		// TextView.
		textView.setText("");
		textView.setGravity(Gravity.BOTTOM);
		textView.setTextColor(0xff999999);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	}


	/**
	 * Both setters require initLayout to have bound textView.
	 */
	public void setText(String txt) {
		textView.setText(txt);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}
}
