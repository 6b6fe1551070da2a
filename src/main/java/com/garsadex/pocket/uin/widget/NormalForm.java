/*
 * Base for forms whose left part shows a name and optional icon. It hands that part to a
 * LeftIconForm helper, which is bound to the left layout, given default resources and the Form
 * styleable attributes, and refreshed after XML takes effect. When the margin attribute is on, it
 * also sets a wrap-content left, fill-width right layout. The form value is saved to and restored
 * from a Bundle as a Parcelable.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.FormValue;
import com.garsadex.pocket.uin.widget.forms.parts.LeftIconForm;
import com.garsadex.procuratorate.R;

public abstract class NormalForm extends FixedRatioForm {

	/**
	 * Created in onPreInit; every other method here calls into it and relies on that having run
	 * first.
	 */
	private LeftIconForm iconForm;
	
	/**
	 * 为true时使用默认的布局（左边wrap_content，中间留间隔）
	 */
	private boolean marginEnabled;
	
	public NormalForm(Context context) {
		super(context);
	}

	public NormalForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	public NormalForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onPreInit() {
		super.onPreInit();
		iconForm = new LeftIconForm(context);
	}

	@Override
	protected Integer makeLeftLayout() {
		return R.layout.view_normal_form_left;
	}

	@Override
	protected void onLeftLayoutAttach(View layoutView) {
		// Passes the inflated left layout to the helper so it can find its name and icon views.
		iconForm.bindViews(layoutView);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		Resources res = getResources();
		// Default resources go to the helper before attributes are read, so XML values can replace
		// them.
		iconForm.applyResources(res);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
			if (t != null) {
				// Index 18 of the Form styleable enables the margin layout. It keeps the current
				// value, false unless set, when the attribute is absent.
				marginEnabled = t.getBoolean(18, marginEnabled);
				// The helper reads from the same TypedArray, so this must come before the recycle
				// call below.
				iconForm.applyAttributes(t, Styleables.Styleable.Form);
				t.recycle();
			}
		}
	}
	
	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		if (marginEnabled) {
			// Applied after super.xmlTakeEffects so it overrides any widths set there.
			applyDefaultLayout();
		}
		// Refreshes after all attribute values have been assigned.
		iconForm.refresh();
	}
	
	/**
	 * 使用默认的布局
	 */
	public void applyDefaultLayout() {
		// The gap between the left and right parts is the form margin dimension in pixels. The
		// left part wraps its content and the right part takes the remaining width.
		int dimen = getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
		setLeftWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		setRightWidthAndWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		setCenterDividerWidthAndWeight(dimen, 0);
	}
	
	/**
	 * Takes a dp value and passes it unchanged to the helper.
	 */
	public void setNameIconGap(int dpValue) {
		iconForm.setIconTextGap(dpValue);
	}
	
	public void setNameEnabled(boolean enabled) {
		iconForm.setIconVisible(enabled);
	}

	/**
	 * Takes an sp value and passes it unchanged to the helper.
	 */
	public void setNameTextSize(int spValue) {
		iconForm.setNameTextSize(spValue);
	}

	public void setNameTextColor(int color) {
		iconForm.setNameTextColor(color);
	}

	public void setNameTextColor(ColorStateList colors) {
		iconForm.setNameTextColor(colors);
	}

	public void setNameIcon(int resId) {
		iconForm.setIconResource(resId);
	}

	/** Shows (true) or hides the icon beside the name. */
	public void setNameIconEnabled(boolean enabled) {
		ImageView icon = iconForm.getIconView();
		// Does nothing when the helper has no icon view.
		if (icon != null) {
			icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public ImageView getNameIcon() {
		return iconForm.getIconView();
	}
	
	public void setNameIconOnClickListener(View.OnClickListener l) {
		iconForm.setIconOnClickListener(l);
	}

	public void setName(int strId) {
		iconForm.setNameTextResource(strId);
	}
	
	public void setName(String name) {
		iconForm.setNameText(name);
	}
	
	public void setName(CharSequence name) {
		iconForm.setNameText(name);
	}
	
	public String getName() {
		return iconForm.getNameText();
	}
	
	public void setNameSelected(boolean selected) {
		iconForm.setNameSelected(selected);
	}
	
	public TextView getTvName() {
		return iconForm.getNameView();
	}

	public void setIconMarginTop(int marginTop) {
		iconForm.setIconMargin(marginTop);
	}

	@Override
	public void save(String key, Bundle bundle) {
		// Stores the FormValue as a Parcelable under key in bundle.
		bundle.putParcelable(key, getFormValue());
	}

	@Override
	public void restore(String key, Bundle bundle) {
		// If the key is absent, getParcelable returns null and that null is passed to
		// setFormValue.
		setFormValue((FormValue) bundle.getParcelable(key));
	}
	
}
