/*
 * Contract that turns one data item of type D into ItemDisplayOptions.
 */
package com.garsadex.pocket.crm_order.factory;

import com.garsadex.pocket.crm_order.wedgit.ItemDisplayOptions;

public interface OrderWidgetFactory<D> {
    public ItemDisplayOptions createWidget(D data);
}
