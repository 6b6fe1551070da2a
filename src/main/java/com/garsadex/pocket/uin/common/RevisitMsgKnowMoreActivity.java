/*
 * Builds the free-SMS help page by fetching a preview message from CustomerService and turning it
 * into a question-and-answer item. refreshContent and loadQuestions both lead to one request. Its
 * callback hops to the UI thread, inserts the message question at position 1 of the standard visit
 * questions, and replaces the contents of the inherited questionItems list before calling
 * onRefresh and reload. On a failed request it calls onRefresh and shows the retry control
 * instead.
 */
package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.CustomerHelpData;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.FreeSmsVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.entity.QuestionItem.AnswerItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费短信的“了解更多”帮助页
 */
public class RevisitMsgKnowMoreActivity extends CommonUseHelpActivity {
    @Override
    protected void refreshContent() {
        // A refresh simply repeats the full request, so retry and reload share one path.
        loadQuestions();

    }

    @Override
    protected void loadQuestions() {
        showError("");
        String name = ApplicationUtils.getCompanyName();
        // A missing company name becomes empty so the replaceAll calls below cannot hit a null.
        if (name == null) {
            name = "";
        }
        // 将名字中的括号替换为尖括号
        name = name.replaceAll("[（(【]", "<");
        // Full-width, ASCII and square brackets all map to angle brackets, e.g. "A（B)" becomes
        // "A<B>" and "A【B】" becomes "A<B>".
        name = name.replaceAll("[）)】]", ">");

        CustomerService.getFreeSms(1, -1L, getString(R.string.name_gender_template), name, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the screen has closed; returning here keeps a
                        // finishing or destroyed activity from touching its views.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        if (info.error) {
                            onRefresh();
                            setRetryVisible(true);
                        } else {
                            FreeSmsVo vo = (FreeSmsVo) info.data;
                            // A null payload is only logged, so the previous question list stays
                            // on screen and no refresh is triggered.
                            if (vo == null) {
                                AppLogger.info("RevisitMsgKnowMoreActivity", "vo = null");
                                return;
                            }
                            // 添加问题
                            QuestionItem item = new QuestionItem();
                            item.questionText = getString(R.string.what_is_the_content_of_msg);
                            List<AnswerItem> answers = new ArrayList<QuestionItem.AnswerItem>(2);
                            AnswerItem answer = new AnswerItem();
                            answer.text = getString(R.string.conent_of_msg_is_as_following);
                            answers.add(answer);

                            answer = new AnswerItem();
                            // The second answer holds the message body, with the receiver as its
                            // single value.
                            answer.text = vo.content;
                            answer.values = new ArrayList<String>();
                            answer.values.add(vo.receiver);
                            answers.add(answer);
                            item.answers = answers;
                            ArrayList<QuestionItem> questionItems = CustomerHelpData.buildVisitQuestions(RevisitMsgKnowMoreActivity.this, true, vo.receiver,true);
                            // Index 1 puts the message question second, so the list built above
                            // must already hold at least one item.
                            questionItems.add(1, item);
                            if (RevisitMsgKnowMoreActivity.this.questionItems == null) {
                                RevisitMsgKnowMoreActivity.this.questionItems = new ArrayList<QuestionItem>();
                            }
                            // The field's list object is kept and only its contents are swapped,
                            // and a null field is first replaced by an empty list.
                            RevisitMsgKnowMoreActivity.this.questionItems.clear();
                            RevisitMsgKnowMoreActivity.this.questionItems.addAll(questionItems);
                            onRefresh();
                            reload();
                        }
                    }
                });
            }
        });
    }

}
