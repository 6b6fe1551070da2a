/*
 * Dialog showing invoice details: it gives StoreContentDialog its layout, looks up eight value
 * TextViews in initViews, and exposes one setter per field that writes straight into the matching
 * view.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 增值税专用发票修改dialog
 */
public class InvoiceDialog extends StoreContentDialog {

	/**
	 * Each field is assigned once in initViews and afterwards written only through its setter.
	 */
	private TextView invoiceTypeView, companyNameView, taxIdView, regAddressView, regPhoneView, bankNameView, bankAccountView, deliveryAddressView;

	public InvoiceDialog(Context context) {
		super(context);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.dlg_added_value_invoice;
	}

	/**
	 * Views are looked up inside the inflated content view. Every setter below dereferences these
	 * fields, so calling one before initViews has run throws a NullPointerException.
	 */
	@Override
	protected void initViews(View contentView) {
		invoiceTypeView = (TextView) contentView.findViewById(R.id.tv_invoice_type_value);
		companyNameView = (TextView) contentView.findViewById(R.id.tv_company_name_value);
		taxIdView = (TextView) contentView.findViewById(R.id.tv_id_of_tax_payer_value);
		regAddressView = (TextView) contentView.findViewById(R.id.tv_addr_of_reg_value);
		regPhoneView = (TextView) contentView.findViewById(R.id.tv_phone_of_reg_value);
		bankNameView = (TextView) contentView.findViewById(R.id.tv_bank_name_value);
		bankAccountView = (TextView) contentView.findViewById(R.id.tv_bank_account_value);
		deliveryAddressView = (TextView) contentView.findViewById(R.id.tv_delivery_addr_value);

	}
	
	/**
	 * Setters pass the string through unchanged, with no formatting or empty check.
	 */
	public void setInvoiceType(String invoiceType) {
		invoiceTypeView.setText(invoiceType);
	}
	
	public void setCompanyName(String companyName) {
		companyNameView.setText(companyName);
	}
	
	public void setTaxId(String taxId) {
		taxIdView.setText(taxId);
	}
	
	public void setRegAddress(String addr) {
		regAddressView.setText(addr);
	}
	
	public void setRegPhone(String phone) {
		regPhoneView.setText(phone);
	}
	
	public void setBankName(String bankName) {
		bankNameView.setText(bankName);
	}
	
	public void setBankAccount(String bankAccount) {
		bankAccountView.setText(bankAccount);
	}
	
	public void setDeliveryAddress(String addr) {
		deliveryAddressView.setText(addr);
	}
}
