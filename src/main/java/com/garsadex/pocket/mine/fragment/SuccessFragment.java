/*
 * Final step. It shows the new phone number from a host that implements ValueSupplier, or an empty
 * string otherwise, and closes the host activity when done is tapped. It has no input field, so
 * its validity check always returns true instead of applying the base class's non-empty rule.
 */
package com.garsadex.pocket.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.mine.activity.ValueSupplier;
import com.garsadex.procuratorate.R;

/**
 * 更换手机号完成: 显示新的手机号, 点完成关闭界面.
 */
public class SuccessFragment extends ValidationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_modify_success, container, false);
        TextView hint = (TextView) v.findViewById(R.id.mine_hint);
        Object phone = getActivity() instanceof ValueSupplier ? ((ValueSupplier) getActivity()).getValue() : null;
        hint.setText(getString(R.string.mine_cellphone_changed, phone == null ? "" : phone));
        v.findViewById(R.id.mine_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped if the fragment is already detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return v;
    }

    @Override
    public boolean isInputValid() {
        return true;
    }
}
