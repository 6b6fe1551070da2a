/*
 * Wraps one InputDialog whose content holds a name field and a type field. The chained setters and
 * the Builder all write straight into that single dialog. Tapping the type field starts a
 * caller-given intent, for a result when the dialog's context is an Activity. Showing the dialog
 * opens the keyboard on the name field, and getInputText reads what was typed.
 */
package com.garsadex.pocket.ui.widget.attrinput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.SingleButtonPocketDialog;
import com.garsadex.pocket.sangforwidget.util.DialogHelper;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 添加自定义属性的对话框：输入属性名称，点击类型栏跳转选择类型，底部一个确认按钮。
 * Same content as CustomerFormDialog (its layout), with a single button.
 */
public class AttrInputDialog {

    /**
     * Created once in the constructor and never replaced, so every setter and every build() call
     * refer to this same dialog.
     */
    private final InputDialog dialog;

    public AttrInputDialog(Context context) {
        dialog = new InputDialog(context);
    }

    public InputDialog getDialog() {
        return dialog;
    }

    public AttrInputDialog setTitle(String title) {
        dialog.setTitleText(title);
        return this;
    }

    public AttrInputDialog setHint(String hint) {
        // Reaches into nameForm, which bindContent assigns, so the content must already be bound
        // or this call throws; the same holds for the typeForm setters below.
        dialog.nameForm.setHint(hint);
        return this;
    }

    public AttrInputDialog setMaxLength(int length) {
        dialog.nameForm.setValueMaxLen(length);
        return this;
    }

    public AttrInputDialog setTypeLabel(String label) {
        dialog.typeForm.setName(label);
        return this;
    }

    public AttrInputDialog setFieldValue(String value) {
        dialog.typeForm.setValue(value);
        return this;
    }

    /** The type picker started when the type field is tapped; its result comes with requestCode. */
    public AttrInputDialog setIntentForResult(Intent intent, int requestCode) {
        // Both values are only read when the type field is tapped, so they can be set or changed
        // at any time before the tap.
        dialog.intent = intent;
        dialog.requestCode = requestCode;
        return this;
    }

    public static class Builder {

        private final AttrInputDialog input;

        public Builder(Context context) {
            input = new AttrInputDialog(context);
        }

        public Builder setTitle(String title) {
            input.setTitle(title);
            return this;
        }

        public Builder setNameHint(String hint) {
            input.setHint(hint);
            return this;
        }

        public Builder setNameMaxLength(int length) {
            input.setMaxLength(length);
            return this;
        }

        public Builder setFieldName(String name) {
            input.setTypeLabel(name);
            return this;
        }

        public Builder setFieldValue(String value) {
            input.setFieldValue(value);
            return this;
        }

        public Builder setIntentForResult(Intent intent, int requestCode) {
            input.setIntentForResult(intent, requestCode);
            return this;
        }

        /** Always the same dialog, so later setter calls change the dialog already shown. */
        public InputDialog build() {
            return input.getDialog();
        }
    }

    public static class InputDialog extends SingleButtonPocketDialog {

        public PureEditableForm nameForm;
        public TextImageNormalForm typeForm;
        private TextView titleView;

        private Intent intent;
        private int requestCode;

        public InputDialog(Context context) {
            super(context);
            // Touching outside keeps the dialog, so typed input is not lost by accident.
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected Integer getTitleLayoutId() {
            return R.layout.view_title_of_single_dialog;
        }

        @Override
        protected void bindTitle(View titleView) {
            // The title TextView is kept so that getTitleView can return it to the base class.
            this.titleView = (TextView) titleView.findViewById(R.id.tv_title_of_single_dialog);
        }

        @Override
        protected TextView getTitleView() {
            return titleView;
        }

        @Override
        protected Integer getContentLayoutId() {
            return R.layout.customer_from_dialog;
        }

        @Override
        protected void bindContent(View contentView) {
            nameForm = (PureEditableForm) contentView.findViewById(R.id.pef_name_of_customer_form_double_btn_dialog);
            typeForm = (TextImageNormalForm) contentView.findViewById(R.id.tinf_field_type_of_customer_form_double_btn_dialog);
            typeForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no intent set, a tap on the type field does nothing.
                    if (intent == null) {
                        return;
                    }
                    // Only an Activity can receive a result. From any other context the picker is
                    // started plainly, and requestCode plays no part.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }

        /** Opens the keyboard on the name field once the window has focus. */
        @Override
        public void show() {
            super.show();
            final EditText editText = nameForm.getEditText();
            // Posting with a 200 ms delay gives the newly shown window time to come up before the
            // keyboard is requested for the name field.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showSoftInput(context, editText);
                }
            }, 200);
        }

        public String getInputText() {
            // Returns only the name field's value; the chosen type is shown in typeForm and is not
            // read here.
            return nameForm.getValue();
        }

        @Override
        public void dismiss() {
            // The check lets dismiss be called when the dialog is already gone, for example twice
            // in a row, without calling the base dismiss again.
            if (isShowing()) {
                super.dismiss();
            }
        }
    }
}
