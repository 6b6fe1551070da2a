package com.garsadex.pocket.utils.filter;

import com.garsadex.pocket.utils.FilterUtils;

/**
 * An element test; usable wherever a {@link FilterUtils.Filter2} is taken.
 */
public interface Filter<T> extends FilterUtils.Filter2<T> {
}
