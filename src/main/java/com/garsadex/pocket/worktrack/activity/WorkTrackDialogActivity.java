/*
 * Shows a blocking dialog that asks the signed-in staff member to confirm a work-track location
 * schedule, then sends the answer to the server. The schedule comes from the launching Intent and
 * fills the contact header and one row per time part. The static flags in WorkTrackFlags stop a
 * second dialog from opening while one is waiting for an answer. The pending flag is set when
 * views are bound and cleared only when the server accepts a yes or no reply.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.LoadingSaveActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.state.WorkTrackFlags;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 工作轨迹定位确认弹出对话框
 */
public class WorkTrackDialogActivity extends LoadingSaveActivity implements
        View.OnClickListener {

    // 界面控件控件
    private TextView contactNameText;// 联系人姓名
    private TextView contactPartText;// 联系人部门和职位
    private ImageView headerImage;// 联系人头像
    private LinearLayout contentLayout;// 定位时间内容
    private TextView staffNameText;

    private ErrorMessages messageFormatter = new ErrorMessages();
    // 排班设置详情
    private WtSettingOrdinary setting = null;

    /**
     * Fetcher taken from ImageWorker2 in bindViews; it loads the contact's small avatar into
     * headerImage.
     */
    private ImageWorker imageLoader;// 图片加载器

    /**
     * True when the system restores the activity from saved state; a restored instance skips the
     * duplicate-dialog check in initilize.
     */
    private boolean recreated;// 是否为重建后的实例

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, for example after a
        // configuration change, not newly launched.
        recreated = savedInstanceState != null;
        initilize();
    }

    private void initilize() {
        // A fresh launch while another dialog is still waiting for an answer closes itself, while
        // a recreated instance is kept. finish() does not return early, so the layout is still set
        // and the views are still bound below.
        if (WorkTrackFlags.pendingAlert && !recreated) {
            finish();
        }
        // 加载正确的布局
        setContentView(R.layout.activity_work_track_dialog);
        // The setting must be read before bindViews, because bindViews ends by calling
        // refreshView, which reads it.
        loadSettingFromIntent();
        bindViews();
    }

    private void loadSettingFromIntent() {
        // If the extra is missing, setting stays null and refreshView fills in only the staff
        // name.
        this.setting = getIntent().getParcelableExtra(
                "action_wt_setting_ordinary");
    }

    private void bindViews() {
        WorkTrackFlags.alertShown = false;
        // Marks an answer as pending so later launches close themselves in initilize until the
        // server accepts yes or no.
        WorkTrackFlags.pendingAlert = true;
        // 获得联系人姓名控件
        contactNameText = (TextView) findViewById(R.id.tv_work_track_dialog_contact_name);
        // 获得联系人所属部门以及当前职位
        contactPartText = (TextView) findViewById(R.id.tv_work_track_dialog_contact_part);

        // 获得联系人头像
        headerImage = (ImageView) findViewById(R.id.iv_user_header);

        // 定位时间内容
        contentLayout = (LinearLayout) findViewById(R.id.ll_work_track_dialog_content);

        staffNameText = (TextView) findViewById(R.id.tv_staff_name);

        // 是
        Button yesButt = (Button) findViewById(R.id.btn_yes);
        // 否
        TextView noButt = (TextView) findViewById(R.id.btn_no);
        // 注册监听器
        yesButt.setOnClickListener(this);
        noButt.setOnClickListener(this);
        messageFormatter = new ErrorMessages();
        ImageWorker2 iw = new ImageWorker2(this);

        imageLoader = iw.getImageFetcher();

        refreshView();
    }

    /**
     * Rebuilds the dialog content from setting: staff name first, then the contact header, then
     * the time rows. It returns early when there is no setting or no time parts.
     */
    public void refreshView() {
        Contact user = MoaApplication.getInstance2().getCurrentContact();
        if (user != null && !TextUtils.isEmpty(user.name)) {
            staffNameText.setText(String.format(
                    getString(R.string.work_track_dialog_need_loaction_staff),
                    user.name));
        }
        // Old rows are cleared first so that repeated calls do not add the same time parts twice.
        contentLayout.removeAllViews();
        if (null == setting) {
            return;
        }

        // 初始化联系人详情
        if (setting.contact != null) {
            showContactInfo(setting.contact);
        } else {
            // When the setting carries no Contact object, it is looked up by id. A failed lookup
            // leaves the header blank, because showContactInfo ignores null.
            showContactInfo(ContactService.getContact(setting.contactId));
        }

        // A null time or an empty part list leaves the content area empty.
        if (null == setting.time || !CollectionUtils.isNotEmpty(setting.time.timeParts)) {
            return;
        }

        List<WtTimePart> wtTimeParts = setting.time.timeParts;
        int partCount = wtTimeParts.size();

        for (int i = 0; i < partCount; i++) {
            View child = LayoutInflater.from(this).inflate(
                    R.layout.layout_work_track_dialog_content_content, null,
                    false);
            TextView date = (TextView) child
                    .findViewById(R.id.tv_work_track_dialog_content_date);
            TextView time = (TextView) child
                    .findViewById(R.id.tv_work_track_dialog_content_time);

            WtTimePart wtPart = wtTimeParts.get(i);
            if (wtPart != null) {
                String start = WorkTrackFormatter.formatStart(wtPart.timePoints);
                String stop = WorkTrackFormatter.formatStop(wtPart.timePoints);

                String strLocationTime = getString(R.string.work_track_locaton_time);
                // A single part gets the plain label. With three parts, the labels read the
                // location-time text followed by 1, 2 and 3. Null parts are skipped but still
                // count, so the numbers can skip.
                date.setText(partCount == 1 ? getString(R.string.work_track_locaton_time_label)
                        : strLocationTime + (i + 1) + "；");
                // The start and stop texts come from the same timePoints list and are joined with
                // a full-width semicolon.
                time.setText(start + "；" + stop);
                contentLayout.addView(child);
            }
        }
    }

    /** 展示联系人信息 */
    private void showContactInfo(Contact locatorContact) {
        if (locatorContact != null) {
            // Each missing or empty field becomes an empty string, so the header never shows
            // "null".
            String name = (!TextUtils.isEmpty(locatorContact.name)) ? locatorContact.name
                    : "";
            String department = (!TextUtils.isEmpty(locatorContact.department)) ? locatorContact.department
                    : "";
            String post = (!TextUtils.isEmpty(locatorContact.post)) ? locatorContact.post
                    : "";

            contactNameText.setText(name);

            // Department and post are joined by two spaces, so a contact with neither still shows
            // only the spaces.
            contactPartText.setText(department + "  " + post);

            headerImage.setVisibility(View.VISIBLE);
            PictureInfo info = PictureInfo.newContactSmall(locatorContact
                    .getThumbLabel());
            // The contact name is passed next to the picture info when the avatar is loaded into
            // headerImage.
            imageLoader.displayImage(info, locatorContact.name, headerImage);
        }
    }

    /**
     * Back does nothing, so the dialog can be left only through the yes or no buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_yes:
            handleYes();
            break;
        case R.id.btn_no:
            handleNo();
            break;
        default:
            break;
        }
    }

    /**
     * Sends state 1 (confirm). A progress message is shown first and the server reply is handled
     * on the UI thread.
     */
    private void handleYes() {
        showProgressMessage(getString(R.string.loading));
        // 工作跟踪单条设置 0:取消 1:确认
        WorkTrackApi.submitConfirmState(1, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // 主线程的Handler
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 加入Activity是否销毁的判断
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        // onLoadStart is called on both success and failure, before the result is
                        // checked.
                        onLoadStart();
                        if (!info.error) {
                            // Cleared only after the server accepts, so a failed submit keeps
                            // blocking new dialogs and the user can tap again.
                            WorkTrackFlags.pendingAlert = false;

                            Intent intent = new Intent(
                                    WorkTrackDialogActivity.this,
                                    WorkTrackMainListActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing main list activity and
                            // removes any activities above it, instead of stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        } else {
                            // The error code is mapped to a readable message, the dialog stays
                            // open, and the user can retry.
                            showToast(messageFormatter.resolveErrorString(
                                    WorkTrackDialogActivity.this,
                                    info.errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends state 0 (decline) the same way as handleYes, but on success it only closes the dialog
     * and does not open the main list.
     */
    private void handleNo() {
        // 显示等待框
        showProgressMessage(getString(R.string.loading));
        // 工作跟踪单条设置 0:取消 1:确认
        WorkTrackApi.submitConfirmState(0, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // 主线程的Handler
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 加入Activity是否销毁的判断
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        onLoadStart();
                        if (!info.error) {
                            WorkTrackFlags.pendingAlert = false;
                            finish();
                        } else {
                            showToast(messageFormatter.resolveErrorString(
                                    WorkTrackDialogActivity.this,
                                    info.errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Can be called from any thread because the toast is posted to the UI thread. It hides the
     * soft keyboard first, then centers the toast with no offset.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils2.hideKeyboard(WorkTrackDialogActivity.this);
                VerifyToast showToast = VerifyToast.makeText(
                        WorkTrackDialogActivity.this, msg);
                showToast.setGravityAndOffset(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL, 0, 0);
                showToast.show();
            }
        });
    }
}
