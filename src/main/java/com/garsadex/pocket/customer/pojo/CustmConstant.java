/*
 * Declares two empty source-retention marker annotations; the compiler drops them, so they cannot
 * be read at runtime.
 */
package com.garsadex.pocket.customer.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustmConstant {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ListRange {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CustmSortType {
    }
}
