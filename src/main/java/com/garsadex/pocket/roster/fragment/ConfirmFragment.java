/*
 * Asks the user to type back a random four-digit code shown inside a message. The message comes
 * from messageResId formatted with the code, and four characters from highlightStart can be
 * coloured. verifyCode compares the trimmed input with the current code and shows an error dialog
 * when the input is empty or wrong. setActivity must be called first, because the setters,
 * verifyCode and focusInput do nothing without a live activity. The clear button is visible only
 * while the input has text.
 */
package com.garsadex.pocket.roster.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.Random;

public class ConfirmFragment extends Fragment {
    private Activity activity;
    private TextView messageView;

    /**
     * Regenerated on every updateMessage, so verifyCode always checks against the code most
     * recently shown.
     */
    private String code;
    private Random random;

    /**
     * Applied only when greater than 0. The span covers exactly four characters, the code's
     * length, so the message needs at least highlightStart+4 characters.
     */
    private int highlightStart = -1;
    /**
     * ARGB colour with full alpha.
     */
    private int highlightColor = 0xfffe5000;

    private int messageResId = -1;

    private EditText inputView;
    private ImageView clearButton;
    private int hintResId = -1;
    private int inputType = InputType.TYPE_CLASS_NUMBER;

    /**
     * Becomes true once the views are bound. Before that, setMessageRes and setHighlightStart only
     * store values, and initInput applies them.
     */
    private boolean ready = false;

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inputView.setText("");
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Hides the clear button for empty input and shows it otherwise. Visibility is changed
            // only when it differs from the target.
            if (TextUtils.isEmpty(editable)) {
                if (clearButton.getVisibility() != View.INVISIBLE) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (clearButton.getVisibility() != View.VISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_confirm, container, false);

        // Reset before updateMessage so input is never compared with a code from an earlier view.
        code = "";
        bindViews(v);
        ready = true;
        initInput();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken first so the delayed keyboard request in focusInput has a target.
        inputView.requestFocus();;
        focusInput();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment leaves the foreground.
        if (activity != null) {
            KeyboardUtils2.hideKeyboard(activity);
        }
    }

    private void bindViews(View v) {
        this.messageView = (TextView) v.findViewById(R.id.tv_msg);
        this.clearButton = (ImageView) v.findViewById(R.id.iv_clear_input);
        this.inputView = (EditText) v.findViewById(R.id.et_input);

        clearButton.setOnClickListener(clearListener);
        inputView.addTextChangedListener(inputWatcher);
    }

    private String generateCode() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(10000) gives 0 to 9999, and %04d zero-pads it, so 42 becomes "0042". The code is
        // therefore always four characters.
        int number = random.nextInt(10000);

        return String.format("%04d", number);
    }

    public void setMessageRes(int res) {
        // Ignored when the activity is missing or finishing, so setActivity must come before this
        // call.
        if (activity != null && !activity.isFinishing()) {
            this.messageResId = res;
            if (ready) {
                updateMessage();
            }
        }
    }

    private void updateMessage() {
        if (messageView != null) {
            //初始化提示语
            code = generateCode();
            String msg = activity.getString(messageResId, code);
            SpannableStringBuilder span = new SpannableStringBuilder(msg);
            if (highlightStart > 0 ) {
                span.setSpan(new ForegroundColorSpan(highlightColor), highlightStart, ( highlightStart + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messageView.setText(span);
        }
    }

    private void initInput() {
        updateMessage();

        if (hintResId > 0) {
            inputView.setHint(hintResId);
        }
        // Defaults to TYPE_CLASS_NUMBER, which suits the numeric code.
        inputView.setInputType(inputType);   //设置可输入数字
    }

    public void setActivity(Activity activity) {
        this.activity =activity;
    }

    public void setHighlightStart(int start) {
        this.highlightStart = start;
        if (ready) {
            updateMessage();
        }
    }

    /**
     * Returns true only on an exact match after trimming. With code "0042", the input " 0042 "
     * passes but "42" fails. Each error dialog puts the keyboard back when it is dismissed.
     */
    public boolean verifyCode() {
        boolean matched = false;
        if (activity != null && !activity.isFinishing()) {
            //获取输入的数字
            String input = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                //输入为空
                DialogUtils.showErrorDialog(activity, R.string.please_enter_red_number, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        focusInput();
                    }
                });
            } else if (!code.equals(input)){
                //数字错误
                DialogUtils.showErrorDialog(activity, R.string.number_icorrect, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        focusInput();
                    }
                });
            } else {
                matched = true;
            }
        }
        return matched;
    }


    public void focusInput() {
        if (activity != null && !activity.isFinishing() && inputView != null) {
            //延迟弹出输入法
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils2.showKeyboard(activity, inputView);
                }
            }, 100L);
        }
    }

}
