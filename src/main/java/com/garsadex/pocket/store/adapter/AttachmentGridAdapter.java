/*
 * Shows store attachments as a RecyclerView grid of thumbnails, choosing a horizontal or vertical
 * item layout from the first attachment's width and height. Each bind turns the attachment into a
 * picture key. If an original file for that key exists on disk, it is decoded on a two-thread
 * executor and posted back to the UI thread; otherwise the key goes to the image fetcher for
 * remote loading. Tapping a video item opens the video through a download presenter, and tapping a
 * picture opens an image viewer over every attachment's key at the tapped position. Call
 * shutdownExecutor once the grid is no longer bound, because cached loads submit to that executor.
 */
package com.garsadex.pocket.store.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.activity.presenter.DownloadPresenter;
import com.garsadex.pocket.cloud.activity.view.VideoCheckViewImpl;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 附件图片Grid Adapter
 */
public class AttachmentGridAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	/**
	 * Two worker threads decode cached originals off the UI thread; every bind shares them until
	 * shutdownExecutor is called.
	 */
	private ExecutorService executor;
	protected ImageWorker imageLoader;
	/**
	 * Owned copy that is never null; setAttachments replaces its content rather than keeping the
	 * caller's list.
	 */
	private List<StoreAttachment> attachments = new ArrayList<StoreAttachment>();
	/**
	 * Selects the item layout in createHolder and is handed to the video opener. Only
	 * isHorizontalLayout changes it, so it keeps its previous value when the new list is empty or
	 * its first item yields no picture data.
	 */
	private boolean horizontal = false;
	private Activity activity;

	public AttachmentGridAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		ImageWorker2 imageWorker2 = new ImageWorker2(activity, false);
		imageLoader = imageWorker2.imageFetcher;
		// Default images are turned off and store_pic is shown while a remote image is still
		// loading.
		imageLoader.setUseDefaultImages(false);
		imageLoader.setLoadingResource(R.drawable.store_pic);
		executor = Executors.newFixedThreadPool(2);
	}

	/**
	 * A null or empty list leaves the grid empty. Otherwise the orientation is recomputed before
	 * notifyDataSetChanged, so holders created for the new data use the matching layout.
	 */
	public void setAttachments(List<StoreAttachment> attachments) {
		this.attachments.clear();
		if (CollectionUtils.isNotEmpty(attachments)) {
			this.attachments.addAll(attachments);
			isHorizontalLayout();
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the first attachment decides. For example, 800 wide by 600 high gives horizontal, while
	 * 600 by 800, or a square 600 by 600, leaves it false.
	 */
	public boolean isHorizontalLayout() {
		if (CollectionUtils.isNotEmpty(attachments)) {
			StoreAttachment storeAttachment = attachments.get(0);
			ImJsonParser.ImPictureOrFile picFile = StoreAttachment.toImPictureOrFile(storeAttachment);
			if (picFile != null) {
				this.horizontal = picFile.width > picFile.height;
			}
		}
		return horizontal;
	}

	public GridViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(
				horizontal ? R.layout.store_gridview_item_horizontal : R.layout.store_gridview_item_vertical, parent, false);
		return new GridViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((GridViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public void bindHolder(final GridViewHolder holder, final int position) {
		final ImageView imageView = holder.image;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final StoreAttachment attachment = attachments.get(position);
		// This string form is the cache lookup key and the fetcher's key, and getAttachmentPaths
		// builds the same form for the viewer.
		final String key = StoreAttachment.toImPictureOrFile(attachment).toString();
		final PictureInfo info = PictureInfo.newImageLarge(key);

		// 已缓存的原图直接从本地解码，否则走网络加载
		if (!isImageCached(key)) {
			loadRemoteImage(imageView, info);
		} else {
			loadCachedImage(imageView, key);
		}
		// The click listener for pictures reads this position back to choose which image the
		// viewer opens first.
		imageView.setTag(position);

		if (attachment.video != null) {
			holder.videoIcon.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This cast requires the adapter's activity to be a BaseFragmentActivity
					// whenever a video item is tapped.
					new DownloadPresenter((new VideoCheckViewImpl((BaseFragmentActivity) activity)),
							activity.getClass().getSimpleName()).openVideo(attachment.video.fileKey, activity, horizontal);
				}
			});
		} else {
			holder.videoIcon.setVisibility(View.GONE);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					// Falls back to the first image when the tag is missing or is not an Integer.
					int position = 0;
					if (tag instanceof Integer) {
						position = (Integer) tag;
					}
					// Video items are included too, so an index in this list lines up with the
					// grid position stored in the tag.
					ArrayList<String> attachmentPaths = getAttachmentPaths();
					AppRouter.MiscIntents.startImageShow(activity, attachmentPaths, true, position);
				}
			});
		}

	}

	public int getItemCount() {
		return attachments.size();
	}

	class GridViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public ImageView videoIcon;

		public GridViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.grid_item);
			videoIcon = (ImageView) view.findViewById(R.id.iv_video_icon);
		}
	}

	/**
	 * Builds one key per attachment in list order, the same way bindHolder does.
	 */
	private ArrayList<String> getAttachmentPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < attachments.size(); i++) {
			StoreAttachment attach = attachments.get(i);
			ImJsonParser.ImPictureOrFile imageFile = StoreAttachment.toImPictureOrFile(attach);
			paths.add(imageFile.toString());
		}
		return paths;
	}

	/**
	 * An image counts as cached only when the original file for the key exists; a null key counts
	 * as not cached.
	 */
	private boolean isImageCached(String imageUrl) {
		boolean cached = false;
		if (imageUrl != null) {
			File file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, imageUrl);
			if (file != null && file.exists()) {
				cached = true;
			}
		}
		return cached;
	}

	/**
	 * After shutdown the fixed pool rejects new tasks, so a later loadCachedImage would fail to
	 * submit. Any exception thrown while shutting down is ignored.
	 */
	public void shutdownExecutor() {
		try {
			if (executor != null && !executor.isShutdown()) {
				executor.shutdown();
			}
		} catch (Exception e) {
		}
	}

	private void loadCachedImage(final ImageView imageView, final String key) {
		executor.submit(new Runnable() {

			@Override
			public void run() {
				// The file is looked up again on the worker thread, and nothing is posted if it no
				// longer exists.
				File file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, key);
				if (file != null && file.exists()) {
					// A non-zero degree sends the decoded bitmap through scaleImShowBitmap with
					// that degree; zero keeps it as decoded.
					int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
					Bitmap bm = null;
					try {
						bm = BitmapUtils.decodeFile(file.getAbsolutePath());
					} catch (Exception | Error e) {
						e.printStackTrace();
						AppLogger.error("store_grid", Log.getStackTraceString(e));
					}
					if (bm != null && degree != 0) {
						bm = BitmapUtils.scaleImShowBitmap(bm, degree);
					}
					final Bitmap bmp = bm;

					// Views may only be changed on the UI thread. A null bitmap is still posted,
					// and setting it clears the image.
					ActivityUtils.runOnUiThread(activity, new Runnable() {

						@Override
						public void run() {
							try {
								imageView.setImageBitmap(bmp);
							} catch (Exception | Error e) {
							}
						}
					});
				}
			}
		});
	}

	private void loadRemoteImage(final ImageView imageView, PictureInfo info) {
		imageLoader.displayImage(info, imageView, new ImageLoadCallback() {

			@Override
			public void setImage(boolean flag) {
			}

			@Override
			public void onBitmapLoaded(final Bitmap bitmap) {
				// Posting to the view runs the update on the UI thread whatever thread the
				// callback arrives on.
				imageView.post(new Runnable() {

					@Override
					public void run() {
						// A failed load gets a flat light grey backdrop; a loaded bitmap resets
						// the background to transparent so no grey shows behind it.
						if (bitmap == null) {
							imageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
						} else {
							imageView.setImageBitmap(bitmap);
							imageView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
						}
					}
				});
			}
		});
	}
}
