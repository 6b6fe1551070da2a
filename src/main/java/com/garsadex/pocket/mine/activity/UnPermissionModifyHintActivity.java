/*
 * Shows which departments and contacts the current user's permission of a given type covers, and
 * offers a button to apply for a change through a workflow. onCreate reads the extras, maps action
 * to workflowKeys and permissionType, then starts a background thread that loads the user's
 * permission record. That thread posts updateViews back to the UI thread unless the activity is
 * finishing. updateViews loads the admin, builds a comma-joined list of group and contact names,
 * applies the title, content and button text, and disables the button when a workflow for
 * workflowKeys is in process. A take_msg click opens an apply screen chosen by action.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

/**
 * Clicks on the title bar and the take_msg button both come to onClick. The view and window
 * methods pass straight through to the Activity's own.
 */
public class UnPermissionModifyHintActivity extends Activity implements View.OnClickListener, ViewProvider, WindowHost {

    public static final String TAG = UnPermissionModifyHintActivity.class.getSimpleName();
    private TitleBar titleBar;
    private WorkflowTypeManager workflowManager;

    private OrangeClassifyTitle titleView;
    private TextImageNormalForm infoForm;
    private Button actionButton;
    private Contact contact;
    private int action = 0;
    private String title;
    private String content;
    private String buttonText;
    private String[] workflowKeys;
    private LegWorkPermission.PermissionType permissionType;
    /**
     * Assigned on the background thread and read in updateViews, which runs only after that
     * assignment because it is posted afterwards. It stays null if the load throws.
     */
    private LegWorkPermissionVo permissionVo;

    public UnPermissionModifyHintActivity() {
        workflowManager = WorkflowTypeManager.getInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The background color is set before the layout is inflated, and only when a window
        // exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EDEDED")));
        }
        setContentView(R.layout.activity_nopermission_unmodify);
        titleBar = TitleBar.create(this, this, null, this, R.string.apply_leg_wrk_look_record_title, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        infoForm = (TextImageNormalForm) findViewById(R.id.tinf_department_viewable);
        titleView = (OrangeClassifyTitle) findViewById(R.id.oct_hint_txt);
        actionButton = (Button) findViewById(R.id.take_msg);
        actionButton.setOnClickListener(this);

        // Must run before setupPermissions, which branches on action.
        readIntentExtras();
        
        setupPermissions();
        loadPermissionAsync();

        workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
    }

    /**
     * Unlike the hint screen, action 1 gets no key array of its own, so it falls into the six-key
     * default; only 8, 10 and 5 have their own arrays.
     */
    private void setupPermissions() {
        if (action == 8) {
            workflowKeys = new String[] {"8", "-23"};
        } else if (action == 10) {
            workflowKeys = new String[] {"-27"};
        } else if (action == 5) {
            workflowKeys = new String[] {"-26"};
        }else {
            workflowKeys = new String[] {"-32", "-24", "-31", "-25", "-33", "-34"};
        }
        
        switch (action) {
            case 1:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_NOTIFY;
                break;
            case 5:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_LEG_WRK;
                break;
            case 8:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT;
                break;
            case 10:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK;
                break;
            case 4:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CUSTOMER;
                break;
            case 13:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER;
                break;
            case 14:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY;
                break;
            case 16:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_REFUND;
                break;
            case 15:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT;
                break;
            case 9:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE;
            default:
                break;
        }
    }

