/*
 * Shows a grid of picture thumbnails with an optional trailing add tile, used to pick, show,
 * preview and remove pictures. The constructor reads styled attributes, then creates the image
 * loader and a PictureAdapter whose last item is an empty placeholder when showAddButton is true.
 * Every count and insert skips that placeholder or keeps it at the end. Tapping the add tile opens
 * a dialog that starts the camera or the gallery picker, and tapping a picture opens a preview.
 * The host passes the returned results to onCameraResult, onPicturesSelected and
 * onPicturesDeleted, and the getters then expose picture keys and labels.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends GridView implements AdapterView.OnItemClickListener {

    // 图片选择器最大数量
    public int maxCount = 9;

    /**
     * Image for the add tile while there is no picture yet; once at least one picture exists, the
     * tile uses add_image. Replaced in initAttributes, default add_image.
     */
    public int addImageResId = R.drawable.default_image;

    /**
     * A field default only. initAttributes replaces it with attribute index 2 or, if that is
     * absent, the workflow_apply_prove_photo dimension. It sets the width and height of each
     * square tile.
     */
    public int thumbnailSize = getContext().getResources().getDimensionPixelSize(R.dimen.pic_width_when_create);

    protected ImageWorker imageFetcher;

    private LayoutInflater inflater;

    private Resources resources;

    protected List<ImPictureOrFile> pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();

    /**
     * When true, the adapter holds one extra placeholder at the end for the add tile, so the
     * picture count is getCount() - 1.
     */
    private boolean showAddButton = true;

    /**
     * Passed to the preview screen in openPreview, together with originalEnabled.
     */
    private boolean compressEnabled = true;

    private boolean originalEnabled = false;

    protected PictureAdapter adapter;

    protected FragmentActivity activity;

    /**
     * Throws IllegalArgumentException unless the context is a FragmentActivity. The order below
     * matters: activity must be set before initImageFetcher uses it, and initAttributes must run
     * before the adapter is made, because the adapter reads showAddButton when it adds the
     * placeholder.
     */
    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            throw new IllegalArgumentException("context is error");
        }

        initAttributes(context, attrs);
        initImageFetcher();
        initInflater();
        initListener();

        adapter = new PictureAdapter(getContext(), pictures);
        setAdapter(adapter);
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {
        // Attributes are read by index 0 to 5: max count, add image, thumbnail size, add button,
        // compress flag and original flag. The TypedArray is recycled afterwards.
        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.ImageGridView);

        maxCount = ta.getInt(0, 9);
        addImageResId = ta.getResourceId(1, R.drawable.add_image);
        thumbnailSize = ta.getDimensionPixelSize(2,
                getContext().getResources().getDimensionPixelSize(R.dimen.workflow_apply_prove_photo));
        showAddButton = ta.getBoolean(3, true);
        compressEnabled = ta.getBoolean(4, true);
        originalEnabled = ta.getBoolean(5, false);

        ta.recycle();
    }

    public void initInflater() {
        inflater = LayoutInflater.from(getContext());
        resources = getResources();
    }

    public void initListener() {
        setOnItemClickListener(this);
    }

    protected void initImageFetcher() {
        imageFetcher = new ImageWorker2(activity).imageFetcher;
        // The image shown in a tile while its picture is still loading.
        imageFetcher.setLoadingResource(R.drawable.default_image);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the add button, the last position is the add tile, so it opens the source picker.
        // Any other position, or every position when there is no button, opens the preview.
        if (position >= adapter.getCount() - 1 && showAddButton) {// 点击最后一张，弹出选择图片来源的对话框
            showPickerDialog();
        } else {
            // 点击其他图片，跳转到预览界面
            openPreview(position);
        }
    }

    /**
     * 此处重写onMeasure.如果在XML中定义的GridView高度wrap_content，在listview中只会显示一行
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the largest size a MeasureSpec can carry, because its top two bits hold the mode,
        // with AT_MOST. This makes the grid report its full content height instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 添加已压缩的图片
     */
    public void addCompressedPictures(List<CompResult> comps, int isOriginal) {
        // Null results are skipped. Each other result becomes a picture with the result's hash as
        // file key, plus its size and dimensions. flag is 1 only when isOriginal is 1, otherwise
        // 0, and the adapter is notified once after the loop.
        for (CompResult comp : comps) {
            if (comp != null) {
                TransTypePicture transTypePicture = new TransTypePicture();
                transTypePicture.setFileKey(comp.hash);
                transTypePicture.setHeight(comp.size.height);
                transTypePicture.setWidth(comp.size.width);
                transTypePicture.setSize(comp.fileSize);
                transTypePicture.flag = isOriginal == 1 ? 1 : 0;
                ImPictureOrFile pic = AttachmentConverter.toPictureFile(transTypePicture);
                adapter.addItem(pic);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 选取或者拍摄的图片路径
     */
    public void addPictureFromPath(String picturePath) {
        // Does nothing when the file is missing or compression returns null. Otherwise the
        // compressed copy and its thumbnail are cached, and a picture keyed by the compressed hash
        // is inserted before the add tile.
        File file = new File(picturePath);
        if (file.exists()) {
            CompResult compRet = BitmapUtils.standarCompressToCache(picturePath);
            if (compRet != null) {
                BitmapUtils.compressThumbToCache(compRet.file.getAbsolutePath(), compRet);
                ImPictureOrFile pic = new ImPictureOrFile();
                pic.fileKey = compRet.hash;
                pic.size = compRet.fileSize;
                // Without a size result, height and width keep their defaults.
                if (compRet.size != null) {
                    pic.height = compRet.size.height;
                    pic.width = compRet.size.width;
                }
                adapter.addItem(pic);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null is ignored; the picture is appended after the existing ones and before the add tile.
     */
    public void addPicture(int index, ImPictureOrFile picture) {
        if (picture != null) {
            adapter.addItem(picture);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the whole list, in its order, before the add tile; a null list is ignored.
     */
    public void addPictures(List<ImPictureOrFile> pictures) {
        if (pictures != null) {
            adapter.addItems2(pictures);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each non-empty JSON string is parsed with Gson into a picture and appended. Null or empty
     * entries are skipped, and the adapter is notified once at the end.
     */
    public void addPicturesFromJson(List<String> picsToJson) {
        if (picsToJson != null) {
            Gson g = new Gson();
            for (String json : picsToJson) {
                if (!TextUtils.isEmpty(json)) {
                    adapter.addItem(g.fromJson(json, ImPictureOrFile.class));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first picture whose toString() equals hashCode, skipping the add placeholder, and
     * removes it. When nothing matches, an empty list is removed and the grid only refreshes. A
     * null or empty hashCode does nothing.
     */
    public void removePictureByLabel(String hashCode) {
        if (!TextUtils.isEmpty(hashCode)) {
            final int count = showAddButton ? adapter.getCount() - 1 : adapter.getCount();
            List<ImPictureOrFile> pictures = new ArrayList<ImPictureOrFile>();
            for (int i = 0; i < count; i++) {
                ImPictureOrFile pic = adapter.getItem(i);
                if (pic != null && hashCode.equals(pic.toString())) {
                    pictures.add(pic);
                    break;
                }
            }
            adapter.removeItems2(pictures);
            adapter.notifyDataSetChanged();
        }
    }

    public void clearPictures() {
        adapter.clearItems2();
        adapter.notifyDataSetChanged();
    }

    /**
     * Goes up by one for each successful camera result and down by one for each deleted hash in
     * onPicturesDeleted.
     */
    protected int cameraPhotoCount;

    /**
     * 移除在预览界面中被删除的图片
     */
    public void onPicturesDeleted(int requestCode, int resultCode, Intent data) {
        // Reads the hash list from extra_picture_hash_deleted_list. Each hash removes one matching
        // picture and lowers cameraPhotoCount by one; requestCode and resultCode are not checked.
        if (data != null) {
            ArrayList<String> picturesDeleted = data.getStringArrayListExtra("extra_picture_hash_deleted_list");
            if (picturesDeleted != null) {
                for (String imgHashCode : picturesDeleted) {
                    removePictureByLabel(imgHashCode);
                    cameraPhotoCount--;
                }
            }
        }
    }

    /**
     * 添加从相册选取的图片
     */
    public void onPicturesSelected(int requestCode, int resultCode, Intent data) {
        // Adds pictures only on RESULT_OK with data. extra_photo_quality defaults to 0, which
        // marks the pictures as not original.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<CompResult> picturesSelected = data
                    .getParcelableArrayListExtra("extra_photo_comp_result");
            int isOriginal = data.getIntExtra("extra_photo_quality", 0);
            addCompressedPictures(picturesSelected, isOriginal);
        }
    }

    /**
     * Prefix of the camera output file; the random suffix is appended directly, with no separator.
     */
    protected static final String cameraTempPath = StoragePaths.tempDir + File.separator + "temp_camera_img";

    /**
     * Regenerated in openCamera, and onCameraResult rebuilds the path from it. The result must
     * therefore reach the same instance that started the camera; otherwise the file is not found
     * and the camera error toast shows.
     */
    protected String cameraFileSuffix = "" + Math.random();

    public void onCameraResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored with no message.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = cameraTempPath + cameraFileSuffix;
            if (new File(imagePath).exists()) {
                addPictureFromPath(imagePath);
                cameraPhotoCount++;
            } else {
                VerifyToast.makeText(activity, R.string.cameraerror, Toast.LENGTH_LONG);
            }
        }

    }

    /**
     * Collects the toString() label of every picture except the add tile and opens the preview at
     * currentPosition with request code 789.
     */
    protected void openPreview(int currentPosition) {
        ArrayList<String> list = new ArrayList<String>();
        int count = showAddButton ? adapter.getCount() - 1 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            list.add(adapter.getItem(i).toString());
        }
        IntentManager.MiscIntents.startImageShow(activity, list, originalEnabled, compressEnabled,
                currentPosition, 789);
        // Applies the activity transition right after starting the preview.
        ActivityUtils.applyTransition(activity);
    }

    protected void showPickerDialog() {
        // Item 0 is take photo and item 1 is gallery; the listener maps those indices to
        // openCamera and openGallery.
        int[] itemName = { R.string.take_photo, R.string.gallery };
        MoaSelectDialog dialog = new MoaSelectDialog(activity, R.string.photo, itemName, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int mainItemIndex, String subItemIndex) {
                switch (mainItemIndex) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        });

        dialog.show();
    }

    public void openCamera() {
        // Each shot gets a new random suffix, and any file already at that path is deleted first,
        // so an old image cannot be read as the new result. The parent directory is created if it
        // is missing.
        cameraFileSuffix = "" + Math.random();
        File file = new File(cameraTempPath + cameraFileSuffix);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Uses request code 123, which onCameraResult does not check.
        IntentUtils.captureImageTo(activity, 123, file);
    }

    public void openGallery() {
        // The limit is maxCount minus the current pictures, because getCount() includes the add
        // tile. For example, maxCount 9 with 3 pictures gives 9 - 4 + 1 = 6. Request code 456.
        IntentManager.PhotoPickerIntents.startCompressMultiplePhoto(activity, maxCount - adapter.getCount() + 1, false, null,
                null, true, 456);
    }

    /**
     * Adapter over the pictures plus, when showAddButton is true, one trailing placeholder that is
     * drawn as the add tile; the add methods insert before it.
     */
    private class PictureAdapter extends BaseListAdapter<ImPictureOrFile> {

        private PictureAdapter(Context context, List<ImPictureOrFile> pictures) {
            super(context, pictures);
            if (pictures == null) {
                pictures = new ArrayList<ImPictureOrFile>();
            }
            if (showAddButton) {
                // The placeholder is an empty ImPictureOrFile; getView never loads an image for
                // it.
                pictures.add(new ImPictureOrFile());
            }

        }

        /**
         * 创建正方形的占位ImageView
         */
        private ImageView createPlaceholderView() {
            ImageView imageView = new ImageView(ImageGridView.this.getContext());
            imageView.setBackgroundResource(R.color.color_main_tab_text_selected);
            // Square tiles, thumbnailSize on each side.
            imageView.setLayoutParams(new AbsListView.LayoutParams(thumbnailSize, thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) { // if it's not recycled, instantiate and
                // initialize
                imageView = createPlaceholderView();
            } else { // Otherwise re-use the converted view
                imageView = (ImageView) convertView;
            }
            // The add tile is the last position. It is hidden once the pictures reach maxCount;
            // because itemCount includes the placeholder, with maxCount 9 it hides at itemCount
            // 10.
            final int itemCount = getCount();
            if (position >= (itemCount - 1) && showAddButton) {
                // 最后一张,直接显示加号
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                if (itemCount >= maxCount + 1) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
                // An itemCount of 1 means only the placeholder exists, so the empty-state image
                // addImageResId shows; otherwise the standard add_image is used.
                if (itemCount > 1) {
                    imageView.setImageDrawable(BitmapUtils.getBitmapDrawable(resources, R.drawable.add_image));
                } else {
                    imageView.setImageDrawable(BitmapUtils.getBitmapDrawable(resources, addImageResId));
                }
            } else {
                // Scale type and visibility are reset because a recycled view may have been the
                // add tile.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setVisibility(View.VISIBLE);
                // A picture loads by its toString() label through a small-image PictureInfo. A
                // null entry leaves whatever the recycled view showed before.
                ImPictureOrFile pic = items2.get(position);

                if (pic != null) {
                    PictureInfo picInfo;
                    picInfo = PictureInfo.newImageSmall(pic.toString(), false);
                    AppLogger.debug(ImageGridView.class.getSimpleName(), "picInfo="
                            + (picInfo == null ? "" : new Gson().toJson(picInfo)));
                    imageFetcher.displayImage(picInfo, imageView);
                }
            }
            return imageView;
        }

        /**
         * Inserts at getCount() - 1, just before the placeholder. With 2 pictures plus the
         * placeholder, the count is 3 and the item goes to index 2. Without the add button it
         * appends.
         */
        public void addItem(ImPictureOrFile item) {
            if (showAddButton) {
                items2.add(adapter.getCount() - 1, item);
            } else {
                items2.add(adapter.getCount(), item);
            }
        }

        /**
         * Uses the same position rule as addItem, for a whole list.
         */
        public void addItems2(List<ImPictureOrFile> items2) {
            if (showAddButton) {
                this.items2.addAll(adapter.getCount() - 1, items2);
            } else {
                this.items2.addAll(adapter.getCount(), items2);
            }
        }

        public void removeItems2(List<ImPictureOrFile> items2) {
            this.items2.removeAll(items2);
        }

        /**
         * Collects every item except the trailing placeholder and removes them, so the add tile
         * stays.
         */
        public void clearItems2() {
            List<ImPictureOrFile> pictures = new ArrayList<ImPictureOrFile>();
            int count = showAddButton ? getCount() - 1 : getCount();
            for (int i = 0; i < count; i++) {
                pictures.add(items2.get(i));
            }
            this.items2.removeAll(pictures);
        }
    }

    /**
     * The picture count without the placeholder, used by the three list getters below.
     */
    public int getPictureCount() {
        return showAddButton ? adapter.getCount() - 1 : adapter.getCount();
    }

    /**
     * Maps each picture's key, width, height, flag and size to an ImageInfoEntity, in grid order.
     */
    public List<ImageInfoEntity> getImageHashKeyList() {
        List<ImageInfoEntity> pictures = new ArrayList<ImageInfoEntity>();
        int count = getPictureCount();
        for (int i = 0; i < count; i++) {
            ImPictureOrFile pic = adapter.getItem(i);
            pictures.add(new ImageInfoEntity(pic.fileKey, pic.width, pic.height, pic.flag, pic.size));
        }
        return pictures;
    }

    public List<String> getImageLabelList() {
        List<String> pictures = new ArrayList<String>();
        int count = getPictureCount();
        for (int i = 0; i < count; i++) {
            ImPictureOrFile pic = adapter.getItem(i);
            pictures.add(pic.toString());
        }
        return pictures;
    }

    public List<String> getImageHashKeys() {
        List<String> keys = new ArrayList<String>();
        int count = getPictureCount();
        for (int i = 0; i < count; i++) {
            keys.add(adapter.getItem(i).fileKey);
        }
        return keys;
    }

    /**
     * position is an adapter index, so with the add button the last position returns the
     * placeholder.
     */
    public ImPictureOrFile getPicture(int position) {
        return adapter.getItem(position);
    }

    public String getPictureKey(int position) {
        return adapter.getItem(position).fileKey;
    }

    /**
     * Looks up the picture's file key in the http_original directory through
     * ImageWorker.findFileInDir.
     */
    public File getOriginalFile(int position) {
        String currentPreviewHashcode = getPictureKey(position);
        return ImageWorker.findFileInDir(currentPreviewHashcode, "http_original");
    }

    /**
     * Pauses loading in the image fetcher until resumeLoading is called.
     */
    public void pauseLoading() {
        imageFetcher.setPaused(true);
    }

    public void resumeLoading() {
        imageFetcher.setPaused(false);
    }

}
