package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garsadex.pocket.workflow.custom.item.ItemField;

/** A vertical layout of custom form fields; a location field asks its host to locate. */
public class CustomFormLayout extends LinearLayout {

	/** Fills a location field: the host locates and puts the place into textField and field. */
	public interface LocationPickListener {
		void onSelectLocation(TextFieldView textField, ItemField field);
	}

	public CustomFormLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
