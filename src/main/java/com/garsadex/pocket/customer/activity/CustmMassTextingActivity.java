/*
 * Composes one SMS text and sends it to a group of customers chosen by label. The screen shows a
 * balance bar, a row with the recipient count and a live word count. Launch extras seed the label,
 * recipient count, customer type, remaining SMS balance, segment length, signature and excluded
 * ids, and later a broadcast or the review screen's result can replace some of them. Submission
 * goes through shouldSubmit, then a server check for forbidden words, then a segment-count
 * confirmation whose positive button calls submitForm. onFormDataReady then posts the label
 * request and routes the reply to a success screen, an alert or a toast.
 */
package com.garsadex.pocket.customer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.vo.EntityFieldSet;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.customer.net.SmsCustmCount;
import com.garsadex.pocket.customer.net.SmsSendResult;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleItems;
import com.garsadex.pocket.uin.common.BaseSubmitActivity;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.RightTextBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.TipsBar;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信界面
 */
@FormEntity(entityClass = EntityFieldSet.LabelFields.class)
public class CustmMassTextingActivity extends BaseSubmitActivity implements TextWatcher {
    private TipsBar balanceTips;
    public TextImageNormalForm custmCountForm;
    /**
     * Bound in onResume2; its trimmed text is the body that is checked, counted and sent. The
     * validation pattern matches any text of 8 or more characters, line breaks included, so a
     * 7-character message does not match.
     */
    public
    @Backup
    @FormField(position = 3, type = 1)
    @Validate(rule = "(.|\\s){8,}", msgId = R.string.validate_enter_texting_msg, format = 1, mode = 1)
    FormEditText msgEditText;
    /* 字符限制提示View */
    private FormTips wordCountTips;
    /**
     * Filled from the launch intent and replaced by CustmCountLoadReceiver, which sets it to null
     * when its broadcast lacks the label extra.
     */
    private
    @FormField(ignoreNull = true, position = 1)
    CustomerLabelDoc labelDoc;
    /**
     * The pattern matches "0" or a negative integer such as "-3"; how direction, revert and mode
     * apply it is left to the Validator.
     */
    @Validate(rule = "(0|\\-\\d+)", msgId = R.string.validate_custm_count_cannot_be_0, direction = Validator.Validation.Direction.NEGATIVE, revert = true, mode = 2)
    private SmsCustmCount custmCount;
    /**
     * Defaults to 1 when the launch extra is missing; the count broadcast overwrites it only when
     * the broadcast carries its own value.
     */
    private
    @FormField(ignoreNull = true, position = 2)
    int custmType;
    /* 可用短信条数 */
    private long remainingSmsCount;
    /**
     * Characters per SMS segment, 50 when not supplied. It drives the segment count in
     * showSmsCountPrompt, the tip text and the input cap of five segments.
     */
    private int eachSmsLen;
    /* 短信签名 */
    private String smsSign;
    /** 过滤不予发送的客户 */
    private ArrayList<Long> excludedCustmIds;
    /**
     * Non-null exactly while registered; registerCountReceiver and unregisterCountReceiver test it
     * so neither call runs twice.
     */
    private CustmCountLoadReceiver countReceiver;

    /**
     * Lazily loaded in afterTextChanged so the string resource is read only once.
     */
    String wordCountLabel;
    /**
     * Pixel height of the word count bar, read from resources on first use in onNegativeClick and
     * cached here.
     */
    private Integer bottomSpace;
    private RightTextBar wordCountBar;

