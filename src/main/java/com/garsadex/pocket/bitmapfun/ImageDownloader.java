/*
 * Turns a PictureInfo into a local file. fetchByType picks a FileProtobuf request from the
 * picture's type and imageType, and a FileCallback receives the resolved URL. downloadToFile
 * streams that URL into a ".tem" file beside the cache file, then renames it into place. A length
 * mismatch against Content-Length is retried by recursion, counted in retryCount, which is never
 * reset, so each instance allows three retries in total. Failures at each stage are logged and
 * come back as a null file.
 */
package com.garsadex.pocket.bitmapfun;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.report.ErrorReporter;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * The class is used as downloading image/file from Moa Server.
 */
public class ImageDownloader {
    static String TAG = "ImageDownload";
    /**
     * ReTry Fetching Url Download Count
     */
    private final int maxRetries = 3;
    /**
     * Shared by every downloadToFile call on this instance.
     */
    private int retryCount = 0;

    /**
     * Fetch a bitmap from moa_server.
     * 
     * @param urlStr
     *            urlStr
     * @param protoType
     *            protoType
     * @param cacheFile
     *            cacheFile
     * @return the resulting file, or null on failure
     */
    public File downloadImage(String urlStr, PictureInfo protoType, File cacheFile) {
        // Both IOException and any Error, including OutOfMemoryError, are logged and turned into
        // null.
        try {
            return fetchByType(urlStr, protoType, cacheFile);
        } catch (IOException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            return null;
        } catch (Error e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    private File fetchByType(String urlStr, PictureInfo protoType, File cacheFile) throws IOException {

        // A fresh downloader per call gives the callback its own retry counter.
        ImageDownloader imageDownloader = new ImageDownloader();
        FileCallback callback = imageDownloader.new FileCallback();
        // The callback starts out holding the target file and clears it to null only when the URL
        // lookup or the download fails. The file returned below is whatever resultFile holds once
        // the request call returns.
        callback.resultFile = cacheFile;
        PictureInfo.Type type = protoType.type;
        if (type == null) {
            // A picture without a type is not fetched, and the untouched target file is returned.
            return callback.resultFile;
        }
        switch (type) {
        case IMAGE:
            PictureInfo.ImageType imageType = protoType.imageType;
            if (PictureInfo.ImageType.THUMB == imageType) {
                // Thumbnails of multi-image pictures use a different request mode from single
                // ones.
                if (protoType.multiImage) {
                    FileProtobuf.requestDownloadUrlMode4(urlStr, callback);
                } else {
                    FileProtobuf.requestDownloadUrlMode3(urlStr, callback);
                }
            } else if (PictureInfo.ImageType.CLOUD_COMPRESSION == imageType) {
                FileProtobuf.requestCloudPhotoUrl(urlStr, protoType, callback);
            } else if (PictureInfo.ImageType.ORIGINAL == imageType) {
                loadOriginalImage(urlStr, protoType, callback);
            } else if (PictureInfo.ImageType.HOME_PAGE_COMPRESSION == imageType) {
                FileProtobuf.requestDownloadUrlMode19(urlStr, callback);
            }
            break;
        case CONTACT:
            imageType = protoType.imageType;
            if (PictureInfo.ImageType.THUMB == imageType) {
                FileProtobuf.requestDownloadUrlMode2(urlStr, callback);
            } else if (PictureInfo.ImageType.ORIGINAL == imageType) {
                loadOriginalImage(urlStr, protoType, callback);
            }
            break;
        case GROUP:
            FileProtobuf.requestDownloadUrlMode2(urlStr, callback);
            break;
        case IM_THUMB:
            FileProtobuf.requestDownloadUrlMode1(urlStr, callback);
            break;
        // Unknown types are only logged, and the target file is returned unchanged.
        default:
            AppLogger.info(TAG, "PictureInfo.Type = " + type);
            break;
        }
        return callback.resultFile;
    }

    private void loadOriginalImage(String urlStr, PictureInfo protoType, FileCallback callback) throws IOException {
        ImJsonParser.ImPictureOrFile imageEntity = null;
        if (protoType.fileHashEntity != null
                && protoType.fileHashEntity instanceof ImJsonParser.ImPictureOrFile) {
            imageEntity = (ImJsonParser.ImPictureOrFile) protoType.fileHashEntity;
        }
        // A non-zero x, y, w or h on the entity selects the region request, which takes priority
        // over the watermark check.
        if (imageEntity != null && (imageEntity.x != 0 || imageEntity.y != 0
                || imageEntity.w != 0 || imageEntity.h != 0)) {
            FileProtobuf.requestImageUrl(imageEntity, callback);
            return;
        }
        // Without a region, the watermark flag picks between the watermarked URL request and the
        // plain one.
        if (protoType.hasWatermark) {
            AppLogger.info("WaterMark", "requestImageUrl urlString = " + urlStr + " watermark = " + protoType.watermark);
            FileProtobuf.requestDownloadUrlWithWatermark(urlStr, protoType.watermark, callback);
        } else {
            FileProtobuf.requestPlainDownloadUrl(urlStr, callback);
        }
    }

    public class FileCallback implements Callback {
        public File resultFile;

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // On success, data is read as the URL string. A failed download clears resultFile,
            // while a successful one leaves the target file in place.
            if (!info.error) {
                String url = (String) info.data;
                File file = downloadToFile(url, resultFile);
                if (file == null) {
                    resultFile = file;
                    AppLogger.info(TAG, "download failed; url = " + url);
                }
            } else {
                AppLogger.info(TAG, "get url failed");
                resultFile = null;
            }
        }

    }

    /**
     * Write a stream of data to a file.
     * 
     * @param file
     *            The file to write to.
     * @param stream
     *            A stream of bytes to write to file.
     * @return A File object describing the written image.
     */
    public File writeBytesToFile(File file, byte[] stream) {
        BufferedOutputStream out = null;
        try {
            // Returns the file after writing, or null if opening or writing throws. The stream is
            // closed in finally either way.
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            out.write(stream);
            return file;
        } catch (IOException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLogger.info(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    // 把文件从远程拉到本地
    public File downloadToFile(String urlStr, File cacheFile) {
        // A null or empty URL returns null before any file is touched.
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        String fileName = cacheFile.getName();
        // The temporary file sits in the same folder, so "a.jpg" becomes "a.jpg.tem" and the final
        // rename stays within one directory.
        File fileStreamCacheFile = new File(cacheFile.getParent() + File.separator + fileName + ".tem");

        if (!fileStreamCacheFile.exists()) {
            try {
                boolean fileCreateSucc = fileStreamCacheFile.createNewFile();
                // A failure to create it is only logged; the FileOutputStream below creates or
                // truncates the file anyway.
                if (!fileCreateSucc) {
                    AppLogger.info(TAG, String.format("create file %s failed", fileStreamCacheFile.getName()));
                }
            } catch (Exception e) {
                AppLogger.info(TAG, Log.getStackTraceString(e));
            }
        }
        DeviceUtils.getProxy();
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        BufferedOutputStream output = null;

        try {
            URL url = new URL(urlStr);
            int urlContentLength = 0;

            // The "https" prefix check is case-sensitive.
            if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(createSslSocketFactory());
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new PlatformHostnameVerifier());
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // getContentLength gives -1 when the server sends no length, which skips the size
            // check below.
            urlContentLength = urlConnection.getContentLength();
            input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            output = new BufferedOutputStream(new FileOutputStream(fileStreamCacheFile), 8192);
            int data;
            // Copies one byte at a time. The 8192-byte buffers on both sides keep each byte from
            // going straight to the socket or the disk.
            while ((data = input.read()) != -1) {
                output.write(data);
            }
            output.flush();

            long fileLength = fileStreamCacheFile.length();
            // Example: a header of 52000 with 51000 bytes written triggers a retry. If retryCount
            // is already 3, the temp file is instead marked for deletion on exit and null is
            // returned.
            if (urlContentLength != -1 && urlContentLength != fileLength) {
                AppLogger.info(
                        TAG,
                        String.format("cache file = %s;contentLength = %s; downloaded size = %s;",
                                fileStreamCacheFile.getAbsolutePath(), urlContentLength, fileLength));
                if (retryCount < maxRetries) {
                    retryCount++;
                    // The retry opens a new connection and rewrites the temp file from the start.
                    return downloadToFile(urlStr, cacheFile);
                } else {
                    fileStreamCacheFile.deleteOnExit();
                    return null;
                }
            } else {
                // The old cache file is removed first so the rename has no existing target.
                if (cacheFile.exists()) {
                    boolean fileDeleted = cacheFile.delete();
                    if (!fileDeleted) {
                        AppLogger.info(TAG, String.format("delete file %s failed", cacheFile.getName()));
                    }
                }
                // A failed rename is only logged, and the method still logs success and returns a
                // file.
                boolean rename = fileStreamCacheFile.renameTo(cacheFile);
                if (!rename) {
                    AppLogger.info(TAG, String.format("rename %s To %s false ; fileLength = %s; urlContentLength = %s",
                            fileStreamCacheFile.getName(), cacheFile.getName(), fileLength, urlContentLength));
                }
                AppLogger.info(TAG, String.format("download file %s/%s success", cacheFile.getPath(), cacheFile.getName()));
            }

            // The File returned names the ".tem" path, not cacheFile.
            return fileStreamCacheFile;
        } catch (IOException e) {
            AppLogger.info(
                    TAG,
                    String.format(
                            "downloadBitmap - has IOException : urlStr = %s; cacheFile.name = %s; IOException = %s ",
                            urlStr, cacheFile.getAbsolutePath(), Log.getStackTraceString(e)));
            fileStreamCacheFile.deleteOnExit();
            return null;
        } finally {
            // Cleanup runs on every path, including after a recursive retry returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    AppLogger.info(TAG, Log.getStackTraceString(e));
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    AppLogger.info(TAG, Log.getStackTraceString(e));
                    // Only a failure to close the output stream is also sent to ErrorReporter.
                    new ErrorReporter().report(e.getMessage());
                }
            }
        }
    }

    public static SSLSocketFactory createSslSocketFactory() {

        SSLSocketFactory ssf = null;

        try {
            SSLContext ctx = null;

            // Passing a null key manager and null trust managers makes init use the platform
            // defaults. On any exception the method returns null.
            ctx = SSLContext.getInstance("SSL");

            // default trust managers: the server certificate chain is validated by the platform
            ctx.init(null, null, new SecureRandom());
            ssf = ctx.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssf;
    }

    public static class PlatformHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the default verifier, so host names are checked as for any
            // HttpsURLConnection.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

}
