/*
 * Launches product-related screens from a calling Activity. Each method builds an explicit Intent
 * for one target Activity and attaches its inputs as extras under string keys. It then starts that
 * screen plainly, or with startActivityForResult when a requestCode is given, so the caller's
 * onActivityResult receives the outcome under that code. The keys are the only link between these
 * calls and the target screens, so a renamed key here must be renamed where that screen reads it.
 * Most methods do nothing when the Activity is null; the two search methods, selectConclude and
 * showProductList skip that check. No state is kept between calls.
 */
package com.garsadex.pocket.crm_product;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_product.activity.CrmProductChooseCatalogActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductChooseStateActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductChooseUnitActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductDetailActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductEditActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductInfoActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductListShowActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductMainListActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductNewCreateActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSalesActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectConcludeActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectListActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectNoneActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectSingleLandListActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectSingleListActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisMainActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisOrderActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisRecommendActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisTrendActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductDistributionOfAreaActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductDistributionOfCustomActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductSalesDetailActivity;
import com.garsadex.pocket.crm_product.activity.manager.CrmProductCategoryActivity;
import com.garsadex.pocket.crm_product.activity.manager.CrmProductManagerActivity;
import com.garsadex.pocket.crm_product.activity.manager.CrmProductUnitSettingActivity;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.vo.CrmPdYearMonth;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.extras.ProductSearchExtra;
import com.garsadex.pocket.search.module.SearchType;

import java.util.ArrayList;

public class CrmProductNavigator {

