/*
 * Exposes the current login contact to other components through a BundleCursor's extras. Querying
 * loginUri, which is contentUri plus a login segment, stores the result of
 * ApplicationUtils.getCurrentContact() as a parcelable under LOGIN_CONTACT. Every other URI,
 * matched or not, yields a cursor with empty extras. getType gives item or directory MIME types,
 * and the write methods do nothing.
 */
package com.garsadex.pocket.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * ContentProvider的ContactPojo实现
 */
public class ContactContentProvider extends ContentProvider {

	public static final String authority = AppConstants2.AUTHORITY_PREFIX + ".roster.pojo.Contact.ContentProvider";

	public static final Uri contentUri = Uri.parse("content://" + authority + "/Contact");

	public static final Uri loginUri = Uri.withAppendedPath(contentUri, "login");

	private static final int ALL_CONTACT = 1;

	private static final int SINGLE_CONTACT = 2;

	private static final int LOGIN_CONTACT = 3;

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "Contact", ALL_CONTACT);
		uriMatcher.addURI(authority, "Contact/#", SINGLE_CONTACT);
		// Contact/# only matches digits, so the login segment resolves to LOGIN_CONTACT rather
		// than a single contact.
		uriMatcher.addURI(authority, "Contact/login", LOGIN_CONTACT);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Nullable
    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Bundle result = new Bundle();
		// There is no default case, so an unmatched URI falls through to the empty cursor instead
		// of throwing as getType does.
		switch(uriMatcher.match(uri)) {
			case ALL_CONTACT: break;
			case SINGLE_CONTACT:
				String id = uri.getPathSegments().get(1);
				break;
			case LOGIN_CONTACT:
				try {
					result.putParcelable("LOGIN_CONTACT", ApplicationUtils.getCurrentContact());
					// Setting Contact's class loader on the bundle lets the receiver unparcel the
					// stored contact. Any exception here is printed, and the cursor is still
					// returned.
					result.setClassLoader(Contact.class.getClassLoader());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		return new BundleCursor(result);
	}

	@Nullable
    @Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri)) {
			case ALL_CONTACT: type = "vnd.android.cursor.dir/vnd.pojo.Contact"; break;
			case SINGLE_CONTACT: type = "vnd.android.cursor.item/vnd.pojo.Contact"; break;
			case LOGIN_CONTACT: type = "vnd.android.cursor.item/vnd.pojo.Contact"; break;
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
