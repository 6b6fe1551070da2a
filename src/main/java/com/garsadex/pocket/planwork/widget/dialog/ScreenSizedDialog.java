/*
 * Base class for themed dialogs sized from the display. The constructor sets the subclass's layout
 * and lets the subclass bind its views. It then measures the screen and pins the window to the
 * bottom at the width and height that the two hooks return. Subclasses supply the layout and may
 * override either size hook.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.pocket.sangforwidget.dialog.ThemedDialog;

/**
 * 占用屏幕一定尺寸区域的弹出层
 */
public abstract class ScreenSizedDialog extends ThemedDialog {

	public ScreenSizedDialog(Context context) {
		super(context);
		
		int layoutRedId = getLayoutResId();
		setContentView(layoutRedId);
		// This runs after setContentView and before the size hooks, so subclasses can find their
		// views here. Because it is called from this constructor, a subclass field assigned here
		// must not also have an initializer, or the initializer overwrites the value when the
		// subclass constructor resumes.
		onContentReady();
		
   		Window window = getWindow();
		
		DisplayMetrics d = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(d);
		
		int maxWidth = d.widthPixels;
		int maxHeight = d.heightPixels;
		
		int width = computeWidth(maxWidth);
		int height = computeHeight(maxHeight);
		
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.gravity = Gravity.BOTTOM;
	    lp.width = width;
	    lp.height = height;
	    window.setAttributes(lp);
	}
	
    protected void onContentReady() {
        
    }
    
    protected int computeHeight(int maxHeight) {
        // Example: a 1920-pixel-tall display gives (int)(1920 × 0.9063) = 1740 pixels.
        return (int) (maxHeight * 0.9063f);
    }

	protected int computeWidth(int maxWidth) {
        // Example: a 1080-pixel-wide display gives (int)(1080 × 0.6) = 648 pixels.
        return (int) (maxWidth * 0.6f);
    }

    /**
	 * 取得屏幕尺寸弹出层的布局资源ID
     */
    protected abstract int getLayoutResId();

}
