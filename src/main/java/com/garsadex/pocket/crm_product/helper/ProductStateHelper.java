package com.garsadex.pocket.crm_product.helper;

import android.content.Context;

import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shelf state (1 上架, 0 下架) and price texts of products. Prices are kept in hundredths.
 */
public class ProductStateHelper {

    public static final int STATE_OFF_SHELF = 0;
    public static final int STATE_ON_SHELF = 1;

    private ProductStateHelper() {
    }

    public static String shelfStateLabel(Context context, int status) {
        return context.getString(status == STATE_ON_SHELF ? R.string.crm_product_on_shelf : R.string.crm_product_off_shelf);
    }

    /** The state shown by shelfStateLabel back to its code; anything but the on-shelf text is off shelf. */
    public static int parseShelfState(Context context, String label) {
        return context.getString(R.string.crm_product_on_shelf).equals(label) ? STATE_ON_SHELF : STATE_OFF_SHELF;
    }

    /** 12345 -> "123.45". */
    public static String formatPrice(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
