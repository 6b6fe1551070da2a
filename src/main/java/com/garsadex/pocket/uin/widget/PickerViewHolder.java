/*
 * Declares the binding steps a picker row holder must provide: its views, its data, its adapter
 * position and the whole adapter. The constructor ignores its view.
 */
package com.garsadex.pocket.uin.widget;

import android.view.View;
import android.widget.ListAdapter;

public abstract class PickerViewHolder {

	public PickerViewHolder(View view) {
	}

	/** 初始化视图：绑定视图里的控件，并在需要时设定更多的效果 */
	public abstract void bindView(View view);

	/** 绑定视图的数据 */
	public abstract void bindData(Object item);

	/** 显示数据适配器下标 */
	public abstract void bindPosition(int position);

	/** 显示数据总适配器 */
	public abstract void bindAdapter(ListAdapter adapter);

}
