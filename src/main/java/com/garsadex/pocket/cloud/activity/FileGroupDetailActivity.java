/*
 * Shows the detail screen of one cloud folder (name, members, all-member and upload permissions,
 * delete) and sends each edit the user starts to an editor or the server. The folder being shown
 * lives in the field fileGroup. It is set from intent extras, restored state, new intents,
 * activity results, EventBus events and server callbacks. The screen is then redrawn by calling
 * showConfirmDialog, updateVisibility and updateValues in that order. Contact-chooser results
 * arrive through onNewIntent and are sent with CloudService.modifyPermit; the server reply redraws
 * the screen. Leaving the screen hands the latest folder back through CloudManger with status 1.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.RosterLoader;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.net.JSON_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.FileGroupStatus;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PermitItem;
import com.garsadex.pocket.roster.activity.chooser.ChooserIntents;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the roster loader callback used when picking upload members, and as the callback
 * for CloudService.loadFileGroup.
 */
public class FileGroupDetailActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<RosterLoader.RosterLoadResult>, CloudService.FileGroupServiceCallback {
    /***************************************
     * view
     ******************************************/
    /**
     * 文件夹名称
     */
    TextImageNormalForm nameForm;
    /**
     * 文件夹成员
     */
    TextImageNormalForm memberForm;
    /**
     * 全员权限
     */
    TextImageNormalForm allPrivilegeForm;
    /**
     * 【上传权限】
     */
    TextImageNormalForm uploadPrivilegeForm;
    /**
     * 删除文件夹按钮
     */
    IsolatedFormButton exitButton;
    /***********************************
     * 业务模型
     ***********************************************/
    /**
     * 当前展示的文件夹
     */
    CloudLineVo fileGroup;
    /**
     * 是否加载
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyTransition(this);
    }

    @Override
    protected void onResume() {
        // The three render steps below read the bound views, so they depend on bindViews having
        // stored them.
        super.onResume();
        showConfirmDialog(this);
        updateVisibility();
        updateValues();
        // Redraws first from the locally held folder, then asks the server for a fresh copy, whose
        // reply redraws the screen again.
        if (!loading)
            refreshFileGroup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same "filegroup" key that onRestoreInstanceState reads back.
        if (outState != null)
            outState.putParcelable("filegroup", getFileGroup());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            CloudLineVo fileGroup = savedInstanceState.getParcelable("filegroup");
            // Only stores the folder; the next onResume draws it.
            setFileGroup(fileGroup);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Contact-chooser results come back as new intents, so they are checked first and consumed
        // before any folder extra is read.
        if (handleChooseResult(intent))
            return;
        CloudLineVo vo = intent.getParcelableExtra("FILE_GROUP");
        // An intent without a folder keeps the current one. Android calls onResume after
        // onNewIntent, and that redraws the screen.
        if (vo != null) {
            applyFileGroup(vo);
            setIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A missing EXTRA_STATUS counts as 1. Only status 3 closes this screen, after passing
            // status 3 on to subscribers and the caller.
            int status = data.getIntExtra("EXTRA_STATUS", 1);
            if (status == 3) {
                FileGroupStatus event = new FileGroupStatus(getFileGroup(), 3);
                EventBus.getDefault().post(event);
                CloudManger.finishWithStatus(this, 3);
            } else {
                // For any other status, an editor may send back an updated folder. It is drawn by
                // the onResume that Android runs after onActivityResult.
                CloudLineVo fileGroup = data.getParcelableExtra("FILE_GROUP");
                if (fileGroup != null)
                    applyFileGroup(fileGroup);
            }
        }
    }

    @Override
    protected String getLoggingTag() {
        return "FileGroupDetailActivity";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_file_group_detail;
    }

    /**
     * 解析意图extras
     *
     * @param intent
     * @return
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The extra may be absent. The folder then stays null and the render methods disable or
        // skip every control.
        CloudLineVo fileGroup = intent.getParcelableExtra("FILE_GROUP");
        applyFileGroup(fileGroup);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Binds the five views that fileGroup is drawn into; they are looked up by layout id.
        bindViews((TextImageNormalForm) findViewById(R.id.ed_file_group_name),
                (TextImageNormalForm) findViewById(R.id.ed_file_goup_member),
                (TextImageNormalForm) findViewById(R.id.ed_member_of_all_privilage),
                (TextImageNormalForm) findViewById(R.id.ed_member_of_upload_privilage),
                (IsolatedFormButton) findViewById(R.id.ifb_exit));
    }

    @Override
    public Object[] getTitleArgs() {
        // A single left-side image button that uses the back drawable.
        return new Object[] {
            ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_file_group_detail);
    }

    @Override
    protected void onLeftButtonClick() {
        // Hands the current folder back with status 1 before finishing, so the caller sees edits
        // made here.
        openGroupInfo(getFileGroup());
        super.onLeftButtonClick();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public void onBackPressed() {
        // Back key path; it does the same hand-back as the title bar button.
        openGroupInfo(getFileGroup());
        super.onBackPressed();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is attached only by showConfirmDialog, and only when fileGroup is non-null,
        // so every branch passes the current folder.
        switch (v.getId()) {
        case R.id.ed_member_of_all_privilage:
            // 全员权限
            editAllPrivilege(getFileGroup());
            break;
        case R.id.ed_member_of_upload_privilage:
            // 上传权限
            editUploadPrivilege(getFileGroup());
            break;
        case R.id.ed_file_group_name:
            // 文件夹名称编辑
            editName(getFileGroup());
            break;
        case R.id.ed_file_goup_member:
            // 文件夹成员
            editMembers(getFileGroup());
            break;
        case R.id.ifb_exit:
            // 删除文件夹
            confirmDelete(getFileGroup());
            break;
        default:
            break;
        }
    }

    /**
     * 主线程接收EventBus发来的文件夹状态变化
     *
     * @param status
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(FileGroupStatus status) {
        // Only status 1 (updated) is handled here; deletions (2) and status 3 are ignored.
        if (status.status == 1) {
            applyFileGroup(status.fileGroup);
            // The redraw runs right away only when the inherited useSystemLayout flag is set;
            // otherwise the new folder waits for the next onResume.
            if (useSystemLayout) {
                showConfirmDialog(this);
                updateVisibility();
                updateValues();
            }
            setIntent(getIntent());
        }
    }

    /**
     * 从服务端刷新文件夹信息
     */
    private void refreshFileGroup() {
        // The reply comes back through this activity's FileGroupServiceCallback methods at the end
        // of the class.
        loading = true;
        CloudService.loadFileGroup(this, fileGroup, this);
    }

