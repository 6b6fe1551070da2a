/*
 * Lets the user pick several photos, compresses them off the UI thread, and then either returns
 * the results to the caller or hands them to a pluggable CompressAction. Settings are read in
 * parseIntentExtras, from a CompressMultiplePickerParams parcel when one is present and from
 * individual extras otherwise. The chosen paths arrive in onPhotosChosen, which runs compressTask.
 * When the compression succeeds, or the user accepts a partial failure, deliverResults either
 * finishes with a result intent or starts actionTask. That task calls process in the background
 * and onProcessed on the UI thread. finish cancels a compression that is still running.
 */
package com.garsadex.pocket.notepad.activity;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 选取多张并压缩图片功能Activity
 */
public class CompressMultiplePhotoPicker extends PhotoPickerMultipleSelectActivity implements PhotoPickerActivity.PhotoCallback {

    /**
     * When null, the compressed results go back to the caller through setResult; otherwise they
     * are passed to this action's process and onProcessed pair.
     */
    private CompressAction businessAction;
    /**
     * Caller-supplied data passed unchanged as the tag argument of CompressAction.process.
     */
    private Serializable extra;

    /**
     * When true, deliverResults also collects slot 1 of each result array and returns it as the
     * medium thumbnail list.
     */
    private boolean generateMediumThumb;

    /**
     * Size rules passed to BitmapUtils.compressSeries when the thumbnails are built; they may be
     * null.
     */
    private BitmapUtils.Rules thumbRules;

    /**
     * Defaults to false, and that value is kept when the intent carries no such extra.
     */
    private boolean overrideIfExists = false;

    /**
     * When non-null, this parcel supplies every compression setting and the individual extras are
     * ignored.
     */
    private CompressMultiplePickerParams pickerParams3;

