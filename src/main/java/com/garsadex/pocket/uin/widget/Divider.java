/*
 * Draws a line whose colour, thickness and left offset are configurable, as the content of a
 * DiyWidget. It inflates view_divider and finds the inner line view in initLayout. Defaults come
 * from resources and Divider styleable attributes override them. xmlTakeEffects then applies the
 * values once the line view exists, and the public setters restyle it later at run time.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public class Divider extends DiyWidget {
	
	/**
	 * Found in initLayout; every setter dereferences it, so they are for use once construction has
	 * finished.
	 */
	private View divider;
	/**
	 * These fields are filled in while the superclass constructor runs; a Java field initializer
	 * here would run afterwards and overwrite the values read from resources and XML.
	 */
	private int color;
	private int strokeWidth;
	private int margin;
	
	public Divider(Context context) {
		super(context);
	}
	
	public Divider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Divider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Divider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_divider;
	}
	
	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		Resources res = getResources();
		color = res.getColor(R.color.form_divider_color);
		strokeWidth = res.getDimensionPixelSize(R.dimen.public_height_line);
		margin = 0;
	}
	
	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Divider);
			if (ta != null) {
			    // Divider styleable indexes: 0 colour, 2 stroke width, 1 margin; each read keeps
			    // the value set by assignDefaultXml when the attribute is absent.
			    color = ta.getColor(0, color);
			    strokeWidth = ta.getDimensionPixelSize(2, strokeWidth);
			    margin = ta.getDimensionPixelSize(1, margin);
			    ta.recycle();
			}
		}
		
	}
	
	@Override
    protected void initLayout(View rootLayout) {
	    super.initLayout(rootLayout);
	    divider = rootLayout.findViewById(R.id.v_divider);
    }
	
	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Runs after initLayout in DiyWidget's init sequence, which is why divider is already
		// found here.
		setColor(color);
		setStrokeWidthAndMargin(strokeWidth, margin);
	}
	
	public void setColor(int color) {
		divider.setBackgroundColor(color);
	}
	
	public void setStrokeWidth(int width) {
		ViewGroup.LayoutParams llParams = divider.getLayoutParams();
		// The thickness is stored as the layout height; when the line's params are not
		// LinearLayout.LayoutParams the call changes nothing.
		if (llParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llParams;
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			}
			lp.height = width;
			divider.setLayoutParams(lp);
		}
	}
	
	public void setMargin(int start) {
		ViewGroup.LayoutParams llParams = divider.getLayoutParams();
		if (llParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llParams;
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			}
			// Only the left edge moves: start = 16 shifts the line's left end 16 px inward while
			// its right end stays put.
			lp.leftMargin = start;
			divider.setLayoutParams(lp);
		}
	}
	
	/**
	 * Sets height and left margin in a single setLayoutParams call instead of the two that
	 * separate setters would make.
	 */
	public void setStrokeWidthAndMargin(int width, int start) {
		ViewGroup.LayoutParams llParams = divider.getLayoutParams();
		if (llParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llParams;
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			}
			lp.height = width;
			lp.leftMargin = start;
			divider.setLayoutParams(lp);
		}
	}
	
	
}
