/*
 * Creates a new CustmSea record from the shared create and edit form and, on success, goes back to
 * the manager page. parseIntentExtras takes type from "custmsea_type" only on a fresh start.
 * loadData builds the record with buildInfoVo(true), shows progress and sends it through
 * CustmSeaService.create, whose callback is moved onto the UI thread. The left button asks for
 * confirmation before the page is discarded.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.custmsea.service.CustmSeaService;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

/**
 * 客户公海新建activity
 */
public class CustmSeaCreateActivity extends CustmSeaBaseCreateEditActivity {

    public static final String TAG = CustmSeaCreateActivity.class.getSimpleName();

    /**
     * Keeps the dialog built from the builder, while the builder itself is what gets shown.
     */
    protected MoaAlertDialog cancelDialog;


    @Override
    protected Intent parseIntentExtras(final Intent intent) {
        if (isRestored()) {
            return super.parseIntentExtras(intent);
        }
        // When the extra is missing, type keeps its current value.
        type = intent.getIntExtra("custmsea_type", type);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // The keyboard is hidden before the confirmation dialog opens.
        KeyboardUtils2.hideKeyboard(CustmSeaCreateActivity.this);

        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.is_cancel_create));
        builder.setPositiveText(getString(R.string.yes));
        builder.setNegativeText(getString(R.string.no));
        builder.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The positive choice dismisses the dialog and closes the page, while the negative
                // choice only dismisses it.
                builder.dismiss();
                finish();
            }
        });
        builder.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        cancelDialog = builder.create();
        builder.show();
    }

    /**
     * 保存客户公海信息
     */
    @Override
    protected void loadData() {
        CustmSeaInfoVo infoVo = buildInfoVo(true);
        // When buildInfoVo returns null, nothing is submitted and no progress is shown.
        if (infoVo != null) {
            showProgress(R.string.submitting);
            CustmSeaService.create(infoVo, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can arrive after the page has closed, so the result is
                            // dropped in that case.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            // onRefresh runs for both outcomes, before the error toast or the
                            // navigation.
                            onRefresh();
                            if (info.error) {// 显示错误信息
                                new ErrorMessages().showErrorToast(CustmSeaCreateActivity.this, info.errorCode);
                            } else {// 返回
                                Intent intent = new Intent(CustmSeaCreateActivity.this, CustmSeaMangerActivity.class);
                                // The manager activity is started with clear-top, and this page
                                // then finishes.
                                AppRouter.startIntentClearTop(CustmSeaCreateActivity.this, intent);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
