/*
 * Builds help content for customer screens from Android string resources: two question-and-answer
 * pairs about nearby customers, and four visit questions with their answers. Some texts pick
 * between resource variants depending on three things: whether field work is supported, which
 * scene applies to question two, and whether the current contact is an administrator. getResString
 * and getFormattedString wrap the Resources lookups used throughout.
 */
package com.garsadex.pocket.customer;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.subscribe.func.WordExplainActivity;
import com.garsadex.pocket.subscribe.func.WordExplainActivity.Word;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.entity.QuestionItem.AnswerItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 客户相关的一些帮助数据、方法等
 *
 */
public class CustomerHelpData {

    /**
     * 附近的客户 帮助
     */
    public static ArrayList<Word> getNearCustomerWords(Context context) {
        // Both pairs are built first and then added in order, so the list always holds exactly two
        // entries.
        ArrayList<Word> wordList = new ArrayList<WordExplainActivity.Word>();
        // 第一组
        String question = context.getString(R.string.near_customer_q1);
        String answer = context.getString(R.string.near_customer_a1);
        Word word = new Word();
        word.intro = question;
        word.explain = answer;

        // 第二组
        question = context.getString(R.string.near_customer_q2);
        answer = context.getString(R.string.near_customer_a2);
        Word word2 = new Word();
        word2.intro = question;
        word2.explain = answer;

        wordList.add(word);
        wordList.add(word2);

        return wordList;
    }

    /**
     * 拜访相关的问题与回答
     *
     * @param isSupportLegwork true表示支持外勤，false表示不支持外勤
     */
    public static ArrayList<QuestionItem> buildVisitQuestions(Context context, boolean isSupportLegwork, String customerName, boolean question2ScenceB) {
        ArrayList<QuestionItem> s = new ArrayList<QuestionItem>();

        QuestionItem myQuestionItem = new QuestionItem();
        // The short name for either field work or chat is inserted into question one's format
        // string; question three uses the same choice.
        myQuestionItem.questionText = getFormattedString(context, R.string.msg_visit_q1, getResString(context, isSupportLegwork ? R.string.legwrk_for_short : R.string.comunicate_chat_short));
        ArrayList<AnswerItem> myanswers = new ArrayList<AnswerItem>();
        AnswerItem answer = new AnswerItem();
        // The five template answers are added in resource order, one to five.
        answer.text = getResString(context, R.string.msg_visit_a1_temp1);
        AnswerItem answer2 = new AnswerItem();
        answer2.text = getResString(context, R.string.msg_visit_a1_temp2);
        AnswerItem answer3 = new AnswerItem();
        answer3.text = getResString(context, R.string.msg_visit_a1_temp3);
        AnswerItem answer4 = new AnswerItem();
        answer4.text = getResString(context, R.string.msg_visit_a1_temp4);
        AnswerItem answer5 = new AnswerItem();
        answer5.text = getResString(context, R.string.msg_visit_a1_temp5);
        myanswers.add(answer);
        myanswers.add(answer2);
        myanswers.add(answer3);
        myanswers.add(answer4);
        myanswers.add(answer5);
        myQuestionItem.answers = myanswers;
        s.add(myQuestionItem);


        QuestionItem myQuestionItem2 = new QuestionItem();
        myQuestionItem2.questionText = getResString(context, R.string.msg_visit_q2);
        ArrayList<AnswerItem> myanswers2 = new ArrayList<AnswerItem>();
        AnswerItem answer2_1 = new AnswerItem();
        // Scene B switches to the alternative template. The customer name is both formatted into
        // the text and kept as the only entry of values.
        answer2_1.text = getFormattedString(context, (question2ScenceB)?R.string.msg_visit_a2_temp1_2:R.string.msg_visit_a2_temp1, customerName);
        answer2_1.values  = new ArrayList<String>();
        answer2_1.values.add(customerName);
        AnswerItem answer2_2 = new AnswerItem();
        // The admin or normal phrase is chosen from the current contact, so the text depends on
        // who is signed in when this runs.
        answer2_2.text = getFormattedString(context, R.string.msg_visit_a2_temp2, getResString(context, isAdmin() ? R.string.admin_ph : R.string.normal_ph));
        myanswers2.add(answer2_1);
        myanswers2.add(answer2_2);
        myQuestionItem2.answers = myanswers2;
        s.add(myQuestionItem2);


        QuestionItem myQuestionItem3 = new QuestionItem();
        myQuestionItem3.questionText = getResString(context, R.string.msg_visit_q3);
        ArrayList<AnswerItem> myanswers3 = new ArrayList<AnswerItem>();
        AnswerItem answer3_1 = new AnswerItem();
        answer3_1.text = getFormattedString(context, R.string.msg_visit_a3, getResString(context, isSupportLegwork ? R.string.legwrk_for_short : R.string.comunicate_chat_short));
        myanswers3.add(answer3_1);
        myQuestionItem3.answers = myanswers3;
        s.add(myQuestionItem3);

        QuestionItem myQuestionItem4 = new QuestionItem();
        myQuestionItem4.questionText = getResString(context, R.string.msg_visit_q4);
        ArrayList<AnswerItem> myanswers4 = new ArrayList<AnswerItem>();
        AnswerItem answer4_1 = new AnswerItem();
        answer4_1.text = getResString(context, R.string.msg_visit_a4);
        myanswers4.add(answer4_1);
        myQuestionItem4.answers = myanswers4;
        s.add(myQuestionItem4);


        // Always returns exactly four questions, in order one to four.
        return s;
    }

    public static ArrayList<QuestionItem> buildDefaultVisitQuestions(Context context, boolean isSupportLegwork, String customerName) {
        // The default path always uses the non-B template for the second question's first answer.
        return buildVisitQuestions(context, isSupportLegwork, customerName, false);
    }

    public static boolean isAdmin() {
        Contact c = ApplicationUtils.getCurrentContact();
        // Returns false when no current contact is set.
        return c != null && c.pidType == PidType.ADMIN;
    }

    public static String getResString(Context context, int respId) {
        return context.getResources().getString(respId);
    }

    public static String getFormattedString(Context context, int respId, Object... containers) {
        // containers is passed as format arguments, so the resource must hold matching
        // placeholders.
        return context.getResources().getString(respId, containers);
    }

}
