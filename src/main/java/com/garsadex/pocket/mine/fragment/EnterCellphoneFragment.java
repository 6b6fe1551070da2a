/*
 * Input step for the new phone number. It inflates its layout, hands the field to the base class,
 * and accepts exactly eleven digits.
 */
package com.garsadex.pocket.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.procuratorate.R;

/**
 * 更换手机号第二步: 输入新手机号 (11 位数字).
 */
public class EnterCellphoneFragment extends ValidationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_enter_cellphone, container, false);
        input = (EditText) v.findViewById(R.id.mine_input);
        return v;
    }

    @Override
    public boolean isInputValid() {
        String phone = getInputText();
        // The whole trimmed text must be 11 digits; "1380013800" (ten digits) fails, and so does
        // any text with a plus sign.
        boolean valid = phone != null && phone.matches("\\d{11}");
        // The toast is skipped once the fragment is detached.
        if (!valid && getActivity() != null) {
            toast(R.string.mine_enter_valid_cellphone);
        }
        return valid;
    }
}
