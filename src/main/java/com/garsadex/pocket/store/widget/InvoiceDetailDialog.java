/*
 * Shows invoice type, title, taxpayer number and delivery address in a dialog built from
 * dlg_invoice_detail. initViews looks up the four TextViews, and each setter writes the caller's
 * text into one of them.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 普通发票信息确认dialog
 */
public class InvoiceDetailDialog extends StoreContentDialog {

    private TextView invoiceTypeView, invoiceTitleView, identifyNumberView, addressView;

    public InvoiceDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_invoice_detail;
    }

    @Override
    protected void initViews(View contentView) {
        // These lookups must happen before any setter is called. The view fields stay null until
        // here, so a setter used earlier would throw a NullPointerException.
        invoiceTypeView = (TextView) contentView.findViewById(R.id.tv_invoice_type_value);
        invoiceTitleView = (TextView) contentView.findViewById(R.id.tv_invoice_title_value);
        identifyNumberView = (TextView) contentView.findViewById(R.id.tv_id_of_tax_payer_value);
        addressView = (TextView) contentView.findViewById(R.id.tv_delivery_addr_value);
    }

    public void setInvoiceType(String invoiceType) {
        invoiceTypeView.setText(invoiceType);
    }

    public void setInvoiceTitle(String title) {
        invoiceTitleView.setText(title);
    }

    public void setIdentifyNumber(String number) {
        identifyNumberView.setText(number);
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }
}
