/*
 * Second step of the password reset: it shows the new-password and confirm fields, pairs each with
 * a clear icon through ClearButtonWatcher, and hands both values to the hosting activity through
 * getPasswords.
 */
package com.garsadex.pocket.mine.activity.forgetpwd;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.login.activity.ClearButtonWatcher;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

public class ChangePwdFragment extends BaseFragment {

    private EditText newPwdInput;
    private EditText confirmPwdInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_pwd, null);
        newPwdInput = (EditText) v.findViewById(R.id.editTxt_new_pwd);
        confirmPwdInput = (EditText) v.findViewById(R.id.editTxt_confirm_pwd);
        ImageView clearNewPwd = (ImageView) v.findViewById(R.id.iv_clear_new_pwd);
        ImageView clearConfirmPwd = (ImageView) v.findViewById(R.id.iv_clear_confirm_pwd);
        newPwdInput.addTextChangedListener(new ClearButtonWatcher(newPwdInput, clearNewPwd));
        confirmPwdInput.addTextChangedListener(new ClearButtonWatcher(confirmPwdInput, clearConfirmPwd));
        // Focus moves to the new-password field at once. The keyboard is posted 500 ms later on a
        // Handler of the creating thread, so it opens only after onCreateView has returned the
        // view.
        newPwdInput.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showKeyboard(getActivity(), newPwdInput);
            }
        }, 500);
        return v;
    }

    /**
     * Returns {new, confirm}, both trimmed, so leading and trailing spaces are never part of the
     * password. The fields exist only after onCreateView has run.
     */
    public String[] getPasswords() {
        return new String[]{newPwdInput.getText().toString().trim(), confirmPwdInput.getText().toString().trim()};

    }

}
