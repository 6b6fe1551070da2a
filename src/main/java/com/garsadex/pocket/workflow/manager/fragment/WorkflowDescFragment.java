/*
 * Shows and collects the description tab of a new workflow type: a free-text description, a count
 * of cc recipients, and rows for visible range, classify tag and more settings that hand their
 * clicks to the host activity. The cc contact list is kept as the tag of the cc form.
 * loadWorkflowData fills it from the host's existing request, setCcContacts replaces it,
 * openCcChooser seeds the shared roster chooser with it, and buildRequest turns it into executors.
 * buildRequest also writes the trimmed description and a fixed two-item form into a lazily created
 * request builder, which it reuses on later calls.
 */
package com.garsadex.pocket.workflow.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.base.BaseWorkflowFragment;
import com.garsadex.pocket.workflow.entity.request.ProcessRequestBuilder;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.param.FormDataItemParam;
import com.garsadex.pocket.workflow.manager.param.FormDataParam;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：工作流描述Tab
 */
public class WorkflowDescFragment extends BaseWorkflowFragment {
    private EditText descriptionInput;
    private TextImageNormalForm ccCountForm;//抄送人
    private TextImageNormalForm visibleRangeForm;//可见（组件）范围
    private TextImageNormalForm moreSettingForm;//更多设置
    private TextImageNormalForm classifyTagForm;//分类标签
    private int selectedIndex = -1;
    /**
     * Created by buildRequest on its first call and kept, so later calls fill the same builder.
     */
    private ProcessRequestBuilder workflowRequest;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed focus
     * change posted in initViews.
     */
    private Handler handler = new Handler();

