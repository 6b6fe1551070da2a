/*
 * Builds a dialog with an editable name field, a tappable field-type row, a title and two buttons,
 * configured through the nested Builder. bindViews looks up these views in the content view and
 * wires the defaults: both buttons close the dialog, and tapping the field-type row launches the
 * stored intent. show focuses the name field and opens the keyboard after a short delay. Builder
 * setters write straight into nameForm and fieldTypeForm, so these fields must already be bound
 * when the constructor returns.
 */
package com.garsadex.pocket.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.MoaBaseDialog;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

/**
 *
 * 用于 客户添加编辑等dialog
 * @deprecated 
 *
 */
@Deprecated
public class CustomerFormDialog extends MoaBaseDialog {
    public PureEditableForm nameForm;
    public TextImageNormalForm fieldTypeForm;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    /**
     * Launched when the field-type row is tapped. While it is null the tap does nothing.
     * requestCode goes with it only when the context is an Activity.
     */
    public Intent intent;
    public int requestCode;

    //use Builder to new one
    public CustomerFormDialog(Context context) {
        super(context);
        // Touches outside the dialog do not close it. The buttons close it through their default
        // listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void bindViews(View contentView) {
        nameForm = (PureEditableForm) contentView
                .findViewById(R.id.pef_name_of_customer_form_double_btn_dialog);
        fieldTypeForm = (TextImageNormalForm) contentView
                .findViewById(R.id.tinf_field_type_of_customer_form_double_btn_dialog);
        titleView = (TextView) contentView.findViewById(R.id.tv_title_of_customer_form_dialog);
        leftButton = (Button) contentView.findViewById(R.id.btn_left_of_customer_form_dialog);
        rightButton = (Button) contentView.findViewById(R.id.btn_right_of_customer_form_dialog);
        // Until a listener is set, either button just closes the dialog.
        View.OnClickListener closer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        leftButton.setOnClickListener(closer);
        rightButton.setOnClickListener(closer);

        // With an Activity context the launch goes through startActivityForResult, so the result
        // comes back to that Activity's onActivityResult under requestCode. Any other context gets
        // a plain startActivity and no result.
        fieldTypeForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (intent != null) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.customer_from_dialog;
    }

    public String getNameValue() {
        return nameForm.getValue();
    }

    /** Shows the title above the form; an empty title hides it. */
    public void setDialogTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setLeftButtonText(int resId) {
        leftButton.setText(resId);
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
    }

    /** The listener replaces the default close action, so it must dismiss the dialog itself. */
    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    /** The listener replaces the default close action, so it must dismiss the dialog itself. */
    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is passed on to the base dismiss. A second call, for example from
        // a button listener and then from later code, does nothing.
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // The name field gets focus right away. The delayed runnable below opens the keyboard for
        // it.
        nameForm.requestValueFocus();

        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, normally the UI thread. The runnable runs 200 ms after show returns and casts
        // the context to Activity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils2.showKeyboard((Activity) context, nameForm.getEditText());
            }
        }, 200);
    }

    /**
     * Each setter returns the Builder for chaining and writes to the single dialog made in the
     * constructor. build and getDialog both return that instance, so calling either twice gives
     * the same dialog.
     */
    public static class Builder {
        private CustomerFormDialog dialog;

        public Builder(Context context) {
            dialog = new CustomerFormDialog(context);
        }

        public Builder setNameHint(String nameHint) {
            dialog.nameForm.setHint(nameHint);
            return this;
        }

        public Builder setTitle(String custerTitle) {
            dialog.setDialogTitle(custerTitle);
            return this;
        }

        public Builder setNameValue(String nameValue) {
            dialog.nameForm.setValue(nameValue);
            return this;
        }

        public Builder setNameMaxLength(int nameMaxLength) {
            dialog.nameForm.setValueMaxLen(nameMaxLength);
            return this;
        }

        public Builder setFieldName(String name) {
            dialog.fieldTypeForm.setName(name);
            return this;
        }

        public Builder setFieldValue(String fieldValue) {
            dialog.fieldTypeForm.setValue(fieldValue);
            return this;
        }

        /**
         * Stores the target that the field-type row's click listener, set up in bindViews, reads
         * when tapped.
         */
        public Builder setIntentForResult(Intent intent, int requestCode) {
            dialog.intent = intent;
            dialog.requestCode = requestCode;
            return this;
        }

        /** The same as build. */
        public CustomerFormDialog getDialog() {
            return dialog;
        }

        public CustomerFormDialog build() {
            return dialog;
        }
    }
}
