/*
 * Shows one purchase record fetched from the server. onCreate binds the views, reads the
 * PurchaseLineVo extra, builds the title bar and then starts loadDetail, which requests the detail
 * by purchaseLine.serverId off the UI thread. A successful result is kept in the purchase and
 * contact fields, and bindDetail fills the creator header, amount, type, date, description and
 * attachment grid from them. A failed request shows the refresh button two seconds later, and
 * tapping that button hides it and runs loadDetail again.
 */
package com.garsadex.pocket.expenses.activity.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.service.PurchaseService;
import com.garsadex.pocket.expenses.vo.PurchaseDetailVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDetailActivity extends BaseFragmentActivity {
    protected TitleBar titleBar;
    /**
     * 根布局
     */
    private FrameLayout mainLayout;

    private TextView emptyTip;

    // 员工头像
    private ImageView headImage;
    // 员工姓名
    private TextView nameView;
    // 员工部门信息栏
    private TextView departmentView;

    private TextImageNormalForm numberForm;
    private TextImageNormalForm descForm;
    private TextImageNormalForm typeForm;

    private TextImageNormalForm dateForm;

    private LinearLayout pictureLayout;
    private FlexiblePictureLayout pictureGrid;

    /**
     * One image worker serves both the creator avatar and, through pictureGrid, the attachment
     * thumbnails.
     */
    private ImageWorker imageWorker;

    /**
     * Set from the intent in parseIntent; only its serverId is used, as the key of the detail
     * request.
     */
    PurchaseLineVo purchaseLine;

    /**
     * Both are filled from the server response in loadDetail and read later by bindDetail,
     * bindContact and the avatar click handler.
     */
    Purchase purchase;
    Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_purchase_detail_activity);
        // Views must exist before loadDetail hides mainLayout, and parseIntent must run before
        // loadDetail because the request reads purchaseLine.serverId.
        initViews();
        parseIntent();
        initTitleBar();
        loadDetail();
    }

    protected void initViews() {
        emptyTip = (TextView) this.findViewById(R.id.empty_bg_tip);

        mainLayout = (FrameLayout) this.findViewById(R.id.fl_main_layout);
        headImage = (ImageView) findViewById(R.id.iv_head_image);
        nameView = (TextView) findViewById(R.id.tv_realname);// 姓名
        departmentView = (TextView) findViewById(R.id.tv_department);

        numberForm = (TextImageNormalForm) this.findViewById(R.id.tfv_purchase_num);
        typeForm = (TextImageNormalForm) this.findViewById(R.id.tfv_purchase_type);
        dateForm = (TextImageNormalForm) this.findViewById(R.id.tfv_purchase_date);
        descForm = (TextImageNormalForm) this.findViewById(R.id.tfv_purchase_desc);

        pictureLayout = (LinearLayout) this.findViewById(R.id.ll_picture_layout);
        pictureGrid = (FlexiblePictureLayout) this.findViewById(R.id.fpl_picture_layout);

        // The fetcher is handed to pictureGrid so grid thumbnails load through the same worker
        // that bindContact uses for the avatar.
        imageWorker = new ImageWorker2(this).getImageFetcher();
        pictureGrid.setImageWorker(imageWorker);

        // 刷新
        View refreshView = this.findViewById(R.id.tv_null_refresh);
        if(refreshView != null) {
            refreshView.setOnClickListener(new View.OnClickListener() {

                // Time of the last accepted tap, kept per listener; zero means no tap has been
                // accepted yet.
                private long lastClick = 0;

                @Override
                public void onClick(View v) {
                    // Taps within 300 ms of the last accepted tap are dropped without updating
                    // lastClick. For taps at 1000, 1200 and 1350 ms, 1000 is accepted, 1200 is 200
                    // ms later and ignored, and 1350 is 350 ms after 1000 and accepted.
                    if (lastClick == 0) {
                        lastClick = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - lastClick < 300) {
                            return;
                        } else {
                            lastClick = System.currentTimeMillis();
                        }
                    }
                    // The button is hidden first so it only shows again if this new load fails.
                    hideRefreshButton();
                    loadDetail();
                }
            });
        }
    }

    protected void parseIntent() {
        Intent intent = this.getIntent();
        // With no intent or no purchase_data extra, purchaseLine stays null.
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("purchase_data")) {
            purchaseLine = intent.getParcelableExtra("purchase_data");
        }
    }

    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this, PurchaseDetailActivity.this, PurchaseDetailActivity.this, R.string.expense_purchase_detail,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Back only closes the screen; no result is set for the caller.
                        PurchaseDetailActivity.this.finish();
                    }
                }, ImageButton.class, R.drawable.new_back_btn

        );

    }

    /**
     * 加载详情界面
     */
    protected void loadDetail() {
        showError("");
        // Content stays hidden until bindDetail makes it visible after a successful response.
        mainLayout.setVisibility(View.GONE);
        new BackgroundTask2<Object, Integer, OnReturnResultWithCode<PurchaseDetailVo>>() {

            @Override
            protected OnReturnResultWithCode<PurchaseDetailVo> doInBackground(Object... params) {
                OnReturnResultWithCode<PurchaseDetailVo> result = PurchaseService.getPurchaseNet(purchaseLine.serverId);
                if (result == null) {
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<PurchaseDetailVo> result) {
                // The request may finish after the user has left the screen; in that case no view
                // is touched.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // A null result skips everything here, so the content stays hidden and no refresh
                // button appears.
                if (result != null) {
                    // On error, the offline branch and the other branch do the same thing: after
                    // 2000 ms they call onRefresh and show the refresh button, while the content
                    // stays hidden. Returning early also skips super.onPostExecute.
                    if (result.error) {
                        // 网络错误 则有可能是网络并非断开所引起
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    showRefreshButton();
                                }
                            }, 2000);
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                                showRefreshButton();
                            }
                        }, 2000);
                        return;
                    }
                    onRefresh();
                    PurchaseDetailVo detail = result.data;
                    // A response with no data leaves mainLayout hidden.
                    if (detail != null) {
                        purchase = detail.purchase;
                        contact = detail.createBy;
                        bindDetail();
                    }
                }
                // Reached only for a null result or a successful one, since both error branches
                // return before this.
                super.onPostExecute(result);
            }
        }.execute(new Object[0]);

    }

    public void showRefreshButton() {
        // The view is looked up on each call and a layout without it is tolerated;
        // hideRefreshButton does the same.
        View refreshView = this.findViewById(R.id.tv_null_refresh);
        if(refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    public void hideRefreshButton() {
        View refreshView = this.findViewById(R.id.tv_null_refresh);
        if(refreshView != null) {
            refreshView.setVisibility(View.GONE);
        }
    }

    protected void bindDetail() {
        // The content is shown even when purchase is null, in which case only the creator header
        // is filled.
        mainLayout.setVisibility(View.VISIBLE);
        if (contact != null) {
            bindContact();
        }
        if (purchase != null) {
            // 采购总金额
            numberForm.setValue(ExpenseWorkflowUtils.formatAmount(purchase.amount));
            // 描述
            if(!TextUtils.isEmpty(purchase.description)) {
                descForm.setVisibility(View.VISIBLE);
                descForm.setValue(purchase.description);
            } else {
                descForm.setVisibility(View.GONE);
            }

            // 采购类型
            if(purchase.purchaseType != null) {
                // Without a purchase type, this row keeps whatever value it already had.
                typeForm.setValue(purchase.purchaseType.value);
            }
            // 采购日期
            if(!TextUtils.isEmpty(String.valueOf(purchase.purchaseDate))) {
                // The row reads as the formatted date, two spaces, then the weekday of the same
                // date.
                dateForm.setValue(BasePurchaseCreateActivity.formatDate(purchase.purchaseDate) + "  " + TimeUtils.formatWeek(purchase.purchaseDate));
            }
            // The three summary rows are aligned using typeForm's label as reference, while the
            // description row is aligned only against its own label.
            TextImageNormalForm.alignForms(this, typeForm.getTvName(), new TextImageNormalForm[] { typeForm, numberForm, dateForm });

            TextImageNormalForm.alignForms(this, descForm.getTvName(), new TextImageNormalForm[] { descForm });
            // With a null or empty attachment list the whole picture section is hidden.
            if (purchase.attachments != null && purchase.attachments.size() > 0) {
                bindPictures();
            } else {
                pictureLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindContact() {
        if (contact != null) {
            // The avatar descriptor is built from thumbLabel before the deleted check but is used
            // only for a contact that is not deleted.
            PictureInfo urlInfo = PictureInfo.newContactSmall(contact.thumbLabel);
            if (contact.isDelete() == IsDelete.NO) {// 未删除
                // A missing department or post becomes an empty string, so department "Sales" with
                // no post shows as "Sales " with a trailing space.
                String dep = TextUtils.isEmpty(contact.department) ? "" : contact.department;
                String pos = TextUtils.isEmpty(contact.post) ? "" : contact.post;
                departmentView.setText(dep + " " + pos);
                nameView.setText(contact.name);
                imageWorker.displayImage(urlInfo, contact.name, headImage);
            } else {
                // A deleted contact shows the placeholder name string, the default avatar and an
                // empty department line.
                nameView.setText(R.string.workflow_wu);
                imageWorker.setDefaultImage(headImage);
                departmentView.setText("");
            }
        } else {
            imageWorker.setDefaultImage(headImage);
            nameView.setText(R.string.workflow_wu);
            departmentView.setText("");
        }

        // The click listener is set in every case, including a deleted contact; any exception from
        // opening the person page is printed and swallowed.
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    RosterNavigator.openPersonDetail(PurchaseDetailActivity.this, contact.getServerId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindPictures() {
        pictureLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps a repeated bind, as after a refresh, from adding the thumbnails
        // twice.
        pictureGrid.removeAll();
        pictureGrid.setVisibility(View.VISIBLE);
        final List<String> pictureNames = new ArrayList<String>();
        for (int i = 0; i < purchase.attachments.size(); i++) {
            // Each raw attachment is parsed and added at its list index, and its string form is
            // kept so the viewer gets the items in the same order as the grid.
            ImJsonParser.ImPictureOrFile attachment = AttachmentConverter.parseAttachment(purchase.attachments.get(i));
            pictureGrid.add(attachment, i);

            pictureNames.add(attachment.toString());
        }

        pictureGrid.enableClick();
        pictureGrid.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

            @Override
            public void onClick(int index, String text, List<String> urls) {
                // The listener's text and urls arguments are not used; the viewer gets a fresh
                // copy of pictureNames and the tapped index.
                AppRouter.MiscIntents.startImageShow(PurchaseDetailActivity.this, new ArrayList<String>(pictureNames), true, index);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
