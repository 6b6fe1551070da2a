/*
 * Turns the common store detail into a purchase prompt. showProduct hides the trial option, shows
 * the buy button and resizes the footer, and updateBuyVisibility fills a headline hint and the
 * title bar from the product. The buy button opens the full product detail, or the detail by type
 * and id when no product has been loaded, then closes this screen. The product from the last
 * showProduct call is kept in product2 and shared by the click handler and updateBuyVisibility.
 */
package com.garsadex.pocket.store.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

public class CommonStoreBuyActivity extends CommonStoreDetailActivity {
    /**
     * Optional title read from the "title_name" extra; when it is empty the product name is used
     * as the title.
     */
    protected String titleName;
    /**
     * Overwritten on every showProduct call, including with null.
     */
    protected Product product2;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        titleName = getIntent().getStringExtra("title_name");
    }

    @Override
    public void initViews() {
        super.initViews();
        buyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With profession mode on, a user who lacks store permission and is not an admin
                // only sees a no-permission notice. A missing current contact counts as not admin.
                // Everyone else continues to the detail screen.
                if (StorePermissionHelper.isProfessionEnabled()) {
                    if (!StorePermissionHelper.hasStorePermission() && (MoaApplication.getInstance2().getCurrentContact() == null || MoaApplication.getInstance2().getCurrentContact().pidType != PidType.ADMIN)) {
                        // The confirm button's listener does nothing, so the user stays on this
                        // screen.
                        ConfirmDialog.show(CommonStoreBuyActivity.this, getString(R.string.common_no_permission), getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    } else {
                        // With a loaded product the detail screen receives the product itself;
                        // otherwise it receives only productType and productId.
                        if (product2 != null) {
                            IntentManager.StoreIntents.startProductDetail(CommonStoreBuyActivity.this, product2, returnWhenBoughtClass);
                        } else {
                            IntentManager.StoreIntents.startCommonStoreDetail(CommonStoreBuyActivity.this, productType, productId, returnWhenBoughtClass, false);
                        }
                        // finish closes this prompt, so going back from the detail screen does not
                        // return here.
                        finish();
                    }
                } else {
                    if (product2 != null) {
                        IntentManager.StoreIntents.startProductDetail(CommonStoreBuyActivity.this, product2, returnWhenBoughtClass);
                    } else {
                        IntentManager.StoreIntents.startCommonStoreDetail(CommonStoreBuyActivity.this, productType, productId, returnWhenBoughtClass, false);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void showProduct(Product product, boolean status) {
        super.showProduct(product, status);
        // The headline is cleared before any early return, so a null product or a false status
        // leaves it empty until updateBuyVisibility fills it.
        headlineView.setText("");
        this.product2 = product;
        if (product == null) {
            return;
        }
        // A false status keeps the base layout and skips the buy-mode changes below.
        if (!status) {
            return;
        }


        probateLayout.setVisibility(View.GONE);
        buyTextView.setVisibility(View.VISIBLE);

        buyProbateLayout.setVisibility(View.VISIBLE);
        if (footerView != null) {
            // Any exception or error while resizing is ignored, so the rest of showProduct still
            // runs.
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

    @Override
    protected void updateBuyVisibility() {
        super.updateBuyVisibility();
        // Nothing here changes until a product with a non-empty name has been shown.
        if (product2 != null && !TextUtils.isEmpty(product2.name)) {
            if (headlineView != null) {
                headlineView.setText(getString(R.string.buy_store_hint, product2.name));
                headlineView.setVisibility(View.VISIBLE);
                buyApplyLayout.setPadding(60, 0, 60, 0);
                buyApplyLayout.setBackgroundColor(Color.parseColor("#707070"));
                headlineView.setBackgroundColor(Color.parseColor("#707070"));
                buyApplyLayout.setVisibility(View.VISIBLE);
            }
            if (titleBar != null) {
                // Example: with an empty "title_name" extra the title bar shows product2.name;
                // with the extra set, the extra wins.
                if (TextUtils.isEmpty(titleName)) {
                    titleBar.setCenterText(product2.name);
                } else {
                    titleBar.setCenterText(titleName);
                }
            }
        }
    }
}
