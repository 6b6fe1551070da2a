/*
 * Form with a clickable image on the right, whose settings and views are held by a
 * ClickableImagePart. The part is made in onPreInit and every other hook uses it, so they rely on
 * onPreInit having run first. It is bound to the inflated right layout, filled from resource
 * defaults and then Form attributes, and pushed to the views by refresh. The value methods are
 * empty: both getters return null and setValue ignores its input.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.ClickableImagePart;
import com.garsadex.procuratorate.R;

/**
 *  带有文本和右侧图片的Form 
 */
public class RightClickableImageForm extends RightClickableForm
{
	ClickableImagePart imageHelper;

	public RightClickableImageForm(Context context) 
	{
		super(context);
	}
	
	public RightClickableImageForm(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}


	public RightClickableImageForm(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onPreInit() 
	{
		super.onPreInit();
		imageHelper = new ClickableImagePart(context);
	}
	
	@Override
	public String getValue() 
	{
		// not implement here
		return null;
	}

	@Override
	public String getValueTrim() 
	{
		// not implement here
		return null;
	}

	@Override
	public void setValue(String value) 
	{
		// not implement here
	}
	
	public void setClickableImage(int id)
	{
		imageHelper.setImageRes(id);
	}

	@Override
	protected Integer makeRightLayout() 
	{
		return R.layout.view_right_of_right_clickable_image_form;
	}
	
	@Override
	protected void onRightLayoutAttach(View rightView) 
	{
		imageHelper.bindViews(rightView);
	}
	
	@Override
	protected void assignDefaultXml() 
	{
		super.assignDefaultXml();
		imageHelper.applyResources(getResources());
	}
	
	@Override
	protected void assignXml(AttributeSet attrs)
	{
		super.assignXml(attrs);
		
		// The Form styleable is read again so the part can take its own attributes from it; the
		// array is recycled once the part has read them.
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
		if (ta != null)
		{
			imageHelper.applyAttributes(ta, Styleables.Styleable.Form);
			
			ta.recycle();
		}
	}
	
	@Override
	protected void xmlTakeEffects() 
	{
		// super runs first so the part's refresh comes after the base form's XML settings.
		super.xmlTakeEffects();
		
		imageHelper.refresh();
	}
	
	/** Applies the image settings made in code (e.g. setClickableImage) to the views. */
	public void applyStyle()
	{
		imageHelper.refresh();
	}

	public void setOnImageClickListener(OnClickListener li)
	{
		imageHelper.setClickListener(li);
	}
}
