/*
 * Shows a PlanItem's text over a ShapeView tinted with the item's view type, and hides the shape
 * when the text is empty. A ShapeTextSizeAdjuster is built once over the shape and text views;
 * disabling the row also disables the shape.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.ShapeTextSizeAdjuster;
import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class ShapePlanHolder extends BaseHolder {
	public TextView text;
	public ShapeView shape;
	private ShapeTextSizeAdjuster binder;
	
	public ShapePlanHolder(Context context, View itemView) {
		super(context, itemView);
		text = (TextView) itemView.findViewById(R.id.tv_plan);
		shape = (ShapeView)itemView.findViewById(R.id.sv_shape);
		binder = new ShapeTextSizeAdjuster(shape, text);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		PlanItem pitem = (PlanItem)item;
		String planText = pitem.getText();
		// The text is set even when empty, so a recycled row clears its old label before the shape
		// is shown or hidden.
		text.setText(planText);
		if(!TextUtils.isEmpty(planText)) {
			shape.setVisibility(View.VISIBLE);
			// The colour is chosen for the shape's drawable state as it stands at bind time.
			shape.setColor(createTint(item.getViewType()).getColorForState(shape.getDrawableState(), 0));
		} else {
			shape.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setItemEnabled(boolean enable) {
		super.setItemEnabled(enable);
		// The shape is enabled or disabled with the row view, because the row's state does not
		// pass down to it.
		shape.setEnabled(enable);
	}
	
	/**
	 * Same tint as PlanItemHolder: the view type is the enabled colour, and the disabled colour
	 * keeps the RGB bits with alpha 0x66. For example, 0xFF00AA00 becomes 0x6600AA00.
	 */
	private ColorStateList createTint(int viewType) {
		int[][] states = { {android.R.attr.state_enabled}, 
				  {-android.R.attr.state_enabled}
				};
		
		int[] colors = {viewType, (viewType & 0x00ffffff)| 0x66000000 };
		return new ColorStateList(states, colors);
	}

	
}
