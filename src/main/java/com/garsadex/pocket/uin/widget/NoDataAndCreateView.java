/*
 * An empty-state view with a message and an action button. Its setters pass text, visibility and a
 * click listener straight to the two views found in its layout.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class NoDataAndCreateView extends DiyWidget {

	private TextView emptyText;
	private Button actionButton;
	
	public NoDataAndCreateView(Context context) {
		super(context);
	}

	public NoDataAndCreateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoDataAndCreateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.diy_no_data_and_create;
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		// Both views are null until this runs, so each setter below must be called after the
		// layout is bound.
		emptyText = (TextView) layoutView.findViewById(R.id.tv_of_no_data_and_create);
		actionButton = (Button) layoutView.findViewById(R.id.btn_of_no_data_and_create);
	}
	
	public void setEmptyText(int resId) {
		emptyText.setText(resId);
	}
	
	public void setButtonText(int resId) {
		actionButton.setText(resId);
	}
	
	public void setButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
		actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setOnButtonClickListener(View.OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}

}