    /**
     * 处理选择结果
     *
     * @param data
     * @return
     */
    public boolean handleChooseResult(final Intent data) {
        // Returns true only when the intent is a successful chooser result for request code 1 or
        // 2. A failed choice is logged and returns false, so onNewIntent goes on to look for a
        // folder extra.
        boolean intercept = false;
        int mChooseResult = data.getIntExtra("has_choose_type", 0);
        int mRequestCode = data.getIntExtra("request_code", -1);
        if (mRequestCode != 1 && mRequestCode != 2) {
            // 不是人员选择的结果，不拦截
        } else {
            if (mChooseResult != 1) {
                AppLogger.error(getLoggingTag(), "choose contatcs failed:mChooseResult = " + mChooseResult);
            } else {
                // Request code 1 sets the all-member permission (type 1), and request code 2 sets
                // the upload permission (type 2). In both cases the chosen contacts' server ids
                // become the permit's pids.
                if (1 == mRequestCode) {
                    final List<Contact> selectedContacts = CollectionUtils
                            .isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts()) ? MoaApplication
                            .getInstance2().getRosterChooser().getSelectedContacts() : new ArrayList<Contact>(0);
                    // Example: contacts with serverId 11 and 12 give pids [11, 12]. No selection
                    // gives an empty list, which clears the permission.
                    final List<Long> pids = new ArrayList<Long>(selectedContacts.size());

                    for (Contact contact : selectedContacts) {
                        pids.add(contact.serverId);
                    }
                    PB_PermitItem permitItem = new PB_PermitItem();
                    permitItem.pids = pids;
                    this.showProgressMessage("");
                    CloudLineVo vo = getFileGroup();
                    // The folder's current version is sent with the change; FileGroupLoadCallback
                    // redraws the screen from the server's reply.
                    CloudService.modifyPermit(vo.fileId, vo.parentId, permitItem, 1, vo.version,
                            new FileGroupLoadCallback(this));
                } else if (2 == mRequestCode) {
                    List<Contact> selectedContacts = null;
                    // 选择了全公司分组时，用 2 表示全员
                    if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())
                            && MoaApplication.getInstance2().getPendingGroups().get(0).serverId == 1) {
                        selectedContacts = new ArrayList<Contact>(1);
                        Contact contact = new Contact();
                        contact.serverId = 2;
                        selectedContacts.add(contact);
                    } else if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser()
                            .getSelectedContacts())) {
                        selectedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                    } else {
                        selectedContacts = new ArrayList<Contact>(0);
                    }

                    final List<Long> pids = new ArrayList<Long>(selectedContacts.size());

                    for (Contact contact : selectedContacts) {
                        pids.add(contact.serverId);
                    }
                    PB_PermitItem permitItem = new PB_PermitItem();
                    permitItem.pids = pids;
                    this.showProgressMessage("");
                    CloudLineVo vo = getFileGroup();
                    CloudService.modifyPermit(vo.fileId, vo.parentId, permitItem, 2, vo.version,
                            new FileGroupLoadCallback(this));
                } else {
                    new ErrorMessages().showErrorToast(this,
                            CommonConstants.ErrorCodes.ERR_INTENT_EXTRA_VALUE_ILLEGAL);
                }
                // Shared chooser parameters are reset once a successful result has been handled,
                // whatever the request code.
                ChooserParamHolder.resetAll();
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * 文件夹删除回调
     */
    public static class FileGroupDeleteCallback implements Callback {
        /**
         * The activity the result is delivered to; deliver drops the result if this is null or
         * finishing.
         */
        FileGroupDetailActivity activity;

        private FileGroupDeleteCallback(FileGroupDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void deliver(final Callback.CallbackInfo<T> info) {
            // deliver may run off the main thread. It returns early for a finishing activity, then
            // moves all UI work to the UI thread.
            if (activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingSafely();
                    if (info.error) {
                        AppLogger.error("FileGroupDetailActivity", info.toString());
                        new ErrorMessages().showErrorToast(activity, info.errorCode);
                    } else {
                        // On success the screen closes with status 2 through onFileGroupDeleted.
                        activity.onFileGroupDeleted();
                    }
                }
            });
        }
    }

    /**
     * 权限更新回调
     */
    public static class FileGroupLoadCallback implements Callback {
        /**
         * Serves permission changes; a successful reply carries the updated folder as a Cloud.
         */
        FileGroupDetailActivity activity;

        private FileGroupLoadCallback(FileGroupDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void deliver(final Callback.CallbackInfo<T> info) {
            // Same guard and thread switch as FileGroupDeleteCallback.
            if (activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingSafely();
                    if (info.error) {
                        AppLogger.error("FileGroupDetailActivity", info.toString());
                        new ErrorMessages().showErrorToast(activity, info.errorCode);
                    } else {
                        // Expects info.data to be a Cloud, which is converted to the view object
                        // and drawn through showFileGroupDetail.
                        Cloud cloud = (Cloud) info.data;
                        CloudLineVo vo = CloudLineVo.CloudLineConverter.fromCloud(cloud);
                        activity.showFileGroupDetail(vo);
                    }
                }
            });
        }
    }

    /**
     * 离开页面前交回当前文件夹
     *
     * @param fileGroup
     */
    private void openGroupInfo(CloudLineVo fileGroup) {
        // Status 1 tells the caller the folder is still present, possibly edited.
        CloudManger.returnWithFileGroup(this, fileGroup, 1);
    }

    /**
     * 文件夹删除了
     */
    public void onFileGroupDeleted() {
        // Also reached from onLoadEmpty, so a folder the server no longer has is reported to
        // subscribers and the caller as deleted (status 2).
        FileGroupStatus event = new FileGroupStatus(getFileGroup(), 2);
        EventBus.getDefault().post(event);
        CloudManger.finishWithStatus(this, 2);
    }

    /**
     * 显示文件夹详情并更新视图
     *
     * @param file
     */
    public void showFileGroupDetail(CloudLineVo file) {
        // This activity is passed as the click listener, so showConfirmDialog hooks the forms back
        // to onClick.
        showFileGroup(file, this);
    }

    /**
     * 编辑文件夹名称
     *
     * @param fileGroup
     */
    private void editName(CloudLineVo fileGroup) {
        CloudManger.startEditName(this, fileGroup);
    }

    /**
     * 文件夹成员
     *
     * @param fileGroup
     */
    private void editMembers(CloudLineVo fileGroup) {
        CloudManger.startEditMembers(this, fileGroup);
    }

    /**
     * 编辑全员权限
     *
     * @param fileGroup
     */
    private void editAllPrivilege(CloudLineVo fileGroup) {
        // Permission type 1 is the all-member permission; editUploadPrivilege uses 2.
        CloudManger.startEditPermission(this, fileGroup, 1);
    }

    /**
     * 编辑【上传权限】
     *
     * @param fileGroup
     */
    private void editUploadPrivilege(CloudLineVo fileGroup) {
        // If the upload permission is already "all members" (first pid is 2), the roster is loaded
        // and the chooser is opened directly instead of the editor.
        if (fileGroup.uploadPrivilegePermit != null && CollectionUtils.isNotEmpty(fileGroup.uploadPrivilegePermit.pids)
                && fileGroup.uploadPrivilegePermit.pids.get(0) == 2) {
            this.showProgressMessage("");
            Bundle bundle = new Bundle();
            {
                // A null memberPermit adds no filter. An empty pids or gids list still yields an
                // empty filter array rather than no filter.
                if (fileGroup.memberPermit != null && fileGroup.memberPermit.pids != null) {
                    long[] set = new long[fileGroup.memberPermit.pids.size()];
                    for (int i = 0; i < fileGroup.memberPermit.pids.size(); i++) {
                        set[i] = fileGroup.memberPermit.pids.get(i);
                    }
                    bundle.putLongArray("filterSet", set);
                }
                if (fileGroup.memberPermit != null && fileGroup.memberPermit.gids != null) {
                    long[] set = new long[fileGroup.memberPermit.gids.size()];
                    for (int i = 0; i < fileGroup.memberPermit.gids.size(); i++) {
                        set[i] = fileGroup.memberPermit.gids.get(i);
                    }
                    bundle.putLongArray("filterGroup", set);
                }
            }
            // Loader id 2 with restartLoader drops any earlier load under that id, so each tap
            // loads again with the current filters. onLoadFinished dismisses the progress shown
            // above.
            getSupportLoaderManager().restartLoader(2, bundle, FileGroupDetailActivity.this);
        } else {
            CloudManger.startEditPermission(this, fileGroup, 2);
        }
    }

    /**
     * 确认删除文件夹
     *
     * @param fileGroup
     */
    private void confirmDelete(final CloudLineVo fileGroup) {
        // Nothing is deleted until the positive button is tapped; cancelling leaves everything
        // unchanged.
        new MoaAlertDialog.AlertDialogBuilder(this, MoaAlertDialog.ButtonStyle.TWO)
                .setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.button_delete))
                .setMessage(getString(R.string.promote_fg_delete_warning))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressMessage(getString(R.string.promote_file_group_deleting));
                        // Deletes by fileId only. The callback closes the screen on success or
                        // shows a toast on error.
                        CloudService.deleteCloud(fileGroup.fileId, new FileGroupDeleteCallback(
                                FileGroupDetailActivity.this));
                    }
                }).create().show();
    }

    /**
     * 设置当前文件夹
     *
     * @param fileGroup
     * @return
     */
    public boolean applyFileGroup(CloudLineVo fileGroup) {
        // Always returns true, so showFileGroup always redraws after storing.
        this.fileGroup = fileGroup;
        return true;
    }

    /**
     * bind views
     */
    public void bindViews(TextImageNormalForm nameForm, TextImageNormalForm memberForm,
            TextImageNormalForm allPrivilegeForm, TextImageNormalForm uploadPrivilegeForm,
            IsolatedFormButton exitButton) {
        // Stores the views that every render method dereferences; they must not be null when those
        // methods run.
        this.nameForm = nameForm;
        this.memberForm = memberForm;
        this.allPrivilegeForm = allPrivilegeForm;
        this.uploadPrivilegeForm = uploadPrivilegeForm;
        this.exitButton = exitButton;
    }

    /**
     * 初始化绑定点击事件
     *
     * @param listener
     */
    public void showConfirmDialog(View.OnClickListener listener) {
        // Without a folder every control is disabled and no listener is attached, so onClick can't
        // run on a null folder.
        if (fileGroup == null) {
            nameForm.setEnabled(false);
            memberForm.setEnabled(false);
            allPrivilegeForm.setEnabled(false);
            uploadPrivilegeForm.setEnabled(false);
            exitButton.setEnabled(false);
        } else {
            nameForm.setOnClickListener(listener);
            memberForm.setOnClickListener(listener);
            allPrivilegeForm.setOnClickListener(listener);
            uploadPrivilegeForm.setOnClickListener(listener);
            exitButton.setOnClickListener(listener);

            // Root cloud: name, members and delete are locked; the all-member permission can
            // always be opened.
            if (CloudService.isRootCloud(fileGroup)) {// 是云盘
                nameForm.setEnabled(false);
                exitButton.setEnabled(false);

                memberForm.setEnabled(false);

                allPrivilegeForm.setEnabled(true);
                // A non-manager can open the upload permission unless it is already "all members"
                // (first pid 2). Managers always can.
                if (!CloudConfigPresenter.isManager(ApplicationUtils.getServerId(), fileGroup)) {// 无管理权限
                    if (fileGroup.uploadPrivilegePermit != null && CollectionUtils.isNotEmpty(fileGroup.uploadPrivilegePermit.pids)
                            && fileGroup.uploadPrivilegePermit.pids.get(0) == 2) {
                        uploadPrivilegeForm.setEnabled(false);
                    } else {
                        uploadPrivilegeForm.setEnabled(true);
                    }
                } else {
                    uploadPrivilegeForm.setEnabled(true);
                }
            } else if (fileGroup.type == Cloud.CloudType.CD_FILEGROUP) {

                allPrivilegeForm.setEnabled(true);

                memberForm.setEnabled(true);
                if (!CloudConfigPresenter.isManager(ApplicationUtils.getServerId(), fileGroup)) {// 无管理权限
                    nameForm.setEnabled(false);
                    exitButton.setEnabled(false);
                    if (fileGroup.uploadPrivilegePermit != null && CollectionUtils.isNotEmpty(fileGroup.uploadPrivilegePermit.pids)
                            && fileGroup.uploadPrivilegePermit.pids.get(0) == 2) {
                        uploadPrivilegeForm.setEnabled(false);
                    } else {
                        uploadPrivilegeForm.setEnabled(true);
                    }
                } else {
                    uploadPrivilegeForm.setEnabled(true);
                    nameForm.setEnabled(true);
                    exitButton.setEnabled(true);
                }
            } else {
                // Any other folder type gets every control disabled.
                nameForm.setEnabled(false);
                memberForm.setEnabled(false);
                allPrivilegeForm.setEnabled(false);
                uploadPrivilegeForm.setEnabled(false);
                exitButton.setEnabled(false);
            }
        }
    }

    /**
     * 变更界面元素的显示
     */
    public void updateVisibility() {
        // Mirrors the enable rules in showConfirmDialog with arrows and delete-button visibility.
        // A null folder or any other type leaves the views as they are.
        if (fileGroup != null) {
            if (CloudService.isRootCloud(fileGroup)) {// 是云盘
                nameForm.setArrowVisible(false);
                memberForm.setArrowVisible(false);

                // The root cloud can't be deleted, so its delete button is hidden for everyone.
                exitButton.setVisibility(View.GONE);
                allPrivilegeForm.setArrowVisible(true);
                if (!CloudConfigPresenter.isManager(ApplicationUtils.getServerId(), fileGroup)) {// 无管理权限
                    if (fileGroup.uploadPrivilegePermit != null && CollectionUtils.isNotEmpty(fileGroup.uploadPrivilegePermit.pids)
                            && fileGroup.uploadPrivilegePermit.pids.get(0) == 2) {
                        uploadPrivilegeForm.setArrowVisible(false);
                    } else {
                        uploadPrivilegeForm.setArrowVisible(true);
                    }
                } else {
                    uploadPrivilegeForm.setArrowVisible(true);
                }
            } else if (fileGroup.type == Cloud.CloudType.CD_FILEGROUP) {
                allPrivilegeForm.setArrowVisible(true);
                memberForm.setArrowVisible(true);
                if (CloudConfigPresenter.isManager(ApplicationUtils.getServerId(), fileGroup)) {// 有管理权限
                    uploadPrivilegeForm.setArrowVisible(true);
                    nameForm.setArrowVisible(true);
                    exitButton.setVisibility(View.VISIBLE);
                } else {
                    nameForm.setArrowVisible(false);
                    exitButton.setVisibility(View.GONE);
                    if (fileGroup.uploadPrivilegePermit != null && CollectionUtils.isNotEmpty(fileGroup.uploadPrivilegePermit.pids)
                            && fileGroup.uploadPrivilegePermit.pids.get(0) == 2) {
                        uploadPrivilegeForm.setArrowVisible(false);
                    } else {
                        uploadPrivilegeForm.setArrowVisible(true);
                    }
                }
            }
        }
    }

    /**
     * 设置文件的属性值到展示界面上
     */
    public void updateValues() {
        if (fileGroup != null) {
            // The raw name is set first. For the root cloud it is then replaced by a localized
            // name formatted with the domain type.
            nameForm.setValue(fileGroup.name);
            if (CloudService.isRootCloud(fileGroup)) {// 是云盘
                nameForm.setValue(getString(R.string.root_company_file_name,
                        DomainService.getDomainType()));
                memberForm.setValue(getString(R.string.all_member_file_group));
            } else if (fileGroup.memberPermit != null) {
                JSON_PermitItem item = fileGroup.memberPermit;

                final StringBuilder builder = new StringBuilder("");
                // Example: 2 gids and 3 pids show the department text with 2, then "、", then the
                // staff text with 3. A permit whose lists are both empty shows an empty string.
                if (CollectionUtils.isNotEmpty(item.gids)) {
                    builder.append(getString(R.string.number_of_department_can_see, "" + item.gids.size()));
                    if (CollectionUtils.isNotEmpty(item.pids)) {
                        builder.append("、");
                        builder.append(getString(R.string.number_of_staff_can_see, "" + item.pids.size()));
                    }
                } else if (CollectionUtils.isNotEmpty(item.pids)) {
                    builder.append(getString(R.string.number_of_staff_can_see, "" + item.pids.size()));
                }
                memberForm.setValue(builder.toString());
            } else {
                // No member permit at all is shown as 0 staff.
                memberForm.setValue(getString(R.string.number_of_staff_can_see, "0"));
            }
            if (fileGroup.allPrivilegePermit != null) {
                allPrivilegeForm.setValue(memberCountText(fileGroup.allPrivilegePermit.pids));
            } else {
                // The cast picks the List overload for the null argument.
                allPrivilegeForm.setValue(memberCountText((List<Long>) null));
            }

            if (fileGroup.uploadPrivilegePermit != null) {
                uploadPrivilegeForm.setValue(memberCountText(fileGroup.uploadPrivilegePermit.pids));
            } else {
                uploadPrivilegeForm.setValue(memberCountText((List<Long>) null));
            }
        }
    }

    private String memberCountText(List<Long> ids) {
        String text;
        // Example: [2, 9] gives "all members" because only the first id is checked; [4, 5, 6]
        // gives a count of 3; an empty list or null gives 0.
        if (CollectionUtils.isNotEmpty(ids) && ids.get(0) == 2) {
            text = this.getString(R.string.fg_all_members);
        } else {
            if (ids != null) {
                text = getString(R.string.members_count, "" + ids.size());
            } else {
                text = getString(R.string.members_count, "0");
            }
        }
        return text;
    }

    public CloudLineVo getFileGroup() {
        return fileGroup;
    }

    public void showFileGroup(CloudLineVo fileGroup, View.OnClickListener listener) {
        // Stores the folder, then redraws in the same order onResume uses.
        if (applyFileGroup(fileGroup)) {
            showConfirmDialog(listener);
            updateVisibility();
            updateValues();
        }
    }

    public void setFileGroup(CloudLineVo fileGroup) {
        // Used by state restore; unlike showFileGroup it does not redraw.
        this.fileGroup = fileGroup;
    }

    @Override
    public Loader<RosterLoader.RosterLoadResult> onCreateLoader(int id, Bundle args) {
        // Each of the three optional long arrays becomes a set, or stays null when the key is
        // absent. editUploadPrivilege never adds existSet, so that set is null on that path. args
        // must be non-null.
        long[] filterSetTmp = args.getLongArray("filterSet");
        Set<Long> filterSet = null;
        if (filterSetTmp != null) {
            filterSet = new HashSet<Long>(filterSetTmp.length);
            for (long id2 : filterSetTmp) {
                filterSet.add(id2);
            }
        }
        long[] existSetTmp = args.getLongArray("existSet");
        Set<Long> existSet = null;
        if (existSetTmp != null) {
            existSet = new HashSet<Long>(existSetTmp.length);
            for (long id2 : existSetTmp) {
                existSet.add(id2);
            }
        }
        long[] filterGroupTmp = args.getLongArray("filterGroup");
        Set<Long> filterGroup = null;
        if (filterGroupTmp != null) {
            filterGroup = new HashSet<Long>(filterGroupTmp.length);
            for (long id2 : filterGroupTmp) {
                filterGroup.add(id2);
            }
        }
        return new RosterLoader(this, filterSet, existSet, filterGroup);
    }

    @Override
    public void onLoadFinished(Loader<RosterLoader.RosterLoadResult> loader, RosterLoader.RosterLoadResult result) {
        // Dismisses the progress shown by editUploadPrivilege before the result is checked.
        dismissLoadingSafely();

        if (result == null) {
            showCenterToastById(R.string.error_backend_operation_error);
        } else {
            CloudLineVo vo = getFileGroup();
            List<Contact> tmp = result.contacts;
            // Null lists in the result become empty lists, so the chooser never receives null.
            final List<Contact> contacts = tmp == null ? new ArrayList<Contact>(0) : tmp;
            List<Contact> tmp2 = result.existContacts;
            final List<Contact> beforePrs = tmp2 == null ? new ArrayList<Contact>(0) : tmp2;
            List<Group> tmp3 = result.groups;
            final List<Group> beforeGroups = tmp3 == null ? new ArrayList<Group>(0) : tmp3;
            final List<Group> exceptGroUp = new ArrayList<Group>(1);
            // 上传权限为全员时排除全公司分组
            if (CollectionUtils.isNotEmpty(vo.uploadPrivilegePermit.pids) && vo.uploadPrivilegePermit.pids.get(0) == 2) {
                Group group = new Group();
                group.serverId = 1;
                exceptGroUp.add(group);
            }
            // The chooser's selection returns through onNewIntent to handleChooseResult, which
            // treats request code 2 as an upload-permission choice.
            AppRouter.MiscIntents.startChooserFromParam(this, ChooserIntents.ChooserFactory.buildParam(
                    this,
                    getString(R.string.title_please_choose_member_of_upload),
                    beforeGroups,
                    contacts,
                    beforePrs,
                    exceptGroUp, result.selectAll, CloudService.isRootCloud(vo), true));
        }
    }

    @Override
    public void onLoaderReset(Loader<RosterLoader.RosterLoadResult> loader) {

    }

    @Override
    public void showLoading() {
        // Shows the same blank progress message used for permission changes.
        showProgressMessage("");
    }

    @Override
    public void onFileGroupChanged(CloudLineVo oldFileGroup, CloudLineVo fileGroup) {
        // The old folder is ignored; the new one replaces it and the screen is redrawn.
        showFileGroupDetail(fileGroup);
    }

    @Override
    public void onLoadEmpty() {
        // A folder the server can't find is treated as deleted once the user confirms. The dialog
        // can't be cancelled, so confirming is the only way out.
        MoaAlertDialog dialog = new MoaAlertDialog.AlertDialogBuilder(this, MoaAlertDialog.ButtonStyle.ONE)
                .setMessage(getString(R.string.error_fg_no_exist))
                .setPositiveText(getString(R.string.sure)).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFileGroupDeleted();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onLoadFailed(int errCode) {

    }

    @Override
    public boolean isAlive() {
        // Reports the activity as alive until it starts finishing.
        return !isFinishing();
    }

    @Override
    public void hideLoading() {
        // Ends the loading state through the inherited onRefresh; the loading field is not touched
        // here.
        onRefresh();
    }
}
