package com.garsadex.pocket.job;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.CacheDirs;

import java.io.File;

/**
 * The app's file caches: thumbnails, compressed and original pictures (the folders the image caches
 * of AppSession use), downloads, voice and temporary files.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();

	private final FileCache thumbCache = new FileCache("thumbs");
	private final FileCache compressionCache = new FileCache("compression");
	private final FileCache originalCache = new FileCache("http_original");
	private final FileCache downloadCache = new FileCache("download");
	private final FileCache audioCache = new FileCache("audio");
	private final FileCache tempCache = new FileCache("temp");

	private CacheManager() {
	}

	public static CacheManager getInstance() {
		return instance;
	}

	public FileCache getThumbCache() {
		return thumbCache;
	}

	public FileCache getCompressionCache() {
		return compressionCache;
	}

	public FileCache getOriginalCache() {
		return originalCache;
	}

	public FileCache getDownloadCache() {
		return downloadCache;
	}

	public FileCache getAudioCache() {
		return audioCache;
	}

	public FileCache getTempCache() {
		return tempCache;
	}

	/**
	 * A named cache folder: in the external cache when storage is mounted, else the internal one.
	 */
	public static class FileCache {
		private final String name;

		FileCache(String name) {
			this.name = name;
		}

		public File getDir() {
			return CacheDirs.getDiskCacheDir(MoaApplication.getInstance2(), name);
		}

		/** Deletes everything inside the folder; the folder itself stays. */
		public void clear() {
			deleteContents(getDir());
		}

		private static void deleteContents(File dir) {
			File[] children = dir == null ? null : dir.listFiles();
			if (children == null) {
				return;
			}
			for (File child : children) {
				if (child.isDirectory()) {
					deleteContents(child);
				}
				child.delete();
			}
		}
	}
}
