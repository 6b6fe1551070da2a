/*
 * A screen-sized dialog that hosts a ShiftSelectLayout with a close button. Its size is the base
 * size plus one close-button outset dimension in each direction. Callers fill the layout through
 * getShiftLayout.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.planwork.widget.ShiftSelectLayout;
import com.garsadex.procuratorate.R;

/**
 * 班次选择窗口
 */
public class ShiftSelectDialog extends ScreenSizedDialog {

    private ShiftSelectLayout shiftLayout;

    private View closeButton;

    public ShiftSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_shift_select;
    }

    @Override
    protected void onContentReady() {
        // This runs from the ScreenSizedDialog constructor, before this class's constructor body,
        // so the views are bound by the time a caller gets the dialog.
        super.onContentReady();

        shiftLayout = (ShiftSelectLayout) findViewById(R.id.ssl);
        closeButton = (View) findViewById(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int computeHeight(int maxHeight) {
        // Example: on a 1920-pixel-tall display, with the dimension at 40 pixels, the height is
        // 1740 + 40 = 1780 pixels.
        return super.computeHeight(maxHeight)
                + getContext().getResources().getDimensionPixelSize(R.dimen.single_dialog_lenght_of_close_button_outsize);
    }

    @Override
    protected int computeWidth(int maxWidth) {
        return super.computeWidth(maxWidth)
                + getContext().getResources().getDimensionPixelSize(R.dimen.single_dialog_lenght_of_close_button_outsize);
    }

    public ShiftSelectLayout getShiftLayout() {
        return this.shiftLayout;
    }
}
