/*
 * Fits a dialog window and its layout for a close button at the top-right corner.
 * applyLayoutParams sizes and offsets the window from the screen width. addCloseButton moves the
 * content away from the top-right edge and adds a close image there. Clicking the image dismisses
 * the dialog stored by attachDialog, so attachDialog must be called before the button can be
 * clicked.
 */
package com.garsadex.pocket.sangforwidget.dialog.any;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.procuratorate.R;

public class CloseButtonDecorator implements DialogDecorator {

    private Context context;
    private AppDialog dialog;


    public CloseButtonDecorator(Context context) {
        this.context = context;
    }

    @Override
    public void attachDialog(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void applyLayoutParams(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        // 窗口在左侧对齐
        lp.gravity = Gravity.LEFT;

        // 窗口宽度为屏幕宽度的 93.7%，横向偏移为屏幕宽度的 4.7%
        lp.width = (int) (dm.widthPixels * 0.93700004f);
        // Both values are truncated toward zero: on a 1080-pixel-wide screen the width is (int)
        // 1011.96 = 1011 and x is (int) 50.76 = 50.
        lp.x = (int) (dm.widthPixels * 0.047f);
    }

    @Override
    public void addCloseButton(FrameLayout dialog, FrameLayout content) {


        // The cast needs content to already have FrameLayout params. The same outset is applied to
        // right and top, which leaves room at that corner for the button.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) content.getLayoutParams();

        fl.rightMargin = fl.topMargin = context.getResources().
                getDimensionPixelSize(R.dimen.single_dialog_lenght_of_close_button_outsize);

        content.setLayoutParams(fl);


        ImageView closeButton = new ImageView(context);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer-class qualifier reaches the AppDialog field, because the method
                // parameter named dialog is the outer FrameLayout and hides it.
                CloseButtonDecorator.this.dialog.dismiss();
            }
        });
        closeButton.setImageResource(R.drawable.v2__public__close_dialog);

        int buttonLength = context.getResources().getDimensionPixelSize(R.dimen.dialog_close_button_edge_len);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                buttonLength,
                buttonLength);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;

        dialog.addView(closeButton, lp);
    }
}
