package com.garsadex.pockettest.fragment;

import android.view.View;

import com.garsadex.pocket.custmsea.CustmSeaNavigator;

class TestFragmentListTemplateNet$1 implements View.OnClickListener {
    TestFragmentListTemplateNet fragment;

    @Override
    public void onClick(View v) {
        CustmSeaNavigator.openSelectType(fragment.getActivity(), 0, true, false, 0);
    }
}
