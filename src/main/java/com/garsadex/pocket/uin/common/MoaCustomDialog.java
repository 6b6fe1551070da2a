/*
 * Styled dialog with a title, a message, a text input and cancel and confirm buttons, all taken
 * from one fixed layout. The constructor inflates that layout and binds the views, so every setter
 * works as soon as the object exists. show then hides the title and message when they are empty.
 * By default cancel dismisses the dialog, and confirm has no handler until setConfirmListener is
 * called. Builder only forwards calls to the one dialog made in its constructor.
 */
package com.garsadex.pocket.uin.common;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class MoaCustomDialog extends Dialog {
    private TextView txtTitle;
    private TextView txtMessage;
    private EditText edtContent;
    private Button btnCancel;
    private Button btnConfirm;

    private ImageView lineView;
    private ImageView lineViewTwo;


    /**
     * Instantiates a new custom dialog.
     *
     * @param context  the context to run this dialog
     */
    public MoaCustomDialog(Context context) {
        super(context, R.style.moacusdialog);
        initViews();
    }


    /**
     * Inits the views.
     */
    public void initViews() {
        this.setContentView(R.layout.dialog_moa_cus);

        txtTitle = (TextView) findViewById(R.id.txt_title_content);
        txtMessage = (TextView) findViewById(R.id.txt_msg_content);
        edtContent = (EditText) findViewById(R.id.edit_content_input);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        lineView = (ImageView) findViewById(R.id.line_one);
        lineViewTwo = (ImageView) findViewById(R.id.line_two);

        // Outside taps do not cancel. The default cancel handler dismisses only while the dialog
        // is showing, and setCancelListener replaces it entirely.
        setCanceledOnTouchOutside(false);
        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    MoaCustomDialog.this.dismiss();
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        txtMessage.setText(message);
    }

    /**
     * Only this int overload is redirected to the layout's title view.
     */
    @Override
    public void setTitle(int resid) {
        txtTitle.setText(resid);
    }

    public EditText getInputView() {
        return edtContent;
    }

    public String getInputText(){
        return edtContent.getText().toString();
    }

    /**
     * set input text when using Edittext,use this method to limit it's max length
     * @param max
     */
    public void setInputMaxLength(int max) {
        // Replaces any filters already on the field, so only this length limit remains, and each
        // call overrides the previous limit.
        edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }


    public void setCancelListener(android.view.View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void setConfirmListener(android.view.View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }


    public static class Builder {
        MoaCustomDialog dialog;

        public Builder(Context context) {
            dialog = new MoaCustomDialog(context);
        }

        public Builder setTitle3(int resId) {
            dialog.setTitle(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /**
         * Returns the same instance every time, so calling create twice gives one shared dialog.
         */
        public MoaCustomDialog create() {
            return dialog;
        }
    }

    @Override
    public void show() {
        // Visibility is decided at each show, so text set while the dialog is showing is not
        // re-evaluated until the next show.
        if (TextUtils.isEmpty(txtTitle.getText())) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(txtMessage.getText())) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.VISIBLE);
        }
        super.show();
    }
}
