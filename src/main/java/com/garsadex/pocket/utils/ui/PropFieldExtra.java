/*
 * Describes one property field on a form: its id, name, kind code, candidate items, text value and
 * selected item.
 */
package com.garsadex.pocket.utils.ui;

import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.util.List;

public interface PropFieldExtra{
    public int getPropId();

    public String getName();

    public int getKind();

    public List<ItemValue> getItems();

    void setValue(String newValue);

    String getValue();

    ItemValue getSelectedItem();

    void setSelectedItem(ItemValue item);

}
