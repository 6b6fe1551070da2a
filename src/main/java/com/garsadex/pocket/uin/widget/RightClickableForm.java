/*
 * An abstract NormalForm that sets the content's right padding to zero once the base has applied
 * its XML settings.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class RightClickableForm extends NormalForm {

    public RightClickableForm(Context context) {
        super(context);
    }

    public RightClickableForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightClickableForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void xmlTakeEffects() {
		// super runs first so the zero padding replaces whatever right padding the XML setup gave.
		super.xmlTakeEffects();	
		setContentPaddingRight(0);
    }
	
}
