/*
 * Assembles a dialog from DialogPart objects stacked vertically in a body layout and
 * DialogDecorator objects that adjust the window. The constructor creates and adds each part's
 * view in list order and calls onAttach. It then lets each decorator attach, edit the shared
 * window layout params and add a close button, and applies the params once at the end. Parts get
 * onShow when the dialog is shown and onHide when dismiss is called. Builder collects parts and
 * decorators and copies both lists into the dialog.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsadex.pocket.sangforwidget.dialog.any.DialogDecorator;
import com.garsadex.pocket.sangforwidget.dialog.any.part.DialogPart;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 由零件拼成的对话框：零件的视图自上而下排列，装饰器调整窗口并可加关闭按钮。
 * The parts' views are made when the dialog is built, so their setters work right after build().
 */
public class AppDialog extends Dialog {

    private final List<DialogPart> parts;
    private final List<DialogDecorator> decorators;

    protected AppDialog(Context context, List<DialogPart> parts, List<DialogDecorator> decorators) {
        super(context, R.style.theme_moa_base_dialog);
        this.parts = parts;
        this.decorators = decorators;
        setContentView(R.layout.dialog_app_parts);
        FrameLayout outer = (FrameLayout) findViewById(R.id.fl_app_dialog_outer);
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_app_dialog_content);
        LinearLayout body = (LinearLayout) findViewById(R.id.ll_app_dialog_body);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (DialogPart part : parts) {
            View view = part.createView(inflater, body);
            // A part may return null from createView and is still attached, receiving the show and
            // hide calls without adding a view.
            if (view != null) {
                body.addView(view);
            }
            part.onAttach(this);
        }
        // The decorators edit the same params object in order, so a later decorator overrides an
        // earlier one on the same field. The window receives the params only after the loop.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        for (DialogDecorator decorator : decorators) {
            decorator.attachDialog(this);
            decorator.applyLayoutParams(lp, dm);
            decorator.addCloseButton(outer, content);
        }
        getWindow().setAttributes(lp);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                for (DialogPart part : AppDialog.this.parts) {
                    part.onShow(AppDialog.this);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Each part's onHide runs before the window is dismissed.
        for (DialogPart part : parts) {
            part.onHide(this);
        }
        super.dismiss();
    }

    /** Collects the parts and decorators in order; build() makes the dialog. */
    public static class Builder {
        protected final Context context;
        private final List<DialogPart> parts = new ArrayList<DialogPart>();
        private final List<DialogDecorator> decorators = new ArrayList<DialogDecorator>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder add(DialogPart part) {
            parts.add(part);
            return this;
        }

        public Builder add(DialogDecorator decorator) {
            decorators.add(decorator);
            return this;
        }

        public AppDialog build() {
            // Copies the lists, so adding to the builder after build() does not change a dialog
            // already built.
            return new AppDialog(context, new ArrayList<DialogPart>(parts),
                    new ArrayList<DialogDecorator>(decorators));
        }
    }

    public static class AppDialogBuilder extends Builder {
        public AppDialogBuilder(Context context) {
            super(context);
        }
    }
}
