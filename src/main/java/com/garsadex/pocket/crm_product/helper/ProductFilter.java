package com.garsadex.pocket.crm_product.helper;

import com.garsadex.pocket.crm_product.pojo.CrmProduct2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks product fields by type: types 1 to 7 are the built-in fields shown in fixed rows, type 8 is
 * the product number, the rest are custom fields.
 */
public class ProductFilter {

    public static final int TYPE_NUMBER = 8;

    private ProductFilter() {
    }

    /** The fields whose type is not 1 to 7 (custom fields and the number); null gives an empty list. */
    public static List<CrmProduct2> excludeTypes1to7(List<CrmProduct2> props) {
        return exclude(props, 7);
    }

    /** The custom fields only (type not 1 to 8); null gives an empty list. */
    public static List<CrmProduct2> excludeTypes1to8(List<CrmProduct2> props) {
        return exclude(props, TYPE_NUMBER);
    }

    private static List<CrmProduct2> exclude(List<CrmProduct2> props, int maxBuiltIn) {
        List<CrmProduct2> result = new ArrayList<CrmProduct2>();
        if (props != null) {
            for (CrmProduct2 p : props) {
                if (p != null && (p.type < 1 || p.type > maxBuiltIn)) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /** A list holding the first product-number field, or an empty list. */
    public static List<CrmProduct2> findFirstType8(List<CrmProduct2> props) {
        List<CrmProduct2> result = new ArrayList<CrmProduct2>();
        CrmProduct2 p = pick(props);
        if (p != null) {
            result.add(p);
        }
        return result;
    }

    /** The product-number field, or null. */
    public static CrmProduct2 pick(List<CrmProduct2> props) {
        if (props != null) {
            for (CrmProduct2 p : props) {
                if (p != null && p.type == TYPE_NUMBER) {
                    return p;
                }
            }
        }
        return null;
    }
}
