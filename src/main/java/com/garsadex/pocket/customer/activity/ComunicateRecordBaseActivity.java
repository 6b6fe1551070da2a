package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IM.activity.transform.PictureTransformer;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the communication-record edit screens (customer and sales opportunity): the text, up to
 * 9 pictures, and creating or modifying the record. Subclasses written against the older field
 * names (contentEdit, photoLayout, ...) and the newer ones (inputEditText, pictureContainer, ...)
 * both work: each pair is read through one helper.
 */
public abstract class ComunicateRecordBaseActivity extends BaseImageCacheActivity {

    private static final String TAG = "ComunicateRecordBase";
    private static final int MAX_PHOTOS = 9;

    /** A picture of the record; fileData is its ImPictureOrFile. */
    public static class PhotoItem {
        public Object fileData;
    }

    /** A picture of the record with its attachment form, as sent to the server. */
    public static class RecordItem extends PhotoItem {
        public Attachment picture;

        RecordItem(ImJsonParser.ImPictureOrFile file) {
            fileData = file;
            picture = AttachmentConverter.toAttachment(file);
        }
    }

    protected TitleBar titleBar;
    protected EditText contentEdit;
    protected EditText inputEditText;
    protected FlexiblePictureLayout photoLayout;
    protected FlexiblePictureLayout pictureContainer;
    protected ImageView lineImage;
    protected KeyboardListenLinearLayout rootLayout;
    protected ImageWorker sharedImageWorker;
    protected String cameraPhotoPath;
    protected int lastKeyboardState;
    /** Window position of the marker line with the keyboard shown / hidden; both names share the array. */
    protected final int[] showLineLocation = new int[2];
    protected final int[] hideLineLocation = new int[2];
    protected final int[] lineLocationShown = showLineLocation;
    protected final int[] lineLocationHidden = hideLineLocation;
    protected final List<RecordItem> records = new ArrayList<RecordItem>();
    protected final List<? extends PhotoItem> photoItems = records;
    /** The record being edited (extra "key_edit", its local row id), null when a new one is written. */
    protected ComRecord editRecord;
    protected ComRecord editingRecord;
    protected long customerSid;
    protected boolean isSales;
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera results are handled here, not forwarded to the scaling screen.
        handleActivityResult = false;
        sharedImageWorker = imageCache;
        Intent intent = getIntent();
        customerSid = intent.getLongExtra("key_customer", 0);
        isSales = intent.getBooleanExtra("key_is_sales", false);
        int editId = intent.getIntExtra("key_edit", 0); // the local row id (ComRecordLineVo.recordId, an int)

