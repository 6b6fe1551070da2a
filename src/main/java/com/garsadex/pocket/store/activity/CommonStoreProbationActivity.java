/*
 * Extends the common store detail with a free-trial flow and a consultation flow. showProduct
 * decides whether the trial button appears, based on purchase status, profession mode, product
 * type and admin role. It also switches the buy button to a consult action when the intent asks
 * for trial type 1. The trial and consult requests go through StoreService3. Their callbacks
 * return to the UI thread and are dropped once the activity is finishing or destroyed.
 * updateBuyVisibility then writes a headline that depends on the tryout status, and product3 holds
 * the last shown product for all of these steps.
 */
package com.garsadex.pocket.store.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.wedgit.OrderWithoutApproverDialog;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.PhoneUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CommonStoreProbationActivity extends CommonStoreDetailActivity {
    /**
     * Overwritten on every showProduct call, including with null; the trial, consult and headline
     * logic all read it.
     */
    protected Product product3;
    /**
     * Built lazily by showCallServiceDialog and reused on later calls.
     */
    private OrderWithoutApproverDialog dialog;
    /**
     * Read from the "product_trial_type" extra, defaulting to 0; the value 1 with profession mode
     * off turns the buy button into a consult button.
     */
    private int trialType = 0;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        trialType = getIntent().getIntExtra("product_trial_type", trialType);
    }

    @Override
    public void initViews() {
        super.initViews();
        buyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermission is given this activity and a callback; only when the callback
                // delivers does the detail screen open and this screen close.
                StorePermissionHelper.checkPermission(CommonStoreProbationActivity.this, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // With a loaded product the detail screen receives the product itself;
                        // otherwise it receives only productType and productId.
                        if (product3 != null) {
                            IntentManager.StoreIntents.startProductDetail(CommonStoreProbationActivity.this, product3, returnWhenBoughtClass);
                        } else {
                            IntentManager.StoreIntents.startCommonStoreDetail(CommonStoreProbationActivity.this, productType, productId, returnWhenBoughtClass, false);

                        }
                        finish();
                    }

                });

            }
        });

        // The trial button applies for a free trial of the current product.
        probateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWithoutProduct();
            }
        });
    }


    protected void loadWithoutProduct() {
        // Without a loaded product or a product id there is nothing to apply for, so a failure
        // toast is shown and no request is sent.
        if (product3 == null && productId == null) {
            showCenterToastById(R.string.action_fail);
            return;
        }
        showProgress(R.string.applying);
        // The id is sent as text: a loaded product with productId 42 sends "42"; otherwise
        // productId is converted the same way.
        StoreService3.applyTrial(product3 != null ? product3.productId + "" : productId + "", new LoadCallback<String>() {
            @Override
            public void onSuccess(final String o) {
                // A response that arrives after the activity started finishing or was destroyed is
                // ignored so no views of a dead screen are touched.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // The callback may run off the main thread, so view changes are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // After a successful application the trial button is disabled, relabelled
                        // as applied and greyed, so it cannot be pressed twice.
                        probateLayout.setEnabled(false);
                        probateTextView.setText(R.string.applied);
                        probateLayout.setBackgroundColor(Color.parseColor("#666666"));
                        // The server text is shown as the dialog message, with any phone number in
                        // it turned into a link.
                        showCallServiceDialog(o);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String msg) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // The error code is mapped to a toast; the server message is not shown.
                        new ErrorMessages().showErrorToast(CommonStoreProbationActivity.this, errorCode);
                    }
                });
            }
        });
    }

    /**
     * Despite its name, this requests the consultation phone number for the product and then asks
     * the user to confirm dialling it.
     */
    protected void refreshProductData() {
        if (product3 == null && productId == null) {
            showCenterToastById(R.string.action_fail);
            return;
        }
        showProgress(R.string.waiting);
        StoreService3.getConsultPhone(product3 != null ? product3.productId + "" : productId + "", new LoadCallback<String>() {
            @Override
            public void onSuccess(final String o) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // The returned text is passed as the number to a dial confirmation titled
                        // with the service-phone label.
                        IntentUtils.confirmDialPhoneWithTitle(CommonStoreProbationActivity.this, getString(R.string.store_callservice_phone), o);

                    }
                });
            }

            @Override
            public void onError(final int errorCode, String msg) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        new ErrorMessages().showErrorToast(CommonStoreProbationActivity.this, errorCode);
                    }
                });

            }
        });
    }

    protected void showCallServiceDialog(String timeText) {
        // The dialog is configured only on the first call; later calls reuse the existing
        // instance.
        if (dialog == null) {
            dialog = new OrderWithoutApproverDialog(this);
            dialog.setCancelable(false);
            dialog.hideTitle();
            dialog.hideNegativeButton();
            // Only the first number found becomes a link: tapping it closes the dialog and asks to
            // dial that number.
            final List<String> phones = PhoneUtils.extractPhoneNumbers(timeText);
            if (CollectionUtils.isNotEmpty(phones)) {
                dialog.setMessageWithLink(timeText, phones.get(0), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        IntentUtils.confirmDialPhoneWithTitle(CommonStoreProbationActivity.this, getString(R.string.store_callservice_phone), phones.get(0));
                    }
                });
            } else {
                // Without any number in the text, the message is shown as plain text.
                dialog.setMessage(timeText);
            }
            dialog.setButtonText(getString(R.string.confirm_yes));
            dialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // show is skipped when the dialog is already visible, so repeated calls do not stack it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A product counts as purchased when its module's status has a non-zero tryout value; a null
     * product or a missing status counts as not purchased.
     */
    protected boolean isProductPurchased(Product p) {
        if (p == null) {
            return false;
        }
        ProductStatus status = StoreService3.getProductStatus(StoreModuleMapping.getModule(p.getFunctionName()));
        if (status != null && status.tryout != 0) {
            return true;
        }
        return false;
    }

    /**
     * 商品购买状态
     */
    protected int getPurchaseStatus(Product p) {
        // Returns the raw tryout value, or 0 for a null product or a missing status;
        // updateBuyVisibility treats 2 as bought and any other non-zero value as on trial.
        if (p == null) {
            return 0;
        }
        ProductStatus status = StoreService3.getProductStatus(StoreModuleMapping.getModule(p.getFunctionName()));
        if (status != null) {
            return status.tryout;
        }
        return 0;
    }

    @Override
    public void showProduct(Product product, boolean status) {
        super.showProduct(product, status);
        // The headline is cleared before any early return, so a null product or a false status
        // leaves it empty until updateBuyVisibility fills it.
        headlineView.setText("");
        this.product3 = product;
        if (product == null) {
            return;
        }
        if (!status) {
            return;
        }

        // The trial button appears only when the product is not purchased and profession mode is
        // off.
        if (!isProductPurchased(product3) && !StorePermissionHelper.isProfessionEnabled()) {
            // Example: an unpurchased type-3 product shows the trial button to anyone, while
            // another type shows it only to an admin.
            if (product.type == 3 || adjustContentHeight()) {
                probateLayout.setEnabled(true);
                probateLayout.setVisibility(View.VISIBLE);
            } else {
                probateLayout.setEnabled(false);
                probateLayout.setVisibility(View.GONE);
            }
        } else {
            probateLayout.setEnabled(false);
            probateLayout.setVisibility(View.GONE);
        }
        // Trial type 1 overrides the choice above: the trial button is hidden and the buy button
        // becomes a consult button.
        if (!StorePermissionHelper.isProfessionEnabled() && trialType == 1) {
            probateLayout.setEnabled(false);
            probateLayout.setVisibility(View.GONE);
            buyTextView.setText(getString(R.string.probate_consult));
            // This replaces the buy listener set in initViews, so the button fetches the consult
            // phone instead of opening the product detail.
            buyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  refreshProductData();

                }
            });
            buyTextView.setVisibility(View.VISIBLE);
        }

        buyProbateLayout.setVisibility(View.VISIBLE);
        if (footerView != null) {
            // Any exception or error while resizing is ignored, so the separator line is still
            // adjusted.
            try {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
                if (params == null) {
                    // A missing params object is replaced by MATCH_PARENT in both directions, and
                    // its height is then overwritten with 54 dp.
                    params = new ViewGroup.MarginLayoutParams(-1, -1);
                }
                params.height = DensityUtils.dpToPx(this, 54);
                footerView.setLayoutParams(params);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        if (spaceLine != null) {
            try {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) spaceLine.getLayoutParams();
                if (params != null) {
                    // Only the left margin is set, from the public_form_margin_15 dimension; the
                    // other three become 0.
                    params.setMargins((int) getResources().getDimension(R.dimen.public_form_margin_15), 0, 0, 0);
                }
                spaceLine.setLayoutParams(params);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }

    }

    /**
     * 当前用户是否为管理员
     */
    protected boolean adjustContentHeight() {
        // A missing current contact counts as not admin.
        return MoaApplication.getInstance2().getCurrentContact() != null && MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN;
    }


    @Override
    protected void updateBuyVisibility() {
        super.updateBuyVisibility();
        // The headline work is posted to the UI thread, so it also runs when this method is called
        // from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (product3 != null) {
                    if (headlineView != null) {
                        // Example: tryout 2 gives the bought hint, tryout 1 the trial hint, and
                        // tryout 0 falls through to the buy hints below.
                        if (isProductPurchased(product3)) {
                            if (getPurchaseStatus(product3) == 2) {
                                headlineView.setText(getString(R.string.probate_buyed_store_hint, product3.name));
                            } else {
                                headlineView.setText(getString(R.string.probate_store_hint, product3.name));
                            }
                        } else {
                            // In profession mode the buy button is relabelled as an open-store
                            // action.
                            if (StorePermissionHelper.isProfessionEnabled()) {
                                headlineView.setText(getString(R.string.buy_store_profession_hint, product3.name));
                                buyTextView.setText(R.string.open_store);
                            } else {
                                headlineView.setText(getString(R.string.buy_store_hint, product3.name));
                            }
                        }
                        headlineView.setVisibility(View.VISIBLE);
                        buyApplyLayout.setPadding(60, 0, 60, 0);
                        buyApplyLayout.setBackgroundColor(Color.parseColor("#707070"));
                        headlineView.setBackgroundColor(Color.parseColor("#707070"));
                        buyApplyLayout.setVisibility(View.VISIBLE);
                    }
                    // The title bar shows the product name only when it is non-empty; otherwise
                    // the inherited title stays.
                    if (titleBar != null && !TextUtils.isEmpty(product3.name)) {
                        titleBar.setCenterText(product3.name);
                    }
                }

            }
        });
    }

}
