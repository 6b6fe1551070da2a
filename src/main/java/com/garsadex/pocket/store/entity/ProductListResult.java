/*
 * A list of products together with a hasMore flag.
 */
package com.garsadex.pocket.store.entity;

import java.util.List;

public class ProductListResult {
	public List<Product> products;
	public boolean hasMore;
}
