package com.garsadex.pocket.logics.search;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry found by its name and its search fields, shown with its displays; its search keys are
 * the non-empty values of its fields.
 */
public interface SearchableItem extends com.garsadex.pocket.logics.contact.SearchableItem {

    List<SearchField> getSearchFields();

    /** Null or empty when there is nothing more to show. */
    List<SearchDisplay> getSearchDisplays();

    @Override
    default List<String> getSearchKeys() {
        List<String> keys = new ArrayList<String>();
        List<SearchField> fields = getSearchFields();
        if (fields != null) {
            for (SearchField f : fields) {
                if (f != null && f.getValue() != null && f.getValue().length() > 0) {
                    keys.add(f.getValue());
                }
            }
        }
        return keys;
    }
}
