/*
 * Attachment field that lets the user add photos by camera or gallery and view the attached images
 * full screen. The add button opens a two-item select dialog. Each choice starts an external flow
 * on the hosting apply activity with its own request code: 123 for capture, 456 for the gallery
 * picker and 789 for the image viewer. Results therefore arrive in that activity, not here. The
 * activity, proveImages, maxCount and pickType fields must be set before these flows run, because
 * they read them.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFieldView extends BaseWorkflowFieldView {
    protected ImageView addButton;
    /**
     * Upper bound on attached images; the gallery picker is asked for maxCount minus the current
     * count.
     */
    public int maxCount;
    protected LinearLayout imageLayout;
    /**
     * Overwritten with the new target file on each takePhoto call.
     */
    protected String photoPath; // 照相图片的路径
    protected BaseApplyActivity activity;
    /**
     * Images currently attached; their hash codes feed the viewer and getProvePicturePathList.
     */
    protected List<ProveImageView> proveImages;
    protected int pickType;

    @Override
    protected void parseAttributes(AttributeSet attrs) {

    }

    @Override
    protected int getContentView() {
        return R.layout.view_photofield;
    }

    @Override
    protected void initViews() {
        addButton = (ImageView) contentView.findViewById(R.id.workflow_apply_add_prove);
        imageLayout = (LinearLayout) contentView.findViewById(R.id.prove_image_layout);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSourceDialog();
            }
        });
    }

    public List<ProveImageView> getProveImageList() {
        return this.proveImages;
    }

    /**
     * Collects each image's hash code in list order and opens the viewer at position, so position
     * must index into proveImages. The transition is applied right after the viewer starts.
     */
    protected void showPhotoPicker(int position) {
        ArrayList<String> imgIds = new ArrayList<String>();
        int size = proveImages.size();
        for (int index = 0; index < size; index++) {
            ProveImageView iv = proveImages.get(index);
            imgIds.add(iv.getProveImageHashCode());
        }
        AppRouter.MiscIntents.startImageShow(activity,
                imgIds,
                false,
                true,
                position,
                789);
        ActivityUtils.applyTransition(activity);
    }

    protected void showSourceDialog() {
        int[] items = new int[] {
                R.string.take_photo,
                R.string.gallery
        };
        MoaSelectDialog selectDialog = new MoaSelectDialog(activity, R.string.photo, items,
                new MoaSelectDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int which, String text) {
                        // Index 0 matches take_photo and index 1 matches gallery in the items
                        // array; any other index does nothing.
                        switch (which) {
                            case 0: {
                                takePhoto();
                            }
                            break;
                            case 1: {
                                pickFromGallery();
                            }
                            break;
                        }
                    }
                });
        selectDialog.showDialog();
    }

    public void pickFromGallery() {
        // Requests up to maxCount minus the attached count, so a maximum of 9 with 4 attached asks
        // for 5. An empty preselection list is passed.
        AppRouter.PhotoPickerIntents.startPhotoPickerMultiple(activity,
                maxCount - proveImages.size(),
                maxCount,
                pickType,
                new ArrayList<String>(),
                456);
    }

    public void takePhoto() {
        // The file name is IMG_ plus the current millisecond time, with no extension. Missing
        // parent directories are created before the camera is told to write there.
        File photo = new File(StoragePaths.PHOTO_DIR,
                "IMG_" + System.currentTimeMillis());
        if (!photo.exists()) {
            photo.getParentFile().mkdirs();
        }
        photoPath = photo.getAbsolutePath();
        IntentUtils.captureImageTo(activity, 123, photo);
    }

    /**
     * Returns each image's hash code in list order, the same values passed to the viewer.
     */
    protected List<String> getProvePicturePathList() {
        List<String> paths = new ArrayList<String>();
        for (ProveImageView pView : proveImages) {
            paths.add(pView.getProveImageHashCode());
        }
        return paths;
    }

    public PhotoFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The creator must set photoFieldView and position; a click opens the viewer at that position.
     */
    static class ThumbnailClickListener implements View.OnClickListener {
        PhotoFieldView photoFieldView;
        int position;

        @Override
        public void onClick(View v) {
            photoFieldView.showPhotoPicker(position);
        }
    }
}
