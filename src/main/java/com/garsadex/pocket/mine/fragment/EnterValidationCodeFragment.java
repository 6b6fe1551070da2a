/*
 * Input step for the code sent to the new number. When created, it shows the number from the
 * hosting activity, if the host supplies one, and sets the resend control from the host's
 * countdown state. After that the host drives it through onCountdownTick, and tapping resend asks
 * the host to refresh. A host that implements none of these interfaces gets an empty number and a
 * resend control that is enabled at once.
 */
package com.garsadex.pocket.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.mine.activity.ModifyCellphoneActivity;
import com.garsadex.pocket.mine.activity.Refreshable;
import com.garsadex.pocket.mine.activity.StatusSource;
import com.garsadex.pocket.mine.activity.ValueSupplier;
import com.garsadex.procuratorate.R;

/**
 * 更换手机号第三步: 输入发到新手机号的验证码; 倒计时结束后可重新发送.
 * 所在界面提供手机号 (ValueSupplier)、倒计时状态 (StatusSource) 与重发 (Refreshable).
 */
public class EnterValidationCodeFragment extends ValidationFragment implements ModifyCellphoneActivity.CountdownCallback,
        View.OnClickListener {

    private TextView hintText;
    private TextView resendText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_enter_code, container, false);
        input = (EditText) v.findViewById(R.id.mine_input);
        hintText = (TextView) v.findViewById(R.id.mine_hint);
        resendText = (TextView) v.findViewById(R.id.mine_resend);
        resendText.setOnClickListener(this);
        Activity activity = getActivity();
        Object phone = activity instanceof ValueSupplier ? ((ValueSupplier) activity).getValue() : null;
        hintText.setText(getString(R.string.has_send_code_2_phone, phone == null ? "" : phone));
        // A host with an available countdown passes its index as the seconds left; otherwise 60
        // enables resending at once.
        if (activity instanceof StatusSource && ((StatusSource) activity).isAvailable()) {
            onCountdownTick(((StatusSource) activity).getIndex());
        } else {
            onCountdownTick(60);
        }
        return v;
    }

    /** 剩余秒数; 60 表示倒计时已结束, 可以重发. */
    @Override
    public void onCountdownTick(int timeLeft) {
        // Ticks that arrive before the view exists or after detach are ignored.
        if (resendText == null || !isAdded()) {
            return;
        }
        if (timeLeft >= 60) {
            resendText.setEnabled(true);
            resendText.setText(R.string.resend_msg);
        } else {
            resendText.setEnabled(false);
            // E.g. with 45 seconds left, the resend text is followed by 45 and the control stays
            // disabled.
            resendText.setText(getString(R.string.resendmsg) + timeLeft);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_resend && getActivity() instanceof Refreshable) {
            // Disabled at once so repeated taps send nothing more until a tick of 60 or more
            // enables it again.
            resendText.setEnabled(false);
            ((Refreshable) getActivity()).refresh();
        }
    }
}
