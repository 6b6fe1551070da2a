/*
 * Gson-mapped question and answer pair, read from keys "Q" and "A", that is converted into
 * workflow QuestionItem objects. Each item holds the question text and exactly one answer.
 */
package com.garsadex.pocket.custmsea.proto;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.workflow.entity.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswer {


    @SerializedName("Q")
    private String question;
    @SerializedName("A")
    private String answer;

    /**
     * Returns an empty list, never null, for null or empty input and skips null entries; for
     * example, [a, null, b] gives two items.
     */
    public static List<QuestionItem> toQuestionItems(List<QuestionAnswer> dtoRules) {
        List<QuestionItem> items = new ArrayList<>();
        if(dtoRules!=null&&dtoRules.size()>0){
            for(QuestionAnswer rule:dtoRules){
                QuestionItem item=toQuestionItem(rule);
                if (item!=null){
                    items.add(item);
                }
            }
        }
        return items;
    }


    public static QuestionItem toQuestionItem(QuestionAnswer dto) {
        QuestionItem item = null;
        if (dto == null) {
            return null;
        }
        item = new QuestionItem();
        item.questionText=dto.question;
        // A fresh answer list always receives exactly one AnswerItem, even when the answer text is
        // null.
        item.answers=new ArrayList<>();
        QuestionItem.AnswerItem answerItem=new QuestionItem.AnswerItem();
        answerItem.text=dto.answer;
        item.answers.add(answerItem);
        return item;
    }

}
