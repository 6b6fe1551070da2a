package com.garsadex.pocket.common.vo.form;

import com.garsadex.pocket.common.vo.EntityFieldSet;

/**
 * The invoice form's values as FormUtils builds them from the invoice screens (slots as in
 * EntityFieldSet.DetailFields), turned into an InvoiceDetail or a DomainInfo.
 */
public class FormDetailFields extends EntityFieldSet.DetailFields {

    public FormDetailFields() {
    }
}
