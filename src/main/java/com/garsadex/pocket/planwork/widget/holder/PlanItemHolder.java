/*
 * Draws one cell of a plan row. A PlanItem with non-empty text gets a tinted ShapeView whose
 * rounded corners and horizontal padding depend on whether the cell is a left or right edge or is
 * linked to a neighbour. The text shows only on a left edge or a linked shift. Empty text hides
 * the shape.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class PlanItemHolder extends BaseHolder {
	public ShapeView shape;
	public TextView planText;
	
	public PlanItemHolder(Context context, View itemView) {
		super(context, itemView);
		shape = (ShapeView) itemView.findViewById(R.id.sv_shape);
		planText = (TextView) itemView.findViewById(R.id.tv_plan);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		
		PlanItem pitem = (PlanItem) item;
		String text = pitem.getText();
		if(!TextUtils.isEmpty(text)) {
			int paddingLeft = 0;
			int paddingRight = 0;
			boolean bleft = false;
			boolean bright = false;
			boolean showText = false;
			
			// Caches the edge padding so a cell that is both left and right edge reads the
			// dimension once and uses it on both sides.
			Integer paddingPartWhenEdge = null;
			if(pitem.isLeftEdge()) {
				bleft = true;
				showText = true;
				// 端头不用margin
				paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.plan_table_plan_item_padding_when_edge);
				paddingPartWhenEdge = paddingLeft;
			}
			if(pitem.isRightEdge()) {
				bright = true;
				if(null == paddingPartWhenEdge) {
					paddingPartWhenEdge = context.getResources().getDimensionPixelSize(R.dimen.plan_table_plan_item_padding_when_edge);
				}
				paddingRight = paddingPartWhenEdge;
			}
			// A linked shift always shows its text and takes the linked-shift margin on the left,
			// unless it is also a left edge, which keeps the edge padding.
			if(pitem.isLinkedShift()) {
				showText = true;
				if(!pitem.isLeftEdge()) {
					paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.plan_table_linked_shift_margin);
				}
			}
			// Linking to a neighbour rounds that side's corners like an edge does, but adds no
			// padding and does not show the text by itself.
			if(!bleft && pitem.isLinkedLeft()) {
				bleft = true;
			}
			if(!bright && pitem.isLinkedRight()) {
				bright = true;
			}
			// Padding is set on every bind, zeros included, so a recycled row does not keep the
			// padding of the item it showed before. Example: a cell that is only a left edge gets
			// the edge padding on the left, 0 on the right, corners 9, and shows its text.
			itemView.setPadding(paddingLeft, 0, paddingRight, 0);
			// corner bit flags: 9 for the left corners, 6 for the right corners
			int corners = 0;
			corners |= (bleft ? 9 : 0);
			corners |= (bright ? 6 : 0);
			shape.setRoundCornors(corners);
			// The item's view type serves as the colour, resolved against the shape's drawable
			// state at bind time.
			shape.setColor(createTint(item.getViewType()).getColorForState(shape.getDrawableState(), 0));
			shape.setVisibility(View.VISIBLE);
			planText.setText(showText ? text : "");
		} else {
			// The text is cleared too, so a recycled row shows nothing from its previous item.
			shape.setVisibility(View.GONE);
			planText.setText("");
		}
	}
	
	/**
	 * Two states: when enabled, the view type is used unchanged as an ARGB colour; when disabled,
	 * its RGB bits are kept and the alpha byte becomes 0x66. Example: 0xFF3366CC turns into
	 * 0x663366CC when disabled.
	 */
	private ColorStateList createTint(int viewType) {
		int[][] states = { {android.R.attr.state_enabled}, 
				  {-android.R.attr.state_enabled}
				};
		
		int[] colors = {viewType, (viewType & 0x00ffffff)| 0x66000000 };
		return new ColorStateList(states, colors);
	}
}