    /**
     * 接收外部参数
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);

        // Assigns this activity as the inherited result callback, the PhotoCallback whose
        // onPhotosChosen receives the picked paths.
        resultCallback = this;
        pickerParams3 = intent.getParcelableExtra("extra_picker_params");
        if (pickerParams3 == null) {
            businessAction = (CompressAction) intent.getSerializableExtra("extra_business_action");
            extra = intent.getSerializableExtra("extra_extra");
            generateMediumThumb = intent.getBooleanExtra("extra_generate_medium_thumb_when_original", false);
            thumbRules = intent.getParcelableExtra("extra_thumb_rules");
            overrideIfExists = intent.getBooleanExtra("extra_override_if_exists", overrideIfExists);
        } else {
            businessAction = pickerParams3.action;
            extra = pickerParams3.extra;
            generateMediumThumb = pickerParams3.generateMediumThumb;
            thumbRules = pickerParams3.thumbRules;
            overrideIfExists = pickerParams3.overrideIfExists;
        }
        return intent;
    }

    @Override
    public void onPhotosChosen(final BaseFragmentActivity activity, final List<String> photoPaths) {
        // The result maps each input path to an array whose slots 0, 1 and 2 hold the main, medium
        // and small compression results.
        compressTask = new BackgroundTask<List<String>, Void, Map<String, BitmapUtils.CompResult[]>>() {
            @Override
            protected Map<String, BitmapUtils.CompResult[]> doInBackground(List<String>... params) {
                List<String> paths = params[0];
                // Only logs the selected paths, one per line; a null or empty list still goes on
                // to compressSeries.
                if (paths != null && paths.size() > 0) {
                    StringBuilder log = new StringBuilder();
                    log.append("Selected paths : \r\n");
                    for (String path : paths) {
                        log.append(path + "\r\n");
                    }
                    AppLogger.info("CompressMultiplePhotoPicker", log.toString());
                }
                // The quality flag is 1 when the original checkbox is selected and 0 otherwise,
                // the same value that is later returned as extra_photo_quality.
                return BitmapUtils.compressSeries(paths, originalCheckBox.isSelected() ? 1 : 0, generateMediumThumb, thumbRules, overrideIfExists);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showLoading(R.string.processing_now);
            }

            @Override
            protected void onPostExecute(Map<String, BitmapUtils.CompResult[]> result) {
                super.onPostExecute(result);
                // Refreshes when there is nothing further to hand off: either no action is
                // configured or compression returned no map at all.
                if (businessAction == null || result == null) {
                    activity.onRefresh();
                }
                if (result == null) {
                    showCenterToastById(R.string.action_fail);
                } else {
                    final Collection<BitmapUtils.CompResult[]> collection = result.values();
                    int errors = 0;
                    for (BitmapUtils.CompResult[] crr : collection) {
                        // A photo counts as failed when its array is missing or its main result in
                        // slot 0 is null. For example, three photos with one empty slot 0 give
                        // errors = 1, and the dialog reports one failure.
                        if (crr == null || crr[0] == null) {
                            errors++;
                        }
                    }
                    if (errors > 0) {
                        // With an action configured, the earlier refresh did not run, so the
                        // failure case triggers it here.
                        if (businessAction != null) {
                            onRefresh();
                        }
                        // Only the positive button delivers the results; no listener is set for
                        // the negative one, so declining leaves the activity open without
                        // delivering anything.
                        new MoaAlertDialog.Builder(CompressMultiplePhotoPicker.this)
                                .setTitle(getString(R.string.tip))
                                .setMessage(getString(R.string.n_of_the_photo_failed, errors))
                                .setPositiveText(getString(R.string.yes))
                                .setNegativeText(getString(R.string.no))
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       deliverResults(collection);
                                    }
                                })
                                .show();
                    } else deliverResults(collection);
                }
            }

            /**
             * 处理压缩后的结果
             */
            private void deliverResults(Collection<BitmapUtils.CompResult[]> collection) {
                // Without an action, the results are split into parallel lists in which index i of
                // each list belongs to the same photo, in the order of the map's values().
                if (businessAction == null) {
                    ArrayList<BitmapUtils.CompResult> results = new ArrayList<BitmapUtils.CompResult>();
                    ArrayList<BitmapUtils.CompResult> mediumThumbResults = generateMediumThumb ? new ArrayList<BitmapUtils.CompResult>() : null;
                    ArrayList<BitmapUtils.CompResult> thumbResults = new ArrayList<BitmapUtils.CompResult>();
                    for (BitmapUtils.CompResult[] trio : collection) {
                        // A missing array is replaced by three nulls, so each list still gains
                        // exactly one entry and the lists stay aligned.
                        if (trio == null) trio = new BitmapUtils.CompResult[3];
                        results.add(trio[0]);
                        if (generateMediumThumb) mediumThumbResults.add(trio[1]);
                        thumbResults.add(trio[2]);
                    }
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("extra_photo_comp_result", results);
                    intent.putParcelableArrayListExtra("extra_photo_thumb_comp_result", thumbResults);
                    if (generateMediumThumb) intent.putParcelableArrayListExtra("extra_photo_medium_comp_result", mediumThumbResults);
                    intent.putExtra("extra_photo_quality", originalCheckBox.isSelected() ? 1 : 0);
                    // uniqueTag is echoed back so the caller can match this result to its request.
                    intent.putExtra("extra_unique_tag", uniqueTag);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // process runs on the background thread and must not touch views; its return
                    // value is handed to onProcessed on the UI thread.
                    actionTask = new BackgroundTask<List<BitmapUtils.CompResult[]>, Void, Object>() {
                        @Override
                        protected Object doInBackground(List<BitmapUtils.CompResult[]>... params) {
                            return businessAction.process(CompressMultiplePhotoPicker.this, params[0], originalCheckBox.isSelected(), extra);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            businessAction.onProcessed(CompressMultiplePhotoPicker.this, result, originalCheckBox.isSelected());
                        }
                    };
                    // The values collection is copied into a list because process takes a List.
                    actionTask.execute(new ArrayList<BitmapUtils.CompResult[]>(collection));
                }
            }
        };
        compressTask.execute(photoPaths);
    }

    private BackgroundTask<List<BitmapUtils.CompResult[]>, Void, Object> actionTask;
    BackgroundTask<List<String>, Void, Map<String, BitmapUtils.CompResult[]>> compressTask;

    /**
     * Cancels a compression that is still running before the activity closes; cancel(true) also
     * requests interruption of the worker.
     */
    @Override
    public void finish() {
        if (compressTask != null) compressTask.cancel(true);
        super.finish();
    }

    /**
     * Serializable so that an implementation can travel as an intent extra or inside the parcel
     * through writeSerializable; any state it holds must be serializable as well.
     */
    public static interface CompressAction extends Serializable {
        /**
         * 在后台线程执行的方法,UI控件不可用
         *
         * @param activity        上下文
         * @param compressResults 压缩结果内容
         * @param tag             调用方提供的标记数据
         * @return 业务逻辑方法返回结果
         */
        public Object process(CompressMultiplePhotoPicker activity, List<BitmapUtils.CompResult[]> compressResults, boolean originalSelected, Serializable tag);

        /**
         * 取得业务逻辑执行结果方法,运行于UI线程,可使用控件
         *
         * @param activity 上下文
         * @param object   业务逻辑方法返回结果
         */
        public void onProcessed(CompressMultiplePhotoPicker activity, Object object, boolean originalSelected);
    }
}
