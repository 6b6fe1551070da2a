/*
 * Adds a picture grid to the base task-creation screen. Chosen or captured photos are kept in a
 * PictureList, and a PictureLayoutController shows them in the FlexiblePictureLayout. Tapping an
 * add tile opens a camera/gallery menu: the camera result comes back under request 1004 and the
 * gallery compressor under 1002. Tapping a picture opens a viewer, and its deletions come back
 * under 1003. onActivityResult sends each result to a handler that changes the list and the grid
 * in the same order. The list and the pending camera path are kept across recreation in the
 * saved-instance bundle, and buildTask turns the list into attachments.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图片的任务创建界面
 */
public class MissionWithPicCreateActivity extends MissionBaseCreateActivity implements FlexiblePictureLayout.OnPictureClickListener
{
    private final String tag = MissionWithPicCreateActivity.class.getSimpleName();

    /**
     * 存储 拍照 的那张照片的path，用于保存实例状态
     */
    private static final String KEY_PHOTO_TAKING = "key_photo_taking_MissionWithPicCreateActivity";

    /**
     * 存储 photoPocket（用户已经选择的图片列表）
     */
    private static final String KEY_PHOTO_POCKET = "key_photo_pocket_MissionWithPicCreateActivity";

    /**
     * 保存任务编辑中的照片容器
     */
    protected PictureList photoPocket;

    /**
     * 负责调相机拍照
     */
    protected CameraPhotoHouse photoTaker;

    /**
     * 布局各个Image ImageButton的控制器
     */
    protected PictureLayoutController picGridManager;

    /**
     * 图片布局
     */
    protected FlexiblePictureLayout pictureLayout;

    /**
     * Starts at 9 until parseIntentData replaces it with the pic_count resource integer. The value
     * in effect when initViews runs is the one given to both the layout and the controller.
     */
    private int maxPicCount = 9;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the pending capture path lets onRestoreInstanceState give it back to the new
        // photoTaker.
        if (photoTaker != null) {
            outState.putString(KEY_PHOTO_TAKING, photoTaker.getFilePath());
        }

        if (photoPocket != null) {
            outState.putSerializable(KEY_PHOTO_POCKET, photoPocket);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String fileUrl = savedInstanceState.getString(KEY_PHOTO_TAKING);
        // The saved path is applied only if photoTaker already exists; otherwise it is dropped.
        if (fileUrl != null && photoTaker != null) {
            photoTaker.setFilePath(fileUrl);
        }

        PictureList pocket = (PictureList) savedInstanceState.getSerializable(KEY_PHOTO_POCKET);
        if (pocket != null) {
            photoPocket = pocket;
            // The grid is rebuilt from the restored list, because the controller made in initViews
            // starts empty.
            refreshPictures();
        }
    }

    /**
     * Clears the grid and adds back every picture converted from the list, so grid order matches
     * list order. It does nothing until both the controller and the list exist.
     */
    protected void refreshPictures() {
        if (picGridManager != null && photoPocket != null) {
            picGridManager.resetLayout();

            List<ImPictureOrFile> pictures = AttachmentConverter.fromTransTypeFileList(photoPocket);
            if (pictures != null && pictures.size() > 0) {
                for (ImPictureOrFile picture : pictures) {
                    picGridManager.addPicture(picture);
                }
            }
        }
    }

    @Override
    protected void parseIntentData() {
        super.parseIntentData();

        maxPicCount = getResources().getInteger(R.integer.pic_count);
    }

    protected int getMaxPicCount() {
        return maxPicCount;
    }

    @Override
    protected void initViews() {
        super.initViews();

        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_content);
        pictureLayout = (FlexiblePictureLayout) LayoutInflater.from(this).inflate(R.layout.view_flexible_pic_layout, llContainer, false);
        pictureLayout.setImageWorker(imageCache);
        pictureLayout.setMaxCount(getMaxPicCount());
        // Inserts just before the container's last child. For example, with 3 children it goes in
        // at index 2, so the existing last child stays at the bottom.
        llContainer.addView(pictureLayout, llContainer.getChildCount() - 1);
        pictureLayout.setOnPictureClicListener(this);

        picGridManager = new PictureLayoutController(pictureLayout, getMaxPicCount());
        picGridManager.resetLayout();

