/*
 * Storage helpers: a per-user key, saving bitmaps as JPEG files, and keeping data in the app's
 * private files directory, either as a Java-serialized list named recentExpress or as raw strings
 * under a name the caller chooses. The read methods return an empty list or an empty string
 * instead of throwing when the file is missing or unreadable, and their failures are logged
 * through AppLogger.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.procuratorate.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储相关的工具类
 */
public class StorageUtils2 {
    /** hasCompleteEvent 的 KEY */
    public static String getCompleteEventKey() {
        // Digest of hasCompleteEvent_<user id>_<domain>, so each pair of user and domain gets its
        // own stable key. Both values are read from the application instance at call time.
        return BytesDigest
                .md5("hasCompleteEvent_" + MoaApplication.getInstance2().getCurrentUserIdString() + "_" + MoaApplication.getInstance2().getDomainName());
    }

    /** save bitmap to sdcard, return if save success */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String filePath) {
        // Returns false for a null bitmap, for unmounted external storage (with a toast), or when
        // the path cannot be opened; otherwise it returns what Bitmap.compress reports. The
        // storage check concerns external storage even if filePath points elsewhere.
        boolean isSaveToSd = false;
        if (bitmap != null) {// 存到sd卡去
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                OutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(filePath);
                    // JPEG at quality 89 on the 0 to 100 scale.
                    isSaveToSd = bitmap.compress(Bitmap.CompressFormat.JPEG, 89, outStream);
                } catch (FileNotFoundException e) {
                    AppLogger.error("exception", e);
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                            outStream = null;
                        } catch (IOException e) {
                            AppLogger.error("exception", e);
                        }
                    }
                }
            } else {
                Toast.makeText(context, R.string.unmounted_sdcard_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return isSaveToSd;
    }

    public static File saveBitmapToCache(Context context, Bitmap bitmap) {
        // Returns the new image file only if the JPEG write succeeded; any failure, including one
        // from createImageFile, gives null.
        File outputFile = null;
        try {
            outputFile = FileUtils2.createImageFile();
            if (!saveBitmapToFile(context, bitmap, outputFile.getAbsolutePath())) {
                outputFile = null;
            }
        } catch (Exception e) {
            outputFile = null;
            AppLogger.error("exception", e);
        }

        return outputFile;
    }

    /** 保存上次查询的快递id */
    public static void saveRecentExpress(Context context, List<String> expressIdList) {
        // Writes the whole list with Java object serialization into the private file
        // recentExpress, replacing any earlier content. Closing the ObjectOutputStream also closes
        // the file stream beneath it.
        FileOutputStream recentExpressFos = null;
        ObjectOutputStream oos = null;
        try {
            recentExpressFos = context.openFileOutput("recentExpress", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(recentExpressFos);
            oos.writeObject(expressIdList);
            oos.flush();
        } catch (IOException e) {
            AppLogger.error("exception", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    AppLogger.error("exception", e);
                }
            }
        }
    }

    /** 加载上次查询的快递id */
    public static List<String> loadRecentExpress(Context context) {
        // Reads back the object written by saveRecentExpress; a missing file or unreadable data
        // leaves the returned list empty. The unchecked cast assumes the stored object is a List
        // of strings.
        List<String> expressIdList = new ArrayList<String>();
        FileInputStream recentExpressFis = null;
        ObjectInputStream ois = null;
        try {
            recentExpressFis = context.openFileInput("recentExpress");
            ois = new ObjectInputStream(recentExpressFis);
            expressIdList.addAll((List<String>) ois.readObject());
        } catch (IOException e) {
            AppLogger.error("exception", e);
        } catch (ClassNotFoundException e1) {
            AppLogger.error("exception", e1);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    AppLogger.error("exception", e);
                }
            }
        }
        return expressIdList;
    }

    /**
     * 缓存JSON字符串
     */
    public static void writeCacheFile(Context context, String fileName, String json) {
        Log.i("StorageUtils", "write cache json:" + fileName + " content:" + json);

        FileOutputStream cacheFos = null;
        try {
            // MODE_PRIVATE without append replaces any earlier content stored under the same file
            // name.
            cacheFos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            cacheFos.write(json.getBytes());
            cacheFos.flush();
            cacheFos.close();
        } catch (IOException e) {
            AppLogger.error("exception", e);
        } finally {
            if (cacheFos != null) {
                try {
                    // This close also covers the path where write fails; after the earlier close
                    // has succeeded, closing again has no effect.
                    cacheFos.close();
                } catch (IOException e) {
                    AppLogger.error("exception", e);
                }
            }
        }
    }

    /**
     * 取缓存数据
     */
    public static String readCacheFile(Context context, String fileName) {
        // Returns the empty string when the file does not exist or cannot be read, so callers
        // cannot tell an empty cache from a missing one.
        String cacheJson = "";
        FileInputStream cacheFis = null;
        try {
            cacheFis = context.openFileInput(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads in 128-byte chunks and decodes the collected bytes with the default charset,
            // matching the getBytes call in writeCacheFile.
            byte[] buffer = new byte[128];
            int len = 0;
            while ((len = cacheFis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            cacheJson = new String(baos.toByteArray());
        } catch (IOException e) {
            AppLogger.error("exception", e);
        } finally {
            if (cacheFis != null) {
                try {
                    cacheFis.close();
                } catch (IOException e) {
                    AppLogger.error("exception", e);
                }
            }
        }
        return cacheJson;
    }
}
