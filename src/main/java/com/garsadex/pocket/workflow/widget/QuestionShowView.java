/*
 * Displays one question with its answers: a title row and divider, then one TextView per answer
 * built in code. Selected answers are drawn in the link color and may launch their intent.
 * Unselected answers turn each occurrence of their listed substrings into spans that open
 * WebBrowserActivity with that substring as the URL. init inflates the fixed layout once, and
 * setData stores the item and re-renders into the same child views.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.procuratorate.R;

public class QuestionShowView extends BaseApprovalHeaderView {
    protected LinearLayout questionLayout;
    protected LinearLayout answerLayout;
    protected TextView titleView;
    protected ImageView lineView;

    protected QuestionItem item;

    public QuestionShowView(Context context) {
        super(context);
        init();
    }

    public QuestionShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor. It replaces all children with one inflated question layout and
     * looks up the views that renderItem writes to, so renderItem must not run before it.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        this.setOrientation(LinearLayout.VERTICAL);
        imageFetcher = new ImageWorker2(getContext()).getImageFetcher();
        this.removeAllViews();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.question_item_layout, this, false);
        this.addView(view);
        questionLayout = (LinearLayout) view.findViewById(R.id.ll_question_layout);
        lineView = (ImageView) view.findViewById(R.id.iv_line);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        answerLayout = (LinearLayout) view.findViewById(R.id.ll_answer_layout);
        if (item != null) {
            renderItem();
        }
    }

    public void setData(QuestionItem item) {
        this.item = item;
        if (this.item != null) {
            renderItem();
        }
    }

    /**
     * Requires item to be non-null; setData checks this, and direct callers must check it too. The
     * answer views are cleared and rebuilt on each call.
     */
    public void renderItem() {
        titleView.setText(item.questionText);
        boolean isSubItem = true;
        // An empty title hides the header and divider and marks the answers as top level, which
        // drops their left indent.
        if (TextUtils.isEmpty(item.questionText)) {
            questionLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            isSubItem = false;
        } else {
            questionLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        answerLayout.removeAllViews();
        if (item.answers != null) {
            for (QuestionItem.AnswerItem answerItem : item.answers) {
                TextView textView = createAnswerView(isSubItem);
                textView.setText(answerItem.text);
                if (answerItem.selected) {
                    textView.setTextColor(getColor3(R.color.workflow_link_text_color));
                    // A selected answer without an intent is colored but not clickable.
                    if (answerItem.intent != null) {
                        final Intent intent = answerItem.intent;
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    textView.setTextColor(getColor3(R.color.workflow_666666));
                    if (answerItem.values != null && answerItem.values.size() > 0) {
                        try {
                            String content = answerItem.text;
                            SpannableStringBuilder style = new SpannableStringBuilder(content);
                            for (String subStr : answerItem.values) {
                                // Skipping an empty substring also matters for the loop below:
                                // indexOf of "" from end returns end itself, so the search would
                                // never advance.
                                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(subStr)) {
                                    continue;
                                }
                                // Each search resumes at the previous match's end, so matches
                                // never overlap. For example, "x ab ab" with "ab" spans 2 to 4,
                                // then 5 to 7, and then indexOf returns -1.
                                int start = content.indexOf(subStr);
                                int end = start + subStr.length();
                                while (start >= 0) {
                                    style.setSpan(new TextClickable(1, subStr), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    start = content.indexOf(subStr, end);
                                    end = start + subStr.length();
                                }
                            }
                            textView.setText(style);
                            // LinkMovementMethod is what delivers taps to the ClickableSpans;
                            // without it the spans would only change color.
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                answerLayout.addView(textView);
            }
        }
    }

    private TextView createAnswerView(boolean isSubItem) {
        TextView textView = new TextView(getContext());
        // The pixel size is applied with COMPLEX_UNIT_PX so it is not scaled a second time.
        float size = getResources().getDimensionPixelSize(R.dimen.workflow_text_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        if (isSubItem)
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding13dp);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.workflow_padding_10dp);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setLineSpacing(0, 1.2f);
        return textView;
    }

    /**
     * A non-static inner class, so it can use the view's context and resources. Type 1 opens the
     * URL in WebBrowserActivity under extra_url, and any other type does nothing on click.
     */
    class TextClickable extends ClickableSpan {
        private int type; // 1: 打开网页
        private String url;

        public TextClickable(int type, String url) {
            super();
            this.type = type;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.workflow_link_text_color));
            // Keeps the link color but removes the default underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 1:
                    Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                    intent.putExtra("extra_url", url);
                    getContext().startActivity(intent);
                    break;
            }
        }
    }
}
