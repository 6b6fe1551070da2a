/*
 * Answers queries about Common URIs with a column-less BundleCursor carrying one boolean under
 * IS_OPEN. A Common/# URI passes the numeric type in the path to the shared AppDaoImpl instance,
 * through the same method the App provider uses; all other URIs get false. getType names directory
 * and item MIME types and throws for anything else, and inserts, deletes and updates have no
 * effect.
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
 * ContentProvider的CommonPojo实现
 */
public class CommonContentProvider extends ContentProvider {
    private AppDaoImpl commonCache;

	public static final String authority = AppConstants2.AUTHORITY_PREFIX + ".model.pojo.Common.ContentProvider";

	public static final Uri contentUri = Uri.parse("content://" + authority + "/Common");

	private static final int ALLCOMS = 1;

	private static final int SPECISCCOM = 2;

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "Common", ALLCOMS);
		// The # wildcard matches digits only, so Common/7 is an item and Common/x matches nothing.
		uriMatcher.addURI(authority, "Common/#", SPECISCCOM);
	}
	@Override
	public boolean onCreate() {
		try {
            commonCache = AppDaoImpl.INSTANCE;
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
			case ALLCOMS:
                 isOpen = false;
				break;
            case SPECISCCOM:
                // 查特定模块是否开启
                try {
                    // With path Common/7, segment 1 is 7 and serverType becomes 7. A value beyond
                    // int range throws NumberFormatException, which is caught below so the answer
                    // is false.
                    String serverTypeString = (String) uri.getPathSegments().get(1);
                    int serverType = Integer.parseInt(serverTypeString);
                    isOpen = commonCache.hasBuiltInAppWithServerType(serverType);
                } catch (Exception e) {
                    e.printStackTrace();
                    isOpen = false;
                }
				 break;
			 // Unmatched URIs also land here. This is the last case, so no break is needed.
			 default: isOpen = false;
		}
        result.putBoolean("IS_OPEN", isOpen);
		return new BundleCursor(result);
	}
	@Nullable
    @Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri)) {
			case ALLCOMS: type = "vnd.android.cursor.dir/vnd.pojo.Common"; break;
			case SPECISCCOM: type = "vnd.android.cursor.item/vnd.pojo.Common"; break;
			// Unlike query, which answers false, an unknown URI throws here.
			default: throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}
	@Nullable
    @Override
	public Uri insert(Uri uri, ContentValues values) {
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
