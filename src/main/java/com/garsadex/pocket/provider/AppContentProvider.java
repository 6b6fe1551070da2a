/*
 * Answers queries about App URIs with a column-less BundleCursor whose extras hold a single
 * boolean under IS_OPEN. Only the App/# form does a lookup, passing the numeric server type in the
 * path to the shared AppDaoImpl instance; every other URI reports false. getType maps the two
 * patterns to directory and item MIME types, and the write methods change nothing.
 */
package com.garsadex.pocket.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.common.AppConstants2;

/**
 * ContentProvider的AppPojo实现
 */
public class AppContentProvider extends ContentProvider {
    private AppDaoImpl appCache;

	public static final String authority = AppConstants2.AUTHORITY_PREFIX + ".app.pojo.App.ContentProvider";

	public static final Uri contentUri = Uri.parse("content://" + authority + "/App");

	private static final int ALLAPP = 1;

	private static final int SPECISCAPP = 2;

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "App", ALLAPP);
		// The # wildcard matches only a numeric segment, so App/abc matches nothing.
		uriMatcher.addURI(authority, "App/#", SPECISCAPP);
	}
	@Override
	public boolean onCreate() {
		try {
            appCache = AppDaoImpl.INSTANCE;
            return true;
        } catch (Exception e) {
            // 如果在provider中抛出异常，则App会在启动时直接闪退
            e.printStackTrace();
            return false;
        }
	}

	@Nullable
    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean isOpen;
		Bundle result = new Bundle();
		switch(uriMatcher.match(uri)) {
			case ALLAPP:
                 isOpen = false;
				break;
            case SPECISCAPP:
                // 查本单个应用是否开启
                try {
                    String serverTypeString = (String) uri.getPathSegments().get(1);
                    int serverType = Integer.parseInt(serverTypeString);
                    isOpen = appCache.hasBuiltInAppWithServerType(serverType);
                } catch (Exception e) {
                    e.printStackTrace();
                    isOpen = false;
                }
                break;
			default:
                isOpen = false;
				break;
		}
        result.putBoolean("IS_OPEN", isOpen);
		return new BundleCursor(result);
	}
	@Nullable
    @Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri)) {
			case ALLAPP:
				type = "vnd.android.cursor.dir/vnd.pojo.App";
				break;
			case SPECISCAPP:
				type = "vnd.android.cursor.item/vnd.pojo.App";
				break;
			default:
				// Unmatched URIs are rejected here, whereas query answers false for them.
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}
	@Nullable
    @Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are ignored and return no new URI; delete and update likewise report 0 rows.
		return null;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
