/*
 * Shows a scrolling list of 15 mocked contract lines and shows a contract's title as a toast when
 * its row is tapped. The base list fragment drives loading: after initData calls startLoad, the
 * base class asks createLoadResult for rows and getItemView for each row's view, and it uses
 * getItemKey to tell items apart. The nested OpenSelectTypeListener opens the type-selection
 * screen for the activity of the fragment it holds.
 */
package com.garsadex.pockettest.fragment;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.uin.common.fragment.BaseListTemplateNetFragment;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pockettest.utils.MockListFactory;

import java.util.List;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;

public class TestFragmentListTemplateNet extends BaseListTemplateNetFragment<CrmContractLineVo> {

    public static final String TAG = TestFragmentListTemplateNet.class.getSimpleName();

    private Integer cachedIndex = null;

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void initData() {
        super.initData();
        // The load is started only after the base class has finished its own data setup.
        startLoad();
    }


    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Row views come from the contract list adapter factory, which is given the whole data
        // list plus the position, so all row layout lives in that shared binder.
        return CrmStatusBinder.ContractListAdapterFactory.getView(getActivity(), this.getDataList(), position, convertView, parent, inflater, 0);

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Repeated taps that FastClickUtils counts as too fast are dropped, so one tap shows at
        // most one toast.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        // List positions include header views, so they are shifted to data indexes; with one
        // header, position 3 maps to item 2 and tapping the header gives -1, which the next check
        // rejects.
        final int index = position - getHeaderViewsCount();
        if (index >= 0 && CollectionUtils.isValidIndex(getDataList(), index)) {
            CrmContractLineVo vo = getItem(index);
            // Rows with no item or no contract are ignored, so no toast is shown for them.
            if (vo == null || vo.contract == null) {
                return;
            }
            new ErrorMessages().showToast(getActivity(), vo.contract.title.toString());
        }
    }


    @Override
    protected boolean hasLocalData() {
        return true;
    }

    @Override
    protected boolean hasNetData() {
        return true;
    }

    @Override
    protected Object getItemKey(@NonNull CrmContractLineVo item) {
        // Each item is its own key, so two items count as the same only when their equals says so.
        return item;
    }

    @Override
    protected NetLoadResult createLoadResult(Object cache) {
        OnReturnResultWithCode<CrmContractLineVo> onReturnResultWithCode = new OnReturnResultWithCode<>();

        List<CrmContractLineVo> vos = null;

        // The cache argument is not read; every load returns a fresh list of 15 mocked items.
        vos = MockListFactory.createList(CrmContractLineVo.class, 15);

        onReturnResultWithCode.dataList = vos;

        // Error and error code come from a freshly built result object, so the load reports
        // whatever defaults it holds, together with the mocked list.
        return new NetLoadResult(onReturnResultWithCode.error, onReturnResultWithCode.errorCode, onReturnResultWithCode.dataList, null);
    }

    /**
     * Needs its fragment field set before a click, since onClick reads that fragment's activity.
     */
    static class OpenSelectTypeListener implements View.OnClickListener {
        TestFragmentListTemplateNet fragment;

        @Override
        public void onClick(View v) {
            CustmSeaNavigator.openSelectType(fragment.getActivity(), 0, true, false, 0);
        }
    }
}
