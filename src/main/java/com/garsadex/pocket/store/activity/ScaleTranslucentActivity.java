/*
 * Acts as an invisible host for a photo source picker. It clears the window background, shows a
 * cancelable dialog offering the camera or the gallery, and finishes when the dialog is cancelled.
 * The chosen source reports back through onActivityResult, which opens the image scaling screen
 * for the resulting photo path. The activity finishes after every result, so no empty transparent
 * screen is left behind.
 */
package com.garsadex.pocket.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ScaleTranslucentActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getWindow() != null){
            // A fully transparent background lets the previous screen show behind the dialog.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        setContentView(R.layout.activity_transparent);
        showSelectDialog();
    }



    public void showSelectDialog(){
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.camera));
        list.add(getString(R.string.select_grally));
        MoaSelectDialog moaSelectDlg = new MoaSelectDialog(ScaleTranslucentActivity.this, R.string.photo,
                list, new MoaSelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int idx, String key) {
                // Indexes follow the order in which the two options were added above; 16 is the
                // request code that onActivityResult handles as a gallery pick.
                switch (idx) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        ActivityRouter.Gallery.pickImages(ScaleTranslucentActivity.this, false, 16);
                        break;
                }
                        }
        });
        // A cancelled dialog finishes the activity, because nothing else would be shown.
        moaSelectDlg.setCancelableEnabled(true);
        moaSelectDlg.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        moaSelectDlg.showDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, but the activity still finishes below.
        if(resultCode == RESULT_OK){
            Intent intent = new Intent(ScaleTranslucentActivity.this, ImageScaleForStoreActivity.class);
            switch (requestCode){
                case 3:
                    // Request code 3 opens photoPath for scaling when isPhotoInvalid returns
                    // false; otherwise it runs a garbage collection, shows the camera error toast
                    // and calls resetPhoto.
                    if(!isPhotoInvalid(photoPath)){
                        ActivityRouter.ImageScale.open(this,photoPath);
                    }else{
                        System.gc();
                        showToastRes(R.string.cameraerror);
                        resetPhoto();
                    }
                    break;
                case 16:
                    handlePickedPhotos(intent,data);
                    break;
            }
        }
        // Runs for every result, including cancelled and unknown request codes.
        finish();
    }

    @Override
    public void handlePickedPhotos(Intent intent, Intent data) {
        if (data != null) {
            // Only the first selected path is used; it is stored in photoPath and opened for
            // scaling. A null or empty list shows a failure toast, and a null data intent does
            // nothing.
            List<String> pathList = data.getStringArrayListExtra("extra_output_photo_path_selected");
            if(pathList!=null&&pathList.size()>0){
                photoPath = pathList.get(0);
                ActivityRouter.ImageScale.open(this,photoPath);
            }else{
                showToastRes(R.string.fail_to_get_pics);
            }
        }
    }
}
