/*
 * Holds a single text field for naming a new tag, and getName returns that text with surrounding
 * whitespace trimmed.
 */
package com.garsadex.pocket.customer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.procuratorate.R;

public class CustomerNewTagFragment extends BaseFragment {

    private PureEditableForm nameForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_tag, container, false);
        nameForm = (PureEditableForm) view.findViewById(R.id.team_name);
        return view;
    }

    public String getName() {
        // Works only after onCreateView has assigned nameForm; a blank field yields an empty
        // string.
        return nameForm.getEditText().getText().toString().trim();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
