/*
 * Lets the user change the company name and save it to the server. initViews sets up the title
 * bar, limits the field to 30 characters and pre-fills it from the key-value store entry
 * "company", keeping that value in companyName. onClick handles the cancel, finish and
 * clear-button taps. Finish closes the screen at once if the trimmed text equals the stored name;
 * otherwise it validates the text and calls AccountService. Success writes the new name back to
 * "company" and closes the screen, while an error shows a message and keeps the screen open.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.model.AccountService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityMessageUtils;
import com.garsadex.procuratorate.R;

/**
 * 公司设置
 */
public class CompanySetting extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Single-line editor for the company name; the 30-character cap is set on this field in
     * initViews.
     */
    private EditText mailInput;
    /**
     * Shown only while the field holds text, and a tap on it empties the field.
     */
    private ImageView clearButton;
    /**
     * Name loaded from the store at start. It stays null when the store has none, and because
     * String.equals(null) is false, every finish tap then goes through validation.
     */
    private String companyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        initViews();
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
        // Title bar with a cancel text on the left and a finish text on the right. Their taps
        // reach onClick as view_title_left and view_title_right, and the centre text is formatted
        // with the domain type.
        TitleBar.create(this, this, this, this, R.string.title_null,//
                this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,//
                TextView.class, R.string.title_finish)//
                .setCenterTextValue(getString(R.string.edit_company_name, DomainService.getDomainType()));

        clearButton = (ImageView) findViewById(R.id.clean_mail);
        mailInput = (EditText) findViewById(R.id.mail_txt);

        clearButton.setOnClickListener(this);

        // 获取域名名称
        mailInput.setHint(DomainService.getDomainType());
        // 设置文本输入上限
        mailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        String name = MoaApplication.getInstance2().getKvStore().get("company");
        if (!TextUtils.isEmpty(name)) {
            this.companyName = name;
            mailInput.setText(name);
            // An InputFilter also applies to setText, so a stored name longer than 30 characters
            // is cut to 30. The cursor index is clamped to match: for a 35-character name the
            // field holds 30 characters and the cursor sits at 30.
            mailInput.setSelection(name.length() > 30 ? 30 : name.length());
            clearButton.setVisibility(View.VISIBLE);
        }

        // Runs on every edit, including the one made by the clear button, so the button hides
        // whenever the field becomes empty.
        mailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                this.finish();
                break;
            case R.id.view_title_right:
                // The comparison uses trimmed text, so with "Acme" stored, the input "Acme "
                // counts as unchanged and closes the screen without a request.
                String company = mailInput.getText().toString().trim();
                if (company.equals(companyName)) {
                    finish();
                } else {
                    boolean isCorrent = checkCompanyName(company);
                    if (isCorrent) {// 验证成功
                        submitCompanyName(company);
                    }
                }
                break;
            case R.id.clean_mail:
                mailInput.setText("");
                break;
        }
    }

    /**
     * Returns true only for text of two or more characters. Empty text and a single character such
     * as "A" each show their own centre toast and return false.
     */
    private boolean checkCompanyName(String company) {
        boolean isCorrent = false;
        if (TextUtils.isEmpty(company)) {
            showCenterToastById(R.string.reply_emtry);
        } else if (company.length() < 2) {
            showCenterToastById(R.string.company_name_length);
        } else {
            isCorrent = true;
        }

        return isCorrent;
    }
    /**
     * Shows a progress indicator, then sends the name. The screen stays open until the callback
     * arrives.
     */
    public void submitCompanyName(final String company) {
        showProgress(R.string.commiting);
        AccountService.updateCompanyName(company, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                // The result is handled on the UI thread because it touches views, and it is
                // ignored once the activity is destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        // Runs on both outcomes, before the error branch.
                        onRefresh();
                        if (ci.error) {
                            // An error code matching the sensitive-words case gets its own
                            // message. Any other code is turned into a generic string by
                            // ErrorMessages and shown as a short toast.
                            if (!ActivityMessageUtils.showMessageIfMatch(CompanySetting.this,
                                    ci.errorCode,
                                    R.string.error_of_sensitive_words_for_comapny_name)) {
                                Toast.makeText(
                                        CompanySetting.this,
                                        new ErrorMessages().resolveErrorString(CompanySetting.this,
                                                ci.errorCode),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The value is stored only after the server accepts it, so the next
                            // open pre-fills the new name.
                            MoaApplication.getInstance2().getKvStore().put("company", company);
                            CompanySetting.this.finish();
                        }
                    }
                });
            }
        });
    }
}
