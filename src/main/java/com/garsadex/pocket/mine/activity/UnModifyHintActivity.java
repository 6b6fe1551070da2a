/*
 * Shows a hint that the user lacks a privilege and offers a button to apply for it through a
 * workflow. The integer extra "contact_action" drives every step: which privilege holder's name
 * fills the hint, which in-process workflow disables the button, and which workflow screen the
 * button opens. readIntentExtras must run first, because setupPermissions, loadContact and
 * checkWorkflowStatus all branch on action. loadContact must come before checkWorkflowStatus,
 * which needs the contact. openWorkflow is reached from the permission view's button or a take_msg
 * click; it launches a screen from the first matching workflow type and then closes this activity.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.workattendance.AttendanceHistoryLauncher;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

/**
 * Handles its own clicks for the title-bar back button and take_msg. Meets ViewProvider and
 * WindowHost by passing straight through to the Activity's own view, window and window manager
 * methods.
 */
public class UnModifyHintActivity extends Activity implements View.OnClickListener, ViewProvider, WindowHost {

    public static final String TAG = UnModifyHintActivity.class.getSimpleName();
    private TitleBar titleBar;
    /**
     * Taken from the singleton in the constructor, so it is ready before onCreate. It is used both
     * to request apply types and to look up workflow types when the user taps.
     */
    private WorkflowTypeManager workflowManager;
    private Contact contact;
    private FrameLayout bottomLayout;

    protected PublicUnModifyPermissionView permissionView;
    /**
     * Defaults to 0 when the extra is missing. For 0, setupPermissions picks the six-key default
     * array and leaves permissionType null, loadContact falls back to the admin, and both
     * checkWorkflowStatus and openWorkflow have no branch, so the button does nothing.
     */
    private int action = 0;
    /**
     * String resource id that is formatted with the contact's name. It is -1 when the extra is
     * absent, and only positive ids are applied.
     */
    private int contentId;
    private String title;

    private String buttonText;
    /**
     * Type ids passed to queryProcessingByTypeIds. checkWorkflowStatus uses them only for actions
     * 5, 8, 10 and the CRM group (4, 9, 13-16).
     */
    private String[] workflowKeys;
    /**
     * Handed to the workflow launchers so the opened screen knows which privilege is requested. It
     * stays null for any action without a case in setupPermissions.
     */
    private LegWorkPermission.PermissionType permissionType;

    public UnModifyHintActivity() {
        workflowManager = WorkflowTypeManager.getInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unmodify);
        // Passing this as the listener routes the view_title_left click into onClick below.
        titleBar = TitleBar.create(this, this, null, this, R.string.unmodify_title_name, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        // The title is enlarged only when the title bar supplies a center view.
        TextView title = (TextView) titleBar.getCenterView();
        if (title != null) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }

        permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
        // This listener and the take_msg case in onClick both lead to openWorkflow, so either
        // control starts the apply flow.
        permissionView.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openWorkflow();
            }
        });
        permissionView.setImageResource(R.drawable.tip_smiler);

        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);

        // Must run before the action check just below and before the three setup calls, since all
        // of them read action.
        readIntentExtras();
        // Only action 6 shows the bottom bar, and tapping it opens the attendance history screen.
        if (6 == action) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AttendanceHistoryLauncher.startHistory(UnModifyHintActivity.this);
                    
                }
            });
            
        }
        
        // setupPermissions fills workflowKeys before checkWorkflowStatus queries them. loadContact
        // runs before the status check because a null contact disables the button and the hint
        // text needs the contact's name.
        setupPermissions();
        loadContact();
        checkWorkflowStatus();

        // Requests apply types through the shared manager after the screen is set up; openWorkflow
        // reads workflow types from that same manager when the user taps.
        workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
    }

    /**
     * Holds two independent mappings from action: the workflow type keys and the permission type.
     * For example, action 8 gives keys {"8", "-23"} and PERMISSION_WRK_REPORT, while action 3 gets
     * the six-key default array and a null permissionType.
     */
    private void setupPermissions() {
        if (action == 8) {
            workflowKeys = new String[] {"8", "-23"};
        } else if (action == 10) {
            workflowKeys = new String[] {"-27"};
        } else if (action == 1) {
            workflowKeys = new String[] {"-27"};
        } else if (action == 5) {
            workflowKeys = new String[] {"-26"};
        }else {
            // Every action other than 8, 10, 1 and 5 lands here, including the CRM group whose
            // status check queries this array.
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
            // Case 9 has no break and falls into default, which only breaks, so
            // PERMISSION_SALES_CHANGE stands.
            case 9:
                permissionType = LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE;
            default:
                break;
        }
    }

    /**
     * Missing string extras stay null and are later skipped by TextUtils.isEmpty. A missing action
     * becomes 0 and a missing content id becomes -1.
     */
    private void readIntentExtras() {
        title = getIntent().getStringExtra("key_title");
        buttonText = getIntent().getStringExtra("key_btn");
        action = getIntent().getIntExtra("contact_action", 0);
        contentId = getIntent().getIntExtra("key_content_id", -1);
    }

    /**
     * Picks the contact who holds the privilege type for the action's group; every other action,
     * such as 1, 8, 10 or 11, falls back to the admin from the contact DAO. A SQLException leaves
     * contact null, which later disables the button.
     */
    private void loadContact() {
        if (action == 3 || action == 2) {
            contact = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_ROSTER);
        } else if (action == 6) {
            contact = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_WORKATD);
        } else if (action == 5) {
            contact = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_LEGWORK);
        } else if (action == 4
                || action == 9
                || action == 13
                || action == 14
                || action == 16
                || action == 15) {
            contact = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_CRM);
        } else if (action == 12) {
            contact = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_PLANWORK);
        } else {
            ContactDaoImpl contactDao = new ContactDaoImpl();
            try {
                contact = contactDao.findAdmin();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * First fills the hint, title and button text, then for each action asks the workflow cache
     * for an in-process workflow of that action's type and disables the button when one comes
     * back. Query failures are only printed and leave the button enabled.
     */
    private void checkWorkflowStatus() {
        // Without a contact, the hint text is not formatted because it needs the name. The
        // greater-than-zero check skips the -1 default.
        if (contact == null) {
            permissionView.getBtn().setEnabled(false);
        } else if (contentId > 0) {
            // The contact's name is the format argument of the resource string.
            permissionView.setContent(getString(contentId, contact.name));
        }

        if (!TextUtils.isEmpty(title)) {
            ((TextView) (titleBar.getCenterView())).setText(title);
        }

        // Set before the pending checks, so disableApplyButton's text replaces any caller-supplied
        // label when a workflow is already running.
        if (!TextUtils.isEmpty(buttonText)) {
            permissionView.setButtonText(buttonText);
        }

        if (action == 1) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("22");
                // Action 1 is also blocked when AclRequest reports a pending apply, even if the
                // cache has no processing entity.
                if (new AclRequest().hasPendingApply() || entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 3) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("1");
                if (entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 2) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("13");
                if (entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 5 
                || action == 8) {
            try {
                // Action 5 queries {"-26"} and action 8 queries {"8", "-23"}, both taken from
                // setupPermissions.
                if (WorkflowCache.getInstance().queryProcessingByTypeIds(workflowKeys) != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 9 
                || action == 4 
                || action == 13
                || action == 14
                || action == 16
                || action == 15) {
            try {
                // The CRM actions query the six-key default array built in setupPermissions.
                if(WorkflowCache.getInstance().queryProcessingByTypeIds(workflowKeys)!=null){
                    disableApplyButton();
                };
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }  else if (action == 12) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("-30");
                if (entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 6) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("7");
                if (entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 10) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByTypeIds(workflowKeys);
                if (entity != null) {
                    disableApplyButton();
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 11) {
            try {
                WorkflowEntity entity = WorkflowCache.getInstance().queryProcessingByType("-28");
                if (entity != null) {
                    disableApplyButton();
                }
            } catch (SQLException e) {
                // Action 11 sends the stack trace to AppLogger instead of printing it.
                AppLogger.info(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * view_title_left comes from the title bar and take_msg starts the apply flow; other ids are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finishActivity();
                break;
            case R.id.take_msg:
                openWorkflow();
                break;
            default:
                break;
        }
    }

    /**
     * Each branch looks up workflow types for a process type with "apply" (action 12 looks up by
     * key instead), takes the first entry's processDefineId, starts the matching screen, then
     * finishes. An empty or null list only logs, and a SQLException only prints; in both cases the
     * activity stays open. Action 0 or any unlisted action does nothing.
     */
    private void openWorkflow() {
        if (action == 1) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    // Actions 1 and 10 both open the notify-privilege screen, each with its own
                    // permissionType.
                    AppRouter.WorkflowIntents.startNewNotifyPrivilege(this, entity.processDefineId, permissionType);
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 2) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("13", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startModifyDepartPos(this, entity.processDefineId, "enter_from_modify_depart_and_pos");
                    finish();
                } else {
                    AppLogger.info("tag_view", " NAME :" + "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 3) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("1", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startModifyDepartPos(this, entity.processDefineId, "enter_from_modify_depart_and_pos");
                    finish();
                } else {
                    AppLogger.info("tag_view", " DEPT: " + "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 5 
                || action == 8) {
            try {
                // Actions 5 and 8 share the outside-attendance apply screen; permissionType
                // (LEG_WRK or WRK_REPORT) tells it which privilege is meant.
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startCreateOutattendResultApply(this, entity.processDefineId, permissionType);
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 9 
                || action == 4 
                || action == 13
                || action == 14
                || action == 16
                || action == 15) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    // The CRM actions open the approval person picker, with permissionType naming
                    // the requested CRM privilege.
                    ApprovalPersonPicker.start(this, entity.processDefineId, permissionType);
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }else if (action == 10) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startNewNotifyPrivilege(this, entity.processDefineId, permissionType);
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 6) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("7", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startCreateWorkattendResultApply(this, entity.processDefineId, "enter_from_modify_depart_and_pos");
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (action == 11) {
            try {
                List<WorkflowTypeEntity> list = workflowManager.listByProcessTypeAndType("22", "apply");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startChangeName(this, entity.processDefineId, "");
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                AppLogger.info(TAG, Log.getStackTraceString(e));
            }
        } else if (action == 12) {
            try {
                // Action 12 is the only branch that looks up types by key rather than by process
                // type, and it passes null as the launcher's last argument.
                List<WorkflowTypeEntity> list = workflowManager.queryTypesByKey("-13");
                if (list != null && list.size() > 0) {
                    WorkflowTypeEntity entity = list.get(0);
                    AppRouter.WorkflowIntents.startPlanWorkPrivilege(this, entity.processDefineId, "enter_from_modify_depart_and_pos", null);
                    finish();
                } else {
                    AppLogger.info("tag_view", "Not find workflowtype of processDefineId");
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any key_btn label with approve_now, so a blocked request always shows the same
     * text.
     */
    private void disableApplyButton() {
        permissionView.getBtn().setEnabled(false);
        permissionView.setButtonText(R.string.approve_now);
    }

    /**
     * Both the back key and the title-bar back button end up here.
     */
    private void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * The ViewProvider and WindowHost methods simply pass through to the Activity's own lookups.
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