        onBeforeInit();
        setContentView(getLayoutId());
        initTitleBar();
        initViews();
        bindListeners();
        if (editId > 0) {
            loadRecord(editId);
        }
    }

    public void onBeforeInit() {
    }

    protected int getLayoutId() {
        return R.layout.activity_create_comunicate;
    }

    public void initTitleBar() {
    }

    public abstract void initViews();

    public void bindListeners() {
    }

    private EditText input() {
        return contentEdit != null ? contentEdit : inputEditText;
    }

    private FlexiblePictureLayout pictures() {
        return photoLayout != null ? photoLayout : pictureContainer;
    }

    /**
     * Loads the record to edit and fills the text and pictures from it. key_edit is the record's
     * local row id (the detail screens pass recordVo.recordId): the server is asked for its server id.
     */
    private void loadRecord(long recordId) {
        ComRecord local = null;
        try {
            local = new BaseDao2<ComRecord>().findById(ComRecord.class, recordId);
        } catch (SQLException e) {
            AppLogger.error("ComunicateRecordBaseActivity", "load local record: " + e);
        }
        ComRecordFetcher.fetch(customerSid, local == null ? 0 : local.getServerId(), new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.error || !(info.data instanceof ComRecord)) {
                            showCenterToastById(R.string.data_load_failed);
                            return;
                        }
                        editRecord = (ComRecord) info.data;
                        editingRecord = editRecord;
                        customerSid = editRecord.getCustomerServerId();
                        input().setText(editRecord.getContent());
                        records.clear();
                        List<Attachment> attachments = editRecord.getAttachments();
                        if (attachments != null) {
                            for (Attachment attachment : attachments) {
                                records.add(new RecordItem(AttachmentConverter.parseAttachment(attachment)));
                            }
                        }
                        bindBitmapToImageView();
                    }
                });
            }
        });
    }

    public Customer getCustomer() {
        if (customer == null) {
            customer = CustomerService.queryCustomer(customerSid);
        }
        return customer;
    }

    /** Reads the customer again, so a later getCustomer sees what the server changed. */
    public void updateCustomerCache() {
        customer = CustomerService.queryCustomer(customerSid);
    }

    /** The revisit reminder belongs to new customer records only. */
    public boolean isRevisitHidden() {
        return isSales || editRecord != null || getIntent().getIntExtra("key_edit", 0) > 0;
    }

    public int getPhotoCount() {
        return records.size();
    }

    public ArrayList<String> getPhotoList() {
        ArrayList<String> list = new ArrayList<String>();
        for (RecordItem item : records) {
            list.add(PictureTransformer.toPictureOrFile(item.fileData).toString());
        }
        return list;
    }

    @Override
    public void takePhoto() {
        super.takePhoto();
        cameraPhotoPath = photoPath;
    }

    public void pickPhotos() {
        AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(this, MAX_PHOTOS - getPhotoCount(),
                false, null, null, true, 100);
    }

    public void showPhotoOptions() {
        new MoaSelectDialog(this, R.string.photo, new int[]{R.string.camera, R.string.gallery},
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index, String text) {
                        if (index == 0) {
                            takePhoto();
                        } else {
                            pickPhotos();
                        }
                    }
                }, new MoaSelectDialog.SelectItem[0]).showDialog();
    }

    private void addPhoto(BitmapUtils.CompResult result, int flag) {
        if (result == null || records.size() >= MAX_PHOTOS) {
            return;
        }
        TransTypeJsonParser.TransTypePicture picture = TransTypeJsonParser.TransTypePicture.fromCompResult(result);
        picture.flag = flag;
        records.add(new RecordItem(AttachmentConverter.toPictureFile(picture)));
    }

    public void handleCameraPhoto() {
        if (photoPath == null) {
            showCenterToastById(R.string.cameraerror);
            return;
        }
        addPhoto(BitmapUtils.standarCompressToCache(photoPath), 0);
        bindBitmapToImageView();
    }

    public void handleSelectedFiles(Intent data) {
        if (data == null) {
            AppLogger.info(TAG, "data is null");
            return;
        }
        int flag = data.getIntExtra("extra_photo_quality", 0) == 1 ? 1 : 0;
        List<BitmapUtils.CompResult> results = data.getParcelableArrayListExtra("extra_photo_comp_result");
        if (results != null) {
            for (BitmapUtils.CompResult result : results) {
                addPhoto(result, flag);
            }
        }
        bindBitmapToImageView();
    }

    /** Removes the pictures deleted in the viewer, in the order deleted (each index is in the list as it was then). */
    public void handleDeletedPhotos(Intent data) {
        List<Integer> indexes = data == null ? null : data.getIntegerArrayListExtra("delete_image_index");
        if (indexes == null) {
            return;
        }
        for (int index : indexes) {
            if (index >= 0 && index < records.size()) {
                records.remove(index);
            }
        }
        bindBitmapToImageView();
    }

    public void bindBitmapToImageView() {
        FlexiblePictureLayout layout = pictures();
        layout.removeAll();
        for (RecordItem item : records) {
            layout.add(PictureTransformer.toPictureOrFile(item.fileData));
        }
    }

    private List<Attachment> attachments() {
        List<Attachment> list = new ArrayList<Attachment>();
        for (RecordItem item : records) {
            list.add(item.picture);
        }
        return list;
    }

    public boolean hasUnsavedChanges() {
        String text = input().getText().toString().trim();
        if (editRecord == null) {
            return text.length() > 0 || !records.isEmpty();
        }
        return !text.equals(editRecord.getContent() == null ? "" : editRecord.getContent().trim())
                || !attachments().equals(editRecord.getAttachments());
    }

    public void showDiscardDialog() {
        new MoaSelectDialog(this, R.string.comunicate_record_discard, new int[]{R.string.confirm},
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index, String text) {
                        KeyboardUtils2.hideKeyboard(ComunicateRecordBaseActivity.this);
                        finish();
                    }
                }, new MoaSelectDialog.SelectItem[0]).showDialog();
    }

    public void goBack() {
        if (hasUnsavedChanges()) {
            showDiscardDialog();
            return;
        }
        KeyboardUtils2.hideKeyboard(this);
        finish();
    }

    /** Saves the new record (a follow-up of the sales opportunity key_sales_sid, when given) and closes the screen. */
    public void createRecord() {
        ComRecord record = new ComRecord();
        record.setCustomerServerId(customerSid);
        record.setSalesOppServerId(getIntent().getLongExtra("key_sales_sid", 0));
        record.setContent(input().getText().toString().trim());
        record.setAttachments(attachments());
        ComRecordFetcher.createComRecord(record, saveCallback());
    }

    public void updateRecord() {
        editRecord.setContent(input().getText().toString().trim());
        editRecord.setAttachments(attachments());
        ComRecordFetcher.modifyComRecord(editRecord, saveCallback());
    }

    private Callback saveCallback() {
        showProgressDialogById(null, R.string.commiting);
        return new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (info.error) {
                            showCenterToastById(R.string.commit_failed);
                            return;
                        }
                        if (!isSales) {
                            updateCustomerCache();
                        }
                        KeyboardUtils2.hideKeyboard(ComunicateRecordBaseActivity.this);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        };
    }
}
