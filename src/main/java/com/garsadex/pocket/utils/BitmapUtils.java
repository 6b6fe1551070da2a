/*
 * Decodes pictures from files, resources, streams and bytes, draws, rounds, rotates and scales
 * bitmaps, and writes compressed JPEGs into an image cache folder. Compression runs loadUpright
 * first: it reads the bounds, picks a power-of-two sample, decodes, turns the picture upright by
 * its EXIF rotation and fits it within the edges. save then encodes the JPEG, and saveBytes names
 * the file by the MD5 hex of its bytes and fills a CompResult. compressSeries chains the full
 * picture and its thumbnails per path, and each thumbnail is renamed after the full picture's
 * hash. The only state shared between calls is the cache folder on disk.
 */
package com.garsadex.pocket.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.AiInputPersonActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bitmap decoding, scaling, rotation and compression of pictures into the image cache before they
 * are sent. A compressed picture is named by the MD5 of its content.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /** Standard compression: longer edge 1280, shorter 720, JPEG quality 80. */
    private static final int STANDARD_LONG = 1280;
    private static final int STANDARD_SHORT = 720;
    private static final int STANDARD_QUALITY = 80;
    /**
     * Corner radius in pixels for getColorBitmap and the one-argument getRoundedCornerBitmap.
     */
    private static final int ROUND_RADIUS = 12;

    /** Width and height in pixels. */
    public static class PictureSize {
        public int width;
        public int height;

        public PictureSize() {
        }

        public PictureSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Bounds a picture is fitted into (either edges, or width and height). */
    public static class EdgeLimit {
        public int longerEdge;
        public int shorterEdge;
        public int width;
        public int height;

        /**
         * Uses longerEdge when positive, else the larger of width and height. With width 300,
         * height 500 and longerEdge 0 this gives 500, and shorter() gives 300.
         */
        int longer() {
            return longerEdge > 0 ? longerEdge : Math.max(width, height);
        }

        int shorter() {
            return shorterEdge > 0 ? shorterEdge : Math.min(width, height);
        }
    }

    /** Thumbnail rules: the box it fits in and the largest file size in KB. */
    public static class Rules implements Parcelable {
        public int maxWidth;
        public int maxHeight;
        /**
         * A value of 0 or less sets no size limit: compressThumbToCache then encodes once at
         * quality 80.
         */
        public int maxKb;

        public Rules(int maxWidth, int maxHeight, int maxKb) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxKb = maxKb;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(maxWidth);
            dest.writeInt(maxHeight);
            dest.writeInt(maxKb);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Rules> CREATOR = new Creator<Rules>() {
            @Override
            public Rules createFromParcel(Parcel in) {
                // Java evaluates the arguments left to right, so the three reads come back in the
                // order writeToParcel wrote them: maxWidth, maxHeight, maxKb.
                return new Rules(in.readInt(), in.readInt(), in.readInt());
            }

            @Override
            public Rules[] newArray(int size) {
                return new Rules[size];
            }
        };
    }

    /** Scale of a picture: the ratio applied to its size, and the part of it kept (crop). */
    public static class ScaleInfo {
        /**
         * Ratio 1 means no scaling. getScaleInfo keeps it when any size is zero or negative.
         */
        public float ratio = 1f;
        public int left;
        public int top;
        public int width;
        public int height;
    }

    /** Ratio that fits the picture within the bound (never enlarging). */
    public static ScaleInfo getScaleInfo(PictureSize origin, PictureSize bound) {
        ScaleInfo info = new ScaleInfo();
        info.width = origin.width;
        info.height = origin.height;
        if (origin.width > 0 && origin.height > 0 && bound.width > 0 && bound.height > 0) {
            // The picture's longer side is matched against the bound's longer side, so a bound
            // given as 720 by 1280 also fits a landscape picture.
            boolean wide = origin.width >= origin.height;
            int maxW = wide ? Math.max(bound.width, bound.height) : Math.min(bound.width, bound.height);
            int maxH = wide ? Math.min(bound.width, bound.height) : Math.max(bound.width, bound.height);
            // Capped at 1 so a small picture is never enlarged. For example, 4000x3000 into
            // 720x1280 is wide, so maxW is 1280 and maxH is 720; the ratios are 0.32 and 0.24,
            // giving 0.24.
            info.ratio = Math.min(1f, Math.min(maxW / (float) origin.width, maxH / (float) origin.height));
        }
        return info;
    }

    /** The crop rectangle of a picture and the ratio that fits it within the bound. */
    public static ScaleInfo getScaleInfo(int left, int right, int top, int bottom, PictureSize bound) {
        // Reversed edges give a zero size, which keeps ratio 1. left and top are set afterwards
        // because the inner call leaves them at 0.
        ScaleInfo info = getScaleInfo(new PictureSize(Math.max(0, right - left), Math.max(0, bottom - top)), bound);
        info.left = left;
        info.top = top;
        return info;
    }

    /** What smartCompress does with one picture. */
    public static class CompressParams {
        public String imgPath;
        public String destDir;
        public int imgType;
        /**
         * 0 makes smartCompress read the rotation from the EXIF data.
         */
        public int imgDegree;
        public int quality = STANDARD_QUALITY;
        /**
         * smartCompress treats 0 or a negative ratio as 1.
         */
        public float ratio = 1f;
        /**
         * When there is no usable crop, a true value cuts the centred square out of a non-square
         * picture.
         */
        public boolean clip;

        public CompressParams() {
        }

        public ScaleInfo crop;

        public CompressParams(ScaleInfo scale) {
            // A null scale keeps ratio 1 and no crop.
            if (scale != null) {
                ratio = scale.ratio;
                crop = scale;
            }
        }

        public CompressParams(float ratio) {
            this.ratio = ratio;
        }
    }

    /** A compressed picture in the cache. */
    public static class CompResult implements Parcelable {
        public File file;
        public String fileName;
        public String hash;
        public long fileSize;
        public PictureSize size = new PictureSize();

        /** The same facts under the names the cloud screens use: name = fileName, key = hash,
         * length = fileSize, imageSize = size (set with them by the compress methods). */
        public String name;
        public String key;
        public long length;
        /**
         * Starts as the same object as size. When size is replaced, imageSize keeps the old object
         * until syncNames runs.
         */
        public PictureSize imageSize = size;

        /** The id the cloud disk gave the uploaded picture, once known. */
        public String cloudId;

        public CompResult() {
        }

        /** Copies fileName, hash, fileSize and size to their second names. */
        void syncNames() {
            // Must run after fileName, hash, fileSize or size change, or the cloud-side names keep
            // the old values.
            name = fileName;
            key = hash;
            length = fileSize;
            imageSize = size;
        }

        protected CompResult(Parcel in) {
            // The read order must match writeToParcel: path, fileName, hash, fileSize, width,
            // height, cloudId. The second names are not written, so syncNames rebuilds them.
            String path = in.readString();
            file = path == null ? null : new File(path);
            fileName = in.readString();
            hash = in.readString();
            fileSize = in.readLong();
            size = new PictureSize(in.readInt(), in.readInt());
            cloudId = in.readString();
            syncNames();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The file travels as its absolute path, and a null file is written as a null string.
            dest.writeString(file == null ? null : file.getAbsolutePath());
            dest.writeString(fileName);
            dest.writeString(hash);
            dest.writeLong(fileSize);
            dest.writeInt(size.width);
            dest.writeInt(size.height);
            dest.writeString(cloudId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CompResult> CREATOR = new Creator<CompResult>() {
            @Override
            public CompResult createFromParcel(Parcel in) {
                return new CompResult(in);
            }

            @Override
            public CompResult[] newArray(int size) {
                return new CompResult[size];
            }
        };
    }

    // ---- decoding

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, null);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory gives null. A file the decoder cannot read also comes back
            // null from BitmapFactory.
            AppLogger.error(TAG, "decodeFile out of memory: " + path);
            return null;
        }
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options, Boolean rgb565) {
        // Options are created when absent so that the RGB_565 choice has somewhere to go. A null
        // rgb565 counts as false.
        if (options == null) options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha.
        if (rgb565 != null && rgb565) options.inPreferredConfig = Bitmap.Config.RGB_565;
        return decodeFile(path, options);
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeResource(res, id, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResource(res, id, null);
    }

    public static Bitmap getBitmapFromStream(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A missing or unreadable file and an out-of-memory decode both give null. The stream
            // is closed in finally on every path.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static BitmapDrawable getBitmapDrawable(Resources res, int id) {
        return new BitmapDrawable(res, decodeResource(res, id, null));
    }

    public static Bitmap bytes2Bimap(byte[] bytes) {
        // Null or empty bytes give null without calling the decoder. Out-of-memory is not caught
        // here.
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 argument does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes a picture sampled down to about the given size. */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The second pass decodes with the sample size. For example, 4000x3000 requested at
        // 1000x750 decodes at sample 4, giving 1000x750.
        return decodeFile(path, options);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return sample;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2;
        return sample;
    }

    public static PictureSize getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory reports -1 when it cannot decode, so an unreadable file gives 0 by 0.
        return new PictureSize(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /** Size of the picture, with width and height swapped when its EXIF rotation turns it. */
    public static PictureSize getImageSize(String path, boolean applyRotation) {
        PictureSize size = getImageSize(path);
        int degree = applyRotation ? readPictureDegree(path) : 0;
        // Only 90 and 270 swap the edges. 180 keeps the same width and height.
        return degree == 90 || degree == 270 ? new PictureSize(size.height, size.width) : size;
    }

    /** Whether the platform decoder reads this file. */
    public static boolean isSupportFromNative(String path) {
        PictureSize size = getImageSize(path);
        // A bounds-only decode, so no pixels are loaded to answer this.
        return size.width > 0 && size.height > 0;
    }

    // ---- drawing

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap object, so changing or recycling it affects the
            // drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each edge is raised to at least 1
        // before the bitmap is created.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        return createBitmap(drawable, w, h);
    }

    public static Bitmap createBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Leaves the drawable with these new bounds after drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A bitmap filled with one colour, with rounded corners when asked. */
    public static Bitmap getColorBitmap(int width, int height, int color, boolean rounded) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (!rounded) {
            // Without rounding, every pixel gets the colour.
            bitmap.eraseColor(color);
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Only the rounded rectangle is painted; the pixels outside its corners are left as they
        // were in the new bitmap.
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, width, height), ROUND_RADIUS, ROUND_RADIUS, paint);
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return getRoundedCornerBitmap(bitmap, ROUND_RADIUS);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The black rounded rectangle is a mask. SRC_IN then keeps the picture's pixels only where
        // the mask has alpha, so the corners end up transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // A new bitmap is returned; the input is left as it was.
        return output;
    }

    public static boolean isEqual(Bitmap a, Bitmap b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        // sameAs compares dimensions, config and pixel data, not identity.
        return a.sameAs(b);
    }

    // ---- rotation

    /** Rotation in degrees written in the picture's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag counts as normal, which is 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall here and count as 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // For 0, 360, -360 and the like, the same object comes back, so callers cannot assume they
        // got a new bitmap.
        if (bitmap == null || degree % 360 == 0) return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degree);
        // The source bitmap is not recycled, and filter=true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Rotates a picture for display and scales it down to fit the screen. */
    public static Bitmap scaleImShowBitmap(Bitmap bitmap, int degree) {
        Bitmap rotated = rotateBitmap(bitmap, degree);
        if (rotated == null) return null;
        // The box is square with the screen's longer side. On a 1080x1920 screen, a picture is
        // fitted within 1920x1920.
        int max = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        return scaleToFit(rotated, max, max);
    }

    // ---- sizes

    private static PictureSize fit(int width, int height, int maxW, int maxH) {
        // Zero or negative sizes come back as they are.
        if (width <= 0 || height <= 0) return new PictureSize(width, height);
        float scale = Math.min(1f, Math.min(maxW / (float) width, maxH / (float) height));
        // The scale is capped at 1 and each edge is rounded, with a minimum of 1. For example,
        // 3000x1000 into 200x200 scales by 0.0667 to 200x67.
        return new PictureSize(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    /** Size of a thumbnail of a picture: within 200 by 200. */
    public static PictureSize getThumbSize(int width, int height) {
        return fit(width, height, 200, 200);
    }

    public static PictureSize getThumbSize(int width, int height, Rules rules) {
        // A null rules falls back to the 200 by 200 box.
        return rules == null ? getThumbSize(width, height) : fit(width, height, rules.maxWidth, rules.maxHeight);
    }

    /** Size an image view gets for a picture: within half the screen width, square box. */
    public static PictureSize getImageViewDimen(PictureSize picture) {
        // On a 1080-pixel-wide screen, the box is 540 by 540.
        int max = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        return fit(picture.width, picture.height, max, max);
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxW, int maxH) {
        PictureSize size = fit(bitmap.getWidth(), bitmap.getHeight(), maxW, maxH);
        // When no shrinking is needed, the same bitmap is returned rather than a copy.
        if (size.width == bitmap.getWidth() && size.height == bitmap.getHeight()) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
    }

    // ---- compression into the cache

    /** Where the compressed pictures go, each named by its hash. */
    public static File cacheDir() {
        File dir = new File(MoaApplication.getInstance2().getCacheDir(), "images");
        // The folder is created when missing, on every call.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Loads, rotates upright and fits a picture within the bounds. */
    private static Bitmap loadUpright(String path, int longer, int shorter) {
        PictureSize raw = getImageSize(path);
        // An undecodable file gives null before any pixels are loaded.
        if (raw.width <= 0 || raw.height <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        boolean landscape = raw.width >= raw.height;
        // The sample is chosen against the raw, unrotated edges. It only coarsens by powers of two
        // without dropping below the bounds; scaleToFit makes the exact fit afterwards.
        options.inSampleSize = sampleSize(raw.width, raw.height, landscape ? longer : shorter, landscape ? shorter : longer);
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) return null;
        bitmap = rotateBitmap(bitmap, readPictureDegree(path));
        // The bounds are chosen again after rotation. For example, raw 4000x3000 with EXIF 90 and
        // 1280/720 bounds decodes at sample 2 to 2000x1500, turns to 1500x2000, and fits to
        // 720x960.
        boolean wide = bitmap.getWidth() >= bitmap.getHeight();
        return scaleToFit(bitmap, wide ? longer : shorter, wide ? shorter : longer);
    }

    /** Writes the bitmap as JPEG into dir, named by the MD5 of the bytes. */
    private static CompResult save(Bitmap bitmap, int quality, File dir, String suffix) {
        if (bitmap == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality is clamped to the 1 to 100 range that compress accepts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(1, Math.min(100, quality)), bytes);
        return saveBytes(bytes.toByteArray(), bitmap.getWidth(), bitmap.getHeight(), dir, suffix);
    }

    private static CompResult saveBytes(byte[] data, int width, int height, File dir, String suffix) {
        if (!dir.exists()) dir.mkdirs();
        CompResult result = new CompResult();
        // Identical bytes give the same name, so saving the same picture again overwrites the same
        // file with the same content.
        result.hash = md5(data);
        result.fileName = result.hash + suffix + ".jpg";
        result.file = new File(dir, result.fileName);
        result.fileSize = data.length;
        result.size = new PictureSize(width, height);
        // The result is filled before writing but returned only when the write succeeds; otherwise
        // the method gives null.
        result.syncNames();
        OutputStream out = null;
        try {
            out = new FileOutputStream(result.file);
            out.write(data);
            return result;
        } catch (IOException e) {
            AppLogger.error(TAG, "save failed: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    public static CompResult standarCompressToCache(String path) {
        // Longer edge 1280, shorter 720, quality 80, with no name suffix.
        return save(loadUpright(path, STANDARD_LONG, STANDARD_SHORT), STANDARD_QUALITY, cacheDir(), "");
    }

    public static CompResult compressToCache(String path, EdgeLimit limit, int quality, boolean keepOriginalSize,
                                             File dir) {
        // keepOriginalSize or a missing limit removes the bounds. Integer.MAX_VALUE gives sample 1
        // and no scaling.
        int longer = keepOriginalSize || limit == null ? Integer.MAX_VALUE : limit.longer();
        int shorter = keepOriginalSize || limit == null ? Integer.MAX_VALUE : limit.shorter();
        return save(loadUpright(path, longer, shorter), quality, dir == null ? cacheDir() : dir, "");
    }

    /** The original picture turned upright, at full size and quality, into the cache. */
    public static CompResult moveWithRotation(String path) {
        // The picture is still re-encoded as JPEG at quality 100, so the file is not a byte copy
        // of the original.
        return save(loadUpright(path, Integer.MAX_VALUE, Integer.MAX_VALUE), 100, cacheDir(), "");
    }

    public static CompResult compressThumbToCache(String path, CompResult origin) {
        return compressThumbToCache(path, origin, null);
    }

    /** A thumbnail of a compressed picture, named after the original's hash. */
    public static CompResult compressThumbToCache(String path, CompResult origin, Rules rules) {
        // Without rules, the thumbnail fits within 200 by 200.
        int maxW = rules == null ? 200 : rules.maxWidth;
        int maxH = rules == null ? 200 : rules.maxHeight;
        Bitmap bitmap = loadUpright(path, Math.max(maxW, maxH), Math.min(maxW, maxH));
        if (bitmap == null) return null;
        int quality = STANDARD_QUALITY;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes at quality 80 first.
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (rules != null && rules.maxKb > 0 && bytes.size() > rules.maxKb * 1024 && quality > 10);
        // First saved under its own hash plus "_thumb".
        CompResult thumb = saveBytes(bytes.toByteArray(), bitmap.getWidth(), bitmap.getHeight(), cacheDir(), "_thumb");
        if (thumb != null && origin != null && origin.hash != null) {
            File named = new File(cacheDir(), origin.hash + "_thumb.jpg");
            // The thumbnail is renamed to the original's hash plus "_thumb.jpg" so it can be found
            // from the original. If the rename fails but that name already exists, the existing
            // file is used. The hash field keeps the thumbnail's own content hash.
            if (thumb.file.renameTo(named) || named.exists()) {
                thumb.file = named;
                thumb.fileName = named.getName();
                thumb.syncNames();
            }
        }
        return thumb;
    }

    /** Compresses a picture per the params: scaled by ratio, rotated, at the quality. */
    public static CompResult smartCompress(CompressParams params) {
        // Decodes at full size with no sampling, so a large picture can run out of memory, which
        // gives null.
        Bitmap bitmap = decodeFile(params.imgPath);
        if (bitmap == null) return null;
        // imgDegree 0 means the rotation is read from the EXIF data.
        int degree = params.imgDegree != 0 ? params.imgDegree : readPictureDegree(params.imgPath);
        bitmap = rotateBitmap(bitmap, degree);
        ScaleInfo crop = params.crop;
        if (crop != null && crop.width > 0 && crop.height > 0
                && crop.left + crop.width <= bitmap.getWidth() && crop.top + crop.height <= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width, crop.height);
        } else if (params.clip && bitmap.getWidth() != bitmap.getHeight()) {
            int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Centre square: 1500x2000 becomes 1500x1500 taken from top 250.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        }
        float ratio = params.ratio > 0 ? params.ratio : 1f;
        // Scaling comes after the crop, so crop 1000x800 with ratio 0.5 gives 500x400.
        if (ratio != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        File dir = params.destDir == null ? cacheDir() : new File(params.destDir);
        return save(bitmap, params.quality, dir, "");
    }

    public static Map<String, CompResult[]> compressSeries(List<String> paths, int quality, boolean mediumThumb) {
        return compressSeries(paths, quality, mediumThumb, null, false);
    }

    /**
     * Compresses each picture (quality 1 keeps the original, otherwise standard compression) and makes
     * its thumbnails; the map gives per path [picture, medium thumbnail (only when asked), thumbnail]
     * (or null when it failed), as CompressMultiplePhotoPicker reads them.
     */
    public static Map<String, CompResult[]> compressSeries(List<String> paths, int quality, boolean mediumThumb,
                                                           Rules thumbRules, boolean overrideIfExists) {
        // A LinkedHashMap keeps the input order. A repeated path replaces its earlier value but
        // keeps the first position.
        Map<String, CompResult[]> results = new LinkedHashMap<String, CompResult[]>();
        for (String path : paths) {
            // quality only picks the mode: 1 gives full size at quality 100, and any other value
            // gives standard compression at 80.
            CompResult full = quality == 1 ? moveWithRotation(path) : standarCompressToCache(path);
            if (full == null) {
                // A failed picture maps to null rather than an array, so readers must check the
                // entry before indexing it.
                results.put(path, null);
                continue;
            }
            // The medium thumbnail fits 480 by 480 with no size limit. Its origin is null, so it
            // keeps its own hash name.
            CompResult medium = mediumThumb ? compressThumbToCache(full.file.getAbsolutePath(), null, new Rules(480, 480, 0)) : null;
            // Only the small thumbnail is renamed after the full picture's hash. Both thumbnail
            // slots can be null.
            results.put(path, new CompResult[]{full, medium, compressThumbToCache(full.file.getAbsolutePath(), full, thumbRules)});
        }
        return results;
    }

    /** JPEG bytes of a picture fitted within 1024 by 768, for recognition requests. */
    public static AiInputPersonActivity.ImageData scaleBaseOprtBitmap(String path) {
        Bitmap bitmap = loadUpright(path, 1024, 768);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80, and the width and height are those of the fitted upright bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, STANDARD_QUALITY, out);
        AiInputPersonActivity.ImageData data = new AiInputPersonActivity.ImageData();
        data.data = out.toByteArray();
        data.width = bitmap.getWidth();
        data.height = bitmap.getHeight();
        return data;
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            // Two lowercase hex digits per byte give a 32-character name.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // If MD5 cannot be computed, the name comes from the length and the current time, so
            // it no longer matches the content.
            return String.valueOf(data.length) + "_" + System.currentTimeMillis();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                // A failure on close is ignored; the caller has already got its result.
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    // ---- further names callers use ----

    /** The picture in the bytes, or null when they are no picture (or memory is short). */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        if (data == null) return null;
        try {
            // Null data gives null. Offset and length go to the decoder as given.
            return BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError e) {
            AppLogger.error("BitmapUtils", "decodeByteArray", e);
            return null;
        }
    }

    /** Rotates a chat picture and scales it to a chat thumbnail (within 200 by 200). */
    public static Bitmap scaleImSmallBitmap(Bitmap bitmap, int degree) {
        Bitmap rotated = rotateBitmap(bitmap, degree);
        if (rotated == null) return null;
        // Same as scaleImShowBitmap but fitted within 200 by 200 instead of the screen.
        return scaleToFit(rotated, 200, 200);
    }

    /** The file path of the picture picked in the gallery (the result intent), or null. */
    public static String getGalleryBitmap(android.content.Context context, android.content.Intent data) {
        if (data == null || data.getData() == null) return null;
        android.net.Uri uri = data.getData();
        // A file URI already holds the path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        android.database.Cursor c = null;
        try {
            // Any other URI is queried for its DATA column, and the first row's value is returned.
            c = context.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            AppLogger.error("BitmapUtils", "getGalleryBitmap", e);
        } finally {
            // The cursor is closed on every path, including after a query error, which is logged
            // and gives null.
            if (c != null) c.close();
        }
        return null;
    }
}
