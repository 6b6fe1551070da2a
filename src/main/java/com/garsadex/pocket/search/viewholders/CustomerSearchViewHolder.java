/*
 * Shows a customer row: the customer name with every keyword match coloured, a single line of
 * contact names joined by '、' with their own highlighting, and a location marker. bindCustomer
 * does all the binding and is reached through bindClickListener. A click opens the customer info
 * screen using the row's serverId.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.vo.SearchCustomerLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

/**
 * 客户
 */
public class CustomerSearchViewHolder extends BaseSearchViewHolder<SearchCustomerLineVo> {

    public TextView mainText;

    public TextView subText;

    public ImageView locationIcon;

    public CustomerSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        // sections
        itemView.findViewById(R.id.sections).setVisibility(View.GONE);
        mainText = (TextView) itemView.findViewById(R.id.txt_main_text);
        subText = (TextView) itemView.findViewById(R.id.txt_sub_text);
        locationIcon = (ImageView) itemView.findViewById(R.id.img_location_tag);
    }

    public void bindCustomer(final SearchCustomerLineVo searchCustomerLineVo, String keyword) {
        super.bindClickListener(searchCustomerLineVo, keyword);
        // The click handler is already attached before this guard, so a row with missing data
        // still responds to taps but gets no text.
        if (searchCustomerLineVo == null || searchCustomerLineVo.customerLine == null) {
            AppLogger.error("CustomerViewHolder", "SearchLineVo or customerLineVo is null");
            return;
        }
        final CustomerLineVo customerLineVo = searchCustomerLineVo.customerLine;
        try {
            // A null name is replaced on the value object itself, so the fallback in the catch
            // block never sets null text.
            if (searchCustomerLineVo.customerLine.name == null) {
                searchCustomerLineVo.customerLine.name = "";
            }
            SpannableString ss = new SpannableString(searchCustomerLineVo.customerLine.name);
            // 设置突出显示
            if (searchCustomerLineVo.customerLine.name.toLowerCase().contains(keyword)) {
                int keyIndex = searchCustomerLineVo.customerLine.name.toLowerCase().indexOf(keyword);
                // Colours every occurrence, not just the first. For example, the name "Acme acme"
                // with the keyword "acme" gets spans at 0–4 and 5–9.
                do {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6000")), keyIndex,
                            keyIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keyIndex = searchCustomerLineVo.customerLine.name.toLowerCase().indexOf(keyword.toLowerCase(), keyIndex
                            + keyword.length());
                } while (keyIndex != -1);
            }
            mainText.setText(ss);
        } catch (Exception e) {
            mainText.setText(searchCustomerLineVo.customerLine.name);
            e.printStackTrace();
        }

        // With no contacts the sub line is hidden, though its text is still set below.
        int sub_visibility = CollectionUtils.isNotEmpty(customerLineVo.contacts) ? View.VISIBLE : View.GONE;
        subText.setVisibility(sub_visibility);
        subText.setSingleLine();

        // 联系人
        String dataText = "";
        for (CustomerLineVo.CustomerLineContactVo vo : customerLineVo.contacts) {
            // A null contact name contributes an empty entry; each name is followed by '、', and
            // the trailing one is removed below. For example, Li and Wang become "Li、Wang".
            dataText += (vo.contactName == null ? "" : vo.contactName) + "、";
        }

        if (dataText.length() > 0) {
            dataText = dataText.substring(0, dataText.length() - 1);
        }

        // 显示联系人
        subText.setText(itemView.getContext().getString(R.string.contact_person) + ": ");
        // 有关键字需高亮
        SpannableString ss = highlightKeyword(dataText, keyword);
        // highlightKeyword returns null on failure, in which case the plain joined names are shown
        // instead.
        subText.append(ss != null ? ss : dataText);

        // INVISIBLE keeps the icon's space so the text column lines up across rows.
        locationIcon.setVisibility(customerLineVo.hasLocation ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void onItemClick(SearchCustomerLineVo t, String keyword) {
        openCustomer(t, keyword);
    }

    @Override
    public void bindClickListener(SearchCustomerLineVo t, String keyword) {
        bindCustomer(t, keyword);
    }

    public void openCustomer(SearchCustomerLineVo t, String keyword) {
        // The customer screen needs an Activity; with any other context the click does nothing.
        if (itemView.getContext() instanceof Activity) {
            IntentManager.CustomerIntents.startCustomerInfo((Activity) (itemView.getContext()), t.serverId, false);
        }
    }

    /**
     * Same all-occurrence, lowercase matching as the name highlighting, but any Exception or Error
     * yields null instead of plain text.
     */
    public SpannableString highlightKeyword(String text, String keyword) {
        SpannableString ss = null;
        try {
            ss = new SpannableString(text);
            // 设置突出显示
            if (text.toLowerCase().contains(keyword)) {
                int keyIndex = text.toLowerCase().indexOf(keyword);
                do {
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")), keyIndex, keyIndex
                            + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keyIndex = text.toLowerCase().indexOf(keyword.toLowerCase(), keyIndex + keyword.length());
                } while (keyIndex != -1);
            }
            return ss;
        } catch (Exception | Error e) {
            return null;
        }
    }
}
