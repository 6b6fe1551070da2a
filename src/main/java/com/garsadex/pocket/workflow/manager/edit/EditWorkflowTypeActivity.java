/*
 * Hosts one editing fragment for a single workflow attribute (name, description or approval
 * steps), chosen by the "extra_edit_type" string extra. parseIntent reads the type and its current
 * value, initTitleBar picks the title, and onCreate adds the matching fragment on a fresh start.
 * Every back action, from the title bar or the system, goes through handleBack. At the root
 * fragment it checks the content and returns it to the caller in a result Intent, keyed by the
 * EditType name. Contacts chosen on other screens arrive through onActivityResult or onNewIntent
 * and are passed to the step fragment, if that is the one shown.
 */
package com.garsadex.pocket.workflow.manager.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowEditDescFragment;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowNameFragment;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowStepFragment;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import com.garsadex.pocket.utils.json.JsonUtils;

public class EditWorkflowTypeActivity extends BaseWorkflowActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private FragmentManager fragmentManager;
    /**
     * Stays null when the extra is missing or empty; then no fragment is added, and only the title
     * set by TitleBar.create is shown.
     */
    private EditType editType;

    private String editName;
    private String editDesc;
    private List<WorkflowStep> editSteps;

    /**
     * The constant names, through toString, are the extra and Bundle keys both for the incoming
     * value and for the returned result, for example "EDIT_NAME".
     */
    public static enum EditType {
        EDIT_NAME, EDIT_DESC, EDIT_STEP, EDIT_OPTION_SETTING
    }

    /**
     * 标题栏返回按钮点击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBack();
        };
    };

    /**
     * showEditFragment puts the editor itself on the back stack, so a count of 1 means only the
     * editor is open. A count above 1 means another fragment was pushed over it, and that one is
     * popped. Otherwise the root fragment's content is checked: a name must pass isNameValid, a
     * description is returned as is, and steps need at least one entry. A failed check keeps the
     * activity open and shows a toast.
     */
    private void handleBack() {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // The immediate pop runs synchronously, so the next back press sees the lower count.
            fragmentManager.popBackStackImmediate();
        } else {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContent);

            Intent intent;
            if (fragment instanceof WorkflowNameFragment) {
                WorkflowNameFragment wnf = (WorkflowNameFragment) fragment;
                // On failure nothing is returned, and the user stays on the name editor.
                if (wnf.isNameValid()) {
                    String name = wnf.getNameText();
                    intent = new Intent();
                    intent.putExtra(EditType.EDIT_NAME.toString(), name);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showCenterToastById(R.string.less_two_text);
                }

            } else if (fragment instanceof WorkflowEditDescFragment) {
                WorkflowEditDescFragment edf = (WorkflowEditDescFragment) fragment;
                String descrip = edf.getDesc();
                intent = new Intent();
                intent.putExtra(EditType.EDIT_DESC.toString(), descrip);
                setResult(RESULT_OK, intent);
                finish();

            } else if (fragment instanceof WorkflowStepFragment) {
                WorkflowStepFragment wsf = (WorkflowStepFragment) fragment;
                AppLogger.debug("", "mLeftBackclick-->:wfsf.validate()=" + (wsf.hasSteps()));
                if (wsf.hasSteps()) {
                    List<WorkflowStep> steps = wsf.getSteps();
                    AppLogger.debug("", "mLeftBackclick-->:steps=" + JsonUtils.toJson(steps));
                    intent = new Intent();
                    // The cast assumes getSteps returns an ArrayList; any other List type throws
                    // ClassCastException. As an ArrayList, the list is stored through the
                    // Serializable overload of putExtra.
                    intent.putExtra(EditType.EDIT_STEP.toString(), (ArrayList<WorkflowStep>) steps);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showCenterToastById(R.string.add_step);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window when the keyboard opens keeps the edit fields visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_edit_wf_type);
        // parseIntent must run before initTitleBar and showEditFragment, since both branch on
        // editType. fragmentManager must also be set before showEditFragment uses it.
        parseIntent();
        initTitleBar();
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the edit fragment.
        if (savedInstanceState == null) {
            showEditFragment();
        }
    }

    private void parseIntent() {
        Intent i = getIntent();

        if (i != null) {

            String editTypeStr = i.getStringExtra("extra_edit_type");

            if (!TextUtils.isEmpty(editTypeStr)) {
                // valueOf needs an exact constant name: "EDIT_STEP" works, while "edit_step"
                // throws IllegalArgumentException.
                editType = EditType.valueOf(editTypeStr);
            }

            // Only the value that matches the edit type is read; the other two fields stay null.
            if (editType != null && editType == EditType.EDIT_NAME) {
                editName = i.getStringExtra(EditType.EDIT_NAME.toString());
            } else if (editType != null && editType == EditType.EDIT_DESC) {
                editDesc = i.getStringExtra(EditType.EDIT_DESC.toString());
            } else if (editType != null && editType == EditType.EDIT_STEP) {
                // Null when the extra is absent; it is passed to the fragment unchanged.
                editSteps = i.getParcelableArrayListExtra(EditType.EDIT_STEP.toString());
            }
            AppLogger.debug("", "EditWorkflowTypeActivity-->getIntentData:\n\n" + JsonUtils.toJson(editSteps));
        }
    }

    private void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.edit_name_wf, backClickListener, ImageButton.class,
                R.drawable.new_back_btn);

        // Set here as well as in showEditFragment, since a recreated screen keeps its restored fragment.
        if (editType == EditType.EDIT_NAME) {
            titleBar.setCenterTextResource(R.string.edit_name_wf);
        } else if (editType == EditType.EDIT_DESC) {
            titleBar.setCenterTextResource(R.string.edit_desc);
        } else if (editType == EditType.EDIT_STEP) {
            titleBar.setCenterTextResource(R.string.edit_approval_step);
        }

    }

    private void showEditFragment() {
        // Each branch follows the same order: put the current value in a Bundle, add the fragment
        // to fragmentContent, put it on the back stack as entry 1 (which handleBack relies on),
        // commit, then set the title.
        if (editType == EditType.EDIT_NAME) {
            Bundle nameBundle = new Bundle();
            nameBundle.putString(EditType.EDIT_NAME.toString(), editName);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentContent, WorkflowNameFragment.newInstance(nameBundle));
            // 对每次事务进行管理
            ft.addToBackStack(null);
            FragmentUtils.commit(ft);
            titleBar.setCenterTextResource(R.string.edit_name_wf);
        } else if (editType == EditType.EDIT_DESC) {
            Bundle desBundle = new Bundle();
            desBundle.putString(EditType.EDIT_DESC.toString(), editDesc);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentContent, WorkflowEditDescFragment.newInstance(desBundle));
            // 对每次事务进行管理
            ft.addToBackStack(null);
            FragmentUtils.commit(ft);
            titleBar.setCenterTextResource(R.string.edit_desc);
        } else if (editType == EditType.EDIT_STEP) {

            Bundle stepBundle = new Bundle();
            // The cast needs editSteps to be an ArrayList, which getParcelableArrayListExtra
            // returns; a null list is stored as null.
            stepBundle.putParcelableArrayList(EditType.EDIT_STEP.toString(), (ArrayList<? extends Parcelable>) editSteps);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentContent, WorkflowStepFragment.newInstance(stepBundle));

            // 对每次事务进行管理
            ft.addToBackStack(null);
            FragmentUtils.commit(ft);
            titleBar.setCenterTextResource(R.string.edit_approval_step);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the step fragment keeps its current
        // contacts.
        if (resultCode == Activity.RESULT_OK) {
            AppLogger.debug("", "resultCode:" + resultCode);
            switch (requestCode) {
            case 0x000444:
                if (data != null && data.hasExtra("extra_result_contact")) {
                    // A single picked contact is wrapped in a one-element list; if it is null, an
                    // empty list is still passed to setContacts.
                    Contact select = data.getParcelableExtra("extra_result_contact");
                    AppLogger.debug("", "select:" + JsonUtils.toJson(select));
                    Fragment frg = fragmentManager.findFragmentById(R.id.fragmentContent);
                    // The contacts are dropped if a fragment other than the step editor is on
                    // screen.
                    if (frg instanceof WorkflowStepFragment) {
                        WorkflowStepFragment wsf = (WorkflowStepFragment) frg;
                        ArrayList<Contact> ret = new ArrayList<Contact>();
                        if (select != null) {
                            ret.add(select);
                        }
                        wsf.setContacts(ret);
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Two ways to deliver a contact choice. With request_code 1002 and has_choose_type 1, the
        // chooser's whole selection is forwarded, even when it is empty, and the chooser is not
        // cleared. Without that code, has_choose_type must be 1 (it defaults to -1); the selection
        // is copied, the chooser is cleared, and the contacts are forwarded only if at least one
        // was chosen.
        if (1002 == intent.getIntExtra("request_code", 0)) {
            if (intent.getIntExtra("has_choose_type", 0) == 1) {
                List<Contact> select = new ArrayList<Contact>();
                select.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
                AppLogger.debug("", "select:" + JsonUtils.toJson(select));
                Fragment frg = fragmentManager.findFragmentById(R.id.fragmentContent);
                if (frg instanceof WorkflowStepFragment) {
                    WorkflowStepFragment wsf = (WorkflowStepFragment) frg;
                    wsf.setContacts(select);
                }
            }
        } else {
            if (intent != null && intent.getIntExtra("has_choose_type", -1) == 1) {
                Fragment frg = fragmentManager.findFragmentById(R.id.fragmentContent);
                if (frg instanceof WorkflowStepFragment) {
                    WorkflowStepFragment wsf = (WorkflowStepFragment) frg;
                    List<Contact> tmpCs = new ArrayList<Contact>();
                    List<Contact> tmp = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                    if (tmp != null) {
                        tmpCs.addAll(tmp);
                    }
                    // The selection is copied into tmpCs before clear() is called, so the
                    // forwarded contacts do not depend on what clear() does to the chooser's list.
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    if (tmpCs != null && tmpCs.size() > 0) {
                        wsf.setContacts(tmpCs);
                    }
                }
            } else {
                // Reached when no choice flag was set, so the step fragment is left unchanged.
                AppLogger.debug("Workflow", "add contact failure");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * super is not called, so the system back key obeys the same checks as the title-bar button:
     * the screen closes only through finish in handleBack.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

}