    /**
     * Attaches args as the fragment's arguments; this class itself never reads them.
     */
    public static WorkflowDescFragment newInstance(Bundle args) {
        WorkflowDescFragment fragment = new WorkflowDescFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_desc, container, false);
        // Views must be bound first, because loadWorkflowData writes the description, cc label and
        // cc tag into them.
        initViews(v);
        loadWorkflowData();
        return v;
    }

    /**
     * 设置可见范围
     */
    public void setVisibleRange(String visibleRange) {
        // The form is null until onCreateView has run, so a call made earlier is ignored rather
        // than failing.
        if (visibleRangeForm != null) {
            visibleRangeForm.setValue(visibleRange);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View v) {
        descriptionInput = (EditText) v.findViewById(R.id.et_workflow_desc);

        ccCountForm = (TextImageNormalForm) v.findViewById(R.id.tv_cc_count);
        // Starts the label at zero people; loadWorkflowData overwrites it when the host already
        // holds a request.
        ccCountForm.setValue(getString(R.string.persons_count, 0));
        ccCountForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCcChooser();
            }
        });
        visibleRangeForm = (TextImageNormalForm) v.findViewById(R.id.tfv_visible_range);
        // The visible-range row is clickable, and the host's default group ensured, only when the
        // host is a CreateWorkflowTypeActivity; otherwise the row just shows whatever
        // setVisibleRange writes.
        if (getActivity() instanceof CreateWorkflowTypeActivity) {
            visibleRangeForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CreateWorkflowTypeActivity) getActivity()).openUserChooser();
                }
            });
            ((CreateWorkflowTypeActivity) getActivity()).ensureDefaultGroup();
        }
        classifyTagForm = (TextImageNormalForm) v.findViewById(R.id.tfv_classify_tag);
        // Classify-tag and more-settings clicks are handled by the host activity's openClassifyTag
        // and openMoreSettings.
        classifyTagForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateWorkflowTypeActivity) getActivity()).openClassifyTag();
            }
        });
        moreSettingForm = (TextImageNormalForm) v.findViewById(R.id.tfv_more_setting);
        moreSettingForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateWorkflowTypeActivity) getActivity()).openMoreSettings();
            }
        });

        // Focus leaves the description input now, and 200 ms later the cc form requests it, so the
        // input does not hold focus when the tab opens.
        descriptionInput.clearFocus();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ccCountForm.requestFocus();
            }
        }, 200);

    }

    /**
     * Copies an existing request from the host into the views: the description from the comment,
     * the cc label from the executor count, and the executors' contacts into the cc form's tag.
     * Nothing changes when there is no host or it has no request. For example, two executors give
     * the label "2" followed by the person string.
     */
    private void loadWorkflowData() {
        CreateWorkflowTypeActivity activity = getWorkflowActivity();
        if (activity != null) {
            ProcessRequestBuilder workflowRequest = activity.getWorkflowRequest();
            if (workflowRequest != null) {
                descriptionInput.setText(workflowRequest.param.getComment());
                List<IDName> list = workflowRequest.param.getExecutors();
                if (list != null) {
                    ccCountForm.setValue(list.size() + getString(R.string.person));
                } else {
                    ccCountForm.setValue("0" + getString(R.string.person));
                }
                // Null executor entries are skipped; this list is what buildRequest and
                // openCcChooser later read from the tag.
                List<Contact> contacts = new ArrayList<Contact>();
                if (list != null) {
                    for (IDName idName : list) {
                        if (idName != null) {
                            contacts.add(idName.contact);
                        }
                    }
                }
                ccCountForm.setTag(contacts);
            }
        }
    }

    /**
     * Fills the reused builder from the current views and returns it. Each call sets the comment
     * and a new form-data object again, and clears executors before adding the current ones.
     */
    public ProcessRequestBuilder buildRequest() {
        if (workflowRequest == null) {
            workflowRequest = new ProcessRequestBuilder();
        }
        //description
        workflowRequest.param.setComment(descriptionInput.getText().toString().trim());

        //formData
        workflowRequest.param.setFormData(new FormDataParam());
        workflowRequest.param.getFormData().design = 1;
        //form formData item
        //index 0
        FormDataItemParam formDataItemParam = new FormDataItemParam();
        formDataItemParam.xtype = "textfield";
        formDataItemParam.label = getString(R.string.reason);
        formDataItemParam.allowBlank = true;
        formDataItemParam.leaf = true;
        formDataItemParam.deleteAble = false;
        workflowRequest.param.getFormData().data.add(formDataItemParam);
        //index 1
        FormDataItemParam attachmentFormDataItemParam = new FormDataItemParam();
        attachmentFormDataItemParam.xtype = "photofield";
        attachmentFormDataItemParam.label = "";
        attachmentFormDataItemParam.allowBlank = false;
        attachmentFormDataItemParam.leaf = true;
        attachmentFormDataItemParam.deleteAble = false;
        workflowRequest.param.getFormData().data.add(attachmentFormDataItemParam);

        //ccList
        List<Contact> contacts = (ArrayList<Contact>) (ccCountForm.getTag() == null ? new ArrayList() : ccCountForm.getTag());
        List<IDName> idNames = new ArrayList<IDName>();
        // Each contact becomes an IDName whose id is the contact's server id as a string (server
        // id 42 becomes "42") and which keeps the Contact itself.
        for (Contact contact : contacts) {
            IDName idName = new IDName();
            idName.id = String.valueOf(contact.getServerId());
            idName.realname = contact.getName();
            idName.contact = contact;
            idNames.add(idName);
        }

        if (idNames != null) {
            // Clearing first makes the current cc list replace any earlier executors instead of
            // being added to them.
            workflowRequest.param.clearExecutors();
            workflowRequest.param.addExecutors(idNames);
        }

        return workflowRequest;
    }

    /**
     * 打开抄送人选择
     */
    public void openCcChooser() {
        // The roster chooser is application-wide, so its selection is cleared and then seeded with
        // this tab's current cc contacts; without the clear, earlier selections would stay in it.
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMaxNum(0).setChoiceMode(false)
                .setEnabled(false).setActivity(getActivity()).setConfirmRequired(false)
                .setTitle(getString(R.string.select_copyto));

        final ChooserParamHolder ph = builder.build();
        ph.setShowAll(false);

        //init selected contacts
        List<Contact> contacts = (ArrayList<Contact>) (ccCountForm.getTag() == null ? new ArrayList() : ccCountForm.getTag());
        MoaApplication.getInstance2().getRosterChooser().getSelectedContacts().addAll(contacts);
        // The chooser settings travel to CommonChooseActivity as the "choose_param" extra. No
        // result is read here; setCcContacts is the entry point for storing a new list.
        Intent it = new Intent(getActivity(), CommonChooseActivity.class);
        it.putExtra("animType", true);
        it.putExtra("choose_param", ph);
        startActivity(it);
    }

    /**
     * Replaces the cc list and label; null is ignored, and an empty list sets the label to 0 plus
     * the person string.
     */
    public void setCcContacts(List<Contact> contacts) {
        if (contacts != null) {
            ccCountForm.setValue(contacts.size() + getString(R.string.person));
            ccCountForm.setTag(contacts);
        }
    }

    /**
     * 设置分类标签
     */
    public void setClassifyTag(String tags) {
        classifyTagForm.setValue(tags);
    }


}
