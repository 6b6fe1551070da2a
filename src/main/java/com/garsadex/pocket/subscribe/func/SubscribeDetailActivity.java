/*
 * Shows the detail screen for one subscription account, chosen by the "sid" extra, and lets the
 * user subscribe to it or cancel it. onCreate reads the intent, builds the views and the
 * presenter, starts loader 1 for the account detail and asks the presenter for loader type 2 for
 * notification settings; every result comes back through onLoadFinished. Loader 1 runs twice: a
 * first pass with status false, then, on success, a restart with status true carrying the first
 * result, so showDetail can run twice. Subscribe and cancel clicks go through subscribe, whose
 * callback moves to the UI thread and ends in onSubscribeResult, which opens the next screen and
 * finishes this one.
 */
package com.garsadex.pocket.subscribe.func;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.loader.SubscribeDetailLoader;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.subscribe.presenter.PublicAccountPresenter;
import com.garsadex.pocket.subscribe.vo.SubscribeDetailVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDetailActivity extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks<Object>, android.view.View.OnClickListener {

	/**
	 * Read from the "sid" extra; -1 when the extra is missing.
	 */
	private long subscribeId;
	/**
	 * View visibility constant from the intent; this class only hands it to the presenter.
	 */
	protected int pushVisibility;
	/**
	 * View visibility constant from the intent; decides whether the cancel button appears in state
	 * 1.
	 */
	protected int cancelVisibility;

	/**
	 * Created in readIntentParams, so that must run before initViews (initPresenter) and before
	 * initLoaderByType in onCreate.
	 */
	private PublicAccountPresenter controller;

	/**
	 * Two separate fetchers, so the round avatar and the thumbnails keep their own settings; both
	 * are paused in onPause and resumed in onResume.
	 */
	private ImageWorker detailImageLoader;
	private ImageWorker thumbImageLoader;

	private ImageView detailPicture;
	private TextView nameText;
	private RelativeLayout funcIntroLayout;
	private TextView funcIntroText;
	private RelativeLayout pushTimeLayout;
	private TextView pushTimeText;
	private View pushTimeLine;

	private RelativeLayout imagesContainer;
	private RecyclerView recyclerView;
	private View imagesLine;
	/**
	 * The same list instance is handed to ImageAdapter; showDetail refills it in place, so
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<ImJsonParser.ImPictureOrFile> imageList;
	private ImageAdapter imageAdapter;

	private FrameLayout subscribeContainer;// 订阅按钮
	private LinearLayout notSubscribeContainer;
	private Button cancelButton;// 取消订阅
	private FrameLayout bottomContainer;

	// 订阅号详情
	private SubscribeDetailVo detailVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup order matters: image loaders exist before the adapter can bind, and
		// readIntentParams creates the presenter that initViews calls.
		setContentView(R.layout.activity_subscribe_detail);
		imageList = new ArrayList<ImJsonParser.ImPictureOrFile>();
		initImageLoaders();
		initTitleBar();
		readIntentParams();
		initViews();
		// onCreateLoader reads "params" and "status" from this bundle; the first pass runs with
		// status false.
		getSupportLoaderManager().initLoader(1, BaseLoader.createBundle(subscribeId, false, 0, null), this);
		// 通知设置
		controller.initLoaderByType(2);
	}

	public void initImageLoaders() {
		// 订阅号详情头像
		detailImageLoader = new ImageWorker2(this).getImageFetcher();
		// A null loading bitmap leaves the view empty until the image arrives.
		detailImageLoader.setLoadingBitmap((Bitmap) null);
		detailImageLoader.setUseDefaultImages(false);
		// PNG is lossless and keeps transparency, which suits the round-cropped avatar.
		detailImageLoader.setCompressFormat(Bitmap.CompressFormat.PNG);
		// 图片缩略图
		thumbImageLoader = new ImageWorker2(this).getImageFetcher();
		thumbImageLoader.setLoadingBitmap((Bitmap) null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes fetching that onPause suspended while the screen was hidden.
		thumbImageLoader.setPaused(false);
		detailImageLoader.setPaused(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		thumbImageLoader.setPaused(true);
		detailImageLoader.setPaused(true);
	}

	public void readIntentParams() {
		Intent i = getIntent();
		// 订阅号id
		subscribeId = i.getLongExtra("sid", -1);
		// finish only schedules the close; the rest of onCreate still runs after this returns.
		if (subscribeId < 0) {
			Toast.makeText(this, "参数异常:" + subscribeId, Toast.LENGTH_SHORT).show();
			finish();
		}
		// 标示是否可以取消订阅
		cancelVisibility = i.getIntExtra("visible_cancel_subsribe", View.VISIBLE);
		// 标示是否有通知设置
		pushVisibility = i.getIntExtra("visible_push_subsribe", View.GONE);
		controller = new PublicAccountPresenter(this, subscribeId, pushVisibility);
	}

	public void initTitleBar() {
		// This activity is passed as the click listener, so the left back button reaches onClick
		// as view_title_left.
		TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.subscribe_detail_title, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
		// 设置titleBar背景为白色
		titleBar.setBackgroundColor2(Color.parseColor("#ffffff"));
		titleBar.hideBottomLine();
	}

	public void initViews() {
		detailPicture = (ImageView) findViewById(R.id.img_detail_picture);
		nameText = (TextView) findViewById(R.id.txt_detail_name);
		funcIntroLayout = (RelativeLayout) findViewById(R.id.func_intro);
		funcIntroText = (TextView) findViewById(R.id.txt_func_intro_content);
		pushTimeLayout = (RelativeLayout) findViewById(R.id.push_time);
		pushTimeText = (TextView) findViewById(R.id.txt_push_time_content);
		pushTimeLine = findViewById(R.id.line_push_time);
		imagesContainer = (RelativeLayout) findViewById(R.id.container_imgs);
		
		// 图片显示
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		RecyclerViewUtils.setLinearLayout(recyclerView, 0);
		imageAdapter = new ImageAdapter(this, imageList);
		recyclerView.setAdapter(imageAdapter);
		
		imagesLine = findViewById(R.id.line_images);
		subscribeContainer = (FrameLayout) findViewById(R.id.container_subscribe);
		notSubscribeContainer = (LinearLayout) findViewById(R.id.container_not_subscribe);
		cancelButton = (Button) findViewById(R.id.btn_cancel_subscribe);
		bottomContainer = (FrameLayout) findViewById(R.id.container_bottom);

		// Clicks on notSubscribeContainer reach onClick but match no case, so they fall to default
		// and do nothing.
		subscribeContainer.setOnClickListener(this);
		notSubscribeContainer.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Runs after every view is looked up.
		controller.initPresenter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.container_subscribe:
				// Type 1 subscribes and type 2 cancels; subscribe passes the type to the server
				// and on to onSubscribeResult.
				subscribe(1);
				break;
			case R.id.btn_cancel_subscribe:
				subscribe(2);
				break;
			default:
				break;
		}
	}

	// 1: 订阅号详情, 2: 通知设置, 3: 通知更新
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// All three ids build the same loader class and differ only in the type argument; null
		// args or any other id returns null.
		Loader<Object> loader = null;
		if (id == 1) {
			if (args != null) {
				LoaderRequest param = (LoaderRequest) args.getParcelable("params");
				boolean isLocal = args.getBoolean("status");
				loader = new SubscribeDetailLoader(this, param, isLocal, 1);
				return loader;
			}
		} else if (id == 2) {
			if (args != null) {
				LoaderRequest param = (LoaderRequest) args.getParcelable("params");
				boolean isLocal = args.getBoolean("status");
				loader = new SubscribeDetailLoader(this, param, isLocal, 2);
				return loader;
			}
		} else if (id == 3) {
			if (args != null) {
				LoaderRequest param = (LoaderRequest) args.getParcelable("params");
				boolean isLocal = args.getBoolean("status");
				loader = new SubscribeDetailLoader(this, param, isLocal, 3);
				return loader;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if (loader.getId() == 1) {
			SubscribeDetailLoader subLoader = (SubscribeDetailLoader) loader;
			// Each pass is destroyed as soon as it reports; subLoader still holds the finished
			// loader so its status can be read below.
			this.getSupportLoaderManager().destroyLoader(1);
			if (data != null) {
				LoaderResult result = (LoaderResult) data;
				// 加载失败我们在界面上显示
				if (result.error) {
					AppLogger.error("SubscribeDetailActivity", "订阅号详情加载失败:" + result.errorCode);
					// Only DATA_DELETED shows the deleted notice; any other error code is just
					// logged.
					if ((result.errorCode == ErrorCodes.DATA_DELETED)) {
						findViewById(R.id.txt_data_is_delete).setVisibility(View.VISIBLE);
						// An empty listener makes the notice clickable, so taps on it stop there
						// instead of reaching views beneath it.
						findViewById(R.id.txt_data_is_delete).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
				} else {
					showDetail((SubscribeDetailVo) result.results);
					// Stops the chain: pass one (status false) shows the data and restarts with
					// status true and the loaded result; pass two shows it again and, since its
					// status is true, restarts nothing.
					if (!subLoader.status) {
						Bundle bundle = BaseLoader.createBundle(subscribeId, false, 0, result.results);
						bundle.putBoolean("status", true);
						getSupportLoaderManager().restartLoader(1, bundle, this);
					}
				}
			}
		} else if (loader.getId() == 2) {
			this.getSupportLoaderManager().destroyLoader(2);
			if (data != null || data instanceof ContactGroup) {
				ContactGroup group = (ContactGroup) data;
				// push value 0 turns the switch on; any other value turns it off.
				controller.setSwitchChecked(group.push == 0);
			}
			// Requested whether or not a group came back.
			controller.initLoaderByType(3);
		} else if (loader.getId() == 3) {
			this.getSupportLoaderManager().destroyLoader(3);
		}

	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {

	}

	public void showDetail(SubscribeDetailVo data) {
		if (data != null) {
			// Kept for onSubscribeResult, which reads its id, name and picture.
			this.detailVo = data;
			if (data.picture != null) {
				// 显示头像
				PictureInfo pInfo = PictureInfo.newImageLarge(data.picture.toString());
				pInfo.fileHashEntity = data.picture;
				pInfo.circle = true;
				detailImageLoader.displayImage(pInfo, detailPicture);
			}
			nameText.setText(data.name);
			if (!TextUtils.isEmpty(data.description)) {
				funcIntroLayout.setVisibility(View.VISIBLE);
				funcIntroText.setText(data.description);
				// The separator above push time is shown or hidden together with the intro block.
				pushTimeLine.setVisibility(View.VISIBLE);
			} else {
				funcIntroLayout.setVisibility(View.GONE);
				pushTimeLine.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(data.pushDisplay)) {
				pushTimeText.setText(data.pushDisplay);
			} else {
				// Only hidden here, never made visible, so when push text exists the row keeps its
				// layout visibility.
				pushTimeLayout.setVisibility(View.GONE);
			}
			if (CollectionUtils.isNotEmpty(data.pictures)) {
				// Refills the shared list in place and notifies, so a second showDetail replaces
				// rather than appends.
				imageList.clear();
				imageList.addAll(data.pictures);
				imageAdapter.notifyDataSetChanged();
				imagesContainer.setVisibility(View.VISIBLE);
			} else {
				imagesContainer.setVisibility(View.GONE);
			}
			showState(data.status);
		}
	}

	public void showState(int status) {
		// 1 hides the bottom bar and shows only the cancel button (if allowed); 2 shows the
		// subscribe container; 3 shows the not-subscribe container; any other value leaves
		// visibility unchanged.
		switch (status) {
			case 1:
				bottomContainer.setVisibility(View.GONE);
				if (cancelVisibility == View.VISIBLE) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
				subscribeContainer.setVisibility(View.GONE);
				notSubscribeContainer.setVisibility(View.GONE);
				break;
			case 2:
				bottomContainer.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				subscribeContainer.setVisibility(View.VISIBLE);
				notSubscribeContainer.setVisibility(View.GONE);
				break;
			case 3:
				bottomContainer.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				subscribeContainer.setVisibility(View.GONE);
				notSubscribeContainer.setVisibility(View.VISIBLE);
				break;
		}

	}

	public void subscribe(final int type) {
		// Any type other than 2 shows the subscribing text.
		int title = type != 2 ? R.string.subscribing : R.string.canceling;
		ProgressDialogUtils.createProgress(this, title);
		SubscribeApi.changeSubscription(subscribeId, type, new Callback() {

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				// The callback may arrive off the main thread, so dialog and view work is moved
				// onto it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Dismissed before both branches, so the dialog closes on success and on
						// error.
						ProgressDialogUtils.dismissProgress();
						if (info.error) {
							showCenterToast(new ErrorMessages().getErrorMessage(SubscribeDetailActivity.this, info.errorCode));
						} else {
							onSubscribeResult(type);
						}
					}
				});

			}
		});
	}

	/**
	 * Relies on detailVo set by showDetail.
	 */
	public void onSubscribeResult(int type) {
		if (type == 1) {// 订阅操作
			// For a special id, opens a chat with the picture's fileKey, or an empty string when
			// there is no picture.
			if (SubscribeIds.isSpecialSubscribe(detailVo.subscribeId)) {
				// 打开聊天界面
				SubscribeIntentManager.openContactChat(this, detailVo.subscribeId, detailVo.name, detailVo.picture != null ? detailVo.picture.fileKey : "");
			} else {
				SubscribeIntentManager.openSubscribeByName(this, detailVo.subscribeId, detailVo.name);
			}

		} else {// 取消订阅操作
			// previousActivity and currentActivity are inherited; when a different earlier screen
			// exists it is finished, otherwise SubscribeMainActivity is brought up, with CLEAR_TOP
			// and SINGLE_TOP reusing an existing instance and closing everything above it.
			if (previousActivity != null && previousActivity != currentActivity) {
				previousActivity.finish();
			} else {
				Intent i = new Intent(this, SubscribeMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		}
		// Runs in every branch, so this screen always closes after a successful change.
		finish();
	}

	private class ImageAdapter extends RecyclerView.Adapter {
		private List<ImJsonParser.ImPictureOrFile> images;
		private LayoutInflater inflater;
		private Context context;

		public ImageAdapter(Context context, List<ImJsonParser.ImPictureOrFile> images) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			// A null list is swapped for an empty one, so getItemCount never sees null.
			this.images = images == null ? new ArrayList<ImJsonParser.ImPictureOrFile>() : images;
		}

		@Override
		public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_image, parent, false);
			return new ImageHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ImageHolder imageHolder = (ImageHolder) holder;
			final ImJsonParser.ImPictureOrFile picture = images.get(position);
			PictureInfo pInfo = PictureInfo.newImageSmall(picture.toString(), false);
			// Uses the outer activity's thumbnail fetcher, so binding needs initImageLoaders to
			// have run.
			thumbImageLoader.displayImage(pInfo, imageHolder.image);
			imageHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击图片浏览的代码
					ArrayList<String> urlList = new ArrayList<String>();
					// The full list of picture strings is rebuilt on each tap, so the viewer can
					// page through every image.
					for (ImJsonParser.ImPictureOrFile iPic : images) {
						urlList.add(iPic.toString());
					}
					// Opens at this item's position, or at 0 when its string is not found in the
					// list.
					IntentManager.MiscIntents.startImageShow(context, urlList, true, urlList.indexOf(picture.toString())==-1?0:position);
				}
			});
		}

		@Override
		public int getItemCount() {
			return images.size();
		}
	}

	private static class ImageHolder extends RecyclerView.ViewHolder {
		public ImageView image;

		public ImageHolder(View itemView) {
			super(itemView);
			// The id is the app's own R.id.image.
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}
}
