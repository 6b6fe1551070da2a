/*
 * Screen for writing a new communication record with free text and up to nine photos, on top of a
 * base activity whose shared fields (inputEditText, pictureContainer, rootLayout, records,
 * editingRecord) it fills in initViews. Tapping the right title item checks that the text is not
 * blank and that any chosen revisit time is valid, then calls createRecord or updateRecord.
 * createRecord submits the revisit reminder first and only saves the record if that succeeds.
 * Keyboard show and hide events resize the text box so it reaches down to the picture grid.
 * Camera, gallery and image-viewer results come back through onActivityResult, and
 * bindBitmapToImageView rebuilds the grid from records.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.schedule.RevisitRemindLogic;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 新建沟通记录
 */
public class CreateComunicateActivity extends ComunicateRecordBaseActivity implements View.OnClickListener, KeyboardLayout.OnKeyboardStateListener {
    /**
     * Controls the picture grid with a capacity of nine, the same limit the take-photo button
     * enforces.
     */
    private PictureLayoutController pictureHelper;
    private TextImageNormalForm nextRevisitForm;
    private RevisitRemindLogic revisitScheduler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        initRevisitScheduler();
    }
    

    /**
     * Revisit reminder views and logic exist only when the revisit section is shown; otherwise
     * revisitScheduler stays null, and createRecord and onClick must null-check or guard on
     * isRevisitHidden.
     */
    private void initRevisitScheduler() {
        if (!isRevisitHidden()) {
            nextRevisitForm = (TextImageNormalForm) findViewById(R.id.tinf_next_revisit);
            revisitScheduler = new RevisitRemindLogic(this, this, this, 4).init();
            revisitScheduler.bindTimeForm(nextRevisitForm);
            revisitScheduler.setCustomerSid(customerSid);
        }
    }

    @Override
    public void onBeforeInit() {
        super.onBeforeInit();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_create_comunicate;
    }

    @Override
    public void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.new_comunicate_record, this,
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.task_complete);
    }

    @Override
    public void initViews() {
        inputEditText = (EditText) findViewById(R.id.edit_input);
        pictureContainer = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
        pictureContainer.setImageWorker(imageCache);
        // The capacity of 9 must stay in step with the getPhotoCount() < 9 check and the toast in
        // onClick.
        pictureHelper = new PictureLayoutController(pictureContainer, 9);
        pictureHelper.resetLayout();
        rootLayout = (KeyboardListenLinearLayout) findViewById(R.id.root_view);
    }

    @Override
    public void bindListeners() {
        rootLayout.setOnKeyboardStateChangedListener(this);
        pictureContainer.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
            @Override
            public void onClick(int position, String picTag, List<String> picPaths) {
                // The placeholder tiles for the empty grid and for adding a photo open the photo
                // options. Any real photo opens the viewer at the tapped position with request
                // code 111, which onActivityResult routes to handleDeletedPhotos.
                if ("garsadex_hash_default_img".equals(picTag) || "garsadex_hash_add_img".equals(picTag)) {
                    showPhotoOptions();
                } else {
                    AppRouter.MiscIntents.startImageShow(
                            CreateComunicateActivity.this,
                            getPhotoList(),
                            false, true, position, 111);
                }

            }
        });

    }


    @Override
    public void onKeyboardState(int state) {
        if (pictureContainer.getHeight() == 0) {
            // picture container not laid out yet
            return;
        }
        // Repeated reports of the same state are ignored, so the minimum height is recomputed only
        // when the keyboard actually changes state.
        if (lastKeyboardState == state) {
            return;
        }

        // -3: keyboard shown
        if (state == -3) {
            AppLogger.info("CreateComunicate", "KEYBOARD_STATE_SHOW");
            final int[] loc = new int[2];
            inputEditText.getLocationInWindow(loc);
            Log.i("CreateComunicate", "line top:" + lineLocationShown[1]
                    + " editText top:" + loc[1] + " editText Height:" + inputEditText.getHeight()
                    + " glPhotoContainer:" + pictureContainer.getHeight() + " glPhotoContainer bottom:" + pictureContainer.getBottom());
            final int minHeight = lineLocationShown[1] - pictureContainer.getHeight() - loc[1] - DensityUtils.dpToPx(getResources(), 27);
            // The value is computed now but applied 200 ms later on this thread's handler. The
            // closure holds the computed number, so later position changes do not alter it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.setMinHeight(minHeight);
                    Log.i("CreateComunicate", "KEYBOARD_STATE_SHOW setMinHeight:" + minHeight);
                    rootLayout.requestLayout();
                }
            }, 200);
        } else {
            final int[] loc = new int[2];
            inputEditText.getLocationInWindow(loc);

            Log.i("CreateComunicate", "line top:" + lineLocationHidden[1] + " editText top:" + loc[1] + " editText Height:" + inputEditText.getHeight() +
                    " glPhotoContainer:" + pictureContainer.getHeight() + " glPhotoContainer bottom:" + pictureContainer.getBottom());
            // The hidden-keyboard branch uses the same formula but measures from
            // lineLocationHidden instead of lineLocationShown.
            final int minHeight = lineLocationHidden[1] - pictureContainer.getHeight() - loc[1] - DensityUtils.dpToPx(getResources(), 27);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.setMinHeight(minHeight);
                    Log.i("CreateComunicate", "KEYBOARD_STATE_SHOW setMinHeight:" + minHeight);
                    rootLayout.requestLayout();
                }
            }, 200);
        }
        // The state is stored only after a change, which makes the early return above work for the
        // next call.
        lastKeyboardState = state;
    }


    /**
     * When a revisit time is set, the reminder is submitted first. On success the customer cache
     * and communication records are refreshed, then super.createRecord saves the record.
     */
    @Override
    public void createRecord() {
        if (revisitScheduler != null) {
            if (revisitScheduler.hasTime()) {
                revisitScheduler.submit(new Callback() {

                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        // On error nothing further runs, so the record is not saved and the caches
                        // are not refreshed.
                        if (!result.error) {
                            updateCustomerCache();
                            ComRecordFetcher.fetch(getCustomer());
                            // The qualified super call reaches the base save from inside the
                            // anonymous callback, avoiding a loop back into this override.
                            CreateComunicateActivity.super.createRecord();
                        }
                    }
                });
            } else {
                super.createRecord();
            }
        } else {
            super.createRecord();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                goBack();
                break;

            case R.id.view_title_right:
                // Text that contains only whitespace counts as empty and shows the alert instead
                // of saving.
                if (inputEditText.getText().toString().trim().length() > 0) {
                    if (!isRevisitHidden()) {
                        // When the revisit section is shown and a time is set but not valid, the
                        // click returns without saving. With no time set, the save goes ahead.
                        if (revisitScheduler.hasTime()) {
                            if (!revisitScheduler.isTimeValid()) {
                                return;
                            }
                        }
                    }

                    // Editing an existing record goes to updateRecord, which skips the revisit
                    // submission done in createRecord.
                    if (editingRecord == null) {
                        createRecord();
                    } else {
                        updateRecord();
                    }
                } else {
                    showCenterToastById(R.string.input_record_alert);
                }

                break;
            case R.id.imgbtn_take_photo:

                if (getPhotoCount() < 9) {
                    KeyboardUtils2.hideKeyboard(this);
                    takePhoto();
                } else {

                    // The toast formats the same limit of 9 into its message.
                    showCenterToast(getResources().getString(R.string.select_n_photos_at_most, 9));
                }
                break;
            case R.id.imgbtn_get_photo:
                // Picking from the gallery is not gated by the photo count here.
                pickPhotos();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored after the base class has seen them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    AppLogger.info("CreateComunicate", "拍照结束开始处理图片:" + photoPath);
                    handleCameraPhoto();
                    break;
                case 100:
                    handleSelectedFiles(data);
                    break;
                // 111 is the request code passed to the image viewer when a photo is tapped.
                case 111:
                    handleDeletedPhotos(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindBitmapToImageView() {
        AppLogger.info("CreateComunicate", "bindBitmapToImageView");

        // The grid is cleared and refilled so it mirrors records exactly. Entries that are null or
        // have no picture are skipped.
        pictureHelper.clear();
        for (int i = 0; i < records.size(); i++) {
            RecordItem recordItem = records.get(i);
            if (recordItem != null && recordItem.picture != null) {
                ImJsonParser.ImPictureOrFile imgItem = AttachmentConverter.parseAttachment(recordItem.picture);
                pictureHelper.addPicture(imgItem);
            }

        }
    }

}
