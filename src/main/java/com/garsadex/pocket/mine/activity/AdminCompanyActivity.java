/*
 * Shows the current company's page as a pull-to-zoom scroll view with a company header and a list
 * of entries for settings, homepage, permission assignment, privacy, data retrieval and leaving or
 * disbanding the company. The layout, title bar and header holder all branch on the same test: VIP
 * domain (vip == 1) outside a private cloud gets the full-screen VIP variant, every other case
 * gets the normal variant. Entries and their labels then branch on whether the current contact's
 * pidType is ADMIN. Leaving runs a confirm dialog, a transfer check, and then either the hand-over
 * screen or a contact update to LEAVE. Disbanding runs a confirm dialog and a verify-code request,
 * and onActivityResult hands back a seconds count that a Timer counts down in remainingSeconds.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.model.AccountService;
import com.garsadex.pocket.mine.activity.homepage.HomepageMainActivity;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferRsp;
import com.garsadex.pocket.roster.activity.DomainPrivacySettingActivity;
import com.garsadex.pocket.roster.activity.SetHandOverManActivity;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.common.pulltozoom.PullToZoomScrollViewEx;
import com.garsadex.pocket.uin.widget.ImageDoubleLineForm;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdminCompanyActivity extends BaseImageCacheActivity implements OnClickListener {
    private View headerView;
    private CompanyHeaderBase headerHolder;
    private Contact contact;

    /**
     * Set to screen width divided by the zoom bitmap's width; for a 1080 px screen and a 720 px
     * bitmap it becomes 1.5. Being static, it holds the value from whichever instance set it last.
     */
    public static float zoomScale;

    /**
     * One Timer per activity; countdown tasks scheduled on it run on the timer's own background
     * thread, not the UI thread.
     */
    private Timer timer = new Timer();
    /**
     * 注销公司的倒计时器
     */
    private TimerTask countdownTask;
    /**
     * 注销公司的剩余时间
     */
    private int remainingSeconds;
    /**
     * Assigned in onCreate before initScrollContent, which installs the header and content views
     * into it.
     */
    private PullToZoomScrollViewEx scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so the full-screen decision
        // is made first.
        boolean isFullScreen = isVipCompany() && !AppSession.isPrivateCloud();
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_admin_company);

        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        scrollView.setParallax(false);
        // The order matters. scrollView has to exist before initScrollContent, headerView has to exist
        // before initHeaderHolder, and contact has to be set before the header setup reads
        // pidType.
        initScrollContent();
        contact = MoaApplication.getInstance2().getCurrentContact();
        initHeaderHolder();
        initTitleBar();
        // Posted so it runs after the first layout pass; before that, getHeight() on the header
        // would still return 0 and the zoom view would get zero height.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                int maxHeightForZoom = headerView.getHeight();
                ImageView zoomView = (ImageView) LayoutInflater.from(AdminCompanyActivity.this)
                        .inflate(R.layout.view_admin_company_zoom, null, false);
                // The zoom image is given the header's measured height, so the zoomable area
                // matches the header exactly.
                zoomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeightForZoom));
                scrollView.setZoomView(zoomView);

                Drawable draw = zoomView.getDrawable();

                // The scale matches the bitmap's width to the screen width; preScale with pivot
                // (0, 0) grows the image from its top-left corner. A 720 px bitmap on a 1080 px
                // screen gets rate 1.5 in both directions.
                if (isVipCompany() && draw instanceof BitmapDrawable
                        && !AppSession.isPrivateCloud()) {
                    Bitmap bmp = ((BitmapDrawable) draw).getBitmap();
                    int bmpWidth = bmp.getWidth();

                    float rate = getResources().getDisplayMetrics().widthPixels / (float) bmpWidth;
                    Matrix matrix = new Matrix();
                    matrix.preScale(rate, rate, 0, 0);
                    zoomScale = rate;

                    zoomView.setImageMatrix(matrix);
                }
                // A non-VIP company gets the fixed customer_bg image and no pull-to-zoom. A VIP
                // company in a private cloud matches neither branch, so its zoom view keeps the
                // inflated drawable with no matrix applied.
                if (!isVipCompany()) {
                    zoomView.setImageResource(R.drawable.customer_bg);
                    scrollView.setZoomEnabled(false);
                }
            }
        });

    }

    /**
     * Both branches use the same content layout and differ only in the header layout. Whichever
     * header is inflated here decides which ids initHeaderHolder and setupHomepageEntry can find.
     */
    public void initScrollContent() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        if (isVipCompany() && !AppSession.isPrivateCloud()) {
            headerView = inflater.inflate(R.layout.view_admin_company_header, null, false);
            View contentView = inflater.inflate(R.layout.view_admin_company, null, false);
            scrollView.setHeaderView(headerView);
            scrollView.setScrollContentView(contentView);
        } else {
            headerView = inflater.inflate(R.layout.view_company_normal, null, false);
            View companyInfoView = inflater.inflate(R.layout.view_admin_company, null, false);
            scrollView.setHeaderView(headerView);
            scrollView.setScrollContentView(companyInfoView);
        }
    }

    public void initTitleBar() {
        // The VIP title bar has no title text. The normal one shows the domain type, wrapped in
        // the admin_company string when the contact is an admin, so contact must already be set.
        if (isVipCompany() && !AppSession.isPrivateCloud()) {
            TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this,
                    ImageButton.class, R.drawable.new_back_btn);
            titleBar.setBackgroundColor2(0xFFFFFF);
            titleBar.hideBottomLine();
        } else {
            TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this,
                    ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
            if (isAdmin()) {
                titleBar.setCenterTextValue(getString(R.string.admin_company,
                        DomainService.getDomainType()));
            } else {
                titleBar.setCenterTextValue(DomainService.getDomainType());
            }
        }
    }

    /**
     * Uses the same condition as initScrollContent, so the holder type always matches the header
     * layout that was inflated.
     */
    public void initHeaderHolder() {
        if (isVipCompany() && !AppSession.isPrivateCloud()) {
            headerHolder = new VipCompanyHeader(headerView);
        } else {
            headerHolder = new NormalCompanyHeader(headerView);
        }
        setupAdminEntries();
        setupHomepageEntry();
    }

    private void setupAdminEntries() {
        // Every entry is looked up from the activity, so these ids must exist in the inflated
        // content view or the calls below would fail on null.
        View permitAssignView = findViewById(R.id.permission_assignment);
        LeftFreeTextImageNormalForm privacySettingEntry = (LeftFreeTextImageNormalForm) findViewById(R.id.domain_privacy_setting);
        ImageDoubleLineForm retieveDataEntry = (ImageDoubleLineForm) findViewById(R.id.retrieve_data);
        LeftFreeTextImageNormalForm cancelCompnayEntry = (LeftFreeTextImageNormalForm) findViewById(R.id.cancel_company_ll);
        // Non-admins lose the three admin-only entries, and the cancel entry is labelled as
        // unbinding rather than disbanding. onClick uses the same pidType test to pick the leave
        // or disband dialog.
        if (this.contact.pidType != PidType.ADMIN) {
            headerHolder.setEditable(false);
            permitAssignView.setVisibility(View.GONE);
            privacySettingEntry.setVisibility(View.GONE);
            retieveDataEntry.setVisibility(View.GONE);
            cancelCompnayEntry
                    .setName(getString(R.string.unbind_company, DomainService.getDomainType()));
        } else {
            headerHolder.setEditable(true);
            permitAssignView.setVisibility(View.VISIBLE);
            permitAssignView.setOnClickListener(this);

            privacySettingEntry.setVisibility(View.VISIBLE);
            privacySettingEntry.setOnClickListener(this);
            privacySettingEntry.setName(getString(R.string.domain_privacy_setting,
                    DomainService.getDomainType()));

            retieveDataEntry.setVisibility(View.VISIBLE);
            retieveDataEntry
                    .setName(getString(R.string.retrieve_data, DomainService.getDomainType()));
            retieveDataEntry.setOnClickListener(this);

            cancelCompnayEntry.setName(getString(R.string.disband_company,
                    DomainService.getDomainType()));
        }

        // 私有云且为管理员
        if (AppSession.isPrivateCloud() && isAdmin()) {
            cancelCompnayEntry.setVisibility(View.VISIBLE);
            cancelCompnayEntry.setOnClickListener(this);
        } else {
            cancelCompnayEntry.setVisibility(View.VISIBLE);
            cancelCompnayEntry.setOnClickListener(this);

        }

    }

    private void setupHomepageEntry() {
        // Admins use the admin_homepage row inside the settings block and have rl_homepage hidden.
        // Non-admins have the settings block and its divider hidden and use rl_homepage instead,
        // so only one homepage entry is visible.
        if (this.contact.pidType == PidType.ADMIN) {
            findViewById(R.id.rl_homepage).setVisibility(View.GONE);
            findViewById(R.id.admin_setting_name).setOnClickListener(this);
            findViewById(R.id.admin_homepage).setOnClickListener(this);
            ((TextView) findViewById(R.id.admin_tv_homepage)).setText(getString(
                    R.string.company_homepage, DomainService.getDomainType()));
        } else {
            findViewById(R.id.setting_bottom_line).setVisibility(View.GONE);
            findViewById(R.id.ll_setting).setVisibility(View.GONE);
            LeftFreeTextImageNormalForm homepagEntry = ((LeftFreeTextImageNormalForm) findViewById(R.id.rl_homepage));
            homepagEntry.setOnClickListener(this);
            homepagEntry.setName(getString(R.string.company_homepage, DomainService.getDomainType()));
        }
    }

    // 刷新公司名称、公司账号的显示
    public void refreshCompanyInfo() {
        // Called from onResume, so a name or account changed in CompanySetting shows up on return.
        // The domain id is turned into a string by concatenating it with "".
        String companyName = ApplicationUtils.getCompanyName();
        String dId = MoaApplication.getInstance2().getCurrentDid() + "";
        headerHolder.updateCompanyInfo(companyName, dId);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Both the title bar's right button and admin_setting_name open CompanySetting. The
        // homepage ids share a case because only one of them is visible at a time.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                intent = new Intent(AdminCompanyActivity.this, CompanySetting.class);
                startActivity(intent);
                break;
            case R.id.admin_setting_name:
                intent = new Intent(AdminCompanyActivity.this, CompanySetting.class);
                startActivity(intent);
                break;
            case R.id.admin_homepage:
            case R.id.rl_homepage:
                intent = new Intent(this, HomepageMainActivity.class);
                startActivity(intent);
                break;
            case R.id.permission_assignment:
                intent = new Intent(AdminCompanyActivity.this, PermitAssignActivity.class);
                startActivity(intent);
                break;
            case R.id.domain_privacy_setting:
                intent = new Intent(AdminCompanyActivity.this, DomainPrivacySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.retrieve_data:
                intent = new Intent(AdminCompanyActivity.this, RetrieveDataActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel_company_ll:
                if (contact.pidType != PidType.ADMIN) {
                    showLeaveDialog();
                } else {
                    showDisbandDialog();
                }
                break;
        }
    }

    private void showDisbandDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.disband_company, DomainService.getDomainType()))
                .setMessage(
                        getString(R.string.disband_company_msg, DomainService.getDomainType()))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A positive remainingSeconds means a verify code was sent recently and
                        // its countdown is still running. The disband screen is reopened with the
                        // time left instead of requesting another code.
                        if (remainingSeconds > 0) {
                            Intent intent = new Intent(AdminCompanyActivity.this,
                                    DisBandCompanySetting.class);
                            intent.putExtra("extra_time", remainingSeconds);
                            startActivityForResult(intent, 1);
                        } else {
                            requestDisband();
                        }
                    }
                }).create().show();
    }

    /**
     * Any earlier task is cancelled first so only one task decrements the counter. The task runs
     * at once and then every 1000 ms. Starting from 3: it decrements to 2, 1, 0. On the next run
     * it sees 0, cancels itself, and still decrements to -1, which the > 0 checks treat like 0. A
     * count of 0 or less schedules nothing.
     */
    private void startCountdown() {
        if (remainingSeconds > 0) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    if (remainingSeconds == 0) {
                        countdownTask.cancel();
                        countdownTask = null;
                    }

                    remainingSeconds--;
                }
            };
            timer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * On success, any running countdown is stopped and the disband screen opens with 60 seconds
     * under request code 1. remainingSeconds itself is set only when that screen returns its own
     * count through onActivityResult. The callback switches to the UI thread before touching
     * dialogs or starting activities.
     */
    private void requestDisband() {
        showProgress();

        AccountService.requestVerifyCode(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (info.error) {
                            Toast.makeText(AdminCompanyActivity.this,
                                    new ErrorMessages().resolveErrorString(
                                            AdminCompanyActivity.this, info.errorCode),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (countdownTask != null) {
                                countdownTask.cancel();
                                countdownTask = null;
                            }
                            Intent intent = new Intent(AdminCompanyActivity.this,
                                    DisBandCompanySetting.class);
                            intent.putExtra("extra_time", 60);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            }
        });
    }

    private void showProgress() {
        // A new dialog is made only when none is showing, so back-to-back calls do not stack
        // several dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.send_now));
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        // The dialog is dismissed only while the activity is not finishing and a dialog is
        // actually showing.
        if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is used by both disband paths. If the returned intent lacks the extra,
        // the count becomes 0 and startCountdown schedules nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (intent != null) {
                remainingSeconds = intent.getIntExtra("extra_time", 0);
                startCountdown();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCompanyInfo();
    }

    private void showLeaveDialog() {
        // The company name read from the key-value store is wrapped in double quotes before being
        // put into the leave_hint message.
        String company = MoaApplication.getInstance2().getKvStore().getString("company");
        company = "\"" + company + "\"";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.unbind_company, DomainService.getDomainType()))
                .setMessage(getString(R.string.leave_hint, company))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkTransfer();
                    }
                }).create().show();
    }

    /**
     * Called from a network callback, so the intent is started on the UI thread. The contact being
     * removed is passed along so the next screen knows whose work to hand over.
     */
    private void openHandOverActivity() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(AdminCompanyActivity.this, SetHandOverManActivity.class);
                intent.putExtra("extra_person_to_leave", contact);
                startActivity(intent);
            }
        });
    }

    /**
     * onRefresh runs on every outcome. A response with need_transfer == 1 leads to the hand-over
     * screen. A null response or any other value goes straight to leaveCompany. The callback
     * returns without doing anything once the activity is finishing or destroyed.
     */
    private void checkTransfer() {
        showProgress(R.string.loading_now);
        new ContactNet().checkTransfer(contact.serverId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (!info.error) {
                    PB_RstCheckTransferRsp rsp = (PB_RstCheckTransferRsp) info.data;
                    if (rsp != null && rsp.need_transfer.intValue() == 1) {
                        onRefresh();
                        openHandOverActivity();
                    } else {
                        onRefresh();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                leaveCompany();
                            }
                        });

                    }
                } else {
                    onRefresh();
                    new ErrorMessages().showErrorToast(AdminCompanyActivity.this, info.errorCode);
                }
            }
        });
    }

    /**
     * The previous status is saved so it can be restored on failure. valueOf(name()) gives back
     * the same enum constant. workStatus is set to LEAVE before the update call, so the contact
     * sent to the server carries LEAVE.
     */
    private void leaveCompany() {
        showProgress();
        final WorkStatus status = WorkStatus.valueOf(contact.workStatus.name());
        this.contact.workStatus = WorkStatus.LEAVE;
        ContactNet.updateContact(contact, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {

                // If the activity is finishing when the reply arrives, nothing runs, and that
                // includes restoring the saved status on error.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                            if (info.error) {
                                // On error the status is restored, so the in-memory contact
                                // matches what the server still holds.
                                contact.workStatus = status;
                                Toast.makeText(AdminCompanyActivity.this,
                                        new ErrorMessages().resolveErrorString(
                                                AdminCompanyActivity.this, info.errorCode),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(AdminCompanyActivity.this,
                                        PersonLeaveSetting.class);
                                intent.putExtra("contact", contact);
                                startActivity(intent);
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * The constructor ignores the view it receives. Each subclass finds its own views, and callers
     * only use the two abstract methods.
     */
    private abstract class CompanyHeaderBase {
        public CompanyHeaderBase(View view) {

        }

        public abstract void updateCompanyInfo(String companyName, String id);

        public abstract void setEditable(boolean isEditable);
    }

    private class VipCompanyHeader extends CompanyHeaderBase {
        private TextView nameView;
        private TextView idView;

        /**
         * Looks up the name and id views inside the VIP header view it was given. The null checks
         * in updateCompanyInfo cover ids missing from that layout.
         */
        public VipCompanyHeader(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_company_name);
            idView = (TextView) view.findViewById(R.id.tv_company_id);
        }

        @Override
        public void updateCompanyInfo(String name, String id) {
            if (nameView != null) {
                nameView.setText(name);
            }

            if (idView != null) {
                // Displays the id with a plain prefix, for example "ID: 1024".
                idView.setText("ID: " + id);
            }
        }

        @Override
        public void setEditable(boolean isEditable) {
        }
    }

    private class NormalCompanyHeader extends CompanyHeaderBase {
        private TextView nameView;
        private TextView idView;

        /**
         * Unlike the VIP holder, this one looks up its views through the activity's findViewById,
         * so these ids have to be reachable from the activity's view hierarchy.
         */
        public NormalCompanyHeader(View view) {
            super(view);
            nameView = (TextView) findViewById(R.id.text_company_name);
            idView = (TextView) findViewById(R.id.text_company_id);
        }

        @Override
        public void updateCompanyInfo(String name, String id) {
            if (nameView != null) {
                nameView.setText(name);
            }

            if (idView != null) {
                // Formats the account_company string with the domain type and the id, in that
                // order.
                idView.setText(getString(R.string.account_company, DomainService.getDomainType(),
                        id));
            }
        }

        @Override
        public void setEditable(boolean isEditable) {
        }

    }

    /**
     * Returns true only when a domain setting exists and its vip field is 1. A null setting counts
     * as non-VIP and picks the normal layout. The test is run again on every call, including once
     * in the posted runnable.
     */
    private boolean isVipCompany() {
        DomainSetting setting = AppSession.getInstance().domainSetting;
        if (setting != null && setting.vip == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads contact, so it can only be called after onCreate has assigned the current contact.
     */
    private boolean isAdmin() {
        return contact.pidType == PidType.ADMIN;
    }
}
