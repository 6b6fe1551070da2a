/*
 * Decodes image files into bitmaps for the ImageWorker pipeline, with an optional down-sampling
 * step and an orientation step, and holds the target width and height that subclasses pass to
 * those decoders. The decode helpers are static and synchronized on the class, so only one of them
 * runs at a time. Each does a bounds-only pass, sets inSampleSize, then decodes pixels and returns
 * null when memory runs out. processBitmap2 here yields no bitmap.
 */
package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garsadex.pocket.utils.BitmapUtils;

public class BaseImageFetcher extends ImageWorker {
    protected int imageWidth;
    protected int imageHeight;

    public BaseImageFetcher(Context context, int imageSize) {
        super(context);
        // Width and height both become imageSize, so 144 gives a 144x144 target.
        setSquareImageSize(imageSize);
    }

    public static synchronized Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight,
            boolean is8888Argb) {
        // With sizeRate 1 the sample size is fixed at 1, so reqWidth and reqHeight do not shrink
        // the result.
        return decodeSampledBitmapWithSize(fileName, reqWidth, reqHeight, 1, is8888Argb);
    }

    /*
     * sizeRate 1 decodes at full size; any other value samples down towards the requested size
     */
    public static synchronized Bitmap decodeSampledBitmapWithSize(String fileName, int reqWidth, int reqHeight,
            int sizeRate, boolean is8888Argb) {
        Bitmap temp = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Boolean isRgb16 = !is8888Argb;
        // The bounds pass lets calculateInSampleSize read outWidth and outHeight before any pixels
        // are allocated.
        BitmapUtils.decodeFile(fileName, options, isRgb16);

        if (sizeRate == 1) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }

        // Must be cleared before the second call, or no pixels would be decoded.
        options.inJustDecodeBounds = false;
        int degress = BitmapUtils.readPictureDegree(fileName);
        Boolean isRgb162 = !is8888Argb;
        try {
            temp = BitmapUtils.decodeFile(fileName, options, isRgb162);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (temp != null) {
            // The orientation read earlier is applied only to a bitmap that decoded.
            temp = BitmapUtils.scaleImShowBitmap(temp, degress);
        }
        return temp;
    }

    public static synchronized Bitmap decodeFullBitmap(String fileName, int reqWidth, int reqHeight,
            boolean is8888Argb) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Boolean isRgb16 = !is8888Argb;
        BitmapUtils.decodeFile(fileName, options, isRgb16);
        options.inSampleSize = 1;

        options.inJustDecodeBounds = false;
        Bitmap temp = null;
        Boolean isRgb162 = !is8888Argb;
        try {
            temp = BitmapUtils.decodeFile(fileName, options, isRgb162);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return temp;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked example: 1000x100 against 100x100 starts at round(100/100) = 1. The cap of 20000
        // pixels then pushes it to 2 (25000 pixels) and to 3 (about 11111 pixels), so the method
        // returns 3.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // The shorter side sets the starting ratio. The loop then raises it until the
                // sampled pixel count is at most twice the requested area.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Set the target image width and height.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Set the target image size (width and height will be the same).
     */
    public void setSquareImageSize(int size) {
        setImageSize(size, size);
    }

    @Override
    protected Bitmap processBitmap2(PictureInfo protoType) {
        return null;
    }

}
