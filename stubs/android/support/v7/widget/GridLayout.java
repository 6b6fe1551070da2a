// Stands in for the support library's GridLayout (com.android.support:gridlayout-v7), which the
// registry does not serve. It is the platform GridLayout (API 14+) under the support name; its
// LayoutParams, HORIZONTAL and column/row counts are the platform's.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