    @SuppressWarnings("unchecked")
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        labelDoc = (CustomerLabelDoc) intent.getSerializableExtra("extra_custm_label_doc");
        custmCount = (SmsCustmCount) intent.getParcelableExtra("extra_custm_count");
        custmType = intent.getIntExtra("extra_custm_type", 1);
        remainingSmsCount = intent.getLongExtra("extra_sms_remaining_count", 0L);
        eachSmsLen = intent.getIntExtra("extra_each_sms_len", 50);
        smsSign = intent.getStringExtra("extra_sms_sign");
        // A missing signature becomes empty, so later length reads never see null.
        if (smsSign == null) {
            smsSign = "";
        }
        // May be null when the caller passes no exclusions; it is forwarded as-is to the send
        // request and to the review screen.
        excludedCustmIds = (ArrayList<Long>) intent.getSerializableExtra("extra_custms_excluded");
        return intent;
    }

    @Override
    protected void onFormDataReady(Object entityFastExtrator) {
        // Receives the form fields collected into LabelFields. The reply is handled on the UI
        // thread and dropped once the activity is finishing or destroyed.
        EntityFieldSet.LabelFields labelFields = (EntityFieldSet.LabelFields) entityFastExtrator;
        showProgress(R.string.sending);
        // Uses the current type and exclusions, so changes from the review screen or the count
        // broadcast are part of the request.
        CustomerService.sendLabelRequest(labelFields.labelText, labelFields.label, custmType, excludedCustmIds, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        // Runs for every reply that reaches here, error or not, before any message
                        // is shown.
                        onRefresh();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(CustmMassTextingActivity.this, info.errorCode);
                            return;
                        } else {
                            SmsSendResult smsResult = (SmsSendResult) info.data;
                            // On success the positive result screen opens with
                            // CustomerListActivity as its class argument, and this form closes.
                            if (smsResult.isSuccess()) {
                                AppRouter.MiscIntents.startPossitive(CustmMassTextingActivity.this,
                                    R.drawable.customer__sms_sent,
                                    getString(R.string.state_sent_successfully),
                                    getString(R.string.mass_texting_sms_sent_info),
                                    getResources().getColor(R.color.public_success_green),
                                    CustomerListActivity.class);
                                finish();
                            } else {
                                // The reply's sendId and remainCount fill the shortage message.
                                if (smsResult.isInsufficientFunds()) { // 短信条数不足
                                    new MoaAlertDialog.AlertDialogBuilder(CustmMassTextingActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                                        .setMessage(getString(R.string.mass_texting_sms_not_sufficient_error, smsResult.sendId, smsResult.remainCount))
                                        .show();
                                } else if (smsResult.isNotAuthorized()) { // 有禁用词
                                    // The reply's phone numbers are joined with the localized
                                    // comma and shown in the forbidden-words message.
                                    MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(CustmMassTextingActivity.this, MoaAlertDialog.ButtonStyle.ONE);
                                    String phoneStr = ClipboardUtils.join(smsResult.phoneNums, getString(R.string.comma));
                                    builder.setMessage(getString(R.string.mass_texting_sms_forbidden_words_detected, phoneStr));
                                    builder.show();
                                } else {
                                    // Any other failure shows the reply's own error text as a
                                    // toast.
                                    new ErrorMessages().showToast(CustmMassTextingActivity.this, smsResult.getErrorMessage(CustmMassTextingActivity.this));
                                }
                            }
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Returns false in every case, so submission never continues straight from here. The first
     * gate allows one SMS per recipient: with a balance of 5 and a count of 8 it shows the
     * shortage alert and stops. Otherwise it starts the forbidden-word check, which can lead on to
     * submitForm.
     */
    @Override
    protected boolean shouldSubmit() {
        int minLen = msgEditText.getTextTrim().length() + smsSign.length();
        if (remainingSmsCount < custmCount.count) {
            MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this, MoaAlertDialog.ButtonStyle.ONE);
            builder.setMessage(getString(R.string.mass_texting_sms_remaining_fewer_than_custms, remainingSmsCount, custmCount.count));
            builder.show();
        } else {
            // 先检查短信内容是否含有禁用词
            initPictureLayout();
        }
        return false;
    }

    /**
     * 检查短信内容是否含有禁用词
     */
    private void initPictureLayout() {
        // Sends the trimmed message to the server. A non-empty dataList in the reply lists the
        // forbidden words that were found; an empty or null list moves on to the segment prompt.
        showProgress(R.string.sending);
        CustomerNetExecutor.dispatchKeyedRequest(msgEditText.getTextTrim(), new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        if (info.error) {
                            onRefresh();
                            new ErrorMessages().showErrorToast(CustmMassTextingActivity.this, info.errorCode);
                            return;
                        } else {
                            onRefresh();
                            // The unchecked cast relies on the reply's dataList holding strings.
                            List<String> forbiddenWords = (List<String>) info.dataList;
                            if (forbiddenWords != null && forbiddenWords.size() > 0) {
                                MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(CustmMassTextingActivity.this, MoaAlertDialog.ButtonStyle.ONE);
                                String content = ClipboardUtils.join(forbiddenWords, getString(R.string.comma));
                                builder.setMessage(getString(R.string.mass_texting_sms_forbidden_words_detected, content));
                                builder.show();
                            } else {
                                showSmsCountPrompt();
                            }
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * 提示即将使用多少条短信
     */
    private void showSmsCountPrompt() {
        // Segments per message are ceil(trimmed length / eachSmsLen), and only the text is
        // counted, not the signature. For example, 120 characters at 50 per segment give 3, so a
        // custmCount.total of 10 needs 30 SMS, and a balance of 25 shows the shortage alert.
        int len = msgEditText.getTextTrim().length();
        int noOfInputSms = (int) Math.ceil((double) len / eachSmsLen);
        if (remainingSmsCount < custmCount.total * noOfInputSms) {
            new MoaAlertDialog.AlertDialogBuilder(CustmMassTextingActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                .setMessage(getString(R.string.mass_texting_sms_remaining_fewer_than_needed, remainingSmsCount, noOfInputSms * custmCount.total))
                .show();
        } else {
            // With enough balance a two-button dialog asks for confirmation; only its positive
            // button calls submitForm.
            MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(CustmMassTextingActivity.this);
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustmMassTextingActivity.this.submitForm();
                }
            });
            // A message that fits in one segment shows only the total; a longer one also shows the
            // segments per message.
            if (len <= eachSmsLen) {
                builder.setMessage(getString(R.string.mass_texting_sms_count_prompt_1, noOfInputSms * custmCount.total));
            } else {
                builder.setMessage(getString(R.string.mass_texting_sms_count_prompt_2, noOfInputSms, noOfInputSms * custmCount.total));
            }
            builder.show();
        }
    }

    @Override
    protected void onConfirmExit() {
        // Asks before abandoning the form. Confirming opens the customer list and closes this
        // form, while dismissing leaves the draft in place.
        MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.sure_to_abort_texting));
        builder.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.CustomerIntents.startCustomerList(CustmMassTextingActivity.this);
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void exitForm() {
        // Same navigation as a confirmed exit, but without the dialog.
        AppRouter.CustomerIntents.startCustomerList(this);
        finish();
    }

    @Override
    protected void onSubmitData() {
        finish();
    }

    @Override
    protected int getFormId() {
        return 0;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.activity_custm_texting;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.texting);
    }

    @Override
    public Object[] getTitleArgs() {
        // Title items in order: a TextView with the cancel text, an empty slot, and a TextView
        // with the send text.
        return new Object[]{TextView.class, R.string.title_cancel,
            TitleItems.EMPTY, TextView.class, R.string.title_send};
    }

    @Override
    public void onResume2() {
        // Binds the views and fills the recipient row from the current count. Input is capped at
        // five segments, 250 characters with the default length of 50, so showSmsCountPrompt never
        // computes more than 5 segments per message.
        super.onResume2();
        balanceTips = (TipsBar) findViewById(R.id.tb);
        custmCountForm = (TextImageNormalForm) findViewById(R.id.tinf_custm);
        msgEditText = (FormEditText) findViewById(R.id.fet_msg);
        setCustmCount(custmCount);
        custmCountForm.setOnClickListener(this);
        wordCountBar = (RightTextBar) findViewById(R.id.rtb);
        msgEditText.addTextChangedListener(this);
        wordCountTips = (FormTips) findViewById(R.id.ft_word_count_tips);
        wordCountTips.setTips(getString(R.string.texting_msg_tips, eachSmsLen) + "\n\n"
                + getString(R.string.texting_msg_forbidden_words_tips));
        msgEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(eachSmsLen * 5)});
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // The receiver is registered when loading starts, so a CUSTM_COUNT_LOADED broadcast sent
        // during loading can update the count.
        registerCountReceiver();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // After loading, the balance bar reflects the count known at that point and the form is
        // initialised.
        refreshBalanceTips();
        initForm();
    }

    private void refreshBalanceTips() {
        // Warns, with the fixed background color, when there is no count or there are more
        // recipients than SMS left, e.g. a count of 12 against 10 left. Otherwise it shows the
        // plain balance and resets the color.
        if (custmCount == null || custmCount.count > remainingSmsCount) {
            balanceTips.setTips(getString(R.string.mass_texting_balance_not_sufficient, remainingSmsCount));
            balanceTips.setBgColor(0xFFEF7510);
        } else {
            balanceTips.setTips(getString(R.string.msg_balance_n_left, remainingSmsCount));
            balanceTips.resetBgColor();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tinf_custm:
                // Opens the review screen with request code 1, the code that onActivityResult
                // handles.
                AppRouter.CustomerIntents.startCustmsSelectedReView(
                    this, labelDoc, custmType, excludedCustmIds, 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void handleTakenPhoto(Intent data) {
        // Applies what the review screen returns. Exclusions are replaced (null if absent), the
        // balance falls back to 0 when its extra is missing, and the count changes only when one
        // is returned.
        excludedCustmIds = (ArrayList<Long>) data.getSerializableExtra("extra_custms_excluded");
        remainingSmsCount = data.getLongExtra("extra_sms_remaining_count", 0L);
        SmsCustmCount custmCount = (SmsCustmCount) data.getParcelableExtra("extra_custm_count");
        if (custmCount != null) {
            setCustmCount(custmCount);
        }
        refreshBalanceTips();
    }

    @Override
    public void finish() {
        super.finish();
        // Unregisters the count receiver whenever the form finishes, after super.finish.
        unregisterCountReceiver();
    }

    private void registerCountReceiver() {
        if (countReceiver == null) {
            countReceiver = new CustmCountLoadReceiver();
            IntentFilter filter = new IntentFilter(BroadcastActions.CUSTM_COUNT_LOADED);
            registerReceiver(countReceiver, filter);
        }
    }

    private void unregisterCountReceiver() {
        if (countReceiver != null) {
            unregisterReceiver(countReceiver);
            countReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 is handled here; every result still reaches super
        // first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleTakenPhoto(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean hasKeyboardListener() {
        return true;
    }

    @Override
    public void onNegativeClick() {
        super.onNegativeClick();
        // Shows the word count bar and pads the bottom of the editor by the bar's height, so the
        // bar does not cover the text.
        wordCountBar.setVisibility(View.VISIBLE);
        msgEditText.setBottomSpace(bottomSpace == null ? (bottomSpace = getResources().getDimensionPixelSize(R.dimen.mass_texting_word_count_bar_height)) : bottomSpace);
    }

    @Override
    public void onPositiveClick() {
        super.onPositiveClick();
        // INVISIBLE, unlike GONE, keeps the bar's layout space while the padding is removed.
        wordCountBar.setVisibility(View.INVISIBLE);
        msgEditText.setBottomSpace(0);
    }

    private void setCustmCount(SmsCustmCount custmCount) {
        this.custmCount = custmCount;
        // A null count is stored and displayed as 0 followed by the unit string.
        custmCountForm.setValue((custmCount != null ? custmCount.count : 0) + getString(R.string.unit_wei));
    }

    /** 监听客户数加载完毕 */
    public class CustmCountLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.CUSTM_COUNT_LOADED.equals(intent.getAction())) {
                // The receiver unregisters itself on its first matching broadcast, so only one
                // update is applied.
                unregisterCountReceiver();
                // The count and label document are replaced even with null, while the type keeps
                // its current value if the extra is absent. The balance bar is not refreshed here.
                SmsCustmCount count = (SmsCustmCount) intent.getParcelableExtra(BroadcastActions.EXTRA_MASS_TEXTING_CUSTM_COUNT);
                custmType = intent.getIntExtra(BroadcastActions.EXTRA_MASS_TEXTING_CUSTM_TYPE, custmType);
                labelDoc = (CustomerLabelDoc) intent.getSerializableExtra(BroadcastActions.EXTRA_MASS_TEXTING_CUSTM_LABEL_DOC);
                setCustmCount(count);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the trimmed length, so "  hi " counts as 2; the label string is looked up once and
        // then cached.
        wordCountBar.setText((wordCountLabel == null ? (wordCountLabel = getString(R.string.count_of_words)) : wordCountLabel)
            + " " + s.toString().trim().length());
    }
}
