/*
 * Base for form screens that collect pictures, can take a location fix and submit a form bound
 * through FormUtils. Pictures come from the camera (request 10101) or the picker (request 10102).
 * Each one is added both to photoPocket and to pictureManager, which drives the visible layout.
 * The image viewer (request 10100) reports deletions, and these are applied to both by position.
 * The title bar's left button and the back key go through onLeftButtonClick, which exits or asks
 * the subclass to confirm. The right button validates and then submits, either with collected form
 * data or through onSubmitData.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.validator.FormValidator;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.procuratorate.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the title bar views, the select dialog (0 is camera, 1 is gallery) and
 * picture taps, and answers the validator's value-provider callbacks.
 */
public abstract class BaseSubmitActivity extends BaseActivity implements View.OnClickListener, FormValidator.ValidationValueProvider
        , MoaSelectDialog.OnItemSelectListener, FlexiblePictureLayout.OnPictureClickListener {

    /**
     * Returned by getLoggingTag and used as the tag for every AppLogger call here.
     */
    private static String logTag = "BaseSubmitActivity";

    /**
     * Picture model behind the layout; its order must match pictureManager's positions, because
     * removePhotos deletes the same index from both. It stays null until the first picture
     * arrives, and the handlers create it lazily.
     */
    @SaveInstance
    private PictureList photoPocket;

    /**
     * 相机 拍照功能 工具类
     */
    @SaveInstance(deep = true)
    private CameraPhotoHouse photoStudio;

    /**
     * Null when createPictureLayout returns null, which is the default, and then pictureManager is
     * never created either.
     */
    private FlexiblePictureLayout pictureLayout;

    private PictureLayoutController pictureManager;

    /**
     * Set only by initLocationIfNeeded when needsLocation() is true, and handed to the client in
     * startLocation.
     */
    private GarsadexLocationClient.LocationListener locationListener;

    /**
     * Obtained lazily in startLocation and released by stopLocation.
     */
    protected GarsadexLocationClient locationClient;

    /**
     * Every task in this list is cancelled with cancel(true) in finish before the activity closes.
     */
    private List<BackgroundTask> releasables = new ArrayList<BackgroundTask>();

    @Override
    protected String getLoggingTag() {
        return logTag;
    }

    @Override
    public int getLayoutRes() {
        // The subclass's Integer is unboxed here, so getContentLayoutId must not return null.
        return getContentLayoutId();
    }

    /**
     * 重新加载已经选择的图片
     */
    protected void reloadPictures() {
        // Clearing first means a second reload does not duplicate entries in the layout.
        if (pictureManager != null && photoPocket != null) {
            pictureManager.clear();
            // The whole pocket is converted in its own order, so layout positions line up with
            // pocket indices.
            List<ImPictureOrFile> pictures = AttachmentConverter.fromTransTypeFileList(photoPocket);
            if (pictures != null && pictures.size() > 0) {
                for (ImPictureOrFile picture : pictures) {
                    pictureManager.addPicture(picture);
                }
            }
        }
    }

    /**
     * 解析拿到的intent
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    /**
     * Recreates the fields that are needed again when the saved state is restored.
     */
    @Override
    public void onRestoreBegin() {
        super.onRestoreBegin();
        // The camera helper is rebuilt before the layout and the form views are bound again for
        // the restored screen.
        if (needsPhotoStudio()) {
            photoStudio = new CameraPhotoHouse(this, imageCache, true);
        }
        initPictureLayout();
        initForm();
    }

    @Override
    public void onLoadFinished2() {
        // Builds the layout, then the camera helper, then the location listener; location updates
        // themselves start only when startLocation is called.
        initPictureLayout();
        if (needsPhotoStudio()) {
            photoStudio = new CameraPhotoHouse(this, imageCache, true);
        }
        initLocationIfNeeded();
    }

    @Override
    public void onRestoreEnd() {
        super.onRestoreEnd();
        if (pictureManager != null) {
            // Refills the freshly built layout from the restored photoPocket.
            reloadPictures();
        }
    }

    private void initPictureLayout() {
        pictureLayout = createPictureLayout();
        if (pictureLayout != null) {
            pictureLayout.setImageWorker(imageCache);
            pictureLayout.setOnPictureClicListener(this);
            // The controller is capped by getMaxPhotoCount and getPhotoMode, which default to 6
            // and 1.
            pictureManager = new PictureLayoutController(pictureLayout, getMaxPhotoCount(), getPhotoMode());
            pictureManager.resetLayout();
        }
    }

    protected void initLocationIfNeeded() {
        if (needsLocation()) {
            locationListener = createLocationListener();
            if (locationListener == null) {
                // Falls back to LocationCallback when the subclass supplies no listener of its
                // own.
                locationListener = new LocationCallback();
            }
        }
    }

    protected boolean needsLocation() {
        return false;
    }

    protected GarsadexLocationClient.LocationListener createLocationListener() {
        return null;
    }

    /**
     * 显示Dialog
     */
    protected void showAlertDialog(String title, View.OnClickListener listener) {
        // Single-button alert whose text is the given title, with the listener on its positive
        // button.
        new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(title).setPositiveListener(listener).show();
    }

    @Override
    public void onClick(int position, String key, List<String> urls) {
        // When onPlaceholderClick does not handle the tap, it is treated as a picture tap and the
        // viewer opens at that position; its result returns as request 10100.
        if (!pictureManager.onPlaceholderClick(this, key, this)) {
            //跳转到大图查看
            List<String> remotes = pictureManager.getPictureKeys();
            // Drops the placeholder keys so the viewer gets only real picture keys.
            remotes.remove("garsadex_hash_add_img");
            remotes.remove("garsadex_hash_default_img");
            IntentManager.MiscIntents.startImageShow(this, remotes != null ? new ArrayList<String>(remotes) : new ArrayList<String>(),
                    false, true, position, 10100);
        }
    }

    @Override
    public void onItemSelected(int which, String tag) {
        switch (which) {
            case 0:
                takePhoto2();
                break;
            case 1:
                //添加图片
                selectPhotos();
                break;
            default:
                break;
        }
    }

    /**
     * 增加一个相机的控制
     */
    protected boolean needsPhotoStudio() {
        return true;
    }

    /**
     * With no controller it always allows adding. Example: a maximum of 6 with 4 pictures leaves
     * 2, so it returns true. With 6 pictures it leaves 0, so it shows the limit in a toast and
     * returns false.
     */
    protected boolean canAddPhoto() {
        if (pictureManager != null) {
            int maxPhotosCount = getMaxPhotoCount();
            int size = pictureManager.getPictureKeys().size();
            int remaining = maxPhotosCount - size;
            if (remaining > 0) {
                return true;
            }
        } else {
            return true;
        }
        showToast(getResources().getString(R.string.select_n_photos_at_most, getMaxPhotoCount()));
        return false;
    }

    protected void takePhoto2() {
        if (canAddPhoto()) {
            if (photoStudio != null) {
                // The captured photo returns through onActivityResult as request 10101.
                photoStudio.takePhoto(10101);
            } else {
                AppLogger.error(logTag, "photoStudio == null");
            }
        }
    }

    /**
     * 有限制的相册选择图片
     */
    protected void selectPhotos() {
        if (canAddPhoto()) {
            // Asks the picker only for the free slots. For example, a maximum of 6 with 2 pictures
            // present requests up to 4.
            int count = pictureManager.getPictureKeys() == null ? getMaxPhotoCount() : getMaxPhotoCount() - pictureManager.getPictureKeys().size();
            IntentManager.PhotoPickerIntents.startCompressMultiplePhoto(this, count, false, null, null, true,
                    getCompressQuality(), getImageRules(), 10102);
        }
    }

    protected List<Attachment> getAttachments() {
        // Returns null rather than an empty list when there are no pictures.
        List<Attachment> files = null;
        if (photoPocket != null && photoPocket.size() > 0) {
            files = new ArrayList<Attachment>();
            for (TransTypePicture tp : photoPocket.pictures) {
                Attachment attachment = new Attachment();
                // Every picture becomes type 10000, named by its file key. Its value is the
                // converted picture's toString bytes, encoded in the platform default charset by
                // getBytes().
                attachment.attachType = 10000;
                attachment.attachName = tp.getFileKey();
                attachment.attachSize = tp.getSize();
                attachment.attachInfo = "picture".getBytes();
                attachment.attachValue = AttachmentConverter.toPictureFile(tp).toString().getBytes();
                // the picture's file under its key, where the upload (AttachmentService.toUploadInfo) finds it
                new FileHashRelevanceService().saveFile(tp.getFileKey(), tp.getCachedPath(), RichAttachment.RichAttachmentType.FILE);
                files.add(attachment);
            }
        }
        return files;
    }

    /**
     * 获取转换过的图片文件
     */
    protected List<ImPictureOrFile> getPictureList() {
        // Like getAttachments, this yields null rather than an empty list when no pictures are
        // held.
        List<ImPictureOrFile> files = null;
        if (photoPocket != null && photoPocket.size() > 0) {
            files = new ArrayList<ImPictureOrFile>();
            for (TransTypePicture tp : photoPocket.pictures) {
                files.add(AttachmentConverter.toPictureFile(tp));
            }
        }
        return files;
    }

    /**
     * 设置图片文件, 用于反向赋值
     */
    protected void setPictures(List<ImPictureOrFile> pictureList) {
        if (photoPocket == null) {
            photoPocket = new PictureList();
        }
        photoPocket.clear();
        // Requires pictureManager to exist, meaning createPictureLayout returned a layout; each
        // picture is added to the layout and to photoPocket in the same order.
        pictureManager.clear();
        if (pictureList != null) {
            for (ImPictureOrFile picture : pictureList) {
                pictureManager.addPicture(picture);
                photoPocket.addPictureOrFile(picture);
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        try {
            // With no backup needed the form just exits; otherwise the subclass decides through
            // onConfirmExit. If reflection fails, the trace is printed and the screen stays open.
            if (!FormUtils.isBackupNeeded(this, getFormId())) {
                exitForm();
            } else {
                onConfirmExit();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRightButtonClick() {
        try {
            // The form must pass validation and the shouldSubmit hook, which defaults to true. Any
            // exception is logged and the user is told to quit and retry.
            if (FormUtils.validateForm(this, getFormId())) {
                if (shouldSubmit())
                    submitForm();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, Log.getStackTraceString(e));
            showToast(R.string.errors_quit_and_retry);
        }
    }

    protected final void submitForm() {
        try {
            // When a backup is needed, getFormData2 (null by default) goes through collectFormData
            // to onFormDataReady; otherwise the subclass submits through onSubmitData.
            if (FormUtils.isBackupNeeded(this, getFormId())) {
                onFormDataReady(FormUtils.collectFormData(this, getFormData2(), getFormId()));
            } else {
                onSubmitData();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, Log.getStackTraceString(e));
            showToast(R.string.errors_quit_and_retry);
        }
    }

    /**
     * Subclass callbacks: collected form data, exit confirmation and plain submission, plus the
     * form id used by every FormUtils call and the content layout.
     */
    protected abstract void onFormDataReady(Object formData);

    protected abstract void onConfirmExit();

    protected abstract void onSubmitData();

    protected abstract int getFormId();

    protected abstract Integer getContentLayoutId();

    protected boolean shouldSubmit() {
        return true;
    }

    @Override
    public void finish() {
        //releases all background task when finished.
        if (releasables != null && releasables.size() > 0) {
            // Each registered task is cancelled and interrupted before the activity finishes.
            for (BackgroundTask task : releasables) {
                task.cancel(true);
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit rule as the title bar's left button.
        onLeftButtonClick();
    }

    protected void exitForm() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two title bar buttons are handled; other views are ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                onLeftButtonClick();
                break;
            case R.id.view_title_right:
                onRightButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are not OK go to the superclass untouched, and the image cache is unpaused
        // only for OK results.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        imageCache.setPaused(false);
        switch (requestCode) {
            case 10100:
                if (intent != null) {
                    // Only the positions drive the removal in removePhotos.
                    ArrayList<String> hashDeletedList = intent.getStringArrayListExtra("extra_picture_hash_deleted_list");
                    ArrayList<Integer> deletePositions = intent.getIntegerArrayListExtra("delete_image_index");
                    removePhotos(hashDeletedList, deletePositions);
                }
                break;
            case 10101:
                handleTakenPhoto(intent);
                break;
            case 10102:
                handleSelectedPhotos(intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void handleTakenPhoto(Intent intent) {
        // Picture taps and the submit button are disabled while the result is processed, and both
        // outcomes enable them again.
        pictureLayout.disableClick();
        titleBar.disableRightItem(0);
        PictureList pictureList = new PictureList();
        if (!photoStudio.handleResultWithRules(intent, pictureList, getImageRules())) {
            showToast(R.string.fail_to_get_pics);
            pictureLayout.enableClick();
            titleBar.enableRightItem(0);
            AppLogger.error(logTag, "failed to get pic from taking photo");
        } else {
            // Only the first entry of the result is converted for the layout, while the whole list
            // is appended to photoPocket.
            TransTypePicture tp = pictureList.pictures.get(0);
            if (tp != null) {
                ImPictureOrFile file = AttachmentConverter.toPictureFile(tp);
                pictureManager.addPicture(file);
            }
            if (photoPocket == null) {
                photoPocket = new PictureList();
            }
            photoPocket.addAll(pictureList);
            pictureLayout.enableClick();
            titleBar.enableRightItem(0);
        }
    }

    private void handleSelectedPhotos(Intent intent) {
        pictureLayout.disableClick();
        titleBar.disableRightItem(0);
        // The quality extra defaults to 0; each picture's flag is 1 only when the quality is
        // exactly 1, otherwise 0.
        int qualify = intent.getIntExtra("extra_photo_quality", 0);
        ArrayList<CompResult> list = intent.getParcelableArrayListExtra("extra_photo_comp_result");
        // A missing or empty result re-enables the controls, then shows a toast and logs the
        // failure.
        if (list != null && list.size() > 0) {
            if (photoPocket == null) {
                photoPocket = new PictureList();
            }
            for (CompResult result : list) {
                //add pictures
                if (result != null) {
                    TransTypePicture tp = TransTypePicture.fromCompResult(result);

                    tp.flag = qualify == 1 ? 1 : 0;
                    photoPocket.addPicture(tp);
                    pictureManager.addPicture(AttachmentConverter.toPictureFile(tp));
                }
            }
            pictureLayout.enableClick();
            titleBar.enableRightItem(0);
        } else {
            pictureLayout.enableClick();
            titleBar.enableRightItem(0);
            showToast(R.string.fail_to_get_pics);
            AppLogger.error(logTag, "failed to get pic from selecting photos");
        }
    }

    private void removePhotos(List<String> hashes, List<Integer> deletePositions) {
        // The viewer records each position in the list as it was at that deletion, so they are
        // removed in the order given, from the layout and from photoPocket in the same pass.
        for (Integer i : deletePositions) {
            // Example: positions [1, 1] on pictures A, B, C first remove B, leaving A and C, then
            // remove C.
            pictureManager.removePicture(i.intValue());
            if (photoPocket != null) {
                photoPocket.removeAt(i.intValue());
            } else {
                AppLogger.error(logTag, "Cannot remove photo from photoPocket when photoPocket is null.");
            }
        }
    }

    /**
     * Object handed to collectFormData when a backup is needed; null by default.
     */
    protected Object getFormData2() {
        return null;
    }

    protected int getPhotoMode() {
        return 1;
    }

    /**
     * 获取照片最大上传数
     */
    protected int getMaxPhotoCount() {
        return 6;
    }

    /**
     * Default null means no picture layout and no controller, so canAddPhoto then always allows
     * adding.
     */
    protected FlexiblePictureLayout createPictureLayout() {
        return null;
    }

    // MARK: interface [ValidationValueProvider]

    /**
     * Text FormUtils and FormValidator validate for a field whose Validate annotation sets
     * fromActivity (the field object is the key).
     */
    @Override
    public String getErrorMessage(Object invalidValue) {
        return null;
    }

    /** Called by FormUtils when a form field fails validation: shows the message as a toast. */
    public void showValidateError(String err) {
        // A null message is ignored, so nothing is shown.
        if (err != null) {
            showToast(err);
        }
    }

    // MARK: Form
    protected final void initForm() {
        // Binds the subclass's form id; onRestoreBegin calls this after rebuilding the layout.
        bindFormView(getFormId());
    }

    protected final void bindFormView(int formId) {
        // Reflection failures are printed and swallowed, so a failed bind leaves the form unbound
        // without stopping the activity.
        try {
            FormUtils.bindForm(this, formId);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    protected final void bindField(Object field, int formId) {
        try {
            // Binds one field object to the form, with the same handling of failures as
            // bindFormView.
            FormUtils.bindFormData(this, field, formId);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    private class LocationCallback implements GarsadexLocationClient.LocationListener {
        /**
         * Counts failed fixes since the client was last reset.
         */
        private int i;

        public LocationCallback() {
        }

        @Override
        public void onLocationChanged(LocationPointInfo pointInfo) {
            // A fix fails when it is null, not successful, or has both coordinates at zero. For
            // example, the sixth failure makes i 6, which is above 5, so the client is reset, the
            // counter is zeroed and location starts again.
            if ((pointInfo == null) || !pointInfo.success || ((pointInfo.longitude == 0) && (pointInfo.latitude == 0))) {
                i++;
                // after more than five failed fixes, reset the client and request again
                if ((i > 5)) {
                    locationClient.reset(BaseSubmitActivity.this);
                    i = 0;
                    startLocation();
                }
                if (pointInfo != null) {
                    // A failed fix that still arrived shows its poiName in a long toast.
                    Toast.makeText(BaseSubmitActivity.this, pointInfo.poiName, Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The first good fix stops updates before it is delivered, so a result arrives at most
            // once per start.
            stopLocation();
            if (pointInfo != null) {
                BaseSubmitActivity.this.onLocationResult(pointInfo, true);
            } else {
                BaseSubmitActivity.this.onLocationResult(null, false);
            }
        }
    }

    protected void startLocation() {
        if (locationClient == null) {
            locationClient = GarsadexLocationClient.getInstance(this);
        }
        // Requests updates at 2000 ms intervals with the listener prepared by
        // initLocationIfNeeded.
        locationClient.startLocation(2000L, true, locationListener);
    }

    protected void stopLocation() {
        if (locationClient != null) {
            // The listener is detached before stopping, so no further callbacks reach this
            // activity.
            locationClient.setLocationListener(null);
            locationClient.stop();
        }
    }

    protected void onLocationResult(LocationPointInfo pointInfo, boolean success) {

    }

    protected BitmapUtils.Rules getImageRules() {
        // Null rules by default; the rules are passed both to the camera result handler and to the
        // picker.
        return null;
    }

    /**
     * 获取照片压缩质量
     */
    protected int getCompressQuality() {
        // Default quality 0, passed to the picker with each selection request.
        return 0;
    }

}
