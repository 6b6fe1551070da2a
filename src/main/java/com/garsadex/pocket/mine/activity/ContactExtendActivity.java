/*
 * Generic one-field text editor configured by intent extras that returns the entered text to its
 * caller. onCreate builds the views first, then applyInputExtras sets line mode, length limits,
 * title, input type, hint and prefilled content. The keyboard request is posted 200 ms later. On
 * finish the screen needs a network connection, trims the text, checks it against the minimum
 * length, and returns it as the "content" extra with RESULT_OK. Cancel closes without setting a
 * result.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.login.activity.ClearButtonWatcher;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

/**
 * 联系人扩展字段的编辑
 **/
public class ContactExtendActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText inputText;
    private ImageView cleanButton;

    private TitleBar titleBar;

    /**
     * With the default 0 the minimum check passes any non-empty text.
     */
    private int minLength = 0;
    /**
     * Stays 0 when no max_length extra is given. In that case no length filter is set, and
     * prefilled content gets its cursor placed at position 0.
     */
    private int maxLength = 0;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        initViews();
        // Must follow initViews because it uses titleBar and inputText.
        applyInputExtras();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(ContactExtendActivity.this, inputText);
            }
        }, 200);
    }

    private void applyInputExtras() {

        if (getIntent().hasExtra("default_lines")) {
            int lines = getIntent().getIntExtra("default_lines", 1);
            // More than one line switches to multi-line text input. A value of 1 or less, or a
            // missing extra, keeps the field single-line.
            if (lines > 1) {//多行
                inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                inputText.setSingleLine(false);
            } else {
                inputText.setSingleLine(true);
            }
        } else {
            inputText.setSingleLine(true);
        }

        if (getIntent().hasExtra("max_length")) {
            maxLength = getIntent().getIntExtra("max_length", 0);
            inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (getIntent().hasExtra("min_length")) {
            minLength = getIntent().getIntExtra("min_length", 0);
        }

        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            titleBar.setCenterTextValue(title);
        }

        // Applied after the line mode, so a given input_type replaces the multi-line input type
        // set above.
        if (getIntent().hasExtra("input_type")) {
            int inputType = getIntent().getIntExtra("input_type", 0);
            inputText.setInputType(inputType);
            inputText.setCursorVisible(true);
        }

        if (getIntent().hasExtra("hint_text")) {
            String hintTitle = getIntent().getStringExtra("hint_text");
            inputText.setHint(hintTitle);
        }
        if (getIntent().hasExtra("content")) {
            String content = getIntent().getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                inputText.setText(content);
                // The cursor index is clamped to maxLength. With max_length 20 and 25 characters
                // of content, the filter keeps 20 characters and the cursor goes to 20.
                inputText.setSelection(content.length() > maxLength ? maxLength : content.length());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.mail_title,//
                this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,//
                TextView.class, R.string.finish);

        cleanButton = (ImageView) findViewById(R.id.clean_mail);
        inputText = (EditText) findViewById(R.id.mail_txt);

        inputText.addTextChangedListener(new ClearButtonWatcher(inputText, cleanButton));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                this.finish();
                break;
            case R.id.view_title_right:

                // Without a network connection a toast is shown and the text is not checked or
                // returned.
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.error_no_net);
                    break;
                }

                String text = inputText.getText().toString().trim();
                if (checkInputText(text)) {
                    Intent data = new Intent();
                    data.putExtra("content", text);
                    setResult(RESULT_OK, data);
                    this.finish();
                }
                break;
        }
    }

    /**
     * Returns true for non-empty text of at least minLength characters. For example, with
     * min_length 5, "abc" shows the text_less toast with 5.
     */
    private boolean checkInputText(String text) {
        boolean isCorrent = false;
        if (TextUtils.isEmpty(text)) {
            // The message embeds the title extra, which is empty when none was passed.
            showCenterToast(getString(R.string.enter_your_text, title));
        } else if (text.length() < minLength) {
            showCenterToast(getString(R.string.text_less, minLength));
        } else {
            isCorrent = true;
        }

        return isCorrent;
    }
}
