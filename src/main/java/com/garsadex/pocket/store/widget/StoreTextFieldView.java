/*
 * TextFieldView variant that keeps the parent's behavior and only swaps in the
 * store_view_textfield content layout.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 产品商品界面内容渲染
 */
public class StoreTextFieldView extends TextFieldView{

	public StoreTextFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentView() {
		return R.layout.store_view_textfield;
	}
}
