/*
 * Shows the detail of one subscription, whose id comes from the "sid" extra, and lets the user
 * subscribe or cancel. Loader id 0 fetches the detail twice: the first result is bound, then a
 * second load with status true carries that detail and is bound again. bindDetail fills the
 * avatar, name, intro, push time, image strip and bottom buttons. A change goes through
 * SubscribeModel.changeSubscription, and on success onSubscribeDone opens the next screen or
 * closes related ones before this one finishes.
 */
package com.garsadex.pocket.subscribe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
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

import com.garsadex.pocket.IM.ChatLauncher;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.ModuleRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.ErrorConstants;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.RecyclerUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.subscribe.loader.SubscribeDetailLoader;
import com.garsadex.pocket.subscribe.model.SubscribeModel;
import com.garsadex.pocket.subscribe.vo.SubscribeDetailVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDetailActivity extends BaseImageCacheActivity implements
		LoaderManager.LoaderCallbacks, View.OnClickListener {

	/**
	 * Read from "sid". It is also the loader's first argument and the value onSubscribeDone
	 * switches on.
	 */
	private long subscribeId;

	/**
	 * pictureWorker draws the large round avatar without fade-in, and thumbWorker draws the small
	 * images of the strip.
	 */
	private ImageFetcher thumbWorker;

	private ImageFetcher pictureWorker;

	private FrameLayout subscribeContainer;

	private LinearLayout notSubscribeContainer;

	private FrameLayout bottomContainer;

	private Button cancelButton;

	private ImageView pictureView;

	private TextView nameView;

	private RelativeLayout introLayout;

	private TextView introText;

	private RelativeLayout pushTimeLayout;

	private TextView pushTimeText;
	
	private View pushTimeLine;

	private RelativeLayout imagesContainer;

	private RecyclerView recyclerView;
	private ImageAdapter imageAdapter;
	/**
	 * Shared with imageAdapter by reference, so bindDetail refills this list in place and only
	 * needs notifyDataSetChanged.
	 */
	private List<ImPictureOrFile> imageItems;

	private View imagesLine;

	/**
	 * The last bound detail. onSubscribeDone reads its serverId, name and avatar to start a chat.
	 */
	private SubscribeDetailVo detailVo;
	
	/**
	 * Origin code from "extra_from". A value of 0 sends a cancellation back to
	 * SubscribeMainActivity; any other value closes the open list and chat screens instead.
	 */
	private int fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_detail);
		// Must exist before initViews, which wraps it in the adapter. readIntent must come before
		// initLoader, whose args carry subscribeId. No "status" key is set, so the first loader
		// sees status false.
		imageItems = new ArrayList<ImPictureOrFile>();
		initImageWorkers();
		initTitleBar();
		initViews();
		readIntent();
		getSupportLoaderManager().initLoader(0, BaseLoader.newArgs(subscribeId, false, 0, null), this);

	}

	public void initImageWorkers() {
		pictureWorker = new ImageFetcherBuilder(this).build();
		pictureWorker.setLoadingBitmap((Bitmap) null);
		pictureWorker.setImageFadeIn(false);

		thumbWorker = new ImageFetcherBuilder(this).build();
		thumbWorker.setLoadingBitmap((Bitmap) null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		thumbWorker.setPaused(false);
		pictureWorker.setPaused(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		thumbWorker.setPaused(true);
		pictureWorker.setPaused(true);
	}

	public void readIntent() {
		Intent intent = getIntent();
		subscribeId = intent.getLongExtra("sid", -1);
		// The -1 default marks a missing extra; the screen then shows the bad value and closes.
		if (subscribeId < 0) {// 正常情况下不会出现ID小于0
			Toast.makeText(this, "参数异常:" + subscribeId, Toast.LENGTH_SHORT).show();
			finish();
		}
		fromSource = intent.getIntExtra("extra_from", 0);
	}

	public void initTitleBar() {
		TitleBarHelper.create(this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.EMPTY).finishSetup();
	}

	public void initViews() {
		pictureView = (ImageView) findViewById(R.id.img_detail_picture);
		nameView = (TextView) findViewById(R.id.txt_detail_name);
		introLayout = (RelativeLayout) findViewById(R.id.func_intro);
		introText = (TextView) findViewById(R.id.txt_func_intro_content);
		pushTimeLayout = (RelativeLayout) findViewById(R.id.push_time);
		pushTimeText = (TextView) findViewById(R.id.txt_push_time_content);
		pushTimeLine = findViewById(R.id.line_push_time);
		imagesContainer = (RelativeLayout) findViewById(R.id.container_imgs);
		// init images
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		RecyclerUtils.setLinearLayout(recyclerView, LinearLayoutManager.HORIZONTAL);
		imageAdapter = new ImageAdapter(this, imageItems);
		recyclerView.setAdapter(imageAdapter);
		
		imagesLine = findViewById(R.id.line_images);
		subscribeContainer = (FrameLayout) findViewById(R.id.container_subscribe);
		notSubscribeContainer = (LinearLayout) findViewById(R.id.container_not_subscribe);
		cancelButton = (Button) findViewById(R.id.btn_cancel_subscribe);
		bottomContainer = (FrameLayout) findViewById(R.id.container_bottom);

		// In onClick, container_subscribe maps to action 1 and btn_cancel_subscribe to action 2.
		subscribeContainer.setOnClickListener(this);
		notSubscribeContainer.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.btn_cancel_subscribe:
			toggleSubscription(2);
			break;
		case R.id.container_subscribe:
			toggleSubscription(1);
			break;
		}
	}

	@Override
	public Loader<LoaderResult<SubscribeDetailVo>> onCreateLoader(int id, Bundle args) {
		SubscribeDetailLoader loader = null;

		if (args != null) {
			LoaderRequest lr = args.getParcelable("params");
			// Missing args give no loader. getBoolean returns false when "status" is absent, as on
			// the first load.
			loader = new SubscribeDetailLoader(this, lr, args.getBoolean("status"));
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleLoaderResult(loader, (LoaderResult) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	public void handleLoaderResult(Loader<LoaderResult<SubscribeDetailVo>> loader, LoaderResult<SubscribeDetailVo> result) {
		// Loader 0 is destroyed as soon as its result arrives, whether it failed or succeeded.
		if (loader instanceof SubscribeDetailLoader) {
			SubscribeDetailLoader l = (SubscribeDetailLoader) loader;
			getSupportLoaderManager().destroyLoader(0);
			if (result.failed) {
				AppLogger.info("SubscribeDetailActivity", "订阅号详情加载失败:" + result.errorCode);
				if (result.errorCode == ErrorConstants.ServerErrors.DATA_DELETED) {// 该数据已被删除
					// Only a DATA_DELETED failure shows this notice; other failures are just
					// logged and the screen is left as it is. The empty listener makes the notice
					// clickable, so taps on it are consumed instead of reaching views behind it.
					findViewById(R.id.txt_data_is_delete).setVisibility(View.VISIBLE);
					findViewById(R.id.txt_data_is_delete).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}

			} else {
				bindDetail(result.result);
				// After the status-false load is bound, the same id is loaded again with status
				// true and the fresh detail in the args. When that result arrives status is true,
				// so the chain stops after two loads.
				if (l.status == false) {
					Bundle args = BaseLoader.newArgs(subscribeId, false, 0, result.result);
					args.putBoolean("status", true);
					getSupportLoaderManager().restartLoader(0, args, this);
				}

			}
		}
	}

	public void bindDetail(SubscribeDetailVo detail) {
		if (detail != null) {
			detailVo = detail;
			if (detail.avatar != null) {
				PictureInfo info = PictureInfo.newImageLarge(detail.avatar.toString());
				info.circle = true;
				pictureWorker.displayImage(info, pictureView);
			}
			nameView.setText(detail.name);
			// The push-time divider line follows the intro: both are shown or hidden together.
			if (!TextUtils.isEmpty(detail.intro)) {
				introLayout.setVisibility(View.VISIBLE);
				introText.setText(detail.intro);
				pushTimeLine.setVisibility(View.VISIBLE);
			} else {
				introLayout.setVisibility(View.GONE);
				pushTimeLine.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(detail.pushTime)) {
				pushTimeText.setText(detail.pushTime);
			} else {
				pushTimeLayout.setVisibility(View.GONE);
			}

			if (CollectionUtils.isNotEmpty(detail.images)) {
				// The shared list is replaced, not appended to, so the second bind does not double
				// the images.
				imageItems.clear();
				imageItems.addAll(detail.images);
				imageAdapter.notifyDataSetChanged();
				imagesContainer.setVisibility(View.VISIBLE);
			} else {
				imagesContainer.setVisibility(View.GONE);
			}

			updateSubscribeState(detail.subscribeState);
		}
	}

	/**
	 * Code 1 shows only the cancel button and hides the bottom bar. Code 2 shows the bottom bar
	 * with the subscribe area, and code 3 the bottom bar with the not-subscribed area. Any other
	 * code leaves visibility unchanged.
	 */
	public void updateSubscribeState(int operate) {
		switch (operate) {
		case 1:
			bottomContainer.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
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

	public void toggleSubscription(final int action) {
		// Action 2, the cancel, shows the canceling text; any other action, such as 1 from the
		// subscribe area, shows the subscribing text.
		DialogUtils.showLoading(this, action != 2 ? R.string.subscribing : R.string.canceling);
		SubscribeModel.changeSubscription(subscribeId, action, new ResultCallback() {

			@Override
			public <T> void onResult(final ResultCallback.CallbackResult<T> result) {
				// The result is handled through runOnUiThread, so the dialog and view work run on
				// the main thread whichever thread calls onResult. An error shows a message and
				// keeps the screen open; only success reaches onSubscribeDone.
				SubscribeDetailActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtils.dismissProgress();

						if (result.isError) {
							ErrorHandler handler = new ErrorHandler();
							SubscribeDetailActivity.this.showMessage(handler.getErrorMessage(SubscribeDetailActivity.this, result.errorCode));
							return;
						}
						SubscribeDetailActivity.this.onSubscribeDone(action);
					}
				});
			}
		});
	}

	public void onSubscribeDone(int action) {
		// After subscribing, the id picks the next screen: 3 opens CusAnalysisListActivity, 1 and
		// 2 open the subscribe entry with 0 and 1, and 4 starts a chat. Any other id just closes
		// this screen.
		if (action == 1) {
			if (subscribeId == 3l) {// 目前应用内客户分析Id是3
				Intent intent = new Intent(this, CusAnalysisListActivity.class);
				// With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought
				// forward and the screens above it are closed, instead of a second copy being
				// created.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (subscribeId == 1l) {
				ModuleRouter.subscribeEntry.open(this, 0);
			} else if (subscribeId == 2l) {
				ModuleRouter.subscribeEntry.open(this, 1);
			}else if(subscribeId == 4l){
				Contact contact = new Contact();
				contact.serverId = detailVo.serverId;
				contact.pidType = PidType.SUBSCRIPTION;
				contact.name = detailVo.name;
				if(detailVo.avatar!=null && !TextUtils.isEmpty(detailVo.avatar.fileKey)){
					contact.thumbLabel = detailVo.avatar.fileKey;
				}
				ChatLauncher chatLauncher = new ChatLauncher();
				chatLauncher.startChat(this, contact, null);
			}
			
		} else {
			// After a cancel, origin 0 returns to SubscribeMainActivity the same way. Any other
			// origin closes the open list screens through their static instances, and closes the
			// chat screen only for id 4.
			if(fromSource == 0){
				Intent intent = new Intent(this, SubscribeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				if(CusAnalysisListActivity.instance!=null){
					CusAnalysisListActivity.instance.finish();
				}
				if(ComRecordNewsActivity.instance!=null){
					ComRecordNewsActivity.instance.finish();
				}
				if(subscribeId == 4l){
					if(MoaChatActivity.instance!=null){
						MoaChatActivity.instance.finish();
					}
				}
			}
			
		}
		this.finish();
	}

	/**
	 * Adapter for the horizontal thumbnail strip. A null list is replaced by an empty one;
	 * otherwise the caller's list is used as is.
	 */
	private class ImageAdapter extends RecyclerView.Adapter {

		private Context context;
		private LayoutInflater inflater;
		private List<ImPictureOrFile> images;

		public ImageAdapter(Context context, List<ImPictureOrFile> images) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.images = images == null ? new ArrayList<ImPictureOrFile>() : images;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createImageHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindImage((ImageHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_image, parent, false);
			return new ImageHolder(view);
		}

		public void bindImage(ImageHolder holder, final int position) {
			final ImPictureOrFile item = images.get(position);
			PictureInfo info = PictureInfo.newImageSmall(item.toString(), false);
			thumbWorker.displayImage(info, holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets each image's string in list order and starts at the tapped
					// position, so the second of three images opens at index 1. If the tapped
					// item's string is not in the list, it starts at 0.
					ArrayList<String> images = new ArrayList<String>();
					for (ImPictureOrFile p : ImageAdapter.this.images) {
						images.add(p.toString());
					}

					ModuleRouter.imageViewer.show(context, images, true, images.indexOf(item.toString()) == -1 ? 0 : position);
				}
			});
		}
	}

	private static class ImageHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public ImageHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}
}