    /**
     * Starts the main product list with no extras and no result expected.
     */
    public static void openProductList(Activity aty) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductMainListActivity.class);
            aty.startActivity(intent);
        }
    }

    /**
     * permission goes under "crm_product_permission" and allsale under "extra_activity_type"; both
     * are int extras, so the receiver has to read them as ints under these keys.
     */
    public static void openAnalysis(Activity aty, int permission, int allsale) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductAnalysisMainActivity.class);
            intent.putExtra("crm_product_permission", permission);
            intent.putExtra("extra_activity_type", allsale);
            aty.startActivity(intent);
        }
    }


    /**
     * Opens the product management screen with no extras.
     */
    public static void openManager(Activity aty) {
        if (aty != null) {
            if (aty != null) {
                Intent intent = new Intent(aty, CrmProductManagerActivity.class);
                aty.startActivity(intent);
            }
        }
    }

    /**
     * Opens the create-product screen with no extras and no result.
     */
    public static void openNewProduct(Activity aty) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductNewCreateActivity.class);
            aty.startActivity(intent);
        }
    }

    /**
     * companyId is stored under "crm_product_id", the same key that openEdit, openDetail and
     * openSales use for their id argument. vo is optional: when null the extra is left out
     * entirely, so the target sees no "crm_product_vo" key rather than a null value.
     */
    public static void openInfo(Activity aty, long companyId, CrmProductDetailVo vo) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductInfoActivity.class);
            intent.putExtra("crm_product_id", companyId);
            if (vo != null) {
                intent.putExtra("crm_product_vo", vo);
            }
            aty.startActivity(intent);
        }
    }

    /**
     * Unlike openInfo, vo is attached even when null, and the argument order here is vo first,
     * then the id.
     */
    public static void openEdit(Activity aty, CrmProductDetailVo vo, long companyId) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductEditActivity.class);
            intent.putExtra("crm_product_vo", vo);
            intent.putExtra("crm_product_id", companyId);
            aty.startActivity(intent);
        }
    }

    /**
     * Sends the same extras as openEdit but opens the detail screen.
     */
    public static void openDetail(Activity aty, CrmProductDetailVo vo, long companyId) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductDetailActivity.class);
            intent.putExtra("crm_product_vo", vo);
            intent.putExtra("crm_product_id", companyId);
            aty.startActivity(intent);
        }
    }

    /**
     * Opens the sales screen for one product; mCompanyId is sent under the shared "crm_product_id"
     * key, alongside the title and the year-month period.
     */
    public static void openSales(Activity aty, String title, long mCompanyId, CrmPdYearMonth yearMonth) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSalesActivity.class);
            intent.putExtra("str_sales_title", title);
            intent.putExtra("crm_product_id", mCompanyId);
            intent.putExtra("crm_pd_year_month", yearMonth);
            aty.startActivity(intent);
        }
    }

    /**
     * chooseState, the current value, goes under "str_product_choose_state", and the picked value
     * comes back to the caller under requestCode.
     */
    public static void chooseState(Activity aty, int requestCode, String chooseState) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductChooseStateActivity.class);
            intent.putExtra("str_product_choose_state", chooseState);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Targets the same screen as selectNone, but also passes product under "crmorderproduct_data".
     */
    public static void selectNoneWithProduct(Activity aty, int requestCode, CrmOrderProduct product) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSelectNoneActivity.class);
            intent.putExtra("crmorderproduct_data", product);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts the same screen as selectNoneWithProduct without any product extra.
     */
    @Deprecated
    public static void selectNone(Activity aty, int requestCode) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSelectNoneActivity.class);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * records may be null; it is handed to putParcelableArrayListExtra as is, under
     * "extra_selected_data".
     */
    public static void selectList(Activity aty, @Nullable ArrayList<CrmProductLineVo> records, int requestCode) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSelectListActivity.class);
            intent.putParcelableArrayListExtra("extra_selected_data", records);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Sends the analysis filter plus areaType. openCustomDistribution, openSalesDetail and
     * openOrderAnalysis use the same "product_analysis_req" key for their filter.
     */
    public static void openAreaDistribution(Activity aty, CrmPdAnalyFilter req, int areaType) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductDistributionOfAreaActivity.class);
            intent.putExtra("product_analysis_req", req);
            intent.putExtra("area_type", areaType);
            aty.startActivity(intent);
        }
    }

    public static void openCustomDistribution(Activity aty, CrmPdAnalyFilter req) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductDistributionOfCustomActivity.class);
            intent.putExtra("product_analysis_req", req);
            aty.startActivity(intent);
        }
    }

    public static void openSalesDetail(Activity aty, CrmPdAnalyFilter req) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSalesDetailActivity.class);
            intent.putExtra("product_analysis_req", req);
            aty.startActivity(intent);
        }
    }

    /**
     * Neither single-list picker carries extras; only the target Activity differs between this
     * method and selectSingleLandList.
     */
    public static void selectSingleList(Activity aty, int requestCode) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSelectSingleListActivity.class);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    public static void selectSingleLandList(Activity aty, int requestCode) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductSelectSingleLandListActivity.class);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * aty goes straight to SearchLauncher without a null check. When justManage is true the extra
     * is built from the constant 16; otherwise ProductSearchExtra.createDefault() supplies it. The
     * result returns under requestCode.
     */
    public static void openProductSearch(Activity aty, int requestCode, boolean justManage) {
        ProductSearchExtra extra = justManage ? new ProductSearchExtra(16) : ProductSearchExtra.createDefault();
        SearchLauncher.startSearchForResult(aty, SearchType.PRODUCT, extra, requestCode);
    }

    /**
     * Always uses the same extra as openProductSearch with justManage true, but launches the
     * landscape search instead.
     */
    public static void openProductSearchDefault(Activity aty, int requestCode) {
        ProductSearchExtra extra = new ProductSearchExtra(16);
        SearchLauncher.startLandscapeSearch(aty, SearchType.PRODUCT, extra, requestCode);
    }

    /**
     * saleCount goes under "action_sale_count" and recommendRate under "action_customer_count";
     * both are sent as longs.
     */
    public static void openRecommend(Activity aty, long saleCount, long recommendRate) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductAnalysisRecommendActivity.class);
            intent.putExtra("action_sale_count", saleCount);
            intent.putExtra("action_customer_count", recommendRate);
            aty.startActivity(intent);
        }
    }

    /**
     * person is optional and left out when null, while permission is always sent under the same
     * key that openAnalysis uses.
     */
    public static void openTrend(Activity aty, LookPerson person, int permission) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductAnalysisTrendActivity.class);
            if (person != null) {
                intent.putExtra("look_person", person);
            }
            intent.putExtra("crm_product_permission", permission);
            aty.startActivity(intent);
        }
    }

    /**
     * Starts the conclude picker with list under "extra_data"; unlike most methods here it does
     * not check aty for null first.
     */
    public static void selectConclude(Activity aty, ArrayList<CrmOrderProduct> list, int requestCode) {
        Intent intent = new Intent(aty, CrmProductSelectConcludeActivity.class);
        intent.putParcelableArrayListExtra("extra_data", list);
        aty.startActivityForResult(intent, requestCode);
    }

    /**
     * chooseUnit, the current unit, is sent under "unit_vo" even when null.
     */
    public static void chooseUnit(Activity aty, int requestCode, CrmProductUnit chooseUnit) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductChooseUnitActivity.class);
            intent.putExtra("unit_vo", chooseUnit);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Always sets the boolean extra "data_resultf_lag" to true and waits for a result under
     * requestCode.
     */
    public static void openUnitSetting(Activity aty, int requestCode) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductUnitSettingActivity.class);
            intent.putExtra("data_resultf_lag", true);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Works like chooseUnit but for catalogs, using the "catalog_vo" key.
     */
    public static void chooseCatalog(Activity aty, int requestCode, CrmProductClass chooseCatalog) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductChooseCatalogActivity.class);
            intent.putExtra("catalog_vo", chooseCatalog);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * listData goes as a parcelable list under "ONE_LEVEL_PRODUCTS" and product under
     * "current_product"; the result comes back under requestCode.
     */
    public static void openCategory(Activity aty, int requestCode, CrmProductClass product, ArrayList<CrmProductClass> listData) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductCategoryActivity.class);
            intent.putParcelableArrayListExtra("ONE_LEVEL_PRODUCTS", listData);
            intent.putExtra("current_product", product);
            aty.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Shows the products under "extra_products" without waiting for a result; aty is not
     * null-checked.
     */
    public static void showProductList(Activity aty, ArrayList<CrmOrderProduct> products) {
        Intent intent = new Intent(aty, CrmProductListShowActivity.class);
        intent.putParcelableArrayListExtra("extra_products", products);
        aty.startActivity(intent);
    }

    /**
     * Sends the filter under the shared "product_analysis_req" key.
     */
    public static void openOrderAnalysis(Activity aty, CrmPdAnalyFilter request) {
        if (aty != null) {
            Intent intent = new Intent(aty, CrmProductAnalysisOrderActivity.class);
            intent.putExtra("product_analysis_req", request);
            aty.startActivity(intent);
        }
    }
}
