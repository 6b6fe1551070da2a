/*
 * Caches bitmaps in an LRU whose sizes are bitmap byte counts, so maxSize is a byte budget; each
 * removal is forwarded to onEntryEvicted, which subclasses may override.
 */
package com.garsadex.pocket.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class PictureCache extends LruCache {

    @Override
    protected void entryRemoved( boolean evicted, Object key, Object oldValue, Object newValue ) {
        onEntryEvicted( evicted, key, ( Bitmap ) oldValue, ( Bitmap ) newValue );
    }

    @Override
    protected int sizeOf( Object key, Object value ) {
        return bitmapSize( key, ( Bitmap ) value);
    }

    public PictureCache( int maxSize ) {
        super( maxSize );
    }

    protected int bitmapSize( Object key, Bitmap bitmap ) {
        if ( null != bitmap ) {
            // A bitmap with 400 row bytes and height 50 costs 20000; a null bitmap costs 0.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        return 0;
    }

    protected void onEntryEvicted( boolean evicted, Object key, Bitmap oldBitmap, Bitmap newBitmap ) {
    }

}
