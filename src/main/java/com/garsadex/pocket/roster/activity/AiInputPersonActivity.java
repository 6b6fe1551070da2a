/*
 * Shows a paged list of batch-input photo records fetched through AiInputService, and lets the
 * user add records by taking a photo or picking several from the gallery. The first page replaces
 * the items list that AiListAdapter renders, and each pull-up appends the page named by nextHash
 * until the server returns a null hash. New photos are scaled and written to the image cache under
 * a key computed from their bytes. They are then uploaded through FileNetService under a random
 * request id, and the callback registered under that id reloads the list or shows a failure toast.
 * Gallery uploads run inside the picker screen, which returns RESULT_OK so that this activity
 * reloads.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.DefaultBitmaps;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.PhotoPickerActivity;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.SingleSelectHelper;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.NetworkUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AiInputPersonActivity extends BaseImageCacheActivity implements View.OnClickListener {
    /**
     * Paging cursor: set from each server response and passed to fetchListPage by loadNextPage.
     */
    private String nextHash;
    private PullListView pullListView;
    private ListView listView;
    private TextView emptyView;
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and
     * addAll, then followed by notifyDataSetChanged, rather than replaced.
     */
    private List<TransferInfo> items;
    private AiListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleActivityResult = false;
        setContentView(R.layout.activity_ai_input);
        // Starts empty; the first loadData response overwrites it.
        nextHash = "";
        // Views and the adapter must exist before loadData runs, because its callbacks touch
        // emptyView, pullListView and items.
        initViews();
        // Placeholder shown in each row's photo view until displayImage finishes loading.
        imageCache.setLoadingBitmap(DefaultBitmaps.getInstance().getContactBitmap(getResources()));
        initTitleBar();
        loadData(true);
    }

    /**
     * isShowAni true shows a blocking progress dialog, used for the first load and for retries.
     * False, used after an upload, reloads quietly and re-enables the pull-up loading that an
     * earlier last page may have switched off.
     */
    public void loadData(boolean isShowAni) {
        // Without a network no request is made, and the empty view becomes a retry button that
        // calls loadData(true).
        if (!NetworkUtils.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        } else {
            if (isShowAni) {
                ProgressDialogUtils.showProgress(this, 0);
            } else {
                pullListView.setPullLoadEnabled(true);
            }
            // fetchList always asks for the first page with init true, so the callback's isInit is
            // true and the old rows are replaced.
            AiInputService.fetchList(AiInputPersonActivity.this, new AiInputService.OprtCallbackListener() {

                @Override
                public void onOPrtCallback(String next_hash, List<TransferInfo> transferInfos, boolean isInit, int total_count) {
                    ProgressDialogUtils.dismissProgress();
                    emptyView.setVisibility(View.GONE);
                    // Stored even when null; a null hash also turns off pull-up loading below, so
                    // pull-up no longer calls loadNextPage.
                    AiInputPersonActivity.this.nextHash = next_hash;
                    if (isInit) {
                        items.clear();
                    }
                    items.addAll(transferInfos);
                    adapter.notifyDataSetChanged();
                    if (next_hash == null) {
                        pullListView.setPullLoadEnabled(false);
                    }
                }

                @Override
                public void onLoadFailed() {
                    // On failure the existing rows are kept, and the empty view is shown as a
                    // retry button.
                    ProgressDialogUtils.dismissProgress();
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadData(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Appends the page after nextHash; init false tells the callback to keep the existing rows.
     * Example: with 15 rows loaded and a hash returned, the next response adds up to 15 more, and
     * a null hash ends paging.
     */
    public void loadNextPage() {
        AiInputService.fetchListPage(AiInputPersonActivity.this, nextHash, false, new AiInputService.OprtCallbackListener() {

            @Override
            public void onOPrtCallback(String next_hash, List<TransferInfo> transferInfos, boolean isInit, int total_count) {
                // The pull-up indicator is reset first on both the success and the failure path.
                pullListView.onPullUpRefreshComplete();
                items.addAll(transferInfos);
                adapter.notifyDataSetChanged();
                if (next_hash == null) {
                    pullListView.setPullLoadEnabled(false);
                } else {
                    nextHash = next_hash;
                }
            }

            @Override
            public void onLoadFailed() {
                pullListView.onPullUpRefreshComplete();
            }
        });
    }

    public void initViews() {
        pullListView = (PullListView) findViewById(R.id.pull);
        emptyView = (TextView) findViewById(R.id.null_data_load);
        listView = pullListView.getRefreshableView();
        // Only pull-up paging is used; pull-down refresh is off and its handler is empty.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        // The header is added before setAdapter, which ListView required on older Android versions
        // for header views.
        addAlertHeader();
        items = new ArrayList<TransferInfo>();
        adapter = new AiListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    public void addAlertHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_ai_header, listView, false);
        TextView top_alert_message = (TextView) headerView.findViewById(R.id.tv_top_alert);
        SpannableStringBuilder builder = new SpannableStringBuilder(top_alert_message.getText());
        // Enlarge the first three characters of the alert text
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) DensityUtils.dpToPx(getResources(), 29));
        // setSpan throws IndexOutOfBoundsException if the header text is shorter than three
        // characters.
        builder.setSpan(sizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        top_alert_message.setText(builder);
        top_alert_message.setTypeface(null, Typeface.ITALIC);

        // Tapping the header image opens the choice between camera and gallery.
        ImageView layer_fg = (ImageView) headerView.findViewById(R.id.layer_fg);
        layer_fg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });
        listView.addHeaderView(headerView);
    }

    public void initTitleBar() {
        // The left back button is routed to this activity's onClick, which finishes the screen.
        TitleBar.create(this, this, this, this, R.string.photo_batch_input, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
    }

    /**
     * Renders each record as a row with a thumbnail, a state text and a state icon, and reuses row
     * views through ItemViewHolder tags.
     */
    private class AiListAdapter extends BaseAdapter {
        private Context context;
        private List<TransferInfo> items;
        private LayoutInflater inflater;
        private Gson gson;

        public AiListAdapter(Context context, List<TransferInfo> items) {
            super();
            this.gson = new Gson();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A holder is built only for newly inflated rows and stored as the view tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.item_ai_list, parent, false);
                holder.photoView = (ImageView) convertView.findViewById(R.id.img_photo);
                holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_state);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final TransferInfo transferInfo = items.get(position);
            // A null path is replaced with an empty string on the item itself, so setText never
            // gets null and later passes see the same value.
            if (transferInfo.getPath() == null) {
                transferInfo.setPath("");
            }
            holder.stateText.setText(transferInfo.getPath());
            // Failed and successful records show their path as text. Init and in-progress records
            // replace it with a loading string and share the in-progress icon.
            switch (transferInfo.getStatus()) {
                case OMDS_FAILED:
                    holder.stateIcon.setImageResource(R.drawable.batch_fail);
                    break;
                case OMDS_INIT:
                    holder.stateIcon.setImageResource(R.drawable.batch_handing);
                    holder.stateText.setText(R.string.cute_loading);
                    break;
                case OMDS_HANDING:
                    holder.stateIcon.setImageResource(R.drawable.batch_handing);
                    holder.stateText.setText(R.string.cute_loading);
                    break;
                case OMDS_SUCCESS:
                    holder.stateIcon.setImageResource(R.drawable.batch_success);
                    break;
            }

            // The thumbnail is loaded from the record's toString(), while the click handler below
            // uses getFileKey().
            PictureInfo pictureInfo = PictureInfo.newImageSmall(transferInfo.getPictureOrFile().toString(), false);
            imageCache.displayImage(pictureInfo, holder.photoView);
            holder.photoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The image viewer gets a one-element list holding only this record's file
                    // key.
                    ArrayList<String> imageKeys = new ArrayList<String>();
                    imageKeys.add(transferInfo.getPictureOrFile().getFileKey());
                    AppRouter.MiscIntents.startImageShow(context, imageKeys, false);
                    ActivityUtils.applyTransition(AiInputPersonActivity.this);
                }
            });
            return convertView;
        }

        private class ItemViewHolder {
            ImageView photoView;
            TextView stateText;
            ImageView stateIcon;
        }
    }

    public void openPhotoPicker() {
        // 10020 is the request code matched in onActivityResult; PhotoPickCallback does the
        // uploading inside the picker.
        AppRouter.PhotoPickerIntents.startPhotoPickerMultiple(this, 3, 3, new PhotoPickCallback(), 10020);
    }

    public void showPhotoSourceDialog() {
        // The order of the options fixes the indices handled below: 0 takes a photo and 1 opens
        // the gallery picker.
        List<String> arr = Arrays.asList(getString(R.string.take_photo), getString(R.string.select_grally));
        SingleSelectHelper selectHelper = new SingleSelectHelper(this, arr, getString(R.string.photo));
        selectHelper.onCancelableChanged(false);
        selectHelper.onSelectionChanged(1);
        selectHelper.setOnItemSelectListener(new SingleSelectHelper.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index, String desc) {
                switch (index) {
                    case 0:
                        AppLogger.info("AiInputPersonActivity", "导入用户拍照.");
                        takePhoto();
                        break;
                    case 1:
                        openPhotoPicker();
                        break;
                }
            }
        });
        selectHelper.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either the picker or the camera are ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 10020:
                // The picker only finishes with RESULT_OK after a successful upload (see
                // PhotoPickCallback), so the list is reloaded without a dialog.
                loadData(false);
                break;
            case 3:
                // Camera result: the photo at photoPath is scaled and cached on a background job,
                // and the built request is then submitted on the UI thread.
                AppLogger.info("AiInputPersonActivity", "拍照结束开始处理图片:" + photoPath);
                // This dialog stays up until submitBatchInput's callback, or one of the failure
                // branches below, dismisses it.
                ProgressDialogUtils.createProgress(this, R.string.uploading);
                new AsyncJob() {

                    @Override
                    public void run() {
                        final BatchInputRequest request = new BatchInputRequest();
                        List<ImPictureOrFile> files = new ArrayList<ImPictureOrFile>();
                        ImageData scaledData = BitmapUtils.scaleBaseOprtBitmap(photoPath);
                        // On either failure the job dismisses the dialog from createProgress and
                        // returns early.
                        if (scaledData == null) {
                            System.gc();
                            ProgressDialogUtils.dismissProgress();
                            showCenterToastById(R.string.upload_fail);
                            return;
                        }
                        ImPictureOrFile file = cacheScaledImage(scaledData);
                        if (file == null) {
                            System.gc();
                            ProgressDialogUtils.dismissProgress();
                            showCenterToastById(R.string.upload_fail);
                            return;
                        } else {
                            files.add(file);
                        }
                        // The random id ties this upload to the callback that submitBatchInput
                        // registers under the same ObjectKey id.
                        request.requestId = new Random().nextInt();
                        request.files = files;
                        AiInputPersonActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                submitBatchInput(request);
                            }
                        });
                    }
                }.start();
                break;
        }
    }

    /**
     * One upload batch. requestId keys the result notification and files lists the cached images
     * to send; the whole object is also passed to uploadFiles.
     */
    public static class BatchInputRequest {
        public int requestId;
        public List<ImPictureOrFile> files;
    }

    /**
     * Registers the result callback under the request id, then builds one UploadInfo per cached
     * file and starts the upload.
     */
    public void submitBatchInput(final BatchInputRequest request) {
        ObjectKey key = new ObjectKey();
        key.id = request.requestId;
        key.type = ObjectKey.ObjectType.BATCH_INPUT;

        // Registration comes before uploadFiles, so the callback is in place when the upload
        // starts. On SUCCESS the list reloads without a dialog; any other status shows a failure
        // toast, and a payload of another type is only logged.
        FileNetService.getInstance().register(key, new TaskCallback() {

            @Override
            public void onResult(Object data) {
                ProgressDialogUtils.dismissProgress();
                if (data instanceof NotifyListener.NotifyPayload) {
                    if (((NotifyListener.NotifyPayload) data).status == NotifyStatus.SUCCESS) {
                        loadData(false);
                    } else {
                        showCenterToastById(R.string.upload_fail);
                    }
                } else {
                    AppLogger.info("AiInputPersonActivity", "callback data is not notifyData class");
                }
            }
        });

        // LinkedHashSet keeps the upload order the same as request.files.
        Set<UploadInfo> uFiles = new LinkedHashSet<UploadInfo>();
        UploadInfo uInfo;
        for (ImPictureOrFile file : request.files) {
            String fileKey = file.getFileKey();
            uInfo = new UploadInfo();
            File originalFile;
            originalFile = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, fileKey);
            // A file missing from the cache is skipped, so the set can be smaller than
            // request.files, or empty.
            if (!originalFile.exists()) {
                AppLogger.info("AiInputPersonActivity", "file:" + originalFile.getAbsolutePath() + " is not exists");
                continue;
            }
            uInfo.reportType = 1;
            uInfo.width = file.getWidth();
            uInfo.height = file.getHeight();
            uInfo.size = file.getSize();
            uInfo.key = fileKey;
            uInfo.path = originalFile.getPath();
            uFiles.add(uInfo);
        }
        FileNetService.getInstance().uploadFiles(uFiles, request);
    }

    /**
     * Static, so it holds no reference to this activity; it works on the picker activity passed to
     * onPhotosChosen.
     */
    private static class PhotoPickCallback implements PhotoPickerActivity.PhotoCallback {

        @Override
        public void onPhotosChosen(final BaseFragmentActivity activity, final List<String> photos) {
            // The dialog is shown on the calling thread, while scaling, caching and upload setup
            // run on a new thread.
            activity.showProgress(R.string.submitting);
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    uploadPickedPhotos(activity, photos);
                }
            }.start();
        }

        /**
         * Runs on the worker thread. Photos that fail to scale or cache are dropped; if none are
         * left, uploadFiles still gets an empty set.
         */
        private void uploadPickedPhotos(final BaseFragmentActivity activity, List<String> photos) {
            final BatchInputRequest request = new BatchInputRequest();
            List<ImPictureOrFile> files = new ArrayList<ImPictureOrFile>();
            if (CollectionUtils.isNotEmpty(photos)) {
                // The static class has no imageCache, so a fetcher built from the picker activity
                // writes the cache files.
                ImageWorker imWorker = new ImageWorker2(activity, false).getImageFetcher();
                for (String path : photos) {
                    ImageData scaledData = BitmapUtils.scaleBaseOprtBitmap(path);
                    if (scaledData == null) {
                        System.gc();
                        continue;
                    }
                    ImPictureOrFile file = cacheScaledImage(activity, scaledData, imWorker);
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            // The random id keys the callback registered just below to this request's
            // notification.
            request.requestId = new Random().nextInt();
            request.files = files;
            ObjectKey key = new ObjectKey();
            key.id = request.requestId;
            key.type = ObjectKey.ObjectType.BATCH_INPUT;
            FileNetService.getInstance().register(key, new TaskCallback() {

                @Override
                public void onResult(Object data) {
                    // The result can arrive after the picker has closed; a finishing or destroyed
                    // activity is left untouched.
                    if (activity.isFinishing() || activity.isActivityDestroyed()) {
                        return;
                    }
                    // onRefresh runs for every result that reaches this point, before the status
                    // is checked.
                    activity.onRefresh();
                    if (data instanceof NotifyListener.NotifyPayload) {
                        if (((NotifyListener.NotifyPayload) data).status == NotifyStatus.SUCCESS) {
                            // This RESULT_OK is what makes onActivityResult with code 10020 reload
                            // the list.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            activity.showCenterToastById(R.string.upload_fail);
                        }
                    } else {
                        AppLogger.info("AiInputPersonActivity", "callback data is not notifyData class");
                    }
                }
            });
            Set<UploadInfo> uFiles = new LinkedHashSet<UploadInfo>();
            UploadInfo uInfo;
            for (ImPictureOrFile file : files) {
                String fileKey = file.getFileKey();
                uInfo = new UploadInfo();
                File originalFile;
                originalFile = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, fileKey);
                if (!originalFile.exists()) {
                    AppLogger.info("AiInputPersonActivity", "file:" + originalFile.getAbsolutePath() + " is not exists");
                    continue;
                }
                uInfo.reportType = 1;
                uInfo.width = file.getWidth();
                uInfo.height = file.getHeight();
                uInfo.size = file.getSize();
                uInfo.key = fileKey;
                uInfo.path = originalFile.getPath();
                uFiles.add(uInfo);
            }
            FileNetService.getInstance().uploadFiles(uFiles, request);
        }

        /**
         * Same steps as the instance cacheScaledImage, but writing through the given ImageWorker
         * instead of imageCache.
         */
        public ImPictureOrFile cacheScaledImage(BaseFragmentActivity activity, ImageData scaledData, ImageWorker imWorker) {
            ImPictureOrFile file = null;
            // The cache key is computed from the scaled bytes by getStreamHash and is reused as
            // the upload key.
            String fileKey = new MOA_JNI().getStreamHash(scaledData.data);
            File originalFile = imWorker.writeImageBytes(PictureInfo.Type.IMAGE, fileKey, scaledData.data);
            if (originalFile != null && originalFile.exists()) {
                System.gc();
                file = new ImPictureOrFile();
                file.setFileKey(fileKey);
                // Size is the length of the written file, not of the byte array.
                file.setSize(originalFile.length());
                file.setHeight(scaledData.height);
                file.setWidth(scaledData.width);
                // Clearing the array after a successful write drops this reference to the image
                // bytes; the record keeps only the key, size and dimensions.
                scaledData.data = null;
            } else {
                AppLogger.info("AiInputPersonActivity", "originalFile:" + originalFile + " is null or not exist.");
            }
            return file;
        }
    }

    /**
     * Scaled image bytes plus pixel dimensions; data is set to null once the bytes are cached.
     */
    public static class ImageData {
        public byte[] data;
        public int width;
        public int height;
    }

    public static class Counter {
        public int value;
    }

    /**
     * Writes the scaled bytes into imageCache under their computed key. Returns a record
     * describing the file, or null when the write returns no file or the file does not exist
     * afterwards.
     */
    public ImPictureOrFile cacheScaledImage(ImageData scaledData) {
        ImPictureOrFile file = null;
        // The cache key is computed from the scaled bytes by getStreamHash and is later used as
        // the upload key.
        String fileKey = new MOA_JNI().getStreamHash(scaledData.data);
        File originalFile = imageCache.writeImageBytes(PictureInfo.Type.IMAGE, fileKey, scaledData.data);
        if (originalFile != null && originalFile.exists()) {
            System.gc();
            file = new ImPictureOrFile();
            file.setFileKey(fileKey);
            file.setSize(originalFile.length());
            file.setHeight(scaledData.height);
            file.setWidth(scaledData.width);
            // Clearing the array after a successful write drops this reference to the image bytes.
            scaledData.data = null;
        } else {
            AppLogger.info("AiInputPersonActivity", "originalFile:" + originalFile + " is null or not exist.");
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

}
