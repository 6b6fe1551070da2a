/*
 * Password input step. It only inflates its layout and sets the shared input field, so any
 * non-blank trimmed text counts as valid.
 */
package com.garsadex.pocket.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.procuratorate.R;

/**
 * 更换手机号第一步: 输入登录密码.
 */
public class EnterPwdFragment extends ValidationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_enter_pwd, container, false);
        input = (EditText) v.findViewById(R.id.mine_input);
        return v;
    }
}
