/*
 * Runs a two-step wizard that creates a new group, or an edit screen that changes an existing
 * group's name and photo, depending on the mode read from the launching intent. Each screen is a
 * fragment placed in one container and pushed on the back stack under its class's simple name.
 * onBackStackChanged reads the top entry's name to choose which of three title bars is visible.
 * The hosted fragments, the member chooser and the photo-picking activities all feed shared
 * fields: draftGroup, createRequest, teamGroup, selectedContacts, imagePath and photoHash. In
 * create mode, an optional avatar upload must finish before the group is created. After creation
 * the chat screen opens and a message-cache row is written.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.team.ImageScaleWithSyncNewActivity;
import com.garsadex.pocket.roster.activity.team.show.ShowTeamActivity;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.GroupCreateInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Hosts the team fragments and listens to its own back stack, so the title bar always matches the
 * fragment on top, including after pops.
 */
public class CreateModifyTeamActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Selected by the exact constant name passed in "extra_create_or_modify". CreateMode.valueOf
     * throws IllegalArgumentException for any other non-null string.
     */
    public static enum CreateMode {
        Create, Modify
    }

    /**
     * Checked in finish() against ShowTeamActivity.FROM_TAG and "LaunchActivity" to decide whether
     * ActivityUtils.onActivityFinish runs.
     */
    String sourceFrom = null;

    // 最新修改人员
    private Collection<Contact> selectedContacts = new HashSet<Contact>();

    /**
     * Two-step title bar used only in create mode. Step 0 is the name screen and step 1 is the
     * info screen.
     */
    private TitleBar stepTitleBar;

    /**
     * Three title-bar containers. Each show*Step method leaves exactly one of them visible.
     */
    private View stepTitleView;
    private View modifyInfoTitleBar;
    private TextView modifyInfoTitleText;
    private ImageButton backButton;
    private View modifyNameTitleBar;
    private TextView nameTitleText;
    private TextView finishButton;
    private TextView cancelButton;

    /**
     * Modify paths copy this object's name (and, for nextClickListener, its thumbLabel) into
     * teamGroup right after the name fragment's saveName(). onPhotoPicked also writes thumbLabel
     * here.
     */
    private Group draftGroup = new Group();

    private FragmentManager fragmentManager;

    /**
     * Stays Create when the intent carries no mode extra.
     */
    private CreateMode mode = CreateMode.Create;

    /**
     * Built only by initCreateRequest, which runs only in Create mode, so it stays null in Modify
     * mode.
     */
    private GroupCreateInfo createRequest;

    /**
     * Server id of the group being edited. It is read only in Modify mode and is 0 when the extra
     * is absent.
     */
    private long teamGroupId;

    /**
     * Loaded from the local database in onCreate. It is null when no local row matches
     * teamGroupId, which is the case onCreate reports as a dismissed team.
     */
    private Group teamGroup;

    /**
     * Blocks a second startCreateTeam while one is in flight. It is cleared on upload error code 2
     * and when the createGroup callback runs.
     */
    private boolean submitting = false;

    /**
     * Path of the last picked photo. Together with photoHash, it decides whether startCreateTeam
     * uploads an avatar before creating the group.
     */
    private String imagePath;

    /**
     * Decoded preview of the picked photo. It is recycled before being replaced and again in
     * onDestroy to release its pixel memory.
     */
    private Bitmap photoBitmap;
    private String photoHash;

    /**
     * parseIntent must run first because mode chooses the branch below. The back-stack listener is
     * registered before the first showFragment, so the initial transaction already triggers
     * onBackStackChanged. In Modify mode a missing group only shows a toast and ModifyTeamInfo is
     * still shown. If the query throws SQLException, no fragment is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        parseIntent();
        initViews();
        fragmentManager = this.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        if (mode == CreateMode.Create) {
            initCreateRequest();
            showCreateNameStep();
            // 传递进入创建群组名称时的入口类型
            Bundle cnBundle = new Bundle();
            cnBundle.putByte("extra_from", (byte) 1);
            showFragment(CreateModifyTeamName.class, cnBundle);
        } else if (mode == CreateMode.Modify) {
            showModifyInfoStep();
            try {
                teamGroup = GroupDao.RosterGroupService.getGroupByServerId(teamGroupId);
                if (teamGroup == null) {
                    showToastById(R.string.team_dismissed);
                }
                showFragment(ModifyTeamInfo.class, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the mode, the edited group's id and the entry source are read. teamGroupId is read only
     * after the mode is known to be Modify.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String extraMode = intent.getStringExtra("extra_create_or_modify");
            if (extraMode != null) {
                mode = CreateMode.valueOf(extraMode);
            }
            if (mode == CreateMode.Modify) {
                teamGroupId = intent.getLongExtra("extra_team_group_id", 0L);
            }
            sourceFrom = intent.getStringExtra("extra_from");
        }
    }

    /**
     * With one entry left the activity finishes instead of popping. Popping the last entry would
     * leave the fragment container empty.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Builds the three title bars. In the name-edit bar, finish saves through saveModifiedName and
     * cancel pops one fragment. The modify-info bar's back button closes the whole activity.
     */
    private void initViews() {
        stepTitleView = findViewById(R.id.stepTitleView);
        modifyInfoTitleBar = findViewById(R.id.update_info_title_ll);
        modifyNameTitleBar = findViewById(R.id.update_name_title_rl);
        TitleBar modifyTitleBar = TitleBar
                .create(this, this, this, this, R.id.update_info_title_ll,
                        R.string.modify_info, null, ImageButton.class, R.drawable.new_back_btn);
        backButton = (ImageButton) modifyTitleBar.getLeftView(0);
        modifyInfoTitleText = (TextView) modifyTitleBar.getCenterTextView();
        TitleBar updateNameTitleBar = TitleBar.create(this, this, this, this,
                R.id.update_name_title_rl, R.string.team_name, null, TextView.class,
                R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        cancelButton = (TextView) updateNameTitleBar.getLeftView(0);
        nameTitleText = (TextView) updateNameTitleBar.getCenterTextView();
        finishButton = (TextView) updateNameTitleBar.getRightView(0);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModifiedName();
            }
        });

        // The left item repeats onBackPressed's pop-or-finish rule, and the right item delegates
        // to nextClickListener. The field initializer has already assigned nextClickListener
        // before onCreate runs, so it is set by the time any click arrives.
        stepTitleBar = TitleBar.create(this, this, this, this, true, 2, R.id.stepTitleView, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                    getSupportFragmentManager().popBackStack();
                                } else {
                                    finish();
                                }
                                break;
                            case R.id.view_title_right:
                                nextClickListener.onClick(v);
                                break;
                            default:
                                break;
                        }
                    }
                }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.next_step);
        // 绑定事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });
        nameTitleText.setText(R.string.team_name);
    }

    /**
     * The group type is fixed to CUSTOMER and the owner is the current user. The current user's
     * contact id is added first, so the creator is a member even if nobody else is chosen.
     */
    private void initCreateRequest() {
        createRequest = new GroupCreateInfo();
        createRequest.group = new Group();
        createRequest.memberIds = new ArrayList<Long>();
        createRequest.group.type = GroupType.CUSTOMER;
        createRequest.group.groupOwnId = MoaApplication.getInstance2().getCurrentUserId();

        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {
            createRequest.memberIds.add(contact.serverId);
        }
    }

    /**
     * Null ids are skipped, so memberCount matches the real member list. Example: memberIds [7,
     * 12, null, 34] gives three ContactGroup rows and memberCount 3.
     */
    private void submitNewGroup() {
        // 真正的联系人ids
        List<ContactGroup> tempList = new ArrayList<ContactGroup>();
        for (Long id : createRequest.memberIds) {
            if (id != null) {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.contactServerId = id;
                tempList.add(contactGroup);
            }
        }
        createRequest.group.memberCount = tempList.size();
        GroupDao.RosterGroupService.createGroup(createRequest.group, tempList,
                new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        // The callback can arrive after the screen is gone, so it does nothing in
                        // that case and touches no views.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        submitting = false;
                        if (result != null) {
                            if (result.error) {
                                updateLoadingMessage(getLocalizedString(result.errorCode));
                            } else {
                                // A null payload becomes 0, which falls through to the else branch
                                // below.
                                long groupServerId = result.data == null ? 0L : (Long) result.data;
                                if (groupServerId > 0) {
                                    GroupService2 groupService = new GroupService2();
                                    Group group = groupService.getGroup(groupServerId);
                                    Intent intent = new Intent(CreateModifyTeamActivity.this, MoaChatActivity.class);
                                    intent.putExtra("type", "group");
                                    intent.putExtra("entity", group);
                                    startActivity(intent);
                                    CreateModifyTeamActivity.this.onRefresh();
                                    // finish() only schedules the close, so the cache write below
                                    // still runs in this same callback.
                                    finish();

                                    // messagecache
                                    if (group != null && group.memberCount >= 1) {
                                        EntityConvert entityConvert = new EntityConvert();
                                        MessageCache mc = entityConvert.groupToCache(group);
                                        mc.latestMessageFromName = null;
                                        mc.latestContent = null;
                                        mc.read = true;

                                        MessageCacheService mcs = new MessageCacheService();
                                        try {
                                            mcs.saveCache(mc);
                                        } catch (SQLException e) {
                                            AppLogger.logException("CreateModifyTeamActivity", e);
                                        }
                                    }
                                } else {
                                    CreateModifyTeamActivity.this.onRefresh();
                                    AppLogger.info("CreateModifyTeamActivity", "group server id <= 0");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Acts on whichever fragment is on top. Create-name validates, saves and pushes
     * CreateTeamInfo. Modify-name copies the draft's name and thumbnail into teamGroup and passes
     * imagePath, possibly null, to TeamInfoSubmitter. Team info saves its input and starts
     * creation. With an empty back stack it shows the mode's first screen again.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                if (isCreatingName()) {
                    CreateModifyTeamName fragment = (CreateModifyTeamName) fragmentManager
                            .findFragmentById(R.id.fragment_container);
                    if (fragment.isInputValid()) {
                        fragment.saveName();
                        Bundle bundle = new Bundle();
                        showFragment(CreateTeamInfo.class, bundle);
                    }
                } else if (isModifyingName()) {
                    CreateModifyTeamName fragment = (CreateModifyTeamName) fragmentManager
                            .findFragmentById(R.id.fragment_container);
                    if (fragment.isInputValid()) {
                        fragment.saveName();
                        if (teamGroup != null) {
                            teamGroup.name = draftGroup.name;
                            teamGroup.thumbLabel = draftGroup.thumbLabel;
                            TeamInfoSubmitter submitter = new TeamInfoSubmitter(
                                    CreateModifyTeamActivity.this);
                            submitter.uploadAvatarAndSave(imagePath, teamGroup);
                        }
                    }
                } else if (isShowingTeamInfo()) {
                    CreateTeamInfo createTeamInfo = (CreateTeamInfo) fragmentManager
                            .findFragmentById(R.id.fragment_container);
                    createTeamInfo.saveInput();
                    startCreateTeam();
                }
            } else {
                if (mode == CreateMode.Create) {
                    showFragment(CreateModifyTeamName.class, null);
                } else if (mode == CreateMode.Modify) {
                    showFragment(ModifyTeamInfo.class, null);
                }
            }

        }
    };

    // 该视图只能在修改名称时使用
    private void showModifyNameStep() {
        // 更新标题栏
        stepTitleView.setVisibility(View.GONE);
        // Only the name-edit bar stays visible. Its finish button goes to saveModifiedName, not to
        // nextClickListener.
        modifyInfoTitleBar.setVisibility(View.GONE);
        modifyNameTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Step 0 shows "next step" and "cancel". Cancel finishes here because this is the only entry
     * on the stack.
     */
    private void showCreateNameStep() {
        // 更新标题栏
        stepTitleView.setVisibility(View.VISIBLE);
        modifyInfoTitleBar.setVisibility(View.GONE);
        modifyNameTitleBar.setVisibility(View.GONE);

        stepTitleBar.setCenterTextResource(R.string.input_team_name);
        stepTitleBar.setRightItemResource(0, R.string.next_step);
        stepTitleBar.setLeftItemResource(0, R.string.cancel);

        stepTitleView.setVisibility(View.VISIBLE);
        stepTitleBar.setStep(0);
    }

    /**
     * Step 1 relabels the right item "finish", which leads to startCreateTeam through
     * nextClickListener. The left item "previous step" pops back to the name screen.
     */
    private void showTeamInfoStep() {
        // 更新标题栏
        stepTitleView.setVisibility(View.VISIBLE);
        modifyInfoTitleBar.setVisibility(View.GONE);
        modifyNameTitleBar.setVisibility(View.GONE);

        stepTitleBar.setCenterTextResource(R.string.input_team_data);
        stepTitleBar.setRightItemResource(0, R.string.finish);
        stepTitleBar.setLeftItemResource(0, R.string.pre_step);

        stepTitleView.setVisibility(View.VISIBLE);
        stepTitleBar.setStep(1);
    }

    /**
     * Only the modify-info bar is shown, and its back button finishes the activity.
     */
    private void showModifyInfoStep() {
        modifyInfoTitleBar.setVisibility(View.VISIBLE);
        modifyNameTitleBar.setVisibility(View.GONE);
        stepTitleView.setVisibility(View.GONE);
    }

    /**
     * Entry names are the simple class names passed to addToBackStack in showFragment, so renaming
     * a fragment class keeps working. A count of 0 changes nothing. In Modify mode the name
     * fragment gets the name-edit bar, and in Create mode it gets the step bar.
     */
    @Override
    public void onBackStackChanged() {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String fragmentName = getSupportFragmentManager()
                    .getBackStackEntryAt(count - 1).getName();
            if (fragmentName != null && fragmentName.equals(CreateModifyTeamName.class.getSimpleName())) {
                if (mode == CreateMode.Modify) {
                    showModifyNameStep();
                } else {
                    showCreateNameStep();
                }
            } else if (fragmentName != null
                    && fragmentName.equals(CreateTeamInfo.class.getSimpleName())) {
                showTeamInfoStep();
            } else if (fragmentName != null
                    && fragmentName.equals(ModifyTeamInfo.class.getSimpleName())) {
                showModifyInfoStep();
            }
        }
    }

    /**
     * Uses reflection, so each fragment class needs an accessible no-argument constructor.
     * Instances that are not BaseTeamFragment are silently dropped. Each call replaces the
     * container and adds a back-stack entry named after the class, which onBackStackChanged
     * matches. Instantiation failures are only printed.
     */
    public void showFragment(Class<?> classType, Bundle bundle) {
        try {
            Object fragment = classType.newInstance();
            if (fragment instanceof BaseTeamFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                if (bundle != null) {
                    baseFragment.setArguments(bundle);
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, baseFragment);
                ft.addToBackStack(classType.getSimpleName());
                FragmentUtils.commit(ft);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chooser started by chooseMembers comes back here through a new intent with
     * has_choose_type 1. Chosen contacts are copied from the app-wide chooser, which is then
     * cleared. They are applied only while CreateTeamInfo is on top. memberIds is rebuilt with the
     * creator first. Example: creator 7 choosing contacts 12 and 34 gives [7, 12, 34], while the
     * displayed count is 2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null
                && intent.getIntExtra("has_choose_type", -1) == 1) {
            List<Contact> returnChoosed = new ArrayList<Contact>();

            List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
            if (list != null) {
                returnChoosed.addAll(list);
            }
            MoaApplication.getInstance2().getRosterChooser().clear();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof CreateTeamInfo) {
                final CreateTeamInfo createTeamInfo = (CreateTeamInfo) fragment;
                // 添加群成员
                selectedContacts.clear();
                selectedContacts.addAll(returnChoosed);
                createTeamInfo.setMemberCount(selectedContacts.size());

                createRequest.memberIds.clear();
                Contact contact = MoaApplication.getInstance2().getCurrentContact();
                if (contact != null) {
                    createRequest.memberIds.add(contact.serverId);
                }
                createRequest.memberIds.addAll(getSelectedMemberIds());
            }
        } else {
            AppLogger.info("CreateModifyTeamActivity", "select team member failure");
        }
    }

    /**
     * With both a path and a hash, the avatar is uploaded first and the group is created only when
     * the callback reports no error with errorCode 1. An error with errorCode 2 shows the upload
     * failure and re-enables submission. Without a photo, the group is created at once.
     */
    private void startCreateTeam() {
        if (!submitting) {
            submitting = true;
            showProgress(R.string.creating_team);
            if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(photoHash)) {
                // 先上传头像，上传成功后再创建群组
                FileProtobuf.uploadFileToNet(imagePath, photoHash, null, null, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        if (result.error) {
                            if (result.errorCode == 2) {
                                showLoadingResource(R.string.upload_avator_fail);
                                submitting = false;
                            }
                        } else {
                            if (result.errorCode == 1) {
                                submitNewGroup();
                            }
                        }
                    }
                });
            } else {
                submitNewGroup();
            }
        }
    }

    /**
     * Receives the scaled image from request 5 through the "bitmappath" extra. imagePath is
     * assigned before the file-existence check. The old bitmap is recycled before decoding the new
     * one. The hash comes from the native client. The thumbnail label from ImPictureOrFile goes to
     * createRequest.group on the create info screen, and to both draftGroup and teamGroup on the
     * modify screen.
     */
    private void onPhotoPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof CreateTeamInfo) {
                CreateTeamInfo createTeamInfo = (CreateTeamInfo) fragment;
                if (data != null) {
                    imagePath = data.getStringExtra("bitmappath");
                    if (!TextUtils.isEmpty(imagePath) && (new File(imagePath)).exists()) {
                        if (photoBitmap != null && !photoBitmap.isRecycled()) {
                            photoBitmap.recycle();
                            photoBitmap = null;
                        }
                        photoBitmap = BitmapUtils.decodeFile(imagePath);
                        createTeamInfo.setHeadBitmap(photoBitmap);
                        photoHash = MoaClient.getInstance().getJni()
                                .getFileHash(imagePath);
                        ImJsonParser.ImPictureOrFile filedesc = new ImJsonParser.ImPictureOrFile();
                        filedesc.setProperty(imagePath);
                        String thumbLabel = filedesc.toString();
                        createRequest.group.thumbLabel = thumbLabel;
                    } else {
                        showToastById(R.string.error_image_fail);
                    }
                }
            } else if (fragment instanceof ModifyTeamInfo) {
                ModifyTeamInfo modifyTeamInfo = (ModifyTeamInfo) fragment;
                if (data != null) {
                    imagePath = data.getStringExtra("bitmappath");
                    if (!TextUtils.isEmpty(imagePath) && (new File(imagePath)).exists()) {
                        if (photoBitmap != null && !photoBitmap.isRecycled()) {
                            photoBitmap.recycle();
                            photoBitmap = null;
                        }
                        photoBitmap = BitmapUtils.decodeFile(imagePath);
                        modifyTeamInfo.setHeadBitmap(photoBitmap);
                        photoHash = MoaClient.getInstance().getJni()
                                .getFileHash(imagePath);
                        ImJsonParser.ImPictureOrFile filedesc = new ImJsonParser.ImPictureOrFile();
                        filedesc.setProperty(imagePath);
                        String thumbLabel = filedesc.toString();
                        draftGroup.thumbLabel = thumbLabel;
                        teamGroup.thumbLabel = thumbLabel;
                    } else {
                        showToastById(R.string.error_image_fail);
                    }
                }
            }
        } else {
            AppLogger.info("CreateModifyTeamActivity", "select team photo failure");
        }
    }

    /**
     * Camera results are routed here only in Modify mode. photoPath and handleActivityResult are
     * inherited members. The photo is forwarded to ImageScaleWithSyncNewActivity with request code
     * 5, so its result returns through onPhotoPicked.
     */
    private void onCameraResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && handleActivityResult) {
            if (!isEmptyString(photoPath)) {
                Intent intent = new Intent(this, ImageScaleWithSyncNewActivity.class);
                intent.putExtra("extra_team_group_id", teamGroup.getServerId());
                intent.putExtra("bitmappath", photoPath);
                startActivityForResult(intent, 5);
            } else {
                System.gc();
                showToastById(R.string.cameraerror);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Builds the same scale-activity intent as onCameraResult, with the edited group's id and
     * photoPath. It then hands that intent and the returned data to the inherited
     * handlePickedPhoto.
     */
    private void onCropResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent(this, ImageScaleWithSyncNewActivity.class);
        if (handleActivityResult) {
            intent.putExtra("extra_team_group_id", teamGroup.getServerId());
            intent.putExtra("bitmappath", photoPath);
            handlePickedPhoto(intent, data);
        }
    }

    /**
     * Request 5 is handled in either mode. Requests 3 and 4 are handled only in Modify mode.
     * Anything else, including 3 or 4 in Create mode, goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            // 图片的选择和裁剪
            onPhotoPicked(requestCode, resultCode, data);
            // 下面的情况只适用与修改群资料
        } else if (requestCode == 3 && mode == CreateMode.Modify) {
            onCameraResult(requestCode, resultCode, data);
            // 显示当选择图片后 需要裁剪显示情况 只能在修改群组头像的时候才会出现
        } else if (requestCode == 4 && mode == CreateMode.Modify) {
            onCropResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns server ids in the set's iteration order. The creator is not included here;
     * onNewIntent adds it separately.
     */
    List<Long> getSelectedMemberIds() {
        List<Long> result = new ArrayList<Long>();
        for (Contact contact : selectedContacts) {
            result.add(contact.getServerId());
        }
        return result;
    }

    /**
     * Opens a multi-choice person chooser capped at 499 selections. The app-wide chooser is
     * cleared and then seeded with the current selection, so reopening it shows earlier picks. The
     * result arrives in onNewIntent, not onActivityResult.
     */
    public void chooseMembers() {
        ChooserParamHolder.Builder chooserParamHolder = new ChooserParamHolder.Builder();
        // 设置参数
        chooserParamHolder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setTitle(getResources().getString(R.string.choose_group_member))
                .setMode(0).setSingleChoice(false).setShowGroups(false)
                .setShowSelected(true).setMultiChoice(true).setActivity(this);
        chooserParamHolder.setMaxSelectCount(499);
        MoaApplication.getInstance2().getRosterChooser().clear();
        if (selectedContacts != null) {
            MoaApplication.getInstance2().getRosterChooser()
                    .setSelected(new ArrayList<Contact>(selectedContacts));
        } else {
            MoaApplication.getInstance2().getRosterChooser().setSelected(new ArrayList<Contact>());
        }
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", chooserParamHolder.build());
        startActivity(intent);
    }

    /**
     * Also clears the app-wide chooser, so a selection left here does not carry over into the next
     * chooser session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /****内存操作。。。。****/
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    // ===================================================================
    // getter

    public CreateMode getMode() {
        return mode;
    }

    public Group getTeamGroup() {
        return teamGroup;
    }

    public Group getDraftGroup() {
        return draftGroup;
    }

    public GroupCreateInfo getCreateRequest() {
        // Null in Modify mode, since only initCreateRequest assigns it.
        return createRequest;
    }

    /**
     * 正在修改名称
     *
     * @return 是否在修改
     */
    private boolean isModifyingName() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // True only for the name fragment in Modify mode. That distinguishes it from the same
        // fragment class used in the create flow.
        return mode == CreateMode.Modify && fragment instanceof CreateModifyTeamName;
    }

    private boolean isCreatingName() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        return mode == CreateMode.Create && fragment instanceof CreateModifyTeamName;
    }

    private boolean isShowingTeamInfo() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Needs no mode check, because CreateTeamInfo is pushed only from the create-name step.
        return fragment instanceof CreateTeamInfo;
    }

    /**
     * 保存名称
     */
    private void saveModifiedName() {
        // Needs a loaded teamGroup and the name fragment on top. Only the name is copied, unlike
        // the nextClickListener path, which also copies thumbLabel. In the callback a null result
        // just refreshes and an error shows a failure message. Payload 1 pops back to the info
        // screen, -1 is logged, and any other value stays on the name screen. Every non-error
        // payload ends with a refresh.
        if (teamGroup != null && currentTeamFragment() instanceof CreateModifyTeamName) {
            CreateModifyTeamName modifyTeamName = (CreateModifyTeamName) currentTeamFragment();
            if (modifyTeamName.isInputValid()) {
                modifyTeamName.saveName();
                teamGroup.name = draftGroup.name;
                try {
                    showLoading(R.string.updating_team_status);
                    GroupDao.RosterGroupService.updateGroup(teamGroup, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> result) {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if (result == null) {
                                onRefresh();
                            } else {
                                if (result.error) {
                                    showLoadingResource(R.string.sign_modify_fail);
                                } else {
                                    // A missing payload is treated as -1, the local-update failure
                                    // value.
                                    int res = result.data == null ? -1 : (Integer) result.data;
                                    if (res == -1) {
                                        AppLogger
                                                .info("CreateModifyTeamActivity",
                                                        "update local group failure");
                                    } else if (res == 1) {
                                        fragmentManager.popBackStack();
                                    }
                                    onRefresh();
                                }
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws RuntimeException when the container holds anything other than a BaseTeamFragment, or
     * nothing at all, instead of returning null.
     */
    private BaseTeamFragment currentTeamFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof BaseTeamFragment)) {
            throw new RuntimeException("BaseTeamFragment is only be added to CreateTeamActivity");
        }
        return (BaseTeamFragment) fragment;
    }

    /**
     * Every exit goes through here: the back buttons, the title-bar actions and successful
     * creation. When the entry source is the group display screen or "LaunchActivity",
     * ActivityUtils.onActivityFinish also runs after the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        //如果是从启动页或群组展示页进入的，返回时回到之前的页面
        if (!TextUtils.isEmpty(sourceFrom) && (sourceFrom.equals(ShowTeamActivity.FROM_TAG) || sourceFrom.equals("LaunchActivity"))) {
            ActivityUtils.onActivityFinish(this);
        }
    }
}
