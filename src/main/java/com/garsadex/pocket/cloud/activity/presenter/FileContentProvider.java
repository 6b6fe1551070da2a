/*
 * Serves local files read-only through content URIs whose path is the file's absolute path.
 * openFile turns the URI path straight into a File and opens it read-only, getType takes the MIME
 * type from the file name through MimeTypes, query yields no cursor and every write operation
 * throws.
 */
package com.garsadex.pocket.cloud.activity.presenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.garsadex.pocket.action.MimeTypes;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 只读地提供本地文件给WebView显示：content://<authority><文件绝对路径>
 */
public class FileContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.garsadex.procuratorate.cloud.file";
    /**
     * Prefix for building URIs: appending an absolute path such as /sdcard/a.pdf gives a URI whose
     * getPath() returns that same path to openFile and getType.
     */
    public static final String CONTENT_URI_PREFIX = "content://" + AUTHORITY;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(uri.getPath());
        // Missing paths and directories both end in FileNotFoundException.
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypes.getMimeType(new File(uri.getPath()).getName());
        // An empty type from MimeTypes is reported as null, which a ContentProvider returns when
        // it has no type for the URI.
        return type == null || type.length() == 0 ? null : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
