package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.ImJsonParser;

import java.io.File;

/**
 * An implementation of {@link ImageWorker} that works with {@link PictureInfo} and
 * {@link File} instances.
 */
public class ImageFetcher extends BaseImageFetcher {

    /**
     * Creates a new {@link ImageFetcher}.
     * 
     * @param context
     *            The context to use.
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        init(context);
    }

    /**
     * The key maps to a path in the 10 MB (10485760 bytes) "http" cache; the file need not exist.
     */
    public static File getCacheFile(Context context, String key) {
        CacheDirs cache = getHttpCache(context);
        return new File(cache.getFilePath(key));
    }

    /**
     * The key's file in the named directory; the file need not exist (callers check exists(), write
     * to it, or search its folder). Null only when the key cannot be made into a file name.
     */
    public static File getCacheFileByUrl(Context context, String dirName, String key) {
        File dir = CacheDirs.getDiskCacheDir(context, dirName);
        String path = CacheDirs.createFilePath(dir, key);
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }

    private static CacheDirs getHttpCache(Context context) {
        File dir = CacheDirs.getDiskCacheDir(context, "http");
        return CacheDirs.open(context, dir, 10485760L);
    }

    public static File getOriginalCacheFile(Context context, String key) {
        CacheDirs cache = getOriginalCache(context);
        return new File(cache.getFilePath(key));
    }

    private static CacheDirs getOriginalCache(Context context) {
        File dir = CacheDirs.getDiskCacheDir(context, "http_original");
        // The directory is created up front so the file path returned later can be written to.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return CacheDirs.open(context, dir, 10485760L);
    }

    public static File getCompressionCacheFile(Context context, String key) {
        CacheDirs cache = getCompressionCache(context);
        return new File(cache.getFilePath(key));
    }

    private static CacheDirs getCompressionCache(Context context) {
        File dir = CacheDirs.getDiskCacheDir(context, "compression");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return CacheDirs.open(context, dir, 10485760L);
    }

    /**
     * Returns null when there is neither an entity nor a label containing ":" to parse.
     */
    public static File getCachedImageFile(Context context, PictureInfo protoType) {
        File cachedFile = null;
        CacheDirs cache = getHttpCache(context);

        String label = protoType.label;
        ImJsonParser.FileHashEntity entity;
        if (protoType.fileHashEntity != null) {
            entity = protoType.fileHashEntity;
            String cacheKey = protoType.fileHashEntity.fileKey;
        } else if (!TextUtils.isEmpty(label) && label.contains(":")) {
            // A label containing ":" is treated as JSON for a FileHashEntity; malformed JSON yields
            // no entity.
            try {
                entity = (ImJsonParser.FileHashEntity) new Gson().fromJson(label, ImJsonParser.FileHashEntity.class);
            } catch (JsonSyntaxException e) {
                entity = null;
            }
            String cacheKey = entity != null ? entity.getFileKey() : "";
        } else {
            entity = null;
        }
        if (entity != null) {
            String type = protoType.type != null ? protoType.type.name() : null;
            // The key is built from the type name and the label, not the file key, so a null type
            // puts the text "null" at its front.
            String cacheKey = type + stripFlag(label);
            if (PictureInfo.ImageType.ORIGINAL == protoType.imageType) {
                cachedFile = getOriginalCacheFile(context, cacheKey);
            } else if (PictureInfo.ImageType.CLOUD_COMPRESSION == protoType.imageType) {
                cachedFile = getCompressionCacheFile(context, cacheKey);
            } else {
                cachedFile = getCacheFile(context, cacheKey);
                // Only the "http" cache is checked for an existing entry; original and compression
                // images are downloaded again every time.
                Boolean exist = cache.containsKey(cacheKey);
                if (exist.booleanValue()) {
                    return cachedFile;
                }
            }
            cachedFile = downloadImage(entity, protoType, cachedFile);
        }
        return cachedFile;
    }

    public static File downloadImage(ImJsonParser.FileHashEntity entity, PictureInfo protoType, File cacheFile) {
        String urlStr = entity.getFileKey();
        ImageDownloader downloader = new ImageDownloader();
        return downloader.downloadImage(urlStr, protoType, cacheFile);
    }

    private void init(Context context) {
        checkConnection(context);
    }

    /**
     * Simple network connection check.
     * 
     * @param context
     *            The context to use.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only logs the problem; loading still goes ahead without a connection.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Log.e("ImageFetcher", "checkConnection - no connection found");
        }
    }

    /**
     * The main process method, which will be called by the ImageWorker in the AsyncTask background thread.
     * 
     * @param protoType
     *            The picture to load the bitmap for
     * @return The downloaded and resized bitmap
     */
    @Override
    @SuppressWarnings("unused")
    protected Bitmap processBitmap2(PictureInfo protoType) {
        // Download a bitmap, write it to a file
        File cachedFile = getCachedImageFile(context, protoType);

        // Read in bitmap of the correct size
        Bitmap bitmap = null;
        if (cachedFile != null) {
            // Original and compressed images use the sampled decode, but with sizeRate 1 it still
            // decodes at full size.
            if (protoType.imageType == PictureInfo.ImageType.ORIGINAL || PictureInfo.ImageType.CLOUD_COMPRESSION == protoType.imageType) {
                bitmap = decodeSampledBitmap(cachedFile.toString(), imageWidth, imageHeight, protoType.isARGB8888);
            } else {
                bitmap = decodeFullBitmap(cachedFile.toString(), imageWidth, imageHeight, protoType.isARGB8888);
            }
        }
        return bitmap;
    }
}
