/*
 * Builds a title-less dialog for an expense type entirely in code: a title, a name field, the
 * type's icon and a row of one or two buttons. The abstract Builder creates exactly one TypeDialog
 * when it is constructed. Every builder setter writes into that same dialog, so one builder yields
 * one dialog, and getDialog hands it back without showing it. The self-referencing type parameter
 * lets each subclass builder keep its own type through a chain of calls. A tap on the icon starts
 * the icon-picker intent for a result only if an intent has been set and the context is an
 * Activity. The result then arrives in that Activity.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.uin.widget.IconImageView;

/**
 * The dialog that adds or edits an expense type: a name field and the type's icon, which opens
 * the icon picker when tapped. One or two buttons, set by the caller.
 */
public class TypeDialogBuilderHolder {

    /**
     * The fields are final and package-visible, so the Builder writes into them directly instead
     * of going through setters.
     */
    public static class TypeDialog extends Dialog {
        private final TextView titleView;
        private final TextView nameLabelView;
        private final EditText nameEdit;
        private final TextView iconLabelView;
        private final IconImageView iconView;
        private final Button firstButton;
        private final Button secondButton;

        TypeDialog(Context context) {
            super(context);
            // Android requires window features to be requested before any content is set, so this
            // call has to come before setContentView at the end of the constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = dp(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);

            titleView = text(context, 17, "#333333");
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);

            nameLabelView = text(context, 14, "#666666");
            root.addView(nameLabelView);
            nameEdit = new EditText(context);
            nameEdit.setSingleLine(true);
            root.addView(nameEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            iconLabelView = text(context, 14, "#666666");
            root.addView(iconLabelView);
            iconView = new IconImageView(context);
            int size = dp(context, 44);
            // The icon starts at a fixed 44dp square. setGridColumns can replace that size later
            // through these same layout params.
            root.addView(iconView, new LinearLayout.LayoutParams(size, size));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            firstButton = new Button(context);
            secondButton = new Button(context);
            // The second button stays hidden until setSecondButtonText is called. While it is
            // GONE, its weight does not count, so the first button takes the full width of the
            // row.
            secondButton.setVisibility(View.GONE);
            // Both buttons have width 0 and weight 1, so when both are visible they split the row
            // equally.
            buttons.addView(firstButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(secondButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad;
            root.addView(buttons, lp);
            setContentView(root);
        }

        public String getInputText() {
            return nameEdit.getText().toString();
        }

        public void setFirstButtonText(int resId) {
            firstButton.setText(resId);
        }

        public void setSecondButtonText(int resId) {
            secondButton.setText(resId);
            secondButton.setVisibility(View.VISIBLE);
        }

        public void setFirstButtonListener(View.OnClickListener listener) {
            firstButton.setOnClickListener(listener);
        }

        public void setSecondButtonListener(View.OnClickListener listener) {
            secondButton.setOnClickListener(listener);
        }
    }

    /** Shared builder; each setter returns the concrete builder so calls chain. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected final Context context;
        protected final TypeDialog dialog;
        /**
         * This stays null until setIconIntent is called, and until then a tap on the icon does
         * nothing.
         */
        private Intent iconIntent;
        private int iconRequestCode;

        protected Builder(Context context) {
            this.context = context;
            this.dialog = new TypeDialog(context);
            dialog.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at tap time rather than in the constructor, which lets
                    // setIconIntent be called after the builder is made. A non-Activity context
                    // makes the tap a no-op because startActivityForResult exists only on
                    // Activity.
                    if (iconIntent != null && Builder.this.context instanceof Activity) {
                        ((Activity) Builder.this.context).startActivityForResult(iconIntent, iconRequestCode);
                    }
                }
            });
        }

        /** The icon picker opened by a tap on the icon, and the request code its result comes back with. */
        public B setIconIntent(Intent intent, int requestCode) {
            this.iconIntent = intent;
            this.iconRequestCode = requestCode;
            // This unchecked cast is only correct when each subclass names itself as B, as
            // TypeAddDialogBuilder does.
            return (B) this;
        }

        public B setNameLabel(String label) {
            dialog.nameLabelView.setText(label);
            return (B) this;
        }

        public B setIconLabel(String label) {
            dialog.iconLabelView.setText(label);
            return (B) this;
        }

        public B setTitle(String title) {
            dialog.titleView.setText(title);
            return (B) this;
        }

        /** Sizes the icon as one cell of a grid with this many columns across the screen. */
        public B setGridColumns(int columns) {
            // A column count of zero or less leaves the icon at its current size, and the check
            // also avoids dividing by zero.
            if (columns > 0) {
                // Integer division gives a square cell size. For example, a screen 1080px wide
                // with 5 columns gives 216px by 216px.
                int size = context.getResources().getDisplayMetrics().widthPixels / columns;
                // The layout params are never null here because the constructor added the icon
                // with explicit params.
                dialog.iconView.getLayoutParams().width = size;
                dialog.iconView.getLayoutParams().height = size;
                dialog.iconView.requestLayout();
            }
            return (B) this;
        }

        public B bindType(PurchaseTypeVo type, ImageWorker imageWorker) {
            dialog.iconView.setPurchaseType(type, imageWorker);
            return (B) this;
        }

        public TypeDialog getDialog() {
            return dialog;
        }

        /**
         * This gives subclass builders, such as the edit builder, access to the name field without
         * exposing it to callers.
         */
        protected EditText nameEdit() {
            return dialog.nameEdit;
        }
    }

    public static class TypeAddDialogBuilder extends Builder<TypeAddDialogBuilder> {
        public TypeAddDialogBuilder(Context context) {
            super(context);
        }
    }

    /**
     * Converts dp to pixels and truncates the result, the same way for every size used in the
     * dialog.
     */
    static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static TextView text(Context context, int sp, String color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        // Each label gets 6dp of space above and below, which separates the rows without adding
        // margins.
        view.setPadding(0, dp(context, 6), 0, dp(context, 6));
        return view;
    }
}
