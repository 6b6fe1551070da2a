/*
 * Lets the user edit the job number of a contact passed in by the launching intent and returns the
 * updated contact as the activity result. The input is a single-line field capped at 20
 * characters, and a clear button shows only while it holds text. Tapping finish checks the network
 * and the trimmed input, then saveJobNumber sends the update request. Without waiting for the
 * reply, it copies the new value into the app's current contact when both have the same server id,
 * sets RESULT_OK and closes.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

//工号设置
public class JobNumberSetting extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the job number being edited, limited to 20 characters by the filter set in initViews.
     */
    private EditText mailInput;
    private ImageView cleanButton;
    /**
     * Read from the launching intent's "contact" extra, changed in place by saveJobNumber and sent
     * back under the same key.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        initViews();
        // Shows the soft keyboard 200 ms after creation rather than at once, so the input field is
        // laid out when the keyboard is asked for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(JobNumberSetting.this, mailInput);
            }
        }, 200);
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

    //获取视图
    private void initViews() {

        // Wires a cancel text item on the left and a finish text item on the right, and sends
        // their clicks to onClick as view_title_left and view_title_right.
        TitleBar.create(this, this, this, this, R.string.jobnumber_title,
                this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        cleanButton = (ImageView) findViewById(R.id.clean_mail);
        mailInput = (EditText) findViewById(R.id.mail_txt);
        mailInput.setHint(R.string.jobnumber_title_hint);
        cleanButton.setOnClickListener(this);
        mailInput.setSingleLine(true);
        // Input filters also apply to setText below, so an employee id longer than 20 characters
        // is cut to 20 when shown.
        mailInput.setFilters(new InputFilter[]{
                new InputFilter.
                        LengthFilter(20)
        });

        Intent intent = getIntent();
        // The "contact" extra is required, because the next line reads its fields without a null
        // check.
        contact = (Contact) intent.getParcelableExtra("contact");
        // The literal string "null" counts as no job number, like an empty one. The cursor goes to
        // the end and is clamped to 20 to match the filtered text: a 25-character id shows as 20
        // characters with the cursor at 20.
        if (!TextUtils.isEmpty(contact.employeeId) && !contact.employeeId.equals("null")) {
            cleanButton.setVisibility(View.VISIBLE);
            mailInput.setText(contact.employeeId);
            mailInput.setSelection(contact.employeeId.length() > 20 ? 20 : contact.employeeId.length());
        }

        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button in step with the text, hidden when the field is empty and
                // visible otherwise.
                if (TextUtils.isEmpty(s)) {
                    cleanButton.setVisibility(View.INVISIBLE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.view_title_left:
                this.finish();
                break;
            //确定
            case R.id.view_title_right:
                // Without a network no validation or request happens; the user only sees a toast.
                if(!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.error_no_net);
                    break;
                }
                // Trimming means input made only of spaces fails the empty check.
                String jobNumber = mailInput.getText().toString().trim();
                boolean result = checkJobNumber(jobNumber);
                if (result) {
                    saveJobNumber(jobNumber);
                }
                break;
            case R.id.clean_mail:
                mailInput.setText("");
                break;

            default:
                break;
        }
    }

    //检测输入是否合法
    private boolean checkJobNumber(String jobNumber) {
        // Shows a toast and returns false for empty input or input over 20 characters. Otherwise
        // it returns true.
        boolean result = true;
        if (TextUtils.isEmpty(jobNumber)) {
            showCenterToastById(R.string.enter_jobnumber_title);
            return false;
        }
        // A second guard behind the input filter, which already stops typing past 20 characters.
        if (jobNumber.length() > 20) {
            showCenterToastById(R.string.jobnumber_limit);
            return false;
        }
        return result;
    }

    //保存操作
    public void saveJobNumber(String jobNumber) {
        // The contact changes before the request is sent, so the returned intent carries the new
        // job number whatever the server answers.
        contact.setEmployeeId(jobNumber);
        try {
            // Only the employee_id flag is set on the control object, to mark that field as the
            // one being updated.
            PB_PersonContral contral = new PersonContralBuilder().buildBasicContral(
                    CommonConstants.RequestScope.PART);
            contral.employee_id = true;
            ContactNet.updateContact(contact, contral, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // On success with exactly one result, the local version is only ever raised.
                    // With a local version of 3, a server version of 5 gives 5, while 2 leaves 3.
                    // The app start time is reset on every successful reply.
                    if (!info.error) {
                        List<T> dataList = info.dataList;
                        if (null != dataList && dataList.size() == 1) {
                            ContactNetResult res = (ContactNetResult) dataList.get(0);

                            if (null != res) {
                                int version = res.version;
                                if (version > contact.version) {
                                    contact.version = version;
                                }
                            }

                        }
                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the edited contact is the signed-in user's own (same server id), the app-wide current
        // contact gets the new job number too.
        MoaApplication application = MoaApplication.getInstance2();
        Contact curC = application.getCurrentContact();
        if (curC != null) {
            if (contact.getServerId() == curC.getServerId()) {
                curC.setEmployeeId(jobNumber);
            }
        }


        // The result is set and the screen closed right away, before the network callback has run.
        Intent intent = new Intent();
        intent.putExtra("contact", contact);
        setResult(RESULT_OK, intent);
        finish();
    }

}
