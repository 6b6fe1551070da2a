/*
 * Loads pictures described by a PictureInfo, or by a JSON string of one, into ImageViews.
 * displayImage first tries the memory cache and otherwise starts a BitmapWorkerTask; the task
 * tries the disk cache, then files in the cache folders, then the subclass's processBitmap2. While
 * loading, each view holds an AsyncDrawable with a weak link to its task, so a newer request can
 * cancel the older one and only the latest task binds its result. The static helpers turn a type
 * and label (with the flag stripped) into files under the "thumbs", "http_original" and
 * "compression" folders. Call setImageCache before displaying to use the caches; the paused flag
 * is read by every running task.
 */
package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.BitmapCache;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.bitmapfun.PictureInfo.ImageType;
import com.garsadex.pocket.bitmapfun.PictureInfo.Type;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * This class wraps up completing some arbitrary long running work when loading image to
 * a {@link android.widget.ImageView}. It handles things like using a memory and disk cache,
 * running the work in a background thread and setting a placeholder image.
 */
public abstract class ImageWorker {    
    private static final String TAG = "ImageWorker";
    /**
     * Length of the fade from transparent to the loaded bitmap, passed to
     * TransitionDrawable.startTransition in milliseconds.
     */
    private static final int FADE_IN_TIME = 200;

    /**
     * Set through setImageCache; displayImage, decodeBitmap, getImageStream and addBitmapToCache
     * skip their cache steps while it is null.
     */
    private ImageCache imageCache;
    /**
     * Placeholder used when useDefaultImages is false, and the view background during every
     * fade-in.
     */
    private Bitmap loadingBitmap;
    private boolean fadeIn = true;
    /**
     * Read by a task before its cache and download steps and again in onPostExecute, where a set
     * flag discards the result.
     */
    private boolean paused = false;
    /**
     * Passed to ImageCache.addBitmapToCache; it stays null until setCompressFormat is called.
     */
    private Bitmap.CompressFormat compressFormat;
    /**
     * Parses JSON strings into PictureInfo and file hash entities, both on the UI thread in
     * displayImage and on task threads in decodeBitmap.
     */
    private Gson gson = new Gson();
    /**
     * True picks the per-type DefaultBitmaps placeholders; false picks loadingBitmap.
     */
    private boolean useDefaultImages = true;
    protected Context context;
    protected PictureProvider provider;

    /**
     * Supplies the PictureInfo for a list position; the worker only stores it through setProvider
     * and returns it through getProvider.
     */
    public static abstract class PictureProvider {
        public abstract PictureInfo getPictureInfo(int pos);
    }
    
    /**
     * The context supplies resources for drawables and placeholders, and private files for
     * downloadToCache and ensureInCache.
     */
    protected ImageWorker(Context context) {
        this.context = context;
    }

