/*
 * Shows one CRM product's details: fixed rows for name, price, shelf state and catalog, plus the
 * product's chosen custom properties, its description and its pictures, and offers copy and share
 * actions. Loading runs as a chain of background tasks. The local property list is read first,
 * then the network property list, and only after that is the product detail fetched with the
 * product id. Each stage stores the checked properties in selectedProducts, and showDetail renders
 * them against whichever detail object arrived last. Every callback returns early once the
 * activity is destroyed or finishing, so late results never touch the views.
 */
package com.garsadex.pocket.crm_product.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_order.factory.OrderWidgetFactory;
import com.garsadex.pocket.crm_order.wedgit.FormPropView;
import com.garsadex.pocket.crm_order.wedgit.ItemDisplayOptions;
import com.garsadex.pocket.crm_product.helper.ProductFilter;
import com.garsadex.pocket.crm_product.helper.ProductStateHelper;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.crm_product.wedgit.CrmProductShareDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.share.ShareDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情
 */
public class CrmProductDetailActivity extends BaseImageCacheActivity implements View.OnClickListener,
        FlexiblePictureLayout.OnPictureClickListener {

    /**
     * 产品详情对象
     */
    private CrmProductDetailVo productDetailVo;

    /**
     * 产品ID
     */
    private long productId;

    /**
     * 滚动布局
     */
    private ScrollView scrollView;

    /**
     * 加载失败view
     */
    private TextView tryLoadView;

    /**
     * 产品属性
     */
    private FormPropView<CrmProduct2> formPropView;

    /**
     * 产品描述
     */
    private TextView descriptionView;

    /**
     * 产品描述标题
     */
    private TextView descriptionTitleView;

    /**
     * Divider under the description block; it is hidden or shown together with the description
     * title and text.
     */
    private View descriptionBottomLine;
    /**
     * 产品图片
     */
    private FlexiblePictureLayout pictureLayout;

    /**
     * Divider under the picture grid; showPictures keeps its visibility in step with the grid.
     */
    private View imageBottomLine;


    /**
     * Created on the first share tap and reused afterwards, so the provider below is registered
     * only once.
     */
    private CrmProductShareDialog shareDialog;
    /**
     * 缓存产品表结构勾选的项
     */
    private List<CrmProduct2> selectedProducts = new ArrayList<CrmProduct2>();

    /**
     * The layout must be inflated before initScreen, because initViews looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_product_detail);
        initScreen();
    }

    private void initScreen() {
        // Intent extras are read before the views are set up, because initViews ends by starting
        // the load, which needs productDetailVo and productId.
        readIntentExtras();
        initViews();
    }

    /**
     * 读取数据
     */
    private void readIntentExtras() {
        productDetailVo = getIntent().getParcelableExtra("crm_product_vo");
        // If the caller sent no id, productId is -1 and that value is passed to the detail fetch
        // unchanged.
        productId = getIntent().getLongExtra("crm_product_id", -1L);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The activity is passed as the click listener, so taps on the title bar's left back
        // button and right forward button arrive in onClick(View).
        TitleBar.create(this, this, this, this, R.string.crm_product_detail,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.forward);
        scrollView = (ScrollView) findViewById(R.id.scrollview_product_detail);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        formPropView = (FormPropView<CrmProduct2>) findViewById(R.id.form_prop_view_product);
        descriptionView = (TextView) findViewById(R.id.tv_crm_product_description);
        descriptionBottomLine = findViewById(R.id.view_line_description_bottom);
        imageBottomLine = findViewById(R.id.view_line_img_bottom);
        descriptionTitleView = (TextView) findViewById(R.id.tv_crm_product_description_title);

        //图片设置
        pictureLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
        // The grid loads thumbnails through the image cache that the base activity provides.
        pictureLayout.setImageWorker(this.imageCache);
        pictureLayout.setOnPictureClicListener(this);
        // At most 20 pictures are shown in the grid.
        pictureLayout.setMaxCount(20);

        descriptionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView textView = (TextView) v;
                String detailValue = textView.getText().toString();
                // The text is checked again here, so an empty description never opens the copy
                // menu.
                if (!TextUtils.isEmpty(textView.getText().toString())) {
                    showCopyMenu(detailValue);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // Loading starts only after every view field is assigned, because the background callbacks
        // write to them.
        loadDetail();
    }

    /**
     * 加载数据
     */
    private void loadDetail() {
        // Every load goes through the local property list first, and loadProductList then
        // continues the chain.
        loadProductList();
    }

    /**
     * 加载本地产品属性
     */
    private void loadProductList() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs off the main thread; the result is cast back to CallbackInfo in
                // onPostExecute.
                return CrmProductSyncService.getPropLocal();
            }

            @Override
            protected void onPostExecute(Object result) {
                CallbackInfo<CrmProduct2> crmProductCallbackInfo = (CallbackInfo<CrmProduct2>) result;
                super.onPostExecute(crmProductCallbackInfo);
                // The task can finish after the user has left, so a destroyed or finishing
                // activity is not touched.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // A missing, failed or empty local list shows the error state but does not stop
                // the chain; the network list is still requested.
                if (crmProductCallbackInfo == null || crmProductCallbackInfo.error || !CollectionUtils.isNotEmpty(crmProductCallbackInfo.dataList)) {
                    scrollView.setVisibility(View.GONE);
                    showError("");
                    loadSelectedProducts();
                    return;
                }
                // fetchDetail is false here, so local data only pre-renders the cached detail, and
                // the detail request waits for the network list.
                applyProductList(crmProductCallbackInfo, false);
                loadSelectedProducts();
            }
        }.execute(new Object[0]);
    }

    private void loadSelectedProducts() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Second stage: the property list from the network.
                return CrmProductSyncService.getPropNet();
            }

            @Override
            protected void onPostExecute(Object result) {
                CallbackInfo<CrmProduct2> crmProductCallbackInfo = (CallbackInfo<CrmProduct2>) result;
                super.onPostExecute(crmProductCallbackInfo);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // This call runs even when the result is null or an error; applyProductList then
                // leaves selectedProducts empty but still starts the detail fetch.
                applyProductList(crmProductCallbackInfo, true);
            }
        }.execute(new Object[0]);
    }


    /**
     * 处理列表数据
     *
     * @param crmProductCallbackInfo
     */
    private void applyProductList(CallbackInfo<CrmProduct2> crmProductCallbackInfo, boolean fetchDetail) {
        // The list is rebuilt on every call, so properties from the local stage do not remain
        // after the network stage.
        selectedProducts.clear();
        if (crmProductCallbackInfo != null && !crmProductCallbackInfo.error) {
            List<CrmProduct2> propertyList = crmProductCallbackInfo.dataList;
            if (CollectionUtils.isNotEmpty(propertyList)) {
                for (CrmProduct2 p : propertyList) {
                    if (p.checked) {
                        // Content is blanked on the kept properties; fillPropertyList later
                        // refills it from the detail's props of the same type.
                        p.setContent("");
                        selectedProducts.add(p);
                    }
                }
            }
        }
        if (productDetailVo != null) {
            // With a cached detail but no checked property, nothing is rendered here, and the
            // screen waits for the fetched detail.
            if (CollectionUtils.isNotEmpty(selectedProducts)) {
                showDetail(productDetailVo, selectedProducts);
            }
        } else {
            // Without a detail object from the intent there is nothing to show, so the error state
            // appears until the fetch succeeds.
            scrollView.setVisibility(View.GONE);
            showError("");
        }
        if (fetchDetail) {
            // The detail in use at this point, which may be null, goes to the fetch together with
            // productId.
            fetchDetailVo(productDetailVo);
        }
    }


    private void fetchDetailVo(final CrmProductDetailVo productDetailVolocal) {
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] objects) {
                // Result comes from CrmProductLineCache, keyed by productId, with the current
                // detail object passed along.
                return CrmProductLineCache.fetchDetail(productId, productDetailVolocal);
            }

            @Override
            protected void onPostExecute(Object result) {
                CallbackInfo<CrmProductDetailVo> crmProductDetailVoCallbackInfo = (CallbackInfo<CrmProductDetailVo>) result;
                super.onPostExecute(crmProductDetailVoCallbackInfo);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // A null result leaves the screen as the earlier stages left it.
                if (crmProductDetailVoCallbackInfo == null) {
                    return;
                }

                if (crmProductDetailVoCallbackInfo.error) {
                    // A deleted product gets a permanent notice that replaces the content; any
                    // other error code only shows a toast, and the content already on screen
                    // stays.
                    if (crmProductDetailVoCallbackInfo.errorCode == ErrorCodes.DELETED) {
                        showDeleted();
                    } else {
                        showCenterToast(new ErrorMessages().getErrorMessage(CrmProductDetailActivity.this, crmProductDetailVoCallbackInfo.errorCode));
                    }
                } else {
                    CrmProductDetailVo crmProductDetailVonet = crmProductDetailVoCallbackInfo.data;
                    if (crmProductDetailVonet != null) {
                        // A successful fetch renders again using the checked properties from the
                        // network stage.
                        showDetail(crmProductDetailVonet, selectedProducts);
                    }
                }
            }
        }.execute(new Object[0]);
    }


    /**
     * 显示产品已被删除界面
     */
    private void showDeleted() {
        scrollView.setVisibility(View.GONE);
        // The retry view is disabled, so the deleted notice cannot be tapped to reload.
        tryLoadView.setEnabled(false);
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setText(getString(R.string.crm_product_has_delete));
    }

    /**
     * 显示列表详情
     *
     * @param vo
     */
    private void showDetail(CrmProductDetailVo vo, List<CrmProduct2> propertyList) {
        // The shown detail is stored so that the share provider always builds its parameters from
        // what is on screen.
        productDetailVo = vo;
        scrollView.setVisibility(View.VISIBLE);
        onRefresh();
        //处理行详情
        CrmProductLineVo lineVo = vo.line != null ? vo.line : null;
        //处理产品详情
        List<CrmProduct2> items = null;
        // An empty props or atts list is treated the same as a missing one, so the helpers below
        // receive null for both.
        if (CollectionUtils.isNotEmpty(vo.props)) {
            items = vo.props;
        }
        //处理图片
        List<ImJsonParser.ImPictureOrFile> pictureItems = null;
        if (CollectionUtils.isNotEmpty(vo.atts)) {
            pictureItems = vo.atts;
        }
        //显示图片
        showPictures(pictureItems);

        //整理要显示的属性条目信息
        fillPropertyList(lineVo, items, propertyList);

    }

    /**
     * 整理产品属性条目的显示
     *
     * @param lineVo
     * @param items
     */
    private void fillPropertyList(CrmProductLineVo lineVo, List<CrmProduct2> items, List<CrmProduct2> selectedProducts) {
        // Rows are collected in display order: product name, price per unit, shelf state, catalog,
        // then the checked custom properties.
        List<CrmProduct2> showItems = new ArrayList<CrmProduct2>();
        if (lineVo != null) {
            if (lineVo.product != null) {
                CrmProduct product = lineVo.product;
                // Fixed rows are built with createPropItem and added straight to showItems, so
                // they skip the type filter used for custom properties.
                showItems.add(createPropItem(1, getString(R.string.crm_product_name),
                        TextUtils.isEmpty(product.pdName) ? "" : product.pdName, true));
                // The price row appears only when a unit is known; it joins formatPrice's output,
                // the yuan label, "/" and the unit name, so a formatted "12.50" with unit "box"
                // gives "12.50" + yuan label + "/box".
                if (lineVo.unit != null) {
                    CrmProductUnit unit = lineVo.unit;
                    String price = ProductStateHelper.formatPrice(product.price);

                    String priceAndUnit = price + getString(R.string.unit_yuan) + "/" + unit.name;
                    showItems.add(createPropItem(1, getString(R.string.crm_product_prize),
                            priceAndUnit, true));
                }
                showItems.add(createPropItem(1, getString(R.string.crm_product_state),
                        ProductStateHelper.shelfStateLabel(this, product.status), true));
                // The description is not one of the form rows; it fills its own text view, and its
                // title, text and divider are hidden together when it is empty.
                if (TextUtils.isEmpty(product.desc)) {
                    descriptionTitleView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.GONE);
                    descriptionBottomLine.setVisibility(View.GONE);
                } else {
                    descriptionTitleView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(product.desc);
                    descriptionBottomLine.setVisibility(View.VISIBLE);
                }

            }
            // A catalog row is always added once lineVo exists, and the no-title string stands in
            // when the class or its name is missing.
            if (lineVo.productClass != null) {
                CrmProductClass pc = lineVo.productClass;
                if (!TextUtils.isEmpty(pc.name)) {
                    showItems.add(createPropItem(1, getString(R.string.crm_product_catalog_left),
                            pc.name, true));
                } else
                    showItems.add(createPropItem(1, getString(R.string.crm_product_catalog_left),
                            getString(R.string.no_title), true));
            } else {
                showItems.add(createPropItem(1, getString(R.string.crm_product_catalog_left),
                        getString(R.string.no_title), true));
            }


        }
        items = ProductFilter.excludeTypes1to7(items);
        if (CollectionUtils.isNotEmpty(selectedProducts)) {
            // The reassignment binds only the parameter, which shadows the field of the same name.
            selectedProducts = ProductFilter.excludeTypes1to7(selectedProducts);
            for (CrmProduct2 p : selectedProducts) {//强行保证detail中的content和selectedProducts中的content同步
                // For each selected property, the content of every detail prop of the same type is
                // copied over, so with duplicate types the last match in items wins.
                for (CrmProduct2 sp : items) {
                    if (p.type == sp.type) {
                        p.setContent(sp.getContent());
                    }
                }
                //把空的值换掉
                if (TextUtils.isEmpty(p.getContent()) || p.getContent().equals("{\"atts\":{},\"value\":\"\"}")) {
                    p.setContent("");
                }
            }

            if (CollectionUtils.isNotEmpty(selectedProducts)) {
                for (CrmProduct2 item : selectedProducts) {
                    // Only properties with a non-empty value and the checked flag set become rows;
                    // the content copied above does not affect this test.
                    if (!TextUtils.isEmpty(item.value) && item.checked)
                        showItems.add(item);
                }
            }

        }
        // If no row was collected, for example when lineVo is null and no property qualifies, the
        // whole form view is hidden.
        if (CollectionUtils.isNotEmpty(showItems)) {
            formPropView.setVisibility(View.VISIBLE);
            OrderWidgetFactory<CrmProduct2> widgetFactory = new OrderWidgetFactory<CrmProduct2>() {
                @Override
                public ItemDisplayOptions createWidget(CrmProduct2 item) {
                    ItemDisplayOptions options = new ItemDisplayOptions();
                    options.title = item.title;
                    options.subtitle = item.value;
                    return options;
                }
            };
            formPropView.renderFormRows(showItems, widgetFactory);
        } else {
            formPropView.setVisibility(View.GONE);
        }


    }

    /**
     * Builds a display-only row. isSingle is stored in the checked flag, which fillPropertyList
     * also uses to pick custom property rows.
     */
    protected CrmProduct2 createPropItem(int type, String title, String value, boolean isSingle) {
        CrmProduct2 p = new CrmProduct2();
        p.type = type;
        p.title = title;
        p.value = value;
        p.checked = isSingle;
        return p;
    }


    @Override
    public void onClick(View v) {
        // These ids are the title bar's left and right views; other ids are ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                share();
                break;
            default:
                break;
        }

    }

    private void showPictures(List<ImJsonParser.ImPictureOrFile> picturePayloads) {
        if (picturePayloads != null && picturePayloads.size() > 0) {
            // The grid is cleared first, so rendering again after the fetch does not add the same
            // pictures twice.
            pictureLayout.removeAll();
            pictureLayout.setVisibility(View.VISIBLE);
            imageBottomLine.setVisibility(View.VISIBLE);
            // With exactly one picture the layout is told to size it freely; with two or more,
            // that setting is off.
            pictureLayout.setImageSizeFree(picturePayloads.size() == 1);

            for (ImJsonParser.ImPictureOrFile pic : picturePayloads) {
                pictureLayout.add(pic);
            }
        } else {
            // Clearing the grid here too removes pictures left by an earlier render when the new
            // detail has none.
            imageBottomLine.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
            pictureLayout.removeAll();
        }
    }


    /**
     * Called by the picture grid. The file list is copied into a new ArrayList, and the image
     * viewer opens at the tapped position.
     */
    @Override
    public void onClick(int position, String file, List<String> files) {
        //显示原图大图
        AppRouter.MiscIntents.startImageShow(this, new ArrayList<String>(files), true, position);
    }

    private void showCopyMenu(final CharSequence copy) {
        // The menu has a single entry, so any selection copies the text that was long-pressed.
        MoaSelectDialog selectDialog = new MoaSelectDialog(this, R.string.operation,
                new String[]{getString(R.string.copy)}, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, String item) {
                ClipboardUtils.copy(copy);
            }
        }, new MoaSelectDialog.SelectItem[]{});
        // Tapping outside the dialog dismisses it without copying.
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.showDialog();
    }

    private void share() {
        if (shareDialog == null) {
            // The dialog gets the literal 2 and this screen's productId.
            shareDialog = new CrmProductShareDialog(this, 2, productId);
            shareDialog.setShareProvider(new ShareDialog.ShareDataProvider() {
                @Override
                public ShareDialog.ShareParams buildShareParams(ShareDialog.ShareType type) {
                    ShareDialog.ShareParams params = new ShareDialog.ShareParams(CrmProductDetailActivity.this);
                    // Title and summary are set only when line, product and unit are all present;
                    // otherwise the params keep their defaults.
                    if (productDetailVo != null && productDetailVo.line != null && productDetailVo.line.product != null && productDetailVo.line.unit != null) {
                        CrmProductUnit pu = productDetailVo.line.unit;
                        String summary =
                                getString(R.string.crm_product_list_item_price)
                                        + ProductStateHelper.formatPrice(productDetailVo.line.product.price)
                                        + getString(R.string.unit_yuan)
                                        + "/"
                                        + pu.name;
                        params.title = productDetailVo.line.product.pdName;
                        params.summary = summary;
                    }

                    if (productDetailVo != null && CollectionUtils.isNotEmpty(productDetailVo.atts)) {
                        // The first attachment's file key serves as the share image.
                        params.imageUrl = productDetailVo.atts.get(0).getFileKey();
                    }
                    return params;
                }

                @Override
                public boolean isHandledByHost(ShareDialog.ShareType type) {
                    // Returning false for every type means this activity handles no share type
                    // itself.
                    return false;
                }
            });
            shareDialog.setShareListener(new ShareDialog.ShareListener() {
                @Override
                public void onShare(ShareDialog.ShareType type) {
                    if (type == ShareDialog.ShareType.COPY) {

                    }
                }
            });
        }

        // Shows the dialog each time, whether it was just created or reused.
        shareDialog.show();
    }
}
