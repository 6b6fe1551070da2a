/*
 * Builds a fixed two-question help screen for workflows in which the third answer of the first
 * question opens the delete-application screen for the current process. onCreate reads the intent
 * before rendering because that answer's intent copies processShortInfo when it is built; reading
 * it later would leave the intent carrying null.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.uin.common.CommonUseHelpActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteWorkflowActivity;
import com.garsadex.pocket.workflow.entity.ProcessShortInfo;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.widget.QuestionShowView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WorkflowUseHelpActivity extends CommonUseHelpActivity {

    protected ProcessShortInfo processShortInfo = null;
    protected String processInstId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_usehelp);
        readIntentExtras();
        initViews();
        renderQuestions();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Intent intent = getIntent();
        if (intent != null) {
            processInstId = intent.getStringExtra("EXTRA_PROCESSINSTID");
            processShortInfo = intent.getParcelableExtra("extra_process_short_info");
        }
    }

    @Override
    protected void renderQuestions() {
        // New items are appended to any list already held rather than replacing it.
        if (questionItems == null) {
            questionItems = new ArrayList<>();
        }

        QuestionItem examItem1 = new QuestionItem();
        examItem1.questionText = getString(R.string.workflow_question1);

        List<QuestionItem.AnswerItem> answerList1 = new ArrayList<>();
        QuestionItem.AnswerItem item11 = new QuestionItem.AnswerItem();
        item11.text = getString(R.string.workflow_question1_answer1);
        answerList1.add(item11);

        QuestionItem.AnswerItem item12 = new QuestionItem.AnswerItem();
        item12.text = getString(R.string.workflow_question1_answer2);
        answerList1.add(item12);

        QuestionItem.AnswerItem item13 = new QuestionItem.AnswerItem();
        item13.text = getString(R.string.workflow_question1_answer3);
        // This answer starts selected and is the only one carrying an intent, built from
        // processShortInfo as it stands now.
        item13.selected = true;
        item13.intent = createApplyDeleteIntent();
        answerList1.add(item13);

        examItem1.answers = answerList1;

        questionItems.add(examItem1);

        QuestionItem examItem2 = new QuestionItem();
        examItem2.questionText = getString(R.string.workflow_question2);

        List<QuestionItem.AnswerItem> answerList2 = new ArrayList<>();
        QuestionItem.AnswerItem item21 = new QuestionItem.AnswerItem();
        item21.text = getString(R.string.workflow_question2_answer1);
        answerList2.add(item21);

        examItem2.answers = answerList2;

        questionItems.add(examItem2);

        // The container is cleared first, then one QuestionShowView is added per item in
        // questionItems.
        contentLayout5.removeAllViews();
        if (questionItems != null && questionItems.size() > 0) {
            for (QuestionItem examItem : questionItems) {
                QuestionShowView layout = new QuestionShowView(this);
                layout.setData(examItem);
                contentLayout5.addView(layout);
            }
        }
    }


    private Intent createApplyDeleteIntent() {
        Intent intent = null;

        try {
            intent = new Intent(this, ApplyDeleteWorkflowActivity.class);
            intent.putExtra("extra_process_short_info", processShortInfo);
            // The id is put as a long extra, so the receiving screen has to read it with a long
            // getter.
            long typeid = -21;
            intent.putExtra("extra_workflow_type_id", typeid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return intent;
    }

}