    /**
     * Set the format that the image will be compressed to.
     *
     * @param compressFormat The format to use when compressing an image to be
     * stored in the disk cache.
     */
    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
    	this.compressFormat = compressFormat;
    }


    /**
     * Path in the "thumbs" folder keyed by the type name plus the stripped label; for example,
     * type CONTACT and label {"k":"a","flag":1} give the key CONTACT{"k":"a"}.
     */
    public static File getImageFile(Type type, String label){
    	 label = stripFlag(label);
         return ImageFetcher.getCacheFileByUrl(MoaApplication.getInstance2(), "thumbs", type.name() + label);
    }

    /**
     * Finds a thumb by a prebuilt key, such as one from getCacheKey, using the name search of
     * findFileInDir.
     */
    public static File getThumbFileByKey(String key) {
        return findFileInDir(stripFlag(key), "thumbs");
    }

    /**
     * Searches the folder that the key's cache path lives in for a file whose name contains the
     * whole key. If nothing matches, or the folder can't be listed, it returns the computed path,
     * which may not exist, so callers must check exists(). It returns null when getCacheFileByUrl
     * gives null, or when the folder exists but createFilePath is empty.
     */
    public static File findFileInDir(String key, String dir) {
        key=stripFlag(key);
        File file = ImageFetcher.getCacheFileByUrl(MoaApplication.getInstance2(), dir, key);
        if(file!=null){
            File dirFile = file.getParentFile();
            File crFile = null;
            if(dirFile.isDirectory()){
                String[] filesInFolder = dirFile.list();
                String createFilePath = CacheDirs.createFilePath(dirFile, key);
                if (TextUtils.isEmpty(createFilePath)){
                    AppLogger.info(TAG, "DiskLruCache.createFilePath is null");
                    return null;
                }
                // File.list returns null when the folder can't be read; the computed path is
                // returned without a search.
                if (filesInFolder == null){
                    crFile = new File(createFilePath);
                    return crFile;
                }
                for (String fileName : filesInFolder) {
                    // Names containing ".tem" or ".download" are skipped. Matching is by
                    // substring, and the first hit in File.list order wins; that order is
                    // unspecified.
                    if (fileName != null && !fileName.contains(".tem") && !fileName.contains(".download") && fileName.contains(key)){
                        crFile = new File(dirFile, fileName);
                        return crFile;
                    }
                }
            }

            // Reached when the parent is not a folder or no name matched; the returned path may
            // not exist.
            String createFilePath = CacheDirs.createFilePath(dirFile, key);
            if (!TextUtils.isEmpty(createFilePath)){
                crFile = new File(createFilePath);
            }
            return crFile;
        }else{
            return null;
        }
    }



    /**
     * A null type is allowed here and gives a key without a prefix.
     */
    public static File getOriginalFile(Type type, String label){
   	    Context context = MoaApplication.getInstance2();
   	    label = stripFlag(label);
    	return ImageFetcher.getCacheFileByUrl(context, "http_original", (type == null ? "" : type.name()) + label);
    }

    /**
     * Same key scheme as getOriginalFile, but in the "compression" folder.
     */
    public static File getCompressedFile(Type type, String label) {
    	 Context context = MoaApplication.getInstance2();
         label = stripFlag(label);
         return ImageFetcher.getCacheFileByUrl(context, "compression", type.name() + label);
    }
    
    /**
     * Looks up an original by key with the fileKey-based name search.
     */
    public static File getOriginalFileByKey(String key){
        return findOriginalFileInDir(key, "http_original");
    }

    public static File getCompressedFileByKey(String key) {
        return findOriginalFileInDir(key, "compression");
    }

    /**
     * Unlike findFileInDir, this matches file names against the URL-encoded fileKey rather than
     * the whole key, and returns null instead of a computed path when nothing matches. The cache
     * path is used only to find the folder. For a key such as {"fileKey":"a b*c"}, the fileKey "a
     * b*c" becomes "a+bc", and any listed name containing "a+bc" matches.
     */
    public static File findOriginalFileInDir(String key, String dir) {
    	String strippedKey=stripFlag(key);
        File file = ImageFetcher.getCacheFileByUrl(MoaApplication.getInstance2(), dir, strippedKey);
        String fileKey = null;
        if(key.contains("fileKey")){
        	try {
				JSONObject jsonObject = new JSONObject(key);
				// getString throws when the field is missing; fileKey then stays null and the
				// check below falls back to the whole key.
				fileKey = jsonObject.getString("fileKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
        	fileKey = key;
        }
        if(TextUtils.isEmpty(fileKey)){
        	fileKey = key;
        }
        String newKey=encodeKey(fileKey);
        // An empty encoded key skips the search, so the method returns null.
        if(!TextUtils.isEmpty(newKey) && file!=null){
            File dirFile = file.getParentFile();
            File crFile = null;
            if(dirFile.isDirectory()){
                String[] filesInFolder = dirFile.list();

                if(filesInFolder!=null)
                for(String fileName : filesInFolder){
                    if(fileName !=null && !fileName.contains(".tem") && !fileName.contains(".download") && fileName.contains(newKey)){
                        crFile =  new File(dirFile,fileName);
                        return crFile;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Removes every '*' and then URL-encodes as UTF-8, so "a/b*" becomes "a%2Fb" and a space
     * becomes '+'. UTF-8 is always supported, so in practice the result is not null.
     */
    static String encodeKey(String url) {
        String key = null;
        try {
            key = URLEncoder.encode(url.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }

        return key;
    }
    
    /**
     * Builds the same key that the file helpers and decodeBitmap use: the type name, or nothing
     * for a null type, followed by the stripped label.
     */
    public static String getCacheKey(Type type, String label){
    	label = stripFlag(label);
    	return (type == null ? "" : type.name()) + label;
    }

    /**
     * Cancels any pending work attached to the provided ImageView.
     * @param imageView
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the work in
     * progress deals with the same data. The work is not stopped in that case.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        // A task's data field is assigned only once doInBackground starts. Until then it is null,
        // so a repeated request for the same picture cancels the queued task and a new one is
        // started.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            
            if (bitmapData != null && bitmapData.equals(data)) {
                // The same work is already in progress.
                return false;
            }
            // Cancel previous task
            bitmapWorkerTask.cancel(true);
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // A task is found only while the view still shows its AsyncDrawable; once a result is
        // applied, the drawable is replaced and no task is returned. It also returns null after
        // the weak reference has been cleared.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Written on the task thread in decodeBitmap and read on the UI thread by
         * cancelPotentialWork.
         */
        private Object data;
        /**
         * Held weakly so that a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * May be null; onPostExecute then falls back to the built-in failure images.
         */
        private ImageLoadCallback listener;
        /**
         * Parsed in the background and read again in onPostExecute to choose how the result is
         * applied.
         */
        private PictureInfo pictureInfo;

        public BitmapWorkerTask(ImageView imageView, ImageLoadCallback listener) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        /**
         * Background processing.
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            // Runs on the AsyncTask worker thread, so everything decodeBitmap calls runs off the
            // UI thread.
            return decodeBitmap(params);
        }
        
        /**
         * Tries sources in this order: a cached thumb path for a PathImageView; the disk cache
         * under the type-prefixed key; the memory cache, then the disk cache, under the fileKey; a
         * matching file in the cache folder; and finally processBitmap2. A null return makes
         * onPostExecute treat the load as failed.
         */
        protected Bitmap decodeBitmap(Object... params){
        	data = params[0];
        	if(data instanceof String) {
                String key = String.valueOf(data);
                gson.toJson(data);
                pictureInfo = gson.fromJson(key, PictureInfo.class);
            } else if(data instanceof PictureInfo) {
                pictureInfo = (PictureInfo) data;
            }else{
                return null;
            }
            // THUMB or ORIGINAL; it decides below whether a result is written back to the cache.
            ImageType type = pictureInfo.imageType;
            
            String label = pictureInfo.label;
            String fileKey = null;
            if(pictureInfo.fileHashEntity != null){
            	fileKey = pictureInfo.fileHashEntity.fileKey;
            }else{
            	// A label with ':' is taken as JSON for a FileHashEntity; a parse error leaves
            	// fileKey null.
            	if(!TextUtils.isEmpty(label) && label.contains(":")){
            		try {
            			ImJsonParser.FileHashEntity fileHashEntity = gson.fromJson(label, ImJsonParser.FileHashEntity.class);
						if (fileHashEntity != null) {
							fileKey = fileHashEntity.getFileKey();
						}
					} catch (JsonSyntaxException e) {
						// A label that is not JSON has no file key.
					}
            	}
            }
            // Both an empty key and the text "null" end the task with no bitmap.
            if(TextUtils.isEmpty(fileKey) || "null".equals(fileKey)) return null;
            Bitmap bitmap = null;
            String cacheKey = null;
            // Labels may carry a ,"flag":n part; it is stripped so that variants of one picture
            // share a cache entry.
            cacheKey = stripFlag(label);
            
            // Every cache step is skipped when there is no cache, the task is cancelled or loading
            // is paused.
            if (imageCache != null && !isCancelled() && !paused) {
                // When the thumb file already exists, a PathImageView gets its path and the task
                // returns null, so onPostExecute applies no bitmap.
                if (setPathImageIfExists(pictureInfo.type, cacheKey)) return null;
                
                // The disk entry is looked up with the Type name as a prefix, matching
                // getCacheKey. For example, type CONTACT with key "abc" looks up "CONTACTabc".
                String realKey = (pictureInfo.type == null ? "" : pictureInfo.type.name()) + cacheKey;
                bitmap = imageCache.getBitmapFromDiskCache(realKey);
                
                // On a miss, the memory and file steps are keyed by fileKey rather than the label,
                // so different labels of the same file share one entry.
                if (bitmap == null) {
			Bitmap memBitmap = imageCache.getBitmapFromMemCache(fileKey);
			if (memBitmap != null) {
				return memBitmap;
			}
			bitmap = imageCache.getBitmapFromDiskCache(fileKey);
			if (bitmap == null) {
				// findFileInDir may return a path that does not exist, so exists() decides whether
				// to decode.
				File file = ImageWorker.findFileInDir(fileKey, getImageCache().cacheDirName);
				if (file != null && file.exists()) {
					// A non-zero degree read from the file makes the decoded bitmap go through
					// scaleImShowBitmap with that degree.
					int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
					Bitmap avaBt = null;
					try {
						avaBt = BitmapUtils.decodeFile(file.getAbsolutePath());
					} catch (Exception ex) {
						ex.printStackTrace();
						AppLogger.info(TAG, Log.getStackTraceString(ex));
					} catch (Error e) {
						e.printStackTrace();
						AppLogger.info(TAG, Log.getStackTraceString(e));
					}
					if (avaBt != null) {
						if (degree != 0) {
							avaBt = BitmapUtils.scaleImShowBitmap(avaBt, degree);
						}
						// Storing the decoded file under fileKey lets the next request hit the
						// memory lookup above.
						imageCache.addBitmapToMemCache(fileKey, avaBt);

						return avaBt;
					}
				}
			}
		}

                // A usable bitmap from the disk cache is also stored under the cache key
				if (bitmap != null && !bitmap.isRecycled()){
					// A disk hit is copied under cacheKey only for thumbs, or for originals with
					// orginalImageCache set; a null type makes addBitmapToCache skip the copy.
					String fileType = pictureInfo.type == null ? null : pictureInfo.type.name();
					if (PictureInfo.ImageType.THUMB == type){
						addBitmapToCache(fileType, cacheKey, bitmap);
					}else if (PictureInfo.ImageType.ORIGINAL == type && pictureInfo.orginalImageCache){
						addBitmapToCache(fileType, cacheKey, bitmap);
					}
					return bitmap;
				}
            }

            // Cleared so that a recycled disk bitmap is never returned; the download below
            // replaces it.
            bitmap = null;
            if (!isCancelled() && !paused ) {
                bitmap = processBitmap2(pictureInfo);
                if (bitmap != null) {
                	// getImageFile strips the flag itself, so the raw label gives the same file as
                	// cacheKey; the shortcut is tried again now that the download may have written
                	// the thumb.
                	if(setPathImageIfExists(pictureInfo.type, label)) return null;
                } else {
                	AppLogger.info(TAG, "Down Picture Fail: processBitmap("+pictureInfo.toString()+") is null");
                }
            }
            // Runs even for a null bitmap; addBitmapToCache ignores null, so failed or cancelled
            // loads cache nothing.
            String fileType = pictureInfo.type == null ? null : pictureInfo.type.name();
            if (PictureInfo.ImageType.THUMB == type){
            	addBitmapToCache(fileType, cacheKey, bitmap);
            }else if (PictureInfo.ImageType.ORIGINAL == type && pictureInfo.orginalImageCache){
            	addBitmapToCache(fileType, cacheKey, bitmap);
            }
            return bitmap;
        }
        
        /** Shows the cached thumb file directly when the attached view is a PathImageView. */
        private boolean setPathImageIfExists(Type type, String cacheKey){
            ImageView view = getAttachedImageView();
            
            // getAttachedImageView gives null once the view belongs to another request, so a stale
            // task never changes it.
            if(view != null && view instanceof PathImageView){
                File file = getImageFile(type, cacheKey);
                
                if(file.exists()){
                    ((PathImageView) view).setImagePath(file.getAbsolutePath());
                    return true;
                }
            }
            
            return false;
        }


        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap value) {
            // if cancel was called on this task or the "exit early" flag is set then we're done
            boolean forceFail = false;
            // A pause or cancel discards the result: onBitmapLoaded is skipped, but
            // setImage(false) is still reported.
            if (isCancelled() || paused) {
            	value = null;
            	forceFail = true;
            }

            
            // Null when the view was collected or was re-bound to newer work; the result is then
            // not applied.
            final ImageView imageView = getAttachedImageView();

            // Called before the bitmap is applied, and also with null when the load failed without
            // being cancelled.
            if(listener != null && !forceFail){
                listener.onBitmapLoaded(value);
            }
            
            if (value != null && imageView != null) {
            	applyBitmap(imageView, value, pictureInfo);
                if(listener!=null){
                	listener.setImage(true);
                }
            }else if(imageView != null){
				if (listener != null){
					listener.setImage(false);
				}else if(pictureInfo.showOriginalFailImage){
                    imageView.setImageResource(R.drawable.img_original_load_fail);
                }else if(pictureInfo.type == Type.IMAGE){
                    imageView.setImageResource(R.drawable.img_load_fail);
                }
            }else if (value == null && listener != null){
				listener.setImage(false);
			}
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            // Compared by identity: the view's current AsyncDrawable must point to this very task.
            final ImageView imageView = imageViewRef.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
        
    }

    /**
     * Removes the first ,"flag": followed by at most one digit. For example,
     * {"k":"a","flag":1,"x":2} becomes {"k":"a","x":2}. A flag that is the first field has no
     * leading comma and is kept.
     */
    public static String stripFlag(String label){
    	String regex = ",\"flag\":\\d{0,1}";
    	return label.replaceFirst(regex, "");
    }

    /**
     * Returns the picture as a stream. An empty label on a CONTACT draws a text avatar; an empty
     * label on a GROUP gives the default contact bitmap. Otherwise it tries the memory cache, then
     * the disk cache, then the raw cache file; as a last resort it calls processBitmap2 on the
     * calling thread. Bitmaps are sent as JPEG, and null means every source failed.
     */
    public InputStream getImageStream(PictureInfo pictureInfo, String account){
        String  label = pictureInfo.label;
        Bitmap bitmap = null;

		if (TextUtils.isEmpty(label) && pictureInfo.type == Type.CONTACT && !TextUtils.isEmpty(account)){
			float defaultSize = ImConfig.defaultTextSize;
			// The drawable is looked up under the account followed by the float size, e.g.
			// "li24.0" for account "li" and size 24.
			PlaceholderDrawable placeholderDrawable = BitmapCache.cache.get(String.format("%s%s", account, defaultSize));
			if (placeholderDrawable == null){
                String avatarText = getAvatarText(account);
                placeholderDrawable = new PlaceholderDrawable();
                placeholderDrawable.setCenter(defaultSize, defaultSize);
                placeholderDrawable.setRadius(defaultSize);
                placeholderDrawable.setText(avatarText);
                BitmapCache.cache.put(String.format("%s%s", avatarText, defaultSize), placeholderDrawable);
            }
			bitmap = BitmapUtils.drawableToBitmap(placeholderDrawable);
		}else if(TextUtils.isEmpty(label) && pictureInfo.type == Type.GROUP && !TextUtils.isEmpty(account)){
			bitmap = DefaultBitmaps.getInstance().getContactBitmap(MoaApplication.getInstance2().getResources());
		}else{
			// Here the raw label, flag included, is the cache key, unlike the stripped keys used
			// by displayImage.
			if (imageCache != null && !TextUtils.isEmpty(label)){ //先从cache取
                bitmap = imageCache.getBitmapFromMemCache(label);
                if (bitmap==null){
					bitmap = imageCache.getBitmapFromDiskCache(label);
					if (bitmap==null) {
						if(pictureInfo.fileHashEntity!=null){
							String key = pictureInfo.fileHashEntity.fileKey;
							if (key != null) {
                                  if (getImageCache()!=null) {
                                      File file = ImageWorker.findFileInDir(key, getImageCache().cacheDirName);
                                      if (file!=null && file.exists()) {
                                          try {
                                              // The file is streamed as stored, without being
                                              // decoded or re-encoded; the caller must close the
                                              // stream.
                                              return new FileInputStream(file);
                                          }
                                          catch (FileNotFoundException e) {
                                              AppLogger.info(TAG, Log.getStackTraceString(e));
                                          }
                                      }
                                  }

                              }
						}
					}
				}
            }
		}
        if (bitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the most detail, but any transparency in the bitmap is
            // lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return new ByteArrayInputStream(baos.toByteArray());
        }else {
            // processBitmap2 runs on the caller's thread here, so this call can block as long as a
            // download.
            bitmap = processBitmap2(pictureInfo);
            if (bitmap!=null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                return new ByteArrayInputStream(baos.toByteArray());
            }else {
                AppLogger.info(TAG,"download image failed");
            }
        }
        return null;
    }

    /**
     * Picks up to two characters for a text avatar. Spaces are removed first. An account starting
     * with an ASCII letter gives its first two characters; other accounts give the last two
     * characters before their trailing digits. Examples: "ab12" gives "ab", "#abc42" gives "bc",
     * "123" gives "23", and "" gives "".
     */
    private String getAvatarText(String account){
        account = account.replace(" ","");
        // The account with all digits removed. It is used only for its last character.
        String withoutDigits = account.replaceAll("[0-9]", "");
        if (account.length() > 0){
            char accountChar = account.charAt(0);
            if (accountChar >= 'a' && accountChar <= 'z'){
                String avatarText;
                if (account.length() >= 2) {
                    avatarText = account.substring(0, 2);
                } else {
                    avatarText = account;
                }
                return avatarText;
            }else if (accountChar >= 'A' && accountChar <= 'Z'){
                String avatarText;
                if (account.length() >= 2) {
                    avatarText = account.substring(0, 2);
                } else {
                    avatarText = account;
                }
                return avatarText;
            }
        }
        String avatarText;
        if(withoutDigits.length() > 0) {
            // The last non-digit is followed only by digits, so this cuts exactly the trailing
            // digits: "#abc42" becomes "#abc".
            String maxEnglishAccount = account.substring(0, account.lastIndexOf(withoutDigits.charAt(withoutDigits.length() - 1)) + 1);
            if (maxEnglishAccount.length() > 2){
                avatarText = maxEnglishAccount.substring(maxEnglishAccount.length() - 2, maxEnglishAccount.length());
            }else if (maxEnglishAccount.length() == 2){
                avatarText = maxEnglishAccount;
            }else{
                // A prefix of one character, as in "#42", falls back to the last two characters of
                // the whole account, "42".
                if ((account.length() - 2) > 0) {
                    avatarText = account.substring(account.length() - 2, account.length());
                } else {
                    avatarText = account;
                }
            }
        }else{
            if ((account.length() - 2)>0) {
                avatarText = account.substring(account.length() - 2, account.length());
            } else {
                avatarText = account;
            }
        }
        return avatarText;
    }

    /**
     * An empty account skips getAvatarText, so the avatar carries empty text.
     */
    public void setDefaultImage(ImageView imageView){
        setTextAvatar("", imageView);
    }


    public void displayImage(Object data, ImageView imageView) {
        // Each shorter overload ends in the four-argument displayImage.
        displayImage(data, imageView, (ImageLoadCallback)null);
    }


    public void displayImage(Object data, String imageLabel, ImageView imageView) {
        displayImage(data, imageLabel, imageView, (ImageLoadCallback)null);
    }
    
    
    public void displayImage(Object data, ImageView imageView, ImageLoadCallback callback) {
        displayImage(data, null, imageView, callback);
    }
    
    public void displayImage(PictureInfo pictureInfo, ImageView imageView, int position, View mainView, ViewGroup parentView, String id) {
    	// Delegates to displayImageInView without a text label, so a contact is never given a text
    	// avatar here.
    	displayImageInView(pictureInfo, null, imageView, position, mainView, parentView, id);
    }

    /**
     * check whether the given bitmap is displayed in the view, if yes, bind it to the bitmap; otherwise, load it through displayImage.
     * */
    public void displayImageInView(PictureInfo pictureInfo, String imageLabel, ImageView imageView, int position, View mainView, ViewGroup parentView, String id) {
        // When the item should be shown now, only the memory cache entry under id is used, or a
        // text avatar for a contact with a label and no id; with neither, the view is left as it
        // is and no task starts. Otherwise the normal load runs.
        if(shouldDisplayInView(position, mainView, parentView, id)) {
        	Bitmap value = imageCache.getBitmapFromMemCache(id);
			if (value != null) {
				applyBitmap(imageView, value, pictureInfo);
			} else if (!TextUtils.isEmpty(imageLabel) && TextUtils.isEmpty(id)
					&& pictureInfo.type == Type.CONTACT && !TextUtils.isEmpty(imageLabel)){
				setTextAvatar(imageLabel, imageView);
			}
        } else {
        	displayImage(pictureInfo, imageLabel, imageView, null);
        }
    }

    public void displayImage(Object data, ImageLoadCallback callback) {
        // With no view, the result reaches only the callback, from the memory hit or from
        // onPostExecute.
        displayImage(data, null, null, callback);
    }

    /**
     * @param position 屏幕中第position个item
     * @param mainView 第position个item最外层的view，用于判断是否被覆盖（如果被SwipeView覆盖，则不处理）
     * @param parentView 第position个item父亲，用于判断是否在滚动中
     * @param id 该图片的cache id，用于判断cache中是否存在该图片
     *
     * @return true:应该显示此图片， false: 应该不显示此图片
     * 此函数用于判断此图标是否应该显示（考虑到只需要显示可见区域内的图片，故在滚动结束之后，空闲页面的图片才显示）
     * */
    public boolean shouldDisplayInView(int position, View mainView, ViewGroup parentView, String id) {
        // The decision is made by ViewVisibilityChecker, which is given this worker's cache for
        // the id check.
        return ViewVisibilityChecker.shouldDisplay(position, mainView, parentView, id, imageCache);
    }

    /**
     * Used to display a bitmap in an ImageView. Use this when using PictureInfo as img tag, this will call
     * processBitmap2 to get the bitmap. Make sure to override processBitmap2 method.
     */
    public void displayImage(Object data, String imageLabel, ImageView imageView, ImageLoadCallback callback) {
        // Resolves the fileKey, from fileHashEntity or from a JSON label, then chooses among a
        // text avatar, a placeholder with no load, a memory hit, or a new task. Must be called on
        // the UI thread, because AsyncTask.execute requires it.
        PictureInfo pictureInfo = null;
        if(data instanceof String) {
            String key = String.valueOf(data);
            try {
                // Parse failures are caught here, unlike in decodeBitmap; pictureInfo then stays
                // null and the view is cleared below.
                pictureInfo = gson.fromJson(key, PictureInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(data instanceof PictureInfo) {
            pictureInfo = (PictureInfo) data;
        }else{
           AppLogger.info(TAG, "Object Neither is String but not PictureInfo");
           return;
        }

        if(pictureInfo==null) {
            // An AsyncDrawable with no bitmap and no task blanks the view, and any older task no
            // longer matches getAttachedImageView.
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, null);
		if (imageView!=null){
			imageView.setImageDrawable(asyncDrawable);
		}
            return;
        }

        String label = pictureInfo.label;
        String fileKey = null;
        if(pictureInfo.fileHashEntity!=null){
        	fileKey = pictureInfo.fileHashEntity.fileKey;
        } else {
			// Only non-empty labels containing both ':' and "fileKey" are parsed; others keep a
			// null fileKey.
			if (TextUtils.isEmpty(label) || !label.contains(":") || !label.contains("fileKey")) {
			} else {
				try {
				  ImJsonParser.ImPictureOrFile pictureOrFile = gson.fromJson(label, ImJsonParser.ImPictureOrFile.class);
				  if (pictureOrFile != null){
					  fileKey = pictureOrFile.fileKey;
					  // This changes the caller's PictureInfo: its label becomes the parsed
					  // object's toString form, which later steps strip and use as the cache key.
					  pictureInfo.fileHashEntity = pictureOrFile;
					  label = pictureOrFile.toString();
					  pictureInfo.label = pictureOrFile.toString();
				  }
			  } catch (Exception e) {
			  AppLogger.logException(TAG, e);
			  }
            }
        }

        if (TextUtils.isEmpty(fileKey) && pictureInfo.type == Type.CONTACT && !TextUtils.isEmpty(imageLabel)) {
                setTextAvatar(imageLabel, imageView);
        } else {
			Bitmap value = null;
			// The stripped label is tried first, then fileKey, matching the keys decodeBitmap
			// stores under.
			if (imageCache != null && !TextUtils.isEmpty(fileKey)) {
				String key = stripFlag(label);
				Bitmap cached = imageCache.getBitmapFromMemCache(key);
				if (cached == null) {
					value = imageCache.getBitmapFromMemCache(fileKey);
				} else if (cached.isRecycled()) {
					imageCache.removeBitmapFromMemCache(fileKey);
				} else {
					value = cached;
				}
			} else if (TextUtils.isEmpty(fileKey)) {
				Bitmap placeHolder = getPlaceholderBitmap(pictureInfo);
				if(placeHolder == null){
					AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, null);
					if (imageView != null) {
						imageView.setImageDrawable(asyncDrawable);
					}
					return;
				}

				if (!placeHolder.isRecycled() && imageView != null) {
					imageView.setImageBitmap(placeHolder);
				}
				return;
			}

			if (value != null) {
				// Bitmap found in memory cache
				if (callback != null) {
					callback.onBitmapLoaded(value);
				}
				applyBitmap(imageView, value, pictureInfo);
				if (callback != null) {
					callback.setImage(true);
				}
			} else if (cancelPotentialWork(pictureInfo, imageView)) {
				AppLogger.info(TAG, String.format("start loader image ; hashCode = %s", fileKey));
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView, callback);
				// The placeholder sits inside the AsyncDrawable so that it shows while the task
				// runs; null is allowed.
				final Bitmap placeHolder = getPlaceholderBitmap(pictureInfo);
				final AsyncDrawable asyncDrawable =
						new AsyncDrawable(context.getResources(), placeHolder, task);
				if (imageView != null) {
					imageView.setImageDrawable(asyncDrawable);
				}
				
				// The PictureInfo itself is passed, so decodeBitmap takes its PictureInfo branch
				// and cancelPotentialWork compares against this object.
				task.execute(pictureInfo);
			}
		}
    }
    
    /**
     * With default images on, GROUP and CONTACT get the contact bitmap, IMAGE gets the image
     * bitmap (rounded when circle is set), and any other type gets null. With defaults off, the
     * result is loadingBitmap, rounded when circle is set.
     */
    private Bitmap getPlaceholderBitmap(PictureInfo pictureInfo){
    	Bitmap bitmap = null;
    	Type type = pictureInfo.type;
        if (useDefaultImages){
            if (Type.GROUP == type){
                bitmap = DefaultBitmaps.getInstance().getContactBitmap(context.getResources());
            }else if(Type.CONTACT == type ){
                bitmap = DefaultBitmaps.getInstance().getContactBitmap(context.getResources());
            }else if(Type.IMAGE == type){
				if (pictureInfo.circle) {
					bitmap = BitmapUtils.getRoundedCornerBitmap(DefaultBitmaps.getInstance().getImageBitmap(context.getResources()));
				} else {
					bitmap = DefaultBitmaps.getInstance().getImageBitmap(context.getResources());
				}
			}
        } else {
        	if(pictureInfo.circle & loadingBitmap != null){
        		bitmap = BitmapUtils.getRoundedCornerBitmap(loadingBitmap);
        	} else {
        		bitmap = loadingBitmap;
        	}
        }
    	return bitmap;
    }

    public void setTextAvatar(String account, ImageView imageView) {
        // The text size is half the layout width minus half the horizontal padding; for example,
        // width 96 with padding 8 and 8 gives 48 - 8 = 40.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        float textSize;
        if (layoutParams != null){
            int textPadding = imageView.getPaddingLeft()+imageView.getPaddingRight();
            int pa = textPadding / 2;
            int pb = layoutParams.width / 2;
            float defaultSize = pb - pa;
            if (defaultSize == ImConfig.defaultTextSize) {
                textSize = ImConfig.defaultTextSize;
            } else {
                textSize = defaultSize;
            }
        }else {
            textSize = ImConfig.defaultTextSize;
        }
        // Looked up under the raw account followed by the size.
        PlaceholderDrawable placeholderDrawable = BitmapCache.cache.get(String.format("%s%s", account, textSize));
        if (placeholderDrawable == null){
            String avatarText = account;
            if (avatarText.length() > 0){
                avatarText = getAvatarText(avatarText);
            }
            placeholderDrawable = new PlaceholderDrawable();
            placeholderDrawable.setCenter(textSize, textSize);
            placeholderDrawable.setRadius(textSize);
            placeholderDrawable.setText(avatarText);
            // Stored under the avatar text followed by the size, e.g. "bc40.0" for account
            // "#abc42" at size 40.
            BitmapCache.cache.put(String.format("%s%s", avatarText, textSize), placeholderDrawable);
            imageView.setImageDrawable(placeholderDrawable);
        }else {
            imageView.setImageDrawable(placeholderDrawable);
        }
    }

    /**
     * Set placeholder bitmap that shows when the the background thread is running.
     *
     * @param bitmap png to show while loading
     */
    public void setLoadingBitmap(Bitmap bitmap) {
        // Used as the placeholder only while useDefaultImages is false, but always as the view
        // background during a fade-in.
        loadingBitmap = bitmap;
    }

    /**
     * Set placeholder bitmap that shows when the the background thread is running.
     * @param resId resource id of the png to show while loading
     */
    public void setLoadingResource(int resId) {
        loadingBitmap = FragmentUtils.decodeResource(context.getResources(), resId);
    }

    /**
     * set the use of the default png as placeholder, not the one given.
     * @param useDefaultImages
     */
    public void setUseDefaultImages(boolean useDefaultImages) {
        // True picks DefaultBitmaps by type in getPlaceholderBitmap, so any loadingBitmap is then
        // used only as the fade background.
        this.useDefaultImages = useDefaultImages;
    }

    /**
     * Subclasses should override this to define any processing work that must happen to produce
     * the final bitmap. This will be executed in a background thread and be long running.
     * @param pictureInfo The data you want to process.
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap2(PictureInfo pictureInfo);
    
    /**
     * Writes the bytes to the original's path for the type and label, so getOriginalFile and later
     * loads find them.
     */
    public File writeImageBytes(Type type, String label, byte[] rawData){
    	File file = getOriginalFile(type, label);
    	file.getParentFile().mkdirs(); // the originals' folder, created on first use (a camera photo may come first)
    	ImageDownloader downloader = new ImageDownloader();
    	downloader.writeBytesToFile(file, rawData);
    	return file;
    }

    /**
     * Returns the {@link com.garsadex.pocket.bitmapfun.ImageCache} object associated with this task
     *
     * @return
     */
    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Set the {@link com.garsadex.pocket.bitmapfun.ImageCache} object to use with this ImageWorker.
     * @param cacheCallback
     */
    public void setImageCache(ImageCache cacheCallback) {
        // Must be set before displaying, or the load skips the memory and disk caches.
        imageCache = cacheCallback;
    }

    /**
     * The flag is stripped so that the entry removed matches the keys decodeBitmap stores under; a
     * cache must have been set.
     */
    public void removeImageFromCache(String url){
    	url = stripFlag(url);
    	imageCache.removeBitmap(url);
    }
    
    /**
     * If set to true, the image will fade-in once it has been loaded by the background thread.
     */
    public void setImageFadeIn(boolean fadeIn) {
        // Also changes rounding: the fade path in applyBitmap ignores the circle flag and never
        // shows an animated image.
        this.fadeIn = fadeIn;
    }

    /**
     * Running tasks read the flag both before working and on completion; clearing it does not
     * restart the loads that were dropped.
     */
    public void setPaused(boolean pause) {
        paused = pause;
    }

    /**
     * A null bitmap, cache or prefix stores nothing. With the disk cache off, the bitmap goes to
     * memory under data alone and the prefix is unused.
     */
    public void addBitmapToCache(String prefix, String data, Bitmap bitmap) {
        if (bitmap != null && imageCache != null && prefix != null) {
            if (diskCacheEnabled) {
                imageCache.addBitmapToCache(prefix, data, bitmap, compressFormat);
            } else {
                imageCache.addBitmapToMemCache(data, bitmap);
            }
        }
    }

    /**
     * On by default, so loaded bitmaps are written to disk as well as memory.
     */
    private boolean diskCacheEnabled = true;

    /** False keeps loaded bitmaps in memory only. */
    public void setDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }
    
    /**
     * Unlike addBitmapToCache, this always calls the cache's disk-writing method, whatever
     * diskCacheEnabled says.
     */
    public void addImageFromPath(String prefix, String data, String path){
    	Bitmap bitmap = BaseImageFetcher.decodeFullBitmap(path, 0, 0, false);
    	if(bitmap!=null && imageCache!=null && prefix!=null){
    		imageCache.addBitmapToCache(prefix, data, bitmap, compressFormat);
    	}
    }

    /**
     * Called when the processing is complete and the final bitmap should be set on the ImageView.
     *
     * @param imageView
     * @param bitmap
     */
    private void applyBitmap(ImageView imageView, Bitmap bitmap, PictureInfo pictureInfo) {
		// Grayscale is applied first, so the rounded and faded output is gray too. Thumbs of types
		// other than IMAGE and IM_THUMB are rounded in both paths. Only the non-fade path honours
		// circle and animated originals.
		if (pictureInfo.isToGray){
			bitmap = toGrayscale(bitmap);
		}
		Bitmap imageBitmap = bitmap;
		Type type = pictureInfo.type;
		if (fadeIn) {
			if (type != Type.IMAGE && type != Type.IM_THUMB && pictureInfo.imageType == PictureInfo.ImageType.THUMB){
				imageBitmap = BitmapUtils.getRoundedCornerBitmap(imageBitmap);
			}
			// Transition drawable with a transparent drawable and the final bitmap
			final TransitionDrawable td =
					new TransitionDrawable(new Drawable[]{
							new ColorDrawable(context.getResources().getColor(android.R.color.transparent)),
							new BitmapDrawable(context.getResources(), imageBitmap)
					});
			// Set background to loading bitmap
			if (imageView != null) {
					// The loading bitmap shows through the transparent first layer of the
					// transition until the fade completes.
					imageView.setBackgroundDrawable(
							new BitmapDrawable(context.getResources(), loadingBitmap));
				try {
					imageView.setImageDrawable(td);
				} catch (Exception | Error e) {
					AppLogger.info(TAG, Log.getStackTraceString(e));
				}
			}
			td.startTransition(FADE_IN_TIME);
		} else {
			if (type != Type.IMAGE && type != Type.IM_THUMB && pictureInfo.imageType == PictureInfo.ImageType.THUMB){
				imageBitmap = BitmapUtils.getRoundedCornerBitmap(imageBitmap);
			}
			if (pictureInfo.circle) {
				imageBitmap = BitmapUtils.getRoundedCornerBitmap(imageBitmap);
			}
			if (imageView != null){
				// Only a GifImageView loading an ORIGINAL tries the file itself, and only when
				// FileUtils2.getFileType returns 1 for it.
				if(imageView instanceof GifImageView && pictureInfo.imageType == ImageType.ORIGINAL){
					File originalFile = getOriginalFile(Type.IMAGE, pictureInfo.label);
					if(originalFile != null && originalFile.exists() && FileUtils2.getFileType(originalFile) == 1){
						try{
							// Zoom is turned off before the file drawable is set on a PhotoView.
							if(imageView instanceof PhotoView)
								((PhotoView)imageView).setZoomable(false);
							
							imageView.setImageDrawable(new GifDrawable(originalFile));
						}catch(IOException ex){
							imageView.setImageBitmap(imageBitmap);
							AppLogger.info(TAG, Log.getStackTraceString(ex));
							ex.printStackTrace();
						}
					}else
						imageView.setImageBitmap(imageBitmap);
				}else
					imageView.setImageBitmap(imageBitmap);
			}
		}

		// Only a positive alpha is applied; otherwise the view keeps whatever alpha it already
		// had.
		if(pictureInfo.alpha > 0f && imageView != null){
			imageView.setAlpha(pictureInfo.alpha);
		}
    }
    
    /**
     * Draws the source through a zero-saturation color matrix onto a new bitmap of the same size.
     * The source is neither changed nor recycled.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap.Config ops = bmpOriginal.getConfig();
        // getConfig can return null for some bitmaps; ARGB_8888 is used then, so createBitmap gets
        // a valid config.
        if (ops == null) {
        	ops = Bitmap.Config.ARGB_8888;
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, ops);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so that the drawable does not keep a finished task alive; getWorkerTask then
         * returns null.
         */
        private final WeakReference<BitmapWorkerTask> workerTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workerTask) {
            super(res, bitmap);
            workerTaskRef = new WeakReference<BitmapWorkerTask>(workerTask);
        }

        public BitmapWorkerTask getWorkerTask() {
            return workerTaskRef.get();
        }
    }

    public PictureProvider getProvider() {
        return provider;
    }

    public void setProvider(PictureProvider provider) {
        this.provider = provider;
    }

    /**
     * Copies the original and the thumb into app-private files. &= does not short-circuit, so both
     * copies are always tried, and the result is true only if both succeed.
     */
    public boolean downloadToCache(PictureInfo pictureInfo) {
        if (pictureInfo != null) {
            boolean ret = true;
            ret &= copyCachedFile(pictureInfo, "http_original");
            ret &= copyCachedFile(pictureInfo, "thumbs");
            return ret;
        }
        return false;
    }

    private boolean copyCachedFile(PictureInfo pictureInfo, String cacheDirName) {
        // This method strips the flag from the label, as restoreCachedFile does, so the two
        // compute the same path for the same picture.
        String label = (pictureInfo.type == null ? "" : pictureInfo.type.name()) + stripFlag(pictureInfo.label);
        // The cache path is rebuilt from the type name and the stripped label, as getCacheKey
        // builds it.
        File cacheDir = CacheDirs.getDiskCacheDir(context, cacheDirName);
        String filePath = CacheDirs.createFilePath(cacheDir, label);
        if (filePath == null){
            return false;
        }
        MOA_JNI moaJni = new MOA_JNI();
        // The private-storage file name is derived by MOA_JNI from the cache path, so
        // restoreCachedFile finds it again only if both compute the same path. Both strip the
        // flag.
        String moaKey = moaJni.getStreamHash(filePath.getBytes());
        if (moaKey == null) {
            return false;
        }
        try {
            // MODE_PRIVATE replaces any earlier private copy. A missing cache file makes the
            // FileInputStream throw, and the method returns false.
            FileOutputStream outputStream = context.openFileOutput(moaKey, Context.MODE_PRIVATE);
            return FileUtils2.copyStream(new FileInputStream(filePath), outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With check set, a cache file that already exists counts as success and its private copy is
     * left alone.
     */
    public boolean ensureInCache(PictureInfo pictureInfo) {
        if (pictureInfo != null) {
            boolean ret = true;
            ret &= restoreCachedFile(pictureInfo, "http_original", true);
            ret &= restoreCachedFile(pictureInfo, "thumbs", true);
            return ret;
        }
        return false;
    }

    /**
     * Copies the private copy back to the cache path and then deletes it, so a later restore needs
     * another downloadToCache. With check set, it returns true at once when the cache file already
     * exists.
     */
    private boolean restoreCachedFile(PictureInfo pictureInfo, String cacheDirName, boolean check) {
        String fileName = (pictureInfo.type == null ? "" : pictureInfo.type.name()) + stripFlag(pictureInfo.label);
        File cacheDir = CacheDirs.getDiskCacheDir(context, cacheDirName);
        String filePath = CacheDirs.createFilePath(cacheDir, fileName);
        if (filePath == null) {
            return false;
        }
        if (check) {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        }
        MOA_JNI moaJni = new MOA_JNI();
        String moaKey = moaJni.getStreamHash(filePath.getBytes());
        if (moaKey == null) {
            return false;
        }
        try {
            // The input is opened first, so a missing private copy returns false before the cache
            // file is created or truncated.
            FileInputStream inputStream = context.openFileInput(moaKey);
            FileOutputStream outputStream = new FileOutputStream(filePath);
            if (FileUtils2.copyStream(inputStream, outputStream)) {
                context.deleteFile(moaKey);
                return true;
            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- file lookups, loading switches and the chat state of sent images ----

    private com.garsadex.pocket.common.pojo.BaseModel imStateContact;
    /**
     * Stored and returned only; nothing else in this class reads it.
     */
    private com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback imStateCallback;

    /** A downloaded file saved under its content hash. */
    public static File getFileByHash(String hash) {
        // Null or empty hashes give null; otherwise the file in the download folder named by the
        // hash, which may not exist.
        if (hash == null || hash.length() == 0) {
            return null;
        }
        return new File(FileUtils2.getDownloadDir(), hash);
    }

    /** Where the original of the picture is saved when downloaded. */
    public static File getDownloadTargetFile(Type type, String label) {
        // Uses the key getCacheKey gives, in the "http_original" folder; null when createFilePath
        // gives null.
        File dir = CacheDirs.getDiskCacheDir(MoaApplication.getInstance2(), "http_original");
        String path = CacheDirs.createFilePath(dir, getCacheKey(type, label));
        return path == null ? null : new File(path);
    }

    /** Loading on or off; off works like a pause. */
    public void setEnabled(boolean enabled) {
        // Turning loading back on only clears the pause; work dropped while off is not resumed.
        setPaused(!enabled);
    }

    /** The chat partner (a Contact or a Group) and the send-state callback of images sent from this worker's chat. */
    public void setCurrentImStateCallback(com.garsadex.pocket.common.pojo.BaseModel contact,
            com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback callback) {
        // The values are only kept for getCurrentImContact and getCurrentImStateCallback.
        this.imStateContact = contact;
        this.imStateCallback = callback;
    }

    public com.garsadex.pocket.common.pojo.BaseModel getCurrentImContact() {
        return imStateContact;
    }

    public com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback getCurrentImStateCallback() {
        return imStateCallback;
    }

    /** Stops loading and drops the pictures kept in memory. */
    public void release() {
        // Running tasks then discard their results; the disk cache is left untouched, and
        // setPaused(false) resumes loading.
        setPaused(true);
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }
}