    /**
     * The permission is read off the main thread. Any exception skips updateViews entirely, so the
     * screen keeps its layout text and the button stays enabled.
     */
    private void loadPermissionAsync() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                LegWorkPermissionDao dao = LegWorkPermissionDao.INSTANCE;
                LegWorkPermission permission = null;
                try {
                    permission = dao.findPermission(MoaApplication.getInstance2().getCurrentUserId(), permissionType);
                    permissionVo = LegWorkPermissionVo.fromPermission(permission);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Skips the update when the activity is already closing by the time
                            // the posted runnable runs.
                            if (!isFinishing()) {
                                updateViews();    
                            }
                        }});
                } catch (Exception e1) {
                    
                }
            }
        }).start();
        
    }
    
    /**
     * Returns an empty string for a null group or a group without a name, so joining never adds
     * "null".
     */
    private String getGroupName(Group group) {
        String groupName = "";
        if (group != null && !TextUtils.isEmpty(group.name)) {
            groupName = group.name;
        }
        return groupName;
    }

    private void readIntentExtras() {
        title = getIntent().getStringExtra("key_title");
        content = getIntent().getStringExtra("key_content");
        buttonText = getIntent().getStringExtra("key_btn");
        action = getIntent().getIntExtra("contact_action", 0);
    }

    /**
     * Runs on the UI thread after the permission load. A failed or empty admin lookup disables the
     * button.
     */
    private void updateViews() {
        ContactDaoImpl contactDao = new ContactDaoImpl();
        try {
            contact = contactDao.findAdmin();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (contact == null) {
            actionButton.setEnabled(false);
        }
        
        String departmentName = "";
        // Group names are joined with a full-width comma: groups A, B and C give "A，B，C". A single
        // group is used directly, and null groups are skipped.
        if (permissionVo != null && permissionVo.groups != null && permissionVo.groups.size() > 0) {
            if (permissionVo.groups.size() == 1) {
                departmentName =  getGroupName(permissionVo.groups.get(0));
            } else {
                for (int i = 0 ; i < permissionVo.groups.size(); i++) {
                    Group group = permissionVo.groups.get(i);
                    if (group != null) {
                        if(i == permissionVo.groups.size() - 1){
                            departmentName = departmentName + getGroupName(group);
                        }else{
                            departmentName = departmentName + getGroupName(group) + "，";
                        }
                    }
                }
            }
            
        } 

        // Only contacts not marked deleted are appended, and a separator is added only when text
        // already exists. Groups "A" plus contact X give "A，X"; with no groups the result is just
        // "X". The loop variable shadows the admin field without changing it.
        if(permissionVo != null && CollectionUtils.isNotEmpty(permissionVo.contacts)){
            for (Contact contact : permissionVo.contacts) {
                if(contact != null && contact.isDelete == IsDelete.NO){
                    departmentName += ((TextUtils.isEmpty(departmentName) ? "" : "，" )+ contact.name);
                }
            }
        }
        infoForm.setName(departmentName);
        
        // The extras are read again here; they hold the same values readIntentExtras stored.
        title = getIntent().getStringExtra("key_title");
        content = getIntent().getStringExtra("key_content");
        buttonText = getIntent().getStringExtra("key_btn");

        if (!TextUtils.isEmpty(title)) {
            ((TextView) (titleBar.getCenterTextView())).setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            titleView.setText(content);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }
        
         try {
             // Runs after the button text is set, so approve_now replaces it when any of
             // workflowKeys has a workflow in process.
             if (WorkflowCache.getInstance().queryProcessingByTypeIds(workflowKeys) != null) {
                disableApplyButton();
            }
         } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * For take_msg, the first "22"/"apply" workflow type is looked up. Actions 1 and 8 open the
     * outside-attendance apply screen, action 10 opens notify-privilege, and all others go to the
     * approval person picker. The activity finishes after launching; a missing type or an
     * exception leaves it open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finishActivity();
                break;
            case R.id.take_msg:
                try {
                    List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                    if (list != null && list.size() > 0) {
                        WorkflowTypeEntity entity = list.get(0);
                        if(action == 1 
                                || action == 8){
                            AppRouter.WorkflowIntents.startCreateOutattendResultApply(UnPermissionModifyHintActivity.this, entity.processDefineId, permissionType);
                        }else if (action == 10
                                || action == 1){
                            AppRouter.WorkflowIntents.startNewNotifyPrivilege(UnPermissionModifyHintActivity.this, entity.processDefineId, permissionType);
                        }else{
                            ApprovalPersonPicker.start(UnPermissionModifyHintActivity.this, entity.processDefineId, permissionType);
                        }
                        finish();
                    } else {
                        AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Locks the button and shows approve_now in place of any caller-supplied label.
     */
    private void disableApplyButton() {
        actionButton.setEnabled(false);
        actionButton.setText(R.string.approve_now);
    }


    private void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Pass-through implementations for ViewProvider and WindowHost.
     */
    @Override
    public View getView2(int id) {
        return findViewById(id);
    }

    @Override
    public Window getWindow2() {
        return getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return this.getWindowManager();
    }
}
