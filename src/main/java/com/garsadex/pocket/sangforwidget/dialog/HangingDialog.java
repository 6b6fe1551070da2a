/*
 * Abstract dialog with a close button and a card whose content each subclass supplies through
 * createContent during construction. The window is as wide as the screen minus the side margins
 * and is shifted up. Touches outside the dialog do not cancel it.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garsadex.procuratorate.R;

public abstract class HangingDialog extends ThemedDialog {
    public HangingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_hanging);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Moves the window up by half the close-button width dimension; a 40 px dimension
            // gives y = -20.
            wlp.y = -context.getResources().getDimensionPixelSize(R.dimen.hanging_dialog_close_width) / 2;
            wlp.width = window.getWindowManager().getDefaultDisplay().getWidth() - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_help_and_feedback_dialog_margin) * 2;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }

        findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HangingDialog.this.dismiss();
            }
        });

        CardView cardView = (CardView) findViewById(R.id.cv_content);
        // createContent and isRounded run inside this constructor, before the subclass's fields
        // are initialised.
        cardView.addView(createContent(cardView));
        if (isRounded()) {
            // A rounded card gets the radius dimension plus 2 px.
            cardView.setRadius(context.getResources().getDimensionPixelOffset(R.dimen.hanging_dialog_radius) + 2);
        }
        setCanceledOnTouchOutside(false);
    }

    protected abstract View createContent(FrameLayout parent);

    protected abstract boolean isRounded();
}
