/*
 * Shows a contract row: the contract name and the customer name are both keyword-highlighted, and
 * a deleted customer is replaced by a localized 'deleted' label. A click opens the contract detail
 * screen for the row's contractId.
 */
package com.garsadex.pocket.search.viewholders;

import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchContractLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.procuratorate.R;

/**
 * 合同搜索item
 */
public class ContractSearchViewHolder extends BaseSearchViewHolder<SearchContractLineVo> {
    TextView titleText;
    TextView customerText;

    public ContractSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        titleText = (TextView) itemView.findViewById(R.id.tvTitle);
        customerText = (TextView) itemView.findViewById(R.id.tvCusName);
    }

    public void bindTitle(SearchContractLineVo t, String keyword) {
        // Calls super to attach the click handler; this class's own bindClickListener routes to
        // bindTitle and would recurse.
        super.bindClickListener(t, keyword);

        String title = RichTextCodec.escape(t.contractName);
        ClipboardUtils.highlight(titleText, title, keyword);

        // The deleted label is also escaped and highlighted, so a keyword matching it gets
        // coloured as well.
        String custName = t.customerDeleted? itemView.getContext().getString(R.string.has_be_deleted) :t.customerName ;
        custName = RichTextCodec.escape(custName);
        ClipboardUtils.highlight(customerText, custName, keyword);

    }

    @Override
    public void onItemClick(SearchContractLineVo t, String keyword) {
        openContract(t, keyword);
    }

    public void openContract(SearchContractLineVo t, String keyword) {
        // The base onItemClick is empty, so opening the detail screen is the only effect.
        super.onItemClick(t, keyword);
        ContractNavigator.startContractDetail(itemView.getContext(), t.contractId, true);
    }

    @Override
    public void bindClickListener(SearchContractLineVo t, String keyword) {
        // All text binding for the row happens here, once for each call to bindClickListener.
        bindTitle(t, keyword);
    }
}
