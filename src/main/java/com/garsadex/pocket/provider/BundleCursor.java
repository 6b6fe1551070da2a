/*
 * Carries a Bundle in a cursor with no columns or rows. getExtras returns it, and respond swaps in
 * the caller's bundle and returns that.
 */
package com.garsadex.pocket.provider;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * 自定义Cursor用来返回数据，通过Bundle传送需要的数据
 */
public final class BundleCursor extends MatrixCursor {

	private Bundle bundle;

	public BundleCursor(Bundle result) {
		super(new String[]{}, 0);
		bundle = result;
	}

	@Override
	public Bundle getExtras() {
		return bundle;
	}

	@Override
	public Bundle respond(Bundle extras) {
		bundle = extras;
		return bundle;
	}

}