        photoTaker = new CameraPhotoHouse(this, imageCache, true);
    }

    @Override
    protected Task buildTask() {
        Task newMission = super.buildTask();
        // Attachments are set only when the list holds at least one picture; otherwise the field
        // stays as super.buildTask left it.
        if (hasPictures()) {
            newMission.pictureAttachments = buildAttachments();
        }
        return newMission;
    }

    /**
     * Each picture becomes a file attachment named by its file key, with its size, info bytes of
     * "picture", and a value that is the string form of the converted picture. Needs a non-null
     * photoPocket, which buildTask ensures through hasPictures.
     */
    protected List<Attachment> buildAttachments() {
        List<Attachment> attachments = new ArrayList<Attachment>();

        // 图片
        for (TransTypePicture trasTypePicOne : photoPocket.pictures) {
            Attachment picOne = new Attachment();
            picOne.attachType = Attachment.ATTACH_TYPE_FILE;
            picOne.attachName = trasTypePicOne.getFileKey();
            picOne.attachSize = trasTypePicOne.getSize();
            picOne.attachInfo = "picture".getBytes();
            ImPictureOrFile pictureFile = AttachmentConverter.toPictureFile(trasTypePicOne);
            picOne.attachValue = pictureFile.toString().getBytes();
            attachments.add(picOne);
        }

        return attachments;
    }

    /**
     * Same conversion as buildAttachments without the Attachment wrapping; also needs photoPocket
     * to be non-null.
     */
    protected List<ImPictureOrFile> buildPictures() {
        List<ImPictureOrFile> pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
        // 图片
        for (TransTypePicture trasTypePicOne : photoPocket.pictures) {
            pictures.add(AttachmentConverter.toPictureFile(trasTypePicOne));
        }
        return pictures;
    }

    protected boolean hasPictures() {
        return photoPocket != null && photoPocket.size() > 0;
    }

    protected void handleCompressedPhotos(Intent data) {
        if (data == null) {
            AppLogger.info(tag, "data is null");
            return;
        }

        // Grid clicks and the first right title item stay disabled while pictures are added, and
        // are enabled again at the end.
        pictureLayout.disableClick();
        titleBar.disableRightItem(0);

        // A quality flag of 1 gives each picture flag 1; any other value, including a missing
        // extra, gives 0.
        int compImageFlag = data.getIntExtra("extra_photo_quality", 0);

        List<CompResult> results = data.getParcelableArrayListExtra("extra_photo_comp_result");

        if (photoPocket == null) {
            photoPocket = new PictureList();
        }
        // Null results are skipped. Each picture goes into the list and the grid in the same step,
        // so their indexes stay aligned.
        for (CompResult compResult : results) {
            if (compResult != null) {
                TransTypePicture picTmp = TransTypePicture.fromCompResult(compResult);
                picTmp.flag = compImageFlag == 1 ? 1 : 0;

                ImPictureOrFile picTmpFile = AttachmentConverter.toPictureFile(picTmp);
                photoPocket.addPictureOrFile(picTmpFile);
                picGridManager.addPicture(picTmpFile);
            }
        }

        pictureLayout.enableClick();
        titleBar.enableRightItem(0);
    }

    /**
     * photoTaker.handleResult fills a fresh list. If it fails, a toast is shown and the controls
     * are enabled again before the early return.
     */
    protected void handleCameraResult(Intent data) {
        pictureLayout.disableClick();
        titleBar.disableRightItem(0);

        PictureList picList = new PictureList();
        boolean getSuc = photoTaker.handleResult(data, picList);
        if (!getSuc) {
            showCenterToastById(R.string.fail_to_get_pics);
            pictureLayout.enableClick();
            titleBar.enableRightItem(0);
            return;
        }
        if (picList.pictures != null && picList.pictures.size() > 0) {
            TransTypePicture firstPic = picList.pictures.get(0);
            ImPictureOrFile picFile = AttachmentConverter.toPictureFile(firstPic);
            picGridManager.addPicture(picFile);
        }

        // The list is created on first use, when the first captured picture arrives.
        if (photoPocket == null) {
            photoPocket = new PictureList();
        }
        photoPocket.addAll(picList);

        pictureLayout.enableClick();
        titleBar.enableRightItem(0);
    }

    protected void handleDeletedPhotos(Intent data) {
        List<Integer> indexList = data.getIntegerArrayListExtra("delete_image_index");
        // The viewer records each index in the list as it was at that deletion, so they are
        // removed in the order given from both the grid and the pocket, keeping them in step.

        int index = 0;
        // For example, indexes [0, 0] remove the first two original pictures, because the second 0
        // refers to the list after the first removal.
        for (int temp : indexList) {
            index = temp;
            picGridManager.removePicture(index);
            if (photoPocket != null) {
                photoPocket.removeAt(index);
            } else {
                AppLogger.info(tag, "Cannot remove photo from photoPocket when photoPocket is null.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. The request codes match those passed to the camera
        // (1004), the compressing picker (1002) and the image viewer (1003).
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 处理选择压缩图片
                case 1002: {
                    handleCompressedPhotos(data);
                }
                    break;
                case 1003: {
                    handleDeletedPhotos(data);
                }
                    break;
                case 1004:
                    handleCameraResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(int viewId, String tag, List<String> keys) {
        // Both placeholder tile tags open the source menu; any other tag belongs to a real picture
        // and opens the viewer.
        if ("garsadex_hash_default_img".equals(tag) || "garsadex_hash_add_img".equals(tag)) {
            MoaSelectDialog menuDialog = new MoaSelectDialog(this, R.string.photo, new int[] { R.string.camera, R.string.gallery },
                    new MoaSelectDialog.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(int index, String text) {
                            switch (index) {
                                case 0:
                                    photoTaker.takePhoto(1004);
                                    break;
                                case 1:
                                    // The picker limit is the remaining space: with a maximum of 9
                                    // and 4 pictures already held, up to 5 can be picked; with no
                                    // list yet, the full maximum.
                                    AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(
                                            MissionWithPicCreateActivity.this,
                                            photoPocket == null ? getMaxPicCount() : getMaxPicCount() - photoPocket.size(), false, null, null, true,
                                            1002);
                                    break;
                            }
                        }
                    }, new MoaSelectDialog.SelectItem[0]);
            menuDialog.showDialog();
        } else {
            // The viewer gets the labels of every tile except the two placeholder tags. Deletions
            // made there return under 1003.
            ArrayList<String> url = new ArrayList<String>(pictureLayout.getLabels());
            url.remove("garsadex_hash_add_img");
            url.remove("garsadex_hash_default_img");

            AppRouter.MiscIntents.startImageShow(this, url, false, true, viewId, 1003);
        }
    }

}
