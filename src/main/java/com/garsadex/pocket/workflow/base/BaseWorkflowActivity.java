/*
 * Base for workflow screens. It makes the window resize for the soft keyboard and loads the
 * application's key-value store. It also offers helpers that read typed values from a response
 * map, turn an ImageGridView's pictures into upload records and picture descriptions, and refill a
 * grid from a stored image list. The map helpers return null (false for booleans) when the map is
 * null, the key is missing or the value has another type, so callers check the result instead of
 * catching cast errors. ItemEntity is a parcelable choice item compared by key.
 */
package com.garsadex.pocket.workflow.base;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseWorkflowActivity extends BaseImageCacheActivity {

	/**
	 * Created together with the activity, so it posts to the thread that built it, normally the
	 * main thread.
	 */
	protected Handler mainHandler = new Handler();

	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.UK);
	private static SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);

	protected boolean isRefreshing = false;
	
	/**
	 * Key-value store taken from the application in onCreate; it is null before onCreate runs.
	 */
	protected PreferenceStore uploadManager;

	/** Set on create: the workflow screens load their data asynchronously. */
	protected boolean asyncSync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int softMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		this.getWindow().setSoftInputMode(softMode);

		asyncSync = true;

		uploadManager = MoaApplication.getInstance2().getKvStore();
	}


	/**
	 * Only an ArrayList passes. The cast is unchecked, so an element that is not a map fails only
	 * when a caller reads it.
	 */
	public ArrayList<Map<String, Object>> getMapListValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null && value instanceof ArrayList) {
				return (ArrayList<Map<String, Object>>) value;
			}
		}
		return null;
	}


	public Map<String, Object> getMapValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null && value instanceof Map) {
				return (Map<String, Object>) value;
			}
		}
		return null;
	}


	/**
	 * Any non-null value becomes text through String.valueOf, so an Integer 3 gives "3" and a
	 * Double 3.0 gives "3.0".
	 */
	public String getStringValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null) {
				return String.valueOf(value);
			}
		}
		return null;
	}


	/**
	 * Only an Integer instance is returned. A number held as a Long or Double yields null rather
	 * than being converted.
	 */
	public Integer getIntegerValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null && value instanceof Integer) {
				return (Integer) value;
			}
		}
		return null;
	}

	/**
	 * Accepts a Boolean, or a string equal to "true" in any case ("TRUE" gives true, "yes" gives
	 * false). Anything else, including a missing key, gives false.
	 */
	public boolean getBooleanValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object isTrue = response.get(key);
			if (isTrue != null && isTrue instanceof String) {
				return "true".equalsIgnoreCase((String) isTrue) ? true : false;
			} else if (isTrue != null && isTrue instanceof Boolean) {
				return (Boolean) isTrue;
			}
		}
		return false;
	}


	/**
	 * Re-serialises the value as JSON with a fresh Gson. A nested map becomes an object string,
	 * and a String value abc becomes "abc" with its quotes.
	 */
	public String getJsonValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null) {
				return new Gson().toJson(value);
			}
		}
		return null;
	}


	public ArrayList<Object> getListValue(Map<String, Object> response, String key) {
		if (response != null) {
			Object value = response.get(key);
			if (value != null && value instanceof ArrayList) {
				return (ArrayList<Object>) value;
			}
		}
		return null;
	}

	/**
	 * For each grid picture whose original file exists, adds one UploadInfo to uploadTemps and one
	 * TransTypePicture to objectList, both with the same key, dimensions and byte size. Missing
	 * files are skipped in both, and a null or empty grid leaves both collections untouched.
	 */
	protected void collectPictures(ImageGridView grid, HashSet<UploadInfo> uploadTemps,
			List<TransTypeJsonParser.TransTypePicture> objectList) {
		if (grid == null || grid.getPictureCount() == 0) {
			return;
		}
		int count = grid.getPictureCount();
		for (int i = 0; i < count; i++) {
			File file = grid.getOriginalFile(i);
			if (file == null || !file.exists()) {
				continue;
			}
			String pkey = grid.getPictureKey(i);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The options ask only for the image bounds, so outWidth and outHeight are filled
			// without loading the pixels.
			opts.inJustDecodeBounds = true;
			BitmapUtils.decodeFile(file.getAbsolutePath(), opts);
			
			UploadInfo temp = new UploadInfo();
			temp.key = pkey;
			temp.path = file.getPath();
			temp.width = opts.outWidth;
			temp.height = opts.outHeight;
			temp.size = file.length();
			temp.reportType = 1;
			uploadTemps.add(temp);

			TransTypeJsonParser.TransTypePicture picture = new TransTypeJsonParser.TransTypePicture();
			picture.setFileKey(pkey);
			picture.setHeight(opts.outHeight);
			picture.setWidth(opts.outWidth);
			picture.setSize(file.length());
			// The flag is copied from the grid's own picture entry when the grid has one at this
			// index.
			ImJsonParser.ImPictureOrFile imPic = grid.getPicture(i);
			if (imPic != null) {
				picture.flag = imPic.flag;
			}
			AppLogger.info("tag_data_api", "transTypePicture:\n " + gson.toJson(picture));
			objectList.add(picture);
		}
	}

	/**
	 * Grid positions follow list order: element i is added at position i.
	 */
	protected void restoreImageInfos(List<Object> imageList, ImageGridView gridView) {
		if (imageList != null && imageList.size() > 0) {
			int size = imageList.size();
			for (int i = 0; i < size; i++) {
				try {
					ImageInfoEntity imageInfoEntity = null;
					try {
						// Each element's string form is parsed as an ImageInfoEntity. A parse
						// failure is caught here, so the file-key fallback below can still run.
						imageInfoEntity = gson.fromJson(String.valueOf(imageList.get(i)), ImageInfoEntity.class);
						if (imageInfoEntity != null) {
							ImJsonParser.ImPictureOrFile imPicture = ImageInfoEntity
									.convertToImPictureOrFile(imageInfoEntity);
							gridView.addPicture(i, imPicture);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 无法解析为图片信息时，按文件key处理
					if (imageInfoEntity == null) {
						ImJsonParser.ImPictureOrFile imPicture = new ImJsonParser.ImPictureOrFile();
						imPicture.fileKey = String.valueOf(imageList.get(i));
						gridView.addPicture(i, imPicture);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	

	@Override
	protected void hideSoftInput(IBinder token) {
	};
	

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/** Shows the loading dialog with the given text (null for none). */
	public void showLoading(String message) {
		showError(message == null ? "" : message);
	}

	public void showNullView() {
		// Does nothing when the current layout has no view with this id; hideNullView behaves the
		// same way.
		View nullView = findViewById(R.id.tv_null_refresh);
		if (nullView != null) {
			nullView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideNullView() {
		View nullView = findViewById(R.id.tv_null_refresh);
		if (nullView != null) {
			nullView.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择项的实体类
	 */
	public static class ItemEntity implements Parcelable {
		public String title;
		public String key;
		public boolean checked;

		public ItemEntity() {
		}

		public ItemEntity(String title, String key) {
			this.title = title;
			this.key = key;
			this.checked = false;
		}

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof ItemEntity) {
				if (key.equals(((ItemEntity) o).key)) {
					return true;
				} else {
					return false;
				}
			} else {
				return super.equals(o);
			}
		}

		public ItemEntity(String title, String key, boolean checked) {
			this.title = title;
			this.key = key;
			this.checked = checked;

		}

		/**
		 * Reads the fields in the order writeToParcel writes them: title, key, then checked as one
		 * byte. The two must change together.
		 */
		protected ItemEntity(Parcel in) {
			title = in.readString();
			key = in.readString();
			checked = in.readByte() != 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(key);
			dest.writeByte((byte) (checked ? 1 : 0));
		}

		/**
		 * createFromParcel and newArray, the entry points the framework calls, only delegate to
		 * createItem and newItemArray.
		 */
		public static final Creator<ItemEntity> CREATOR = new Creator<ItemEntity>() {
			public ItemEntity createItem(Parcel in) {
				return new ItemEntity(in);
			}

			public ItemEntity[] newItemArray(int size) {
				return new ItemEntity[size];
			}

			@Override
			public ItemEntity createFromParcel(Parcel parcel) {
				return createItem(parcel);
			}

			@Override
			public ItemEntity[] newArray(int i) {
				return newItemArray(i);
			}
		};
	}
}
