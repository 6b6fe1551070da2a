package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.model.autosave.AutoSaveUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import android.widget.TextView;

/**
 * Submit screen whose fields marked with the AutoSave annotation are kept as a draft.
 * <p>
 * Drafts: once initAutoSave has run (or when needAutoSaveInstanceState is true), the marked fields
 * are saved whenever the screen is paused without finishing, and restored by initAutoSave on the
 * next fresh start. Finishing the screen (submitted or cancelled) deletes the draft. Fields whose
 * annotation sets byActivity are handed to restoreValue instead of being written directly.
 * <p>
 * Set-up order, once the content is loaded: initViews, the picture layout of the base class,
 * setupViews, initListeners, initData. The base class's abstract hooks are mapped to simpler
 * ones: the layout comes from getContentLayoutId, the picture layout from
 * getPicLayout or getPictureLayout, a filled form goes to submit, and leaving a changed form calls
 * showCancelDialog.
 */
public abstract class AutoSaveSubmitActivity extends BaseSubmitActivity {

    private boolean autoSaveEnabled;
    private boolean viewsInitialized;

    // ------------------------------------------------------------------ layout and title

    /** Title bar items (same format as getTitleArgs); null to use getTitleItems. */
    public Object[] getTitleBarItems() {
        return null;
    }

    /** Title bar items used when getTitleBarItems gives none. */
    public Object[] getTitleItems() {
        return null;
    }

    /** Title string resource used when getTitleText is empty; 0 for none. */
    protected int getDefaultTitleRes() {
        return 0;
    }

    @Override
    public Object[] getTitleArgs() {
        Object[] items = getTitleBarItems();
        if (items == null) {
            items = getTitleItems();
        }
        if (items == null) {
            items = new Object[]{
                    TextView.class, R.string.title_cancel,
                    TitleBar.LEFT_MARKER,
                    TextView.class, R.string.title_finish};
        }
        return items;
    }

    @Override
    public String getTitleText() {
        int res = getDefaultTitleRes();
        return res != 0 ? getString(res) : super.getTitleText();
    }

    // ------------------------------------------------------------------ set-up hooks

    /** Reads the launch intent; called with the intent extras before the content is built. */
    protected Intent parseIntent(Intent intent) {
        return intent;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        Intent result = super.parseIntentExtras(intent);
        if (intent != null) {
            parseIntent(intent);
        }
        return result;
    }

    /** Finds the views; runs once, before the picture layout is set up. */
    public void initViews() {
    }

    /** Applies the initial view settings. */
    public void setupViews() {
    }

    /** Sets the listeners. */
    public void initListeners() {
    }

    /** Loads the data shown by the screen. */
    protected void initData() {
    }

    private void ensureViews() {
        if (!viewsInitialized) {
            viewsInitialized = true;
            initViews();
        }
    }

    @Override
    public void onRestoreBegin() {
        ensureViews();
        super.onRestoreBegin();
    }

    @Override
    public void onLoadFinished2() {
        ensureViews();
        super.onLoadFinished2();
        setupViews();
        initListeners();
        initData();
    }

    // ------------------------------------------------------------------ pictures and location

    /** Picture layout; null to use getPictureLayout. */
    protected FlexiblePictureLayout getPicLayout() {
        return null;
    }

    /** Picture layout used when getPicLayout gives none. */
    protected FlexiblePictureLayout getPictureLayout() {
        return null;
    }

    @Override
    protected FlexiblePictureLayout createPictureLayout() {
        FlexiblePictureLayout layout = getPicLayout();
        return layout != null ? layout : getPictureLayout();
    }

    /** Kind of attachment the screen uploads. */
    protected int getAttachType() {
        return 0;
    }

    /** Operation type sent with the submission. */
    protected String getOpType() {
        return "0";
    }

    /** Compression rules for picked pictures; null for the base class rules. */
    protected BitmapUtils.Rules getBitmapRules() {
        return null;
    }

    @Override
    protected BitmapUtils.Rules getImageRules() {
        BitmapUtils.Rules rules = getBitmapRules();
        return rules != null ? rules : super.getImageRules();
    }

    /** Opens the camera for a picture added to the picture layout. */
    @Override
    public void takePhoto() {
        takePhoto2();
    }

    /** Location result; called for every fix attempt. */
    protected void onLocated(LocationPointInfo pointInfo, boolean success) {
    }

    @Override
    protected void onLocationResult(LocationPointInfo pointInfo, boolean success) {
        super.onLocationResult(pointInfo, success);
        onLocated(pointInfo, success);
    }

    // ------------------------------------------------------------------ validation and submit

    @Override
    protected int getFormId() {
        return 0;
    }

    /** Whether the filled form may be sent now. */
    protected boolean canSubmit() {
        return true;
    }

    /** Sends the entity built from the form. */
    protected abstract void submit(Object entity);

    @Override
    protected void onFormDataReady(Object formData) {
        if (canSubmit()) {
            submit(formData);
        }
    }

    /** Nothing was entered: leave the screen. */
    @Override
    protected void onSubmitData() {
        exitForm();
    }

    @Override
    protected void onConfirmExit() {
        showCancelDialog();
    }

    /** Asks whether to drop the entered content; leaves through exitForm on yes. */
    protected void showCancelDialog() {
        new MoaAlertDialog.Builder(this)
                .setMessage(getString(R.string.cancel_new))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitForm();
                    }
                })
                .show();
    }

    // ------------------------------------------------------------------ drafts

    /** Whether drafts are kept without calling initAutoSave. */
    protected boolean needAutoSaveInstanceState() {
        return false;
    }

    /** Key suffix of the draft, for screens that keep one draft per target. */
    protected String getAutoSaveSuffix() {
        return "";
    }

    /** Turns drafts on and, on a fresh start, restores the saved one. */
    protected void initAutoSave() {
        autoSaveEnabled = true;
        if (!isRestored()) {
            AutoSaveUtils.restoreFields(this, getAutoSaveSuffix());
        }
    }

    /** Restores a field whose AutoSave annotation sets byActivity. */
    public void restoreValue(String key, String value) {
    }

    private boolean isAutoSaveOn() {
        return autoSaveEnabled || needAutoSaveInstanceState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoSaveOn() && !isFinishing()) {
            AutoSaveUtils.saveFields(this, getAutoSaveSuffix());
        }
    }

    @Override
    public void finish() {
        if (isAutoSaveOn()) {
            AutoSaveUtils.clearFields(this, getAutoSaveSuffix());
        }
        super.finish();
    }
}
