/*
 * A footer row that inflates view_bottom_add into itself and lets callers set the label of its
 * tv_value text view from a string resource. Each constructor runs init once, guarded by the
 * initialized flag, and setText does nothing if the label was not found.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class BottomItem extends FrameLayout {

	protected TextView textView;
	protected Context context;

	public BottomItem(Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			init(context, null);
		}
	}

	public BottomItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	public BottomItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	private boolean initialized;

	protected void init(Context context, AttributeSet attrs) {
		this.context = context;
		// With attachToRoot true, inflate returns this frame itself, so the lookup searches the
		// freshly inflated children.
		View inflate = LayoutInflater.from(context).inflate(R.layout.view_bottom_add, this, true);
		textView = (TextView) inflate.findViewById(R.id.tv_value);
	}

	public void setText(int resId) {
		if (textView != null) textView.setText(resId);
	}
}
